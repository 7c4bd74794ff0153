package syvidor;

import java.util.List;

/**
 * Reads Lowell Observatory's asteroid orbit file (astorb.dat), one asteroid a line: columns 1-6
 * number (blank if unnumbered), 8-25 name or provisional designation, 43-47 H, 49-53 G, 55-58
 * B-V, 60-64 IRAS diameter (km), 107-114 epoch yyyymmdd (TT), 116-125 mean anomaly, 127-136
 * argument of perihelion, 138-147 node, 149-157 inclination (degrees, J2000 ecliptic), 159-168 e,
 * 170-181 a (AU).
 */
public final class LowellAsteroidParser implements ObjectParser
{
    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        String line = (String) lines.get(index);
        // A shorter line cannot reach the end of the a field at column 181, so it is not a record;
        // null means skip it.
        if (line.length() < 181)
        {
            return null;
        }
        try
        {
            Asteroid asteroid = new Asteroid();
            String number = ObjectParser.field(line, 1, 6);
            asteroid.name = ObjectParser.field(line, 8, 25);
            // A numbered asteroid is known by its number with no leading zeros, e.g. "00433" gives
            // "433"; an unnumbered one is known by its name.
            asteroid.designation = (number.length() > 0)
                ? Integer.toString(Integer.parseInt(number)) : asteroid.name;
            asteroid.elements = OrbitalElements.fromDesignation(asteroid.name);
            asteroid.epoch = ObjectParser.dateToSeconds(ObjectParser.field(line, 107, 114));
            asteroid.magnitude = ObjectParser.number(line, 43, 47);
            double diameter = ObjectParser.number(line, 60, 64);
            // A diameter of zero means it is not known, and the radius is left unset.
            boolean radiusKnown = diameter > 0.0;
            if (radiusKnown)
            {
                // Converts a diameter in km to a radius in metres: 10 km gives 5000 m.
                asteroid.radius = 0.5e3 * diameter;
            }
            // The arguments are in the order a, e, i, argument of perihelion, node, mean anomaly.
            ObjectParser.setAsteroidElements(asteroid,
                Double.parseDouble(ObjectParser.field(line, 170, 181)),
                Double.parseDouble(ObjectParser.field(line, 159, 168)),
                Double.parseDouble(ObjectParser.field(line, 149, 157)),
                Double.parseDouble(ObjectParser.field(line, 127, 136)),
                Double.parseDouble(ObjectParser.field(line, 138, 147)),
                Double.parseDouble(ObjectParser.field(line, 116, 125)),
                radiusKnown);
            return asteroid;
        }
        catch (RuntimeException ex)
        {
            // Any number that fails to parse rejects the line.
            return null;
        }
    }

    /** Implement ObjectParser: one line a record. */
    public int lineCount() { return 1; }
}
