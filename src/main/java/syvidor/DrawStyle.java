package syvidor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

/**
 * Colour and font of one kind of chart drawing (orbits, grids, labels...).
 */
public final class DrawStyle
{
	public final Color color;
	public final Font font;

	public DrawStyle(Color color, Font font)
	{
		this.color = color;
		this.font = font;
	}

	public Color getColor()
	{
		return color;
	}

	public Font getFont()
	{
		return font;
	}

	@SuppressWarnings("deprecation")
	public FontMetrics getFontMetrics()
	{
		// Measures the font without a Graphics. The call is deprecated, hence the annotation.
		return Toolkit.getDefaultToolkit().getFontMetrics(font);
	}

	/** @return the colour with the given alpha, 0 to 255. */
	public Color withAlpha(int alpha)
	{
		// Color rejects alpha outside 0..255, so the value is clamped first; 300 becomes 255 and
		// -5 becomes 0.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, alpha)));
	}
}
