package syvidor;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Reads the text at a URL line by line on a worker thread, showing the bytes read in a progress
 * monitor (0 to its maximum), and then, on the Swing thread, closes the monitor and calls
 * finished(). The load starts by itself once the constructing code on the Swing thread is done,
 * so a subclass constructor completes first. A ".gz" address is unzipped.
 */
public abstract class AsyncLoader
{
    /** The address to read, or null. */
    private final URL url;

    /** The progress monitor; cancelling it stops the load. */
    private final ProgressMonitor monitor;

    /** The lines read. */
    protected List lines = new ArrayList();

    /** True once the whole text has been read. */
    volatile boolean completed;

    /** Construct an AsyncLoader and schedule its start. */
    protected AsyncLoader(URL url, ProgressMonitor monitor)
    {
        this.url = url;
        this.monitor = monitor;
        // Construct on the Swing thread; otherwise start may run before a subclass constructor has
        // finished.
        SwingUtilities.invokeLater(this::start);
    }

    /** Called on the Swing thread after the load ends, whether or not it completed. */
    public void finished()
    {
    }

    /** Start the worker thread. */
    private void start()
    {
        Thread worker = new Thread(this::load, "AsyncLoader");
        // A daemon thread, so an unfinished load does not keep the JVM running at exit.
        worker.setDaemon(true);
        worker.start();
    }

    /** Read the text; runs on the worker thread. */
    private void load()
    {
        // A null URL skips reading, but still closes the monitor and calls finished() with
        // completed false.
        boolean ok = false;
        if (url != null)
        {
            try
            {
                ok = read();
            }
            catch (IOException | RuntimeException ex)
            {
                // Failures are only printed; completed stays false, and the lines read so far
                // remain in lines.
                System.err.println(url + ": " + ex);
            }
        }
        final boolean done = ok;
        SwingUtilities.invokeLater(() ->
        {
            // Set on the Swing thread just before finished(), so finished() reads the final value.
            completed = done;
            monitor.close();
            finished();
        });
    }

    /** Read all lines; returns false if the monitor was cancelled. */
    private boolean read() throws IOException
    {
        URLConnection connection = url.openConnection();
        final long length = connection.getContentLengthLong();
        final long[] count = new long[1];
        // Counts the bytes before unzipping, so progress compares with the stated content length.
        InputStream raw = new FilterInputStream(connection.getInputStream())
        {
            public int read() throws IOException
            {
                int b = super.read();
                if (b >= 0)
                {
                    ++count[0];
                }
                return b;
            }

            public int read(byte[] buffer, int offset, int size) throws IOException
            {
                int n = super.read(buffer, offset, size);
                if (n > 0)
                {
                    count[0] += n;
                }
                return n;
            }
        };
        // Decided by the ending of the URL's path only, not by the content.
        InputStream in = url.getPath().endsWith(".gz") ? new GZIPInputStream(raw) : raw;
        // ISO-8859-1 maps each byte to one char, so no input fails to decode.
        try (BufferedReader reader =
                 new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1)))
        {
            int shown = -1;
            for (String line; (line = reader.readLine()) != null;)
            {
                // The line is stored before the cancel check, so a cancelled load still keeps it.
                lines.add(line);
                if (monitor.isCanceled())
                {
                    // Returning here closes the reader through try-with-resources.
                    return false;
                }
                // An unknown length (-1) or an empty body shows no progress.
                if (length > 0)
                {
                    // min caps the value at the maximum when more bytes arrive than the stated
                    // length.
                    final int progress =
                        (int) Math.min(monitor.getMaximum(), count[0] * (double) monitor.getMaximum() / length);
                    // Posts an update about every 0.5 % of the maximum, that is every 5 units for
                    // a maximum of 1000; below 200 the step is 0, so every line posts one.
                    if (progress - shown >= monitor.getMaximum() / 200)
                    {
                        shown = progress;
                        SwingUtilities.invokeLater(() -> monitor.setProgress(progress));
                    }
                }
            }
        }
        return true;
    }
}
