package com.fentetra.sp.sRnDist;

import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.random.RandomObj;

import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * CONTRACT STUB (issue A writes it): the library of usable sample names and the sampler of sample boxes.
 */
public class SampleLibMgrObj {
	/** Every usable name (built-in functions, named/tabular distributions, functions) to its definition. */
	public TreeMap<String, Object> sampletreemap = new TreeMap<>();

	public SampleLibMgrObj(RandomObj random) {
	}

	public RandomObj getRandom() { return null; }

	public void LoadOrSaveLibEle() { }
	public void LoadNamedElements(Element listElement) { }
	public void LoadTabularElements(Element listElement) { }
	public void LoadFunctionElements(Element listElement) { }
	public void LoadAutoFitElements(Element listElement) { }

	/** Draws one value of the box (cached parse); the context evaluates Evl(...) and functions. */
	public double sample(String box, ExpressionContext context) { return 0; }

	/** True when the box is "None" (or empty). */
	public boolean isNone(String box) { return false; }

	/** A call Name(args) inside an expression: a built-in distribution, a named or tabular distribution, or a function. */
	public Object call(String name, List<Object> args, ExpressionContext context) { return null; }

	/** Issue G. */
	public List<String> fitDistribution(List<Double> data, char distType, double lower, double upper, int stream, String caller) {
		return null;
	}
}
