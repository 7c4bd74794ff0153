/*
 * A cubic cell of the octree, made of a particle group plus a center and an edge length.
 * setParticles fills the node and fits the cube around the particles' positions, padded for
 * rounding. OctreePartitioner places child cubes with set and sizes them with computePadding.
 * containsParticle and containsAll back assertions that report, by name, any particle left
 * outside.
 */
package syvidor;

import java.util.List;

public final class OctreeNode extends ParticleGroup
{
	Point3 cubeCenter = new Point3();
	double size;

	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("center = ").append(cubeCenter);
		builder.append(", size = ").append(size);
		builder.append(", ").append(super.toString());
		return builder.toString();
	}

	final void set(double centerXCoord, double centerYCoord, double centerZCoord, double L)
	{
		cubeCenter.set(centerXCoord, centerYCoord, centerZCoord);
		size = L;
	}

	@Override
	public final void setParticles(List particles)
	{
		//CHECK ARGUMENTS
		if (particles == null || particles.isEmpty()) throw new IllegalArgumentException();
		else super.setParticles(particles);

		//FIND CORNERS
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
		for (int iP = particles.size(); --iP >= 0;)
		{
			BodyBuilder particle = (BodyBuilder)particles.get(iP);
			PointView3 location = particle.getPosition();

			//FIND X DIMENSION
			double x = location.getX();
			if (minX > x) minX = x;
			if (maxX < x) maxX = x;

			//FIND Y DIMENSION
			double y = location.getY();
			if (minY > y) minY = y;
			if (maxY < y) maxY = y;

			//FIND Z DIMENSION
			double z = location.getZ();
			if (minZ > z) minZ = z;
			if (maxZ < z) maxZ = z;
		}

		//COMPUTE BOUNDING BOX
		cubeCenter.set		(0.5*(minX + maxX), 0.5*(minY + maxY), 0.5*(minZ + maxZ));
		// The edge length comes from MathUtil.length of the three extents, and the padding
		// follows; the assertion then checks that every particle lies within half an edge of the
		// center on each axis.
		size = MathUtil.length(maxX - minX, maxY - minY, maxZ - minZ);
		size += computePadding();

		//ASSERTIONS
		assert containsAll() : this;
	}

	//INTERNAL USE

	// two ulps of the largest coordinate or size, to absorb rounding
	final double computePadding()
	{
		// The padding is based on the largest of the center coordinates' magnitudes and the size:
		// with 1.0 as the largest, ulp is about 2.2e-16 and the padding about 4.4e-16.
		double centerMag = MathUtil.max(Math.abs(cubeCenter.x), Math.abs(cubeCenter.y), Math.abs(cubeCenter.z), size);
		double extra = Math.ulp(centerMag);
		extra += extra;
		return extra;
	}

	static boolean containsParticle(OctreeNode[] node, BodyBuilder particle)
	{
		// The missing particle is printed before returning false, so a failed assertion shows
		// which one was lost.
		for (int iC = 0; iC < 8; iC++) if (node[iC].particles.contains(particle)) return true;
		System.out.println("Not present: "+particle.name+", position="+particle.getPosition());
		return false;
	}

	private boolean containsAll()
	{
		for (int iC = count(); --iC >= 0;)
		{
			BodyBuilder particle = (BodyBuilder) particles.get(iC);
			PointView3 location = particle.getPosition();
			// Bounds are inclusive on both sides, so a particle lying exactly on a face still
			// counts as enclosed.
			boolean within = cubeCenter.x - 0.5*size <= location.getX() && location.getX() <= cubeCenter.x + 0.5*size && cubeCenter.y - 0.5*size <= location.getY() && location.getY() <= cubeCenter.y + 0.5*size && cubeCenter.z - 0.5*size <= location.getZ() && location.getZ() <= cubeCenter.z + 0.5*size;
			if (!within)
			{
				System.out.println("Not enclosed: "+particle.name+", position="+particle.getPosition());
				return false;
			}
		}
		return true;
	}
}
