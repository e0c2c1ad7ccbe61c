package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.ChordProgression;
import jalrelio.Metre;
import jalrelio.Note;
import jalrelio.Phrase;
import jalrelio.PhraseFactory;
import jalrelio.SimplePhrase;

/**
 * Each loop generates a phrase of several subphrases, plays it, then may replay it shifted and
 * transposed.
 */
public class MelodicSolo extends Track {

	public MelodicSolo(Player p) {
		super("MelodicSolo", p);
		trackTranspose = 48;
		channelNumber = 3;
		trackVelocity = 90;
	}
	
	/** The patch number currently set in the synth. */
	int lastPatchNumber = 66;
	public int patchNumber = lastPatchNumber;
	
	// --------- PHRASE GENERATION PARAMETERS ------------
	
	/** The number of subphrases in a single phrase. */
	public int subphrases = 6;
	public int subphraseLength = 2;
	/** The bottom note of the main "range" of the melody. */
	public int bottomRange = 0;
	/** The top note of the main "range" of the melody. */
	public int topRange = 24;
	/** Whether to delay the start of the phrase by a random number of beats. */
	public boolean offbeatStart = true;
	/** The probability of immediately repeating the phrase. */
	public double probMutate = 0.3;
	/** Whether to insert a break in between repetitions of the phrase. */
	public boolean phraseBreak = true;
	/** The maximum length that any break is allowed to be, in beats. */
	public double maxBreakLength = 3.0;
	/** The probability of using arpeggios in the generated notes. */
	public double probArpeggio = 0.3;
	/** The probability that we will jump somewhere completely random. */
	public double probJump = 0.07;
	/** The probability of changing to a duplet metre. */
	public double probDuplet = 0.3;
	/** The probability of changing to a triplet metre. */
	public double probTriplet = 0.4;
	public double probQuadruplet = 0.2;
	/** The probabilit of using a turn figure. */
	public double probTurn = 0.01;
	/** The probability that we will change metre for the next sub-phrase. */
	public double probChangeMetre = 0.15;
	public double probChangeDirection = 0.5;
	/** Whether to allow multiple consecutive turns. */
	public boolean multipleTurns = false;
	public int swingArch = 2;
	public int dynamicArch = 2;
	public int delayArch = 2;
	public boolean delayBeat = false;
	private boolean previousTurn = false;
	
	/** The current last one of the phrase. */
	int currentNote = 12;
	
	/** What direction we are going in. */
	boolean direction = true;
	
	/** The metre of the current phrase. */
	public Metre metre = new Metre(Metre.DUPLET);
	
