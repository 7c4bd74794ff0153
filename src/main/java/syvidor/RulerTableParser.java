package syvidor;

import java.util.List;

/**
 * An ObjectParser for files whose records, one a line, may follow a header ending in a dashed
 * ruler line ("----- ---"); the ruler is looked up once for each list read.
 */
abstract class RulerTableParser implements ObjectParser
{
    /** The list last read, and the index of its ruler line (-1 for none). */
    private List lastLines;
    private int rulerIndex;

    /** Returns the index of the ruler line of lines, or -1 if it has none. */
    final int rulerIndex(List lines)
    {
        // The cache is keyed by list identity. A different list with equal content is searched
        // again, and changes made to the same list keep the old index.
        if (lines != lastLines)
        {
            lastLines = lines;
            rulerIndex = findRuler(lines);
        }
        return rulerIndex;
    }

    /**
     * Returns the fields of lines.get(index) split at the columns of the ruler (see splitByRuler),
     * or null if the list has no ruler, the line is not below it, or it has fewer than count
     * fields or a blank first one.
     */
    final String[] fields(List lines, int index, int count)
    {
        int ruler = rulerIndex(lines);
        // Header lines at or above the ruler yield null, as does every line when there is no
        // ruler.
        if (ruler < 0 || index <= ruler)
        {
            return null;
        }
        String[] f = splitByRuler((String) lines.get(index), (String) lines.get(ruler));
        // A line with too few columns or a blank first field is rejected.
        if (f.length < count || f[0].length() == 0)
        {
            return null;
        }
        return f;
    }

    /** Implement ObjectParser: one line a record. */
    public int lineCount() { return 1; }

    /** Returns the index of the first dashed ruler line ("----- ---"), or -1. */
    static int findRuler(List lines)
    {
        for (int i = 0; i < lines.size(); ++i)
        {
            String line = (String) lines.get(i);
            // The "---" prefix rules out lines of spaces only and short dash runs; matches
            // requires the whole line to be dashes and spaces.
            if (line.startsWith("---") && line.matches("[- ]+"))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits a table line at the columns of a dashed ruler: field k runs from the end of the
     * ruler's dash run k-1 to the end of run k, so right-aligned numbers may start in the gap
     * before their run; the last field runs to the end of the line. Fields are trimmed.
     */
    static String[] splitByRuler(String line, String ruler)
    {
        java.util.ArrayList ends = new java.util.ArrayList();
        for (int i = 0; i < ruler.length(); ++i)
        {
            // A dash followed by a non-dash or by the line end closes a run, and its end index is
            // exclusive. For example, "---  ----" gives ends 3 and 9.
            if (ruler.charAt(i) == '-' && (i + 1 == ruler.length() || ruler.charAt(i + 1) != '-'))
            {
                ends.add(Integer.valueOf(i + 1));
            }
        }
        String[] fields = new String[ends.size()];
        int start = 0;
        for (int k = 0; k < fields.length; ++k)
        {
            // The last field always takes the rest of the line, even past the ruler's length.
            int end = (k == fields.length - 1) ? line.length()
                : Math.min(((Integer) ends.get(k)).intValue(), line.length());
            fields[k] = (start < end) ? line.substring(start, end).trim() : "";
            // start never moves back, so a line shorter than the ruler gives empty trailing fields
            // instead of failing.
            start = Math.max(start, end);
        }
        return fields;
    }
}
