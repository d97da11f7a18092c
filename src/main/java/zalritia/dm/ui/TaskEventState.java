/*
 * The two states a TaskEvent carries. PropertiesForm counts starts against completions.
 */
package zalritia.dm.ui;

/**
 * The states a task reports to its ITaskListeners.
 */
public enum TaskEventState {
    TASK_STARTED,
    TASK_COMPLETED
}
