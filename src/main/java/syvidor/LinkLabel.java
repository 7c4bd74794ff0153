package syvidor;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JLabel;

/**
 * A label that looks like a web link and opens its address in the browser when clicked. Without
 * a desktop or browser (headless, offline) a click does nothing.
 */
public class LinkLabel extends JLabel
{
    /** The address opened on a click. */
    private final URL url;

    /** Construct a LinkLabel for an address. */
    public LinkLabel(URL url)
    {
        this.url = url;
        setForeground(new java.awt.Color(0, 0, 204));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setToolTipText(url.toString());
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                open();
            }
        });
    }

    /** Sets the text, underlined. */
    public void setText(String text)
    {
        // Null or empty text is passed through unchanged, so an empty label stays empty instead of
        // becoming a bare HTML fragment; any other text is wrapped in HTML so it can be
        // underlined.
        super.setText((text == null || text.isEmpty()) ? text : "<html><u>" + text + "</u></html>");
    }

    /** Opens the address in the browser, if there is one. */
    public void open()
    {
        try
        {
            // Both checks are needed, because a desktop can exist without a browse action;
            // headless mode fails the first one.
            if (Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(url.toURI());
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as no browser or an address that is not a valid URI, is only
            // printed, so a click never throws.
            System.err.println(url + ": " + ex);
        }
    }
}
