package jalrelio.learning;

import java.awt.Component;
import java.io.File;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiFileFormat;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Open a MIDI file and present its tracks as {@link Phrase}s.
 **/
public class MidiFileChooser extends JFileChooser
{
    Component parent;

    public MidiFileChooser(Component parent)
    {
        // Directory the dialog opens in first.
        super("e:/midi music/jazz");
        this.parent=parent;
    }

    /**
     * Invokes a "file open" dialog which the user can cancel.  If the
     * file opens successfully, returns an array of Phrases representing
     * the tracks of the target file.  Otherwise, returns null.
     **/
    public Phrase[] fileOpen()
    {
        int ret=showOpenDialog(parent);
        if (ret == JFileChooser.APPROVE_OPTION)
        {
            File f=getSelectedFile();
            try
            {
                MidiFileFormat mff=MidiSystem.getMidiFileFormat(f);
                Sequence mf=MidiSystem.getSequence(f);
                return toPhrases(mff, mf);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(parent,e.toString(),
                    new StringBuffer("Could not open ").append(
                        f.getName()).toString(),
                    JOptionPane.ERROR_MESSAGE);
                // A failure is shown in a dialog and then returns null, just like a cancel.
                return null;
            }
        }
        else
            return null;
    }

    /**
     * If true, then drum tracks will be included.
     **/
    public boolean allowDrums=false;

    /**
     * Convert the given data from a MIDI file into a set of Phrases, one
     * per track; tracks without notes give null.
     **/
    private Phrase[] toPhrases(MidiFileFormat mff,Sequence mf)
    {
        // Both branches use 1/resolution. In PPQ files resolution is ticks per quarter note, so
        // 480 gives 240 ticks = 0.5 beat.
        float beatsPerTick;
        if (mf.getDivisionType() == Sequence.PPQ)
            beatsPerTick=1/(float)mf.getResolution();
        else
            beatsPerTick=1/(float)mf.getResolution();
        float minNoteLength=.1f;
        Track[] ts=mf.getTracks();
        Phrase[] p=new Phrase[ts.length];
        for (int i=0;i<ts.length;i++)
        {
            Track t=ts[i];
            Phrase tp=new Phrase();
            long lastGoodEventTick=0;
            int lastNoteOn=Integer.MIN_VALUE;
            int lastVelOn=0;
            for (int j=0;j<t.size();j++)
            {
                MidiEvent e=t.get(j);
                long newTick=e.getTick();
                MidiMessage m=e.getMessage();
                // The high nibble of the status byte is the message type. The low nibble is the
                // channel, numbered from 0.
                int status=m.getStatus() & 0xf0;
                int chan=m.getStatus() & 0x0f;
                // A note-on of velocity 0 is a note-off, as most files end their notes.
                if (status == ShortMessage.NOTE_ON && m.getMessage()[2] == 0)
                    status=ShortMessage.NOTE_OFF;
                // Channels 10 and 15, counted from 1, are skipped as percussion unless allowDrums
                // is set.
                if (chan == 9 || chan == 14)
                {
                    // Percussion -- ignore
                    if (!allowDrums)
                        continue;
                }
                if (status == ShortMessage.NOTE_ON)
                {
                    // Note on
                    float elapsed=(newTick-lastGoodEventTick)*beatsPerTick;
                    // Silence before the first note, or after a note-off, becomes a REST entry
                    // with velocity 0, but only when it is longer than zero. A note still pending
                    // when the next note-on arrives ends here. It is kept only if longer than
                    // minNoteLength (0.1 beat).
                    if (lastNoteOn == Integer.MIN_VALUE)
                    {
                        if (elapsed > 0)
                            tp.appendNote(Phrase.REST,elapsed,0);
                    }
                    else if (elapsed > minNoteLength)
                        tp.appendNote(lastNoteOn,elapsed,lastVelOn);
                    // Data bytes 1 and 2 are the key and velocity. The new note replaces the
                    // pending one whether or not that one was appended.
                    lastNoteOn=m.getMessage()[1];
                    lastVelOn=m.getMessage()[2];
                    lastGoodEventTick=newTick;
                }
                else if (lastNoteOn !=
                    Integer.MIN_VALUE && status == ShortMessage.NOTE_OFF &&
                    m.getMessage()[1] == lastNoteOn)
                {
                    // Note off
                    float duration=(newTick-lastGoodEventTick)*beatsPerTick;
                    // Only a note-off for the pending key ends it; note-offs for other keys are
                    // ignored.
                    tp.appendNote(lastNoteOn,duration,lastVelOn);
                    lastGoodEventTick=newTick;
                    lastNoteOn=Integer.MIN_VALUE;
                }
            }
            p[i]=tp;
            // Tracks that yield nothing become null, so callers must skip null entries.
            if (p[i].isEmpty())
                p[i]=null;
        }
        return p;
    }

    /**
     * Given an array of Phrases, choose the one that you would most like to
     * memorize for future use as a model.
     **/
    public Phrase bestPhrase(Phrase[] p)
    {
        float bestscore=Float.NEGATIVE_INFINITY;
        Phrase bestphrase=null;
        for (int i=0;i<p.length;i++)
        {
            float s=score(p[i]);
            // Ties keep the earliest phrase. An empty array, or all-NaN scores, returns null.
            if (s>bestscore)
            {
                bestscore=s;
                bestphrase=p[i];
            }
        }
        return bestphrase;
    }

    /**
     * Just an arbitrary "quality" measure.
     * Counts rests longer than 1/2 a beat.  Penalized if (a) the
     * average number of notes between rests is not exactly 10 (i.e. you
     * prefer 10-note phrases and your typical phrase is considered 10 notes
     * long) and (b) the average note duration is not exactly .7.
     **/
    private float score(Phrase p)
    {
        int lastbreak=0,nbreaks=0;
        float Sbreakdur=0,Sinbreakdur=0;
        int notesThisPhrase=0,cumNotes=0;
        for (int i=0;i<p.notes.length;i++)
        {
            // Rest
            if (p.notes[i] == Phrase.REST && p.durations[i]>.5)
            {
                Sbreakdur+=p.durations[i];
                lastbreak=i;
                nbreaks++;
                cumNotes+=notesThisPhrase;
                notesThisPhrase=0;
            }
            // Note
            else
            {
                Sinbreakdur+=p.durations[i];
                notesThisPhrase++;
            }
        }
        // Float division, so zero long rests gives Infinity or NaN instead of an exception.
        // Example: cumNotes 20 over 2 rests averages 10, so s=0.
        float s=Math.abs(10f-(float)cumNotes/nbreaks);
        float nl=Math.abs(.7f-Sinbreakdur/cumNotes);
        // Duration deviation weighs ten times as much. Example: an average of 12 notes and 0.9
        // beats gives -2-2 = -4.
        return -s-10f*nl;
    }
}
