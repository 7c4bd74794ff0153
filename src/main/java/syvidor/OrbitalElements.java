package syvidor;

/**
 * The designation record of a catalog asteroid: how its designation was formed and, for a
 * year-based provisional designation such as "2004 MN4", the year in it.
 */
public final class OrbitalElements
{
    /** No year in the designation (a number or a name only). */
    public static final int NONE = 0;

    /** A year-based provisional designation; the year is in year.value. */
    public static final int YEAR = 1;

    /** Survey designations: Palomar-Leiden, first, second and third Trojan surveys. */
    public static final int PALOMAR_LEIDEN = 2, TROJAN_1 = 3, TROJAN_2 = 4, TROJAN_3 = 5;

    /** The year of a designation. */
    public static final class Year
    {
        /** The year. */
        public int value;
    }

    /** One of the kinds above. */
    public int kind;

    /** The designation year, meaningful when kind is YEAR. */
    public final Year year = new Year();

    /**
     * Builds the record from an unpacked designation: "2004 MN4" gives YEAR and 2004,
     * "2040 P-L" PALOMAR_LEIDEN, "3138 T-1" TROJAN_1 and so on; anything else NONE.
     */
    public static OrbitalElements fromDesignation(String designation)
    {
        OrbitalElements result = new OrbitalElements();
        // A null designation is read as blank and gives NONE.
        String text = (designation == null) ? "" : designation.trim();
        if (text.indexOf(" (") > 0)
        {
            // "2004 XR190 (Name)": the designation before the name.
            text = text.substring(0, text.indexOf(" ("));
        }
        // The survey suffixes are tested first; none of them can match the year pattern, because
        // of the hyphen.
        if (text.endsWith(" P-L"))
        {
            result.kind = PALOMAR_LEIDEN;
        }
        else if (text.endsWith(" T-1"))
        {
            result.kind = TROJAN_1;
        }
        else if (text.endsWith(" T-2"))
        {
            result.kind = TROJAN_2;
        }
        else if (text.endsWith(" T-3"))
        {
            result.kind = TROJAN_3;
        }
        else if (text.matches("\\d{4} [A-Z][A-Z]\\d*"))
        {
            // Four digits, a space, two capitals and optional digits: "2004 MN4" matches, "2004
            // mn4" does not. Otherwise year.value stays 0.
            result.kind = YEAR;
            // The regex guarantees four leading digits, so this parse cannot fail.
            result.year.value = Integer.parseInt(text.substring(0, 4));
        }
        return result;
    }
}
