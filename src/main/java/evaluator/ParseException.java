package evaluator;

/**
 * Signals text that is not a well-formed expression.
 */
public class ParseException extends MathException {
	public ParseException(String str) {
		super(null,str);
	}
}
