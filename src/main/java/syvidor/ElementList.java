package syvidor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * The bodies of a scene at one epoch ("time frame"): the rows in a list (each body's index is its
 * row's) and in a tree of primaries and their satellites, the current epoch, and the listeners told
 * of each step and of the end of each run or move (on the Swing thread).
 */
public class ElementList
{
	/** The rows (ElementRow), each body's index being its place here. */
	public List rows = new ArrayList();
	/** The current epoch, seconds since 1970 (TimeSource.now() scale). */
	public double epoch;
	/** True while no run is going on; false from a run's start until its end event is delivered. */
	public boolean finished = true;
	/** Whether the last run was stopped before its target. */
	public boolean interrupted = false;
	/** The number of samples each body's track history holds. */
	public int capacity = 50;

	/**
	 * The root of the tree, which also serves as the fallback for the root row and the default
	 * parent while those are null.
	 */
	private ElementRow root;
	private ElementRow rootRow;
	/**
	 * Null means the root.
	 */
	private ElementRow defaultParent;
	private ElementRow active;
	private final boolean[] modes = new boolean[3];
	/**
	 * Copy-on-write, so a listener can add or remove listeners (an exporter removing itself at a
	 * run's end) while fire is iterating.
	 */
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();

	public ElementList() {}

	@Override
	public String toString() {return "ElementList " + rows.size() + " rows at " + epoch;}

	//ROWS

	public ElementRow get(int i) {return (ElementRow) rows.get(i);}

	/** @return the row of the body with this id, or null. */
	public ElementRow findRow(int bodyId)
	{
		// Searches from the last row and returns the first match found.
		for (int i = rows.size(); --i >= 0;) if (get(i).body.id == bodyId) return get(i);
		return null;
	}

	/** @return the row of the body, or null if it is gone. */
	public ElementRow findRow(BodyBuilder body)
	{
		for (int i = rows.size(); --i >= 0;) if (get(i).body == body) return get(i);
		return null;
	}

	/**
	 * @return the row Earth satellites go under, their elements read in the axes of its frame (the
	 * root of the tree unless set), or null for an empty scene.
	 */
	public ElementRow getRootRow() {return rootRow != null ? rootRow : root;}

	public void setRootRow(ElementRow row) {rootRow = row;}

	/** @return the row new heliocentric objects go under (the root unless set). */
	public ElementRow getDefaultParent() {return defaultParent != null ? defaultParent : root;}

	public void setDefaultParent(ElementRow row) {defaultParent = row;}

	/** @return the row picked as the active one, or null. */
	public ElementRow getActive() {return active;}

	public void setActive(ElementRow row) {active = row;}

	/** @return the root's body (the primary of the whole system). */
	public BodyBuilder getPrimary() {return root == null ? null : root.body;}

	/**
	 * Adds a row under a parent (the root if the parent is null and there is none yet), after the
	 * parent's other children, and places its body from its elements.
	 */
	public void add(ElementRow parent, ElementRow row)
	{
		// A null parent makes the row the root, replacing any earlier root. Only a row with a
		// parent is placed on an orbit; the root keeps its own state.
		if (parent == null) {root = row; row.updateSortKey();}
		else {parent.insertChild(parent.count, row); row.initialize();}
		rows.add(row);
		// Reindexed after every add, so each body's index matches its row's place in the list.
		reindex();
	}

	/** Takes a row and the rows below it out of the scene. */
	public void remove(ElementRow row)
	{
		// Index 0 is the row itself, so the loop stops above it. Children go from the last down,
		// and each removal shrinks row.count.
		for (int i = row.count; --i > 0;) remove(row.at(i));
		ElementRow parent = row.getPrimary();
		// With the root gone the tree is empty.
		if (parent != null) parent.removeChild(row);
		else if (row == root) root = null;
		rows.remove(row);
		if (active == row) active = null;
		// Clearing these overrides makes the getters fall back to the root, or to null once the
		// root is gone.
		if (defaultParent == row) defaultParent = null;
		if (rootRow == row) rootRow = null;
		reindex();
	}

	/** Takes in rows inserted into the tree (with their bodies) and renumbers the bodies. */
	public void update(List newEntries)
	{
		for (int i = 0; i < newEntries.size(); i++)
		{
			ElementRow row = (ElementRow) newEntries.get(i);
			// A row already listed is not added twice.
			if (!rows.contains(row)) rows.add(row);
			// Id 0 marks a body that has no id yet.
			if (row.body.id == 0) row.body.id = nextId();
			Scene.bringFrame(row.body.frame, epoch);
		}
		reindex();
	}

	private int nextId()
	{
		int max = 0;
		for (int i = rows.size(); --i >= 0;) max = Math.max(max, get(i).body.id);
		// New ids follow the largest one in use and never drop below 1000000. A largest id of
		// 1000041 gives 1000042, and a largest of 12 gives 1000000.
		return Math.max(max + 1, 1000000);
	}

	/** Gives each body the index of its row. */
	public void reindex()
	{
		for (int i = rows.size(); --i >= 0;) get(i).body.index = i;
	}

	/**
	 * @return whether every row of the list is in the tree and every body has its row's index; the tree
	 * may hold rows inserted but not yet taken in by update (ObjectImporter.addObjects checks between the two).
	 */
	public boolean isConsistent()
	{
		int inTree = root == null ? 0 : countTree(root);
		// More rows in the tree than in the list is allowed, since they may be inserted but not
		// yet taken in. Fewer means some listed row is outside the tree.
		if (inTree < rows.size()) return false;
		for (int i = rows.size(); --i >= 0;)
		{
			ElementRow row = get(i);
			if (row.body.index != i || (row != root && !row.belongsTo(root))) return false;
		}
		return true;
	}

	private static int countTree(ElementRow row)
	{
		int n = 1;
		// Children start at 1 because index 0 is the row itself; recursing into it would never
		// end.
		for (int i = 1; i < row.count; i++) n += countTree(row.at(i));
		return n;
	}

	//STATE OF THE SYSTEM

	public double getEpoch() {return epoch;}

	/** @return a body at the centre of mass of all bodies, with their total mass and their mean velocity. */
	public Spectrum getBarycenter()
	{
		BodyBuilder center = new BodyBuilder();
		center.name = "Barycenter";
		double m = 0;
		for (int i = rows.size(); --i >= 0;) m += get(i).body.getMass();
		center.setMass(m);
		Point3 p = position();
		Vector3 v = velocity();
		center.setPosition(p.x, p.y, p.z);
		center.setVelocity(v.x, v.y, v.z);
		return center;
	}

	/** @return the mass-weighted position of the bodies. */
	public Point3 position()
	{
		double m = 0, x = 0, y = 0, z = 0;
		for (int i = rows.size(); --i >= 0;)
		{
			BodyBuilder b = get(i).body;
			double w = b.getMass();
			m += w; x += w * b.getX(); y += w * b.getY(); z += w * b.getZ();
		}
		// A total mass of zero, from an empty list or massless bodies, gives the origin instead of
		// a division by zero.
		return m > 0 ? new Point3(x / m, y / m, z / m) : new Point3();
	}

	/** @return the mass-weighted velocity of the bodies. */
	public Vector3 velocity()
	{
		double m = 0, x = 0, y = 0, z = 0;
		for (int i = rows.size(); --i >= 0;)
		{
			BodyBuilder b = get(i).body;
			double w = b.getMass();
			m += w; x += w * b.getVx(); y += w * b.getVy(); z += w * b.getVz();
		}
		return m > 0 ? new Vector3(x / m, y / m, z / m) : new Vector3();
	}

	/** @return the system's reference state at the epoch: its centre of mass and velocity. */
	public Anchor anchor() {return new Anchor(position(), velocity());}

	/** Lets every body's track history hold at least this many samples. */
	public void ensureCapacity(int samples)
	{
		// Capacity only grows; a smaller request changes nothing.
		if (samples <= capacity) return;
		capacity = samples;
		for (int i = rows.size(); --i >= 0;)
		{
			RingBuffer series = get(i).body.series;
			// Each history is capped at 1000 samples, even when the capacity is set higher.
			if (series != null) series.resize(Math.min(samples, 1000));
		}
	}

	//EVENTS

	public void addListener(TaskListener listener) {listeners.add(listener);}

	public void removeListener(TaskListener listener) {listeners.remove(listener);}

	/** Sets a mode flag: 0 and 2 keep the views from updating during a run (an import). */
	public void setMode(int flag, boolean on) {modes[flag] = on;}

	/**
	 * The flag must be 0, 1 or 2; any other index throws.
	 */
	public boolean getMode(int flag) {return modes[flag];}

	/** Tells the listeners (the views) that the list changed. */
	public void refresh() {fire(new TaskEvent(0));}

	/** Delivers an event to the listeners on the Swing thread. */
	public void fire(final TaskEvent event)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Off the Swing thread the event is re-posted, so it is delivered after fire returns.
			SwingUtilities.invokeLater(new Runnable() {public void run() {fire(event);}});
			return;
		}
		for (TaskListener listener : listeners) listener.handleEvent(event);
	}
}
