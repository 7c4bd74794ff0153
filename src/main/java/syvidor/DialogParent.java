package syvidor;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for dialogs: the owner window of a component, images from the image root, centred text.
 */
public final class DialogParent
{
	/** The classpath folder the image paths ("Cursors/...", "Miscellaneous/...") start from. */
	public static final String IMAGE_ROOT = "/Resources/Images/";

	/** The main window, set at startup. */
	public static Window owner;

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private DialogParent() {}

	/** @return the window holding the component, else the main window. */
	public static Window ownerOf(Component c)
	{
		// A Window passed in is its own owner. A null component, or one not yet placed in a
		// window, falls back to the main window, which is itself null until startup sets it.
		Window w = c == null ? null : (c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c));
		return w != null ? w : owner;
	}

	/** @return the image at the path under the image root; a blank 32x32 image if it is missing. */
	public static Image loadImage(String path)
	{
		URL url = DialogParent.class.getResource(IMAGE_ROOT + path);
		if (url != null)
		{
			try
			{
				Image image = ImageIO.read(url);
				if (image != null) return image;
			}
			catch (IOException e) {System.err.println(path + ": " + e);}
		}
		// A missing resource, a read error, or a format ImageIO has no reader for all end here, so
		// callers never get null.
		return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
	}

	/** Draws s centred on (x, y). */
	public static void drawCenteredText(Graphics2D g, float x, float y, String s)
	{
		FontMetrics fm = g.getFontMetrics();
		// Half the width to the left centres the text across x. Adding half of ascent minus
		// descent puts the middle of the glyphs on y; with ascent 12 and descent 4 the baseline
		// lands 4 pixels below y.
		g.drawString(s, x - 0.5F * fm.stringWidth(s), y + 0.5F * (fm.getAscent() - fm.getDescent()));
	}

	/** Shows an image in a dialog (for debugging the renderer). */
	public static void showImage(Window owner, BufferedImage img)
	{
		JDialog d = new JDialog(owner, "Image");
		d.add(new JScrollPane(new JLabel(new ImageIcon(img))));
		d.pack();
		d.setVisible(true);
	}
}
