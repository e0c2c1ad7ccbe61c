package evaluator;

import java.util.Hashtable;

/**
 * The shared store of named variables that expressions read and statements assign.
 */
public class Variable {
	/** Values by name */
	public static Hashtable table = new Hashtable();

	public static void set(String name, Object value) {
		table.put(name, value);
	}

	public static void remove(String name) {
		table.remove(name);
	}
}
