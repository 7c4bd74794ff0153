package syvidor;

import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

/**
 * The N-body stepper of a Scene, and (INSTANCE) the ephemeris of the Sun and the planets for any
 * date from published mean planetary elements.
 * <p>The stepper works on copies of the scene's bodies: it advances them pairwise with a ForceModel
 * (KeplerPropagator by default, AppSettings.forceModel), corrects the Earth and the Moon for the tide the
 * Sun raises on the Earth (PostNewtonian), finds contacts through Spheres and a CollisionHandler, and after each
 * step hands the new states to the Scene on the Swing thread. A run ends exactly on the requested
 * epoch. Units are SI; the frame is the J2000 ecliptic; times are seconds since 1970 (TimeSource.now()).</p>
 */
public class Simulation
{
	/** The constant of gravitation (m^3 kg^-1 s^-2) the program uses. */
	public static final double G = 6.6725985e-11;
	/** The astronomical unit, m. */
	public static final double AU = 1.495978707e11;
	/** The Sun's gravitational parameter, m^3/s^2. */
	public static final double GM_SUN = 1.32712440018e20;
	/** Seconds since 1970 of J2000.0 (JD 2451545.0). */
	public static final double J2000 = 946728000.0;
	/**
	 * 36525 days of 86400 s gives 3,155,760,000 s.
	 */
	private static final double CENTURY = 36525.0 * 86400.0;
	private static final double DEG = Math.PI / 180.0;

	/** The ephemeris of the Sun, the planets and the Moon. */
	public static final Simulation INSTANCE = new Simulation();

	//STEP FIELDS READ BY SPHERE: the part [stepStart, stepEnd] of the step a sphere covers
	double stepStart, stepEnd;
	/** Velocity of the frame the spheres are placed in. */
	double frameVx, frameVy, frameVz;
	/** Scale v*dt and the orbit offsets to the sub-step (Sphere adds start and end, so they include the 1/2). */
	double startVelocityFactor, endVelocityFactor, startOrbitFactor, endOrbitFactor;

	/** The pair interaction. */
	public ForceModel model = AppSettings.forceModel();
	/** Whether contacts between bodies are looked for after each step. */
	public boolean checkCollisions = true;
	private final CollisionHandler collisions = new CollisionHandler(0);
	private final SphereList spheres = new SphereList(this);
	private final PhaseState contact = new PhaseState();
	private final PostNewtonian correction = new PostNewtonian();
	/** The working Sun, Earth and Moon (ids 10, 399, 301), null where the scene lacks one. */
	private BodyBuilder sun, earth, moon;

	//THE RUN
	private Scene scene;
	/**
	 * bodies are the scene's own objects; particles are the working copies at the same index. The
	 * Swing thread gets values only through post.
	 */
	private BodyBuilder[] bodies = new BodyBuilder[0];
	private BodyBuilder[] particles = new BodyBuilder[0];
	private int count;
	/**
	 * Written by start on the Swing thread and read by the worker.
	 */
	private volatile double target;
	private volatile double step;
	private volatile double start;
	private volatile boolean stopRequested;
	/** Steps handed to the Swing thread and not yet taken over; limits how far the worker runs ahead. */
	private final Semaphore pending = new Semaphore(4);
	private Runner runner;

	public Simulation() {}

	@Override
	public String toString() {return "Simulation " + model + ", " + count + " bodies";}

	////
	//// The stepper.
	////

