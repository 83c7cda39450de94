package com.fentetra.sp.primitives;

/**
 * Conversions between the time units of the model. Base units are numbered: 0 nanosecond, 1 microsecond,
 * 2 millisecond, 3 second. Unit names are the <code>TimeUnit</code> display values.
 */
public final class TimeConversion {

	private static final double[] BASE_SECONDS = {1e-9, 1e-6, 1e-3, 1.0};

	private TimeConversion() {
	}

	/**
	 * How many of the named unit one base unit holds.
	 */
	public static double getTimeConversion(int base, String unit) {
		return BASE_SECONDS[base] / secondsPer(unit);
	}

	/**
	 * The length of one of the named unit in seconds.
	 */
	public static double secondsPer(String unit) {
		switch (unit) {
			case "Seconds": return 1;
			case "Minutes": return 60;
			case "Hours": return 3600;
			case "Days": return 86400;
			case "Month": return 30 * 86400.0;
			case "BYear": return 360 * 86400.0;
			case "FYear": return 365 * 86400.0;
			default: throw new IllegalArgumentException("Unknown time unit " + unit);
		}
	}
}
