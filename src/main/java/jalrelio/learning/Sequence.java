package jalrelio.learning;

import java.util.Arrays;
import java.util.Vector;

public abstract class Sequence {

	protected abstract Vector getItems();
	protected abstract float[] getDurations();
	
	/**
	 * Sums the durations before index, so index 0 gives 0. An index past the array end throws.
	 */
	protected float timeTillStartOf(int index) {
		float f = 0;
		float[] d = getDurations();
		for(int i=0;i<index;i++) {
			f += d[i];
		}
		return f;
	}
	
	/**
	 * The index of the item playing at time: the items that have finished by then are skipped. With
	 * durations {2,2}, time 1 gives 0, time 2 gives 1 and time 4, the end, gives -1.
	 */
	public int indexAtTime(float time) {
		float[] durations = getDurations();
		int i = -1;
		while (i+1 < durations.length && (time >= durations[i+1])) {
			i++;
			time -= durations[i];
		}
		i++;
		if(i>=durations.length)
			return -1;
		return i;
	}
	
	public Sequence during(float time, float duration) {
		float[] durations = getDurations();
		int si = indexAtTime(time);
		float st = timeTillStartOf(si);
		// The part of the first item that is left after time.
		float firstd = st+durations[si]-time;
		
		// Assuming front chord is at least partially in duration of desired section...
		// An interval ending at the end of the sequence ends in its last item
		int ei = indexAtTime(time+duration);
		if (ei < 0) ei = durations.length-1;
		float et = timeTillStartOf(ei);
		float lastd = time+duration-et;
		
		// Always at least one slot, even when both times fall in the same item.
		int ln = Math.max(ei-si+1, 1);
		Object[] ch = new Object[ln];
		float[] d = new float[ln];
		for(int i=si;i<=ei;i++) {
			ch[i-si] = getItems().get(i);
			// A single item takes the whole requested duration.
			if(i==si && i==ei) {
				d[0] = duration;
			} else if(i==si) {
				d[0] = firstd;
			} else if(i==ei) {
				d[ei-si] = lastd;
			} else {
				d[i-si] = durations[i];
			}
		}
		
		SimpleSequence result = new SimpleSequence();
		Vector v = new Vector();
		v.addAll(Arrays.asList(ch));
		result.getItems().addAll(v);
		result.durations = d;
		return result;

	}
	/**
	 * Durations start empty. during() replaces them to match the items it adds.
	 */
	protected static class SimpleSequence extends Sequence {
		Vector vector = new Vector();
		float[] durations = new float[0];
		protected Vector getItems() {
			return vector;
		}

		protected float[] getDurations() {
			return durations;
		}
	}
}
