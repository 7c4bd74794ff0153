package syvidor;

import java.util.List;

/**
 * Reads Earth satellite two-line element sets (TLE), each optionally preceded by a name line.
 * Line 1: columns 3-7 catalog number, 10-17 international designator, 19-32 epoch (YYDDD.dddddddd,
 * UTC). Line 2: 9-16 inclination, 18-25 right ascension of the ascending node, 27-33 e (decimal
 * point implied), 35-42 argument of perigee, 44-51 mean anomaly (degrees, Earth equator), 53-63
 * mean motion (revolutions a day).
 */
public final class CelestrakSatelliteParser implements ObjectParser
{
    /** Earth's GM (m^3/s^2). */
    private static final double GM_EARTH = 3.986004418e14;

    /** Lines the last record used: 3 with a name line, 2 without. */
    private int count = 1;

    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        String name = null;
        int first = index;
        if (!isLine(lines, index, '1'))
        {
            name = ((String) lines.get(index)).trim();
            first = index + 1;
        }
        // Both element lines must follow one another. On failure count keeps its value from the
        // last record read.
        if (!isLine(lines, first, '1') || !isLine(lines, first + 1, '2'))
        {
            return null;
        }
        String line1 = (String) lines.get(first);
        String line2 = (String) lines.get(first + 1);
        try
        {
            Satellite satellite = new Satellite();
            String number = ObjectParser.field(line1, 3, 7);
            satellite.name = (name == null || name.length() == 0) ? number : name;
            String designator = ObjectParser.field(line1, 10, 17);
            // Shorter designators lack the two-digit launch year and are kept as they are.
            if (designator.length() >= 5)
            {
                int launchYear = Integer.parseInt(designator.substring(0, 2));
                // Two-digit years 57..99 mean 19xx and 00..56 mean 20xx: "98067A" becomes
                // "1998-067A".
                designator = ((launchYear < 57) ? 2000 + launchYear : 1900 + launchYear)
                    + "-" + designator.substring(2);
            }
            satellite.designation = designator.length() > 0 ? designator : number;
            int year = Integer.parseInt(ObjectParser.field(line1, 19, 20));
            year += (year < 57) ? 2000 : 1900;
            double day = Double.parseDouble(ObjectParser.field(line1, 21, 32));
            // TLE epochs are UTC; the program's time scale is TimeSource.now()'s.
            satellite.epoch = TimeSource.fromUtc(ObjectParser.dateToSeconds(year, 1, day));
            double revsPerDay = Double.parseDouble(ObjectParser.field(line2, 53, 63));
            // Revolutions a day to radians a second; a = cbrt(GM / n^2). 15.5 rev/day gives n of
            // about 1.127e-3 rad/s and a of about 6.79e6 m.
            double n = revsPerDay * 2.0 * Math.PI / 86400.0;
            satellite.semiMajor = Math.cbrt(GM_EARTH / (n * n));
            // The decimal point is implied: "0006703" reads as 0.0006703.
            satellite.eccentricity = Double.parseDouble("0." + ObjectParser.field(line2, 27, 33));
            satellite.inclination = Math.toRadians(Double.parseDouble(ObjectParser.field(line2, 9, 16)));
            satellite.node = Math.toRadians(Double.parseDouble(ObjectParser.field(line2, 18, 25)));
            satellite.argumentOfPeriapsis =
                Math.toRadians(Double.parseDouble(ObjectParser.field(line2, 35, 42)));
            satellite.meanAnomaly = Math.toRadians(Double.parseDouble(ObjectParser.field(line2, 44, 51)));
            // Set only after the whole record parsed: 3 with a name line, 2 without.
            count = (first - index) + 2;
            return satellite;
        }
        catch (RuntimeException ex)
        {
            // A bad number or a short field fails only this record.
            return null;
        }
    }

    /** Implement ObjectParser. */
    public int lineCount() { return count; }

    /** Tells whether lines.get(i) exists and is TLE line 1 or 2 ("1 " or "2 " and 69 columns). */
    private static boolean isLine(List lines, int i, char which)
    {
        if (i >= lines.size())
        {
            return false;
        }
        String line = (String) lines.get(i);
        // At least 63 characters, so the last field read, mean motion, is there.
        return line.length() >= 63 && line.charAt(0) == which && line.charAt(1) == ' ';
    }
}
