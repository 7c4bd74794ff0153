package syvidor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The set of selected body indices of a view. Changes made through its methods are reported to
 * the listeners (type 1: added, 2: replaced, 3: removed); changes made straight on items are
 * reported by the caller with fireChanged.
 */
public final class SelectionModel implements Iterable<Integer>
{
    /** The selected body indices, in the order they were added. */
    public final Set<Integer> items = new LinkedHashSet<Integer>();

    /**
     * Notified on the calling thread, in the order they were added.
     */
    private final List<TaskListener> listeners = new ArrayList<TaskListener>();

    public SelectionModel()
    {
    }

    public boolean add(int index)
    {
        // Events go out only on a real change; add and remove return whether there was one.
        boolean changed = items.add(index);
        if (changed)
        {
            fireChanged(1);
        }
        return changed;
    }

    public boolean contains(int index)
    {
        return items.contains(index);
    }

    public boolean remove(int index)
    {
        boolean changed = items.remove(index);
        if (changed)
        {
            fireChanged(3);
        }
        return changed;
    }

    /** Removes a selected index, adds an unselected one. */
    public void toggle(int index)
    {
        if (!remove(index))
        {
            add(index);
        }
    }

    public void addAll(SelectionModel other)
    {
        // One type-1 event, however many indices were new.
        if (items.addAll(other.items))
        {
            fireChanged(1);
        }
    }

    /** Makes index the only selected one. */
    public void setSingle(int index)
    {
        // No event when index is already the only selection.
        if (items.size() != 1 || !items.contains(index))
        {
            items.clear();
            items.add(index);
            fireChanged(2);
        }
    }

    public void clear()
    {
        if (!items.isEmpty())
        {
            items.clear();
            fireChanged(3);
        }
    }

    /** Takes over the other model's indices as one change. */
    public void copyFrom(SelectionModel other)
    {
        // Set equality ignores order, so the same indices in another order are not copied and fire
        // nothing.
        if (!items.equals(other.items))
        {
            items.clear();
            items.addAll(other.items);
            fireChanged(2);
        }
    }

    /** @return the first selected index; the selection must not be empty. */
    public int first()
    {
        // Throws NoSuchElementException on an empty selection.
        return items.iterator().next();
    }

    public Iterator<Integer> iterator()
    {
        // Changes made through this iterator fire no event.
        return items.iterator();
    }

    /** Tells the listeners of a change of the given type. */
    public void fireChanged(int type)
    {
        TaskEvent event = new TaskEvent(type);
        // Iterates over a copy, so a listener may add or remove listeners while being told.
        for (TaskListener listener : new ArrayList<TaskListener>(listeners))
        {
            listener.handleEvent(event);
        }
    }

    /** Drops the indices of bodies that are no longer in the list. */
    public void validate(ElementList elements)
    {
        boolean changed = false;
        for (Iterator<Integer> i = items.iterator(); i.hasNext(); )
        {
            if (elements.findRow(i.next()) == null)
            {
                i.remove();
                changed = true;
            }
        }
        if (changed)
        {
            // One type-3 event for all dropped indices.
            fireChanged(3);
        }
    }

    public void addListener(TaskListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(TaskListener listener)
    {
        listeners.remove(listener);
    }
}
