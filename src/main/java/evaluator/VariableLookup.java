package evaluator;

/**
 * An object that can substitute for the Variable class.
 * For example, it provides access to private or dynamically created
 * variables such as in a client-server application.
 */
public interface VariableLookup {
	/** Get the value of a variable, as an object */
	public Object getVariableValue(String name);
}
