package com.fentetra.sp.optquest;

import com.fentetra.sp.SPParser.Expression;
import com.fentetra.sp.SPParser.ExpressionContext;
import com.fentetra.sp.SPParser.ExpressionException;
import com.fentetra.sp.dom.SPDOM;
import com.fentetra.sp.simulate.Attributes;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An expression constraint of an optimisation: <code>lhs op rhs</code>, op one of <code>&lt;= &gt;= = &lt; &gt;</code>,
 * each side a numeric expression over model attributes, evaluated with their run values (a model parameter's
 * <code>lastValue</code>, else its <code>attributeValue</code>).
 */
public class SPOptimization implements ExpressionContext {
	private static final List<String> OPS = List.of("<=", ">=", "=", "<", ">");
	private final Element root;
	private Expression lhs;
	private Expression rhs;
	private String op;
	private String error;

	public SPOptimization(Element optimize, String expressionConstraint) {
		root = optimize.getOwnerDocument().getDocumentElement();
		String text = expressionConstraint == null ? "" : expressionConstraint;
		int depth = 0, at = -1;
		boolean quoted = false;
		for (int i = 0; i < text.length() && at < 0; i++) {
			char c = text.charAt(i);
			if (c == '"') quoted = !quoted;
			else if (!quoted && c == '(') depth++;
			else if (!quoted && c == ')') depth--;
			else if (!quoted && depth == 0 && "<>=".indexOf(c) >= 0) at = i;
		}
		if (at > 0) {
			op = text.substring(at, at + (at + 1 < text.length() && text.charAt(at + 1) == '=' ? 2 : 1));
			lhs = new Expression(text.substring(0, at), false);
			rhs = new Expression(text.substring(at + op.length()), false);
		}
		try {
			if (at <= 0 || !OPS.contains(op) || text.charAt(at - 1) == ':') throw new ExpressionException("Expected lhs op rhs");
			evaluate();
		} catch (ExpressionException e) {
			error = e.getMessage();
		}
	}

	/** True when the text is not a valid <code>lhs op rhs</code> over existing model attributes. */
	public boolean optimizationError() {
		return error != null;
	}

	/** Why the text is not valid, or null. */
	public String getError() {
		return error;
	}

	/** The values of the left and right sides now; ExpressionException when one is not a number. */
	public double[] evaluate() {
		return new double[] {side(lhs), side(rhs)};
	}

	private double side(Expression x) {
		if (!x.parsed) throw new ExpressionException(x.getParseError());
		Object v = x.evaluate(this);
		if (v instanceof Double) return (Double) v;
		throw new ExpressionException("Each side of an expression constraint must be a number");
	}

	/** Whether lhs op rhs holds. */
	public boolean holds(double l, double r) {
		switch (op) {
			case "<=":
				return l <= r;
			case ">=":
				return l >= r;
			case "<":
				return l < r;
			case ">":
				return l > r;
			default:
				return l == r;
		}
	}

	public Object getAttribute(String owner, String name) {
		NodeList list = SPDOM.selectNodeList(root, "globalModelAttributes/attribute");
		for (int i = 0; owner.equals("Model") && i < list.getLength(); i++) {
			Element a = (Element) list.item(i);
			if (!a.getAttribute("name").equals(name)) continue;
			String v = Attributes.runValue(a), mode = Attributes.value(a, "mode");
			try {
				return mode.equals("Integer") || mode.equals("Real") ? Double.valueOf(v) : mode.equals("Boolean") ? Boolean.valueOf(v) : v;
			} catch (RuntimeException e) {
				throw new ExpressionException("Model." + name + " has no number");
			}
		}
		throw new ExpressionException("Unknown model attribute " + owner + "." + name);
	}

	public void setAttribute(String owner, String name, Object value) {
		throw new ExpressionException("An expression constraint cannot assign " + owner + "." + name);
	}

	public Object getVariable(String name) {
		throw new ExpressionException("Unknown name " + name);
	}

	public Object call(String name, List<Object> args) {
		throw new ExpressionException("An expression constraint cannot call " + name);
	}
}
