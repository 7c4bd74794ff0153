package syvidor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/** The standard look of the program's panels. */
public final class LayoutUtil
{
    /**
     * Holds only shared styles and is never instantiated.
     */
    private LayoutUtil() {}

    /** A look that can be given to a component. */
    public static final class Style
    {
        /** Margin around the component's contents, in pixels. */
        private final int margin;

        /** Construct a Style with a margin. */
        Style(int margin)
        {
            // The same margin applies on all four sides.
            this.margin = margin;
        }

        /** Give the component this look. */
        public void apply(JComponent component)
        {
            // Replaces any border the component already had.
            component.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
        }
    }

    /** The look of a dialog's main panel: a margin of 8 pixels. */
    public static final Style panelStyle = new Style(8);
}
