package syvidor;

/**
 * An event of a running task, delivered to TaskListeners on the Swing thread.
 * Type 0: a step is done; type 4: a run or a move has ended.
 */
public class TaskEvent
{
	/** The kind of event: 0 after each step, 4 when a run or move ends. */
	public final int type;

	/**
	 * The type is not checked. Listeners compare it with 0 (a step done) and 4 (a run or move
	 * ended).
	 */
	public TaskEvent(int type) {this.type = type;}

	@Override
	public String toString() {return "TaskEvent " + type;}
}
