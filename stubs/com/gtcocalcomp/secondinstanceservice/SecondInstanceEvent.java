/*
 * Stand-in for the outside single-instance library (com.gtcocalcomp.secondinstanceservice), which
 * cannot be had here. See SecondInstanceService.
 */
package com.gtcocalcomp.secondinstanceservice;

import java.util.EventObject;

/**
 * A later launch of the program on this machine; the source is the service.
 */
public class SecondInstanceEvent extends EventObject {

    public SecondInstanceEvent(Object source) {
        super(source);
    }
}
