package syvidor;

public final class MaxChildOctree extends OctreePartitioner
{
	public MaxChildOctree() {super();}

	public MaxChildOctree(byte tag) {super(tag);}

	/** Return the child whose total mass is the most.
	@return the child whose total mass is the most.
	*/
	@Override
	public final OctreeNode chooseChild(OctreeNode[] child)
	{
		// If every child is empty the first one is kept, since 0 exceeds negative infinity; equal
		// masses go to the lowest index.
		double max = Double.NEGATIVE_INFINITY;
		int iMax = -1;
		for (int iC = 0; iC < 8; iC++)
		{
			double mass = child[iC].totalMass();
			if (max < mass)
			{
				max = mass;
				iMax = iC;
			}
		}
		return child[iMax];
	}
}
