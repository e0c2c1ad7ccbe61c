package evaluator;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The parser's rules and the lookup of names. */
public class ExpressionTest {
	public static class Robot {
		public int count = 3;
		public String name = "bob";
		public int twice(int x) { return 2 * x; }
		public String greet(String who, double times) { return who + times; }
	}

	/** A root with a public field, as the keyboard frame is */
	public static class Frame {
		public Robot robot = new Robot();
	}

	@BeforeEach
	void roots() {
		ObjectPath.setRoot(new Object[] {Math.class, new Frame()});
	}

	static Object eval(String s) throws Exception {
		return new Expression(s).evaluate();
	}

	static double value(String s) throws Exception {
		return new Expression(s).value();
	}

	@Test
	void precedenceAssociativityPowerAndUnaryMinus() throws Exception {
		assertEquals(7, value("1+2*3"));
		assertEquals(9, value("(1+2)*3"));
		assertEquals(3, value("10-4-3"));
		assertEquals(1, value("8/4/2"));
		assertEquals(512, value("2^3^2"), "power is right associative");
		assertEquals(-4, value("-2^2"), "and binds tighter than minus");
		assertEquals(0.5, value("2^-1"));
		assertEquals(3, value("--3"));
		assertEquals(2500, value("2.5e3"));
		assertEquals("ab3.0", eval("\"ab\" + 3"), "+ joins strings");
	}

	@Test
	void namesAreLookedUpWhenEvaluated() throws Exception {
		Expression e = new Expression("x*2");
		Variable.set("x", 3.0);
		assertEquals(6, e.value());
		Variable.set("x", 5.0);
		assertEquals(10, e.value());
		assertEquals(Math.PI, value("PI"), "a Class root's static field");
		Variable.set("PI", 3.0);
		assertEquals(3, value("PI"), "variables come first");
		Variable.remove("PI");
		Variable.remove("x");
		MathException unknown = assertThrows(MathException.class, () -> eval("x+1"));
		assertTrue(unknown.getMessage().contains("'x'"));
	}

	@Test
	void callsAndDottedAccess() throws Exception {
		assertEquals(4, value("sqrt(16)"));
		assertEquals(7, value("max(2, 7)"));
		assertEquals(3, eval("robot.count"), "an object root's field, then a field of that");
		assertEquals(8, eval("robot.twice(4)"), "numbers are converted to the parameter type");
		assertEquals("bob!", eval("robot.name + \"!\""));
		assertEquals("hi2.0", eval("robot.greet(\"hi\", 1+1)"));
		assertEquals(3, eval("robot.name.length()"));
		assertThrows(TypeException.class, () -> eval("robot.missing"));
		assertThrows(TypeException.class, () -> eval("robot.twice(1, 2)"));
		assertThrows(TypeException.class, () -> eval("robot.twice(\"one\")"));
		assertThrows(MathException.class, () -> eval("nosuch(1)"));
		assertThrows(TypeException.class, () -> value("robot.name"), "not a number");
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
		Variable.remove("y");
	}

	@Test
	void badTextIsAParseException() {
		for (String bad : new String[] {"2*", "(1+2", "1 2", "3 $ 4", "\"open", "robot.", "max(1,", ""}) {
			MathException e = assertThrows(MathException.class, () -> new Expression(bad), bad);
			assertTrue(e instanceof ParseException, bad);
		}
	}
}
