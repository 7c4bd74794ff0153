package syvidor;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Loads icons from the program's image folder on the class path. */
public final class ImageLoader
{
    private ImageLoader() {}

    /**
     * Returns the icon at a path below the image root (the root of DialogParent.loadImage), or
     * null if there is none.
     */
    public static Icon loadIcon(String path)
    {
        // Class-relative lookup. A missing resource gives null rather than an exception, hence the
        // check below.
        URL url = ImageLoader.class.getResource(DialogParent.IMAGE_ROOT + path);
        return (url == null) ? null : new ImageIcon(url);
    }
}
