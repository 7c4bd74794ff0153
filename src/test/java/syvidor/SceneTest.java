/*
 * Runs scenes through moves on the background worker and checks what reaches their listeners: type
 * 0 step events, a single type 4 end event, and that every event arrives on the event dispatch
 * thread. Each move starts inside invokeAndWait and is awaited through a Recorder latch capped at
 * 60 s. Small scenes built with the add helper test merging. Year-long runs of the default scene
 * compare Moon codes and force-model settings. Other tests renumber a reversed old scene, pick the
 * dominant body with MaxChildOctree and check how BackgroundRunnable keeps a start or stop made in
 * the middle of its work.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The scene: evolving it, renumbering old scenes, and the dominant body. */
class SceneTest
{
	private static final double DAY = 86400.0;

	/** Counts the events of a move and waits for its end. */
	private static final class Recorder implements TaskListener
	{
		/**
		 * Atomic counters, because the test thread reads them; offThread counts each event
		 * delivered off the event dispatch thread.
		 */
		final AtomicInteger steps = new AtomicInteger(), ends = new AtomicInteger(), offThread = new AtomicInteger();
		final CountDownLatch end = new CountDownLatch(1);

		public void handleEvent(TaskEvent e)
		{
			if (!SwingUtilities.isEventDispatchThread()) offThread.incrementAndGet();
			if (e.type == 0) steps.incrementAndGet();
			if (e.type == 4) {ends.incrementAndGet(); end.countDown();}
		}

		void await() throws InterruptedException {assertTrue(end.await(60, TimeUnit.SECONDS), "no end event");}
	}

	/**
	 * Position relative to the Sun's row, code 10, so that any drift of the Sun does not count.
	 */
	private static double[] heliocentric(ElementList list, int id)
	{
		BodyBuilder b = list.findRow(id).body, sun = list.findRow(10).body;
		return new double[] {b.getX() - sun.getX(), b.getY() - sun.getY(), b.getZ() - sun.getZ()};
	}

	@Test
	void evolveToADateThroughCommandCenter() throws Exception
	{
		final Scene scene = Scene.createDefault(Simulation.J2000);
		final Simulation2[] window = new Simulation2[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new Simulation2(new AppContext(scene, new UnitConverters())));
		Recorder recorder = new Recorder();
		scene.elements.addListener(recorder);
		double[] start = heliocentric(scene.elements, 399);
		final double target = Simulation.J2000 + 365.25 * DAY;

		SwingUtilities.invokeAndWait(() -> CommandCenter.execute(window[0], "Evolve", new Epoch(target)));
		recorder.await();
		// An empty task flushes events still queued on the event thread before the counters are
		// read.
		SwingUtilities.invokeAndWait(() -> {});

		assertEquals(target, scene.elements.epoch);
		// A partial last step counts as a whole one, hence the ceiling.
		assertEquals((int) Math.ceil(365.25 * DAY / scene.clock.step), recorder.steps.get());
		assertEquals(1, recorder.ends.get());
		assertEquals(0, recorder.offThread.get());
		assertFalse(scene.isBusy());
		assertTrue(scene.elements.finished);
		double[] end = heliocentric(scene.elements, 399);
		double dx = end[0] - start[0], dy = end[1] - start[1], dz = end[2] - start[2];
		// After one year of 365.25 days the Earth is back within 0.01 AU of where it started.
		assertEquals(0.0, Math.sqrt(dx * dx + dy * dy + dz * dz) / Simulation.AU, 0.01);
		// The Moon stays by the Earth.
		ElementRow moon = scene.elements.findRow(301);
		assertEquals(3.84e8, moon.state.position.getLength(), 0.3e8);
		window[0].dispose();
	}

	@Test
	void aMoveEndsExactlyOnItsEpochAndAZeroMoveStillEnds() throws Exception
	{
		final Scene scene = Scene.createDefault(Simulation.J2000);
		// A span that is not a whole number of steps, backwards.
		final double target = Simulation.J2000 - 1.3 * scene.clock.step;
		Recorder back = new Recorder();
		scene.elements.addListener(back);
		SwingUtilities.invokeAndWait(() -> scene.moveTo(new Epoch(target), false, false));
		back.await();
		assertEquals(target, scene.elements.epoch);
		assertEquals(2, back.steps.get());
		scene.elements.removeListener(back);

		Recorder none = new Recorder();
		scene.elements.addListener(none);
		// The same target again gives a zero span, which still has to send exactly one end event.
		SwingUtilities.invokeAndWait(() -> scene.moveTo(new Epoch(target), false, false));
		none.await();
		assertEquals(0, none.steps.get());
		assertEquals(1, none.ends.get());
		assertFalse(scene.elements.interrupted);
	}