	/**
	 * Starts advancing the scene's bodies from the list's epoch to the target, in steps of at most
	 * step seconds. Called on the Swing thread; the scene is told of each step and of the end.
	 */
	final void start(Scene scene, double target, double step)
	{
		// A move started from the end event of the last one waits for the worker to be idle again.
		if (runner == null) runner = new Runner();
		else runner.waitForCompletion();
		this.scene = scene;
		ElementList list = scene.elements;
		// The body count is fixed at start; rows added during the move are not stepped.
		count = list.rows.size();
		bodies = new BodyBuilder[count];
		particles = new BodyBuilder[count];
		sun = earth = moon = null;
		for (int i = 0; i < count; i++)
		{
			BodyBuilder body = list.get(i).body;
			BodyBuilder p = new BodyBuilder();
			bodies[i] = body;
			// The force models read Body.mass as a gravitational parameter: the working copies carry G*m.
			p.mass = G * body.getMass();
			p.radius = body.getRadius();
			p.setPosition(body.getX(), body.getY(), body.getZ());
			p.setVelocity(body.getVx(), body.getVy(), body.getVz());
			particles[i] = p;
			// With several bodies of one id, the last one is used.
			if (body.id == 10) sun = p;
			else if (body.id == 399) earth = p;
			else if (body.id == 301) moon = p;
		}
		this.start = list.epoch;
		this.target = target;
		// Only the size counts; the direction comes from target against start.
		this.step = Math.abs(step);
		stopRequested = false;
		runner.start();
	}

	/** Asks the running move to stop after its current step. */
	final void stop() {stopRequested = true;}

	/** The worker: steps until the target, handing each step to the Swing thread. */
	private final class Runner extends BackgroundRunnable
	{
		Runner() {super("EvolverRunnable");}

		@Override
		public void doWork()
		{
			double t = start;
			final double end = target;
			// A zero step falls back to one day.
			double h = step > 0 ? step : 86400.0;
			boolean interrupted = true;
			// Equal steps of at most h; the last one lands on the target itself.
			int n = (int) Math.ceil(Math.abs(end - start) / h - 1e-9);
			try
			{
				for (int k = 1; k <= n; k++)
				{
					if (stopRequested) break;
					// Each point is computed from start, not by adding steps, so rounding does not
					// build up.
					double next = k == n ? end : start + (end - start) * k / n;
					advance(next - t);
					t = next;
					post(t, false, false);
				}
				// True when a stop cut the run short. If a step throws, this line is skipped and
				// the initial true is posted.
				interrupted = t != end;
			}
			finally
			{
				// The move ends (as interrupted if a step failed), so the scene is not left busy.
				post(t, true, interrupted);
			}
		}
	}

