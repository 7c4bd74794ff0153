package syvidor;

/**
 * The simulated system: its bodies (an ElementList) and its clock. moveTo evolves the bodies to
 * an epoch on a background thread (a Simulation); the list's listeners get a type-0 event after
 * each step and a type-4 event when the move ends, on the Swing thread.
 */
public class Scene
{
	/** The version of scenes this program writes. */
	public static final Version VERSION = new Version("3.6");

	/** The bodies. */
	public final ElementList elements = new ElementList();
	/** The version of the program the scene was made with. */
	public Version version = VERSION;
	/** Whether debugging aids are on (the system property syvidor.debug). */
	public boolean debug = Boolean.getBoolean("syvidor.debug");
	/** Whether the track dialog offers precision and sample rate. */
	public boolean extendedTracks = false;
	/** The step of the evolution, which is also the interval of the track history. */
	public final Clock clock = new Clock();
	/** The undoable commands. */
	public final UndoHistory undoHistory = new UndoHistory();
	/** Whether the chart labels tracks with dates (else with times). */
	public boolean showDate = true;

	private final Scale scale = new Scale();
	private final Simulation simulation = new Simulation();
	/**
	 * True from moveTo until endMove runs on the Swing thread, not merely until the worker stops
	 * stepping.
	 */
	private boolean busy = false;
	/**
	 * Only the latest move asked for while busy is kept; an earlier pending target is overwritten.
	 */
	private Epoch pendingMove;
	private boolean pendingSuppress;

	public Scene() {}

	@Override
	public String toString() {return "Scene " + elements;}

	public boolean isDebug() {return debug;}

	/** @return whether the scene holds any body. */
	public boolean isLoaded() {return !elements.rows.isEmpty();}

	/** @return whether there is a body the view can centre on. */
	public boolean hasFocus() {return elements.getRootRow() != null;}

	/** @return the scale of the velocity and acceleration vectors. */
	public Scale getScale() {return scale;}

	public boolean showsDate() {return showDate;}

	/** @return whether the bodies still need their fixed codes (scenes older than VERSION). */
	public boolean needsRanking() {return version.compareTo(VERSION) < 0;}

	//EVOLUTION

	/** @return whether a move is under way (until its end event has been delivered). */
	public boolean isBusy() {return busy;}

	public boolean isRunning() {return busy;}

	/** @return the epoch the bodies are at. */
	public double currentEpoch() {return elements.epoch;}

	/** Stops the move under way after its current step. */
	public void stop() {simulation.stop();}

	/**
	 * Evolves the bodies to the epoch, ending exactly on it. Call on the Swing thread. While a move
	 * is under way, it is stopped and this one starts after it.
	 * @param suppressUpdates whether the views skip the steps (mode flag 0).
	 * @param checkpoints not used by the stepper.
	 */
	public void moveTo(Epoch target, boolean suppressUpdates, boolean checkpoints)
	{
		if (busy)
		{
			// A move under way is stopped, not redirected; endMove starts the pending one after
			// the end event has gone out.
			pendingMove = target;
			pendingSuppress = suppressUpdates;
			simulation.stop();
			return;
		}
		busy = true;
		elements.finished = false;
		elements.interrupted = false;
		elements.setMode(0, suppressUpdates);
		simulation.start(this, target.time, clock.step);
	}

	/** Takes over the states (and the masses, kg, and radii) of one step (on the Swing thread). */
	final void applyStep(double t, BodyBuilder[] bodies, double[] states, boolean[] removed, double[] sizes)
	{
		for (int i = 0; i < bodies.length; i++)
		{
			BodyBuilder body = bodies[i];
			if (removed[i]) {removeBody(body); continue;}
			// A body that took in another one in a collision has grown.
			if (sizes[2 * i + 1] != body.getRadius()) {body.setMass(sizes[2 * i]); body.setRadius(sizes[2 * i + 1]);}
			// states holds six entries per body: x, y, z, vx, vy, vz. Indices follow the bodies
			// array, so rows removed meanwhile do not shift them.
			int k = 6 * i;
			body.setPosition(states[k], states[k + 1], states[k + 2]);
			body.setVelocity(states[k + 3], states[k + 4], states[k + 5]);
		}
		setEpoch(t);
		// No type-0 event while the move runs with suppressUpdates.
		if (!elements.getMode(0)) elements.fire(new TaskEvent(0));
	}

	/** Ends a move (on the Swing thread): tells the listeners, then starts a move asked for meanwhile. */
	final void endMove(double t, boolean interrupted)
	{
		setEpoch(t);
		// busy and mode 0 are cleared before the event, so a listener may call moveTo and start a
		// new move at once.
		busy = false;
		elements.setMode(0, false);
		elements.interrupted = interrupted;
		elements.fire(new TaskEvent(4));
		// A listener may have started the next move.
		if (!busy) elements.finished = true;
		// A pending move yields to one a listener has started, and stays pending until that move
		// ends.
		if (pendingMove != null && !busy)
		{
			Epoch next = pendingMove;
			// Cleared before moveTo, so the same target is not started again at the next endMove.
			pendingMove = null;
			moveTo(next, pendingSuppress, false);
		}
	}

