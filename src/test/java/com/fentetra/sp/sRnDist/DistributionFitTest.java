/*
 * Checks distribution fitting on samples drawn from the sampling library. draws produces values
 * from a sample box, fitDistribution ranks candidate distributions best first, and params and
 * andersonDarling read the fitted parameters and statistic back out of each result string.
 * Continuous data get K-S and A-D statistics, and discrete data given as counts get Chi-Square.
 * The manager-level call reports out-of-bounds values as a leading Error line, while the
 * model-level call does not.
 */
package com.fentetra.sp.sRnDist;

import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.intf.SIMPROCException;
import com.fentetra.intf.SIMPROCFactory;
import com.fentetra.intf.SIMPROCModel;
import com.fentetra.sp.random.RandomObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DistributionFitTest {
	private final SampleLibMgrObj mgr = new SampleLibMgrObj(new RandomObj());

	private List<Double> draws(String box, int n) {
		List<Double> x = new ArrayList<>();
		for (int i = 0; i < n; i++) x.add(mgr.sample(box, null));
		return x;
	}

	/** The parameters of the item's box, after checking the box is valid and ends with the stream. */
	private static double[] params(String item, int stream) {
		// Cut at the first ')', so the parameters come from the box, not from the statistics after
		// it.
		String box = item.substring(0, item.indexOf(')') + 1);
		assertNotNull(new SampleObj().VerifySampleBoxVal(box, null, null), item);
		// Skips the three-letter name with its '(' and the closing ')', leaving comma-separated
		// numbers whose last is the stream.
		String[] p = box.substring(4, box.length() - 1).split(",");
		assertEquals(stream, Integer.parseInt(p[p.length - 1]), item);
		return Arrays.stream(p).mapToDouble(Double::parseDouble).toArray();
	}

	private static double andersonDarling(String item) {
		return Double.parseDouble(item.substring(item.indexOf("A-D=") + 4));
	}

	@Test
	void continuousDataFitBestToTheirDistribution() throws SIMPROCException {
		SIMPROCModel model = SIMPROCFactory.newModel("m");
		// 2000 Exp(5) draws, bounds 0 to 1000, stream 7.
		List<String> fits = model.fitDistribution(draws("Exp(5)", 2000), 'C', 0, 1000, 7);
		assertTrue(fits.get(0).startsWith("Exp("), fits.toString());
		assertEquals(5, params(fits.get(0), 7)[0], 0.3);
		for (String item : fits) {
			params(item, 7);
			assertTrue(item.matches(".*\\), K-S=[0-9.]+, A-D=[0-9.]+"), item);
		}
		assertTrue(fits.size() >= 5);
		// Best first: the leading fit has A-D under 2.5 and the last one over 50.
		assertTrue(andersonDarling(fits.get(0)) < 2.5 && andersonDarling(fits.get(fits.size() - 1)) > 50, fits.toString());
		double[] nor = params(model.fitDistribution(draws("Nor(10,2)", 2000), 'C', -100, 100, 1).get(0), 1);
		// The array includes the stream, so it is compared with 10, 2 and stream 1.
		assertArrayEquals(new double[] {10, 2, 1}, nor, 0.15);
	}

	@Test
	void poissonCountsFitBestToPoi() throws SIMPROCException {
		Double[] counts = new Double[20];
		Arrays.fill(counts, 0.0);
		// Histogram of the draws: counts[v] is how often value v came up, and this list is what
		// 'D' fitting takes.
		for (double x : draws("Poi(3)", 2000)) counts[(int) x]++;
		List<String> fits = SIMPROCFactory.newModel("m").fitDistribution(List.of(counts), 'D', 0, 19, 2);
		assertTrue(fits.get(0).startsWith("Poi("), fits.toString());
		assertEquals(3, params(fits.get(0), 2)[0], 0.15);
		// The last candidate reports a Chi-Square statistic.
		assertTrue(fits.get(fits.size() - 1).matches("\\w+\\(.*\\), Chi-Square=[0-9.]+"));
		assertEquals(4, fits.size());
	}

	@Test
	void outOfBoundsValuesAndArgumentChecks() throws SIMPROCException {
		List<Double> x = draws("Uni(0,10)", 200);
		x.add(50.0);
		x.add(-1.0);
		// Two of the 202 values lie outside [0, 10], so the first line is an Error and the fits
		// follow it.
		List<String> fits = mgr.fitDistribution(x, 'C', 0, 10, 1, "caller");
		assertTrue(fits.get(0).startsWith("Error") && fits.get(0).contains("2 of 202"), fits.get(0));
		assertTrue(fits.get(1).startsWith("Uni("));
		// Read as counts of values 0 to 3, the 5 zeros lie below the lower bound 1, out of 5 + 9 +
		// 3 + 1 = 18.
		List<String> counts = mgr.fitDistribution(List.of(5.0, 9.0, 3.0, 1.0), 'D', 1, 3, 1, "caller");
		assertTrue(counts.get(0).startsWith("Error") && counts.get(0).contains("5 of 18"), counts.get(0));
		SIMPROCModel model = SIMPROCFactory.newModel("m");
		assertFalse(model.fitDistribution(x, 'C', 0, 10, 1).get(0).startsWith("Error"));
		// When no value is in bounds, the model call throws instead.
		assertThrows(SIMPROCException.class, () -> model.fitDistribution(List.of(20.0, 30.0), 'C', 0, 10, 1));
		// An unknown type, equal bounds, stream 216 and empty data are argument errors.
		assertThrows(IllegalArgumentException.class, () -> model.fitDistribution(x, 'X', 0, 10, 1));
		assertThrows(IllegalArgumentException.class, () -> model.fitDistribution(x, 'C', 10, 10, 1));
		assertThrows(IllegalArgumentException.class, () -> model.fitDistribution(x, 'C', 0, 10, 216));
		assertThrows(IllegalArgumentException.class, () -> model.fitDistribution(List.of(), 'C', 0, 10, 1));
	}
}
