package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.Note;

import java.util.Arrays;

/**
 * Plays chords from the chord progression with variations depending on tension
 * and other things.
 */
public class SimpleChords extends Track {

	double swingfrac = 0.7;
	
	public SimpleChords(Player p) {
		super("SimpleChords", p);
		trackTranspose = 0;
		channelNumber = 0;
	}

	public void initialiseTrack() {
	}

	public double graceNoteProbability = 0.4;
	
	public void processLoop() {
		// if not beginning of bar, keep the same
		if (Math.random() > player.tension && player.beatLatch.getValue() != 0)
			waitFor(player.beatLatch);
		// bounce the chord to the next one?
		boolean swing = Math.random() > 0.8;
		Chord c;
		// on the last beat of the bar, anticipate the next chord
		if (swing && player.beatLatch.getValue() == player.song.beatsPerBar - 1)
			c = player.nextChord;
		else
			c = player.currentChord;
		// get the chord to play
		double prob = Math.random() * player.tension;
		int[] n;
		if (prob > 0.3)
			n = chooseChordNotes(c, 2, 2);
		else if (prob > 0.1)
			n = chooseChordNotes(c, 3, 1);
		else
			n = c.getChordNotes();
		n = chooseVoicing(n);
		
		// wait till time for chord
		if (swing)
			waitForFraction(swingfrac);
		
		boolean gracenote = Math.random() < graceNoteProbability;
		if (!gracenote) {
			changeNotes(n);
		} else {
			// The chosen note first sounds a semitone low, then after 0.2 of a beat is replaced by
			// the true note at 20 below track velocity; adding it to notesOn keeps it with the
			// other sounding notes so it can be turned off later.
			int grace = (int)(Math.random() * n.length);
			n[grace]--;
			changeNotes(n);
			waitForFraction(0.2);
			player.channel[channelNumber].noteOff(n[grace]);
			n[grace]++;
			player.channel[channelNumber].noteOn(n[grace], trackVelocity - 20);
			notesOn.add(new Integer(n[grace]));
		}

		// short chord?
		boolean shortnote = Math.random() < player.tension * 0.5 && !prevshortnote;
		if (shortnote) {
			waitForFraction(0.1);
			turnOffChord();
		}
		
		waitFor(player.beatLatch);
		prevshortnote = shortnote;
	}

	boolean prevshortnote = false;
	
	/**
	 * Chooses nChord notes of the chord and nScale scale notes
	 * that are not in the chord.
	 */
	int[] chooseChordNotes(Chord c, int nChord, int nScale) {
		int[] chordn = c.getChordNotes();
		int[] scalen = c.getScaleNotes();
		int[] ch = select(chordn, nChord);
		int[] sc = select(Note.exclude(scalen, chordn), nScale);
		return Note.combine(ch, sc);
	}
	
	/** Randomly picks <var>n</var> different entries of the given array. */
	int[] select(int[] from, int n) {
		// brute-force it
		int[] sel = new int[n];
		l1: for (int i = 0; i < sel.length; i++) {
			int tries = 0;
			while (true) {
				sel[i] = (int)(Math.random() * from.length);
				boolean repeated = false;
				for (int j = 0; j < i; j++) if (sel[j] == sel[i]) repeated = true;
				if (!repeated && ++tries >= 10) continue l1;
			}
		}
		// transform these indices to values from the 'from' array
		for (int i = 0; i < sel.length; i++) sel[i] = from[sel[i]];
		return sel;
	}

	/**
	 * Brings the given notes into range, sorts them and then randomly either
	 * keeps the voicing, drops the top note by an octave, or drops the top
	 * and third-from-top notes by an octave.
	 */
	int[] chooseVoicing(int[] notes) {
		for (int i = 0; i < notes.length; i++) {
			notes[i] = Note.bringIntoRange(notes[i], 60);
		}
		Arrays.sort(notes);
		double prob = Math.random();
		// This branch lowers the top and third-from-top notes, so it needs at least three notes.
		if (prob > 0.7) {
			notes[notes.length - 1] -= 12;
			notes[notes.length - 3] -= 12;
		} else if (prob > 0.5) {
			notes[notes.length - 1] -= 12;
		} else if (prob > 0.9) {
			for (int i = 0; i < notes.length; i++) notes[i] += (2-i)*12;
			return notes;
		}
		return notes;
	}
}
