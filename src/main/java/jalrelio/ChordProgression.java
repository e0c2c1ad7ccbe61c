package jalrelio;

public class ChordProgression {

	/** Return true if the chord is a plain minor chord, to be approached
	  * by using a minor seventh chord.
	  */
	public static boolean useMinorSeventh(Chord chord) {
		return chord.typeName.equals("m");
	}
	
	/** ii to V */
	public static final boolean isII_V(Chord from, Chord to) {
		// The root rises 5 semitones from ii to V. Chord types are not checked, only the interval.
		if (keyChangeInterval(from, to) == 5)
			return true;
		return false;
	}
	
	/** ii to I */
	public static final boolean isII_I(Chord from, Chord to) {
		if (keyChangeInterval(from, to) == 10)
			return true;
		return false;
	}
	
	/** Return the key change interval */
	public static final int keyChangeInterval(Chord from, Chord to) {
		// The upward interval, e.g. from key 2 to key 7 gives 5.
		return Note.toBaseRange(to.keyNote - from.keyNote);
	}
	
	/** Return the subtonic note in this key */
	public static int getLeadingNote(Chord chord) {
		// The last scale note is the highest flag set, e.g. keyNote+11 when MAJ7 is present.
		int [] sn = chord.getScaleNotes();
		return sn[sn.length-1];
	}
	
	/** Return the supertonic note in this key */
	public static int getSupertonic(Chord chord, Chord nextChord) {
		int [] sn = chord.getScaleNotes();
		
		// For a seventh chord whose root rises a fourth to the next chord (V7 to I), the second
		// scale note is lowered a semitone.
		if (chord.typeIndex == Chord.TYPE_SEVENTH) {
			// Check for V7 followed by I - back off in this case
			if (keyChangeInterval(chord, nextChord) == 5)
				return sn[1] - 1;
		}
		// Index 1 is the lowest flagged degree, because index 0 is always the root.
		return sn[1]; 
	}
	
	/** Return the mediant note in this key */
	public static int getMediant(Chord chord) {
		// Every chord row's lowest flag is a third, so index 1 is always the third.
		return chord.getChordNotes()[1];
	}
	
	public static boolean hasFlat5(Chord chord) {
		if ((chord.typeIndex == Chord.TYPE_ALTERED) ||
			(chord.typeIndex == Chord.TYPE_DIMINISHED) ||
			(chord.typeIndex == Chord.TYPE_HALF_DIMINISHED))
			return true;
		return false;
	}
	
	/** Return the dominant note in this key */
	public static int getDominant(Chord chord) {		
		// Flat-5 types give the tritone (6 semitones) and others the fifth (7). Neither result is
		// wrapped.
		if (hasFlat5(chord))
			return chord.keyNote + 6;
		return chord.keyNote + 7;
	}
	
	/** Return true if the given chord is one with a minor 3rd note */
	public static boolean isMinor(Chord chord) {
		if ((chord.typeIndex == Chord.TYPE_MINOR) ||
			(chord.typeIndex == Chord.TYPE_MINOR_SEVENTH))
			return true;
		return false;
	}
	
	/** Return true if the given chord is one with a major 3rd note - this
	  * must be opposite to isMinor (and NOT the same as !isMinor since there
	  * also may be chord types without thirds).
	  */
	public static boolean isMajor(Chord chord) {
		if ((chord.typeIndex == Chord.TYPE_MAJOR) ||
			(chord.typeIndex == Chord.TYPE_MAJOR_SEVENTH))
			return true;
		return false;
	}

	/** Return the total number of semitones a set of hands moves from
	  * chord1 to chord2 (minimum motion).
	  */
	public static int distanceOfHands(int [] chord1, int [] chord2) {
		// Each chord1 note takes its nearest chord2 note on its own, so two notes may share a
		// target. An empty chord2 adds 255 per note.
		int totalMovement = 0;
		for (int i=0; i<chord1.length; i++) {
			// Find closest match for this chord1[i]
			int closestj = 0;
			int jdist = 255;
			for (int j=0; j<chord2.length; j++) {
				int dist = Math.abs(chord1[i] - chord2[j]);
				if (dist < jdist) {
					closestj = j;
					jdist = dist;
				}
			}
			totalMovement += jdist;
		}
		return totalMovement;
	}
	
	/** Return a note adjusted to be part of a chromaric scale as playable
	  * on the given chord, or return the note unchanged if it already fits.
	  */
	public static int nearestScaleNote(int note, Chord chord) {
		// Tries +1, -1, +2 and -2 in that order, so a tie resolves upward.
		if (chord.scaleContains(note))
			return note;
		if (chord.scaleContains(note+1))
			note++;
		else if (chord.scaleContains(note-1))
			note--;
		else if (chord.scaleContains(note+2))
			note+=2;
		else if (chord.scaleContains(note-2))
			note-=2;
		else
			throw new RuntimeException("Odd scale");
		return note;
	}
	
	/** Return a note adjusted to be part of a chromaric scale as playable
	  * on the given chord, or return the note unchanged if it already fits.
	  * For example, if passed the note C# for chord Cm, then C is returned.
	  */
	public static int nearestChordNote(int note, Chord chord) {
		// Searches outward up to 4 semitones, trying above before below at each distance.
		if (chord.chordContains(note))
			return note;
		for (int i=0; i<5; i++) {
			if (chord.chordContains(note+i))
				return note+i;
			else if (chord.chordContains(note-i))
				return note-i;
		}
		throw new RuntimeException("Odd chord");
	}
	
	/** Return 1 if the note should be resolved upwards, or -1 if
	  * it must move downwards (accidental), or 0 if it is a scale
	  * note.
	  */
	public static int noteMustResolve(int note, Chord chord) {
		// A non-chord note resolves toward an adjacent chord tone, preferring the one above.
		if ((!chord.chordContains(note)) && chord.chordContains(note+1))
			return 1;
		else if ((!chord.chordContains(note)) && chord.chordContains(note-1))
			return -1;
		// The #4/b5 note resolves upwards unless
		// the chord itself has a flat 5.
		else if ((noteRelativeToChord(note, chord) == 6)
			&& (!hasFlat5(chord)))
			return 1;
		return 0;
	}
	
	/** Return the relative note 0 - 11. */
	public static int noteRelativeToChord(int note, Chord chord) {
		return (Note.toBaseRange(note - chord.keyNote));
	}
	
	public static int nearestOverlapNote(int note, Chord chord1, Chord chord2) {
		if (chord1.scaleContains(note) && chord2.scaleContains(note))
			return note;

		// Searches up to 6 semitones either way, upward first, for a note both scales hold.
		for (int i=0; i<7; i++) {
			if (chord1.scaleContains(note+i) && chord2.scaleContains(note+i))
				return note+i;
			else if (chord1.scaleContains(note-i) && chord2.scaleContains(note-i))
				return note-i;
		}
		throw new RuntimeException("Odd chords");
	}
}
