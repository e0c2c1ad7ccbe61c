package evaluator;

import java.util.Vector;

/**
 * An infix expression, parsed once into operators in postfix order and evaluated on a stack as
 * often as needed. Names are resolved when the expression is evaluated, so variables set after
 * parsing are seen.
 * Syntax: numbers, "strings", + - * / and ^ (power, right associative), unary minus,
 * parentheses, names, calls f(a, b), fields a.b and methods a.b(c).
 */
public class Expression {
	/** The operators in evaluation order */
	Vector operators = new Vector();
	/** Tokens of the text: Double, String literal (as char[]) or name/symbol (as String) */
	Vector tokens = new Vector();
	int pos = 0;

	/**
	 * Parse an expression.
	 * @throws ParseException if it is a bad expression
	 */
	public Expression(String s) throws ParseException {
		tokenize(s);
		parseSum();
		if (pos < tokens.size())
			throw new ParseException("Unexpected '"+token(pos)+"'");
	}

	/** Evaluate, returning the object left on the stack */
	public Object evaluate() throws MathException, StackException {
		Stack stack = new Stack();
		for (int i = 0; i < operators.size(); i++)
			((Operator)operators.get(i)).doStackOp(stack);
		return stack.pop();
	}

	/** Evaluate as a number */
	public double value() throws MathException, StackException {
		Object o = evaluate();
		if (!(o instanceof Number))
			throw new TypeException(null, "Not a number: "+o);
		return ((Number)o).doubleValue();
	}

