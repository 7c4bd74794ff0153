package syvidor;

/**
 * Shared apparent discs.
 */
final class Discs
{
    /** A point of no size (stars, sky objects, directions on the sky). */
    static final ApparentDisc POINT = new ApparentDisc();

    /**
     * Holds shared constants only and is never instantiated.
     */
    private Discs()
    {
    }
}
