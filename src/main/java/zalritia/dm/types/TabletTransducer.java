/*
 * Lists the tablet input tools that a pen report can name.
 */
package zalritia.dm.types;

/**
 * The transducer that produced a pen report.
 */
public enum TabletTransducer {
    PEN, ERASER, PUCK, TOUCH
}
