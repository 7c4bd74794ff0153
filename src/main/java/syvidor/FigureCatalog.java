package syvidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scene's figures and the sky objects of their stars, read once from Resources/Sky/Zodiac.txt
 * (the twelve zodiac constellations; the file says where its facts come from). A named star is
 * labelled (IconKind's catalogue), the others are markers (MarkerKind's); one index runs through
 * both. Stars are placed in the scene's frame and units: m and m/s in the J2000 ecliptic, at
 * position + velocity × time on the TimeSource scale.
 */
public final class FigureCatalog
{
	/**
	 * Filled once, in file order, by the static initializer.
	 */
	public static final List<Figure> figures = new ArrayList<Figure>();

	/** The named stars. */
	static final StarSet labelled = new StarSet();

	/** The stars without a name. */
	static final StarSet unlabelled = new StarSet();

	/** Metres in a parsec. */
	private static final double PARSEC = 3.0856775814913673e16;

	/** A milliarcsecond a year in rad/s. */
	private static final double MAS_PER_YEAR = Math.toRadians(1.0 / 3.6e6) / Formats.JULIAN_YEAR;

	static
	{
		try
		{
			read();
		}
		catch (IOException e)
		{
			// A read error fails class initialisation, so the class cannot be used afterwards.
			throw new ExceptionInInitializerError(e);
		}
	}

	private FigureCatalog()
	{
	}

	private static void read() throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(
			FigureCatalog.class.getResourceAsStream("/Resources/Sky/Zodiac.txt"), StandardCharsets.UTF_8));
		try
		{
			// Label positions are given on the J2000 equator; ScenePainter turns them, like the
			// outlines, from the B1875 equator.
			Matrix3 toB1875 = new RotationMatrix(WorldFrame.transform).transpose();
			Map<String, Body> stars = new HashMap<String, Body>();
			Figure figure = null;
			for (String line; (line = in.readLine()) != null; )
			{
				// A star line splits into at most 10 fields, so its name keeps its spaces; other
				// lines split on every space, and trailing empty fields are dropped.
				String[] f = line.split(" ", line.startsWith("star ") ? 10 : 0);
				if (f[0].equals("figure"))
				{
					figure = new Figure();
					figure.label = f[1];
					// Right ascension in hours: 6 h × 15 is 90 degrees.
					figure.labelPosition = direction(15.0 * Double.parseDouble(f[2]), Double.parseDouble(f[3]));
					figure.labelPosition.accept(toB1875);
					figures.add(figure);
				}
				else if (f[0].equals("outline"))
				{
					// An outline or chain line applies to the latest figure line and must follow
					// one. Fields after the keyword come in pairs: 5 fields give 2 points.
					figure.outline = new Spherical[f.length / 2];
					for (int i = 1; i < f.length; i += 2)
						figure.outline[i / 2] = direction(15.0 * Double.parseDouble(f[i]), Double.parseDouble(f[i + 1]));
				}
				else if (f[0].equals("star"))
				{
					// A star must come before any chain naming it. A repeated name replaces the
					// earlier body in the map, yet both stars stay catalogued.
					stars.put(f[1], star(f));
				}
				else if (f[0].equals("chain"))
				{
					// "-" names no star, so it stands as the null that breaks the chain.
					figure.bodies = new Body[f.length - 1];
					// A name not defined earlier also gives null.
					for (int i = 1; i < f.length; i++)
						figure.bodies[i - 1] = stars.get(f[i]);
				}
			}
		}
		finally
		{
			in.close();
		}
	}

	/** @return the unit direction at a longitude and a latitude, degrees. */
	private static Spherical direction(double longitude, double latitude)
	{
		return new Spherical(1.0, Math.toRadians(longitude), Math.toRadians(latitude));
	}

	/** Adds the star of a "star" line to its catalogue and returns it as a figure's body. */
	private static Body star(String[] f)
	{
		// f[6] of 10 gives 100 pc; 0 gives an infinite distance.
		double distance = 1000.0 * PARSEC / Double.parseDouble(f[6]);
		// Its columns are the direction to the star and east and north there.
		RotationMatrix local = direction(Double.parseDouble(f[2]), Double.parseDouble(f[3])).applyTo(new RotationMatrix());
		SkyObject star = new SkyObject();
		// One count across both sets, so an index names at most one star.
		star.index = labelled.size() + unlabelled.size();
		star.name = f.length > 9 ? f[9] : "";
		star.position.set(distance, 0.0, 0.0);
		// Motion along east (f[4]) and north (f[5]) only, in m/s at this distance; there is no
		// radial part.
		star.velocity.set(0.0, distance * MAS_PER_YEAR * Double.parseDouble(f[4]), distance * MAS_PER_YEAR * Double.parseDouble(f[5]));
		star.position.accept(local);
		star.velocity.accept(local);
		star.position.accept(Axis.transform);
		star.velocity.accept(Axis.transform);
		// The catalogue places it at J2000; time 0 is where it was then less its motion since.
		star.position.addScaled(star.velocity, -Formats.J2000);
		star.magnitude = Double.parseDouble(f[7]);
		star.colorRgb = color(Double.parseDouble(f[8]));
		(star.name.isEmpty() ? unlabelled : labelled).objects.add(star);
		BodyBuilder body = new BodyBuilder();
		body.name = star.name;
		body.position().set(star.position);
		body.velocity().set(star.velocity);
		body.luminosity = star.getLuminosity();
		return body;
	}

	/**
	 * @return the packed colour of a star of this B-V: its temperature by Ballesteros (2012), and
	 * Planck's law at ColorModel's channel wavelengths, 640, 540 and 440 nm, the brightest at 255.
	 */
	private static int color(double bv)
	{
		// B-V 0.65 gives about 5778 K.
		double t = 4600.0 * (1.0 / (0.92 * bv + 1.7) + 1.0 / (0.92 * bv + 0.62));
		double[] radiance = new double[3];
		double brightest = 0.0;
		for (int i = 0; i < 3; i++)
		{
			// i = 0, 1, 2 are 640, 540 and 440 nm, packed as the high, middle and low bytes.
			double wavelength = (640 - 100 * i) * 1e-9;
			// 0.014387769 m·K is hc/k; constant factors are dropped because only the ratios to the
			// brightest channel matter.
			radiance[i] = 1.0 / (Math.pow(wavelength, 5) * Math.expm1(0.014387769 / (wavelength * t)));
			brightest = Math.max(brightest, radiance[i]);
		}
		int rgb = 0;
		for (int i = 0; i < 3; i++)
			rgb = rgb << 8 | (int) Math.round(255 * radiance[i] / brightest);
		return rgb;
	}
}
