/*
 * Parses sample-box text into one of five forms and draws from it: None (draws 0), a number, the
 * name of a model entry in the library map, Evl(expression), or a built-in distribution call.
 * VerifySampleBoxVal or of must run first, because they fill the fields that sample reads. sample
 * checks the inverse function, then the expression, then the entry name, and finally the constant,
 * in that order. Built-in and tabular draws pass one uniform from the box's RandomObj stream
 * through an inverse CDF, so a fixed stream gives repeatable values.
 */
package com.fentetra.sp.sRnDist;

import com.fentetra.sp.SPParser.Expression;
import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.SPParser.ExpressionException;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.random.RandomObj;

import java.util.Map;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.GeometricDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.distribution.WeibullDistribution;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One parsed sample box: a number, None, a model entry's name, Evl(expression) or a built-in
 * distribution call; {@link #sample} draws by inverse transform of one uniform of the box's stream.
 */
public class SampleObj {
	/** The built-in names and the count of their parameters before the optional stream (0: probability/value pairs). */
	static final Map<String, Integer> BUILTINS = Map.ofEntries(Map.entry("Uni", 2), Map.entry("Tri", 3),
			Map.entry("Exp", 1), Map.entry("Nor", 2), Map.entry("Gam", 2), Map.entry("Wei", 2), Map.entry("Int", 2),
			Map.entry("Poi", 1), Map.entry("Bin", 2), Map.entry("Geo", 1), Map.entry("Emp", 0), Map.entry("Evl", 1));
	/**
	 * Accepts forms such as 3, -2., .5 and 1e-3.
	 */
	static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	/**
	 * The greedy (.*) runs to the last closing parenthesis, so nested calls inside Evl stay in the
	 * argument text.
	 */
	private static final Pattern CALL = Pattern.compile("(\\w+)\\s*\\((.*)\\)", Pattern.DOTALL);

	private RandomObj random;
	private Map<String, Object> samples;
	/**
	 * Also the result for None, which leaves it at 0.
	 */
	private double constant;
	private String name;
	private Expression expression;
	private DoubleUnaryOperator inverse;
	/**
	 * Uniform stream 1..215, set by an optional last argument and 1 otherwise.
	 */
	private int stream = 1;
	private double[] probs;
	private double[] values;
	/**
	 * Set only for tabular entries: true makes empirical interpolate between points.
	 */
	private boolean continuous;
	/**
	 * The entry element last parsed and its parsed definition, so that entry() parses again only
	 * when the library maps the name to a different element.
	 */
	private Element entryElement;
	private SampleObj entry;

	public SampleObj() {
	}

	/** Parses the box; returns this when it is valid, null otherwise. */
	public Object VerifySampleBoxVal(String box, RandomObj random, Map<String, Object> samples) {
		this.random = random;
		this.samples = samples;
		if (box == null) return null;
		String t = box.trim();
		try {
			if (t.equals("None")) {
				return this;
			}
			if (NUMBER.matcher(t).matches()) {
				constant = Double.parseDouble(t);
				return this;
			}
			// Built-ins map to Integer counts, so only a model entry's name matches here.
			if (samples != null && samples.get(t) instanceof Element) {
				name = t;
				return this;
			}
			Matcher m = CALL.matcher(t);
			if (!m.matches()) return null;
			if (m.group(1).equals("Evl")) {
				expression = new Expression(m.group(2), false);
				return expression.parsed ? this : null;
			}
			// The -1 limit keeps empty trailing parts, so Uni(1,2,) fails the number check instead
			// of passing.
			String[] parts = m.group(2).split(",", -1);
			double[] args = new double[parts.length];
			for (int i = 0; i < args.length; i++) {
				if (!NUMBER.matcher(parts[i].trim()).matches()) return null;
				args[i] = Double.parseDouble(parts[i].trim());
			}
			return define(m.group(1), args);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A box of a built-in distribution with these arguments (last optional one the stream), or null when invalid. */
	static SampleObj of(String function, double[] args, RandomObj random) {
		SampleObj s = new SampleObj();
		s.random = random;
		try {
			return s.define(function, args);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Draws one value; the context evaluates Evl(...) and functions. None draws 0. */
	public double sample(ExpressionContext context) {
		if (inverse != null) return inverse.applyAsDouble(random.uniform(stream));
		if (expression != null) return number(expression.evaluate(context));
		if (name != null) return entry().sample(context);
		return constant;
	}

	/** The value as a number, or an ExpressionException. */
	static double number(Object value) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		throw new ExpressionException("Not a number: " + value);
	}

	private SampleObj define(String function, double[] a) {
		Integer count = BUILTINS.get(function);
		// For Emp, n is the argument count rounded down to even: 5 arguments give two pairs plus a
		// stream, and 4 give two pairs. Unknown names give -1 and fail the check.
		int n = count == null ? -1 : count == 0 ? a.length & ~1 : count;
		if (n < 1 || (a.length != n && a.length != n + 1)) return null;
		if (a.length > n) {
			if (!whole(a[n]) || a[n] < 1 || a[n] > RandomObj.STREAMS) return null;
			stream = (int) a[n];
		}
		switch (function) {
		case "Uni":
			if (a[0] > a[1]) return null;
			inverse = u -> a[0] + u * (a[1] - a[0]);
			break;
		case "Tri":
			if (a[0] > a[1] || a[1] > a[2]) return null;
			double w = a[2] - a[0], c = w == 0 ? 0 : (a[1] - a[0]) / w;
			// Inverse CDF in which c is the mode's share of the width: for Tri(0,1,2), c=0.5, and
			// u=0.25 gives sqrt(0.5)≈0.707. When min equals max, c=0 and every draw is max.
			inverse = u -> u < c ? a[0] + Math.sqrt(u * w * (a[1] - a[0])) : a[2] - Math.sqrt((1 - u) * w * (a[2] - a[1]));
			break;
		case "Int":
			if (a[0] > a[1] || !whole(a[0]) || !whole(a[1])) return null;
			// In Int(1,3), u=0.9 gives 1+floor(2.7)=3; min keeps the result at most the upper
			// bound.
			inverse = u -> Math.min(a[1], a[0] + Math.floor(u * (a[1] - a[0] + 1)));
			break;
		case "Exp":
			// The Commons Math parameter is the mean. An invalid parameter throws in the
			// constructor, which the callers turn into null. The method reference binds the
			// distribution once.
			inverse = new ExponentialDistribution(null, a[0])::inverseCumulativeProbability;
			break;
		case "Nor":
			if (a[1] < 0) return null;
			// Zero deviation draws the mean itself.
			inverse = a[1] == 0 ? u -> a[0] : new NormalDistribution(null, a[0], a[1])::inverseCumulativeProbability;
			break;
		case "Gam":
			inverse = new GammaDistribution(null, a[0], a[1])::inverseCumulativeProbability;
			break;
		case "Wei":
			inverse = new WeibullDistribution(null, a[0], a[1])::inverseCumulativeProbability;
			break;
		case "Poi":
			inverse = new PoissonDistribution(null, a[0], PoissonDistribution.DEFAULT_EPSILON,
					PoissonDistribution.DEFAULT_MAX_ITERATIONS)::inverseCumulativeProbability;
			break;
		case "Bin":
			if (!whole(a[0])) return null;
			inverse = new BinomialDistribution(null, (int) a[0], a[1])::inverseCumulativeProbability;
			break;
		case "Geo":
			inverse = new GeometricDistribution(null, a[0])::inverseCumulativeProbability;
			break;
		case "Emp":
			probs = new double[n / 2];
			values = new double[n / 2];
			for (int i = 0; i < probs.length; i++) {
				probs[i] = a[2 * i];
				values[i] = a[2 * i + 1];
				// Arguments alternate cumulative probability and value; the probabilities must
				// rise strictly, and the last must be exactly 1.
				if (probs[i] < 0 || (i > 0 && probs[i] <= probs[i - 1])) return null;
			}
			if (probs[probs.length - 1] != 1) return null;
			inverse = this::empirical;
			break;
		default:
			return null;
		}
		return this;
	}

	private double empirical(double u) {
		int i = 0;
		while (probs[i] < u) i++;
		if (!continuous || i == 0) return values[i];
		return values[i - 1] + (u - probs[i - 1]) / (probs[i] - probs[i - 1]) * (values[i] - values[i - 1]);
	}

	/** The parsed definition of the model entry this box names, parsed again when the entry was replaced. */
	private SampleObj entry() {
		// Looked up on each draw so that a replaced entry is seen.
		Object o = samples.get(name);
		if (!(o instanceof Element)) throw new ExpressionException("Unknown distribution or function " + name);
		Element e = (Element) o;
		if (e != entryElement) {
			SampleObj s = new SampleObj();
			Node line = SPDOM.selectSingleNode(e, ".//lineText");
			if (e.hasAttribute("distType")) {
				// Tabular entry: '|' separators become commas, and the stream attribute's text is
				// added before the closing parenthesis.
				s = (SampleObj) s.VerifySampleBoxVal("Emp(" + e.getAttribute("distribution").replace('|', ',')
						+ e.getAttribute("stream") + ")", random, samples);
				if (s != null) s.continuous = e.getAttribute("distType").equals("Continuous");
			} else if (line != null) {
				s.expression = new Expression(((Element) line).getAttribute("value"), false);
				if (!s.expression.parsed) throw new ExpressionException("Function " + name + ": " + s.expression.getParseError());
			} else {
				// A named distribution's text is parsed as a box with the same library, so it may
				// itself name another entry.
				s = (SampleObj) s.VerifySampleBoxVal(e.getAttribute("distribution"), random, samples);
			}
			if (s == null) throw new ExpressionException("Invalid definition of " + name);
			entry = s;
			entryElement = e;
		}
		return entry;
	}

	private static boolean whole(double x) {
		return x == Math.rint(x);
	}
}
