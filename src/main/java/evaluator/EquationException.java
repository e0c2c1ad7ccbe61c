package evaluator;

/**
 * Signals an assignment that cannot be performed.
 */
public class EquationException extends MathException {
	public EquationException(String str) {
		super(null,str);
	}
}
