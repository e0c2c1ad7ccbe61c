/*
 * Voices each chord as a pair built from ChordProgression's mediant and leading-note helpers, plus
 * two extension notes. For each pair and for the extension, it picks the position whose hands move
 * least from the previous one. processLoop waits for the chord-index latch except on its first
 * pass and flips drop2 every eight bars. When bar%4 is 3, it plays the next chord early on an
 * offbeat through Swing and marks it, so the next pass does not play it again.
 */
package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.ChordProgression;

/**
 * Plays the third and seventh of each chord in the right hand, with
 * a two-note extension above.
 * 
 */
public class Chords37 extends Track {
	int[] last37;

	public Chords37(Player p) {
		super("Chords37",p);
		trackTranspose = 48;
		channelNumber = 0;
		trackVelocity = 60;
	}
	
	boolean starting = true, swingNextChord = false, swungLastChord = false;
	public int patch = 0;
	int[] lastExtension;

	public void processLoop() {
		player.channel[channelNumber].programChange(patch);
		if(!starting) waitFor(player.indexLatch);
		starting = false;
		
		int bar = player.barLatch.getValue();
		
		// drop2 is on for bars 0-7, off for bars 8-15, and so on. Clearing the stored positions
		// restarts voice leading from the basic pair and the basic extension.
		boolean newdrop2 = (bar/8)%2 == 0;
		if(drop2 != newdrop2) {
			drop2 = newdrop2;
			last37 = null;
			lastExtension = null;
		}
			
		if(!swungLastChord) {
			int[] ch = createChord(player.indexLatch.getValue());
			changeNotes(ch);
		}
		swungLastChord = false;
		if(bar%4>2)
			swingNextChord=true;
		else 
			swingNextChord=false;
		
		if(swingNextChord) {
			int[] ch = createChord((player.indexLatch.getValue()+1)%player.song.size());
			int beats = player.beatsUntilNextChord();
			// Waits out the beats left in the current chord before the early offbeat chord.
			for(int i=0;i<beats;i++) waitFor(player.beatLatch);
			Swing.playOffbeatChord(ch, this);
			swungLastChord = true;
			return;
		}
	}
	
	int[] createChord(int index) {
		Chord c = player.song.getChord(index);
		int[] basic = new int[] {
							ChordProgression.getMediant(c), 
							ChordProgression.getLeadingNote(c)};

		// When useMinorSeventh holds, the second note of the pair is lowered one semitone.
		if(ChordProgression.useMinorSeventh(c)) basic[1]--;
		
		int[] nearest;
		if( last37==null)
			nearest = basic;
		else 
			nearest = getNearestPosition(last37, basic);

		int[] rh, ch;
		rh = getExtension(index);
		// The array holds the pair first, then the extension. The pair is raised an octave.
		// Without drop2 the extension drops one octave, so it ends 12 above its getExtension value
		// instead of 24.
		ch = new int[nearest.length+rh.length];
		ch[0]=nearest[0];
		ch[1]=nearest[1];
		for(int i=0;i<rh.length;i++) ch[2+i] = rh[i];
		ch[0]+=12;
		ch[1]+=12;
		if(!drop2)
			for(int i=2;i<ch.length;i++)
				ch[i] -= 12;
		// Stores the pair before its octave shift, so the next comparison uses the same register.
		last37 = nearest;
		return ch;
	}	

	public boolean drop2 = false;
	public boolean is13 = false;
	/**
	 * Determines the extension notes played above the third and seventh.
	 */
	int[] getExtension(int index) {
		int[] ex;
		Chord c = player.song.getChord(index);
		Chord nextc = player.song.getChord((index+1)%player.song.size());
		
			int[] scale = c.getScaleNotes();
			// The second extension note is the dominant, unless is13 is set and the chord is not
			// minor; then it is the second-to-last scale note.
			if(ChordProgression.isMinor(c) || !is13)	// play m6 / M9
				ex = new int[] {
								ChordProgression.getSupertonic(c, nextc),
								ChordProgression.getDominant(c)};
			else			// play m6 / 13
				ex = new int[] {
								ChordProgression.getSupertonic(c, nextc),
								scale[scale.length-2]};
		
		for(int i=0;i<ex.length;i++)
			ex[i] += 24;
		if(lastExtension!=null)
			ex = getNearestPosition(lastExtension, ex);
		lastExtension = ex;
		return ex;	
	}
	
	public void initialiseTrack() {
	}
	
	/**
	 * The candidates are the notes as given, the first note an octave up, or the second note an
	 * octave down. Ties fall to inverse2: if s0 equals s1 and both are below s2, inverse2 still
	 * wins.
	 */
	int[] getNearestPosition(int[] previous, int[] basic) {
		int[] inverse1 = new int[] {basic[0]+12, basic[1]};
		int[] inverse2 = new int[] {basic[0], basic[1]-12};
		
		// Choose the inversion of basic that has the 
		// closest-moving hands.
		int s0 = ChordProgression.distanceOfHands(previous, basic);
		int s1 = ChordProgression.distanceOfHands(previous, inverse1);
		int s2 = ChordProgression.distanceOfHands(previous, inverse2);
		int[] choice;
		if(s0<s1 && s0<s2)
			choice = basic;
		else if(s1<s0 && s1<s2) 
			choice = inverse1;
		else
			choice = inverse2;
		return choice;
	}

}
