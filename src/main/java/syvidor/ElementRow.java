package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * One body of the scene with its orbit relative to its parent row (its primary): the body, its
 * osculating elements and relative state (a MutableState), and its place in the tree of rows.
 * Rows sort in ObjectComparator's order. As a Spectrum it shows its body.
 */
public class ElementRow implements Spectrum, Comparable
{
	/**
	 * One comparator is shared by all rows.
	 */
	private static final ObjectComparator ORDER = new ObjectComparator();

	/** The body. */
	public BodyBuilder body = new BodyBuilder();
	/** The osculating elements, and the position and velocity relative to the primary. */
	public MutableState state = new MutableState();
	/** The Cartesian state relative to the primary. */
	public OrbitState orbitState = new OrbitState();
	/** The link to the primary (parent row); parent is null for the root. */
	public final ParentLink parentLink = new ParentLink();
	/** The place of the row in the tree, from the root. */
	public final Lineage lineage = new Lineage();
	/** The keys the rows sort by: the depth in the tree, then the primary's body id. */
	public final SortKey sortKey = new SortKey();
	/** The number of rows of this system: this row (at 0) and its children (at 1..count-1). */
	public int count = 1;
	/** Whether the row is shown highlighted, or as a secondary of a pair. */
	boolean highlighted, secondary;

	private final List<ElementRow> children = new ArrayList<ElementRow>();

	/**
	 * The row sits at index 0 of its own children list, so at(0) is itself and a count of 1 means
	 * no children.
	 */
	public ElementRow() {children.add(this);}

	/** A row for a body. */
	public ElementRow(BodyBuilder body)
	{
		this();
		this.body = body;
	}

	@Override
	public String toString() {return "ElementRow " + body.name + " (" + lineage + ")";}

	//TREE

	/** @return the parent row, or null for the root. */
	public ElementRow getPrimary() {return parentLink.parent;}

	/** @return this row at 0, its children at 1..count-1. */
	public ElementRow at(int i) {return children.get(i);}

	/** Inserts a child at index i (1 = first child). */
	public void insertChild(int i, ElementRow child)
	{
		// Index 1 is the first child; 0 would go before the row itself.
		children.add(i, child);
		child.parentLink.parent = this;
		// count always equals children.size(), including the row itself.
		count = children.size();
		// The whole subtree below the child gets its depth and primary id updated.
		child.updateSortKey();
	}

	/** Takes a child out of the tree; its own children go with it. */
	public void removeChild(ElementRow child)
	{
		children.remove(child);
		// The detached child keeps its own children.
		child.parentLink.parent = null;
		count = children.size();
	}

	/** @return true if this row is row or lies below it. */
	public boolean belongsTo(ElementRow row)
	{
		// Walks up through the primaries and counts the row itself as belonging.
		for (ElementRow r = this; r != null; r = r.parentLink.parent) if (r == row) return true;
		return false;
	}

	/** @return the bodies of this system: this row's body and those of all rows below it. */
	public Particle[] bodies()
	{
		List<Particle> list = new ArrayList<Particle>();
		collect(list);
		return list.toArray(new Particle[list.size()]);
	}

	private void collect(List<Particle> list)
	{
		list.add(body);
		// Depth-first, with each row listed before its children.
		for (int i = 1; i < count; i++) at(i).collect(list);
	}

	final void updateSortKey()
	{
		ElementRow parent = parentLink.parent;
		// The depth is the primary's depth plus one: 0 for the root, 1 for its children, 2 below
		// those.
		sortKey.primary = parent == null ? 0 : parent.sortKey.primary + 1;
		sortKey.secondary = parent == null ? 0 : parent.body.id;
		// The depth changed for every row below, so the update recurses.
		for (int i = 1; i < count; i++) at(i).updateSortKey();
	}

	//ORBIT

	/** @return the body's mass, kg. */
	public double getMass() {return body.getMass();}

