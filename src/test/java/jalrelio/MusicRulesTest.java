/*
 * Tests the music rules the band uses, each against worked cases. These cover chord parsing and
 * membership, progression helpers, song timing in bars and beats, joining and transposing phrases,
 * the phrase factory, and harmony constraints. Songs are built with song() from symbol and beat
 * pairs. Each test that makes a Player closes it at the end.
 */
package jalrelio;

import static org.junit.jupiter.api.Assertions.*;

import jalrelio.sound.HarmonyConstraints;
import jalrelio.sound.MelodicSolo;
import jalrelio.sound.Player;
import jalrelio.sound.Swing;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The music rules the band rests on: chords, progressions, song timing and phrases. */
public class MusicRulesTest {
	/**
	 * Arguments alternate between a symbol and a length in beats, split as four beats a bar: 8
	 * becomes {2, 0} and 2 becomes {0, 2}.
	 */
	static SongData song(Object... symbolsAndBeats) {
		SongData s = new SongData();
		for (int i = 0; i < symbolsAndBeats.length; i += 2) {
			int beats = (Integer) symbolsAndBeats[i + 1];
			s.insertChord(s.size(), new Chord((String) symbolsAndBeats[i]), new int[] {beats / 4, beats % 4});
		}
		return s;
	}

	@Test
	void chordSymbolsGiveRootAndType() {
		// no type, a type, an alias leaving no note name passed over, an alias for the symbol, a
		// sharp root, a flat one named as a sharp
		String[][] table = {
			{"C", "0", "0", "C"}, {"G7", "7", "4", "G7"}, {"Dm7", "2", "2", "Dm7"}, {"Fh", "5", "5", "F/"},
			{"F#/", "6", "5", "F#/"}, {"Db", "1", "0", "C#"},
		};
		for (String[] t : table) {
			Chord c = new Chord(t[0]);
			// keyNote is the root in semitones above C: G is 7, D is 2 and F# is 6. Db is 1, which
			// is why it displays as C#.
			assertEquals(Integer.parseInt(t[1]), c.keyNote, t[0]);
			assertEquals(Integer.parseInt(t[2]), c.typeIndex, t[0]);
			assertEquals(t[3], c.getSymbol(), t[0]);
		}
		assertThrows(IllegalArgumentException.class, () -> new Chord("Xq"));
		Chord dm7 = new Chord("Dm7");
		// D, F, A and C counted in semitones from C, with C given as 12 because it lies above the
		// root.
		assertArrayEquals(new int[] {2, 5, 9, 12}, dm7.getChordNotes());
		// 14 and 17 are D and F an octave up, so membership goes by pitch class. 16 is E, which is
		// not in the chord.
		assertTrue(dm7.chordContains(14) && dm7.chordContains(17) && !dm7.chordContains(16));
		assertTrue(dm7.scaleContains(16) && !dm7.scaleContains(15));
		assertTrue(new Chord("Dmin7").equals(dm7));
	}

	@Test
	void progressionRules() {
		Chord c = new Chord("C"), dm7 = new Chord("Dm7"), g7 = new Chord("G7"), bh = new Chord("B/");
		assertTrue(ChordProgression.isII_V(dm7, g7));
		assertTrue(ChordProgression.isII_I(dm7, c));
		assertFalse(ChordProgression.isII_I(g7, c));
		assertEquals(11, ChordProgression.getLeadingNote(c));
		assertEquals(8, ChordProgression.getSupertonic(g7, c), "V7 to I backs off the ninth");
		assertEquals(9, ChordProgression.getSupertonic(g7, dm7));
		assertEquals(5, ChordProgression.getMediant(dm7));
		assertEquals(17, ChordProgression.getDominant(bh), "flat five");
		assertEquals(7, ChordProgression.getDominant(c));
		assertTrue(ChordProgression.useMinorSeventh(new Chord("Am")) && !ChordProgression.useMinorSeventh(dm7));
		assertTrue(ChordProgression.isMinor(dm7) && !ChordProgression.isMajor(dm7) && ChordProgression.isMajor(c));
		assertFalse(ChordProgression.isMinor(g7) || ChordProgression.isMajor(g7));
		// Moving 60 to 62 and 64 to 65 gives 2 + 1 = 3.
		assertEquals(3, ChordProgression.distanceOfHands(new int[] {60, 64}, new int[] {62, 65}));
		// 61 lies one semitone from both 60 and 62. The scale case expects 62, while among C's
		// chord notes only 60 is that close.
		assertEquals(62, ChordProgression.nearestScaleNote(61, c));
		assertEquals(60, ChordProgression.nearestChordNote(61, c));
		assertEquals(-1, ChordProgression.noteMustResolve(61, c));
		assertEquals(1, ChordProgression.noteMustResolve(66, c));
		assertEquals(0, ChordProgression.noteMustResolve(64, c));
		assertEquals(1, ChordProgression.noteMustResolve(1, g7), "the sharp four rises");
		assertEquals(0, ChordProgression.noteMustResolve(5, bh), "unless the chord has a flat five");
		assertEquals(59, ChordProgression.nearestOverlapNote(60, c, g7));
		assertEquals(64, ChordProgression.nearestOverlapNote(64, c, g7));
	}

