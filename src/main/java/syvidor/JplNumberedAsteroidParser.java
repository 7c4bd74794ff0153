package syvidor;

import java.util.List;

/**
 * Reads JPL's numbered asteroid elements table (ELEMENTS.NUMBR): number, name, epoch (MJD),
 * a (AU), e, i, w, Node, M (degrees, J2000 ecliptic), H, G and reference, one asteroid a line,
 * in the columns of the dashed ruler under the header.
 */
public final class JplNumberedAsteroidParser extends RulerTableParser
{
    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        // Only the first 10 columns, number through H, are read.
        String[] f = fields(lines, index, 10);
        if (f == null)
        {
            return null;
        }
        try
        {
            Asteroid asteroid = new Asteroid();
            // The round trip normalizes the number, for example "00433" becomes "433". A
            // non-number throws and drops the line.
            asteroid.designation = Integer.toString(Integer.parseInt(f[0]));
            asteroid.name = f[1];
            // Unnamed numbered asteroids show their provisional designation as the name.
            asteroid.elements = OrbitalElements.fromDesignation(f[1]);
            asteroid.epoch = TimeSource.mjdToSeconds(Double.parseDouble(f[2]));
            // H, the tenth column, becomes the magnitude.
            asteroid.magnitude = ObjectParser.number(f[9]);
            // The arguments are a, e, i, w, Node, M, in table order.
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
}
