/*
 * Turns SIMPROC code into tokens and parses them by recursive descent into closures (Node for
 * values, Stmt for statements), then drops the tokens, so evaluate only walks the closures and may
 * run many times. A parse error is caught in the constructor and kept as text. Run-time errors
 * throw ExpressionException with the source line captured while parsing, since every operator
 * checks its operand types only when it runs. Attributes, plain names and calls are all delegated
 * to the ExpressionContext.
 */
package com.fentetra.sp.SPParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.DoubleBinaryOperator;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIMPROC expression code (statements <code>:=</code>, IF, WHILE, RETURN over attributes, names and calls), parsed
 * once into a tree of nodes and evaluated against an {@link ExpressionContext} as often as needed.
 */
public class Expression {
	/** True when the code parsed without error. */
	public boolean parsed;
	private String parseError;
	/**
	 * The top-level statements stay null when parsing fails, which is why evaluate checks parsed
	 * first.
	 */
	private Stmt[] program;

	private interface Node {
		Object eval(ExpressionContext c);
	}

	/** Runs a statement; true when a RETURN ended it, its value in ret[0]. */
	private interface Stmt {
		/**
		 * ret is one slot shared by every statement of a single evaluate call.
		 */
		boolean exec(ExpressionContext c, Object[] ret);
	}

	/**
	 * A class rather than a lambda, so statement can recognise an assignment target with
	 * instanceof and read its owner and name.
	 */
	private static final class Attr implements Node {
		private final String owner;
		private final String name;

		Attr(String owner, String name) {
			this.owner = owner;
			this.name = name;
		}

		public Object eval(ExpressionContext c) {
			return c.getAttribute(owner, name);
		}
	}

	/** kind: ';' end of statement, 's' string, 'n' number, 'w' word, 'o' operator, '$' end of code. */
	private static final class Tok {
		private final char kind;
		private final String text;
		private final int line;

		Tok(char kind, String text, int line) {
			this.kind = kind;
			this.text = text;
			this.line = line;
		}
	}

	/**
	 * Blanks and // comments match without a capture group and so yield no token; groups 1 to 5
	 * are separator (newline or ;), string content without quotes, number, word and operator, in
	 * the order of KINDS. Two-character operators come first, so <= is not split in two.
	 */
	private static final Pattern TOKEN = Pattern.compile("[ \\t\\r\\f]+|//[^\\n]*|(\\n|;)|\"([^\"\\n]*)\""
			+ "|((?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)|([\\p{L}_][\\p{L}\\d_]*)|(:=|<=|>=|<>|[-+*/=<>(),.])");
	private static final String KINDS = ";snwo";
	private static final Set<String> OWNERS = Set.of("Model", "Entity", "EntityType", "Activity", "Resource");
	private static final Set<String> IF_ENDS = Set.of("ELSIF", "ELSE", "END");
	private static final Set<String> WHILE_ENDS = Set.of("END");
	private static final Set<String> CMP = Set.of("=", "<>", "<", "<=", ">", ">=");

	private List<Tok> toks;
	private int pos;

	/**
	 * Null code lexes as empty, giving an empty program whose evaluate returns null; the tokens
	 * are dropped afterwards because the closures hold all they need.
	 */
	public Expression(String code, boolean flag) {
		try {
			toks = lex(code == null ? "" : code);
			program = block(Set.of(), true);
			parsed = true;
		} catch (ExpressionException e) {
			parseError = e.getMessage();
		}
		toks = null;
	}

	/** The parse error text ("Line n: ..."), or null. */
	public String getParseError() {
		return parseError;
	}

	/**
	 * Runs the statements. Returns the value of a RETURN, or the value of the code when it is a single expression,
	 * else null. Throws ExpressionException for a run-time error.
	 */
	public Object evaluate(ExpressionContext context) {
		if (!parsed) throw new ExpressionException("The expression did not parse: " + parseError);
		Object[] ret = new Object[1];
		run(program, context, ret);
		return ret[0];
	}

	private static boolean run(Stmt[] block, ExpressionContext c, Object[] ret) {
		for (Stmt s : block)
			if (s.exec(c, ret)) return true;
		return false;
	}

