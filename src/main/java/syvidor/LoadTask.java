package syvidor;

import java.net.URL;
import java.util.List;

import javax.swing.ProgressMonitor;

/** The AsyncLoader thread. */
final class LoadTask extends AsyncLoader
{
    /** The BackgroundLoader that owns this task. */
    private BackgroundLoader owner;

    /** Catalog info. */
    private CatalogInfo catalog;

    /** List of bodies that have been loaded. */
    private BodyList results;

    /** Construct a LoadTask */
    LoadTask(BackgroundLoader owner, URL url,
        ProgressMonitor monitor, CatalogInfo catalog, BodyList results)
    {
        super(url, monitor);
        this.owner = owner;
        this.catalog = catalog;
        this.results = results;
    }

    /**
     * The task's actions that should be completed after the load operation
     * is finished.
     */
    @Override
    public final void finished()
    {
        /** Get the text just loaded. */
        List buffer = super.lines;

        /** Make sure the contents are OK. */
        if (completed && !buffer.isEmpty())
        {
            /** Get the text parser. */
            ObjectParser parser = catalog.parser;

            /** Clear any bodies from a previous load. */
            results.elements.clear();

            /** Read the buffer. */
            for (int line = 0; line < buffer.size();)
            {
                /** Try to get a body. */
                SearchObject body = parser.parse(buffer, line);
                // A line that yields no body is skipped one at a time, so unrecognised header
                // lines cost one step each.
                if (body == null)
                {
                    /** Advance a line. */
                    ++line;
                }
                else
                {
                    /** Add the body to the list. */
                    results.add(body);
                    // A parsed body uses parser.lineCount() lines, so this parser must report the
                    // lines of the record it just read.
                    line += parser.lineCount();
                }
            }

            /** Truncate the list. */
            results.elements.trimToSize();
        }

        /** Call the owner's callback. */
        owner.onFinished();
    }
}
