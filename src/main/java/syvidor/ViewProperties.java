package syvidor;

/**
 * The properties of a node of the object tree that remember a location to view it from.
 */
interface ViewProperties
{
    /** Remembers the surface location to view the node's object from (null: none). */
    void setLocation(Weighting location);
}
