package syvidor;

/** An Earth satellite read from a catalog. */
public final class Satellite extends SearchObject
{
    /** Override from SearchObject. */
    public CelestialType getCategory() { return CelestialType.MEDIUM_SPACECRAFT; }
}