	public void processLoop() {
		
		// switch patch if needed
		if (lastPatchNumber != patchNumber) {
			lastPatchNumber = patchNumber;
			player.channel[channelNumber].programChange(patchNumber);
		}
				
		int index = player.indexLatch.getValue();
		int[] time = player.currentTime();
		// make sure that time is inside the song duration
		player.song.totalTimeToChord(index);
		// Wraps the bar into 0 to the song length in bars, e.g. a 16-bar song maps bar 17 to 0.
		time[0] = time[0] % (player.song.length()[0] + 1);
		int[] startTime = time.clone();
		
		System.out.println("bar="+time[0]+",beat="+time[1]+"; length=("+player.song.length()[0]+","+player.song.length()[1]);
		Phrase phrase = PhraseFactory.createBlankPhrase();
		Chord lastChord = null; // the chord which we changed chords from
		Chord currentChord = player.song.getChord(index);
		
		for (int i=0; i<subphrases; i++) {
					
			lastChord = currentChord;
			
			// arpeggio moving?
			boolean arpeggio = Math.random() < probArpeggio;
			
			// change metre?
			boolean changeMetre = Math.random() < probChangeMetre || metre.type == Metre.CROTCHET;
			if (changeMetre) {
				double metreF = Math.random();
				// Cumulative thresholds: with the defaults, duplet below 0.3, triplet below 0.7,
				// quadruplet below 0.9, otherwise type 1 with probability 0.1.
				if (metreF < probDuplet) metre = new Metre(Metre.DUPLET);
				else if (metreF < probDuplet + probTriplet) metre = new Metre(Metre.TRIPLET);
				else if (metreF < probDuplet + probTriplet + probQuadruplet) metre = new Metre(Metre.QUADRUPLET);
				else metre = new Metre(Metre.CROTCHET);
			}
			
			// change the direction of movement?
			boolean changeDirection = Math.random() < probChangeDirection;
			if (changeDirection) direction = !direction;
				
			// if we have hit the ends of our range, change the direction we are going in
			if (currentNote < bottomRange && !direction || currentNote > topRange && direction) direction = !direction;
	
			// restrain us from going totally above/below the range
			if (currentNote > topRange + 6) currentNote-=12;
			if (currentNote < bottomRange - 6) currentNote+=12;
			
			// generate turn or scale?
			boolean turn = Math.random() < probTurn;
			if (previousTurn && !multipleTurns) turn = false;
			// Turns are never generated in a type 1 metre; such subphrases fall through to a
			// scale.
			if (turn && metre.type != Metre.CROTCHET) {
				// generate next note
				currentNote = ChordProgression.nearestChordNote(currentNote, currentChord);
				Phrase newSegment = PhraseFactory.generateTurn(currentNote, currentChord, metre);
				int beats = newSegment.getBeatsDuration();
				time = Swing.addBeatsToChordTime(time, beats, player.song);
				phrase = phrase.plus(newSegment);
				previousTurn = true;
			} else {
				// generate scale
				Phrase newSegment = PhraseFactory.generateScale(currentNote, direction, arpeggio, player.song, time, subphraseLength, metre);
				previousTurn = false;
	
				// calculate next note
				int beats = newSegment.getBeatsDuration();
				time = Swing.addBeatsToChordTime(time, beats, player.song);
				phrase = phrase.plus(newSegment);
				
				Chord nextChord = player.song.getChord(player.song.chordIndexAtTime(time));
				// The next subphrase starts over this chord, so a change since lastChord shows
				currentChord = nextChord;
				
				if (lastChord != currentChord && lastChord != null) {
					currentNote = 
				ChordProgression.nearestOverlapNote(phrase.finalNote(), lastChord, currentChord);
				} else {
					// see if any of the notes in the subphrase must resolve
					int lastNote = phrase.finalNote();
					// A nonzero result is the step to take from the final note; otherwise move to
					// the next chord note in the current direction.
					int resolve = ChordProgression.noteMustResolve(lastNote, nextChord);
					if (resolve != 0)  {
						currentNote = lastNote + resolve;
					}
					else if (direction) currentNote = Note.nextInChordUp(phrase.finalNote(), nextChord);
					else currentNote = Note.nextInChordDown(phrase.finalNote(), nextChord);
				}
				

				// jump around randomly sometimes
				boolean jump = Math.random() < probJump;
				// Draws from bottomRange up to topRange - 1, e.g. 0 to 23 with the defaults.
				if (jump) currentNote = (int)(Math.random() * (topRange - bottomRange)) + bottomRange;

			}
		}
		if (offbeatStart) {
			// Duration is measured before and after the delay of 0 to 3 beats, so time advances by
			// whatever the delay actually added.
			int oldLen = phrase.getBeatsDuration();
			phrase.delay((int)(Math.random() * 4.0));
			int extraBeats = phrase.getBeatsDuration() - oldLen;
			time = Swing.addBeatsToChordTime(time, extraBeats, player.song);
		}
		
		// Constrained against the time generation started at, not the time reached after
		// generation.
		harmonyConstraints.constrainPhrase(phrase, startTime);
		
		System.out.println("phrase="+phrase);
		
		// play it
		SimplePhrase.swingArch = swingArch;
		SimplePhrase.dynamicArch = dynamicArch;
		SimplePhrase.delayArch = delayArch;
		Swing.delayBeat = delayBeat;
		phrase.play(this);

		// finally, change to the correct note if we ended in the wrong place
		if (lastChord != null && !lastChord.scaleContains(phrase.finalNote())) {
			changeNote(currentNote);
		}
		

		
		// wait till end of triplet
		Swing.waitForTriplet(this);
		turnOffChord();
		turnOffChord();

		// ---------- REPEATED PHRASE -------------
		
		if (phraseBreak) {
			// Break in milliseconds up to maxBreakLength beats, e.g. 3.0 beats at msbeat 500 gives
			// 0 to 1499 ms; the wait below realigns to a whole beat.
			int breakLength = (int)(Math.random() * maxBreakLength * player.msbeat);
			try {
				Thread.sleep(breakLength);
			} catch (InterruptedException e) { e.printStackTrace(); }
			
			Swing.waitForWholeBeat(this);
		}
		
		// transpose and delay a little and repeat!
		boolean mutate = Math.random() < probMutate;
		while (mutate) {
			int delay = (int)(Math.random() * 3.0);
			int transpose = (int)(Math.random() * 6.0);
			phrase.delay(delay);
			phrase.transpose(transpose);
			time = player.currentTime();
			harmonyConstraints.constrainPhrase(phrase, time);
			phrase.play(this);
			int beats = phrase.getBeatsDuration();
			time = Swing.addBeatsToChordTime(time, beats, player.song);
			mutate = Math.random() < probMutate;
		}
		
	}
	
	public void initialiseTrack() {
		player.channel[channelNumber].programChange(patchNumber);
	}

	/**
	 * Field initialisers run after the Track constructor returns, so this receives whatever that
	 * constructor stored in player.
	 */
	public HarmonyConstraints harmonyConstraints = new HarmonyConstraints(player);

}