	void tokenize(String s) throws ParseException {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isDigit(c) || (c == '.' && i+1 < s.length() && Character.isDigit(s.charAt(i+1)))) {
				while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
					i++;
				try {
					tokens.add(Double.valueOf(s.substring(start, i)));
				} catch (NumberFormatException x) {
					throw new ParseException("Bad number '"+s.substring(start, i)+"'");
				}
			} else if (c == '"') {
				i = s.indexOf('"', i+1);
				if (i < 0)
					throw new ParseException("Unterminated string");
				tokens.add(s.substring(start+1, i++).toCharArray());
			} else if (Character.isJavaIdentifierStart(c)) {
				while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i)))
					i++;
				tokens.add(s.substring(start, i));
			} else if ("+-*/^(),.".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else {
				throw new ParseException("Unexpected character '"+c+"'");
			}
		}
	}

	String token(int i) {
		Object t = tokens.get(i);
		return (t instanceof char[]) ? "\""+new String((char[])t)+"\"" : t.toString();
	}

	boolean next(String symbol) {
		if (pos < tokens.size() && symbol.equals(tokens.get(pos))) {
			pos++;
			return true;
		}
		return false;
	}

	void expect(String symbol) throws ParseException {
		if (!next(symbol))
			throw unexpected(symbol);
	}

	ParseException unexpected(String wanted) {
		if (pos >= tokens.size())
			return new ParseException("Unexpected end of expression, expected "+wanted);
		return new ParseException("Unexpected '"+token(pos)+"', expected "+wanted);
	}

	String name() {
		Object t = pos < tokens.size() ? tokens.get(pos) : null;
		if (t instanceof String && Character.isJavaIdentifierStart(((String)t).charAt(0))) {
			pos++;
			return (String)t;
		}
		return null;
	}

	void parseSum() throws ParseException {
		parseProduct();
		while (true) {
			if (next("+")) { parseProduct(); operators.add(new Arithmetic('+')); }
			else if (next("-")) { parseProduct(); operators.add(new Arithmetic('-')); }
			else return;
		}
	}

	void parseProduct() throws ParseException {
		parseUnary();
		while (true) {
			if (next("*")) { parseUnary(); operators.add(new Arithmetic('*')); }
			else if (next("/")) { parseUnary(); operators.add(new Arithmetic('/')); }
			else return;
		}
	}

	void parseUnary() throws ParseException {
		if (next("-")) {
			parseUnary();
			operators.add(new Negate());
		} else if (next("+")) {
			parseUnary();
		} else {
			parsePostfix();
			// right associative, and binds tighter than a unary minus before it: -2^2 is -4
			if (next("^")) {
				parseUnary();
				operators.add(new Arithmetic('^'));
			}
		}
	}

	void parsePostfix() throws ParseException {
		parsePrimary();
		while (next(".")) {
			String n = name();
			if (n == null)
				throw unexpected("a name");
			if (next("("))
				operators.add(new Call(n, parseArguments(), true));
			else
				operators.add(new FieldAccessOperator(n));
		}
	}

	void parsePrimary() throws ParseException {
		Object t = pos < tokens.size() ? tokens.get(pos) : null;
		String n = name();
		if (n != null) {
			if (next("("))
				operators.add(new Call(n, parseArguments(), false));
			else
				operators.add(new Name(n));
		} else if (t instanceof Double) {
			pos++;
			operators.add(new Constant(t));
		} else if (t instanceof char[]) {
			pos++;
			operators.add(new Constant(new String((char[])t)));
		} else if (next("(")) {
			parseSum();
			expect(")");
		} else {
			throw unexpected("a value");
		}
	}

	/** Parses the arguments after '(' up to ')', returning their count */
	int parseArguments() throws ParseException {
		if (next(")"))
			return 0;
		int n = 0;
		do {
			parseSum();
			n++;
		} while (next(","));
		expect(")");
		return n;
	}

	/** Pushes a number or string */
	static class Constant implements Operator {
		Object value;
		Constant(Object value) { this.value = value; }
		public void doStackOp(Stack stack) { stack.push(value); }
		public int getStackCount() { return 1; }
	}

	/** Pushes the value of a variable or of a root's field */
	static class Name implements Operator {
		String name;
		Name(String name) { this.name = name; }
		public void doStackOp(Stack stack) throws MathException {
			stack.push(ObjectPath.lookup(name, stack));
		}
		public int getStackCount() { return 1; }
	}

	/** Calls a root's function, or with a target a method of the object below the arguments */
	static class Call implements Operator {
		String name;
		int argc;
		boolean hasTarget;
		Call(String name, int argc, boolean hasTarget) {
			this.name = name;
			this.argc = argc;
			this.hasTarget = hasTarget;
		}
		public void doStackOp(Stack stack) throws MathException, StackException {
			Object[] args = new Object[argc];
			for (int i = argc-1; i >= 0; i--)
				args[i] = stack.pop();
			if (!hasTarget) {
				stack.push(ObjectPath.call(name, args, stack));
				return;
			}
			Object target = stack.pop();
			if (target == null)
				throw new TypeException(stack, "Cannot call '"+name+"' on null");
			stack.push(ObjectPath.invoke(target, name, args, stack));
		}
		public int getStackCount() { return hasTarget ? -argc : 1-argc; }
	}

	/** + - * / ^ on numbers */
	static class Arithmetic implements Operator {
		char op;
		Arithmetic(char op) { this.op = op; }
		public void doStackOp(Stack stack) throws MathException, StackException {
			Object b = stack.pop();
			Object a = stack.pop();
			if (!(a instanceof Number) || !(b instanceof Number))
				throw new TypeException(stack, "Cannot apply '"+op+"' to "+a+" and "+b);
			double x = ((Number)a).doubleValue(), y = ((Number)b).doubleValue();
			double r;
			switch (op) {
				case '+': r = x+y; break;
				case '-': r = x-y; break;
				case '*': r = x*y; break;
				case '/': r = x/y; break;
				default: r = Math.pow(x, y);
			}
			stack.push(new Double(r));
		}
		public int getStackCount() { return -1; }
	}

	/** Unary minus */
	static class Negate implements Operator {
		public void doStackOp(Stack stack) throws MathException, StackException {
			Object a = stack.pop();
			if (!(a instanceof Number))
				throw new TypeException(stack, "Cannot negate "+a);
			stack.push(new Double(-((Number)a).doubleValue()));
		}
		public int getStackCount() { return 0; }
	}
}
