package jalrelio.learning;

import jalrelio.sound.Track;

/**
 * A musical phrase, discrete (i.e. piecewise constant) in time but with
 * continuously indexed duration.
 **/
public class Phrase
{
    /**
     * Notes -- expected to be actual note values (0-127) or generic REST
     **/
    public int[] notes=new int[0];

    /**
     * Durations -- temporal length of respective members of notes[]
     **/
    public float[] durations=new float[0];

    /**
     * Velocities (volumes) -- n'th velocity applies to n'th note
     **/
    public int[] velocities=new int[0];

    /**
     * How much waiting goes on before first note
     **/
    public float restBefore=0;

    /**
     * Generic rest
     **/
    public static final int REST=Integer.MIN_VALUE;

    public boolean isEmpty()
    {
        if (notes.length == 0) return true;
        return false;
    }

    public final float getTotalDuration()
    {
        float f=0;
        for (int i=0;i<durations.length;i++) f+=durations[i];
        return f+restBefore;
    }

    public final float getTotalDurationToIndex(int index)
    {
        float f=restBefore;
        for (int i=0;i<index;i++) f+=durations[i];
        return f;
    }

    public int getIndexAtTime(float time)
    {
        // Times before restBefore, and at or past the end, return REST, which here means "no
        // index".
        if (time < restBefore) return REST;
        time-=restBefore;
        for (int i=0;i<durations.length;i++)
        {
            float d=durations[i];
            // Example: restBefore 1 and durations {0.5,2} at time 2 leaves 1 after the rest, skips
            // 0.5, and returns index 1.
            if (time < d) return i;
            time-=d;
        }
        return REST;
    }

    public void appendNote(int pitch,float duration,int velocity)
    {
        // Each call copies all three arrays and grows them by one, keeping them equal in length.
        int r=notes.length;
        int[] n=new int[r+1];
        System.arraycopy(notes, 0, n, 0, r);
        n[r]=pitch;
        notes=n;
        float[] m=new float[r+1];
        System.arraycopy(durations, 0, m, 0, r);
        m[r]=duration;
        durations=m;
        n=new int[r+1];
        System.arraycopy(velocities, 0, n, 0, r);
        n[r]=velocity;
        velocities=n;
    }

    public void appendPhrase(Phrase p)
    {
        int r=notes.length;
        int s=p.notes.length;
        // The appended phrase's leading rest becomes an explicit REST entry with velocity 0.
        // Example: 3 notes plus 2 notes after a 0.5 rest gives 6 entries, with index 3 being REST
        // 0.5.
        int t=(p.restBefore > 0) ? 1 : 0;
        int[] n=new int[r+s+t];
        System.arraycopy(notes, 0, n, 0, r);
        if (t>0) n[r]=REST;
        System.arraycopy(p.notes, 0, n, r+t, s);
        notes=n;
        float[] m=new float[r+s+t];
        System.arraycopy(durations, 0, m, 0, r);
        if (t>0) m[r]=p.restBefore;
        System.arraycopy(p.durations, 0, m, r+t, s);
        durations=m;
        n=new int[r+s+t];
        System.arraycopy(velocities, 0, n, 0, r);
        if (t>0) n[r]=0;
        System.arraycopy(p.velocities, 0, n, r+t, s);
        velocities=n;
    }

