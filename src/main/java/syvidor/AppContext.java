package syvidor;

/**
 * The document of the main window: the scene and the unit settings, and the window showing them.
 */
public class AppContext
{
	/** The simulated system. */
	public final Scene scene;
	/** The unit settings. */
	public final UnitConverters formatters;
	/** The name of the next undoable action (for the Edit menu). */
	String undoDescription = "";

	/**
	 * Null until setWindow is called; getWindow returns null before that.
	 */
	private Simulation2 window;

	public AppContext(Scene scene, UnitConverters formatters)
	{
		this.scene = scene;
		this.formatters = formatters;
	}

	/** @return the main window. */
	public Simulation2 getWindow() {return window;}

	/**
	 * Package-private, so only code in this package attaches the window.
	 */
	void setWindow(Simulation2 window) {this.window = window;}

	/**
	 * Starts as the empty string; the Edit menu reads whatever was set last.
	 */
	public void setUndoDescription(String description) {undoDescription = description;}

	/** @return the converter of the time column of recorded elements: dates. */
	public UnitConverter getConverter() {return formatters.get(FilterKey.G_DATE);}

	@Override
	public String toString() {return "AppContext " + scene;}
}
