/*
 * Carries a task's start or completion to listeners such as PropertiesForm, which counts running
 * tasks from it.
 */
package zalritia.dm.ui;

/**
 * A task started or completed.
 */
public class TaskEvent {
    private final TaskEventState state;

    public TaskEvent(TaskEventState state) {
        this.state = state;
    }

    public TaskEventState getState() {
        return state;
    }
}