	/**
	 * Each match starts where the last one ended, and only a newline advances the line count. The
	 * final '$' token lets the parser peek without bounds checks.
	 */
	private static List<Tok> lex(String s) {
		List<Tok> out = new ArrayList<>();
		Matcher m = TOKEN.matcher(s);
		int line = 1;
		for (int i = 0; i < s.length(); i = m.end()) {
			if (!m.region(i, s.length()).lookingAt())
				throw err(line, s.charAt(i) == '"' ? "unterminated string" : "unexpected character '" + s.charAt(i) + "'");
			for (int g = 1; g <= 5; g++)
				if (m.group(g) != null) out.add(new Tok(KINDS.charAt(g - 1), m.group(g), line));
			if ("\n".equals(m.group(1))) line++;
		}
		out.add(new Tok('$', "", line));
		return out;
	}

	// ---- parser

	private Tok peek() {
		return toks.get(pos);
	}

	private Tok next() {
		return toks.get(pos++);
	}

	private boolean is(char kind, String text) {
		return peek().kind == kind && peek().text.equals(text);
	}

	/**
	 * A separator token is reported as ; or as end of line, and a string is reported with its
	 * quotes.
	 */
	private ExpressionException expected(String what) {
		Tok t = peek();
		String found;
		switch (t.kind) {
			case '$':
				found = "end of code";
				break;
			case ';':
				found = t.text.equals(";") ? ";" : "end of line";
				break;
			case 's':
				found = '"' + t.text + '"';
				break;
			default:
				found = t.text;
				break;
		}
		return err(t.line, "expected " + what + ", found " + found);
	}

	private void expectSep() {
		if (peek().kind != ';') throw expected("; or end of line");
	}

	/**
	 * END and the keyword are two word tokens, as in END IF, and both are consumed; pos + 1 is in
	 * range because '$' always follows a word.
	 */
	private void expectEnd(String word) {
		if (!is('w', "END") || toks.get(pos + 1).kind != 'w' || !toks.get(pos + 1).text.equals(word))
			throw expected("END " + word);
		pos += 2;
	}

	/**
	 * Skips empty separators, then stops at end of code or before a word of ends, which the caller
	 * consumes. Only the first top-level statement may be a bare expression.
	 */
	private Stmt[] block(Set<String> ends, boolean top) {
		List<Stmt> list = new ArrayList<>();
		while (true) {
			while (peek().kind == ';') pos++;
			if (peek().kind == '$' || peek().kind == 'w' && ends.contains(peek().text)) return list.toArray(new Stmt[0]);
			list.add(statement(top && list.isEmpty()));
			if (peek().kind != '$') expectSep();
		}
	}

	private Stmt statement(boolean first) {
		Tok t = peek();
		int line = t.line;
		if (t.kind == 'w') switch (t.text) {
			case "IF":
				List<Node> conds = new ArrayList<>();
				List<Stmt[]> blocks = new ArrayList<>();
				do {
					conds.add(condition(next().text));
					expectSep();
					blocks.add(block(IF_ENDS, false));
				} while (is('w', "ELSIF"));
				if (is('w', "ELSE")) {
					pos++;
					expectSep();
					blocks.add(block(IF_ENDS, false));
				}
				expectEnd("IF");
				Node[] cs = conds.toArray(new Node[0]);
				Stmt[][] bs = blocks.toArray(new Stmt[0][]);
				// Runs the block of the first true condition; the extra block at index cs.length
				// exists only with ELSE. For example, IF/ELSIF/ELSE gives 2 conditions and 3
				// blocks, and if both conditions are false it runs bs[2].
				return (c, r) -> {
					for (int i = 0; i < cs.length; i++)
						if ((Boolean) cs[i].eval(c)) return run(bs[i], c, r);
					return bs.length > cs.length && run(bs[cs.length], c, r);
				};
			case "WHILE":
				Node cond = condition(next().text);
				expectSep();
				Stmt[] body = block(WHILE_ENDS, false);
				expectEnd("WHILE");
				// The condition is evaluated before every pass, and a RETURN in the body ends the
				// loop and propagates out.
				return (c, r) -> {
					while ((Boolean) cond.eval(c))
						if (run(body, c, r)) return true;
					return false;
				};
			case "RETURN":
				pos++;
				return returns(expr());
			// Reached when one of these words starts a statement, for example ELSE inside a WHILE
			// body, whose block stops only at END.
			case "END":
			case "ELSE":
			case "ELSIF":
				throw err(line, "unexpected " + t.text);
			default:
				break;
		}
		Node e = expr();
		if (is('o', ":=")) {
			if (!(e instanceof Attr)) throw err(line, "the target of := must be an attribute such as Model.X");
			Attr a = (Attr) e;
			pos++;
			Node v = expr();
			return (c, r) -> {
				c.setAttribute(a.owner, a.name, v.eval(c));
				return false;
			};
		}
		// A bare expression is kept only when nothing but separators follows it: code made only of
		// Model.X + 1 returns its value, while two bare expressions on two lines fail.
		int p = pos;
		while (toks.get(p).kind == ';') p++;
		if (!first || toks.get(p).kind != '$')
			throw err(line, "expected a statement, found an expression (use := to assign)");
		return returns(e);
	}

