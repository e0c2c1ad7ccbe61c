package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.ChordProgression;
import jalrelio.Note;

/**
 * Walking bass line that inserts a V chord between a II and its I.
 * 
 */
public class BassWith25 extends Track {


	public BassWith25(Player p) {
		super("Bass",p);
		channelNumber = 1;
		trackTranspose = 36;
		trackVelocity = 70;
	}
	
	public void initialiseTrack() {
		player.channel[channelNumber].programChange(32);
	}

	int[] barPlan;
	boolean starting = true;
	public void processLoop() {
		int barnum = player.barLatch.getValue();
		if(player.beatLatch.getValue()==0 || starting) {
			// Bars wrap at song.length()[0]+1, so the plan repeats with the song. A plan is also
			// made on the first call, so starting mid-bar still has a plan.
			barPlan = planBar(barnum%(player.song.length()[0]+1));
			starting = false;
		}
		// A bar with no chords gives a null plan, and no note change is made.
		if(barPlan!=null) 
			changeNote(barPlan[player.beatLatch.getValue()]);
				
		waitFor(player.beatLatch);
	}
	
	/**
	 * Creates a list equal in length to the number of beats in the bar.
	 */
	int[] planBar(int bar) {
		// Get chords contained in this bar - could be more than 1
		int[] c = player.song.chordIndicesInBar(bar);
		if(c==null) return null;
		
		// Add the next chord
		int[] chordIndex = new int[c.length+1];
		for(int j=0;j<c.length;j++)
			chordIndex[j] = c[j];
		// The chord after this bar is appended so the bar's last chord can lead into it. A
		// negative index falls back to chord 0.
		chordIndex[c.length] = player.song.chordIndexAtTime(new int[] {bar+1, 0});
		if(chordIndex[c.length]<0) chordIndex[c.length] = 0;

		
		int[] plan = new int[player.song.beatsPerBar];
		int beat = 0;
		for(int i=0;i<c.length;i++) {
			Chord chord = player.song.getChord(chordIndex[i]);
			Chord nextChord = player.song.getChord(chordIndex[i+1]);
			
			// Prevent setting up chord when chord not yet played:
			int[] tNext = player.song.totalTimeToChord(chordIndex[i+1]);
			// If the next chord starts after the next bar's downbeat, the lead notes target the
			// current chord instead.
			if( (tNext[0]>bar && tNext[1]>0) || tNext[0]>bar+1) {
				nextChord = chord;
			}

			
			// Given chord duration, come up with a plan
			// beats per chord...
			int[] chordDuration = player.song.timeOfChord(chordIndex[i]);
			// Length in beats, capped at 4. One bar plus 2 beats in 4/4 is 6, which becomes 4.
			// Beats written for all chords in the bar must fit in plan, which is beatsPerBar long,
			// so a chord begun in an earlier bar counts only its beats in this one, and no chord
			// takes more beats than the bar has left.
			int dur = (chordDuration[0])*player.song.beatsPerBar+chordDuration[1];
			int[] tThis = player.song.totalTimeToChord(chordIndex[i]);
			if(tThis[0]<bar) dur -= (bar-tThis[0])*player.song.beatsPerBar-tThis[1];
			if(dur>4) dur = 4;
			if(dur>plan.length-beat) dur = plan.length-beat;
			
			if(dur==1) {
				plan[beat++] = chord.keyNote + octave*12;
			}
			if(dur==2) {
				plan[beat++] = chord.keyNote + octave*12;
				plan[beat++] = leadBass(chord, chord.keyNote, nextChord);
			}
			if(dur==3) {
				plan[beat++] = chord.keyNote + octave*12;
				plan[beat++] = arpeggio(chord, 1);
				// beat++ runs before the right side, so plan[beat-2] is the arpeggio note just
				// written.
				plan[beat++] = leadBass(chord, plan[beat-2], nextChord);
			}
			if(dur==4) {
				plan[beat++] = chord.keyNote + octave*12;
				if(ChordProgression.isII_I(chord, nextChord)) {
					// The V root is 5 semitones above the II root.
					Chord five = new Chord(chord.keyNote+5, "7");
					plan[beat++] = leadBass(chord, chord.keyNote, five);
					plan[beat++] = five.keyNote;
					plan[beat++] = leadBass(five, five.keyNote, nextChord);
				} else {
					plan[beat++] = arpeggio(chord, 1);
					plan[beat++] = arpeggio(chord, 2);
					plan[beat++] = leadBass(chord, plan[beat-2],nextChord);					
				}
			}
		}
		return plan;
	}
	
	int octave = 0;

	int leadBass(Chord firstChord, int firstNote, Chord secondChord) {
		int rootChange = Note.toBaseRange(
							secondChord.keyNote - firstChord.keyNote);
		int choice;
		
		// Only root movement down to the secondChord is used
		if(rootChange==5) {
			// 2 or 7 chord, so go down a 7th to get a new chord,
			// or down a 4th to get an ambiguous one - in either case
			// stay within the same octave
			if(firstChord.typeIndex==Chord.TYPE_DIMINISHED) {
				// Pick whichever of the two candidate notes lies nearest
				// to the note just played
				choice = Note.nearestFromList(firstNote, 
						new int[] {firstChord.keyNote+6, firstChord.keyNote+3});
			} 
			else {
				// Usual case: go down a fourth
				int test = firstChord.keyNote + 3;
				if(ChordProgression.isMinor(firstChord))
					choice = test;
				else
					choice = test + 1;
			}
		} else if(rootChange==10) {
			// for 3 or 6 chord, go down to 5
			choice = firstChord.keyNote+5;
		} else if(rootChange==0) {
			// same chord, resolve in scale of secondchord
			choice = ChordProgression.getLeadingNote(secondChord);
		} else if(rootChange==2) {
			choice = ChordProgression.getLeadingNote(secondChord);
		} else if(rootChange==9) {
			choice = ChordProgression.getLeadingNote(firstChord);
		} else {
			// Back to tonic
			choice = secondChord.keyNote+1;
		}

		// The candidates above are in the base octave, and the octave shift is added only here.
		return choice + octave*12;
	}
	
	int arpeggio(Chord chord, int index) {
		int[] notes = chord.getChordNotes();
		// The index wraps, so index 2 on a two-note chord gives note 0.
		return notes[index%notes.length];
	}

}
