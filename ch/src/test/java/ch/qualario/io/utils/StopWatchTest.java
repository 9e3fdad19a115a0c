package ch.qualario.io.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The stop watch measures the time since its start, up to its stop.
 */
class StopWatchTest {

	@Test
	void measuresTheElapsedTimeUntilStopped() throws Exception {
		StopWatch watch = new StopWatch();
		Thread.sleep(20);
		long running = watch.taken();
		assertTrue(running >= 20);
		Thread.sleep(20);
		long stopped = watch.stop();
		// Stop returns the total, at least the first reading plus 20 ms. After stop, taken stays
		// fixed, and a watch built with false reports 0.
		assertTrue(stopped >= running + 20);
		Thread.sleep(20);
		assertEquals(stopped, watch.taken());
		assertEquals(0, new StopWatch(false).taken());
	}
}