	/** Sets the epoch of the list, the bodies' frames and rotations, their elements and their tracks. */
	final void setEpoch(double t)
	{
		elements.epoch = t;
		for (int i = 0; i < elements.rows.size(); i++)
		{
			ElementRow row = elements.get(i);
			BodyBuilder body = row.body;
			bringFrame(body.frame, t);
			if (body.rotationModel != null) body.rotationModel.setEpoch(t);
			row.updateElements();
			// One track sample per step, so samples lie at most clock.step apart. A body without a
			// series gets none.
			if (body.series != null) body.series.push(t, body.getPosition());
		}
	}

	/** Advances a frame to the time t exactly. */
	static void bringFrame(Frame frame, double t)
	{
		// update takes an interval, not an epoch. epoch + (t - epoch) can miss t by a rounding
		// unit at epochs near 1e9 s, and the second call takes up that rest.
		frame.update(t - frame.getEpoch());
		// A second update takes up the rounding of the first.
		if (frame.getEpoch() != t) frame.update(t - frame.getEpoch());
	}

	/** Takes a body merged into another out of the scene; its satellites go to its primary. */
	private void removeBody(BodyBuilder body)
	{
		ElementRow row = elements.findRow(body);
		if (row == null) return;
		ElementRow parent = row.getPrimary();
		// Moves the entries from index 1 on to the end of the primary's children, in order; the
		// entry at index 0 stays. Without a primary nothing is moved.
		while (parent != null && row.count > 1)
		{
			ElementRow child = row.at(1);
			row.removeChild(child);
			parent.insertChild(parent.count, child);
		}
		elements.remove(row);
	}

	/** The step of the evolution and the track history. */
	public static final class Clock
	{
		/** Seconds per step (and per track sample). */
		public double step = 21600.0;
	}

	/** The scale of the drawn motion vectors. */
	public static final class Scale
	{
		/** Seconds of motion a velocity vector shows. */
		double factor = 86400.0;

		public double getFactor() {return factor;}
	}

	////
	//// The default scene.
	////

	private static final String OBJECTS = "Resources/Bundles/Object/Object";
	/**
	 * Indexed by planet, 0 Mercury to 7 Neptune, as in the loops below; radii in metres.
	 */
	private static final double[] RADII = {2.4397e6, 6.0518e6, 6.371e6, 3.3895e6, 6.9911e7, 5.8232e7, 2.5362e7, 2.4622e7};
	private static final double[] ALBEDOS = {0.142, 0.689, 0.434, 0.17, 0.538, 0.499, 0.488, 0.442};
	private static final int[] COLORS = {0x9E9E9E, 0xE6D3A3, 0x4A7BD0, 0xC1440E, 0xD8CA9D, 0xE3CF9A, 0xAFDBE3, 0x4B70DD};
	/** Rotation elements of the planets, as addRotationModel takes them. */
	private static final double[][] ROTATIONS = {
		{281.0097, -0.0328, 61.4143, -0.0049, 329.5469, 6.1385025},
		{272.76, 0, 67.16, 0, 160.20, -1.4813688},
		{0, -0.641, 90, -0.557, 190.147, 360.9856235},
		{317.68143, -0.1061, 52.8865, -0.0609, 176.630, 350.89198226},
		{268.056595, -0.006499, 64.495303, 0.002413, 284.95, 870.536},
		{40.589, -0.036, 83.537, -0.004, 38.90, 810.7939024},
		{257.311, 0, -15.175, 0, 203.81, -501.1600928},
		{299.36, 0, 43.46, 0, 253.18, 536.3128492}};

