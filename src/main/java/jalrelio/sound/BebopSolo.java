/*
 * Each time the chord-index latch changes, composes a solo over the next phraseLength chords,
 * plays it, and waits for the next change. Each beat becomes a triplet or a duplet, and the phrase
 * ends on one crotchet. Every note comes from moveHandInChord, which moves a hand position up and
 * down and snaps it to the chord. handPos, previousNote and obligateNextNote carry over between
 * calls. compose sets startOffset, obligateNextNote, nextc and lastBeatOfChord before it asks for
 * notes.
 */
package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.ChordProgression;
import jalrelio.Note;

public class BebopSolo extends Track {


	public BebopSolo(Player p) {
		super("BebopSolo",p);		
		trackTranspose = 48;
		channelNumber = 3;
		trackVelocity = 60;
	}
	
	public void processLoop() {
		int index = player.indexLatch.getValue();
		
		int[] time = player.currentTime();
		int[] chTime = player.song.totalTimeToChord(index);
		// Counts the beats since the current chord began, with the bar wrapped by the song length.
		// For time {5,2}, length {3,..}, chord start {0,3} and four beats a bar, bar 5 becomes 1
		// and the offset is 4+2-3=3.
		int beatsOffset = ((time[0]%(player.song.length()[0]+1))-chTime[0])
									*player.song.beatsPerBar
							+time[1]-chTime[1];
		System.out.println("beatoffset="+beatsOffset);
		Melody melody = compose(index, beatsOffset, phraseLength);
		melody.play(this);
		turnOffChord();
				
		waitFor(player.indexLatch);
	}
	
	public int patchNumber = 66;

	public void initialiseTrack() {
		player.channel[channelNumber].programChange(patchNumber);
		
	}
	
	int phraseLength = 3;
	int handPos = 0;
	double handVelocity = 2;
	double dhandPos = handPos;
	
	/**
	 * 
	 * @param indexStart index of the first chord of the phrase
	 * @param beatsOffset beats of chord previously played in current chord
	 * ie not to be repeated.
	 * @param length number of chords to compose over
	 */
	Melody compose(int indexStart, int beatsOffset, int length) {
		Melody melody = new Melody();
		boolean triplet = true;
		// An offset of n makes the first n-1 calls to moveHandInChord return rests, so 3 gives two
		// rests and then a note.
		startOffset = indexStart%6;
		// The phrase opens with triplets only when the index leaves 4 when divided by 5.
		triplet = indexStart%5>3;
		obligateNextNote = -1;

		for(int i=0;i<length;i++) {
			Chord c = player.song.getChord((i+indexStart)%player.song.size());
			nextc = player.song.getChord((indexStart+i+1)%player.song.size());
			int[] clen = player.song.timeOfChord(i+indexStart);
			int chordLength = clen[1] + clen[0]*player.song.beatsPerBar;
			// With a four-beat chord and an offset of 3, only one beat is left to fill.
			if(i==0) chordLength -= beatsOffset;
			System.out.print(c.getSymbol()+"("+chordLength+")");
				
			for(int j=0;j<chordLength;j++) {
				if(j==chordLength - 1) lastBeatOfChord = true; else lastBeatOfChord = false;
				if(triplet) {
					int n1 = moveHandInChord(c);
					int n2 = moveHandInChord(c);
					int n3 = moveHandInChord(c);
					melody.addTriplet(n1,n2,n3);
				}
				else {
					int n1 = moveHandInChord(c);
					int n2 = moveHandInChord(c);
					melody.addDuplet(n1,n2);
				}
				
				// This is true when j+1 divides i. In the first chord (i is 0), every later beat
				// is a triplet. In the second chord, only the second beat is.
				triplet = (i%(j+1)) ==0;
			}
		}
		Chord end = player.song.getChord((indexStart+length)%player.song.size());
		int n;
		// A resolution note still owed at the end is used only if the final chord's scale holds
		// it; otherwise the note nearest the hand is used.
		if(obligateNextNote < 0) {
			n = ChordProgression.nearestChordNote(handPos, end);
		} else {
			if(end.scaleContains(obligateNextNote)) 
				n = obligateNextNote;
			else
				n = ChordProgression.nearestChordNote(handPos, end);
		}
		System.out.println(end.chordContains(n));
		System.out.print("Ending on "+Note.name(n)+"(h="+Note.name(handPos)+") in "+end.getSymbol());
		melody.addCrotchet(n);
		return melody;
	}

	/**
	 * dhandPos keeps the fractional part of each step. The direction flips once handPos passes 24
	 * or drops below 0, so at velocity 2 it runs from -2 to 26.
	 */
	void moveHand() {
		dhandPos+=handVelocity;
		handPos = (int)dhandPos;
		if (handPos>24 && handVelocity>0)
			handVelocity = -handVelocity;
		if(handPos<0 && handVelocity < 0)
			handVelocity = -handVelocity;
	}

	int previousNote = -1;
	int obligateNextNote = -1;
	Chord nextc;
	boolean lastBeatOfChord = false;
	
	/**
	 * Beats to skip initially in this phrase.
	 */
	int startOffset;
	
	/**
	 * @param c chord
	 * @return the note after moving the hand by handVelocity
	 */
	int moveHandInChord(Chord c) {
		if(startOffset>0) {
			startOffset--;
			// Skip if already played in triplet
			if(startOffset>0) {
				System.out.print("R");			
				return Melody.REST;
			}
		}
		int f;
		
		moveHand();
		// A note owed by the previous call's resolution is returned once and then cleared.
		if(obligateNextNote >= 0) {
			previousNote = obligateNextNote;
			obligateNextNote = -1;
			System.out.print("on"+previousNote+"(h="+handPos+")");
			return previousNote;
		}
		f = ChordProgression.nearestScaleNote(handPos, c);
		ChordProgression.nearestChordNote(handPos, c);
		if(lastBeatOfChord) {
			f = ChordProgression.nearestOverlapNote(handPos, c, nextc);
			System.out.println(Note.name(f)+" overlaps "+c.getSymbol()+" and "+nextc.getSymbol());
		}

		System.out.print("n"+f+"(h="+handPos+"),");
		// A note equal to the previous one is raised a semitone. A nonzero resolve direction makes
		// the next call return f plus that direction.
		if(f==previousNote) f++;
		int dir = ChordProgression.noteMustResolve(f,c);
		if(dir!=0)
			obligateNextNote = f + dir;
		previousNote = f;
		return f;		
	}
}
