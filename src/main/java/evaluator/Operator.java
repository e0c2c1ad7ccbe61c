package evaluator;

/**
 * One step of an evaluated expression, working on the operand stack.
 */
public interface Operator {
	/** Pop the operands, if any, and push the result */
	public void doStackOp(Stack stack) throws MathException, StackException;
	/** The change in the stack's size made by doStackOp: pushes less pops */
	public int getStackCount();
}
