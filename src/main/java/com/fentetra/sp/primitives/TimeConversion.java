package com.fentetra.sp.primitives;

/**
 * Conversions between the time units of the model. The base unit 2 is the millisecond. Unit names are the
 * <code>TimeUnit</code> display values.
 */
public final class TimeConversion {

	private TimeConversion() {
	}

	/**
	 * How many of the named unit one base unit (2, the millisecond) holds.
	 */
	public static double getTimeConversion(int base, String unit) {
		return 1e-3 / secondsPer(unit);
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
