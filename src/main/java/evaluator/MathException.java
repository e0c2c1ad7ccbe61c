package evaluator;

/**
 * Signals an expression that cannot be evaluated. The stack is the one in use when it happened,
 * or null outside evaluation.
 */
public class MathException extends Exception {
	Stack stack;
	public MathException(Stack stk,String str) {
		super(str);
		stack = stk;
	}
}
