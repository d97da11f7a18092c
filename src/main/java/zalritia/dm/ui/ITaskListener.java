/*
 * Callback for the TaskEvent a panel sends when a long task starts and ends.
 */
package zalritia.dm.ui;

/**
 * Told when a long task of a panel (a firmware update) starts and ends.
 */
public interface ITaskListener {
    void taskPerformed(TaskEvent event);
}
