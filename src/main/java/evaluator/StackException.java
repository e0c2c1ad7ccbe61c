package evaluator;

/**
 * Signals an operator that finds too few operands on the stack.
 */
public class StackException extends Exception {
	public StackException(String str) {
		super(str);
	}
}
