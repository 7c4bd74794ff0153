package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue of sky objects (name, position, velocity, magnitude).
 */
public final class StarSet
{
	/**
	 * A live list, so callers may add to it directly. Its order is the order of get(i), not of the
	 * catalogue index.
	 */
	public final List<SkyObject> objects = new ArrayList<SkyObject>();

	public int size()
	{
		return objects.size();
	}

	public SkyObject get(int i)
	{
		return objects.get(i);
	}

	/** @return the object of this index, or null. */
	public SkyObject find(int index)
	{
		// A linear search. If two objects share an index, the first one in the list wins.
		for (SkyObject object : objects)
			if (object.getIndex() == index)
				return object;
		return null;
	}
}
