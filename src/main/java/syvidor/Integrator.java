package syvidor;

/**
 * Turns a track into the frame co-rotating with the line from the primary to the secondary.
 */
public interface Integrator
{
	/**
	 * @param previousOffset the primary to secondary offset at the previous sample.
	 * @param currentOffset the offset at this sample.
	 * @param out receives the rotation turning the previous offset into the current one.
	 */
	void step(Vector3 previousOffset, Vector3 currentOffset, RotationMatrix out);
}
