package com.fentetra.sp.random;

/**
 * CONTRACT STUB (issue A writes it): the 215 random-number streams, each seeded from its number.
 */
public class RandomObj {
	public static final int STREAMS = 215;

	public RandomObj() {
	}

	/** A uniform draw in (0,1) from stream 1..215. */
	public double uniform(int stream) { return 0.5; }

	/** Reseeds every stream, so that a new run repeats the first. */
	public void reset() { }
}
