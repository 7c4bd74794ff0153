package syvidor;

import java.util.List;

/**
 * Reads JPL's unnumbered asteroid elements table (ELEMENTS.UNNUM): designation (and name),
 * epoch (MJD), a (AU), e, i, w, Node, M (degrees, J2000 ecliptic), H, G and reference, one
 * asteroid a line, in the columns of the dashed ruler under the header.
 */
public final class JplUnnumberedAsteroidParser extends RulerTableParser
{
    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        // Only the first 9 columns, designation through H, are read.
        String[] f = fields(lines, index, 9);
        if (f == null)
        {
            return null;
        }
        try
        {
            Asteroid asteroid = new Asteroid();
            asteroid.name = f[0];
            // The designation doubles as the name.
            asteroid.designation = f[0];
            asteroid.elements = OrbitalElements.fromDesignation(f[0]);
            asteroid.epoch = TimeSource.mjdToSeconds(Double.parseDouble(f[1]));
            // H, the ninth column, becomes the magnitude.
            asteroid.magnitude = ObjectParser.number(f[8]);
            // The arguments are a, e, i, w, Node, M, in table order.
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
}
