package syvidor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The bodies of the scene as laid out on the screen this frame, for drawing and hit tests.
 * Entries are kept nearest first, so drawing from the last entry to the first paints near bodies
 * over far ones.
 */
public final class Overlay
{
	public final List<ObjectEntry> items = new ArrayList<ObjectEntry>();

	private static final Comparator<ObjectEntry> NEAREST_FIRST = new Comparator<ObjectEntry>()
	{
		public int compare(ObjectEntry a, ObjectEntry b)
		{
			return Double.compare(a.distanceSquared, b.distanceSquared);
		}
	};

	public int size()
	{
		return items.size();
	}

	public ObjectEntry get(int i)
	{
		return items.get(i);
	}

	/**
	 * Takes one entry per row of the list, with the row's position (light-time corrected when the
	 * view says so) in view coordinates and its screen point.
	 */
	public void refresh(ElementList elements, ViewState viewState)
	{
		int count = elements.rows.size();
		// Resized to the row count, reusing existing entries, so only new rows allocate.
		while (items.size() > count)
			items.remove(items.size() - 1);
		while (items.size() < count)
			items.add(new ObjectEntry());
		for (int i = 0; i < count; i++)
		{
			ObjectEntry entry = items.get(i);
			// Entries are filled in row order, not by distance; invalidate must run to restore
			// nearest-first order.
			entry.row = elements.get(i);
			Point3 p = entry.position;
			if (viewState.planetaryAberration)
				LightTravel.retardedPosition(viewState.viewPosition, viewState.viewVelocity, entry.row.body, p);
			else
				p.setFrom(entry.row.body.getPosition());
			p.applyMotion(viewState.orientation);
			entry.distanceSquared = p.lengthSquared();
			// Points at or behind the viewer get NaN screen coordinates, and hit tests skip them
			// by that.
			if (p.z > 0.0)
			{
				entry.screenX = (float) (viewState.zoom * p.x / p.z);
				entry.screenY = (float) (viewState.zoom * p.y / p.z);
			}
			else
			{
				entry.screenX = Float.NaN;
				entry.screenY = Float.NaN;
			}
		}
	}

	/** Puts the entries back in drawing order after their positions changed. */
	public void invalidate()
	{
		// Collections.sort is stable, so entries at equal distance keep their row order.
		Collections.sort(items, NEAREST_FIRST);
	}
}
