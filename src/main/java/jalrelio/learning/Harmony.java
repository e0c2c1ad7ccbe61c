package jalrelio.learning;

import jalrelio.Chord;

import java.util.Arrays;
import java.util.Vector;

/**
 * Chord and timing info for the region that an associated phrase fits.
 **/
public class Harmony
{
    Vector chords=new Vector();
    float[] durations=new float[0];

    /**
     * Return the index of the chord playing at the indicated time.
     **/
    public int indexAtTime(float time)
    {
        int i;
        // Walks forward subtracting each fully elapsed chord from time. Example: durations {2,1},
        // time 2.5 skips chord 0, leaves 0.5, stops with i=0.
        for (i=-1;i+1<durations.length && time >= durations[i+1];i++,time-=durations[i]);
        // i is the last chord that has fully elapsed; the next one is playing
        i++;
        // A time at or past the total of all durations maps to -1.
        if (i>=durations.length) return -1;
        return i;
    }

    /**
     * Return the specified chord
     **/
    public Chord chord(int index)
    {
        return (Chord)chords.get(index);
    }

    /**
     * Return the time which would be advanced to reach the beginning of the indicated chord
     **/
    protected float timeTillStartOfChord(int index)
    {
        float f=0;
        for (int i=0;i<index;i++) f+=durations[i];
        return f;
    }

    /**
     * Construct a new Harmony giving all information during the interval
     * specified.
     **/
    public Harmony during(float time,float duration)
    {
        int si=indexAtTime(time);
        float st=timeTillStartOfChord(si);
        // Part of the first chord left after time. Example: chord 0 starts at 0, lasts 2, time 1.5
        // gives 0.5.
        float firstd=st+durations[si]-time;
        // An interval ending at the end of the harmony ends in its last chord
        int ei=indexAtTime(time+duration);
        if (ei<0) ei=durations.length-1;
        float et=timeTillStartOfChord(ei);
        float lastd=time+duration-et;
        // At least one slot, even when start and end fall in the same chord.
        int ln=Math.max(ei-si+1, 1);
        Chord[] ch=new Chord[ln];
        float[] d=new float[ln];
        for (int i=si;i<=ei;i++)
        {
            ch[i-si]=chord(i);
            if (i==si && i==ei)
                d[0]=duration;
            else if (i==si)
                d[0]=firstd;
            else if (i==ei)
                d[ei-si]=lastd;
            else
                d[i-si]=durations[i];
        }
        Harmony h=new Harmony();
        Vector v=new Vector();
        v.addAll(Arrays.asList(ch));
        h.chords=v;
        h.durations=d;
        return h;
    }
}
