package syvidor;

import java.time.LocalDate;
import java.util.List;

/**
 * Reads the objects of one catalog format from the lines of a catalog file. Values come out in
 * SI units and radians, epochs in the seconds since 1970 of TimeSource.now().
 */
public interface ObjectParser
{
    /** The astronomical unit in metres. */
    double AU = Simulation.AU;

    /** Solar GM (m^3/s^2), for the mean motion of comets. */
    double GM_SUN = 1.3271244021008476e20;

    /**
     * Returns the object whose record starts at lines.get(index), or null if no record starts
     * there (a header, ruler or blank line).
     */
    SearchObject parse(List lines, int index);

    /** Returns the number of lines the last successful parse used. */
    int lineCount();

    /**
     * Returns the text in the 1-based columns first to last of a line, trimmed; the part that
     * exists if the line is shorter, or "" if it ends before first.
     */
    static String field(String line, int first, int last)
    {
        // A line that ends before the first column yields "", which number() turns into NaN.
        if (line.length() < first)
        {
            return "";
        }
        // The end is clamped to the line length, so a short last field is cut rather than
        // throwing.
        return line.substring(first - 1, Math.min(last, line.length())).trim();
    }

    /** Returns the number in the 1-based columns first to last, NaN if they are blank. */
    static double number(String line, int first, int last)
    {
        return number(field(line, first, last));
    }

    /** Returns the number in a text, NaN if it is blank; throws if it is not a number. */
    static double number(String text)
    {
        return (text.length() == 0) ? Double.NaN : Double.parseDouble(text);
    }

    /** Converts a calendar date with a fractional day, in TT, to seconds since 1970. */
    static double dateToSeconds(int year, int month, double day)
    {
        // toEpochDay counts days from 1970; adding 40587 gives the Modified Julian Date of the
        // month's first day.
        long mjd = LocalDate.of(year, month, 1).toEpochDay() + 40587L;
        // Day 1.0 is the start of the 1st, hence the minus one: day 15.5 is noon of the 15th.
        return TimeSource.mjdToSeconds(mjd + day - 1.0);
    }

    /** Converts a date written yyyymmdd or yyyymmdd.dddd, in TT, to seconds since 1970. */
    static double dateToSeconds(String yyyymmdd)
    {
        // Fixed positions: four year digits, two month digits, then the day. Text shorter than
        // seven characters throws.
        int year = Integer.parseInt(yyyymmdd.substring(0, 4));
        int month = Integer.parseInt(yyyymmdd.substring(4, 6));
        double day = Double.parseDouble(yyyymmdd.substring(6));
        return dateToSeconds(year, month, day);
    }

    /**
     * Sets the elements of a comet from its perihelion distance q (AU), eccentricity, time of
     * perihelion and angles in degrees: a = q / (1 - e), negative for a hyperbola, and the mean
     * anomaly n (epoch - T). A parabola (e = 1) is taken as e = 1 - 1e-9.
     */
    static void setCometElements(SearchObject comet, double q, double e, double perihelionTime,
                                 double inclination, double argument, double node)
    {
        // A parabola would make 1 - e zero and a infinite. The nudge keeps a finite: q = 1 AU
        // gives a = 1e9 AU.
        if (e == 1.0)
        {
            e = 1.0 - 1e-9;
        }
        double a = q * AU / (1.0 - e);
        // The abs is needed because a is negative for e > 1, and the cube would be negative under
        // the root.
        double n = Math.sqrt(GM_SUN / Math.abs(a * a * a));
        comet.semiMajor = a;
        comet.eccentricity = e;
        comet.inclination = Math.toRadians(inclination);
        comet.argumentOfPeriapsis = Math.toRadians(argument);
        comet.node = Math.toRadians(node);
        // Reads comet.epoch, so the epoch must be set before this call. The result is in radians
        // and is not reduced to one turn.
        comet.meanAnomaly = n * (comet.epoch - perihelionTime);
    }

    /**
     * Sets the elements of an asteroid from a (AU), e and angles in degrees, and completes it
     * (see Asteroid.complete).
     */
    static void setAsteroidElements(Asteroid asteroid, double a, double e, double inclination,
                                    double argument, double node, double meanAnomaly,
                                    boolean radiusKnown)
    {
        asteroid.semiMajor = a * AU;
        asteroid.eccentricity = e;
        asteroid.inclination = Math.toRadians(inclination);
        asteroid.argumentOfPeriapsis = Math.toRadians(argument);
        asteroid.node = Math.toRadians(node);
        asteroid.meanAnomaly = Math.toRadians(meanAnomaly);
        // complete runs last, after every element above is set.
        asteroid.complete(radiusKnown);
    }

    /**
     * Returns the designation of a comet name: "1P" for "1P/Halley", "C/2020 F3" for
     * "C/2020 F3 (NEOWISE)".
     */
    static String cometDesignation(String name)
    {
        if (name.matches("\\d+[PDI]/.*"))
        {
            return name.substring(0, name.indexOf('/'));
        }
        int pos = name.indexOf(" (");
        return (pos < 0) ? name : name.substring(0, pos);
    }
}
