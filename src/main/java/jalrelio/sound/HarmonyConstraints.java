package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.ChordProgression;
import jalrelio.CompositePhrase;
import jalrelio.Metre;
import jalrelio.Note;
import jalrelio.Phrase;
import jalrelio.SimplePhrase;

public class HarmonyConstraints {
	Player player;
	public HarmonyConstraints(Player player) {
		this.player = player;
	}

	public void constrainPhrase(Phrase phrase) {
		constrainPhrase(phrase, player.currentTime());
	}
	
	
	/**
	 * Composite phrases are split, and the second part starts after the first part's beats. Other
	 * Phrase types are left unchanged.
	 */
	public void constrainPhrase(Phrase phrase, int[] time) {
		if(phrase instanceof SimplePhrase) {
			SimplePhrase p = (SimplePhrase)phrase;
			constrainNotes(p.notes, p.metre, time);
		} else if(phrase instanceof CompositePhrase) {
			CompositePhrase p = (CompositePhrase)phrase;
			constrainPhrase(p.first, time);
			
			int[] secondTime = Swing.addBeatsToChordTime(time, p.first.getBeatsDuration(), player.song);
			constrainPhrase(p.second, secondTime);
		}
		
	}	

	public void constrainNotes(int[] notes, Metre metre, int[] beginTime) {
		if(notes==null) return;
		
		for(int i=0;i<notes.length;i++) {
			// Integer division maps the note index to a beat. With metre.type 3, notes 0-2 fall in
			// beat 0.
			int[] time = Swing.addBeatsToChordTime(beginTime, i/metre.type, player.song);
			int[] nextBeatTime = Swing.addBeatsToChordTime(beginTime, (i+1)/metre.type, player.song);
			Chord ch = player.song.getChord(player.song.chordIndexAtTime(time));
			Chord c2 = player.song.getChord(player.song.chordIndexAtTime(nextBeatTime));
			// Compares Chord objects by reference. A chord change before the next note's beat
			// makes the note fit both scales.
			if(ch==c2)
				enforceKeyOnNote(ch, notes, i);
			else
				enforceKeysOnNote(ch, c2, notes, i);
		}
	}
	
	/**
	 * If true, an out-of-scale note may follow another out-of-scale
	 * note. If false, such a note is moved into the scale.
	 * Smoother result if false.
	 */
	public boolean allowOutAfterOut = false;
	
	/**
	 * When an out-of-scale note is moved, it becomes the next chord
	 * note above the previous note if true, or the next scale note
	 * above it if false.
	 */
	public boolean inChordAfterOutChord = false;
	
	/**
	 * If false, every out-of-scale note is moved into the scale.
	 */
	public boolean allowOutScale = true;
	
	/**
	 * If true, repeated notes are valid.
	 */
	public boolean allowRepeatedNotes = false;
	
	/**
	 * If greater than 0, some "deliberately" out notes can
	 * be allowed. The probability with which they are allowed
	 * is specified.
	 */
	public double deliberateOutness = 0.0;

	public boolean requireResolve = true;
	
	private static int REST = -1;
	
	/**
	 * Change key of note i in notes[] array according to this
	 * objects rules.
	 * @param key
	 * @param notes
	 * @param i
	 */
	protected void enforceKeyOnNote(Chord key, int[] notes, int i) {
		if(notes[i]==REST) return;
		// The first note is treated as following a rest.
		int previous = i<1?REST:notes[i-1];

		// A forced resolution replaces the note outright. The scale, outness and repeat steps
		// below still apply to it.
		if(requireResolve && previous != REST) {
			int r = noteMustResolve(previous, key);
			if(r!=0)
				notes[i] = previous + r;	
		}
		
		if(restrictToPentatonic && (ChordProgression.isMinor(key) 
			|| ChordProgression.isMajor(key))) {
			enforcePentatonicOnNote(key, notes, i);
			
		} else {
			// Check in scale
			if(!key.scaleContains(notes[i])) {
				// A rest never counts as an out-of-scale previous note.
				boolean previousOut = !key.scaleContains(previous) && previous !=REST;
				if((!allowOutAfterOut && previousOut) || !allowOutScale) {
					if (previous !=REST ) {
						// Move up from the previous note into the key
						if(inChordAfterOutChord)
							notes[i] = Note.nextInChordUp(previous, key);
						else
							notes[i] = Note.nextInScaleUp(previous, key);
					} else {
						// No previous note, move to scale now
						notes[i] = Note.nextInScaleDown(notes[i], key);
					}
				} 
			}
		}
			
		// Outness
		if(Math.random()<deliberateOutness)
			notes[i]++;

		// No repeats
		if(notes[i]==previous && !allowRepeatedNotes)
			notes[i] = Note.nextInScaleDown(notes[i], key);
	
	}
	
