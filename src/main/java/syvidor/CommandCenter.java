package syvidor;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Runs the undoable commands of the main window.
 */
public final class CommandCenter
{
	private CommandCenter() {}

	/**
	 * Evolves the scene to the target epoch as an undoable command: undo puts the bodies back
	 * where they were before, redo evolves again. The end of the move reaches the ElementList's
	 * listeners as a type-4 event.
	 * @param undoDescription the name of the command in the Edit menu.
	 */
	public static void execute(Simulation2 window, final String undoDescription, final Epoch target)
	{
		final Scene scene = window.getContext().scene;
		// The checkpoint must be taken before the move so that undo can put the bodies back.
		final UndoHistory.Checkpoint before = new UndoHistory.Checkpoint(scene);
		scene.undoHistory.add(new AbstractUndoableEdit() {
			@Override
			public void undo()
			{
				super.undo();
				// Any running evolution is stopped first, so it cannot move the bodies past the
				// restored state.
				scene.stop();
				before.restore(scene);
			}

			@Override
			public void redo()
			{
				super.redo();
				// Redo evolves again from the current state rather than from a stored result.
				scene.moveTo(target, false, true);
			}

			@Override
			public String getPresentationName() {return undoDescription;}
		});
		// The edit is recorded before the move.
		scene.moveTo(target, false, true);
	}
}
