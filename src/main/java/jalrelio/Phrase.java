package jalrelio;

import jalrelio.sound.Track;

/**
 * Interface for expecting classes to be transposable, shiftable and playable
 * in the context of a song.
 */

public interface Phrase extends Cloneable {
    public static final boolean UPWARDS=true, DOWNWARDS=false;

    /**
     * Transpose notes by specified number of semitones
     */
    public void transpose(int semitones);

    /** add the specified beats of delay */
    public void delay(int beats);

    /** enforce the proper key */
    public void enforceKey(Chord chord);

    /** enforce proper keys for all chords indexed */
    public void enforceKeys(SongData song, int[] chordIndices);

    /** play the phrase */
    public void play(Track t);

    /** return concatenation of phrase to follow this one.
     * Note: this does not return a Phrase object of the same type! */
    public Phrase plus(Phrase pt);

    /** the final note of the phrase */
    public int finalNote();

    /** return beat length */
    public int getBeatsDuration();
}
