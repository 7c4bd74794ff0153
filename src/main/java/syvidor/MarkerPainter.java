package syvidor;

/**
 * Draws one body (an ObjectEntry) as a star or disc, and tells how visible it is.
 */
public abstract class MarkerPainter
{
	protected ObjectEntry entry;

	public void setEntry(ObjectEntry entry)
	{
		this.entry = entry;
	}

	/**
	 * @return 0 while the entry's apparent size in pixels is at most fadeStart, 255 from fadeEnd
	 *         on, linear between.
	 */
	public int getAlpha(float fadeStart, float fadeEnd)
	{
		double size = apparentSize();
		// The negated test makes a NaN size give 0 as well.
		if (!(size > fadeStart))
			return 0;
		if (size >= fadeEnd)
			return 255;
		// For example, fadeStart 2, fadeEnd 6 and size 4 give 255 * 2 / 4 = 127.
		return (int) (255 * (size - fadeStart) / (fadeEnd - fadeStart));
	}

	/** The apparent size (image radius) of the entry in pixels; 0 behind the viewer. */
	protected abstract double apparentSize();

	public abstract void draw();
}
