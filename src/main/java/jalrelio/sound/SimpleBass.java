package jalrelio.sound;

import jalrelio.Note;

public class SimpleBass extends Track {

	double swing = 0.7;
	
	public SimpleBass(Player p) {
		super("SimpleBass", p);
		channelNumber = 2;
		trackTranspose = 0;
	}

	public void initialiseTrack() {
		player.channel[channelNumber].programChange(32);
	}

	int direction = 1;
	/**
	 * Holds the note without the octave offset; the range checks against lowestNote and
	 * highestNote use this value.
	 */
	int lastnote = 0;
	boolean randomizeNextNote = true;
	/**
	 * Added to every note when sounded, e.g. scale note 7 plays as 43.
	 */
	int octave = 36;
	int lowestNote = 0;
	int highestNote = 20;
	
	public void processLoop() {
		/*
		 * At the start of a chord, plays root note with probability 0.8.
		 */
		int note;
		// Root note on the first beat of the bar with probability 0.8.
		if (player.beatLatch.getValue() == 0 && Math.random() > 0.2) {
			note = player.currentChord.keyNote;	
		}
		/*
		 * At the rest of the time, plays scale notes:
		 * 	- going up or down
		 * 		- on chord notes with probability 0.2
		 * 		- otherwise on scale steps
		 * 	- switch direction
		 *  	- with probability 0.1
		 *  	- if it has gone higher than highestNote if currently going up; similar if going down
		 * The first time, a random note from the scale is played instead.
		 * Once this has played, wait respectively:
		 * 		- 1 beat with probability 0.75
		 * 		- the swing fraction, then bounce to a chord note, with probability 0.05
		 * 		- the swing fraction otherwise
		 */
		else {
			// True only until the first non-root note, so the random start happens once per track.
			if (randomizeNextNote) {
				int[] scnotes = player.currentChord.getScaleNotes();
				note = scnotes[(int)(Math.random() * scnotes.length)];
				randomizeNextNote = false;
			} else {
				boolean randomChange = Math.random() > 0.9;
				if (direction == 1) {
					if (lastnote > highestNote || randomChange) {
						direction = -1;
					}
				} else {
					if (lastnote < lowestNote || randomChange) {
						direction = 1;
					}
				}
				boolean arpeggiate = Math.random() > 0.8;
				if (direction == 1) {
					if (!arpeggiate) note = Note.nextInScaleUp(lastnote, player.currentChord);
					else note = Note.nextInChordUp(lastnote, player.currentChord);
				} else {
					if (!arpeggiate) note = Note.nextInScaleDown(lastnote, player.currentChord);
					else note = Note.nextInChordDown(lastnote, player.currentChord);
				}		
			}
		}
		changeNote(note + octave);
		lastnote = note;
		
		double prob = Math.random();
		if (prob > 0.25) {
			waitFor(player.beatLatch);
		} else if (prob > 0.2) {
			waitForFraction(swing);
			int[] cnotes = player.currentChord.getChordNotes();
			int bounceNote = cnotes[(int)(Math.random() * cnotes.length)];
			int n = lastnote;
			while (lastnote == n) {
				// The bounce note sounds one to three octaves above the chord note and is redrawn
				// while it equals lastnote.
				int bounceOctave = (int)(Math.random() * 3.0) + 1;
				n = bounceNote + 12 * bounceOctave;
			}
			changeNote(n);
			waitFor(player.beatLatch);
		} else {
			waitForFraction(swing);
		}
	}
}