    /**
     * Synchronously (i.e. function returns at the end of the phrase)
     * play the phrase on a track.
     **/
    public void playBlocking(Track track,int transpose)
    {
        try
        {
            // Durations are in beats and msbeat converts them to milliseconds. Example: msbeat 500
            // and 1.5 beats gives 750 ms, truncated by the cast.
            Thread.sleep((long)(track.player.msbeat*restBefore));
            for (int i=0;i<notes.length;i++)
            {
                int note=notes[i];
                if (note == REST)
                {
                    track.turnOffChord();
                    Thread.sleep((long)(track.player.msbeat*durations[i]));
                }
                else
                {
                    track.trackVelocity=velocities[i];
                    track.changeNote(note+transpose);
                    Thread.sleep((long)(track.player.msbeat*durations[i]));
                }
            }
            // Releases whatever note the last entry left sounding.
            track.turnOffChord();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Begin playing the phrase on a track and return a control object.
     **/
    public PlayControl playAsynchronous(Track t,int transpose)
    {
        return new PlayControl(this,t,transpose);
    }

    public static class PlayControl implements jalrelio.PlayControl
    {
        private Phrase phrase;
        private int transpose;
        private Track track;
        private boolean playing=false;
        private boolean running=false;
        /** Set by stop(), which ends the control for good, even before a start */
        private boolean stopped=false;
        private PlayLoop loop;
        private Thread thread;

        protected PlayControl(Phrase p,Track t,int tr)
        {
            phrase=p;
            track=t;
            transpose=tr;
            // The thread starts now but waits inside PlayLoop until start() is called.
            thread=new Thread(loop=new PlayLoop(),new StringBuffer("Play").append(
                phrase.toString()).toString());
            thread.start();
        }

        public void start()
        {
            synchronized (loop)
            {
                running=true;
                playing=true;
                loop.notify();
            }
        }
        public void pause()
        {
            synchronized (loop)
            {
                // Does not notify. The loop sees the pause only before its next sounding note, so
                // any rest or note already sleeping finishes first.
                playing=false;
            }
        }
        public void stop()
        {
            synchronized (loop)
            {
                running=false;
                playing=false;
                stopped=true;
                loop.notify();
            }
        }

        /**
         * Block until finished
         **/
        public void waitTillFinished() throws InterruptedException
        {
            thread.join();
        }

        public double getProgress()
        {
            // Fraction of notes reached. Example: index 3 of 12 gives 0.25.
            return (double)loop.i / phrase.notes.length;
        }
        /**
         * Called to advance just before musically the specified distance,
         * from 0 to 1
         **/
        public void setProgress(double d)
        {
            // Clamped to [0,1]. Example: 0.5 of 10 notes jumps to index 5 within the current pass.
            // Each new pass starts again from 0.
            loop.i=(int)(Math.min(Math.max(d, 0), 1)*phrase.notes.length);
        }
        public boolean isPlaying()
        {
            return playing;
        }
        public boolean isRunning()
        {
            return running;
        }

        private class PlayLoop implements Runnable
        {
            int i;
            public void run()
            {
                try
                {
                    // Wait for start, checked under the lock so that no notify is missed
                    synchronized (this)
                    {
                        while (!running && !stopped)
                            wait();
                    }
                    // Repeats the whole phrase for as long as running stays true.
                    while (running)
                    {
                        // Wait for pause/stop, then execute
                        synchronized (this)
                        {
                            while (!playing && running)
                                wait();
                            // A stop() that arrives while waiting exits without sounding anything.
                            if (!running) return;
                        }
                        Thread.sleep((long)(track.player.msbeat*phrase.restBefore));
                        for (i=0;i<phrase.notes.length;i++)
                        {
                            int note=phrase.notes[i];
                            if (note == REST)
                            {
                                track.turnOffChord();
                                Thread.sleep((long)(track.player.msbeat*phrase.durations[i]));
                            }
                            else
                            {
                                // Pause and stop are checked only before sounding notes, not
                                // before rests.
                                synchronized (this)
                                {
                                    while (!playing && running)
                                        wait();
                                    // On stop the note sounding is released below
                                    if (!running) break;
                                }
                                track.trackVelocity=phrase.velocities[i];
                                track.changeNote(note+transpose);
                                Thread.sleep((long)(track.player.msbeat*phrase.durations[i]));
                            }
                        }
                        track.turnOffChord();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Locates the note at the given time offset and how much of it remains
     * after that offset.  The returned phrase is always empty.
     **/
    public Phrase getFragment(float beginTimeOffset,float length)
    {
        // A negative length, or a start past the end, gives an empty phrase.
        if (length < 0 || beginTimeOffset > getTotalDuration())
        {
            return new Phrase();
        }
        int beginWholeNoteI=getIndexAtTime(beginTimeOffset);
        // In the leading rest, or at the very end, no note is found
        if (beginWholeNoteI == REST) return new Phrase();
        float beginWholeNoteO=getTotalDurationToIndex(beginWholeNoteI);
        float firstDur;
        if (beginTimeOffset > beginWholeNoteO)
        {
            // Example: a note starting at 2 and lasting 1, with offset 2.25, leaves 0.75.
            firstDur=durations[beginWholeNoteI]-(beginTimeOffset-beginWholeNoteO);
        }
        else
        {
            firstDur=durations[beginWholeNoteI];
        }
        Phrase p=new Phrase();
        return p;
    }

    /**
     * Return a phrase containing up to the given number of notes from the
     * specified index.
     **/
    public Phrase getSegment(int startIndex,int numNotes)
    {
        Phrase p=new Phrase();
        // Clamped to the notes that remain. Example: 10 notes, start 8, asking 5 copies 2.
        numNotes=Math.min(numNotes,notes.length-startIndex);
        p.notes=new int[numNotes];
        p.durations=new float[numNotes];
        p.velocities=new int[numNotes];
        if (numNotes>0)
        {
            for (int i=0;i<numNotes;i++)
            {
                p.notes[i]=notes[startIndex+i];
                p.durations[i]=durations[startIndex+i];
                p.velocities[i]=velocities[startIndex+i];
            }
            return p;
        }
        return p;
    }
}
