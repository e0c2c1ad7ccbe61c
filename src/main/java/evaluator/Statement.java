package evaluator;

/**
 * A mathematical statement.
 * This is a possible assignment
 * of an expression to a variable.
 * If such an assignment is present, the
 * variable name is stored in a field.
 * If no such assignment is present, the
 * left field is null.
 */
public class Statement {

	/** The full text of the original statement */
	String string;
	/** The expression */
	Expression expr;
	/** the assignment, or null if none */
	String left = null;

	/** 
	 * Create a statement from a text string. 
	 * @throws ParseException if it is a bad expression
	 */
	public Statement(String s) throws ParseException  {
		string = s;
		strip();
		s = string;
		// The first '=' splits target from expression, so any later '=' stays in the expression
		// text.
		int eq = s.indexOf('=');
		left = null;
		if (eq >= 0) {
			// There is an assignment operator
			left = s.substring(0, eq).trim();
			s = s.substring(eq + 1).trim();
		}
		// Add dummy variable for left hand side of statement
		// to allow expression to parse correctly.
		boolean needDummyVar = (left != null) && (Variable.table.get(left) == null);

		// A placeholder lets the target name parse as a variable. It is removed again afterwards,
		// and an existing variable is left untouched.
		if (needDummyVar)
			Variable.set(left, "");
		try {
			expr = new Expression(s);
		} finally {
			if (needDummyVar)
				Variable.remove(left);
		}
	}

	/** Evaluate the statement, performing any requested assignment */
	public Object evaluate() throws MathException, StackException {
		// The assignment happens only after evaluation succeeds, so a throwing expression leaves
		// the variable unchanged.
		Object ans = expr.evaluate();
		if (left != null) {
			// There is an assignent operation - perform it
			set(left, ans);
		}
		return ans;
	}

	/** Perform (or override) the assignment operator with this symbol */
	public void set(String vname, Object value) throws EquationException {
		Variable.set(vname, value);
	}

	/**
	 * Returns the name with ignorable characters dropped. Returns null for empty text, a bad first
	 * character, or any character that is neither an identifier part nor '.'.
	 */
	String makeword(String s) {
		if (s.length() == 0)
			return null;
		String n = new String();

		char c = s.charAt(0);
		if (!Character.isJavaIdentifierStart(c))
			return null;
		n += c;
		for (int i = 1; i < s.length(); i++) {
			c = s.charAt(i);
			if (Character.isIdentifierIgnorable(c))
				continue;
			if (!(Character.isJavaIdentifierPart(c) || (c == '.')))
				return null;
			n += c;
		}
		return n;
	}
	/** Return the standard definition of this statement (the
	  * original string with whitespace, semicolons and newlines stripped off the ends)
	  */
	public String getDefinition() {
		return string;
	}

	/**
	 * Repeats until nothing changes, so "; x ;;" ends as "x".
	 */
	public void strip() {
		String oldString = string;
		string = string.trim();
		if ((string.startsWith(";") || string.startsWith("\n")))
			string = string.substring(1);
		if ((string.endsWith(";") || string.endsWith("\n")))
			string = string.substring(0, string.length() - 1);
		if (!string.equals(oldString))
			strip();
	}

}
