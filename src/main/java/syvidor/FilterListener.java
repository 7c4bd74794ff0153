/*
 * Handles choices on an asteroid filter combo box and stores the matching asteroids in
 * filterModel.filtered. Index 0 resets the filter. Indexes 1 to 5 open a dialog for a year,
 * magnitude, distance, motion or cone search. Higher indexes apply fixed orbital-element tests.
 * Dialog searches move each asteroid to the chosen date through propagateBody, which writes the
 * single shared orbitState, so each asteroid's state must be read before the next one is
 * propagated. Each branch that returns normally ends in one shared tail, which records the index,
 * passes the filtered list to the presenter's result listener and gives focus back to the
 * presenter.
 */
package syvidor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

final class FilterListener implements ActionListener {

	/**
	 * Shared state: all is the full asteroid list, filtered is the list the last applied filter
	 * produced, and presenter gets the results and focus after every action.
	 */
	private FilterState filterModel;
	private JComboBox filterCombo;
	/**
	 * Indexed by combo position; only the fixed-classification branch reads it, adding "2" to the
	 * name to build the tooltip's label key.
	 */
	private String[] filterNames;

	/**
	 * These scratch objects are reused for every asteroid. propagateBody fills scratchState with
	 * elements and orbitState with the resulting position and velocity.
	 */
	private OrbitState orbitState;
	private MutableState scratchState;
	/**
	 * Fixed at construction from TimeSource.now(), so case 6 tests against that moment, not
	 * against any date entered in a dialog.
	 */
	private Ephemeris ephemeris;
	private Propagator propagator;

	/**
	 * Combo index of the last applied filter, restored when a dialog is cancelled; it starts at 0,
	 * the reset entry.
	 */
	private int lastIndex;

	FilterListener(final FilterState filterModel, final JComboBox filterCombo,
		final String[] filterNames)
	{
		this.filterModel = filterModel;
		this.filterCombo = filterCombo;
		this.filterNames = filterNames;
		lastIndex = 0;
		orbitState = new OrbitState();
		scratchState = new MutableState();
		ephemeris = Simulation.INSTANCE.ephemerisAt(TimeSource.now());
		propagator = new Propagator();
	}

