package syvidor;

import java.util.ArrayList;
import java.util.Iterator;

/** A list of catalog objects of one class. */
public final class BodyList
{
    /** The class of the objects held (Asteroid, Comet, Satellite). */
    public final Class type;

    /** The objects. */
    public final ArrayList elements = new ArrayList();

    /** Construct an empty list. */
    public BodyList(Class type)
    {
        // Nothing checks that added objects are of this class; type only records it.
        this.type = type;
    }

    /** Add an object. */
    public void add(Object body)
    {
        elements.add(body);
    }

    /** Iterate over the objects. */
    public Iterator iterator()
    {
        // The iterator runs over elements itself, so its remove() takes objects out of this list.
        return elements.iterator();
    }
}
