package syvidor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * The undoable commands of a scene, and the interval at which checkpoints of the scene are meant
 * to be taken while it evolves (an import switches to the default interval, then restores it).
 */
public class UndoHistory
{
	/** The usual interval between checkpoints, s of simulation time. */
	public final double defaultInterval = 30.0 * 86400.0;
	/** The interval between checkpoints, s of simulation time. */
	public double checkpointInterval = defaultInterval;

	private final UndoManager manager = new UndoManager();

	public UndoHistory() {}

	/**
	 * The default is 30 × 86400 = 2,592,000 s, 30 days. Any value is stored unchecked.
	 */
	public void setCheckpointInterval(double interval) {checkpointInterval = interval;}

	/** Adds a command that can be undone. */
	public void add(AbstractUndoableEdit edit) {manager.addEdit(edit);}

	public boolean canUndo() {return manager.canUndo();}

	public boolean canRedo() {return manager.canRedo();}

	/**
	 * UndoManager throws when there is nothing to undo; check canUndo first. The same holds for
	 * redo.
	 */
	public void undo() {manager.undo();}

	public void redo() {manager.redo();}

	public String getUndoPresentationName() {return manager.getUndoPresentationName();}

	public String getRedoPresentationName() {return manager.getRedoPresentationName();}

	/** The epoch and the states of the bodies of a scene, to go back to. */
	static final class Checkpoint
	{
		private final double epoch;
		private final List<BodyBuilder> bodies = new ArrayList<BodyBuilder>();
		private final List<double[]> states = new ArrayList<double[]>();

		/**
		 * Keeps the bodies themselves but copies their six state values into new arrays, so later
		 * moves of the bodies leave the checkpoint unchanged.
		 */
		Checkpoint(Scene scene)
		{
			ElementList list = scene.elements;
			epoch = list.epoch;
			for (int i = 0; i < list.rows.size(); i++)
			{
				BodyBuilder b = list.get(i).body;
				bodies.add(b);
				// Order x, y, z, vx, vy, vz; restore reads the same indices.
				states.add(new double[] {b.getX(), b.getY(), b.getZ(), b.getVx(), b.getVy(), b.getVz()});
			}
		}

		/** Puts the bodies still in the scene back where they were, at the checkpoint's epoch. */
		void restore(Scene scene)
		{
			for (int i = 0; i < bodies.size(); i++)
			{
				BodyBuilder b = bodies.get(i);
				// Bodies removed since the checkpoint are skipped. Bodies added since are not
				// touched and keep their current state.
				if (scene.elements.findRow(b) == null) continue;
				double[] s = states.get(i);
				b.setPosition(s[0], s[1], s[2]);
				b.setVelocity(s[3], s[4], s[5]);
			}
			// The epoch is set after the bodies, then the list refreshes to show the restored
			// values.
			scene.setEpoch(epoch);
			scene.elements.refresh();
		}
	}
}
