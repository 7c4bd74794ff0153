package syvidor;

/**
 * Measures elapsed wall-clock time between start and stop, with System.nanoTime.
 */
final class Stopwatch {

	/**
	 * Time of the last start, in nanoseconds.
	 */
	private long startTime;

	/**
	 * Time of the last stop, in nanoseconds.
	 */
	private long stopTime;

	/**
	 * Starts timing; a running watch starts over.
	 */
	final void start()
	{
		startTime = System.nanoTime();
		// Until stop is called, the elapsed time reads 0.
		stopTime = startTime;
	}

	/**
	 * Stops timing.
	 */
	final void stop()
	{
		stopTime = System.nanoTime();
	}

	/**
	 * Seconds between the last start and the last stop.
	 */
	final double getElapsedSeconds()
	{
		// Example: 1,500,000,000 ns gives 1.5 s. With no start at all, both times are 0 and so is
		// the result.
		return (stopTime - startTime) * 1e-9;
	}
}
