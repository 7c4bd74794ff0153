/*
 * Parses each catalogue sample in stubs/catalogs with its ObjectParser and checks names,
 * designations, epochs in seconds, elements in metres and radians, and magnitudes against the
 * values in the files. parseAll steps through the lines as the loader does, so the tests also
 * cover how records are told from other lines. The last two tests call the parsers and the
 * designation helpers directly on short inputs.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Each of the seven catalogue formats, read from its sample in stubs/catalogs. */
class CatalogParsersTest
{
    /**
     * Metres per astronomical unit, to turn catalogue distances into the metres the parsers
     * return.
     */
    static final double AU = 1.495978707e11;

    /** Reads a sample and parses it the way LoadTask does. */
    static List<SearchObject> parseAll(String file, ObjectParser parser) throws IOException
    {
        // ISO-8859-1 maps every byte to a character, so no sample line fails to decode.
        List<String> lines = Files.readAllLines(Paths.get("stubs/catalogs", file), StandardCharsets.ISO_8859_1);
        List<SearchObject> result = new ArrayList<>();
        // A null result means the line holds no record and the scan moves one line on; otherwise
        // it skips the parser's lineCount, so a record spread over several lines is read once.
        for (int line = 0; line < lines.size();)
        {
            SearchObject o = parser.parse(lines, line);
            if (o == null) ++line;
            else {result.add(o); line += parser.lineCount();}
        }
        return result;
    }

    /**
     * Finds an object by exact name, failing with the list's contents when it is missing.
     */
    static SearchObject named(List<SearchObject> list, String name)
    {
        for (SearchObject o : list) if (o.getName().equals(name)) return o;
        throw new AssertionError(name + " not in " + list);
    }

    /**
     * Seconds from MJD 40587: MJD 40588 gives 86400, and MJD 60800 gives 20213 * 86400 =
     * 1746403200.
     */
    static double mjd(double mjd) {return (mjd - 40587.0) * 86400.0;}

    /**
     * Catalogue angles are in degrees; the parsed angle must be the same in radians within 1e-9.
     */
    static void assertAngle(double degrees, double radians) {assertEquals(Math.toRadians(degrees), radians, 1e-9);}

    /**
     * The tolerance is one part in a billion of the expected value.
     */
    static void assertRelative(double expected, double actual) {assertEquals(expected, actual, Math.abs(expected) * 1e-9);}

    @Test
    void jplComets() throws IOException
    {
        List<SearchObject> comets = parseAll("jpl-comets.txt", new JplCometParser());
        assertEquals(4, comets.size());
        Comet halley = (Comet) named(comets, "1P/Halley");
        assertEquals("1P", halley.getDesignation());
        assertEquals(mjd(49400), halley.getEpoch(), 1e-6);
        // The semi-major axis comes from perihelion distance and eccentricity, a = q / (1 - e):
        // 0.58597811 / 0.03285709 is about 17.83 AU.
        double a = 0.58597811 / (1 - 0.96714291) * AU;
        assertRelative(a, halley.getSemiMajorAxis());
        assertEquals(0.96714291, halley.getEccentricity(), 1e-12);
        assertAngle(162.26269, halley.getInclination());
        assertAngle(111.33249, halley.getPeriapsisArgument());
        assertAngle(58.42008, halley.getAscendingNode());
        // The mean anomaly at the epoch is derived from the perihelion time as n (epoch - tp),
        // with n = sqrt(GM / a^3) from the literal solar GM.
        double tp = mjd(46466) + 0.89532 * 86400;   // 1986 Feb 5.89532
        double n = Math.sqrt(1.3271244021008476e20 / (a * a * a));
        assertRelative(n * (halley.getEpoch() - tp), halley.getMeanAnomaly());
        // A sample row without a magnitude gives NaN, not zero.
        assertTrue(Double.isNaN(halley.getMagnitude()));
        // For a name with a parenthesised part, the designation is the text before it.
        assertEquals("C/2020 F3", named(comets, "C/2020 F3 (NEOWISE)").getDesignation());
    }

    @Test
    void jplNumberedAsteroids() throws IOException
    {
        List<SearchObject> list = parseAll("jpl-numbered.txt", new JplNumberedAsteroidParser());
        assertEquals(4, list.size());
        Asteroid ceres = (Asteroid) named(list, "Ceres");
        // A numbered asteroid takes its number as designation.
        assertEquals("1", ceres.getDesignation());
        assertEquals(mjd(60600), ceres.getEpoch(), 1e-6);
        assertRelative(2.7660512 * AU, ceres.getSemiMajorAxis());
        assertEquals(0.07850100, ceres.getEccentricity(), 1e-12);
        assertAngle(10.58769, ceres.getInclination());
        assertAngle(73.29213, ceres.getPeriapsisArgument());
        assertAngle(80.24963, ceres.getAscendingNode());
        // Asteroid rows give the mean anomaly directly, so it is only turned into radians.
        assertAngle(145.8394150, ceres.getMeanAnomaly());
        assertEquals(3.34, ceres.getMagnitude(), 1e-12);
        assertEquals("99942", named(list, "Apophis").getDesignation());
    }

