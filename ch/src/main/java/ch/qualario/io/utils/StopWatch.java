package ch.qualario.io.utils;

import java.util.Date;

/**
 * Simple single-thread stop watch.
 */
public final class StopWatch {
	
	/**
	 * A value of 0 in start or stop means "not set"; taken() relies on this.
	 */
	private long start;
	private long stop;
		
	/**
	 * Creates a new stop-watch instance.
	 */
	public StopWatch() {
		this(true);
	}
	
	/**
	 * Creates a new stop-watch and starts the chrono at the specified timestamp.
	 * @param timestamp the timestamp.
	 */
	public StopWatch(Date timestamp) {
		start = timestamp.getTime();
	}	
	
	/**
	 * Creates a new stop-watch with the specified status.
	 * @param started the status.
	 */
	public StopWatch(boolean started) {
		if (started)
			restart();
	}
	
	/**
	 * Restarts the stop-watch.
	 */
	public void restart() {
		start = System.currentTimeMillis();
		stop = 0;
	}
	
	/**
	 * Stops the stop-watch.
	 * @return The lag (ms) between this instance last re-start and this stop.
	 */
	public long stop() {
		stop = System.currentTimeMillis();
		return taken();
	}
	
	/**
	 * Returns the duration, in milliseconds, between this stop-watch's start-time and end-time (or now).
	 * @return The lag (ms)
	 */
	public long taken() {
		// Stopped gives stop minus start, running gives the lag up to now, never started gives 0.
		// A start timestamp at or before the epoch also reads as not started.
		if (start > 0 && stop > 0)
			return stop - start;
		else if (start > 0)
			// if running now, return interim lag.
			return System.currentTimeMillis() - start;
		else
			return 0;
	}
	
}