	@Test
	void songTimingInBarsAndBeats() {
		SongData s = song("C", 4, "Dm7", 2, "G7", 2, "C", 8);
		// C lasts 4 beats and Dm7 lasts 2, so G7 starts after 6 beats, which is {1, 2}.
		assertArrayEquals(new int[] {1, 2}, s.totalTimeToChord(2));
		assertEquals(1, s.chordIndexAtTime(new int[] {1, 1}));
		assertEquals(2, s.chordIndexAtTime(new int[] {1, 2}));
		// The last C spans {2, 0} to {4, 0}, so {3, 3} falls inside it, while {4, 0} is the end
		// itself.
		assertEquals(3, s.chordIndexAtTime(new int[] {3, 3}));
		assertEquals(-2, s.chordIndexAtTime(new int[] {4, 0}), "past the end");
		assertEquals(-1, s.chordIndexAtTime(new int[] {-1, -1}), "before the start");
		assertArrayEquals(new int[] {1, 2}, s.chordIndicesInBar(1));
		assertArrayEquals(new int[] {3}, s.chordIndicesInBar(3), "a chord begun in an earlier bar");
		assertNull(s.chordIndicesInBar(5));
		// That song ends at {1, 2}, yet G7 still counts as being in bar 1.
		assertArrayEquals(new int[] {1}, song("C", 4, "G7", 2).chordIndicesInBar(1), "the bar the song ends in");
		s.removeChord(1);
		assertEquals("G7", s.getChord(1).getSymbol());
		// timeOfChord gives a chord's duration, so G7 keeps its two beats after Dm7 is removed.
		assertArrayEquals(new int[] {0, 2}, s.timeOfChord(1));
	}

	@Test
	void phrasesJoinDelayAndTranspose() {
		// These cases fit Metre(n) holding n notes per beat. Four notes at 2 make 2 beats and two
		// more make 3 in all, while two notes at 3 are not a whole beat and are refused below.
		SimplePhrase a = new SimplePhrase(new Metre(2), new int[] {60, 62, 64, 65});
		SimplePhrase b = new SimplePhrase(new Metre(2), new int[] {67, 69});
		SimplePhrase ab = (SimplePhrase) a.plus(b);
		assertEquals("[C60 D62 E64 F65 G67 A69]", ab.toString());
		assertEquals(4, a.notes.length, "the parts are left as they were");
		assertEquals(3, ab.getBeatsDuration());
		assertSame(a, a.plus(new SimplePhrase()));

		SimplePhrase t = new SimplePhrase(new Metre(3), new int[] {72, 71, 69});
		Phrase mixed = ab.plus(t);
		// The two parts have different metres, so they cannot become one SimplePhrase. 3 beats
		// plus 1 beat gives 4.
		assertTrue(mixed instanceof CompositePhrase);
		assertEquals(4, mixed.getBeatsDuration());
		assertEquals(69, mixed.finalNote());
		// Transposing the joined phrase changes the parts it holds, ab and t. a is untouched
		// because joining copied its notes.
		mixed.transpose(2);
		assertEquals(62, ab.notes[0]);
		assertEquals(74, t.notes[0]);
		assertEquals(60, a.notes[0]);

		a.delay(1);
		// At Metre(2) one beat is two rests, shown as dashes.
		assertEquals("[- - C60 D62 E64 F65]", a.toString(), "delayed by a beat");
		assertEquals(65, a.finalNote(), "the last note that is not a rest");
		assertThrows(IllegalArgumentException.class, () -> new SimplePhrase(new Metre(3), new int[] {1, 2}));

		SimplePhrase out = new SimplePhrase(new Metre(1), new int[] {61, 64});
		out.enforceKey(new Chord("C"));
		assertEquals(64, out.notes[0], "a first note out of the key moves up to the chord");
		Player player = new Player(song("C", 4));
		// Swing.msOut is static, so its value is saved before play and compared after.
		int msOut = Swing.msOut;
		new SimplePhrase(new Metre(4), new int[] {60, 62, 64, 65}).play(new MelodicSolo(player));
		assertEquals(msOut, Swing.msOut, "the arch's timing offset is put back");
		player.close();
	}