	@Test
	void stopEndsTheMoveEarlyAsInterrupted() throws Exception
	{
		final Scene scene = Scene.createDefault(Simulation.J2000);
		// A thousand years, so the move is still running when stop is called.
		final double target = Simulation.J2000 + 1000 * 365.25 * DAY;
		Recorder recorder = new Recorder();
		// Added before the recorder; it calls stop from inside a step event once the recorder
		// holds three steps.
		scene.elements.addListener(new TaskListener() {
			public void handleEvent(TaskEvent e) {if (e.type == 0 && recorder.steps.get() == 3) scene.stop();}
		});
		scene.elements.addListener(recorder);
		SwingUtilities.invokeAndWait(() -> scene.moveTo(new Epoch(target), false, false));
		recorder.await();
		assertTrue(scene.elements.interrupted);
		assertTrue(scene.elements.epoch < target);
		// After the stop, the list's epoch and the scene's current epoch agree.
		assertEquals(scene.elements.epoch, scene.currentEpoch());
	}

	private static ElementRow add(ElementList list, ElementRow parent, String name, int id, double kg, double radius)
	{
		ElementRow row = new ElementRow();
		row.body.name = name;
		row.body.id = id;
		row.body.setMass(kg);
		row.body.setRadius(radius);
		if (parent == null) list.add(null, row);
		else {parent.insertChild(parent.count, row); list.rows.add(row); list.reindex();}
		return row;
	}

	@Test
	void bodiesThatMeetMergeAndTheLighterLeavesTheScene() throws Exception
	{
		final Scene scene = new Scene();
		ElementList list = scene.elements;
		ElementRow sun = add(list, null, "Sun", 10, 2e30, 7e8);
		ElementRow a = add(list, sun, "A", 1, 1e20, 1e5), b = add(list, sun, "B", 2, 1e19, 1e5);
		a.body.setPosition(Simulation.AU, 0, 0);
		a.body.setVelocity(0, 3e4, 0);
		// B closes in on A at 1 km/s from 10000 km: they meet within the first step.
		b.body.setPosition(Simulation.AU + 1e7, 0, 0);
		b.body.setVelocity(-1e3, 3e4, 0);
		Recorder recorder = new Recorder();
		list.addListener(recorder);
		SwingUtilities.invokeAndWait(() -> scene.moveTo(new Epoch(DAY), false, false));
		recorder.await();
		assertEquals(2, list.rows.size());
		assertNull(list.findRow(2));
		// The masses add to 1e20 + 1e19, and the radius grows by cbrt(2) because the two equal
		// volumes add.
		assertEquals(1.1e20, a.body.getMass(), 1e8);
		assertEquals(1e5 * Math.cbrt(2), a.body.getRadius(), 1.0);
		assertTrue(list.isConsistent());
	}

	/** Evolves the scene to the epoch through Scene.moveTo and waits for the end. */
	private static void evolve(Scene scene, double target) throws Exception
	{
		Recorder recorder = new Recorder();
		scene.elements.addListener(recorder);
		SwingUtilities.invokeAndWait(() -> scene.moveTo(new Epoch(target), false, false));
		recorder.await();
	}

	/** @return the heliocentric place of a body of the default scene (with its Moon coded moonId) a year on. */
	private static double[] aYearOn(int moonId, int id) throws Exception
	{
		Scene scene = Scene.createDefault(Simulation.J2000);
		// Any code other than 301 turns off the Moon correction, so two runs differ only by it.
		scene.elements.findRow(301).body.id = moonId;
		evolve(scene, Simulation.J2000 + 365.25 * DAY);
		return heliocentric(scene.elements, id);
	}