	/** @return G(M + m) of the body and its primary (G m for the root). */
	public double getMu()
	{
		ElementRow parent = parentLink.parent;
		// The root has no primary, so only its own mass counts.
		return Simulation.G * (body.getMass() + (parent == null ? 0 : parent.body.getMass()));
	}

	/** @return the orbital period, s (infinite on an open orbit). */
	public double getPeriod()
	{
		// An open orbit has no period, so its semi-major axis is not used here.
		if (!state.isClosed()) return Double.POSITIVE_INFINITY;
		double a = state.semiMajor;
		// Kepler's third law. With a = 1.496e11 m and mu = 1.327e20 m^3/s^2, it gives about
		// 3.156e7 s.
		return 2 * Math.PI * Math.sqrt(a * a * a / getMu());
	}

	/** @return the eccentric longitude: the longitude of periapsis plus the eccentric anomaly. */
	public double getEccentricLongitude() {return state.longitudeOfPeriapsis + state.getEccentricAnomaly();}

	public void setMeanAnomaly(double m) {state.setMeanAnomaly(m);}

	/** @return the primary's position and velocity (the origin for the root). */
	public Anchor getPrimaryState()
	{
		ElementRow parent = parentLink.parent;
		// The root's primary is taken to be at the origin and at rest.
		if (parent == null) return new Anchor(new Point3(), new Vector3());
		return new Anchor(new Point3(parent.body.getX(), parent.body.getY(), parent.body.getZ()), new Vector3(parent.body.getVx(), parent.body.getVy(), parent.body.getVz()));
	}

	/** Places the body on its orbit: position and velocity from the elements and the primary's state. */
	public void initialize()
	{
		ElementRow parent = parentLink.parent;
		// The root keeps the state it was given.
		if (parent == null) return;
		// The relative state comes from the elements and is then added to the primary's absolute
		// state, so a primary must be placed before its children.
		state.updateState(getMu());
		BodyBuilder p = parent.body;
		Vector3 r = state.position, v = state.velocity;
		body.setPosition(p.getX() + r.x, p.getY() + r.y, p.getZ() + r.z);
		body.setVelocity(p.getVx() + v.x, p.getVy() + v.y, p.getVz() + v.z);
		orbitState.position.setFrom(r);
		orbitState.velocity.setFrom(v);
	}

	/** Sets the elements and the relative state from the body's and the primary's positions and velocities. */
	public void updateElements()
	{
		ElementRow parent = parentLink.parent;
		if (parent == null) return;
		BodyBuilder p = parent.body;
		orbitState.position.set(body.getX() - p.getX(), body.getY() - p.getY(), body.getZ() - p.getZ());
		orbitState.velocity.set(body.getVx() - p.getVx(), body.getVy() - p.getVy(), body.getVz() - p.getVz());
		// Inverse of initialize: elements are taken from the absolute states of the body and its
		// primary.
		state.setState(getMu(), orbitState.position, orbitState.velocity);
	}

	/**
	 * @return out set to the rotation from the orbit's plane into the ecliptic (SkyChartRenderer turns it round for
	 * its grid), zero at the body's vernal equinox: rotation pole x orbit pole, where its equator crosses its orbit;
	 * zero at periapsis if the body has no rotation model.
	 */
	public RotationMatrix eclipticRotation(RotationMatrix out)
	{
		// A null out gets a new matrix.
		if (out == null) out = new RotationMatrix();
		RotationModel rotation = body.getRotation();
		double equinox = state.argumentOfPeriapsis();
		if (rotation != null)
		{
			Vector3 pole = new Vector3(rotation.getPoleAxis());
			pole.accept(out.setEulerAngles(state.ascendingNode, state.inclination, 0));
			// With the pole in the orbit-plane axes, pole x orbit pole is (py, -px, 0), and its
			// angle is atan2(-px, py).
			equinox = Math.atan2(-pole.getX(), pole.getY());
		}
		// A rotation's inverse is its transpose.
		return out.setEulerAngles(state.ascendingNode, state.inclination, equinox).transpose();
	}

