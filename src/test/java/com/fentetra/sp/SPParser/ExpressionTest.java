/*
 * Exercises the Expression parser and evaluator through a map-backed ExpressionContext. Code is
 * parsed in the constructor, which records success or the first parse error with its line.
 * evaluate then runs the parsed code against a context that supplies attributes, variables and
 * function calls. Tests cover statement programs, parse messages, run-time type and arithmetic
 * errors, and the model's use of the same parser for functions and branches.
 */
package com.fentetra.sp.SPParser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fentetra.intf.Activity;
import com.fentetra.intf.Branch;
import com.fentetra.intf.SIMPROCFactory;
import com.fentetra.intf.SIMPROCModel;

class ExpressionTest {

	/** Attributes in a map keyed "Owner.Name"; capacity is 4; Twice(x) doubles. */
	static class MapContext implements ExpressionContext {
		/**
		 * Keys join owner and name with a dot, such as Model.N; evaluate reads and writes
		 * attributes here, so a test can inspect results after a run.
		 */
		final Map<String, Object> attrs = new HashMap<>();

		public Object getAttribute(String owner, String name) {
			Object v = attrs.get(owner + "." + name);
			// Missing keys throw; runTimeErrorsThrow relies on this for Model.Missing.
			if (v == null) throw new ExpressionException("Unknown attribute " + owner + "." + name);
			return v;
		}

		public void setAttribute(String owner, String name, Object value) {
			attrs.put(owner + "." + name, value);
		}

		public Object getVariable(String name) {
			// Only capacity is known, as 4.0; any other name throws.
			if (name.equals("capacity")) return 4.0;
			throw new ExpressionException("Unknown name " + name);
		}

		public Object call(String name, List<Object> args) {
			// Ignores the name and doubles the first argument, which must be a Double.
			return 2 * (Double) args.get(0);
		}
	}

	private static Object run(String code, MapContext c) {
		Expression e = new Expression(code, false);
		// Fails with the parse error as the message if the code did not parse.
		assertTrue(e.parsed, e.getParseError());
		assertNull(e.getParseError());
		return e.evaluate(c);
	}

	@Test
	void programRunsStatementsAndReturns() {
		MapContext c = new MapContext();
		c.attrs.put("Model.N", 5.0);
		String code = "Model.Sum := 0; Model.I := 1\n"
				+ "// add 1..N\n"
				+ "WHILE Model.I <= Model.N\n"
				+ "  Model.Sum := Model.Sum + Model.I\n"
				+ "  Model.I := Model.I + 1\n"
				+ "END WHILE\n\n"
				+ "IF Model.Sum > 100 OR Model.Sum = 3\n  Entity.Kind := \"big\"\n"
				+ "ELSIF NOT Model.Sum < 15 AND Model.Sum <> 16\n  Entity.Kind := \"mid\" + Model.Sum\n"
				+ "ELSE\n  Entity.Kind := \"small\"\nEND IF\n"
				+ "Activity.P := -2 * 3 + 12 / (2 + 2) - -1 = -2 AND TRUE\n"
				+ "IF Model.N > 1; RETURN Twice(Model.Sum) + capacity; END IF\n"
				+ "RETURN 0";
		// Parsed separately so the same object can be evaluated a second time below.
		Expression e = new Expression(code, false);
		// Trace: the loop sums 1 to 5 into 15; IF fails; ELSIF holds, as NOT 15 < 15 and 15 <> 16,
		// giving "mid" + 15; P is -6 + 3 + 1 = -2, so = -2 AND TRUE is true; N > 1, so RETURN
		// Twice(15) + capacity = 30 + 4 = 34.
		assertEquals(34.0, run(code, c));
		assertEquals(15.0, c.attrs.get("Model.Sum"));
		assertEquals("mid15", c.attrs.get("Entity.Kind"));
		assertEquals(true, c.attrs.get("Activity.P"));
		// With N = 0 the loop never runs and Sum stays 0, both IF tests fail so Kind becomes
		// "small", and RETURN 0 gives 0.0.
		c.attrs.put("Model.N", 0.0);
		assertEquals(0.0, e.evaluate(c), "the same parsed code runs again with other values");
		assertEquals("small", c.attrs.get("Entity.Kind"));
		// a single bare expression is the value; code without RETURN gives null
		assertEquals(true, run("Model.N * 2 + 1.75E2 * 2 = 350 ", c));
		assertEquals(8.5, run("\n capacity * 2 + .5\n", c));
		assertNull(run("Model.X := 1", c));
	}

