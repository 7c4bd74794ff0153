package syvidor;

/** A comet read from a catalog. */
public final class Comet extends SearchObject
{
    /** Override from SearchObject. */
    public CelestialType getCategory() { return CelestialType.COMET; }
}
