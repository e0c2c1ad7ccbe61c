package evaluator;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resolves the names in an expression that are not variables. Each root is searched in turn: a
 * Class root offers its public static fields and methods, any other root its public fields and
 * methods.
 */
public class ObjectPath {
	static Object[] roots = new Object[0];
	/** Candidate methods by class, name and argument count, as getMethods is slow */
	static Hashtable methodCache = new Hashtable();

	public static void setRoot(Object[] r) {
		roots = r;
	}

	/** The value of a name: a variable, else a field of the first root that has one */
	public static Object lookup(String name, Stack stack) throws MathException {
		Object v = Variable.table.get(name);
		if (v != null)
			return v;
		for (int i = 0; i < roots.length; i++) {
			Object root = roots[i];
			Class c = (root instanceof Class) ? (Class)root : root.getClass();
			try {
				Field f = c.getField(name);
				if (root instanceof Class && !Modifier.isStatic(f.getModifiers()))
					continue;
				return f.get(root instanceof Class ? null : root);
			}
			catch (NoSuchFieldException x) {
			}
			catch (IllegalAccessException x) {
				throw new TypeException(stack, "Cannot read '"+name+"': "+x);
			}
		}
		throw new MathException(stack, "Unknown name '"+name+"'");
	}

	/** Calls the named function on the first root that has one taking args */
	public static Object call(String name, Object[] args, Stack stack) throws MathException {
		for (int i = 0; i < roots.length; i++) {
			Object root = roots[i];
			Class c = (root instanceof Class) ? (Class)root : root.getClass();
			if (candidates(c, name, args.length, root instanceof Class).length > 0)
				return invoke(root, name, args, stack);
		}
		throw new MathException(stack, "Unknown function '"+name+"'");
	}

	/**
	 * Calls a public method of target, or a static one when target is a Class. The method is chosen
	 * by name and argument count, preferring one whose parameter types the arguments already have;
	 * numbers are converted to the parameter types. A void method gives null.
	 */
	public static Object invoke(Object target, String name, Object[] args, Stack stack) throws MathException {
		boolean statics = target instanceof Class;
		Class c = statics ? (Class)target : target.getClass();
		Method[] m = candidates(c, name, args.length, statics);
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < m.length; i++) {
				Object[] a = convert(args, m[i].getParameterTypes(), pass == 0);
				if (a == null)
					continue;
				try {
					return m[i].invoke(statics ? null : target, a);
				}
				catch (InvocationTargetException x) {
					throw new TypeException(stack, name+" failed: "+x.getCause());
				}
				catch (IllegalAccessException x) {
					throw new TypeException(stack, "Cannot call '"+name+"': "+x);
				}
			}
		}
		throw new TypeException(stack, "No method '"+name+"' in "+c.getName()+" takes "+args.length+" such arguments");
	}

	static Method[] candidates(Class c, String name, int argc, boolean statics) {
		String key = c.getName()+"."+name+"/"+argc+(statics ? "s" : "");
		Method[] m = (Method[])methodCache.get(key);
		if (m == null) {
			Vector v = new Vector();
			Method[] all = c.getMethods();
			for (int i = 0; i < all.length; i++) {
				if (all[i].getName().equals(name) && all[i].getParameterTypes().length == argc
						&& (!statics || Modifier.isStatic(all[i].getModifiers()))) {
					// public methods of a package-private class need this to be called from here
					all[i].setAccessible(true);
					v.add(all[i]);
				}
			}
			m = (Method[])v.toArray(new Method[v.size()]);
			methodCache.put(key, m);
		}
		return m;
	}

	/** The arguments as the given types, or null if one does not fit */
	static Object[] convert(Object[] args, Class[] types, boolean exact) {
		Object[] a = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Class t = types[i];
			Object o = args[i];
			if (o instanceof Number && (t.isPrimitive() || Number.class.isAssignableFrom(t))) {
				Number n = (Number)o;
				if (t == Double.TYPE || t == Double.class) a[i] = new Double(n.doubleValue());
				else if (t == Integer.TYPE || t == Integer.class) a[i] = new Integer(n.intValue());
				else if (t == Long.TYPE || t == Long.class) a[i] = new Long(n.longValue());
				else if (t == Float.TYPE || t == Float.class) a[i] = new Float(n.floatValue());
				else if (t == Short.TYPE || t == Short.class) a[i] = new Short(n.shortValue());
				else if (t == Byte.TYPE || t == Byte.class) a[i] = new Byte(n.byteValue());
				else if (t.isInstance(o)) a[i] = o;
				else return null;
				// the first pass takes only methods that need no conversion
				if (exact && a[i].getClass() != o.getClass()) return null;
			}
			else if (t == Boolean.TYPE && o instanceof Boolean) a[i] = o;
			else if (!t.isPrimitive() && (o == null || t.isInstance(o))) a[i] = o;
			else return null;
		}
		return a;
	}
}
