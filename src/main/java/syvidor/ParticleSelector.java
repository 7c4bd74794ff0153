/*
 * Adapts a selection strategy to element rows. pickNode gathers a parent row's body and its child
 * rows' bodies into a reused list and asks selectParticle for one of them. It returns the row
 * holding the chosen body, or throws AssertionError if the body is not among them.
 */
package syvidor;

import java.util.ArrayList;
import java.util.List;

public abstract class ParticleSelector
{
	//NONSTATIC RESOURCES
	private List particles = new ArrayList();

	@Override
	protected void finalize() throws Throwable {super.finalize();}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(100);
		builder.append(this.getClass().getName());
		builder.append(", frameDependent=").append(isFrameDependent());
		return builder.toString();
	}

	public abstract boolean isFrameDependent();

	public abstract BodyBuilder selectParticle(List particles);

	public final ElementRow pickNode(ElementRow parent)
	{
		particles.clear();
		particles.add(parent.body);
		// Children are added from index count-1 down to 1; index 0 is the parent row itself.
		for (int i = parent.count; --i > 0;) particles.add(parent.at(i).body);
		BodyBuilder particle = selectParticle(particles);
		// Bodies are compared by identity over the same child range that was gathered.
		if (parent.body == particle) return parent;
		else for (int i = parent.count; --i > 0;) if (parent.at(i).body == particle) return parent.at(i);
		throw new AssertionError();
	}
}
