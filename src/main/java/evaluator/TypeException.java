/*
 * Signals a failed type or member access, passing the stack and message to MathException.
 */
package evaluator;

public class TypeException extends MathException {
	public TypeException(Stack stk,String str) {
		super(stk,str);
	}
	
}