	private static Stmt returns(Node e) {
		return (c, r) -> {
			r[0] = e.eval(c);
			return true;
		};
	}

	/**
	 * The line is taken before parsing, so a non-boolean condition is reported where it starts.
	 */
	private Node condition(String keyword) {
		int line = peek().line;
		Node e = expr();
		return c -> bool(e.eval(c), line, keyword + " condition");
	}

	/**
	 * Precedence from loosest is OR, AND, NOT, one comparison, + and -, * and /, unary minus, then
	 * primary. The loops make the operators left-associative, and || skips the right operand once
	 * the left is TRUE.
	 */
	private Node expr() {
		Node l = and();
		while (is('w', "OR")) {
			int line = next().line;
			Node a = l, b = and();
			l = c -> bool(a.eval(c), line, "OR") || bool(b.eval(c), line, "OR");
		}
		return l;
	}

	private Node and() {
		Node l = not();
		while (is('w', "AND")) {
			int line = next().line;
			Node a = l, b = not();
			l = c -> bool(a.eval(c), line, "AND") && bool(b.eval(c), line, "AND");
		}
		return l;
	}

	/**
	 * The recursion lets NOT NOT x parse, and NOT binds looser than comparison, so NOT a = b means
	 * NOT (a = b).
	 */
	private Node not() {
		if (!is('w', "NOT")) return comparison();
		int line = next().line;
		Node a = not();
		return c -> !bool(a.eval(c), line, "NOT");
	}

	/**
	 * Allows at most one comparison: in 1 < 2 < 3 the second < is left over and fails as a missing
	 * separator.
	 */
	private Node comparison() {
		Node a = sum();
		if (peek().kind != 'o' || !CMP.contains(peek().text)) return a;
		Tok t = next();
		String op = t.text;
		int line = t.line;
		Node b = sum();
		if (op.equals("=")) return c -> equal(a.eval(c), b.eval(c), line, op);
		if (op.equals("<>")) return c -> !equal(a.eval(c), b.eval(c), line, op);
		IntPredicate p;
		switch (op) {
			case "<":
				p = r -> r < 0;
				break;
			case "<=":
				p = r -> r <= 0;
				break;
			case ">":
				p = r -> r > 0;
				break;
			default:
				p = r -> r >= 0;
				break;
		}
		return c -> p.test(order(a.eval(c), b.eval(c), line, op));
	}

	private Node sum() {
		Node l = product();
		while (is('o', "+") || is('o', "-")) {
			Tok t = next();
			Node a = l, b = product();
			// + concatenates when either side is a String, formatting the other side through text,
			// so "n=" + 3 gives n=3; - is always numeric.
			l = t.text.equals("-") ? arith(a, b, t.line, "-", (x, y) -> x - y) : c -> {
				Object x = a.eval(c), y = b.eval(c);
				if (x instanceof String || y instanceof String) return text(x) + text(y);
				return num(x, t.line, "+") + num(y, t.line, "+");
			};
		}
		return l;
	}

	private Node product() {
		Node l = unary();
		while (is('o', "*") || is('o', "/")) {
			Tok t = next();
			l = t.text.equals("*") ? arith(l, unary(), t.line, "*", (x, y) -> x * y)
					: arith(l, unary(), t.line, "/", (x, y) -> {
						if (y == 0) throw err(t.line, "division by zero");
						return x / y;
					});
		}
		return l;
	}

	/**
	 * Binds tighter than * and /, so -2*3 is (-2)*3, and the recursion lets --3 give 3.
	 */
	private Node unary() {
		if (!is('o', "-")) return primary();
		int line = next().line;
		Node a = unary();
		return c -> -num(a.eval(c), line, "-");
	}

