/*
 * Stand-in for the outside library "sanjay", which can't be had: a bank of contents remembered
 * with their contexts, with only the members this project calls.
 */
package sanjay;

import java.util.Vector;

public class ContextMemoryBank {
	/** The banked memories, each a two-element array {Content, Context} */
	protected Vector memories = new Vector();

	public void createMemory(Content content, Context context) {
		memories.add(new Object[] {content, context});
	}

	/** Where and when a content was met */
	public interface Context {
		double distanceFromTarget(Context c);
	}

	/** What is remembered */
	public interface Content {
	}
}
