/*
 * Stand-in for the outside single-instance library (com.gtcocalcomp.secondinstanceservice), which
 * cannot be had here. See SecondInstanceService.
 */
package com.gtcocalcomp.secondinstanceservice;

import java.util.EventListener;

/**
 * Told, on the event thread, when the program is launched a second time.
 */
public interface SecondInstanceListener extends EventListener {
    void secondInstanceAction(SecondInstanceEvent evt);
}
