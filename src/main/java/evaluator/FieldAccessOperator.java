/*
 * Pops an object and pushes the value of its public field named at construction, looked up by
 * reflection on the object's runtime class.
 */
package evaluator;

public class FieldAccessOperator implements Operator {
	String fieldName;
	public FieldAccessOperator(String fieldName) {
		this.fieldName = fieldName;
	}
	public void doStackOp(Stack stack) throws MathException, StackException {
		Object o = stack.pop();
		try {
			stack.push(o.getClass().getField(fieldName).get(o));
		}
		catch(Exception x) {
			// Any failure, including a popped null, becomes a TypeException.
			throw new TypeException(stack,"Cannot access field '"+fieldName+"' in object '"+o+"' :\n"+x.toString());
		}		
	}
	public int getStackCount() { return 0; }
}
