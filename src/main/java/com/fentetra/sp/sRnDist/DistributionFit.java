/*
 * Ranks candidate distributions by how well they describe data. fit keeps the values in range and
 * estimates each candidate's parameters from them. add turns each estimate into a sample-box text,
 * checks it with SampleObj, and records the goodness-of-fit statistic beside that text. The fits
 * list is then sorted by statistic, smallest first, so the best fit leads. The sorted array is set
 * only for continuous data, and counts/observed only for discrete data; add picks its branch by
 * whether sorted is set.
 */
package com.fentetra.sp.sRnDist;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.LongStream;

import org.apache.commons.math3.analysis.solvers.BrentSolver;
import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.GeometricDistribution;
import org.apache.commons.math3.distribution.IntegerDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;
import org.apache.commons.math3.distribution.UniformIntegerDistribution;
import org.apache.commons.math3.distribution.UniformRealDistribution;
import org.apache.commons.math3.distribution.WeibullDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.ChiSquareTest;
import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;

/**
 * Fits distributions to data: continuous ones with K-S and Anderson-Darling statistics, discrete
 * ones (data = counts per index 0..n) with the chi-square statistic; best fit first.
 */
final class DistributionFit {
	private static final MathContext DIGITS = new MathContext(6);

	/**
	 * Each entry is {statistic as Double, result text}; the statistic is the sort key.
	 */
	private final List<Object[]> fits = new ArrayList<>();
	private final int stream;
	private double[] sorted;
	private long[] counts;
	private long[] observed;
	/**
	 * First index with a nonzero count, found by discrete and reused by chiSquare to map observed
	 * cells back to their indexes.
	 */
	private int lo;

	private DistributionFit(int stream) {
		this.stream = stream;
	}

	static List<String> fit(List<Double> data, char type, double lower, double upper, int stream, String caller) {
		DistributionFit f = new DistributionFit(stream);
		long out = 0, total = 0;
		if (type == 'C') {
			// Values outside [lower, upper] are dropped and counted in out, while total still
			// includes them for the error item.
			f.sorted = data.stream().mapToDouble(Double::doubleValue).filter(v -> v >= lower && v <= upper).sorted().toArray();
			total = data.size();
			out = total - f.sorted.length;
			if (f.sorted.length > 0) f.continuous();
		} else {
			f.counts = new long[data.size()];
			for (int i = 0; i < f.counts.length; i++) {
				// Counts are rounded to whole numbers; an index outside the range adds its count
				// to out instead, so its cell stays 0.
				long c = Math.round(data.get(i));
				total += c;
				if (i >= lower && i <= upper) f.counts[i] = c;
				else out += c;
			}
			// When every count is outside the range nothing is fitted, and the result holds only
			// the error item.
			if (out < total) f.discrete();
		}
		f.fits.sort(Comparator.comparingDouble(o -> (Double) o[0]));
		List<String> result = f.fits.stream().map(o -> (String) o[1]).collect(Collectors.toCollection(ArrayList::new));
		if (out > 0 || result.isEmpty())
			result.add(0, "Error in " + caller + ": " + out + " of " + total + " values outside [" + lower + ", " + upper
					+ "] left out" + (result.isEmpty() ? "; no distribution fits the data." : "."));
		return result;
	}

	private void continuous() {
		double[] x = sorted;
		double min = x[0], max = x[x.length - 1], m = StatUtils.mean(x), var = StatUtils.variance(x);
		add("Uni", min, max);
		// A triangle's mean is (min+mode+max)/3, so mode = 3m - min - max, clamped into [min,
		// max]; for data {1,2,3}, m=2 gives mode 2.
		add("Tri", min, Math.max(min, Math.min(max, 3 * m - min - max)), max);
		add("Exp", m);
		add("Nor", m, Math.sqrt(var));
		// Method of moments gives shape m²/var and scale var/m; for {1,2,3}, var=1 gives
		// Gam(4,0.5).
		add("Gam", m * m / var, var / m);
		if (min > 0) {
			// The data are divided by max so that the powers in the shape equation stay small; the
			// Weibull scale is multiplied back by max.
			double[] y = DoubleStream.of(x).map(v -> v / max).toArray();
			double meanLog = DoubleStream.of(y).map(Math::log).average().getAsDouble();
			try {
				// Brent solves the maximum-likelihood shape equation in [0.01, 100] with at most
				// 200 evaluations; when the function has no sign change there it throws, and no
				// Weibull fit is added.
				double k = new BrentSolver().solve(200, s -> DoubleStream.of(y).map(v -> Math.pow(v, s) * Math.log(v)).sum()
						/ DoubleStream.of(y).map(v -> Math.pow(v, s)).sum() - 1 / s - meanLog, 0.01, 100);
				add("Wei", k, max * Math.pow(DoubleStream.of(y).map(v -> Math.pow(v, k)).average().getAsDouble(), 1 / k));
			} catch (RuntimeException e) {
				// no Weibull shape fits these data
			}
		}
	}

