package syvidor;

/**
 * A figure of the scene: a label, an outline on the sky and a chain of bodies.
 */
public final class Figure
{
	/** Where the label is centred. */
	public Spherical labelPosition;

	/** The label; a space breaks it onto two lines. */
	public String label;

	/** Closed outline; each edge runs along a parallel or a meridian. */
	public Spherical[] outline;

	/** Bodies joined in a chain; a null breaks the chain. */
	public Body[] bodies;
}
