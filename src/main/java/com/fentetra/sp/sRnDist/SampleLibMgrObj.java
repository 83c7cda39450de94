package com.fentetra.sp.sRnDist;

import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.SPParser.ExpressionException;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.random.RandomObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The library of usable sample names (built-in distributions, and the model's named/tabular distributions and
 * functions) and the sampler of sample boxes.
 */
public class SampleLibMgrObj {
	/** Every usable name: a built-in to the count of its parameters, a model entry to its element. */
	public TreeMap<String, Object> sampletreemap = new TreeMap<>();

	private final RandomObj random;
	private final Map<String, SampleObj> boxes = new HashMap<>();

	public SampleLibMgrObj(RandomObj random) {
		this.random = random;
	}

	public void LoadOrSaveLibEle() {
		sampletreemap.putAll(SampleObj.BUILTINS);
	}

	public void LoadNamedElements(Element listElement) {
		load(listElement);
	}

	public void LoadTabularElements(Element listElement) {
		load(listElement);
	}

	public void LoadFunctionElements(Element listElement) {
		load(listElement);
	}

	public void LoadAutoFitElements(Element listElement) {
		load(listElement);
	}

	private void load(Element listElement) {
		NodeList entries = SPDOM.selectNodeList(listElement, "*[@name]");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			sampletreemap.put(entry.getAttribute("name"), entry);
		}
	}

	/** Draws one value of the box (cached parse); the context evaluates Evl(...) and functions. */
	public double sample(String box, ExpressionContext context) {
		SampleObj s = boxes.get(box);
		if (s == null) {
			s = (SampleObj) new SampleObj().VerifySampleBoxVal(box, random, sampletreemap);
			if (s == null) throw new ExpressionException("Invalid distribution <" + box + ">");
			boxes.put(box, s);
		}
		return s.sample(context);
	}

	/** True when the box is "None" (or empty). */
	public boolean isNone(String box) {
		return box == null || box.trim().isEmpty() || box.trim().equals("None");
	}

	/** A call Name(args) inside an expression: a built-in distribution, a named or tabular distribution, or a function. */
	public Object call(String name, List<Object> args, ExpressionContext context) {
		if (sampletreemap.get(name) instanceof Element) return sample(name, context);
		if (name.equals("Evl") && args.size() == 1) return args.get(0);
		double[] a = new double[args.size()];
		for (int i = 0; i < a.length; i++) a[i] = SampleObj.number(args.get(i));
		SampleObj s = SampleObj.of(name, a, random);
		if (s == null) throw new ExpressionException("Invalid call " + name + args);
		return s.sample(context);
	}

	/**
	 * Fits distributions to the data ('C': observations; 'D': counts per index 0..n) within [lower, upper]: items
	 * "box, K-S=d, A-D=a2" or "box, Chi-Square=x2", best first, after an "Error..." item when values were left out.
	 */
	public List<String> fitDistribution(List<Double> data, char distType, double lower, double upper, int stream, String caller) {
		return DistributionFit.fit(data, distType, lower, upper, stream, caller);
	}
}