	private void discrete() {
		int hi = counts.length - 1;
		while (counts[lo] == 0) lo++;
		while (counts[hi] == 0) hi--;
		observed = Arrays.copyOfRange(counts, lo, hi + 1);
		double n = 0, sum = 0;
		for (int i = lo; i <= hi; i++) {
			n += counts[i];
			sum += i * counts[i];
		}
		double m = sum / n;
		add("Int", lo, hi);
		add("Poi", m);
		// Trials are the highest index and p makes the mean equal m; with hi = 0 the parameter is
		// NaN, formatting it throws, and add skips it.
		add("Bin", hi, m / hi);
		// Commons Math counts failures before the first success, with mean (1-p)/p, so p =
		// 1/(1+m); m=3 gives p=0.25.
		add("Geo", 1 / (1 + m));
	}

	/** Adds the fit of this distribution when its box is valid and its statistics can be computed. */
	private void add(String name, double... p) {
		try {
			String box = name + "(";
			for (int i = 0; i < p.length; i++) {
				box += format(p[i]) + ",";
				// Parameters are rounded to six significant digits in place, so the statistic
				// measures exactly the box shown in the text.
				p[i] = Double.parseDouble(format(p[i]));
			}
			box += stream + ")";
			// The box must also parse as a sample box; a rejected box is left out of the results.
			if (new SampleObj().VerifySampleBoxVal(box, null, null) == null) return;
			if (sorted != null) {
				// A null random generator is enough because these objects only supply
				// probabilities here.
				RealDistribution d = name.equals("Uni") ? new UniformRealDistribution(null, p[0], p[1])
						: name.equals("Tri") ? new TriangularDistribution(null, p[0], p[1], p[2])
						: name.equals("Exp") ? new ExponentialDistribution(null, p[0])
						: name.equals("Nor") ? new NormalDistribution(null, p[0], p[1])
						: name.equals("Gam") ? new GammaDistribution(null, p[0], p[1]) : new WeibullDistribution(null, p[0], p[1]);
				double ks = new KolmogorovSmirnovTest().kolmogorovSmirnovStatistic(d, sorted);
				fits.add(new Object[] {ks, box + ", K-S=" + format(ks) + ", A-D=" + format(andersonDarling(d))});
			} else {
				IntegerDistribution d = name.equals("Int") ? new UniformIntegerDistribution(null, (int) p[0], (int) p[1])
						: name.equals("Poi") ? new PoissonDistribution(null, p[0], PoissonDistribution.DEFAULT_EPSILON,
								PoissonDistribution.DEFAULT_MAX_ITERATIONS)
						: name.equals("Bin") ? new BinomialDistribution(null, (int) p[0], p[1]) : new GeometricDistribution(null, p[0]);
				double x2 = chiSquare(d);
				fits.add(new Object[] {x2, box + ", Chi-Square=" + format(x2)});
			}
		} catch (RuntimeException e) {
			// the distribution cannot describe these data (a parameter out of its range)
		}
	}

	/** A² = -n - (1/n) sum (2i-1) [ln F(x_i) + ln(1 - F(x_{n+1-i}))] over the sorted data. */
	private double andersonDarling(RealDistribution d) {
		int n = sorted.length;
		double s = 0;
		for (int i = 0; i < n; i++)
			s += (2 * i + 1) * (Math.log(clip(d.cumulativeProbability(sorted[i])))
					+ Math.log(1 - clip(d.cumulativeProbability(sorted[n - 1 - i]))));
		return -n - s / n;
	}

	private static double clip(double f) {
		return Math.max(1e-12, Math.min(1 - 1e-12, f));
	}

	/** Chi-square over the indexes from the first to the last with a count, the tails lumped into the end cells. */
	private double chiSquare(IntegerDistribution d) {
		int hi = lo + observed.length - 1;
		double n = LongStream.of(observed).sum();
		double[] expected = new double[observed.length];
		for (int i = lo; i <= hi; i++)
			expected[i - lo] = n * (i == lo ? d.cumulativeProbability(lo) : i == hi ? 1 - d.cumulativeProbability(hi - 1)
					: d.probability(i));
		return new ChiSquareTest().chiSquare(expected, observed);
	}

	private static String format(double v) {
		// The exact binary value is rounded to six significant digits and trailing zeros are
		// stripped: 2.0 gives "2" and 1234567 gives "1234570". NaN or infinity throws
		// NumberFormatException.
		return new BigDecimal(v).round(DIGITS).stripTrailingZeros().toPlainString();
	}
}
