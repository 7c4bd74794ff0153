package syvidor;

/**
 * Receives the events of a task (a run of the scene, a change of a model).
 */
public interface TaskListener
{
	/**
	 * Runs on the Swing thread, so long work here holds up the interface.
	 */
	void handleEvent(TaskEvent e);
}
