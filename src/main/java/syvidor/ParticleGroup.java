/*
 * Holds a list of BodyBuilder particles that the package's subclasses read directly, with
 * counting, summed mass and bulk replacement; OctreeNode adds a cube to it.
 */
package syvidor;

import java.util.ArrayList;
import java.util.List;

public class ParticleGroup
{
	//DEPENDENT SUBOBJECTS
	List particles = new ArrayList();		// List<BodyBuilder>

	//SCRATCH VARIABLES
	private Point3 center = new Point3();
	private Vector3 stats = new Vector3();

	@Override
	protected void finalize() throws Throwable {super.finalize();}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		text.append("particles = (");
		int count = particles.size();
		if (count > 0)
		{
			text.append(((BodyBuilder)particles.get(0)).name);
			for (int i = 1; i < count; i++) text.append(", ").append(((BodyBuilder)particles.get(i)).name);
		}
		text.append(")");
		return text.toString();
	}

	public final int count() {return particles.size();}

	public final double totalMass()
	{
		double mass = 0;
		// Summing over an empty list gives 0.
		for (int i = particles.size(); --i >= 0;) mass += ((BodyBuilder)particles.get(i)).getMass();
		return mass;
	}

	public void setParticles(List list)
	{
		// The given list's elements are copied in; the list object itself is not kept, so later
		// changes to it do not reach this group.
		particles.clear();
		particles.addAll(list);
	}

	public final void add(BodyBuilder particle) {particles.add(particle);}

	public final void clear() {particles.clear();}
}
