package jalrelio.sound;

import java.util.Vector;

/**
 * Notes plus a parallel list of group sizes; play walks both, consuming as many notes as each
 * group size.
 */
class Melody {
	
	/**
	 * Note value meaning silence: playNote turns the chord off instead of sounding a note.
	 */
	static final int REST = -1;
	
	/** Returns the notes in this melody. */
	public int[] getNotes() {
		int[] n = new int[notes.size()];
		for (int i = 0; i < n.length; i++) n[i] = ((Integer)notes.get(i)).intValue();
		return n;
	}
	
	/** Returns the grouping info about this melody. */
	public int[] getGroupings() {
		int[] g = new int[groupings.size()];
		for (int i = 0; i < g.length; i++) g[i] = ((Integer)groupings.get(i)).intValue();
		return g;
	}
	
	/** The notes in the melody. */ 
	private Vector notes = new Vector();
	/** The groupings of the notes in the melody: 1 for a crotchet,
	 * 2 for a duplet and 3 for a triplet. */
	private Vector groupings = new Vector();
	
	public void addDuplet(int n1, int n2) {
		notes.add(new Integer(n1));
		notes.add(new Integer(n2));
		groupings.add(new Integer(2));
	}
	
	public void addTriplet(int n1, int n2, int n3) {
		notes.add(new Integer(n1));
		notes.add(new Integer(n2));
		notes.add(new Integer(n3));
		groupings.add(new Integer(3));
	}
	
	public void addCrotchet(int n) {
		notes.add(new Integer(n));
		groupings.add(new Integer(1));
	}
	
	public void play(Track track) {
		int[] groupings = getGroupings();
		int[] notes = getNotes();
		int iNote = 0;

		int initVel = track.trackVelocity;
		int initSwingVel = Swing.swingDynamic;
		
		for (int i = 0; i < groupings.length; i++) {
			
			// Velocity arch: with 6 groups the first 4 rise by 2 and the last 2 fall by 4, ending
			// level; both values are restored after the loop anyway.
			if (i < (2 * groupings.length) / 3) {
				track.trackVelocity += 2;
				Swing.swingDynamic += 2;
			} else {
				track.trackVelocity -= 4;
				Swing.swingDynamic -= 4;
			}

			if (groupings[i] == 3) {
				// triplet
				playNote(track, notes[iNote++]);
				Swing.waitForTriplet(track);
				playNote(track, notes[iNote++]);
				Swing.waitForTriplet(track);
				// The last note of a triplet is accented by 10, for that note only.
				track.trackVelocity += 10;
				playNote(track, notes[iNote++]);
				track.trackVelocity -= 10;
			} else if (groupings[i] == 2) {
				// split
				playNote(track, notes[iNote++]);
				int nn = notes[iNote++];
				if (nn != REST) Swing.playOffbeatChord(new int[] {nn}, track);
				else track.turnOffChord();
			} else if (groupings[i] == 1) {
				// single crotchet
				playNote(track, notes[iNote++]);
			}
			// Every group, whatever its size, lasts one beat.
			track.waitFor(track.player.beatLatch);
		}
		
		track.trackVelocity = initVel;
		Swing.swingDynamic = initSwingVel;
	}
	
	/** Plays a single note to the specified track. */
	void playNote(Track t, int note) {
		if (note == REST) t.turnOffChord();
		else t.changeNote(note);
	}
}
