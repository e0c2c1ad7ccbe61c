package jalrelio;

import jalrelio.sound.Swing;
import jalrelio.sound.Track;

/**
 * Two phrases played back to back. Repeated plus calls nest to the left.
 */
public class CompositePhrase implements Phrase {

	public Phrase first;
	public Phrase second;
	
	public CompositePhrase(Phrase a, Phrase b) {
		first = a;
		second = b;
	}
	
	public void transpose(int semitones) {
		first.transpose(semitones);
		second.transpose(semitones);
	}
	
	public void enforceKey(Chord chord) {
		first.enforceKey(chord);
		second.enforceKey(chord);
	}
	
	public Phrase plus(Phrase next) {
		return new CompositePhrase(this, next);
	}
	
	public void play(Track t) {
		first.play(t);
		second.play(t);
	}
	
	/**
	 * The last note comes from the second phrase.
	 */
	public int finalNote() {
		return second.finalNote();
	}
	
	public int getBeatsDuration() {
		return first.getBeatsDuration() + second.getBeatsDuration();
	}
	
	/** Delay the time of this playable by given number of duration units */
	public void delay(int amount) {
		System.out.println("Mixed metre");
	}

	/**
	 * Correct errors by using provided information.
	 * 
	 * @param song The song having this timing
	 * @param beginTime The chord time at which this phrase begins
	*/
	public void enforceKeys(SongData song, int [] beginTime) {
		first.enforceKeys(song, beginTime);
		// The second phrase starts where the first one's beats end, so its keys are checked
		// against the chords playing then.
		int [] secondTime = Swing.addBeatsToChordTime(beginTime, first.getBeatsDuration(), song);
		second.enforceKeys(song, secondTime);
	}
	
	public String toString() {
		return first.toString() + " " + second.toString();
	}

}
