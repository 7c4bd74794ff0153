package syvidor;

import java.util.List;

/**
 * Reads JPL's comet elements table (ELEMENTS.COMET): name, epoch (MJD), q (AU), e, i, w, Node
 * (degrees, J2000 ecliptic), Tp (yyyymmdd.dddd, TT) and reference, one comet a line, in the
 * columns of the dashed ruler under the header.
 */
public final class JplCometParser extends RulerTableParser
{
    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        // A line that fields cannot split into 8 columns is skipped with null.
        String[] f = fields(lines, index, 8);
        if (f == null)
        {
            return null;
        }
        try
        {
            Comet comet = new Comet();
            comet.name = f[0];
            comet.designation = ObjectParser.cometDesignation(f[0]);
            // The table gives the epoch in MJD, and it is converted to seconds.
            comet.epoch = TimeSource.mjdToSeconds(Double.parseDouble(f[1]));
            // The table order is q, e, i, w, Node, Tp, but the call takes q, e, Tp first and then
            // i, w, Node.
            ObjectParser.setCometElements(comet,
                Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                ObjectParser.dateToSeconds(f[7]),
                Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]));
            return comet;
        }
        catch (RuntimeException ex)
        {
            return null;
        }
    }
}
