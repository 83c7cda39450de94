package com.fentetra.sp.random;

import org.apache.commons.math3.random.MersenneTwister;

/**
 * The 215 random-number streams, each a Mersenne Twister seeded from its number, so that a run repeats.
 */
public class RandomObj {
	public static final int STREAMS = 215;

	private final MersenneTwister[] streams = new MersenneTwister[STREAMS];

	public RandomObj() {
		for (int k = 0; k < STREAMS; k++) streams[k] = new MersenneTwister(k + 1);
	}

	/** A uniform draw in (0,1) from stream 1..215. */
	public double uniform(int stream) {
		if (stream < 1 || stream > STREAMS) throw new IllegalArgumentException("Stream must be between 1 and 215: " + stream);
		double u;
		do u = streams[stream - 1].nextDouble(); while (u == 0);
		return u;
	}

	/** Reseeds every stream, so that a new run repeats the first. */
	public void reset() {
		for (int k = 0; k < STREAMS; k++) streams[k].setSeed(k + 1);
	}
}
