/*
 * Tests how Expression parses operator precedence and how names resolve through the ObjectPath
 * roots and the shared Variable table. Before each test the roots are reset to Math's statics and
 * a fresh Frame, whose public fields stand for the keyboard frame's. Statement assignments write
 * into the static Variable table, so a test cleans up the names it sets.
 */
package evaluator;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The parser's rules and the lookup of names that the script console doesn't reach. */
public class ExpressionTest {
	public static class Robot {
		public int twice(int x) { return 2 * x; }
	}

	/** A root with a public field, as the keyboard frame is */
	public static class Frame {
		public Robot robot = new Robot();
		public Robot none;
	}

	@BeforeEach
	void roots() {
		// ObjectPath.roots is static and shared by every test, so it is reset before each one.
		ObjectPath.setRoot(new Object[] {Math.class, new Frame()});
	}

	static Object eval(String s) throws Exception {
		return new Expression(s).evaluate();
	}

	@Test
	void powerIsRightAssociativeAndBindsTighterThanMinus() throws Exception {
		// 2^3^2 groups to the right as 2^(3^2) = 2^9 = 512; grouping to the left would give 8^2 =
		// 64.
		assertEquals(512, new Expression("2^3^2").value());
		assertEquals(-4, new Expression("-2^2").value());
	}

	@Test
	void dottedCallsConvertNumbers() throws Exception {
		// The literal 4 is a Double, so the exact first pass rejects twice(int), and the second
		// pass converts it to an Integer.
		assertEquals(8, eval("robot.twice(4)"), "numbers are converted to the parameter type");
		assertThrows(TypeException.class, () -> eval("robot.twice(\"one\")"));
		assertThrows(TypeException.class, () -> eval("none.robot"), "a field of a null value");
	}

	@Test
	void statementsAssignOnlyWhatEvaluates() throws Exception {
		assertEquals(5.0, new Statement("y = 2+3").evaluate());
		assertEquals(5.0, Variable.table.get("y"));
		assertEquals(10.0, new Statement("y = y*2").evaluate(), "the target may be read");
		Statement bad = new Statement("z = nosuchname");
		assertNull(Variable.table.get("z"), "the placeholder is removed after parsing");
		assertThrows(MathException.class, bad::evaluate);
		assertNull(Variable.table.get("z"));
		// Lookup checks variables before roots, so a leftover y would hide any root field of that
		// name in later tests.
		Variable.remove("y");
	}
}
