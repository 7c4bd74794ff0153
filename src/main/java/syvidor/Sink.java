package syvidor;

/**
 * Destination of the records a Recorder writes.
 */
public interface Sink
{
}