	private Node primary() {
		Tok t = peek();
		switch (t.kind) {
			case 'n': {
				pos++;
				Double v = Double.valueOf(t.text);
				return c -> v;
			}
			case 's':
				pos++;
				return c -> t.text;
			case 'o':
				if (t.text.equals("(")) {
					pos++;
					Node e = expr();
					if (!is('o', ")")) throw expected(")");
					pos++;
					return e;
				}
				break;
			case 'w':
				if (t.text.equals("TRUE") || t.text.equals("FALSE")) {
					pos++;
					Boolean v = t.text.equals("TRUE");
					return c -> v;
				}
				// Reserved words cannot serve as names; they fall through to the "expected an
				// expression" error.
				if (t.text.matches("IF|ELSIF|ELSE|END|WHILE|RETURN|AND|OR|NOT")) break;
				pos++;
				// The word is already consumed: a following ( makes a call, no dot makes a
				// variable, and a dot makes an Owner.Name attribute limited to OWNERS.
				if (is('o', "(")) return call(t.text);
				if (!is('o', ".")) return c -> c.getVariable(t.text);
				if (!OWNERS.contains(t.text)) throw err(t.line, "unknown attribute owner " + t.text);
				pos++;
				if (peek().kind != 'w') throw expected("an attribute name after " + t.text + ".");
				return new Attr(t.text, next().text);
			default:
				break;
		}
		throw expected("an expression");
	}

	private Node call(String name) {
		pos++;
		List<Node> args = new ArrayList<>();
		if (!is('o', ")")) {
			args.add(expr());
			while (is('o', ",")) {
				pos++;
				args.add(expr());
			}
		}
		if (!is('o', ")")) throw expected(") or ,");
		pos++;
		Node[] argv = args.toArray(new Node[0]);
		// Arguments are evaluated left to right on every run and handed to the context as a list,
		// which is empty for f().
		return c -> {
			List<Object> values = new ArrayList<>(argv.length);
			for (Node n : argv) values.add(n.eval(c));
			return c.call(name, values);
		};
	}

	// ---- run time

	private static ExpressionException err(int line, String message) {
		return new ExpressionException("Line " + line + ": " + message);
	}

	private static Node arith(Node a, Node b, int line, String op, DoubleBinaryOperator f) {
		return c -> f.applyAsDouble(num(a.eval(c), line, op), num(b.eval(c), line, op));
	}

	private static String describe(Object v) {
		if (v instanceof String) return "the string \"" + v + '"';
		if (v instanceof Number) return "the number " + text(v);
		if (v instanceof Boolean) return "the boolean " + text(v);
		return v == null ? "no value" : "a " + v.getClass().getSimpleName();
	}

	private static double num(Object v, int line, String op) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		throw err(line, op + " needs a number, found " + describe(v));
	}

	private static boolean bool(Object v, int line, String op) {
		if (v instanceof Boolean) return (Boolean) v;
		throw err(line, op + " needs a boolean, found " + describe(v));
	}

	private static String text(Object v) {
		if (v instanceof Boolean) return (Boolean) v ? "TRUE" : "FALSE";
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			// Whole numbers under 1e15 in magnitude print without a fraction: 3.0 gives 3, 2.5
			// stays 2.5 and 1e15 gives 1.0E15.
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
		}
		return String.valueOf(v);
	}

	private static boolean equal(Object x, Object y, int line, String op) {
		// Numbers compare by double value, so an Integer 3 equals 3.0; mixed types, as in "3" = 3,
		// throw instead of giving FALSE.
		if (x instanceof Number && y instanceof Number) return ((Number) x).doubleValue() == ((Number) y).doubleValue();
		if (x instanceof String && y instanceof String || x instanceof Boolean && y instanceof Boolean) return x.equals(y);
		throw err(line, op + " cannot compare " + describe(x) + " with " + describe(y));
	}

	private static int order(Object x, Object y, int line, String op) {
		// Strings are ordered by String.compareTo, and booleans cannot be ordered.
		if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
		if (x instanceof String && y instanceof String) return ((String) x).compareTo((String) y);
		throw err(line, op + " cannot compare " + describe(x) + " with " + describe(y));
	}
}
