/*
 * Plays a drum part one beat per processLoop call: from the beat and bar latches it strikes bass
 * on even beats, snare on odd beats and ride every beat, adds an offbeat ride on odd beats or
 * after beat 1 of every sixth bar, then blocks until the next beat.
 */
package jalrelio.sound;

import java.util.Vector;

public class SimpleDrums extends Track {

	public SimpleDrums(Player p) {
		super("SimpleDrums", p);
		trackTranspose = 0;
		// Index 9 is the General MIDI percussion channel, so note numbers pick drum sounds, not
		// pitches.
		channelNumber = 9;
		trackVelocity = 35;
	}

	int[] ride = new int[] { 51, 53, 59 };
	int[] crash = new int[] { 49, 52, 55, 57 };
	int[] bass = new int[] { 32 };
	int[] snare = new int[] { 42, 33, 36 };

	int iride;
	int icrash;
	int ibass;
	int isnare;
	
	boolean swingSnare = false;
	boolean doubleSwing = false;
	
	public void processLoop() {
		int b = player.beatLatch.getValue();
		int bar = player.barLatch.getValue();

		Vector s = new Vector();

		// change kit every 16 bars
		if (b == 0 && bar % 16 == 0)
			changeKit();

		// extra offbeats in every sixth bar after the 2nd beat
		if (bar % 6 == 5 && b > 1)
			doubleSwing = true;
		else
			doubleSwing = false;
		
		// bass every other beat
		if (b % 2 == 0)
			s.add(new Integer(bass[ibass]));

		// snare on odd beats
		if (b % 2 == 1 && !swingSnare)
			s.add(new Integer(snare[isnare]));

		// ride every beat
		s.add(new Integer(ride[iride]));

		int[] ch = new int[s.size()];
		for (int i = 0; i < ch.length; i++)
			ch[i] = ((Integer) s.get(i)).intValue();
		changeNotes(ch);
		
		// offbeat drums
		if (b % 2 == 1 || doubleSwing) {
			int[] ss;
			if (swingSnare)
				ss = new int[] { ride[iride], snare[isnare] };
			else
				ss = new int[] { ride[iride] };
			Swing.playOffbeatChord(ss, this);
		}
		
		// Blocks until the player's loop advances the beat latch, so the next call sees the
		// following beat.
		waitFor(player.beatLatch);
	}

	public void initialiseTrack() {
	}

	void changeKit() {
		iride = (iride + 1) % ride.length;
		icrash = (icrash + 1) % crash.length;
		// A one-entry bass array wraps to 0 each time: (0 + 1) % 1 = 0.
		ibass = (ibass + 1) % bass.length;
		isnare = (isnare + 1) % snare.length;
	}

}
