package syvidor;

import java.util.List;

/**
 * Reads JPL's numbered asteroid elements table (ELEMENTS.NUMBR): number, name, epoch (MJD),
 * a (AU), e, i, w, Node, M (degrees, J2000 ecliptic), H, G and reference, one asteroid a line,
 * in the columns of the dashed ruler under the header.
 */
public final class JplNumberedAsteroidParser implements ObjectParser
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
        if (f.length < 10 || f[0].length() == 0)
        {
            return null;
        }
        try
        {
            Asteroid asteroid = new Asteroid();
            asteroid.designation = Integer.toString(Integer.parseInt(f[0]));
            asteroid.name = f[1];
            // Unnamed numbered asteroids show their provisional designation as the name.
            asteroid.elements = OrbitalElements.fromDesignation(f[1]);
            asteroid.epoch = TimeSource.mjdToSeconds(Double.parseDouble(f[2]));
            asteroid.magnitude = ObjectParser.number(f[9]);
            ObjectParser.setAsteroidElements(asteroid,
                Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5]),
                Double.parseDouble(f[6]), Double.parseDouble(f[7]), Double.parseDouble(f[8]),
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
