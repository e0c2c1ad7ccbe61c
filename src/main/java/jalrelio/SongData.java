package jalrelio;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * chords and chordTimes are parallel: entry i of each describes the same chord. insertChord and
 * removeChord change both together.
 */
public class SongData  implements Serializable
{
    /** The value the charts were saved with before read was added, so that they still open */
    private static final long serialVersionUID = -7168921794204888445L;

    Vector chords; // Chord elements
    Vector chordTimes; // int[2] durations in bars and beats
    public int tempo;
    public int beatsPerBar;
    
    public SongData()
    {
        chords = new Vector();
        chordTimes = new Vector();
        tempo = 180;
        beatsPerBar = 4;
    }
    
    /**
     * Reads a song as ObjectOutputStream wrote it, the form of the .cht files, and closes the
     * stream. Only the classes a song is made of are accepted.
     */
    public static SongData read(InputStream in) throws IOException, ClassNotFoundException {
        try (InputStream i = in; ObjectInputStream o = new ObjectInputStream(i)) {
            o.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "jalrelio.SongData;jalrelio.Chord;java.util.Vector;java.lang.Object;!*"));
            return (SongData) o.readObject();
        }
    }

    public int size(){ return chords.size(); }
    /** total duration of song, in bars and beats */
    public int[] length() { 
        int iLast = size();
        int[] tLast = totalTimeToChord(iLast);
        int[] lLast = timeOfChord(iLast);
        tLast[0] += lLast[0];
        tLast[1] += lLast[1];
        return tLast;
    }
    
    public Chord getChord( int index )
    {
        return (Chord) chords.elementAt(index);
    }
    
    /** Time of chord in bars (x[0]) and beats (x[1])
        x[0] = -1, x[1] = -1 indicates chord lasts until end of song */
    final public int[] timeOfChord( int index)
    {
        if (index >= size()) return new int[] {-1, -1};
        // Returns the stored array, so writing to it changes the song.
        return (int[]) chordTimes.elementAt( index );
    }
    
    /** The bars part of the index-th chord's time */
    final public int barOfChord( int index )
    {
        return timeOfChord(index)[0];
    }
    
    /** The beats part of the index-th chord's time */
    final public int beatOfChord( int index )
    {
        return timeOfChord(index)[1];
    }
    
    /** Find the indices of all chords within a given bar.
     Returns an integer array containing consequent indices, or
     null if the given bar has no data.  */
    final public int[] chordIndicesInBar( int bar) {
        int[] time = new int[2];
        time[0] = bar;
        int first = chordIndexAtTime(time);
        if (first < 0) return null;
        int barOf;
        int i=first;
        do {
            i++;
            // Continues while the next chord starts within this bar, and stops after the last
            // chord. The first index may be a chord that began in an earlier bar.
            barOf = totalTimeToChord(i)[0];
        } while (barOf <= bar && barOf >= 0 && i < size());
        int[] indices = new int[i-first];
        for (int j=0; j<indices.length; j++)
            indices[j] = first + j;
        return indices;
    }

    public void setChord(int index, Chord chord)
    {
        chords.setElementAt(chord,index);
    }
    
    public synchronized void insertChord(int index, Chord chord, int[] time)
    {
        chords.insertElementAt(chord, index);
        chordTimes.insertElementAt(time, index);
    }

    public synchronized void removeChord(int index)
    {
        chords.removeElementAt(index);
        chordTimes.removeElementAt(index);
    }
    
    public void setTimeOfChord(int index, int[] time) {
        chordTimes.set(index, time);
    }

    /** Time to chord in bars (x[0]) and beats (x[1]) */
    public int[] totalTimeToChord(int index) {
        int sum=0;
        for (int i=0; i<index; i++) {
            int[] t = timeOfChord(i);
            sum += t[0] * beatsPerBar + t[1];
        }
        // Example with 4 beats per bar: durations {1,2} and {0,3} sum to 9 beats, giving {2,1}.
        return new int[] { sum / beatsPerBar, sum % beatsPerBar };
    }
    
    /** Which chord-symbol index is associated with this time? */
    public int chordIndexAtTime(int[] time) {
        int total = (time[0] * beatsPerBar) + time[1];
        int sum = 0;
        int index = 0;
        if (total < 0) return -1;
        while (sum <= total && index < size()) {
            int[] t = timeOfChord(index);
            sum += t[0] * beatsPerBar + t[1];
            index++;
        }
        // Returns the chord whose span contains the time. Durations {1,0},{0,2} cover beats 0 to 3
        // and 4 to 5, so {1,1} gives 1. {1,2}, or any time in an empty song, gives -2; negative
        // times give -1.
        return (index <= size() && total < sum) ? index-1 : -2;   
    }
    
    /**
     * This is the inverse of beatsToTime when the beats part lies in 0..beatsPerBar-1.
     */
    final int timeToBeats(int[] t) {
        return t[0] * beatsPerBar + t[1];
    }
    
    final int[] beatsToTime(int b) {
        return new int[] { b / beatsPerBar, b % beatsPerBar };
    }
    
}