	/**
	 * @return out set to the rotation from the body's equator into the ecliptic (SkyChartRenderer turns it round
	 * for its grid), zero where right ascension counts from: the equator's descending node on the ecliptic (the
	 * Earth's vernal equinox); the orbit's rotation if the body has no rotation model.
	 */
	public RotationMatrix equatorialRotation(RotationMatrix out)
	{
		if (out == null) out = new RotationMatrix();
		RotationModel rotation = body.getRotation();
		if (rotation == null) return eclipticRotation(out);
		Vector3View pole = rotation.getPoleAxis();
		// The angle of ecliptic pole x rotation pole, which is (-py, px, 0).
		double node = Math.atan2(pole.getX(), -pole.getY());
		// The tilt is the angle between the pole and the ecliptic pole. The pole need not be unit
		// length, and the cosine is clamped so rounding cannot make acos return NaN.
		double tilt = Math.acos(Math.max(-1, Math.min(1, pole.getZ() / Math.sqrt(pole.getX() * pole.getX() + pole.getY() * pole.getY() + pole.getZ() * pole.getZ()))));
		return out.setEulerAngles(node, tilt, Math.PI).transpose();
	}

	//SORTING

	/** @return the sort weight: the body's mass. */
	public double weight() {return body.getMass();}

	public boolean isHighlighted() {return highlighted;}

	public boolean isSecondary() {return secondary;}

	/** Orders rows by sort key, weight (descending) and body id, as ObjectComparator does. */
	@Override
	public int compareTo(Object o) {return ORDER.compare(this, o);}

	//SPECTRUM: the body's

	public BodyBuilder getBody() {return body;}

	@Override
	public Point3 getPosition() {return body.getPosition();}

	@Override
	public Vector3 getVelocity() {return body.getVelocity();}

	@Override
	public String getName() {return body.getName();}

	@Override
	public double getRadius() {return body.getRadius();}

	@Override
	public double getLuminosity() {return body.getLuminosity();}

	@Override
	public double getFlux() {return body.getFlux();}

	@Override
	public int getColor() {return body.getColor();}

	@Override
	public int getColorCode() {return body.getColorCode();}

	@Override
	public int getSpectralCode() {return body.getSpectralCode();}

	@Override
	public int getRed() {return body.getRed();}

	@Override
	public int getGreen() {return body.getGreen();}

	@Override
	public int getBlue() {return body.getBlue();}

	/** The link of a row to its primary. */
	public static final class ParentLink
	{
		/** The primary, null for the root. */
		public ElementRow parent;
	}

	/** The sort keys of a row. */
	public static final class SortKey
	{
		/** The depth in the tree (0 for the root). */
		public double primary;
		/** The body id of the primary. */
		public double secondary;
	}

	/** The path of a row from the root: the child index at each level, e.g. "1.3". */
	public final class Lineage
	{
		private int[] path()
		{
			int depth = 0;
			for (ElementRow r = ElementRow.this; r.parentLink.parent != null; r = r.parentLink.parent) depth++;
			int[] path = new int[depth];
			// Each step records the row's place among its primary's children, so first children
			// get 1. The root gets an empty path.
			for (ElementRow r = ElementRow.this; r.parentLink.parent != null; r = r.parentLink.parent) path[--depth] = r.parentLink.parent.children.indexOf(r);
			return path;
		}

		/** @return the order of the two rows in a depth-first walk of the tree. */
		public int compareWith(Lineage other)
		{
			int[] a = path(), b = other.path();
			// Paths are compared level by level from the root.
			for (int i = 0; i < Math.min(a.length, b.length); i++) if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
			// When one path is a prefix of the other, the ancestor comes first.
			return Integer.compare(a.length, b.length);
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder();
			// A dot goes only between entries, so the path {1, 3} gives "1.3".
			for (int i : path()) text.append(text.length() == 0 ? "" : ".").append(i);
			return text.toString();
		}
	}
}