	public final void actionPerformed(final ActionEvent e) {
		final ResultListener listener;
		BodyList result ;
		// 0 resets, 1 to 5 open dialogs, and any other index is a fixed classification handled by
		// the switch further down.
		final int index = filterCombo.getSelectedIndex();
		if (index == 0) {
			// filtered becomes the same list object as all, so buildCountCombo later sees equal
			// sizes and offers only one count.
			filterModel.filtered = filterModel.all;
			filterCombo.setToolTipText(null);
		} else if (index == 1) {
			final YearRangeModel yearModel = new YearRangeModel("Year", FilterState.year, 0, 5);
			final InputDialog dlg = new InputDialog(DialogParent.ownerOf(filterCombo), Labels.lookup("Resources/Bundles/Label/Label", "Year"), yearModel.getComponent());
			dlg.setVisible(true);
			if (dlg.confirmed) {
				// The year is stored in a static field, and the year model above is seeded from
				// it, so the next year dialog opens with this value.
				FilterState.year = (int)yearModel.getValue();
				result = new BodyList(Asteroid.class);
				// The year filter always scans all, never the current filtered list.
				for (final Iterator iter = filterModel.all.iterator(); iter.hasNext();) {
					final Asteroid asteroid = (Asteroid)iter.next();
					final OrbitalElements source = asteroid.elements;
					final int sourceYear;
					// YEAR elements carry their own year, the four other named kinds have fixed
					// years, and NONE or any unknown kind gets Integer.MIN_VALUE. Example:
					// choosing 1971 keeps YEAR elements whose value is 1971 plus every TROJAN_1
					// element.
					switch (source.kind) {
						default:
						case OrbitalElements.NONE:
							sourceYear = Integer.MIN_VALUE;
							break;
						case OrbitalElements.YEAR:
							sourceYear = source.year.value;
							break;
						case OrbitalElements.PALOMAR_LEIDEN:
							sourceYear = 1960;
							break;
						case OrbitalElements.TROJAN_1:
							sourceYear = 1971;
							break;
						case OrbitalElements.TROJAN_2:
							sourceYear = 1973;
							break;
						case OrbitalElements.TROJAN_3:
							sourceYear = 1977;
							break;
					}
					if (sourceYear == FilterState.year) {
						result.add(asteroid);
					}
				}
				filterModel.filtered = result;
				filterCombo.setToolTipText(Labels.lookup("Resources/Bundles/Label/Label", "Year") + ": " + FilterState.year);
			} else {
				// Cancel: the combo goes back to the previous entry and filtered is left
				// unchanged, but the shared tail below still publishes it again.
				filterCombo.setSelectedIndex(lastIndex);
			}
		} else if (index == 2) {
			final Box searchPanel;
			// Offers the size of all and, when different, the size of filtered; the index picked
			// here chooses which list is searched.
			final JComboBox choiceCombo = buildCountCombo();
			final ValueField magField = new ValueField(
				null, FilterState.magnitude,  FilterKey.S_MAGNITUDE, 4, 10, 0);
			final ValueField dateField = new ValueField(
				null, FilterState.date, FilterKey.G_DATE, 3, 16, 0);
			final Box magBox = Box.createHorizontalBox();
			magBox.add(new JLabel((Labels.lookup("Resources/Bundles/Label/Label", "BrighterThan")
				+ " " + Labels.lookup("Resources/Bundles/Label/Label", "Magnitude") + " ").toLowerCase()));
			magBox.add(magField.field);
			searchPanel = buildSearchPanel(choiceCombo, magBox, dateField);
			final InputDialog dlg = new InputDialog(DialogParent.ownerOf(filterCombo),
				Labels.lookup("Resources/Bundles/Label/Label", "BrighterThan"), searchPanel);
			dlg.setVisible(true);
			if (dlg.confirmed) {
				// The inputs are read only after confirmation; the date value is the time passed
				// to every state lookup and to propagateBody.
				final double magnitude = magField.getValue();
				final double time = dateField.getValue();
				// Body 10's state at the chosen time becomes the illuminating body's position and
				// velocity, and body 3's state becomes the viewpoint.
				final PointView3 position = Simulation.INSTANCE.positionAt(10, time);
				final Vector3View velocity = Simulation.INSTANCE.velocityAt(10, time);
				final BodyBuilder sun = new BodyBuilder(); // Sun
				sun.name = "Sun";
				sun.setType(CelestialType.STAR);
				sun.colorRgb = 0xFFF3EA;
				sun.luminosity = 3.828e26;
				sun.setMass(1.98891691208364e30);
				sun.setRadius(6.96342e8);
				sun.getPosition().setFrom(position);
				sun.getVelocity().setFrom(velocity);
				// One observation and its particle builder are reused, with the particle fields
				// overwritten for each asteroid instead of a new builder being made.
				final IlluminatedParticle observation = new IlluminatedParticle(new BodyBuilder());
				observation.viewpointPosition = Simulation.INSTANCE.positionAt(3, time);
				observation.viewpointVelocity = Simulation.INSTANCE.velocityAt(3, time);
				observation.spectrum = sun;
				observation.useAbsorption = true;
				result = new BodyList(Asteroid.class);
				// Count combo index 0 means all; index 1 exists only when the counts differ and
				// means the current filtered list.
				final BodyList source = (choiceCombo.getSelectedIndex() == 0)
					? filterModel.all : filterModel.filtered;
				for (final Iterator iter = source.iterator(); iter.hasNext();) {
					final Asteroid asteroid = (Asteroid)iter.next();
					propagateBody(asteroid, time);
					// The particle is cast back to the BodyBuilder the observation was constructed
					// with.
					final BodyBuilder particle = (BodyBuilder)observation.particle;
					particle.name = asteroid.getName();
					particle.setType(asteroid.getType());
					particle.colorRgb = asteroid.getColor();
					particle.luminosity = 0.0;
					particle.setMass(asteroid.getMass());
					particle.setRadius(asteroid.getRadius());
					particle.getPosition().setFrom(position);
					particle.getVelocity().setFrom(velocity);
					// The propagated orbit is relative to the Sun, so the Sun's position and
					// velocity are added to get the same frame as the viewpoint.
					particle.getPosition().add(orbitState.position);
					particle.getVelocity().add(orbitState.velocity);
					final double appMagnitude = observation.getApparentMagnitude();
					// Magnitude grows as objects dim, so "brighter than" keeps smaller values:
					// with a limit of 12, 11.5 passes and 12.3 does not.
					if (appMagnitude < magnitude) {
						result.add(asteroid);
					}
				}
				filterModel.filtered = result;
				// The tooltip repeats the inputs as typed, each followed by the unit its model
				// formats, so the active filter can be read on the combo.
				filterCombo.setToolTipText(
					localizeTitle("BrighterThan")
					+ " " + Labels.lookup("Resources/Bundles/Label/Label", "Magnitude").toLowerCase()
					+ " " + magField.field.getText()
					+ " " + Labels.lookup("Resources/Bundles/Label/Label", "OnDate").toLowerCase()
					+ " " + dateField.field.getText() + " " + dateField.model.value.format());
			} else {
				filterCombo.setSelectedIndex(lastIndex);
			}
		} else if (index == 3) {
			final Box searchPanel;
			final JComboBox choiceCombo = buildCountCombo();
			final ValueField distField = new ValueField(
				null, FilterState.distance, FilterKey.S_DISTANCE, 4, 10, 0);
			final ValueField dateField = new ValueField(
				null, FilterState.date, FilterKey.G_DATE, 3, 16, 0);
			final Box nearBox = Box.createHorizontalBox();
			nearBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "CloserThan")
				.toLowerCase()));
			nearBox.add(distField.getComponent());
			searchPanel = buildSearchPanel(choiceCombo, nearBox, dateField);
			final InputDialog dlg = new InputDialog(DialogParent.ownerOf(filterCombo),
				Labels.lookup("Resources/Bundles/Label/Label", "CloserThan"), searchPanel);
			dlg.setVisible(true);
			if (dlg.confirmed) {
				final double maxDist = distField.getValue();
				// Comparing squared distances avoids a square root per asteroid. A limit of 2
				// becomes 4, so a body at squared distance 3.9 passes.
				final double maxDist2 = maxDist * maxDist;
				final double time = dateField.getValue();
				// The propagated asteroid position is measured directly from
				// stateAt(time).position().
				final StateVectorPair stateVectors = Simulation.INSTANCE.stateAt(time);
				final Vector3View position = stateVectors.position();
				result = new BodyList(Asteroid.class);
				final BodyList source = (choiceCombo.getSelectedIndex() == 0)
					? filterModel.all : filterModel.filtered;
				for (final Iterator iter = source.iterator(); iter.hasNext();) {
					final Asteroid asteroid = (Asteroid)iter.next();
					propagateBody(asteroid, time);
					if (orbitState.position.distanceSquared(position) < maxDist2) {
						result.add(asteroid);
					}
				}
				filterModel.filtered = result;
				filterCombo.setToolTipText(
					localizeTitle("CloserThan")
					+ " " + distField.field.getText() + " " + distField.model.value.format()
					+ " " + Labels.lookup("Resources/Bundles/Label/Label", "OnDate").toLowerCase()
					+ " " + dateField.field.getText() + " " + dateField.model.value.format());
			} else {
				filterCombo.setSelectedIndex(lastIndex);
			}
		} else if (index == 4) {
			final Box searchPanel;
			final JComboBox choiceCombo = buildCountCombo();
			final ValueField relMotField = new ValueField(
				null, FilterState.equatorialMotion, FilterKey.EQU_MOTION, 4, 10, 0);
			final ValueField dateField = new ValueField(
				null, FilterState.date, FilterKey.G_DATE, 3, 16, 0);
			final Box speedBox = Box.createHorizontalBox();
			speedBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "FasterThan")
				.toLowerCase()));
			speedBox.add(relMotField.getComponent());
			searchPanel = buildSearchPanel(choiceCombo, speedBox, dateField);
			final InputDialog dlg = new InputDialog(DialogParent.ownerOf(filterCombo),
				Labels.lookup("Resources/Bundles/Label/Label", "FasterThan"), searchPanel);
			dlg.setVisible(true);
			if (dlg.confirmed) {
				final double minMotion = relMotField.getValue();
				// Squared to match the squared rate below; a negative entry gives the same
				// threshold as its absolute value.
				final double minRate2 = minMotion * minMotion;
				final double time = dateField.getValue();
				final StateVectorPair stateVectors = Simulation.INSTANCE.stateAt(time);
				final Vector3View position = stateVectors.position();
				final Vector3View velocity = stateVectors.velocity();
				result = new BodyList(Asteroid.class);
				final BodyList source = (choiceCombo.getSelectedIndex() == 0)
					? filterModel.all : filterModel.filtered;
				for (final Iterator iter = source.iterator(); iter.hasNext();) {
					final Asteroid asteroid = (Asteroid)iter.next();
					propagateBody(asteroid, time);
					// These are orbitState's own vectors, so the subtractions change them in place
					// to be relative to the reference state.
					final Vector3 relPosition = orbitState.position;
					final Vector3 relVelocity = orbitState.velocity;
					relPosition.subtract(position);
					relVelocity.subtract(velocity);
					// r2 is squared again below to give |r|^4. Example: |r| = 2 and |r x v| = 4
					// give a squared rate of 16 / 16 = 1.
					final double r2 = relPosition.getLengthSquared();
					// angular rate squared: |r x v|^2 / |r|^4
					if (relPosition.cross(relVelocity).getLengthSquared() / (r2 * r2) > minRate2) {
						result.add(asteroid);
					}
				}
				filterModel.filtered = result;
				filterCombo.setToolTipText(
					localizeTitle("FasterThan")
					+ " " + relMotField.field.getText() + " " + relMotField.model.value.format() + " "
					+ Labels.lookup("Resources/Bundles/Label/Label", "OnDate").toLowerCase() + " "
					+ dateField.field.getText() + " " + dateField.model.value.format());
			} else {
				filterCombo.setSelectedIndex(lastIndex);
			}
		} else if (index == 5) {
			final Box searchPanel;
			final JComboBox choiceCombo = buildCountCombo();
			final ValueField coneField = new ValueField("Angle", FilterState.angle,
				FilterKey.S_ANGLE, 4, 10, 0);
			final ValueField dateField = new ValueField(
				null, FilterState.date, FilterKey.G_DATE, 3, 16, 0);
			final Box angleBox = Box.createHorizontalBox();
			angleBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "Within")
				.toLowerCase() + " "));
			angleBox.add(coneField.field);
			angleBox.add(coneField.unit);
			angleBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "??Of", "", "")));
			// When focus leaves a field, ValueVerifier wraps right ascension through
			// MathUtil.wrapAngle and AngleVerifier limits declination to ±π/2.
			final ValueField ra = new ValueField("?RightAsc", FilterState.rightAscension);
			ra.field.setInputVerifier(new ValueVerifier(this, ra));
			final ValueField dec = new ValueField("?Declination", FilterState.declination);
			dec.field.setInputVerifier(new AngleVerifier(this, dec));
			final Box coordBox = Box.createHorizontalBox();
			coordBox.add(ra.label);
			coordBox.add(new JLabel(" / "));
			coordBox.add(dec.label);
			coordBox.add(new JLabel(" "));
			coordBox.add(ra.field);
			coordBox.add(new JLabel(" / "));
			coordBox.add(dec.field);
			final Box coneBox = Box.createVerticalBox();
			coneBox.add(angleBox);
			coneBox.add(ErrorReporter.spacer(10, 10));
			coneBox.add(coordBox);
			searchPanel = buildSearchPanel(choiceCombo, coneBox, dateField);
			final InputDialog dlg = new InputDialog(DialogParent.ownerOf(filterCombo),
				Labels.lookup("Resources/Bundles/Label/Label", "Within"), searchPanel);
			dlg.setVisible(true);
			if (dlg.confirmed) {
				// Half the entered cone value goes through MathUtil.chordOf, and that result is
				// compared directly with each asteroid's separation.
				final double maxSeparation = MathUtil.chordOf(coneField.getValue() * 0.5);
				final double rightAscension = ra.getValue();
				final double declination = dec.getValue();
				final double time = dateField.getValue();
				// Unit vector toward the entered right ascension and declination, built at radius
				// 1.0.
				final Vector3 targetDirection = new Vector3(
					new Spherical(1.0, rightAscension, declination).toPoint(new Point3()));
				// RA and Dec are equatorial while the orbits are in the ecliptic scene frame.
				targetDirection.accept(Axis.transform);
				targetDirection.dot(Axis.Z);
				final StateVectorPair stateVectors = Simulation.INSTANCE.stateAt(time);
				final Vector3View position = stateVectors.position();
				result = new BodyList(Asteroid.class);
				final BodyList source = (choiceCombo.getSelectedIndex() == 0)
					? filterModel.all : filterModel.filtered;
				for (final Iterator iter = source.iterator(); iter.hasNext();) {
					final Asteroid asteroid = (Asteroid)iter.next();
					propagateBody(asteroid, time);
					// The in-place subtraction turns orbitState.position into the vector from the
					// reference point to the asteroid, and its separation from targetDirection is
					// what gets tested.
					orbitState.position.subtract(position);
					final double targetSeparation = orbitState.position.separation(targetDirection);
					if (targetSeparation < maxSeparation) {
						result.add(asteroid);
					}
				}
				filterModel.filtered = result;
				filterCombo.setToolTipText(
					localizeTitle("Within")
					+ " " + coneField.field.getText() + " " + coneField.model.value.format()
					+ Labels.lookup("Resources/Bundles/Label/Label", "??Of", "", "") + ra.field.getText() + " / "
					+ dec.field.getText() + " " + Labels.lookup("Resources/Bundles/Label/Label", "OnDate").toLowerCase()
					+ " " + dateField.field.getText() + " " + dateField.model.value.format());
			} else {
				filterCombo.setSelectedIndex(lastIndex);
			}
		} else {
			// Fixed classifications always scan all and need no dialog; perihelion and aphelion
			// are computed once per asteroid for the cases below.
			result = new BodyList(Asteroid.class);
			for (final Iterator iter = filterModel.all.iterator(); iter.hasNext();) {
				final Asteroid asteroid = (Asteroid)iter.next();
				boolean isVisible;
				final double sma = asteroid.semiMajor;
				final double ecc = asteroid.eccentricity;
				final double perihelion = OrbitMath.perihelion(sma, ecc);
				final double aphelion = OrbitMath.aphelion(sma, ecc);
				switch (index) {
					default:
						// Any index with no case here, such as 27 to 34, ends the handler with an
						// AssertionError before the tail runs.
						throw new AssertionError(index);
					case 6:
						// Because the comparisons are negated, a NaN magnitude or distance still
						// passes. Only asteroids that pass get the costlier trace through
						// propagator.traceBetween.
						if (!(Asteroid.unpack(asteroid.packedMagnitude) >= 22.0)
							&& !(perihelion >= 1.6107202738269E11) && !(aphelion <= 1.3812371401731E11))
						{
							// Mean anomaly is copied as stored, without the date offset that
							// propagateBody adds.
							scratchState.setSemiMajor(asteroid.semiMajor);
							scratchState.setEccentricity(asteroid.eccentricity);
							scratchState.setInclination(asteroid.inclination);
							scratchState.setAscendingNode(asteroid.node);
							scratchState.setArgumentOfPeriapsis(asteroid.argumentOfPeriapsis);
							scratchState.setMeanAnomaly(asteroid.meanAnomaly);
							isVisible = propagator.traceBetween(ephemeris, scratchState, null).distance() < 7.479893535E09;
						} else {
							isVisible = false;
						}
						break;
					case 7:
						// This bound is also the upper perihelion bound of case 11.
						isVisible = perihelion < 1.9447723191E11;
						break;
					case 8:
						// Cases 8 and 9 split sma below Simulation.AU by one aphelion bound. Cases
						// 10 and 11 split sma at or above it by perihelion.
						isVisible = sma < Simulation.AU && aphelion < 1.470547068981E11;
						break;
					case 9:
						isVisible = sma < Simulation.AU && aphelion >= 1.470547068981E11;
						break;
					case 10:
						isVisible = sma >= Simulation.AU && perihelion < 1.521410345019E11;
						break;
					case 11:
						isVisible = sma >= Simulation.AU && 1.521410345019E11 <= perihelion && perihelion < 1.9447723191E11;
						break;
					case 12:
						// The upper bound here is also the lower bound of case 15 and of
						// isNearResonance.
						isVisible = 2.281367528175E11 <= sma && sma < 7.479893535E11;
						break;
					case 13:
						isVisible = 5.5351212159E11 <= sma && sma < 6.2831105694E11 && ecc < 0.3
							&& asteroid.inclination < Math.toRadians(20.0);
						break;
					case 14:
						isVisible = isNearResonance(asteroid);
						break;
					case 15:
						// This is the case 15 band minus whatever isNearResonance accepts, so
						// cases 14 and 15 never both hold for one asteroid.
						isVisible = 7.479893535E11 <= sma && sma < 4.487936121E12 && !isNearResonance(asteroid);
						break;
					case 16:
						// Cases 16 and 17 are adjacent sma ranges with one perihelion bound, and
						// case 18 takes every asteroid at or above that bound.
						isVisible = 4.487936121E12 <= sma && sma < 7.479893535E12 && perihelion < 5.983914828E12;
						break;
					case 17:
						isVisible = sma >= 7.479893535E12 && perihelion < 5.983914828E12;
						break;
					case 18:
						isVisible = perihelion >= 5.983914828E12;
						break;
					case 19:
						// Cases 19 to 26 are half-open sma bands that include the lower bound, so
						// an sma equal to the upper bound falls outside.
						isVisible = 5.77338317437931e10 <= sma && 5.8084425937375694e10 > sma;
						break;
					case 20:
						isVisible = 1.0720373677434608e11 <= sma && 1.0921239007496193e11 > sma;
						break;
					case 21:
						isVisible = 1.481198830094786e11 <= sma && 1.5107505787509738e11 > sma;
						break;
					case 22:
						isVisible = 2.269567263491728e11 <= sma && 2.289225580254392e11 > sma;
						break;
					case 23:
						isVisible = 7.276882990328463e11 <= sma && 8.287936737835836e11 > sma;
						break;
					case 24:
						isVisible = 1.3663894580663035e12 <= sma && 1.4896576806076965e12 > sma;
						break;
					case 25:
						isVisible = 2.804353461466282e12 <= sma && 2.9378719263448574e12 > sma;
						break;
					case 26:
						isVisible = 4.3842508531088926e12 <= sma && 4.614268478316547e12 > sma;
						break;
					case 35:
						// Astrophysics.orbitalSpeed is called with the unpacked magnitude and
						// 0.3. Its result must exceed 100 km/s and the semi-major axis must exceed
						// 10 AU.
						isVisible = Astrophysics.orbitalSpeed(Asteroid.unpack(asteroid.packedMagnitude), 0.3) > 100000.0 && sma > 1.495978707E12;
						break;
				}
				if (isVisible) {
					result.add(asteroid);
				}
			}
			filterModel.filtered = result;
			// The tooltip key is the entry's name from filterNames with "2" appended.
			filterCombo.setToolTipText(
				Labels.lookup("Resources/Bundles/Label/Label", filterNames[index] + "2"));
		}

		// Read back from the combo, so after a cancel the restored index is recorded rather than
		// the one that opened the dialog.
		lastIndex = filterCombo.getSelectedIndex();
		// presenter must be a ResultView, or this cast throws.
		listener = ((ResultView)filterModel.presenter).listener;
		listener.onResults(filterModel.filtered);
		filterModel.presenter.requestFocusInWindow();
	}

	/**
	 * Example: 500 in all and 120 filtered gives choices [500, 120]. Equal counts give a single
	 * choice, so index 0, meaning all, is the only pick.
	 */
	private JComboBox buildCountCombo() {
		final int countAll = filterModel.all.elements.size();
		final int countFiltered = filterModel.filtered.elements.size();
		final Integer[] countChoices;
		if (countAll == countFiltered) {
			countChoices = new Integer[] { countAll };
		} else {
			countChoices = new Integer[] { countAll, countFiltered };
		}
		return new JComboBox<>(countChoices);
	}

	/**
	 * Stacks three rows with spacers between them: the scope row (Search, count combo, asteroid
	 * label), the caller's bounds row and the date row.
	 */
	private static Box buildSearchPanel(final JComboBox choiceCombo, final Box boundsBox,
		final ValueField dateField)
	{
		final Box scopeBox = Box.createHorizontalBox();
		scopeBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "Search") + " "));
		scopeBox.add(choiceCombo);
		scopeBox.add(new JLabel(" " + Labels.lookup("Resources/Bundles/Label/Label", "SearchAsteroids") + ":"));
		scopeBox.add(Box.createHorizontalGlue());
		final Box locBox = Box.createHorizontalBox();
		locBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "SeenFrom").toLowerCase()
			+ " " + Labels.lookup("Resources/Bundles/Label/Label", "Earth")));
		locBox.add(Box.createHorizontalGlue());
		final Box dateBox = Box.createHorizontalBox();
		dateBox.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "OnDate").toLowerCase()));
		dateBox.add(dateField.getComponent());
		final Box searchPanel = Box.createVerticalBox();
		searchPanel.add(scopeBox);
		searchPanel.add(ErrorReporter.spacer(10, 10));
		searchPanel.add(boundsBox);
		searchPanel.add(ErrorReporter.spacer(10, 10));
		searchPanel.add(dateBox);
		return searchPanel;
	}

	/**
	 * Lowercases the label, then capitalizes its first character; a lookup of "BRIGHTER THAN"
	 * gives "Brighter than". An empty lookup would throw at charAt(0).
	 */
	private static String localizeTitle(final String label) {
		final String lc = Labels.lookup("Resources/Bundles/Label/Label", label).toLowerCase();
		return Character.toUpperCase(lc.charAt(0)) + lc.substring(1);
	}

	/**
	 * Advances the asteroid's elements to time and leaves the state vectors in orbitState,
	 * overwriting the previous asteroid's. Mean motion is sqrt(mu / a^3), and the anomaly gained
	 * is that rate times the time since periapsis, so time must be in the same units as the
	 * unpacked periapsis time. Example: a mean motion of 2e-7 over 1e6 time units adds 0.2 before
	 * normalizing.
	 */
	private void propagateBody(final Asteroid asteroid, final double time) {
		// mu is a fixed constant plus G times the asteroid's own mass.
		final double mu = 1.3271244021008476e20 + Simulation.G * asteroid.getMass();
		final double sma = asteroid.semiMajor;
		final double meanMotion = Math.sqrt(mu / (sma * sma * sma));
		final double periapsisTime = Asteroid.unpack(asteroid.periapsisTime);
		final double deltaMeanAnomaly = meanMotion * (time - periapsisTime);
		scratchState.setSemiMajor(sma);
		scratchState.setEccentricity(asteroid.eccentricity);
		scratchState.setInclination(asteroid.inclination);
		scratchState.setAscendingNode(asteroid.node);
		scratchState.setLongitudeOfPeriapsis(asteroid.getPeriapsis());
		scratchState.setMeanLongitude(asteroid.getMeanLongitude());
		// getMeanAnomaly is read only after the periapsis and mean-longitude setters have run, and
		// the date offset is added to that value.
		scratchState.setMeanAnomaly(MathUtil.normalize(scratchState.getMeanAnomaly()
			+ deltaMeanAnomaly));
		orbitState.update(mu, scratchState);
	}

	/**
	 * Accepts sma in a band that includes its lower bound, the case 15 lower bound, and excludes
	 * its upper bound, with eccentricity below 0.3 and inclination below 40 degrees.
	 */
	private static boolean isNearResonance(final Asteroid asteroid) {
		final double sma = asteroid.semiMajor;
		final double ecc = asteroid.eccentricity;
		final double inc = asteroid.inclination;
		if (7.479893535E11 <= sma && sma < 8.0782850178E11 && ecc < 0.3 && inc < Math.toRadians(40.0)) {
			return true;
		}
		return false;
	}
}
