package syvidor;

import java.awt.Component;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The object registered for a window (the root node of its object tree), found from any
 * component inside it.
 */
final class WindowLookup
{
    /**
     * Weak keys let a window that nothing else references drop its entry; registering a window
     * again replaces its object.
     */
    private static final Map<Window, Object> registered = new WeakHashMap<Window, Object>();

    private WindowLookup()
    {
    }

    static void register(Window window, Object object)
    {
        registered.put(window, object);
    }

    /** @return the object registered for the component's window, or null. */
    static Object forComponent(Component component)
    {
        return registered.get(DialogParent.ownerOf(component));
    }
}