	private static double apart(double[] a, double[] b) {return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));}

	@Test
	void theSunsTideOnTheEarthMovesTheMoonSlightly() throws Exception
	{
		// Under another code the Moon is not corrected.
		double moved = apart(aYearOn(301, 301), aYearOn(3301, 3301));
		// The correction must move the Moon, but only by between 1 cm and 10 m over the year.
		assertTrue(moved > 0.01 && moved < 10.0, "moved by " + moved + " m");
	}

	@Test
	void theForceModelSettingPicksAnIntegratorThatKeepsTheEarthNearTheKeplerRun() throws Exception
	{
		double[] kepler = aYearOn(301, 399);
		// Cleared in finally so that the other tests run with the default model.
		System.setProperty("syvidor.forceModel", "4");
		try
		{
			double off = apart(aYearOn(301, 399), kepler);
			// Above zero shows the setting took effect, and under 100 km shows it stays near the
			// Kepler run.
			assertTrue(off > 0 && off < 1e5, "off by " + off + " m");
		}
		finally {System.clearProperty("syvidor.forceModel");}
	}

	@Test
	void aHeadOnMergeOfEqualBodiesAtRestInTotalLeavesTheMergedBodyAtRest() throws Exception
	{
		final Scene scene = new Scene();
		ElementRow a = add(scene.elements, null, "A", 1, 1e22, 1e6), b = add(scene.elements, a, "B", 2, 1e22, 1e6);
		// Opposite velocities, nearly head-on: they meet within the first step.
		b.body.setPosition(1e7, 1e5, 0);
		a.body.setVelocity(1e4, 0, 0);
		b.body.setVelocity(-1e4, 0, 0);
		evolve(scene, DAY);
		assertEquals(1, scene.elements.rows.size());
		assertEquals(0.0, a.body.getVelocity().getLength(), 1e-6);
	}

	@Test
	void renumberingAnOldSceneGivesDefaultNamedBodiesTheirCodes()
	{
		Scene scene = Scene.createDefault(Simulation.J2000);
		// An old version makes the scene eligible; a current one throws, as the next test checks.
		scene.version = new Version("3.5");
		List rows = scene.elements.rows;
		// Reversed order and codes from 7000 leave neither position nor id to go by, so the ranker
		// has to restore the codes from the default names.
		Collections.reverse(rows);
		for (int i = 0; i < rows.size(); i++) ((ElementRow) rows.get(i)).body.id = 7000 + i;
		int oldSunId = scene.elements.getPrimary().id;
		ParticleRanker ranker = new ParticleRanker(scene);

		ranker.rankParticles();

		assertEquals(10, scene.elements.getPrimary().id);
		assertEquals("Earth", scene.elements.findRow(399).body.name);
		assertEquals("Moon", scene.elements.findRow(301).body.name);
		// The old Sun code still maps to 10 after the renumbering.
		assertEquals(10, ranker.mapId(oldSunId));
		// Rows are sorted again: the Sun first, the Moon (one level deeper) last.
		assertSame(scene.elements.getPrimary(), scene.elements.get(0).body);
		assertEquals(301, scene.elements.get(rows.size() - 1).body.id);
		// Each body's index matches its row's place after the sort.
		for (int i = 0; i < rows.size(); i++) assertEquals(i, scene.elements.get(i).body.index);
	}

	@Test
	void aCurrentSceneIsNotRenumbered()
	{
		Scene scene = Scene.createDefault(Simulation.J2000);
		assertThrows(IllegalArgumentException.class, () -> new ParticleRanker(scene).rankParticles());
	}

	@Test
	void theDominantBodyOfTheDefaultSceneIsTheSun()
	{
		Scene scene = Scene.createDefault(Simulation.J2000);
		ElementRow root = scene.elements.findRow(10);
		assertSame(root, new MaxChildOctree().pickNode(root));
		// Of the Earth's system, the Earth holds most of the mass.
		ElementRow earth = scene.elements.findRow(399);
		assertSame(earth, new MaxChildOctree().pickNode(earth));
		// Equal masses at one point cannot be parted: the highest id is taken.
		List<BodyBuilder> same = new ArrayList<>();
		for (int id = 1; id <= 3; id++)
		{
			BodyBuilder b = new BodyBuilder();
			b.id = id;
			b.setMass(5e20);
			b.setPosition(1e11, 2e10, 0);
			same.add(b);
		}
		// The preemptive 10 s cap stops the test from hanging if the selection never returns for
		// coincident bodies.
		BodyBuilder taken = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new MaxChildOctree().selectParticle(same));
		// Index 2 holds id 3, the highest.
		assertSame(same.get(2), taken);
	}

	/** A start or stop made while the worker is in doWork() is kept for its next pass. */
	@Test
	void theWorkerKeepsRequestsMadeWhileItWorks() throws Exception
	{
		CountDownLatch inside = new CountDownLatch(1);
		// Held in an array so the test can swap in a new latch, and each run awaits the latch it
		// read on entry.
		CountDownLatch[] release = {new CountDownLatch(1)};
		AtomicInteger runs = new AtomicInteger();
		Thread[] worker = new Thread[1];
		BackgroundRunnable runnable = new BackgroundRunnable() {
			public void doWork()
			{
				worker[0] = Thread.currentThread();
				CountDownLatch until = release[0];
				runs.incrementAndGet();
				inside.countDown();
				try {until.await();} catch (InterruptedException e) {throw new IllegalStateException(e);}
			}
		};
		runnable.start();
		assertTrue(inside.await(10, TimeUnit.SECONDS));
		// A second start while the first run is blocked inside doWork.
		runnable.start();
		CountDownLatch first = release[0];
		// The new latch is set before the first is released, so the second run blocks on it.
		release[0] = new CountDownLatch(1);
		first.countDown();
		for (int i = 0; i < 1000 && runs.get() < 2; i++) Thread.sleep(10);
		assertEquals(2, runs.get(), "a start made during doWork() runs it again");
		// A stop while the second run is blocked; after its release, the worker should exit within
		// 10 s.
		runnable.stop();
		release[0].countDown();
		worker[0].join(10000);
		assertFalse(worker[0].isAlive(), "a stop made during doWork() ends the thread");
	}
}