	/** Hands the working state at time t to the Swing thread. */
	private void post(final double t, final boolean last, final boolean interrupted)
	{
		// New arrays for each post, because the worker steps on while the Swing thread reads them.
		final double[] states = new double[6 * count];
		final boolean[] removed = new boolean[count];
		final double[] sizes = new double[2 * count];
		for (int i = 0; i < count; i++)
		{
			BodyBuilder p = particles[i];
			int k = 6 * i;
			states[k] = p.getX(); states[k + 1] = p.getY(); states[k + 2] = p.getZ();
			states[k + 3] = p.getVx(); states[k + 4] = p.getVy(); states[k + 5] = p.getVz();
			removed[i] = p.removed;
			// Back from G*m to kg.
			sizes[2 * i] = p.mass / G;
			sizes[2 * i + 1] = p.radius;
		}
		final BodyBuilder[] targets = bodies;
		final Scene s = scene;
		// Blocks the worker while four steps wait on the Swing thread. The finally below releases
		// the permit even if the scene throws.
		pending.acquireUninterruptibly();
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try
				{
					if (!last) s.applyStep(t, targets, states, removed, sizes);
					else s.endMove(t, interrupted);
				}
				finally {pending.release();}
			}
		});
	}

	/**
	 * Advances the working bodies by dt: each pair's change is collected in the bodies' orbit
	 * offsets, contacts are resolved, then every body drifts and takes its offsets.
	 */
	final void advance(double dt)
	{
		BodyBuilder[] p = particles;
		int n = count;
		if (dt < 0)
		{
			// Backwards in time: the motion reversed runs forwards (the models take dt >= 0).
			for (int i = 0; i < n; i++) p[i].setVelocity(-p[i].getVx(), -p[i].getVy(), -p[i].getVz());
			advance(-dt);
			for (int i = 0; i < n; i++) p[i].setVelocity(-p[i].getVx(), -p[i].getVy(), -p[i].getVz());
			return;
		}
		// The models add into the offsets, so they restart from zero on each step.
		for (int i = 0; i < n; i++) p[i].orbit.clear();
		for (int i = 0; i < n; i++)
		{
			if (p[i].removed) continue;
			// Each unordered pair is handled once, with the same dt; removed bodies exert and feel
			// nothing.
			for (int j = i + 1; j < n; j++) if (!p[j].removed) model.apply(p[i], p[j], dt);
		}
		// The correction needs all three bodies present and unmerged.
		if (sun != null && earth != null && moon != null && !sun.removed && !earth.removed && !moon.removed)
		{
			// The pull on the Moon of the tide the Sun raises on the Earth: the accelerations it leaves in the
			// accumulators go into the velocity changes (reversed motion when the run goes back).
			sun.clearAccel(); earth.clearAccel(); moon.clearAccel();
			correction.applyCorrection(sun, earth, moon, sun, dt, target < start);
			earth.orbit.addDvx(earth.accelX * dt); earth.orbit.addDvy(earth.accelY * dt); earth.orbit.addDvz(earth.accelZ * dt);
			moon.orbit.addDvx(moon.accelX * dt); moon.orbit.addDvy(moon.accelY * dt); moon.orbit.addDvz(moon.accelZ * dt);
		}
		// Contacts are looked for before the drift, on the offsets the models just gave.
		if (checkCollisions) findContacts(dt);
		for (int i = 0; i < n; i++)
		{
			BodyBuilder b = p[i];
			// A removed body keeps its last state and is not moved again.
			if (b.removed) continue;
			// The drift uses the velocity from before this step's velocity change, which is added
			// after it.
			b.drift(dt);
			b.moveX(b.orbit.getX()); b.moveY(b.orbit.getY()); b.moveZ(b.orbit.getZ());
			b.addVx(b.orbit.getVx()); b.addVy(b.orbit.getVy()); b.addVz(b.orbit.getVz());
		}
	}

	/** Spheres swept over the whole step; pairs whose spheres meet go to the CollisionHandler. */
	private void findContacts(double dt)
	{
		BodyBuilder[] p = particles;
		int n = count;
		stepStart = 0; stepEnd = 1;
		frameVx = 0; frameVy = 0; frameVz = 0;
		startVelocityFactor = 0; startOrbitFactor = 0;
		endVelocityFactor = dt; endOrbitFactor = 1;
		// The list is refilled each step in body order, removed bodies included, so sphere i
		// belongs to particle i.
		spheres.count = 0;
		for (int i = 0; i < n; i++)
		{
			Sphere s = new Sphere(this);
			s.particle = p[i];
			s.mass = p[i].mass;
			s.advance();
			spheres.add(s);
		}
		for (int i = 0; i < n; i++)
		{
			for (int j = i + 1; j < n; j++)
			{
				// Removal is checked again inside the loop, since a merge earlier in it may have
				// removed either body.
				if (p[i].removed || p[j].removed || !spheres.spheres[i].intersects(spheres.spheres[j])) continue;
				// The pair's relative change over the step, as the models give it.
				contact.dx = p[j].orbit.getX() - p[i].orbit.getX();
				contact.dy = p[j].orbit.getY() - p[i].orbit.getY();
				contact.dz = p[j].orbit.getZ() - p[i].orbit.getZ();
				contact.dvx = p[j].orbit.getVx() - p[i].orbit.getVx();
				contact.dvy = p[j].orbit.getVy() - p[i].orbit.getVy();
				contact.dvz = p[j].orbit.getVz() - p[i].orbit.getVz();
				// Read before process, which may change them in a merge.
				double mi = p[i].mass, mj = p[j].mass;
				collisions.prepare(dt);
				collisions.process(p[i], p[j], dt, contact);
				if (!p[i].removed && !p[j].removed) continue;
				// The survivor takes the mass-weighted change of the two (masses before the merge): momentum is kept.
				BodyBuilder keep = p[i].removed ? p[j] : p[i];
				// For example, mi = 3 and mj = 1 give weights 0.75 and 0.25; two zero masses get
				// 0.5 each.
				double wi = mi + mj > 0 ? mi / (mi + mj) : 0.5, wj = 1.0 - wi;
				StateImpl a = p[i].orbit, b = p[j].orbit;
				keep.orbit.setPosition(wi * a.getX() + wj * b.getX(), wi * a.getY() + wj * b.getY(), wi * a.getZ() + wj * b.getZ());
				keep.orbit.setVelocity(wi * a.getVx() + wj * b.getVx(), wi * a.getVy() + wj * b.getVy(), wi * a.getVz() + wj * b.getVz());
			}
		}
	}

	////
	//// The ephemeris.
	////

	/** Mean elements at J2000 and their rates per Julian century (a AU, e, I, L, long. peri., node; degrees). */
	private static final double[][] PLANETS = {
		{0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593,
			0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081},
		{0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255,
			0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418},
		{1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0,
			0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0},
		{1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
			0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343},
		{5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909,
			-0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106},
		{9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448,
			-0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794},
		{19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503,
			-0.00196176, -0.00004397, -0.00242939, 428.48202785, 0.40805281, 0.04240589},
		{30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574,
			0.00026291, 0.00005105, 0.00035372, 218.45945325, -0.32241464, -0.00508664}};

	/** Gravitational parameters (m^3/s^2) of the planets (the Earth's with the Moon's), the Earth and the Moon. */
	static final double[] GM_PLANETS = {2.2031868551e13, 3.24858592e14, 4.035032355e14, 4.282837362e13,
		1.26712764e17, 3.79405852e16, 5.7945485e15, 6.8365271e15};
	static final double GM_EARTH = 3.986004418e14;
	static final double GM_MOON = 4.9028e12;

	/**
	 * The Moon's mean geocentric elements at J2000 and their rates per century (a km, e, I, L,
	 * long. perigee, node; degrees), ecliptic.
	 */
	private static final double[] MOON = {384400.0, 0.0549, 5.145, 218.3164477, 83.3532465, 125.04452,
		0.0, 0.0, 0.0, 481267.88123421, 4069.0137287, -1934.136261};

	/**
	 * @param planet 0 Mercury .. 7 Neptune (2 = Earth-Moon barycentre).
	 * @return the planet's heliocentric mean elements at t.
	 */
	static MutableState planetElements(int planet, double t)
	{
		double[] row = PLANETS[planet];
		// T is Julian centuries since J2000; AU turns the table's AU into metres.
		return meanElements(row, (t - J2000) / CENTURY, AU);
	}

	/** @return the Moon's geocentric mean elements at t. */
	static MutableState moonElements(double t) {return meanElements(MOON, (t - J2000) / CENTURY, 1000.0);}

	private static MutableState meanElements(double[] row, double T, double unit)
	{
		MutableState e = new MutableState();
		// Entries 0 to 5 are the values at J2000, and entries 6 to 11 their rates, in the same
		// order.
		e.setSemiMajor((row[0] + row[6] * T) * unit);
		e.setInclination((row[2] + row[8] * T) * DEG);
		e.setAscendingNode((row[5] + row[11] * T) * DEG);
		e.setEccentricity(row[1] + row[7] * T);
		double peri = (row[4] + row[10] * T) * DEG;
		e.setLongitudeOfPeriapsis(peri);
		// Mean anomaly is mean longitude minus longitude of periapsis. For index 2 at J2000 this
		// is 100.46 - 102.94 = -2.47 degrees.
		e.setMeanAnomaly(normalize((row[3] + row[9] * T) * DEG - peri));
		return e;
	}

	/** @return x, y, z, vx, vy, vz of an orbit relative to its primary, for the gravitational parameter mu. */
	private static double[] cartesian(MutableState e, double mu)
	{
		// Fills e.position and e.velocity from the elements for mu.
		e.updateState(mu);
		Vector3 r = e.position, v = e.velocity;
		return new double[] {r.x, r.y, r.z, v.x, v.y, v.z};
	}

	/** @return the Earth's (Earth-Moon barycentre's) heliocentric osculating elements at t. */
	public Ephemeris ephemerisAt(double t) {return planetElements(2, t);}

	/**
	 * @param naifId 10 Sun, 1-8 or 199-899 a planet (3 the Earth-Moon barycentre), 399 the Earth, 301 the Moon.
	 * @return the body's position relative to the barycentre of the Sun and planets, m.
	 */
	public PointView3 positionAt(int naifId, double t)
	{
		double[] s = barycentricState(naifId, t);
		return new Point3(s[0], s[1], s[2]);
	}

	/** @return the body's velocity relative to the barycentre of the Sun and planets, m/s. */
	public Vector3View velocityAt(int naifId, double t)
	{
		double[] s = barycentricState(naifId, t);
		return new Vector3(s[3], s[4], s[5]);
	}

	/** @return the Earth's (Earth-Moon barycentre's) heliocentric position and velocity at t. */
	public StateVectorPair stateAt(double t)
	{
		double[] s = heliocentricState(3, t);
		StatePair pair = new StatePair();
		pair.first.set(s[0], s[1], s[2]);
		pair.second.set(s[3], s[4], s[5]);
		return pair;
	}

	/** @return x, y, z, vx, vy, vz heliocentric of a body (see positionAt) at t. */
	static double[] heliocentricState(int naifId, double t)
	{
		// The Sun is the origin of heliocentric states.
		if (naifId == 10) return new double[6];
		if (naifId == 301 || naifId == 399)
		{
			double[] emb = heliocentricState(3, t);
			double[] moon = cartesian(moonElements(t), GM_EARTH + GM_MOON);
			// Earth and Moon lie on either side of the barycentre, with r the geocentric Moon
			// vector. The Moon is at EMB + GM_EARTH/(sum) r and the Earth at EMB - GM_MOON/(sum)
			// r. GM_MOON/(sum) is about 0.0122.
			double f = naifId == 301 ? GM_EARTH / (GM_EARTH + GM_MOON) : -GM_MOON / (GM_EARTH + GM_MOON);
			for (int k = 0; k < 6; k++) emb[k] += f * moon[k];
			return emb;
		}
		// Ids 1 to 8 and 199 to 899 give indices 0 to 7; for example, 599 gives 4.
		int planet = (naifId > 100 ? naifId / 100 : naifId) - 1;
		// Each planet moves on a two-body orbit whose mu is the Sun's GM plus its own.
		return cartesian(planetElements(planet, t), GM_SUN + GM_PLANETS[planet]);
	}

	private static double[] barycentricState(int naifId, double t)
	{
		// The Sun's offset from the barycentre of the Sun and the planets.
		double[] sun = new double[6];
		double total = GM_SUN;
		for (int planet = 0; planet < 8; planet++)
		{
			double[] s = heliocentricState(planet + 1, t);
			// Index 2 is the Earth-Moon barycentre with the combined GM, as in
			// Scene.createDefault.
			for (int k = 0; k < 6; k++) sun[k] -= GM_PLANETS[planet] * s[k];
			total += GM_PLANETS[planet];
		}
		double[] s = heliocentricState(naifId, t);
		// The barycentric state is the heliocentric state plus the Sun's offset from the
		// barycentre.
		for (int k = 0; k < 6; k++) s[k] += sun[k] / total;
		return s;
	}

	private static double normalize(double angle)
	{
		// % keeps the sign of the angle; the result lies in (-pi, pi].
		angle %= 2 * Math.PI;
		if (angle > Math.PI) angle -= 2 * Math.PI;
		else if (angle <= -Math.PI) angle += 2 * Math.PI;
		return angle;
	}
}
