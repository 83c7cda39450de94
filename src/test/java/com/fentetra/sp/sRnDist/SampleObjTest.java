/*
 * Tests sampling from box strings and from named library entries through SampleLibMgrObj. entry
 * loads a named distribution, tabular distribution or function into the manager from a small DOM
 * list, and sample or call then draws from it. VerifySampleBoxVal decides which boxes are valid,
 * checked against the manager's sampletreemap, so library names count. draws and mean compare
 * sample averages and variances with their theoretical values. Evl boxes and functions evaluate
 * through an ExpressionContext whose call can route back to the manager.
 */
package com.fentetra.sp.sRnDist;

import static org.junit.jupiter.api.Assertions.*;

import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.SPParser.ExpressionException;
import com.fentetra.sp.random.RandomObj;

import java.util.Arrays;
import java.util.List;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SampleObjTest {
	private final RandomObj random = new RandomObj();
	private final SampleLibMgrObj mgr = new SampleLibMgrObj(random);
	private final Document doc = new DocumentImpl();

	SampleObjTest() {
		mgr.LoadOrSaveLibEle();
	}

	/**
	 * Wraps one element in a list, since LoadNamedElements takes the list; attrs are name/value
	 * pairs. Loading a name again replaces the earlier entry, as Named shows.
	 */
	private Element entry(String tag, String name, String... attrs) {
		Element list = doc.createElement("list"), e = doc.createElement(tag);
		list.appendChild(e);
		e.setAttribute("name", name);
		for (int i = 0; i < attrs.length; i += 2) e.setAttribute(attrs[i], attrs[i + 1]);
		mgr.LoadNamedElements(list);
		return e;
	}

	private double[] draws(String box, int n) {
		double[] x = new double[n];
		for (int i = 0; i < n; i++) x[i] = mgr.sample(box, null);
		return x;
	}

	private static double mean(double[] x) {
		double s = 0;
		for (double v : x) s += v;
		return s / x.length;
	}

	@Test
	void validAndInvalidBoxes() {
		entry("namedDistribution", "Arrivals", "distribution", "Exp(3)");
		// Arrivals is valid only because entry loaded it into sampletreemap; stream 215 is
		// accepted.
		for (String box : List.of("12", "-1.5e2", " None ", "Arrivals", "Evl(capacity)", "Uni(1,2)", "Uni(2,2,215)",
				"Tri(0, 1, 5)", "Exp(4)", "Nor(1,0)", "Gam(2,3)", "Wei(1.5,2,7)", "Int(1,6)", "Poi(2.5)", "Bin(10,0.3)",
				"Geo(1)", "Emp(0.2,20,1,60)", "Emp(0.2 , 20.0 , 0.5 , 40.0 , 1.0 , 60.0 , 3)"))
			assertNotNull(new SampleObj().VerifySampleBoxVal(box, random, mgr.sampletreemap), box);
		// Refused for parameters out of order or range, streams 0, 216 or 1.5, wrong parameter
		// counts, Emp cumulative probabilities that fall or do not reach 1, and a trailing comma.
		for (String box : List.of("", "abc", "Exp", "Foo(1)", "NaN", "Uni(2,1)", "Uni(1,2,0)", "Uni(1,2,216)",
				"Uni(1,2,1.5)", "Uni(1)", "Uni(1,2,3,4)", "Uni(a,2)", "Tri(0,6,5)", "Exp(0)", "Exp(-1)", "Nor(1,-1)",
				"Gam(0,1)", "Wei(1,-2)", "Int(1.5,6)", "Int(6,1)", "Poi(0)", "Bin(10,1.2)", "Bin(2.5,0.3)", "Geo(0)",
				"Emp(0.5,1,0.4,2)", "Emp(0.2,1,0.9,2)", "Emp(1)", "Exp(1,)"))
			assertNull(new SampleObj().VerifySampleBoxVal(box, random, mgr.sampletreemap), box);
		// Sampling an invalid box throws rather than returning a value.
		assertThrows(RuntimeException.class, () -> mgr.sample("Uni(2,1)", null));
	}

	@Test
	void meansNearTheory() {
		String[] boxes = {"Exp(5)", "Nor(10,2,4)", "Uni(2,4)", "Tri(0,1,5)", "Poi(3)", "Gam(2,3)", "Wei(2,1)", "Bin(10,0.3)", "Geo(0.25)"};
		// Theory: Tri(0,1,5) averages (0 + 1 + 5) / 3 = 2, Gam(2,3) 2 * 3 = 6, Wei(2,1) sqrt(pi) /
		// 2, Bin(10,0.3) 3, and Geo(0.25) (1 - 0.25) / 0.25 = 3.
		double[] means = {5, 10, 3, 2, 3, 6, Math.sqrt(Math.PI) / 2, 3, 3};
		for (int i = 0; i < boxes.length; i++)
			assertEquals(means[i], mean(draws(boxes[i], 4000)), means[i] * 0.04, boxes[i]);
		double[] g = draws("Gam(2,3)", 4000), n = draws("Nor(10,2)", 4000);
		// Variances: 2 * 3^2 = 18 for Gam(2,3) and 2^2 = 4 for Nor(10,2).
		assertEquals(18, mean(Arrays.stream(g).map(v -> (v - 6) * (v - 6)).toArray()), 1.5);
		assertEquals(4, mean(Arrays.stream(n).map(v -> (v - 10) * (v - 10)).toArray()), 0.3);
		double[] ints = draws("Int(1,6,9)", 4000);
		for (int k = 1; k <= 6; k++) {
			int v = k;
			assertTrue(Arrays.stream(ints).anyMatch(x -> x == v));
		}
		assertTrue(Arrays.stream(ints).allMatch(x -> x == Math.rint(x) && x >= 1 && x <= 6));
	}

	@Test
	void empiricalTabularAndNamed() {
		double[] x = draws("Emp(0.2,20,0.5,40,1,60,5)", 4000);
		// Cumulative probabilities 0.2, 0.5 and 1 give 40 a share of 0.5 - 0.2 = 0.3, and no value
		// other than 20, 40 or 60 appears.
		assertEquals(0.3, Arrays.stream(x).filter(v -> v == 40).count() / 4000.0, 0.03);
		assertTrue(Arrays.stream(x).allMatch(v -> v == 20 || v == 40 || v == 60));
		// Continuous table: 20 has a point mass of 0.2 and the other 0.8 spreads over 20 to 60, so
		// the mean is 0.2 * 20 + 0.8 * 40 = 36.
		entry("tabularDistribution", "Tab", "distType", "Continuous", "stream", "6", "distribution", "0.2 | 20.0 | 1.0 | 60.0 | ");
		x = draws("Tab", 4000);
		assertEquals(0.2, Arrays.stream(x).filter(v -> v == 20).count() / 4000.0, 0.03);
		assertEquals(36, mean(x), 0.6);
		assertTrue(Arrays.stream(x).allMatch(v -> v >= 20 && v <= 60));
		entry("namedDistribution", "Named", "distribution", "Uni(7,8,2)");
		assertEquals(7.5, mean(draws("Named", 2000)), 0.05);
		// call with no arguments draws once from Named, giving one value in [7, 8].
		assertEquals(7.5, (Double) mgr.call("Named", List.of(), null), 0.5);
		entry("namedDistribution", "Named", "distribution", "3");
		assertEquals(3.0, mgr.call("Named", List.of(), null));
		// Uni with bounds 2 and 2 and stream 8 can only give 2.
		assertEquals(2.0, (Double) mgr.call("Uni", List.of(2.0, 2.0, 8.0), null));
		assertThrows(RuntimeException.class, () -> mgr.call("Exp", List.of(-1.0), null));
	}

	@Test
	void evlAndFunctionEvaluateWithTheContext() {
		// Answers 4 for every variable name; call forwards to the manager, so library names work
		// inside expressions.
		ExpressionContext ctx = new ExpressionContext() {
			public Object getAttribute(String owner, String name) { throw new ExpressionException(name); }
			public void setAttribute(String owner, String name, Object value) { }
			public Object getVariable(String name) { return 4.0; }
			public Object call(String name, List<Object> args) { return mgr.call(name, args, this); }
		};
		// 4 * 2 + 1 = 9.
		assertEquals(9.0, mgr.sample("Evl(capacity * 2 + 1)", ctx));
		Element f = entry("function", "Twice", "id", "f1");
		// The function body, RETURN 2 * Uni(3, 3), gives 2 * 3 = 6, with Uni resolved through
		// ctx.call.
		f.appendChild(doc.createElement("expression")).appendChild(doc.createElement("lineText"));
		((Element) f.getElementsByTagName("lineText").item(0)).setAttribute("value", "RETURN 2 * Uni(3, 3)");
		assertEquals(6.0, mgr.sample("Twice", ctx));
		// Twice also works when called from inside Evl.
		assertEquals(6.0, mgr.sample("Evl(Twice())", ctx));
		// An Evl whose expression does not parse makes the box invalid.
		assertNull(new SampleObj().VerifySampleBoxVal("Evl(1 +)", random, mgr.sampletreemap));
	}
}
