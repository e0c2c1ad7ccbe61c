package jalrelio;

import java.util.Vector;

/**
 * Describes a note - currently single notes only (probably enough)
 *
 * Static methods also exist for doctoring notes and keys.
 * Note that a "musical note" or "pitch class" is denoted by an integer
 * representing the number of semitones above an arbitrary reference note, usually "C".
 * This value is always between 0 and 11.
 */

public class Note
{
    int pitch;

    public Note()
    {}

    public Note(int pitch)
    {
        this.pitch=pitch;
    }

   // 0   1    2    3   4   5    6    7   8   9   10  11   12   13   14   15   16   17   18   19   20   21  22   23
    public static String[] noteStrings=
        {"C","C#","D","Eb","E","F","F#","G","Ab","A","Bb","B", "B#","Db","Ebb","D#","Fb","E#","Gb","Fx","G#","Bbb","A#","Cb"};

    public static String name(int noteValue)
    {
        return noteStrings[Note.toBaseRange(noteValue)];
    }

    public static int value(String name)
    {
        for (int i=0;i<Note.noteStrings.length;i++)
        {
            if (Note.noteStrings[i].equals(name)) return i%12;
        }
        return -1;
    }

    /**
    * Assuming 'note' belongs to 'chord', return its name.
    * Otherwise return its absolute name.
    * Not needed at the moment, but this is a place-holder for sharpening anomalous notes correctly etc.
    */
    public static final String nameInChord(int noteValue, Chord chord)
    {
        return Note.name(noteValue);
    }

    /** Always return the equivalent pitch class value in the base octave above middle C.
     * i.e. in the range 0 (C) to 11 (B), inclusive
     */
    public static final int toBaseRange(int note)
    {
        while (note<0) note+=12;
        return (note%12);
    }

    /** Always return the equivalent pitch class values in the base octave above middle C.
     */
    public static final int[] toBaseRange(int []notes)
    {
        int[] p=new int[notes.length];
        for (int i=0;i<notes.length;i++)
        {
            p[i]=toBaseRange(notes[i]);
        }
        return p;
    }

    /**
     * Return the first value in the specified range belonging to the equivalence class of note,
     * i.e. >= startNote and < startNote+12
     */

    public static final int bringIntoRange(int note,int startNote)
    {
        while (note<startNote) note+=12;
        while (note>=(startNote+12)) note-=12;
        return note;
    }

    /** Return the set difference parentSet-excludeSet
     */
    public static int[] exclude(int[] parentSet, int[] excludeSet)
    {
        Vector v=new Vector();
        for (int i=0;i<parentSet.length;i++)
        {
            boolean iExcluded=false; // flag
            for (int j=0;j<excludeSet.length;j++)
            {
                if (parentSet[i]==excludeSet[j]) iExcluded=true;
            }
            if (!iExcluded) v.add(new Integer(parentSet[i]));
        }
        // Produce array of remaining elements
        int[] e=new int[v.size()];
        for (int i=0;i<e.length;i++)
        {
            e[i]=((Integer)v.get(i)).intValue();
        }
        return e;
    }

    /** Return the union of set1 and set2, without repeats */
    public static int[] combine(int set1[],int set2[])
    {
        Vector v=new Vector();
        for(int i=0;i<set1.length;i++)
        {
            v.add(new Integer(set1[i]));
        }

        for (int i=0;i<set2.length;i++)
        {
            boolean repeated=false;
            for (int j=0;j<set1.length;j++)
            {
                if (set1[j]==set2[i]) repeated=true;
            }
            if (!repeated) v.add(new Integer(set2[i]));
        }
            // Produce array of remaining elements
        int[] sum=new int[v.size()];
        for (int i=0;i<sum.length;i++)
        {
            sum[i]=((Integer)v.get(i)).intValue();
        }
        return sum;
    }
    /** Return the intersection of set1 and set2 */
    public static int[] intersect(int[] set1, int[] set2)
    {
        Vector v=new Vector();
        for (int i=0;i<set1.length;i++)
        {
            for (int j=0;j<set2.length;j++)
            {
                if (set1[i]==set2[j])
                {
                    v.add(new Integer(set1[i]));
                }
            }
        }

        int[] s=new int[v.size()];
        for (int i=0;i<s.length;i++)
        {
            s[i]=((Integer)v.get(i)).intValue();
        }
        return s;
    }

    /**
     * Return the intersection of chord notes in the base octave
     */
    public static int[] intersectScales(int[] scale1, int[] scale2)
    {
        return intersect(Note.toBaseRange(scale1),Note.toBaseRange(scale2));
    }


    /**
     * Return the next note up that is in the scale -
     * note itself doesn't have to be in the scale.
     */
    public static final int nextInScaleUp(int note, Chord chord)
    {
        int tries=0;
        while (!chord.scaleContains(++note))
        {
            if (++tries>=12)
            {
                break;
            }
        }
        return note;
    }

    /**
     * Return the next note down that is in the scale -
     * note itself doesn't have to be in the scale.
     */
    public static final int nextInScaleDown(int note, Chord chord)
    {
        int tries=0;
        while (!chord.scaleContains(--note) )
        {
            if (++tries>=12)
            {
                break;
            }
        }
        return note;
    }

    /**
     * Return the next note up that is in the chord proper
     */
    public static final int nextInChordUp(int note, Chord chord)
    {
        int tries=0;
        while (!chord.chordContains(++note))
        {
            if (++tries>=12)
            {
                break;
            }
        }
        return note;
    }

    /**
     * Return the next note down that is in the chord proper
     */
    public static final int nextInChordDown(int note, Chord chord)
    {
        int tries=0;
        while (!chord.chordContains(--note) )
        {
            if (++tries>=12)
            {
                break;
            }
        }
        return note;
    }


    /**
    * Return the member of choice closest to note.
    * The ones at the bottom
    * of the choices list get preferential treatment.
    */

    public static int nearestFromList(int note, int[]choices)
    {
        int mindiff=255,ch=choices[0];
        for (int i=0;i<choices.length;i++)
        {
            int d=Math.abs(choices[i]-note);
            if (d<(mindiff))
            {
                mindiff=d;
                ch=i;
            }
        }
        return choices[ch];
    }


    /**
    * Return closest member of scale to note, keeping the octave of note.
    * The ones at the bottom of the list get preferential treatment.
    */
    public static int nearestFromScaleList(int note, int[]scale)
    {
        int n=Note.toBaseRange(note);
        int []s=Note.toBaseRange(scale);
        int f=Note.nearestFromList(n,s);
        return f+12*(note/12);
    }

}