	@Test
	void phraseFactoryScalesAndTurns() {
		SongData s = song("C", 4, "G7", 4);
		SimplePhrase up = (SimplePhrase) PhraseFactory.generateScale(59, true, false, s, new int[] {0, 0}, 6, new Metre(2));
		assertEquals("[B59 C60 D62 E64 G67 A69]", up.toString(), "C major's scale steps, up");
		SimplePhrase down = (SimplePhrase) PhraseFactory.generateScale(67, false, true, s, new int[] {0, 0}, 3, new Metre(3));
		assertEquals("[G67 D62 B59]", down.toString(), "arpeggio: every other step, down");
		SimplePhrase across = (SimplePhrase) PhraseFactory.generateScale(60, true, false, s, new int[] {0, 2}, 8, new Metre(2));
		for (int i = 0; i < 8; i++) {
			// From {0, 2} at two notes a beat, note i falls on beat 2 + i/2. Beats 2 and 3 lie in
			// bar 0 under C, and beats 4 and 5 wrap to beats 0 and 1 of bar 1 under G7.
			Chord at = s.getChord(s.chordIndexAtTime(new int[] {i / 2 < 2 ? 0 : 1, (2 + i / 2) % 4}));
			assertTrue(at.scaleContains(across.notes[i]), "note " + i + " of " + across);
		}
		assertEquals("[D62 Eb63 G67]", PhraseFactory.generateTurn(64, new Chord("C"), new Metre(3)).toString());
		assertEquals("[D62 Eb63 F#66 F65]", PhraseFactory.generateTurn(64, new Chord("C"), new Metre(4)).toString());
		Phrase low = PhraseFactory.generateTurn(61, new Chord("Calt"), new Metre(4));
		// A composite phrase prints each part in its own brackets.
		assertEquals("[Eb63 E64 Eb63 D62] [C60 Eb63]", low.toString(), "degrees above the final, a bottom one");
	}

	@Test
	void harmonyConstraintsResolveAndFitChordChanges() {
		// C lasts two bars, so G7 begins at {2, 0}.
		Player player = new Player(song("C", 8, "G7", 4));
		HarmonyConstraints rules = new HarmonyConstraints(player);
		int[] notes = {61, 61, 66, 64};
		rules.constrainNotes(notes, new Metre(1), new int[] {0, 0});
		assertEquals("[61, 60, 66, 67]", Arrays.toString(notes), "an out note after another resolves to the chord");
		rules.allowOutScale = false;
		notes = new int[] {61, 64};
		rules.constrainNotes(notes, new Metre(1), new int[] {0, 0});
		assertEquals("[60, 64]", Arrays.toString(notes), "without out notes, down into the scale");
		notes = new int[] {60};
		rules.constrainNotes(notes, new Metre(1), new int[] {1, 3});
		// {1, 3} is the last beat before G7. 59 is in C's scale and is also a G7 chord note,
		// matching nearestOverlapNote(60, C, G7) above.
		assertEquals("[59]", Arrays.toString(notes), "a note over the change fits both chords");
		SimplePhrase first = new SimplePhrase(new Metre(1), new int[] {64, 64, 64, 64, 64, 64, 64, 64});
		SimplePhrase second = new SimplePhrase(new Metre(2), new int[] {60, 62});
		rules.constrainPhrase(first.plus(second), new int[] {0, 0});
		assertEquals("[E64 D62 E64 D62 E64 D62 E64 F65]", first.toString(), "no repeated notes");
		// Eight one-note beats put the second part at {2, 0}, under G7, where 60 becomes 59 and 62
		// stays.
		assertEquals("[B59 D62]", second.toString(), "the second part is fitted to the chord after the first");
		player.close();
	}
}
