package jalrelio.learning;

import jalrelio.Chord;

import java.io.Serializable;

import sanjay.ContextMemoryBank;

/**
 * Maintains a bank of jazz phrases which have been heard over jazz chords.
 **/
public class JazzMemory extends ContextMemoryBank implements Serializable
{
    public void createMemory(Phrase phrase,Phrase previous,Phrase next,
        Harmony harmony,String artist,String song,String style,int tempo,
        int register,float tension)
    {
        JazzContent p=new JazzContent();
        p.phrase=phrase;
        JazzContext c=new JazzContext();
        c.previous=previous;
        c.next=next;
        c.harmony=harmony;
        c.artist=artist;
        c.song=song;
        c.style=style;
        c.tempo=tempo;
        c.register=register;
        c.tension=tension;
        // Only the phrase is stored as content; everything else becomes the context it is matched
        // against.
        super.createMemory(p,c);
    }

    public static class JazzContext implements ContextMemoryBank.Context
    {
        Phrase previous,next;
        Harmony harmony;
        String artist,song,style;
        int tempo,register;
        float tension;

        public double distanceFromTarget(ContextMemoryBank.Context c)
        {
            // Contexts of another kind get the largest possible value.
            if (!(c instanceof JazzContext))
                return Double.MAX_VALUE;
            JazzContext jc=(JazzContext)c;
            double score=0;
            // Each chord of the other harmony is compared with the chord playing here at the same
            // offset, the last one holding on past its end. A key mismatch costs 500, each step of
            // typeIndex costs 100, and each step of index offset costs 0.1.
            for (int i=0;i<jc.harmony.chords.size();i++)
            {
                Chord a=jc.harmony.chord(i);
                float time=jc.harmony.timeTillStartOfChord(i);
                int myIndex=harmony.indexAtTime(time);
                if (myIndex<0) myIndex=harmony.chords.size()-1;
                Chord b=harmony.chord(myIndex);
                if (a.keyNote != b.keyNote)
                    score+=500;
                score+=Math.abs(a.typeIndex-b.typeIndex)*100;
                score+=Math.abs(i-myIndex)*.1;
            }
            // Needs previous to hold at least one note.
            int lastNote=previous.notes[previous.notes.length-1];
            score-=lastNote;
            // Adds under 0.001 at random so that equal scores come out in varying order.
            score+=.001*Math.random();
            return score;
        }
    }

    public static class JazzContent implements ContextMemoryBank.Content
    {
        Phrase phrase;
    }
}
