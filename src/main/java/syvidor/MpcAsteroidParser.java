package syvidor;

import java.util.List;

/**
 * Reads the Minor Planet Center's asteroid elements in the MPCORB layout (MPCORB.DAT and the
 * daily orbit files): columns 1-7 packed designation, 9-13 H, 15-19 G, 21-25 packed epoch (TT),
 * 27-35 mean anomaly, 38-46 argument of perihelion, 49-57 node, 60-68 inclination (degrees,
 * J2000 ecliptic), 71-79 e, 81-91 daily motion, 93-103 a (AU), 167-194 readable designation.
 * Where the file has a header ending in a dashed line, records start after it.
 */
public final class MpcAsteroidParser extends RulerTableParser
{
    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        // The ruler is looked up on every call. Lines up to and including it are header, not
        // records.
        int ruler = rulerIndex(lines);
        String line = (String) lines.get(index);
        // A record must reach column 103, the end of a. The readable designation beyond it may be
        // missing.
        if (index <= ruler || line.length() < 103)
        {
            return null;
        }
        try
        {
            Asteroid asteroid = new Asteroid();
            String packed = ObjectParser.field(line, 1, 7);
            String readable = ObjectParser.field(line, 167, 194);
            if (readable.length() == 0)
            {
                // Without a readable designation, the name is taken from the unpacked packed one.
                readable = unpackDesignation(packed);
            }
            if (readable.startsWith("("))
            {
                // "(1) Ceres": number, then the name or provisional designation.
                int close = readable.indexOf(')');
                asteroid.designation = readable.substring(1, close);
                asteroid.name = readable.substring(close + 1).trim();
                if (asteroid.name.length() == 0)
                {
                    // A bare "(1)" has nothing after the number, so the whole text is used as the
                    // name.
                    asteroid.name = readable;
                }
            }
            else
            {
                asteroid.designation = readable;
                asteroid.name = readable;
            }
            asteroid.elements = OrbitalElements.fromDesignation(asteroid.name);
            asteroid.epoch = unpackEpoch(ObjectParser.field(line, 21, 25));
            asteroid.magnitude = ObjectParser.number(line, 9, 13);
            // The arguments are in the order a, e, i, argument of perihelion, node, mean anomaly;
            // false means the radius is not known.
            ObjectParser.setAsteroidElements(asteroid,
                Double.parseDouble(ObjectParser.field(line, 93, 103)),
                Double.parseDouble(ObjectParser.field(line, 71, 79)),
                Double.parseDouble(ObjectParser.field(line, 60, 68)),
                Double.parseDouble(ObjectParser.field(line, 38, 46)),
                Double.parseDouble(ObjectParser.field(line, 49, 57)),
                Double.parseDouble(ObjectParser.field(line, 27, 35)),
                false);
            return asteroid;
        }
        catch (RuntimeException ex)
        {
            // Any parse error, including a bad packed digit, rejects the line.
            return null;
        }
    }

    /** Value of a packed digit: 0-9, then A-Z for 10-35 and a-z for 36-61. */
    private static int digit(char c)
    {
        // For example, 'K' gives 20 and 'a' gives 36.
        if (c >= '0' && c <= '9')
        {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z')
        {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'z')
        {
            return c - 'a' + 36;
        }
        // This exception is a RuntimeException, so parse catches it and returns null.
        throw new NumberFormatException(String.valueOf(c));
    }

    /**
     * Converts a packed epoch such as "K2555" (century I, J, K for 1800, 1900, 2000; year; month
     * and day as packed digits) at 0h TT to seconds since 1970.
     */
    static double unpackEpoch(String packed)
    {
        // The year is the century letter's value times 100 plus two year digits. Month and day run
        // past 9 by letters, e.g. day 'V' is 31.
        int year = 100 * digit(packed.charAt(0)) + 10 * digit(packed.charAt(1))
            + digit(packed.charAt(2));
        return ObjectParser.dateToSeconds(year, digit(packed.charAt(3)), digit(packed.charAt(4)));
    }

    /**
     * Unpacks a designation: "00001" gives "(1)", "K04M04N" gives "2004 MN4", "PLS2040" gives
     * "2040 P-L" and "T1S3138" "3138 T-1"; anything else is returned as it is.
     */
    static String unpackDesignation(String packed)
    {
        if (packed.length() == 5 && packed.substring(1).matches("\\d{4}"))
        {
            // The first character is a packed digit for the ten-thousands, so "A0001" gives
            // "(100001)".
            return "(" + (digit(packed.charAt(0)) * 10000 + Integer.parseInt(packed.substring(1))) + ")";
        }
        if (packed.length() == 7 && packed.substring(1, 3).matches("\\d\\d"))
        {
            int year = 100 * digit(packed.charAt(0)) + Integer.parseInt(packed.substring(1, 3));
            // The cycle count comes from characters 5 and 6; a count of zero is left out of the
            // text.
            int cycle = 10 * digit(packed.charAt(4)) + digit(packed.charAt(5));
            return year + " " + packed.charAt(3) + packed.charAt(6) + ((cycle == 0) ? "" : Integer.toString(cycle));
        }
        if (packed.startsWith("PLS") || packed.matches("T[123]S\\d{4}"))
        {
            // Survey designations: the four digits, then the survey, e.g. "T2S1234" gives "1234
            // T-2".
            return packed.substring(3) + (packed.startsWith("PLS") ? " P-L" : " T-" + packed.charAt(1));
        }
        return packed;
    }
}
