package syvidor;

/**
 * Direct access to an image's pixels, in image coordinates (origin at the top-left corner).
 */
public interface PixelBuffer
{
	/**
	 * Image pixels from the top-left corner, not the centred screen coordinates that Projector
	 * uses.
	 */
	void drawVerticalLine(int x, int y, int length, int rgb);

	void drawHorizontalLine(int x, int y, int length, int rgb);

	/** Blends a snapshot of the same size in: red from the snapshot, green and blue from this image. */
	void overlay(int[] snapshot);

	/** As overlay, for gray images. */
	void overlayGray(int[] snapshot);

	/** Writes buffered pixels through to the image. */
	void flush();
}
