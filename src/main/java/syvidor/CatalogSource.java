package syvidor;

/** The publishers whose object catalogs can be imported. */
public enum CatalogSource
{
    /** Jet Propulsion Laboratory, Solar System Dynamics. */
    JPL("JPL", "Jet Propulsion Laboratory", "https://ssd.jpl.nasa.gov/"),

    /** The IAU Minor Planet Center. */
    MPC("MPC", "Minor Planet Center", "https://www.minorplanetcenter.net/"),

    /** Lowell Observatory (the astorb database). */
    LOWELL("Lowell", "Lowell Observatory", "https://asteroid.lowell.edu/"),

    /** CelesTrak, for Earth satellite elements. */
    CELESTRAK("CelesTrak", "CelesTrak", "https://celestrak.org/");

    /** Short name, appended to imported object names. */
    public final String shortName;

    /** Full name, shown as the text of the source link. */
    public final String longName;

    /** Address of the publisher's web site. */
    public final String webAddress;

    /** Construct a CatalogSource. */
    CatalogSource(String shortName, String longName, String webAddress)
    {
        // The strings are stored as given; webAddress is never parsed here, unlike CatalogInfo's
        // url.
        this.shortName = shortName;
        this.longName = longName;
        this.webAddress = webAddress;
    }
}
