package syvidor;

import java.net.MalformedURLException;
import java.net.URL;

/** Describes one importable catalog: what it holds, where it is and how to read it. */
public final class CatalogInfo
{
    /** The class of the objects in the catalog (Comet, Asteroid, Satellite or SearchObject). */
    public final Class type;

    /** The publisher. */
    public final CatalogSource source;

    /** The display name. */
    public final String name;

    /** The address of the catalog file, or null if it has none or it is malformed. */
    public final URL url;

    /** The parser for the catalog's format, or null. */
    public final ObjectParser parser;

    /** Construct a CatalogInfo. */
    public CatalogInfo(Class type, CatalogSource source, String name,
                       String url, ObjectParser parser)
    {
        this.type = type;
        this.source = source;
        this.name = name;
        // A malformed address gives null rather than an exception, so callers must test url.
        this.url = toUrl(url);
        this.parser = parser;
    }

    /** Convert an address to a URL, giving null if it is null or malformed. */
    private static URL toUrl(String address)
    {
        // Null stays null without an attempt to parse.
        if (address == null)
        {
            return null;
        }
        try
        {
            return new URL(address);
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }
}
