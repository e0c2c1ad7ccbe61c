package jalrelio;

import jalrelio.sound.Swing;

/**
 * A factory to produce phrases of standard types.
 *
 */

public class PhraseFactory {
    /**
        * Generate a scale phrase
        * @param startNote The note to start with
        * @param direction Scale direction - true if ascending
        * @param arpeggio Move by arpeggio rather than step
        */
    public static Phrase generateScale(int startNote, boolean direction, boolean arpeggio, SongData song, int[] beginTime, int length, Metre metre)
    {
        SimplePhrase p=new SimplePhrase();
        // round up to nearest bar
        if (length%metre.type>0) length=((length/metre.type)+1)*metre.type;
        p.notes=new int[length];
        p.metre=metre;
        int[] time=new int[2];
        Chord currentChord=null;
        Chord nextChord=song.getChord(song.chordIndexAtTime(beginTime));
        for (int i=0;i<length;i++)
        {
            p.notes[i]=startNote;
            currentChord=nextChord;
            int elapsedBeats=(i+1)/metre.type;
            time=Swing.addBeatsToChordTime(beginTime, elapsedBeats, song);
            nextChord=song.getChord(song.chordIndexAtTime(time));
            if (nextChord!=currentChord)
            {
                // we've changed into a new chord
                startNote=ChordProgression.nearestOverlapNote(startNote,currentChord,nextChord);
                p.notes[i]=startNote;
            }

            // advance to next note up/down as appropriate
            if (direction)
            {
                startNote=Note.nextInScaleUp(startNote,nextChord);
                if (arpeggio)
                startNote=Note.nextInScaleUp(startNote,nextChord);
            }
            else
            {
                startNote=Note.nextInScaleDown(startNote,nextChord);
                if (arpeggio)
                startNote=Note.nextInScaleDown(startNote,nextChord);
            }
        }
    return p;
    }


   /**
    * Generate a turn note starting on any scale degree at the specified metric level
    */
    public static Phrase generateTurn(int finalNote, Chord key, Metre metre)
    {
        int finalDegree=Note.toBaseRange(finalNote-key.keyNote);
        if ((key.typeIndex==Chord.TYPE_ALTERED)&&(finalDegree<3)&&(finalDegree>-1)
            &&(metre.type==Metre.QUADRUPLET))
        {
            // Special case - we're starting the final at the bottom of the scale
            // Start as if on degrees above
            Phrase p=new SimplePhrase(metre,new int[]{finalNote+2,finalNote+3,finalNote+2,finalNote+1}).plus(
                new SimplePhrase(new Metre(Metre.DUPLET),new int[]{finalNote-1,finalNote+2})
            );
            return p;
        }
        else
        {
            // in all other cases, start turn before
           SimplePhrase p=new SimplePhrase();
           p.metre=metre;
           p.notes=new int[metre.type];
           if (metre.type==Metre.DUPLET)
                {
                p.notes[0]=finalNote-1;
                p.notes[1]=Note.nextInScaleUp(finalNote,key);
                }
            else if (metre.type==Metre.TRIPLET)
            {
                p.notes[0]=finalNote-2;
                p.notes[1]=finalNote-1;
                p.notes[2]=Note.nextInScaleUp(finalNote,key);
            }
            else if (metre.type==Metre.QUADRUPLET)
            {
                p.notes[0]=finalNote-2;
                p.notes[1]=finalNote-1;
                p.notes[2]=finalNote+2;
                p.notes[3]=finalNote+1;
            }
            return p;
        }
    }

    public static Phrase createBlankPhrase()
    {
        return new SimplePhrase();
    }
}
