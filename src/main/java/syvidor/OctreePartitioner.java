/*
 * Chooses one particle from a list by closing a cube in on the mass. selectParticle fits rootNode
 * around all particles and then loops. If the node's most massive particle holds at least half its
 * mass, that particle is returned. Otherwise the node is split into eight overlapping child cubes,
 * each ratio times the parent's edge, and the subclass's chooseChild picks the one that replaces
 * the current node. rootNode and childNodes are reused on every call, so calls share that state.
 */
package syvidor;

import java.util.List;

public abstract class OctreePartitioner extends ParticleSelector
{
	//INTERNAL STATE
	private OctreeNode rootNode;
	/**
	 * Child edge as a fraction of the parent edge; the assertion in selectParticle requires 0.5 <=
	 * ratio < 1, so children overlap yet shrink.
	 */
	private double ratio = 0.8;

	//DEPENDENT SUBOBJECTS
	private OctreeNode[] childNodes;

	public OctreePartitioner() {this((byte) 0);}

	public OctreePartitioner(byte tag)
	{
		rootNode = new OctreeNode();
		childNodes = new OctreeNode[8];
		for (int i = 0; i < 8; i++) childNodes[i] = new OctreeNode();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(100);
		builder.append(super.toString());
		builder.append(", ratio=").append(ratio);
		return builder.toString();
	}

	@Override
	public final boolean isFrameDependent() {return true;}

	@Override
	public final BodyBuilder selectParticle(List particles)
	{
		//INTERCEPT NULL PARTICLE SUBSYSTEM AND INITIALIZE ROOT NODE
		if (particles.isEmpty()) return null;
		else rootNode.setParticles(particles);

		//CALCULATE
		OctreeNode currentNode = rootNode;
		while (!currentNode.particles.isEmpty())
		{
			BodyBuilder maxActor;
			if (currentNode.particles.isEmpty()) maxActor = null;
			else
			{
				//FIND PARTICLE WITH MOST MASS (AND WITH HIGHEST INTERNAL ID IF TIED)
				BodyBuilder max = (BodyBuilder)currentNode.particles.get(0);
				int cCount = currentNode.count(), iC = cCount;
				while (--iC > 0)
				{
					BodyBuilder actor = (BodyBuilder)currentNode.particles.get(iC);
					if (max.getMass() < actor.getMass()) max = actor;
					else if (max.getMass() == actor.getMass() && max.id < actor.id) max = actor;
				}
				maxActor = max;
			}
			BodyBuilder priorityActor = maxActor;

			//STOP IF THE MOST MASSIVE PARTICLE HOLDS AT LEAST HALF THE MASS, ELSE CONTINUE DOWN TREE
			if (priorityActor.getMass() >= 0.5*currentNode.totalMass()) return priorityActor;
			double ratio = this.ratio;
			OctreeNode[] octantNode = childNodes;
			OctreeNode parentNode = currentNode;
			assert 0.5 <= ratio && ratio < 1.0 :	ratio;
			// Each child center is offset by hL = (size-L)/2 per axis: with size 10 and ratio 0.8,
			// L=8 and hL=1, so a low child spans from center-5 to center+3.
			double L = ratio*parentNode.size, padding = parentNode.computePadding();
			double hL = 0.5 * (parentNode.size - L), cx = parentNode.cubeCenter.x, cy = parentNode.cubeCenter.y, cz = parentNode.cubeCenter.z;
			octantNode[0].set(cx - hL, cy - hL, cz - hL, L + padding);
			octantNode[1].set(cx - hL, cy - hL, cz + hL, L + padding);
			octantNode[2].set(cx - hL, cy + hL, cz - hL, L + padding);
			octantNode[3].set(cx - hL, cy + hL, cz + hL, L + padding);
			octantNode[4].set(cx + hL, cy - hL, cz - hL, L + padding);
			octantNode[5].set(cx + hL, cy - hL, cz + hL, L + padding);
			octantNode[6].set(cx + hL, cy + hL, cz - hL, L + padding);
			octantNode[7].set(cx + hL, cy + hL, cz + hL, L + padding);
			// The reused children must be emptied before they are refilled for this level.
			octantNode[0].clear();
			octantNode[1].clear();
			octantNode[2].clear();
			octantNode[3].clear();
			octantNode[4].clear();
			octantNode[5].clear();
			octantNode[6].clear();
			octantNode[7].clear();

			//OCTANTS OVERLAP AROUND THE PARENT CENTER
			L = ratio*parentNode.size- 0.5*parentNode.size;
			double lX = parentNode.cubeCenter.x - L, uX = parentNode.cubeCenter.x + L, lY = parentNode.cubeCenter.y - L, uY = parentNode.cubeCenter.y + L, lZ = parentNode.cubeCenter.z - L, uZ = parentNode.cubeCenter.z + L;
			int cCount = parentNode.count();
			for (int iC = 0; iC < cCount; iC++)
			{
				BodyBuilder actor = (BodyBuilder)parentNode.particles.get(iC);
				PointView3 location = actor.getPosition();
				double x = location.getX(), y = location.getY(), z = location.getZ();
				// A particle can go into several octants, up to all eight when it lies near the
				// center.
				if (x <= uX && y <= uY && z <= uZ) octantNode[0].add(actor);			// ---
				if (x <= uX && y <= uY && z >= lZ) octantNode[1].add(actor);			// --+
				if (x <= uX && y >= lY && z <= uZ) octantNode[2].add(actor);			// -+-
				if (x <= uX && y >= lY && z >= lZ) octantNode[3].add(actor);			// -++
				if (x >= lX && y <= uY && z <= uZ) octantNode[4].add(actor);			// +--
				if (x >= lX && y <= uY && z >= lZ) octantNode[5].add(actor);			// +-+
				if (x >= lX && y >= lY && z <= uZ) octantNode[6].add(actor);			// ++-
				if (x >= lX && y >= lY && z >= lZ) octantNode[7].add(actor);			// +++
			}

			//EVERY PARTICLE MUST LAND IN AT LEAST ONE OCTANT
			for (int iP = parentNode.count(); --iP >= 0;) assert OctreeNode.containsParticle(octantNode, (BodyBuilder)parentNode.particles.get(iP)) : parentNode;
			OctreeNode other = chooseChild(octantNode);
			OctreeNode node = currentNode;
			// A child no smaller than its parent means no octant can part the particles (they
			// share one position), so the most massive of them is taken.
			if (other.size >= node.size) return priorityActor;
			// On the first pass the current node is rootNode, so it is overwritten in place; the
			// chosen child's particles are copied because childNodes get cleared on the next pass.
			node.cubeCenter.set(other.cubeCenter);
			node.size = other.size;
			node.particles.clear();
			node.particles.addAll(other.particles);
			continue;
		}

		return null;
	}

	/**
	 * Must return one of the eight given children; the loop replaces the current node with it.
	 */
	public abstract OctreeNode chooseChild(OctreeNode[] child);
}