	/**
	 * Constrain note to nearest overlap of two keys.
	 * @param from
	 * @param to
	 * @param notes
	 * @param i
	 */
	protected void enforceKeysOnNote(Chord from, Chord to, int[] notes, int i) {
		// Always on when overlapping two keys.
		if(notes[i]==REST) return;
		// The allow flags are ignored here. Repeats always move up in the second chord's scale,
		// while the single-chord case moves down.
		int previous = i<1?REST:notes[i-1];

		if(!from.scaleContains(notes[i]) || !to.scaleContains(notes[i]))
			notes[i] = ChordProgression.nearestOverlapNote(notes[i], from, to);
		
		// No repeats
		if(notes[i]==previous)
			notes[i] = Note.nextInScaleUp(notes[i], to);
	}

	
	public boolean restrictToPentatonic = false;
	
	protected void enforcePentatonicOnNote(Chord key, int[] notes, int i) {
		// Shifts the note by the signed offset to the pentatonic scale.
		notes[i] += resolveToPentatonic(key, notes[i]);
	}
	
	int[] pentScaleMajor = new int[] {0,2,4,7,9};
	int[] pentScaleMinor = new int[] {0,3,5,7,10};

	
	/**
	 * 
	 * @param key
	 * @param note
	 * @return Movement of note to nearest pentatonic note. 0 if already
	 * in pentatonic scale.
	 */
	protected int resolveToPentatonic(Chord key, int note) {
			
		// Check if in pentatonic scale & move if not
		int[] pentScale;
		if(ChordProgression.isMajor(key)) pentScale = pentScaleMajor;
		else if(ChordProgression.isMinor(key)) pentScale = pentScaleMinor;
		else {
			System.out.println("resolveToPentatonic called for "+key);
			// Chords that are neither major nor minor fall back to minor pentatonic.
			pentScale = pentScaleMinor;
		}
		// Degree relative to the key. Major degree 6 gives offsets -6, -4, -2, 1, 3, so it returns
		// 1. There is no wrap, so degree 11 returns -2 rather than +1.
		int scaleDeg = Note.toBaseRange(note-key.keyNote);
		int nearest = -1, nearestDistance =100;
		for(int i=0;i<pentScale.length;i++) {
			if(pentScale[i]==scaleDeg) return 0;
			int distance = pentScale[i]-scaleDeg;
			if(Math.abs(distance)<Math.abs(nearestDistance)) {
				nearestDistance = distance;
				nearest = i;
			}
		}
		return nearestDistance;	
	}
	
	/**
	 * Determines how far note must move to resolve in the chord. Uses
	 * the pentatonic scale when restrictToPentatonic is set and the chord
	 * is major or minor, otherwise {@link ChordProgression#noteMustResolve}.
	 * @see ChordProgression#noteMustResolve
	 * @see #resolveToPentatonic
	 */
	public int noteMustResolve(int note, Chord chord)
	{
		if(restrictToPentatonic && (ChordProgression.isMinor(chord) 
			|| ChordProgression.isMajor(chord))) {
				// This returns 0 for any pentatonic note, so no resolution is forced for it.
				return resolveToPentatonic(chord, note);
		} else {
			return ChordProgression.noteMustResolve(note, chord);
		}
	}
	
}
