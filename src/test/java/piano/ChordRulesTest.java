/*
 * Tests ChordAnalyser, which names the keys held on a PianoPanel, and ChordSelect, which builds a
 * Chord from list choices. A single piano and analyser are built once on the event thread and
 * shared by all tests. names clears every held key, holds the given MIDI keys, sets guessRoot and
 * slash, and returns getChords as a list, or null when getChords gives null. The tests then
 * compare the names, symbols, type indices, degree sums and chord notes.
 */
package piano;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.Chord;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How held keys are named, and which chord types the chord player's names give. */
public class ChordRulesTest {
	static PianoPanel piano;
	static ChordAnalyser analyser;

	@BeforeAll
	static void keyboard() {
		piano = edt(() -> new PianoPanel());
		analyser = edt(() -> new ChordAnalyser());
		// The analyser reads the held keys from this piano.
		analyser.piano = piano;
	}

	static List<String> names(boolean guessRoot, boolean slash, int... keys) {
		Arrays.fill(piano.isHeld, false);
		for (int k : keys)
			piano.isHeld[k] = true;
		analyser.guessRoot = guessRoot;
		analyser.slash = slash;
		String[] n = analyser.getChords();
		return n == null ? null : Arrays.asList(n);
	}

	@Test
	void patternsAreNamedFromTheRootShortestFirst() {
		assertEquals("C", names(false, false, 60, 64, 67).get(0));
		assertEquals("Am", names(false, false, 57, 60, 64).get(0));
		assertEquals("Edim", names(false, false, 64, 67, 70).get(0));
		// The four keys are each a minor third apart, so the same notes are named from each of the
		// four roots.
		assertTrue(names(false, false, 60, 63, 66, 69).containsAll(Arrays.asList("Cdim7", "Ebdim7", "F#dim7", "Adim7")));
		assertTrue(names(false, false, 59, 62, 65, 69).contains("Bhalf dim"));
		// The trailing space is part of the name built from intervals.
		assertTrue(names(false, false, 60, 64, 67, 70).contains("C7 "), "no pattern: built from the intervals");
		assertNull(names(false, false, 60, 64), "fewer than three keys");
	}

	@Test
	void guessRootNamesAnUnplayedRoot() {
		// E, G, Bb and D contain no C, so the C name appears only when guessRoot is on.
		assertTrue(names(true, false, 64, 67, 70, 74).contains("C 7,9"));
		assertFalse(names(false, false, 64, 67, 70, 74).contains("C 7,9"));
	}

	@Test
	void slashNamesPutTheBassUnderTheRest() {
		// C, E, G and B read as E minor over a C bass.
		assertTrue(names(false, true, 60, 64, 67, 71).contains("Em/C"));
		assertFalse(names(false, false, 60, 64, 67, 71).stream().anyMatch(n -> n.contains("/")));
		assertFalse(names(false, true, 60, 64, 67).stream().anyMatch(n -> n.contains("/")), "only with four keys or more");
	}

	@Test
	void addedChordsKeepTwoLetterRoots() {
		names(false, false, 61, 64, 68);
		Chord c = analyser.createChord();
		assertEquals("C#m", c.getSymbol());
		assertEquals(1, c.keyNote);
		names(false, false, 63, 66, 70);
		assertEquals("Ebm", analyser.createChord().getSymbol());
		names(false, false, 60, 64, 67, 70);
		assertEquals(1 + 16 + 128 + 1024, analyser.createChord().chordDegrees, "degrees from the held keys");
	}

	@Test
	void chordPlayerNamesGiveTheirChordTypes() {
		ChordSelect select = edt(() -> new ChordSelect());
		select.piano = piano;
		// Each row holds the category, the chord name, the expected symbol and the expected type
		// index.
		String[][] expected = {
			{"Triads", "Major", "C", "0"}, {"Triads", "Minor", "Cm", "1"}, {"Triads", "Augmented", "C+", "6"},
			{"Triads", "Diminished", "Co", "7"}, {"Sevenths", "Seventh", "C7", "4"}, {"Sevenths", "Half diminished", "C/", "5"},
		};
		for (String[] e : expected) {
			Chord c = edt(() -> {
				select.catlist.setSelectedValue(e[0], false);
				select.chlist.setSelectedValue(e[1], false);
				return select.createChord();
			});
			assertEquals(e[2], c.getSymbol(), e[1]);
			assertEquals(Integer.parseInt(e[3]), c.typeIndex, e[1]);
		}
		edt(() -> {
			select.chlist.setSelectedValue("Minor seventh", false);
			select.omitfifth.setSelected(true);
		});
		assertEquals(1 + 8 + 1024, edt(() -> select.createChord()).chordDegrees, "Minor seventh without its fifth");
		Chord cm = edt(() -> {
			select.omitfifth.setSelected(false);
			select.catlist.setSelectedValue("Triads", false);
			select.chlist.setSelectedValue("Minor", false);
			return select.createChord();
		});
		// C minor in semitones above the root: the root, the minor third, then the fifth.
		assertArrayEquals(new int[] {0, 3, 7}, cm.getChordNotes(), "the root once, then the third the band reads");
	}
}