	/**
	 * @return a scene of the Sun, the eight planets and the Moon at the epoch, from the published
	 * mean planetary elements; names from the Object bundle, NAIF codes as ids.
	 */
	public static Scene createDefault(double epoch)
	{
		Scene scene = new Scene();
		ElementList list = scene.elements;
		list.epoch = epoch;
		// Masses are GM / G, so the stepper's G * mass gives back the published parameter.
		BodyBuilder sun = body(10, CelestialType.STAR, Simulation.GM_SUN / Simulation.G, 6.957e8, 0xFFF5E6);
		sun.luminosity = 3.828e26;
		addRotationModel(sun, epoch, 286.13, 0, 63.87, 0, 84.176, 14.1844);
		double[] s = Simulation.heliocentricState(10, epoch);
		ElementRow sunRow = new ElementRow(sun);
		list.add(null, sunRow);
		// The Sun is placed so the barycentre of the system rests at the origin.
		double[] b = new double[6];
		double total = Simulation.GM_SUN;
		for (int planet = 0; planet < 8; planet++)
		{
			// At index 2 the heliocentric state is the Earth-Moon barycentre's, so it carries the
			// Earth's and the Moon's GM together, as Simulation.barycentricState does.
			double gm = planet == 2 ? Simulation.GM_EARTH + Simulation.GM_MOON : Simulation.GM_PLANETS[planet];
			s = Simulation.heliocentricState(planet + 1, epoch);
			for (int k = 0; k < 6; k++) b[k] -= gm * s[k];
			total += gm;
		}
		sun.setPosition(b[0] / total, b[1] / total, b[2] / total);
		sun.setVelocity(b[3] / total, b[4] / total, b[5] / total);
		ElementRow earthRow = null;
		for (int planet = 0; planet < 8; planet++)
		{
			// Here the Earth's own GM is used, since the Moon is a body of its own.
			double gm = planet == 2 ? Simulation.GM_EARTH : Simulation.GM_PLANETS[planet];
			BodyBuilder p = body(100 * (planet + 1) + 99, CelestialType.PLANET, gm / Simulation.G, RADII[planet], COLORS[planet]);
			p.albedo = ALBEDOS[planet];
			addRotationModel(p, epoch, ROTATIONS[planet]);
			ElementRow row = new ElementRow(p);
			// Heliocentric offsets are added to the Sun's placed state. For index 2 the Earth
			// itself (399) is placed, not the barycentre.
			place(list, sunRow, row, Simulation.heliocentricState(planet == 2 ? 399 : planet + 1, epoch), new double[6]);
			if (planet == 2) earthRow = row;
		}
		BodyBuilder moon = body(301, CelestialType.MOON, Simulation.GM_MOON / Simulation.G, 1.7374e6, 0xBFBFBF);
		moon.albedo = 0.12;
		addRotationModel(moon, epoch, 269.9949, 0.0031, 66.5392, 0.013, 38.3213, 13.17635815);
		// The Moon goes under the Earth at its offset from the Earth's heliocentric state.
		place(list, earthRow, new ElementRow(moon), Simulation.heliocentricState(301, epoch), Simulation.heliocentricState(399, epoch));
		list.setDefaultParent(sunRow);
		// Earth satellites go under the Earth, whose frame has the axes of its equator.
		list.setRootRow(earthRow);
		((RotationMatrix) earthRow.body.frame.getAxis()).setFrom(Axis.transform);
		for (int i = 0; i < list.rows.size(); i++)
		{
			BodyBuilder body = list.get(i).body;
			bringFrame(body.frame, epoch);
			body.series.push(epoch, body.getPosition());
		}
		return scene;
	}

	private static BodyBuilder body(int code, CelestialType type, double mass, double radius, int rgb)
	{
		BodyBuilder body = new BodyBuilder();
		body.id = code;
		body.name = Labels.lookup(OBJECTS, Integer.toString(code));
		body.setType(type);
		body.setMass(mass);
		body.setRadius(radius);
		body.colorRgb = rgb;
		return body;
	}

	/**
	 * Gives the body a rotation model at the epoch from its IAU rotation elements (WGCCRE 2009, the
	 * secular terms only), in degrees: the pole's right ascension and declination at J2000 in the
	 * equatorial frame, each with its rate per Julian century, and the prime meridian with its rate
	 * per day. The model's motion takes the equatorial frame to the scene's ecliptic one.
	 */
	private static void addRotationModel(BodyBuilder body, double epoch, double... elements)
	{
		// 36525 days of 86400 s gives 3,155,760,000 s per Julian century.
		double century = 36525 * 86400.0;
		MotionParams params = new MotionParams();
		params.poleRightAscension = Math.toRadians(elements[0]);
		// Rates per century become radians per second. The meridian rate is per day: for example,
		// 360.9856235 deg/day for the Earth is about 7.292e-5 rad/s.
		params.poleRightAscensionRate = Math.toRadians(elements[1]) / century;
		params.poleDeclination = Math.toRadians(elements[2]);
		params.poleDeclinationRate = Math.toRadians(elements[3]) / century;
		params.meridian = Math.toRadians(elements[4]);
		params.meridianRate = Math.toRadians(elements[5]) / 86400.0;
		CelestialBody shape = new CelestialBody(body.getMass(), new OblateSpheroid(body.getRadius()), HarmonicCoefficients.DEFAULT, 0.0);
		body.rotationModel = new RotationModel(shape, new MotionState(Axis.transform, new MutableVector3()), params);
		body.rotationModel.setEpoch(epoch);
	}

	/** Adds a row at a heliocentric state; the primary's heliocentric state is given as well. */
	private static void place(ElementList list, ElementRow parent, ElementRow row, double[] state, double[] parentState)
	{
		BodyBuilder p = parent.body;
		Vector3 r = new Vector3(state[0] - parentState[0], state[1] - parentState[1], state[2] - parentState[2]);
		Vector3 v = new Vector3(state[3] - parentState[3], state[4] - parentState[4], state[5] - parentState[5]);
		// The parent's body must already be placed, because the row's state is the parent's state
		// plus the offset. So the Sun is placed before the planets, and the Earth before the Moon.
		parent.insertChild(parent.count, row);
		row.body.setPosition(p.getX() + r.x, p.getY() + r.y, p.getZ() + r.z);
		row.body.setVelocity(p.getVx() + v.x, p.getVy() + v.y, p.getVz() + v.z);
		row.updateElements();
		list.rows.add(row);
		list.reindex();
	}
}
