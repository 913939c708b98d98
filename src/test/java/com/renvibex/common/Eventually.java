package com.renvibex.common;

import java.util.concurrent.Callable;

/* The reports to the tracking server run on their own threads: tests wait for what they expect. */
public class Eventually {
	public static void holds(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("not so within 15 s");
			Thread.sleep(50);
		}
	}
}