    @Test
    void jplUnnumberedAsteroids() throws IOException
    {
        List<SearchObject> list = parseAll("jpl-unnumbered.txt", new JplUnnumberedAsteroidParser());
        assertEquals(2, list.size());
        Asteroid yr4 = (Asteroid) named(list, "2024 YR4");
        assertEquals(mjd(60800), yr4.getEpoch(), 1e-6);
        assertRelative(2.5159582 * AU, yr4.getSemiMajorAxis());
        assertAngle(39.64212, yr4.getMeanAnomaly());
        assertEquals(23.92, yr4.getMagnitude(), 1e-12);
        // kind 1 marks a year-based designation, whose year is parsed too, and kind 2 a survey
        // one.
        assertEquals(1, yr4.elements.kind);
        assertEquals(2024, yr4.elements.year.value);
        assertEquals(2, ((Asteroid) named(list, "6344 P-L")).elements.kind);
    }

    @Test
    void mpcComets() throws IOException
    {
        List<SearchObject> comets = parseAll("mpc-comets.txt", new MpcCometParser());
        assertEquals(3, comets.size());
        Comet halley = (Comet) named(comets, "1P/Halley");
        assertEquals("1P", halley.getDesignation());
        assertEquals(mjd(49400), halley.getEpoch(), 1e-6);   // 1994 Feb 17
        // The MPC comet row has fewer decimals than the JPL one, so a and tp are rebuilt from its
        // rounded values.
        double a = 0.585978 / (1 - 0.967143) * AU;
        assertRelative(a, halley.getSemiMajorAxis());
        assertAngle(162.2627, halley.getInclination());
        assertAngle(111.3325, halley.getPeriapsisArgument());
        assertAngle(58.4201, halley.getAscendingNode());
        double tp = mjd(46466) + 0.8954 * 86400;
        assertRelative(Math.sqrt(1.3271244021008476e20 / (a * a * a)) * (halley.getEpoch() - tp), halley.getMeanAnomaly());
        // This sample carries a magnitude, 4.0, unlike the JPL comet rows.
        assertEquals(4.0, halley.getMagnitude(), 1e-12);
        Comet neowise = (Comet) named(comets, "C/2020 F3 (NEOWISE)");
        assertEquals("C/2020 F3", neowise.getDesignation());
    }

    @Test
    void mpcAsteroidsAndDailyFile() throws IOException
    {
        List<SearchObject> list = parseAll("mpcorb.txt", new MpcAsteroidParser());
        assertEquals(4, list.size());
        Asteroid ceres = (Asteroid) named(list, "Ceres");
        assertEquals("1", ceres.getDesignation());
        assertEquals(mjd(60800), ceres.getEpoch(), 1e-6);   // K2555 = 2025 May 5
        assertRelative(2.7660512 * AU, ceres.getSemiMajorAxis());
        assertEquals(0.0794013, ceres.getEccentricity(), 1e-12);
        assertAngle(10.58780, ceres.getInclination());
        assertAngle(73.27343, ceres.getPeriapsisArgument());
        assertAngle(80.25221, ceres.getAscendingNode());
        assertAngle(188.70269, ceres.getMeanAnomaly());
        assertEquals(3.34, ceres.getMagnitude(), 1e-12);
        // kind 0, as for a plain name.
        assertEquals(0, ceres.elements.kind);
        Asteroid yr4 = (Asteroid) named(list, "2024 YR4");
        assertEquals(2024, yr4.elements.year.value);

        // The daily file goes through the same parser and must yield its records in file order.
        List<SearchObject> daily = parseAll("mpc-daily.txt", new MpcAsteroidParser());
        assertEquals(Arrays.asList("Apophis", "2024 YR4"), Arrays.asList(daily.get(0).getName(), daily.get(1).getName()));
    }

    @Test
    void lowellAsteroids() throws IOException
    {
        List<SearchObject> list = parseAll("astorb.txt", new LowellAsteroidParser());
        assertEquals(3, list.size());
        Asteroid ceres = (Asteroid) named(list, "Ceres");
        assertEquals("1", ceres.getDesignation());
        assertEquals(mjd(60600), ceres.getEpoch(), 1e-6);   // 2024 Oct 17
        assertRelative(2.76605120 * AU, ceres.getSemiMajorAxis());
        assertEquals(0.07850100, ceres.getEccentricity(), 1e-12);
        assertAngle(10.587690, ceres.getInclination());
        assertAngle(73.292130, ceres.getPeriapsisArgument());
        assertAngle(80.249630, ceres.getAscendingNode());
        assertAngle(145.839415, ceres.getMeanAnomaly());
        assertEquals(3.34, ceres.getMagnitude(), 1e-12);
        // The radius is half the catalogue diameter: 848.4 km / 2 = 424.2e3 m.
        assertEquals(424.2e3, ceres.getRadius(), 1e-6);   // IRAS diameter 848.4 km
        assertEquals("2024 YR4", named(list, "2024 YR4").getDesignation());
    }

