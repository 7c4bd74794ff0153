package syvidor;

import java.util.EnumSet;
import java.util.Set;

/**
 * The family of a body, from its CelestialType code (codes below 10 are the families, the others
 * are subtypes whose family is code / 10).
 */
public enum BodyKind
{
    /**
     * The order is the code: of() indexes values() by the family number, so a new constant must go
     * at its code's place.
     */
    OBJECT, STAR, PLANET, MOON, ASTEROID, COMET, SPACECRAFT, PROJECTILE, METEOROID, BLACK_HOLE;

    /** The families that shine by reflected light. */
    public static final Set<BodyKind> ILLUMINATED = EnumSet.of(PLANET, MOON, ASTEROID, COMET, METEOROID, SPACECRAFT, PROJECTILE);

    /** @return the family of a type code; unknown codes are OBJECT. */
    public static BodyKind of(int kind)
    {
        // Code 42 gives family 4, ASTEROID; codes 100 and above map past the last family.
        int family = kind < 10 ? kind : kind / 10;
        BodyKind[] all = values();
        // Negative codes, and families past the last constant, fall back to OBJECT.
        return family >= 0 && family < all.length ? all[family] : OBJECT;
    }
}
