package syvidor;

/**
 * The observer's site on a body, used for horizon coordinates when enabled.
 */
public final class SiteOption
{
	boolean enabled;

	public Weighting site;

	public boolean isEnabled()
	{
		// A null site counts as disabled even when enabled is set.
		return enabled && site != null;
	}
}
