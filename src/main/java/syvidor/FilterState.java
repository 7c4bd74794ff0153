package syvidor;

import java.time.Year;

import javax.swing.JComponent;

/**
 * The filter model of one list of loaded objects: the whole list, the part the active filter
 * keeps, and the component that shows it. The static fields hold the values the filter dialogs
 * open with; they are shared by all lists.
 */
final class FilterState {

	/**
	 * Designation year of the year filter.
	 */
	static int year = Year.now().getValue();

	/**
	 * Limiting apparent magnitude of the brightness filter.
	 */
	static double magnitude = 15.0;

	/**
	 * Date of the brightness, distance, motion and cone filters, on the TimeSource.now() scale.
	 */
	static double date = TimeSource.now();

	/**
	 * Largest distance from the Earth, in metres (0.1 AU).
	 */
	static double distance = 1.495978707e10;

	/**
	 * Smallest angular rate seen from the Earth, in radians per second (one degree per day).
	 */
	static double equatorialMotion = Math.toRadians(1.0) / 86400.0;

	/**
	 * Full width of the search cone, in radians.
	 */
	static double angle = Math.toRadians(1.0);

	/**
	 * Centre of the search cone, in radians.
	 */
	static double rightAscension, declination;

	/**
	 * All loaded objects.
	 */
	BodyList all;

	/**
	 * The objects the last applied filter kept; the same list as all when none is applied.
	 */
	BodyList filtered;

	/**
	 * The ResultView that shows filtered.
	 */
	JComponent presenter;

	/**
	 * The static fields are set once, when the class is loaded (year and date from the clock
	 * then), and never refreshed here.
	 */
	FilterState(final BodyList all, final JComponent presenter)
	{
		this.all = all;
		// Starts unfiltered: filtered is the very list all.
		this.filtered = all;
		this.presenter = presenter;
	}
}
