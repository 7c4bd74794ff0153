package syvidor;

import java.util.List;

/**
 * Reads JPL's unnumbered asteroid elements table (ELEMENTS.UNNUM): designation (and name),
 * epoch (MJD), a (AU), e, i, w, Node, M (degrees, J2000 ecliptic), H, G and reference, one
 * asteroid a line, in the columns of the dashed ruler under the header.
 */
public final class JplUnnumberedAsteroidParser implements ObjectParser
{
    /** The list last read, and the index of its ruler line. */
    private List lastLines;
    private int rulerIndex;

    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        if (lines != lastLines)
        {
            lastLines = lines;
            rulerIndex = ObjectParser.findRuler(lines);
        }
        if (rulerIndex < 0 || index <= rulerIndex)
        {
            return null;
        }
        String[] f = ObjectParser.splitByRuler(
            (String) lines.get(index), (String) lines.get(rulerIndex));
        if (f.length < 9 || f[0].length() == 0)
        {
            return null;
        }
        try
        {
            Asteroid asteroid = new Asteroid();
            asteroid.name = f[0];
            asteroid.designation = f[0];
            asteroid.elements = OrbitalElements.fromDesignation(f[0]);
            asteroid.epoch = TimeSource.mjdToSeconds(Double.parseDouble(f[1]));
            asteroid.magnitude = ObjectParser.number(f[8]);
            ObjectParser.setAsteroidElements(asteroid,
                Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                Double.parseDouble(f[5]), Double.parseDouble(f[6]), Double.parseDouble(f[7]),
                false);
            return asteroid;
        }
        catch (RuntimeException ex)
        {
            return null;
        }
    }

    /** Implement ObjectParser: one line a record. */
    public int lineCount() { return 1; }
}
