/*
 * Records a tab-separated table of chosen bodies' properties to the output file picked in the
 * dialog, one line per simulation step. handleEvent works in three phases keyed on the event type
 * and the element list's finished flag. Type 4 with the list finished starts a recording: it picks
 * and sorts the rows, opens the writer and writes the header lines. Type 0 appends one data line.
 * Type 4 with the list not finished closes the file and detaches the listener. The rows list,
 * writer and timer carry state between the phases, so a start event must come before any step or
 * finish.
 */
package syvidor;

import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Exports element lists to file.
 *
 */
final class ElementExporter implements TaskListener {

	/**
	 * Results writer.
	 */
	BufferedWriter writer;

	/**
	 * Rows of the bodies selected for export.
	 */
	private ArrayList rows;

	/**
	 * Measures how long the recording took.
	 */
	private Stopwatch timer;

	/**
	 * Dialog in which user selects what to export.
	 */
	private ExportDialog dialog;

	/**
	 * Constructor.
	 */
	ElementExporter(ExportDialog dialog)
	{
		// The rows list and timer are made once and reused by every recording; the start phase
		// clears the list and restarts the timer.
		this.dialog = dialog;
		rows = new ArrayList();
		timer = new Stopwatch();
	}

	/**
	 * Handles events.
	 */
	@Override
	public final void handleEvent(TaskEvent event)
	{
		// The list is read again on each event, and its finished flag tells a start event from a
		// finish event when both have type 4.
		ElementList models = dialog.app.scene.elements;
		// The header code uses length to count every column name it writes, so the names line can
		// be repeated once per column.
		int i, length;

		// Each column looks up its own converter here by filter key, so values are written in the
		// units the application formats them in.
		UnitConverters units = dialog.app.formatters;
		UnitConverter converter;

		try {
			// Start: write column headers
			if (event.type == 4 && models.finished) {

				// Elapsed time is measured from here to the finish event and reported in the
				// closing message.
				timer.start();

				// Rows from an earlier recording are dropped, so a new recording never adds to the
				// old selection.
				rows.clear();

				// Bodies of interest

				ElementRow row;

				// The loop walks the list's rows by index and reads each row through models.get,
				// whose result is what gets kept.
				for (i = 0; i < models.rows.size(); i++) {

					row = models.get(i);
					// The body's stored type code is turned into a CelestialType so it can be
					// tested against each category below.
					CelestialType type = CelestialType.fromCode(row.body.typeCode);

					// A row is kept when any category whose box is ticked accepts its type through
					// isAncestorOf. The single small-bodies box covers three categories:
					// meteoroids, spacecraft and projectiles.
					if ((CelestialType.BLACK_HOLE.isAncestorOf(type) && dialog.blackHoles.isSelected()) ||
							(CelestialType.STAR.isAncestorOf(type) && dialog.stars.isSelected()) ||
							(CelestialType.PLANET.isAncestorOf(type) && dialog.planets.isSelected()) ||
							(CelestialType.MOON.isAncestorOf(type) && dialog.moons.isSelected()) ||
							(CelestialType.COMET.isAncestorOf(type) && dialog.comets.isSelected()) ||
							(CelestialType.ASTEROID.isAncestorOf(type) && dialog.asteroids.isSelected()) ||
							(CelestialType.METEOROID.isAncestorOf(type) && dialog.smallBodies.isSelected()) ||
							(CelestialType.SPACECRAFT.isAncestorOf(type) && dialog.smallBodies.isSelected()) ||
							(CelestialType.PROJECTILE.isAncestorOf(type) && dialog.smallBodies.isSelected())) {
						// The selection is fixed here for the whole recording, so the column count
						// does not change during it. Bodies that later leave the list still keep
						// their cells.
						rows.add(row);
					}
				}

				// Sort bodies

				rows.sort(new ElementComparator(this));

				// Output

				FileOutputStream stream = new FileOutputStream(dialog.outputFile);
				// The file is written as UTF-8 whatever the platform's default charset is, so body
				// names with any characters come out the same everywhere.
				OutputStreamWriter streamWriter = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
				// The writer is kept in a field because the step and finish events, which come
				// later and separately, write to it and close it.
				writer = new BufferedWriter(streamWriter);

				// Column headers

				writer.write("\t\t");

				// This count also fixes how many times the names line repeats.
				length = 0;

				// Every header name is followed by one tab plus one tab per row, so a column group
				// spans rows.size()+1 cells. With two rows, "\t\tNAME\t\t\tTYPE" puts NAME in cell
				// 2 and TYPE in cell 5. Those are the cells where the first body's values land on
				// each data line.
				if (dialog.basicColumns.isSelected()) {

					// Basic

					writer.write("NAME\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					// One count per column name, whatever the group.
					length++;

					writer.write("TYPE\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("COLOR\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("LUMINOSITY\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("MASS\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("RADIUS\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;
				}

				// The position group works like the basic group: six names, each padded by one tab
				// per row.
				if (dialog.positionColumns.isSelected()) {

					// Position

					writer.write("ABS_POS_X\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ABS_POS_Y\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ABS_POS_Z\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ABS_VEL_X\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ABS_VEL_Y\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ABS_VEL_Z\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;
				}

				// The hierarchy group adds five names, each padded the same way.
				if (dialog.hierarchyColumns.isSelected()) {

					// Hierarchical

					writer.write("PARENT\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("LINEAGE\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("DISTANCE\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("VELOCITY\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("PERIOD\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;
				}

				// The orbital-state group adds six names with the same padding.
				if (dialog.orbitalStateColumns.isSelected()) {

					// Orbital state

					writer.write("ORB_POS_X\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ORB_POS_Y\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ORB_POS_Z\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ORB_VEL_X\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ORB_VEL_Y\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ORB_VEL_Z\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;
				}

				// The orbital-element group adds six names with the same padding.
				if (dialog.orbitalElementColumns.isSelected()) {

					// Orbital elements

					writer.write("SEMI_MAJOR\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ECCENTRICITY\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("INCLINATION\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ASC_NODE\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("PERI_LONG\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("TRUE_LONG\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;
				}

				// The angle group adds six names with the same padding.
				if (dialog.angleColumns.isSelected()) {

					// Angles

					writer.write("ECCEN_LONG\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("MEAN_LONG\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("TRUE_ANOM\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("ECCEN_ANOM\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("MEAN_ANOM\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;

					writer.write("PERI_ARG\t");
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t");
					}
					length++;
				}

				// The blank line separates the column names from the body-names line.
				writer.write("\n\n");

				// Body names under each column

				while (--length >= 0) {

					// Each column repeats the body names under a leading empty separator cell,
					// matching the layout of the data lines. With two bodies and six columns the
					// line holds 6×(1+2) cells after its empty first cell. If no group is ticked,
					// length is 0 and the line stays empty.
					writer.write("\t");

					// Names come from the sorted rows, so they appear in the same order as the
					// values on each data line.
					for (i = 0; i < rows.size(); i++) {
						writer.write("\t" + ((ElementRow) rows.get(i)).body.name);
					}
				}
			}

			// Step

			else if (event.type == 0) {

				// This converter is used only for the epoch; the column loops below swap in their
				// own.
				converter = dialog.app.getConverter();

				// Every step starts a new line, and its first cell holds the converted epoch. The
				// column cells follow, in the same group order as the header.
				writer.write("\n" + converter.convert(models.epoch));

				ElementRow row;

				// Each group below must use the same checkbox tests and column order as the header
				// code, or values would fall under the wrong names.
				if (dialog.basicColumns.isSelected()) {

					// Basic

					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						// The body is looked up again in the current list on each step, so the
						// values come from its current row and not from the row picked at start.
						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							// "." marks a body that is not in the list at this step, so its
							// columns stay aligned.
							writer.write("\t.");
						} else {
							writer.write("\t" + row.body.name);
						}
					}

					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							// The type is written through the CelestialType's string form, not as
							// the raw code.
							writer.write("\t" + CelestialType.fromCode(row.body.typeCode));
						}
					}

					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							// Colour is written as red/green/blue parts joined by slashes, inside
							// a single cell.
							writer.write("\t" + row.body.getRed() + "/" + row.body.getGreen() + "/" + row.body.getBlue());
						}
					}

					// Basic-group values need no parent, so they only ever fall back to ".".
					converter = units.get(FilterKey.T_LUMINOSITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.luminosity));
						}
					}

					converter = units.get(FilterKey.T_MASS);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.getMass()));
						}
					}

					converter = units.get(FilterKey.T_RADIUS);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.radius));
						}
					}
				}

				if (dialog.positionColumns.isSelected()) {

					// Position

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							// Position and velocity here are the body's own vectors, taken from
							// getPosition and getVelocity, not the orbital state. So they are
							// written even for parentless bodies.
							writer.write("\t" + converter.convert(row.body.getPosition().x));
						}
					}

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.getPosition().y));
						}
					}

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.getPosition().z));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.getVelocity().x));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.getVelocity().y));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else {
							writer.write("\t" + converter.convert(row.body.getVelocity().z));
						}
					}
				}

				if (dialog.hierarchyColumns.isSelected()) {

					// Hierarchical

					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + row.parentLink.parent.body.name);
						}
					}

					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// The lineage is written through its string form, the same value the
							// sort order compares.
							writer.write("\t" + row.lineage);
						}
					}

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// Distance is the length of the orbital-state position vector, found
							// as the square root of its squared length. A relative offset of (3,
							// 4, 0) gives 5 before unit conversion.
							writer.write("\t" + converter.convert(Math.sqrt(row.state.position.getLengthSquared())));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// Speed is found in the same way from the orbital-state velocity
							// vector.
							writer.write("\t" + converter.convert(Math.sqrt(row.state.velocity.getLengthSquared())));
						}
					}

					converter = units.get(FilterKey.T_PERIOD);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// The period comes from the row itself rather than from its state.
							writer.write("\t" + converter.convert(row.getPeriod()));
						}
					}
				}

				if (dialog.orbitalStateColumns.isSelected()) {

					// Orbital state

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// Orbital-state components come from the row's state vectors, unlike
							// the position group's vectors from the body.
							writer.write("\t" + converter.convert(row.state.position.x));
						}
					}

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.position.y));
						}
					}

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.position.z));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.velocity.x));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.velocity.y));
						}
					}

					converter = units.get(FilterKey.T_VELOCITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.velocity.z));
						}
					}
				}

				if (dialog.orbitalElementColumns.isSelected()) {

					// Orbital elements

					converter = units.get(FilterKey.T_DISTANCE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// The semi-major axis is stored on the state and shown in distance
							// units.
							writer.write("\t" + converter.convert(row.state.semiMajor));
						}
					}

					converter = units.get(FilterKey.T_ECCENTRICITY);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// Eccentricity has its own converter key, unlike the angle columns
							// that follow.
							writer.write("\t" + converter.convert(row.state.eccentricity));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.inclination));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.ascendingNode));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.longitudeOfPeriapsis));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.trueLongitude));
						}
					}
				}

				if (dialog.angleColumns.isSelected()) {

					// Angles

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// The eccentric longitude is the one angle in this group taken from
							// the row; the others are read from the row's state.
							writer.write("\t" + converter.convert(row.getEccentricLongitude()));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.getMeanLongitude()));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.getTrueAnomaly()));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.getEccentricAnomaly()));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							writer.write("\t" + converter.convert(row.state.getMeanAnomaly()));
						}
					}

					converter = units.get(FilterKey.T_ANGLE);
					writer.write("\t");
					for (i = 0; i < rows.size(); i++) {

						if ((row = models.findRow(((ElementRow) rows.get(i)).body)) == null) {
							writer.write("\t.");
						} else if (row.parentLink.parent == null) {
							writer.write("\t_");
						} else {
							// The argument of periapsis is read through a state method call, like
							// the three anomalies above.
							writer.write("\t" + converter.convert(row.state.argumentOfPeriapsis()));
						}
					}
				}
			}

			// Finish

			else if (event.type == 4 && !models.finished) {

				// The finish branch is what closes the file; until it runs, the data may still be
				// buffered.
				timer.stop();

				Toolkit.getDefaultToolkit().beep();
				// The message has no parent component and shows the elapsed time in seconds.
				Dialogs.showMessage(null, "Finished recording elements\nafter " + timer.getElapsedSeconds() + " seconds.", new Object[0]);

				// The writer is flushed and closed on the finish event; an I/O error closes it in
				// the handler below.
				writer.flush();
				writer.close();

				// Removing the listener after closing means no further step event can write to the
				// closed writer.
				models.removeListener(this);
			}
		}

		catch (IOException e) {
			// Any write failure in any phase ends the recording (the listener is removed and the
			// file closed before the report, whose dialog lets later steps through) and is reported
			// against the output file chosen in the dialog.
			models.removeListener(this);
			try {
				// The writer is still null here when the output file could not be opened on a
				// first recording, since FileOutputStream throws before the writer is made.
				if (writer != null) writer.close();
			} catch (IOException x) {
				// The failure is reported below.
			}
			// Clearing the field drops the closed writer, so no later event can reuse it.
			writer = null;
			ErrorReporter.reportFileError(dialog.outputFile, e);
		}
	}
}
