/*
 * Checks how Harmony and Sequence.SimpleSequence cut out the items sounding in a time window, how
 * JazzMemory.JazzContext measures its distance from another context, and what
 * JazzMemory.createMemory banks. The helpers build a Harmony from chord symbols and beat
 * durations, print one back as symbols plus durations, and build a context with one-beat previous
 * notes. The tests pass these to the methods under test and compare the results.
 */
package jalrelio.learning;

import static org.junit.jupiter.api.Assertions.*;

import jalrelio.Chord;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Harmony and Sequence slices, and the jazz memory's contexts. */
public class LearningTest {
	/**
	 * Reads the arguments as symbol and duration pairs; halving the length drops an unpaired last
	 * argument, so ("C", 2, "F", 2) gives C and F with durations [2.0, 2.0].
	 */
	static Harmony harmony(Object... chordsAndDurations) {
		Harmony h = new Harmony();
		h.durations = new float[chordsAndDurations.length / 2];
		for (int i = 0; i < h.durations.length; i++) {
			h.chords.add(new Chord((String) chordsAndDurations[2 * i]));
			h.durations[i] = ((Number) chordsAndDurations[2 * i + 1]).floatValue();
		}
		return h;
	}

	/**
	 * Joins the symbols with spaces, trims the last one and appends the durations array, as in "C
	 * F [1.0, 1.0]".
	 */
	static String symbols(Harmony h) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < h.chords.size(); i++)
			b.append(h.chord(i).getSymbol()).append(' ');
		return b.toString().trim() + " " + Arrays.toString(h.durations);
	}

	@Test
	void harmonyDuringSlicesTheChordsPlayingThen() {
		Harmony h = harmony("C", 2, "F", 2, "G7", 2);
		assertEquals(1, h.indexAtTime(2.5f));
		// Time 6 is the end of the three two-beat chords, so no chord is playing there.
		assertEquals(-1, h.indexAtTime(6));
		assertEquals("C F [1.0, 1.0]", symbols(h.during(1, 2)));
		// The window 0.5 to 4.5 cuts C to 1.5 beats (0.5 to 2), keeps F whole and cuts G7 to 0.5
		// (4 to 4.5).
		assertEquals("C F G7 [1.5, 2.0, 0.5]", symbols(h.during(0.5f, 4)));
		assertEquals("F [1.0]", symbols(h.during(2.5f, 1)));
		assertEquals("F G7 [1.0, 2.0]", symbols(h.during(3, 3)), "to the very end");
	}

	@Test
	void sequenceDuringSlicesItsItemsTheSameWay() {
		Sequence.SimpleSequence s = new Sequence.SimpleSequence();
		s.vector.addAll(Arrays.asList("a", "b", "c"));
		s.durations = new float[] {2, 2, 2};
		assertEquals(0, s.indexAtTime(1));
		assertEquals(1, s.indexAtTime(2));
		assertEquals(-1, s.indexAtTime(6));
		Sequence.SimpleSequence d = (Sequence.SimpleSequence) s.during(1, 2);
		assertEquals("[a, b] [1.0, 1.0]", d.vector + " " + Arrays.toString(d.durations));
		d = (Sequence.SimpleSequence) s.during(2.5f, 1);
		assertEquals("[b] [1.0]", d.vector + " " + Arrays.toString(d.durations));
		d = (Sequence.SimpleSequence) s.during(1, 4);
		assertEquals("[a, b, c] [1.0, 2.0, 1.0]", d.vector + " " + Arrays.toString(d.durations));
		d = (Sequence.SimpleSequence) s.during(4, 2);
		assertEquals("[c] [2.0]", d.vector + " " + Arrays.toString(d.durations), "to the very end");
	}

	static JazzMemory.JazzContext context(Harmony h, int... previousNotes) {
		JazzMemory.JazzContext c = new JazzMemory.JazzContext();
		c.harmony = h;
		// Each previous note lasts one beat at velocity 64, so mine's last note is 64.
		c.previous = new Phrase();
		for (int n : previousNotes)
			c.previous.appendNote(n, 1, 64);
		return c;
	}

	@Test
	void contextDistanceWeighsKeysTypesOffsetsAndThePreviousNote() {
		JazzMemory.JazzContext mine = context(harmony("C", 2, "F", 2), 60, 62, 64);
		assertEquals(-64, mine.distanceFromTarget(context(harmony("C", 2, "F", 2))), 0.001, "the last note of the previous phrase");
		assertEquals(436, mine.distanceFromTarget(context(harmony("D", 2, "F", 2))), 0.001, "a key mismatch is farther");
		assertEquals(36, mine.distanceFromTarget(context(harmony("Cm", 2, "F", 2))), 0.001, "a type one step away");
		assertEquals(-63.8, mine.distanceFromTarget(context(harmony("C", 1, "C", 1, "F", 2))), 0.001, "index offsets");
		assertEquals(436.1, mine.distanceFromTarget(context(harmony("C", 2, "F", 2, "G", 2))), 0.001, "past its end, the last chord holds");
		assertEquals(Double.MAX_VALUE, mine.distanceFromTarget(c -> 0));
	}

	@Test
	void aFragmentInTheLeadingRestOrAtTheEndIsEmpty() {
		Phrase p = new Phrase();
		// The rest fills beat 0 to 1 and the note beat 1 to 2, so one fragment starts inside the
		// rest and the other at the end.
		p.restBefore = 1;
		p.appendNote(60, 1, 64);
		assertTrue(p.getFragment(0.5f, 1).isEmpty());
		assertTrue(p.getFragment(2, 1).isEmpty());
	}

	/**
	 * The subclass exists only to read the memories vector.
	 */
	static class Bank extends JazzMemory {
		Vector banked() {
			return memories;
		}
	}

	@Test
	void createMemoryBanksThePhraseWithItsContext() {
		Bank bank = new Bank();
		Phrase phrase = new Phrase(), before = new Phrase(), after = new Phrase();
		phrase.appendNote(67, 1, 90);
		Harmony h = harmony("G7", 4).during(1, 2);
		bank.createMemory(phrase, before, after, h, "artist", "song", "swing", 160, 60, 0.5f);
		assertEquals(1, bank.banked().size());
		// Each banked memory is an Object array with the JazzContent first and the JazzContext
		// second.
		Object[] m = (Object[]) bank.banked().get(0);
		assertSame(phrase, ((JazzMemory.JazzContent) m[0]).phrase);
		JazzMemory.JazzContext c = (JazzMemory.JazzContext) m[1];
		assertSame(h, c.harmony);
		assertSame(before, c.previous);
		assertEquals(160, c.tempo);
		assertEquals("swing", c.style);
	}
}
