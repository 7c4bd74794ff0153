/*
 * Declares a recorder that takes Sample objects with a time, has an interval, state flags and a
 * Sink, and can be flushed and closed.
 */
package syvidor;

public interface Recorder
{
   byte getFormat();
   byte getLevel();
   boolean isEnabled();
   boolean isRunning();
   boolean isPaused();
   boolean isClosed();
   double getInterval();

   void record(Sample sample, double time, boolean force);
   String getLabel();
   void flush();
   void close();
   void setInterval(double d);
   void setSink(Sink s);
}
