package evaluator;

import java.util.Vector;

/**
 * The operand stack on which an expression's operators run.
 */
public class Stack {
	Vector items = new Vector();

	public void push(Object o) {
		items.add(o);
	}

	public Object pop() throws StackException {
		if (items.isEmpty())
			throw new StackException("Missing operand");
		return items.remove(items.size()-1);
	}
}
