package syvidor;

/**
 * One track's samples: times and positions, the positions kept in view coordinates.
 */
public final class OrbitData
{
	/** More than the longest track (a RingBuffer holds at most 1000 samples) plus one. */
	private static final int CAPACITY = 1002;

	private final MotionState view;

	public int sampleCount;

	final double[] times = new double[CAPACITY];
	final Point3[] positions = new Point3[CAPACITY];

	public OrbitData(MotionState view)
	{
		this.view = view;
		for (int i = 0; i < CAPACITY; i++)
			positions[i] = new Point3();
	}

	/**
	 * @param time the sample time.
	 * @param position universe coordinates.
	 * @param extra nothing is kept for it (callers pass null).
	 */
	public void addSample(double time, Point3 position, Object extra)
	{
		// Samples past CAPACITY are dropped without notice.
		if (sampleCount >= CAPACITY)
			return;
		times[sampleCount] = time;
		Point3 p = positions[sampleCount];
		p.setFrom(position);
		// Converted to view coordinates when added; a later change of the view leaves stored
		// samples as they were.
		p.applyMotion(view);
		sampleCount++;
	}

	public int count()
	{
		return sampleCount;
	}

	public int capacity()
	{
		return CAPACITY;
	}

	public double minValue()
	{
		// With no samples, minValue returns +Infinity and maxValue returns -Infinity.
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < sampleCount; i++)
			min = Math.min(min, times[i]);
		return min;
	}

	public double maxValue()
	{
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < sampleCount; i++)
			max = Math.max(max, times[i]);
		return max;
	}

	public double valueAt(int i)
	{
		return times[i];
	}
}
