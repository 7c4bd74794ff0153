package syvidor;

/**
 * The properties of a node of the object tree: the location to view its object from and, for a
 * sky object node, the sky object it stands for.
 */
final class BodyProperties implements ViewProperties
{
    /** The location to view the object from, or null. */
    Weighting location;

    /** The sky object of the node, or null. */
    SkyObject source;

    public void setLocation(Weighting location)
    {
        // May be null, for a node with no place to view from.
        this.location = location;
    }

    void setSource(SkyObject source)
    {
        // Null for every node that is not a sky object node.
        this.source = source;
    }
}