	@Test
	void parseErrorsNameLineAndToken() {
		assertParseError("IF Model.X > 1\n  Model.Y := 2\n", "Line 3: expected END IF, found end of code");
		assertParseError("WHILE TRUE\nModel.Y := 2\nEND IF", "Line 3: expected END WHILE, found END");
		assertParseError("Model.Y := 2 # 3", "Line 1: unexpected character '#'");
		assertParseError("Model.Y := 1\nModel.S := \"abc\n", "Line 2: unterminated string");
		assertParseError(":= 3", "Line 1: expected an expression, found :=");
		assertParseError("capacity := 3", "Line 1: the target of := must be an attribute such as Model.X");
		assertParseError("Model.Y := 1\nModel.Y = 2", "Line 2: expected a statement, found an expression (use := to assign)");
		assertParseError("Model.Y := (1 + 2", "Line 1: expected ), found end of code");
		assertParseError("Foo.Y := 1", "Line 1: unknown attribute owner Foo");
		assertParseError("IF TRUE Model.Y := 1 END IF", "Line 1: expected ; or end of line, found Model");
		// Comparisons do not chain: after 1 < 2 the parser expects the statement to end.
		assertParseError("RETURN 1 < 2 < 3", "Line 1: expected ; or end of line, found <");
		assertParseError("ELSE", "Line 1: unexpected ELSE");
		// Code that did not parse throws on evaluate instead of running.
		Expression bad = new Expression("IF", false);
		ExpressionException ex = assertThrows(ExpressionException.class, () -> bad.evaluate(new MapContext()));
		assertTrue(ex.getMessage().contains("did not parse"));
	}

	private static void assertParseError(String code, String message) {
		Expression e = new Expression(code, false);
		assertFalse(e.parsed, code);
		assertEquals(message, e.getParseError());
	}

	@Test
	void runTimeErrorsThrow() {
		MapContext c = new MapContext();
		c.attrs.put("Model.S", "a");
		assertRunError("RETURN Model.S * 2", c, "Line 1: * needs a number, found the string \"a\"");
		assertRunError("\nIF 1\nRETURN 2\nEND IF", c, "Line 2: IF condition needs a boolean, found the number 1");
		assertRunError("Model.S = 1", c, "Line 1: = cannot compare the string \"a\" with the number 1");
		// capacity - 4 is 0, so this fails only at run time.
		assertRunError("1 / (capacity - 4)", c, "Line 1: division by zero");
		assertRunError("Model.Missing + 1", c, "Unknown attribute Model.Missing");
		// + with a string concatenates left to right: "a" + 2 is "a2", then TRUE is appended.
		assertEquals("a2TRUE", run("Model.S + 2 + TRUE", c));
		assertEquals(true, run("Model.S < \"b\" AND FALSE = FALSE", c));
	}

	private static void assertRunError(String code, MapContext c, String message) {
		Expression e = new Expression(code, false);
		assertTrue(e.parsed, e.getParseError());
		assertEquals(message, assertThrows(ExpressionException.class, () -> e.evaluate(c)).getMessage());
	}

	@Test
	void modelValidatesCodeWithTheParser() {
		SIMPROCModel m = SIMPROCFactory.newModel("m");
		m.defineFunction("F", "Model.X := 1\nRETURN Model.X * 2");
		assertThrows(IllegalArgumentException.class, () -> m.defineFunction("G", "Model.X := 1"), "no RETURN");
		assertThrows(IllegalArgumentException.class, () -> m.defineFunction("H", "IF TRUE\nRETURN 1"));
		Branch b = (Branch) m.createActivity("B", "", Activity.ActivityType.BRANCH, m.getTopProcess(), true, true);
		// The branch keeps the parser's message, line included, for getExpressionError; unlike a
		// function, branch code needs no RETURN.
		assertFalse(b.isExpressionValid("IF TRUE\nModel.X := 1"));
		assertEquals("Line 2: expected END IF, found end of code", b.getExpressionError());
		assertTrue(b.isExpressionValid("Model.X := 1"));
	}
}
