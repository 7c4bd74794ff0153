package syvidor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A grid layout in which each row is as high as its tallest component and each column as wide as
 * its widest, rather than all cells being the size of the largest; thin rows such as separators
 * and links stay thin.
 */
public class CompactGridLayout extends GridLayout
{
    /** Construct a layout of rows and columns (one of them 0 for any number) with gaps. */
    public CompactGridLayout(int rows, int cols, int hgap, int vgap)
    {
        super(rows, cols, hgap, vgap);
    }

    /** Returns the numbers of rows and columns for the container's components. */
    private int[] shape(Container parent)
    {
        int n = parent.getComponentCount();
        int rows = getRows();
        int cols = getColumns();
        if (rows > 0)
        {
            // Rows fixed: cols = ceil(n / rows), so 7 components in 3 rows take 3 columns. An
            // empty container is still 1 by 1.
            cols = Math.max(1, (n + rows - 1) / rows);
        }
        else
        {
            // Rows 0 means columns are fixed; GridLayout refuses both being 0.
            rows = Math.max(1, (n + cols - 1) / cols);
        }
        return new int[] { rows, cols };
    }

    /** Returns the row heights and column widths from the components' preferred or minimum sizes. */
    private int[][] sizes(Container parent, boolean preferred)
    {
        int[] shape = shape(parent);
        int[] heights = new int[shape[0]];
        int[] widths = new int[shape[1]];
        for (int i = 0; i < parent.getComponentCount(); ++i)
        {
            Component c = parent.getComponent(i);
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            // Components fill the grid row by row.
            int row = i / shape[1];
            int col = i % shape[1];
            heights[row] = Math.max(heights[row], d.height);
            widths[col] = Math.max(widths[col], d.width);
        }
        return new int[][] { heights, widths };
    }

    /** Returns the size of the grid for the given cell sizes. */
    private Dimension size(Container parent, int[][] sizes)
    {
        Insets insets = parent.getInsets();
        // n rows have n - 1 gaps between them, and likewise for columns.
        int h = insets.top + insets.bottom + getVgap() * (sizes[0].length - 1);
        int w = insets.left + insets.right + getHgap() * (sizes[1].length - 1);
        for (int i = 0; i < sizes[0].length; ++i)
        {
            h += sizes[0][i];
        }
        for (int i = 0; i < sizes[1].length; ++i)
        {
            w += sizes[1][i];
        }
        return new Dimension(w, h);
    }

    /** Override from GridLayout. */
    public Dimension preferredLayoutSize(Container parent)
    {
        // Components are read under the AWT tree lock so the set cannot change while it is
        // measured.
        synchronized (parent.getTreeLock())
        {
            return size(parent, sizes(parent, true));
        }
    }

    /** Override from GridLayout. */
    public Dimension minimumLayoutSize(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            return size(parent, sizes(parent, false));
        }
    }

    /**
     * Override from GridLayout: rows get their preferred heights, and the columns share the
     * width in proportion to their preferred widths.
     */
    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            int[][] sizes = sizes(parent, true);
            int[] heights = sizes[0];
            int[] widths = sizes[1];
            Insets insets = parent.getInsets();
            // The space left for columns once insets and gaps are taken off.
            int available = parent.getWidth() - insets.left - insets.right
                - getHgap() * (widths.length - 1);
            int total = 0;
            for (int i = 0; i < widths.length; ++i)
            {
                total += widths[i];
            }
            int cols = widths.length;
            int y = insets.top;
            for (int row = 0; row < heights.length; ++row)
            {
                int x = insets.left;
                for (int col = 0; col < cols; ++col)
                {
                    int index = row * cols + col;
                    // Width is shared in proportion to preferred widths. Preferred 100 and 50 in
                    // 300 pixels give 200 and 100. Integer division can leave a few pixels unused
                    // at the right. With all preferred widths 0 the columns share equally.
                    int w = (total > 0) ? widths[col] * available / total : available / cols;
                    // The last row may be only partly filled.
                    if (index < parent.getComponentCount())
                    {
                        // Rows keep their preferred heights; extra container height is left empty.
                        parent.getComponent(index).setBounds(x, y, w, heights[row]);
                    }
                    x += w + getHgap();
                }
                y += heights[row] + getVgap();
            }
        }
    }
}
