package syvidor;

/**
 * A node of the object tree of a window: its kind (4 a body, 7 a sky object), the body it stands
 * for, its name and its properties. The root node registered for a window (WindowLookup) gives
 * the window's tree.
 */
final class ObjectTreeHolder
{
    /** The tree the node belongs to. */
    final ObjectTree tree;

    final int kind;

    /** The body id of a body node. */
    int bodyId;

    /**
     * Starts as "" so getName and toString give text before setName is called; setName(null) makes
     * both return null.
     */
    private String name = "";

    final Object properties = new BodyProperties();

    ObjectTreeHolder(int kind, ObjectTree tree)
    {
        this.kind = kind;
        this.tree = tree;
    }

    void setName(String name)
    {
        this.name = name;
    }

    String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