    @Test
    void celestrakSatellites() throws IOException
    {
        List<SearchObject> list = parseAll("celestrak-stations.txt", new CelestrakSatelliteParser());
        assertEquals(3, list.size());
        Satellite iss = (Satellite) named(list, "ISS (ZARYA)");
        assertEquals("1998-067A", iss.getDesignation());
        // The day of year counts from 1, so day 264.51782528 lies 263.51782528 days into the year;
        // the epoch is that UTC time plus 33 leap seconds and 32.184 s.
        double utc = mjd(54466) + (264.51782528 - 1) * 86400;   // 2008 Jan 1 + day 264.5...
        assertEquals(utc + 33 + 32.184, iss.getEpoch(), 1e-3);
        assertAngle(51.6416, iss.getInclination());
        assertAngle(247.4627, iss.getAscendingNode());
        assertEquals(0.0006703, iss.getEccentricity(), 1e-12);
        assertAngle(130.5360, iss.getPeriapsisArgument());
        assertAngle(325.0288, iss.getMeanAnomaly());
        double n = 15.72125391 * 2 * Math.PI / 86400;
        // Mean motion in revolutions a day becomes 15.72125391 * 2 pi / 86400, about 1.143e-3
        // rad/s, and a = cbrt(mu / n^2) is about 6.73e6 m.
        assertRelative(Math.cbrt(3.986004418e14 / (n * n)), iss.getSemiMajorAxis());
        assertTrue(Double.isNaN(iss.getMagnitude()));
        assertEquals("33591", list.get(2).getName());   // a record without a name line
    }

    /** Header, ruler, blank and truncated lines give no object, so LoadTask steps over them. */
    @Test
    void nonRecordsGiveNull()
    {
        // Header, ruler and blank lines of a numbered-asteroid list; each alone must give null.
        List<String> jpl = Arrays.asList("Num   Name", "------ -----", "");
        assertNull(new JplNumberedAsteroidParser().parse(jpl, 0));
        assertNull(new JplNumberedAsteroidParser().parse(jpl, 1));
        assertNull(new JplNumberedAsteroidParser().parse(jpl, 2));
        // A header long enough to pass a length check must still be refused.
        List<String> mpc = Arrays.asList("MINOR PLANET CENTER ORBIT DATABASE (MPCORB) with a header line long enough to look like a record at a glance.....", "-----");
        assertNull(new MpcAsteroidParser().parse(mpc, 0));
        // A name line followed by only the first element line is an incomplete record.
        List<String> tle = Arrays.asList("ISS (ZARYA)", "1 25544U 98067A   08264.51782528 -.00002182  00000-0 -11606-4 0  2927");
        assertNull(new CelestrakSatelliteParser().parse(tle, 0));
        // A line cut short after the name gives no object.
        assertNull(new LowellAsteroidParser().parse(Arrays.asList("     1 Ceres"), 0));
    }

    /** Designations: survey and year-based, packed MPC epochs and designations. */
    @Test
    void designationsAndPackedForms()
    {
        // Survey designations get their own kinds, 3 and 5 here, and a plain name gets 0.
        assertEquals(3, OrbitalElements.fromDesignation("3138 T-1").kind);
        assertEquals(5, OrbitalElements.fromDesignation("4101 T-3").kind);
        assertEquals(0, OrbitalElements.fromDesignation("Ceres").kind);
        // A parenthesised name after the designation does not change the year-based reading.
        OrbitalElements named = OrbitalElements.fromDesignation("2004 XR190 (Name)");
        assertEquals(1, named.kind);
        assertEquals(2004, named.year.value);
        // Packed designations unpack to the readable form; the five-character packed number comes
        // back in parentheses.
        assertEquals("2004 MN4", MpcAsteroidParser.unpackDesignation("K04M04N"));
        assertEquals("1998 SQ108", MpcAsteroidParser.unpackDesignation("J98SA8Q"));
        assertEquals("2040 P-L", MpcAsteroidParser.unpackDesignation("PLS2040"));
        assertEquals("(100345)", MpcAsteroidParser.unpackDesignation("A0345"));
        // Packed epochs give seconds: MJD 51544 is (51544 - 40587) * 86400 = 946684800 s.
        assertEquals(mjd(51544), MpcAsteroidParser.unpackEpoch("K0011"), 1e-6);   // 2000 Jan 1
        assertEquals(mjd(50083), MpcAsteroidParser.unpackEpoch("J9611"), 1e-6);   // 1996 Jan 1
    }
}
