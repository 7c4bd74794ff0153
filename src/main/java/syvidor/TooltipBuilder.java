package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the HTML text of a tooltip: labelled values laid out row by row in a number of columns.
 * Keys starting with "?" and the other keys are looked up in the Label bundle; an empty key gives
 * an empty cell.
 */
final class TooltipBuilder
{
    /** Cells per row. */
    int columns = 1;

    /**
     * This is only the starting size of the buffer in toString; longer text still fits.
     */
    private final int capacity;

    private final List<String[]> cells = new ArrayList<String[]>();

    TooltipBuilder(int capacity)
    {
        this.capacity = capacity;
    }

    void add(String key, String value)
    {
        cells.add(new String[]{key, value});
    }

    /** Adds a value in the converter's unit, with digits decimals. */
    void add(String key, UnitConverter unit, double value, int digits)
    {
        add(key, unit.format(value, digits) + suffix(unit));
    }

    /** Adds a value in the converter's unit; a null value gives an empty cell. */
    void add(String key, UnitConverter unit, Double value)
    {
        if (value == null || unit == null)
        {
            add(key, "");
        }
        else
        {
            add(key, unit.format(value) + suffix(unit));
        }
    }

    private static String suffix(UnitConverter unit)
    {
        String symbol = unit.getSymbol();
        return symbol == null || symbol.isEmpty() ? "" : " " + symbol;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder(capacity);
        text.append("<html><table cellspacing=0 cellpadding=1>");
        for (int i = 0; i < cells.size(); i++)
        {
            // columns has to be at least 1 because it divides here. A row opens at each multiple
            // of it: with 3 columns, cells 0, 3 and 6 start rows.
            if (i % columns == 0)
            {
                text.append("<tr>");
            }
            String[] cell = cells.get(i);
            if (cell[0].isEmpty())
            {
                // An empty key still takes a label cell and a value cell, which keeps later cells
                // in their columns.
                text.append("<td></td><td></td>");
            }
            else
            {
                text.append("<td><b>").append(escape(Labels.lookup("Resources/Bundles/Label/Label", cell[0]))).append(":</b></td><td>")
                    .append(escape(cell[1])).append("</td>");
            }
            // A row also closes at the last cell, so 5 cells in 3 columns end with a closed row of
            // two.
            if (i % columns == columns - 1 || i == cells.size() - 1)
            {
                text.append("</tr>");
            }
        }
        return text.append("</table></html>").toString();
    }

    private static String escape(String s)
    {
        // & is replaced first so that the entities added after it are not escaped a second time.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
