/*
 * Holds a phrase as note numbers, with REST for silence, grouped into beats of metre.type notes
 * each, and plays it on a Track one beat at a time through the static waits in Swing. During play
 * the track velocity and the shared static Swing.swingDynamic and Swing.msOut rise and then fall
 * in an arch, and are put back at the end. Key enforcement rewrites notes in place to fit one
 * chord, or the chords a SongData holds at each beat. delay pads with rests, and plus joins
 * phrases of the same metre into one array or else wraps them in a CompositePhrase.
 */
package jalrelio;

import jalrelio.sound.Swing;
import jalrelio.sound.Track;

public class SimplePhrase implements Phrase {
    public int[] notes;
    public Metre metre;
    public boolean isMetric = true;
    public static final int REST = -1;
    

    /**
     * Per-note steps of the play arch, shared by every phrase: swingArch moves Swing.swingDynamic,
     * dynamicArch the track velocity and delayArch Swing.msOut.
     */
    public static int swingArch = 2;
    public static int dynamicArch = 2;
    public static int delayArch = 3;

    public void play(Track track) {
        if (notes == null) return;
        int initialVelocity = track.trackVelocity;
        int initialSwingDyn = Swing.swingDynamic;
        int initialMsOut = Swing.msOut;
        for (int i = 0; i < notes.length; i++) {
            // The first two thirds of the notes rise by one step each and the rest fall by two.
            // With 6 notes the cut is 6*2/3 = 4, so velocity climbs +2 four times to +8 and drops
            // -4 twice back to 0. With 5 notes the cut is 3, giving +6 then -8.
            if (i < notes.length * 2 / 3) {
                track.trackVelocity += dynamicArch;
                Swing.swingDynamic += swingArch;
                Swing.msOut += delayArch;
            } else {
                track.trackVelocity -= (2 * dynamicArch); 
                Swing.swingDynamic -= (2 * swingArch);
                Swing.msOut -= (2 * delayArch);
            }
            // The third note of each triplet is accented by the current swing dynamic, which is
            // added only around its note change and taken off before the wait.
            if (metre.type == Metre.TRIPLET && i % 3 == 2)
                track.trackVelocity += Swing.swingDynamic;
            if (notes[i] == REST)
                track.turnOffChord();
            else
                track.changeNote(notes[i]);
            if (metre.type == Metre.TRIPLET && i % 3 == 2)
                track.trackVelocity -= Swing.swingDynamic;
            switch (metre.type) {
            case Metre.CROTCHET:
                Swing.waitForWholeBeat(track);
                break;
            // A duplet iteration uses two notes: the second is the offbeat, played or waited out
            // if it is a rest, and then the rest of the beat follows.
            case Metre.DUPLET: {
                int nextnote = notes[++i];
                if (nextnote == REST)
                    Swing.waitForDuplet(track);
                else
                    Swing.playOffbeatNote(nextnote, track);
                Swing.waitForWholeBeat(track);
                break;
            }
            case Metre.TRIPLET:
                Swing.waitForTriplet(track);
                break;
            case Metre.QUADRUPLET:
                Swing.waitForQuadruplet(track);
                break;
            default:
                break;
            }
        }
        // Velocity, swingDynamic and msOut are put back, whatever net change the arch left.
        track.trackVelocity = initialVelocity;
        Swing.swingDynamic = initialSwingDyn;
        Swing.msOut = initialMsOut;
    }

    public void transpose(int semitones) {
        for (int i = 0; i < notes.length; i++) {
            if (notes[i] != REST) notes[i] += semitones;
        }
    }

    public void enforceKey(Chord key) {
        for (int i = 0; i < notes.length; i++) {
            enforceKeyOnNote(key, i);
        }
    }
    public void enforceKeys(SongData song, int[] beginTime) {
        if (notes == null) return;
        for (int i = 0; i < notes.length; i++) {
            // Note i sits i / metre.type beats after beginTime, so with type 4 note 3 is in beat 0
            // and the next note in beat 1; the chords at both beats are compared.
            int[] time = Swing.addBeatsToChordTime(beginTime, i/metre.type, song);
            int[] nextTime = Swing.addBeatsToChordTime(beginTime, (i+1)/metre.type, song);
            System.out.print(time[0]+"+"+time[1]+":");
            Chord ch = song.getChord(song.chordIndexAtTime(time));
            Chord c2 = song.getChord(song.chordIndexAtTime(nextTime));
            // getChord returns the stored element, so equal indices give the same object; a chord
            // change within the note's span takes the two-chord path.
            if (ch == c2) {
                enforceKeyOnNote(ch, i);
            } else {
                enforceKeysOnNote(ch, c2, i);
            }
        }
    }

    protected void enforceKeyOnNote(Chord key, int i) {
        if (notes[i] == REST) return;
        System.out.println(key.getSymbol());
        int previous = (i < 1) ? REST : notes[i-1];
        // With no note before, the search starts from the note itself.
        if (!key.scaleContains(notes[i]))
            notes[i] = Note.nextInChordUp(previous == REST ? notes[i] : previous, key);
        // A note equal to the one before it is moved one scale step down, so the repeat is not
        // kept.
        if (notes[i] == previous)
            notes[i] = Note.nextInScaleDown(notes[i], key);
    }

    protected void enforceKeysOnNote(Chord from, Chord to, int i) {
        System.out.println(from.getSymbol() + " & " + to.getSymbol());
        if (notes[i] == REST) return;
        int previous = (i < 1) ? REST : notes[i-1];
        // A note must lie in both scales to stay; otherwise it becomes the nearest note they
        // share, and a repeat of the previous note is stepped up in the target chord's scale.
        if (!from.scaleContains(notes[i]) || !to.scaleContains(notes[i]))
            notes[i] = ChordProgression.nearestOverlapNote(notes[i], from, to);
        if (notes[i] == previous)
            notes[i] = Note.nextInScaleUp(notes[i], to);
    }

    public void delay(int amount) {
        if (notes == null) return;
        // The delay is in beats, each metre.type notes long.
        amount *= metre.type;
        int length = notes.length + amount;
        // Example: 8 notes, type 4, 1 beat gives 4 slots and length 12. Slots 0 to 3 are rests.
        if (length % metre.type > 0)
            length = ((length / metre.type) + 1) * metre.type;
        // Rounding keeps the length a whole number of beats: 6 notes, type 4 and 1 beat give 4 + 6
        // = 10, raised to 12, with notes in slots 4 to 9 and rests in 0 to 3 and 10 to 11.
        int[] nnotes = new int[length];
        for (int i = 0; i < nnotes.length; i++)
            if (i >= amount && i < amount + notes.length)
                nnotes[i] = notes[i - amount];
            else
                nnotes[i] = REST;
        notes = nnotes;
    }

    public Phrase plus(Phrase next) {
        // A phrase with null notes counts as empty, so the other operand itself is returned rather
        // than a copy.
        if ((next instanceof SimplePhrase)
                && ((SimplePhrase) next).notes == null)
            return this;
        if (notes == null)
            return next;
        // With equal metre types the notes are copied in order into a new array with a fresh Metre
        // of that type; differing metres or other Phrase kinds are wrapped in a CompositePhrase.
        if ((next instanceof SimplePhrase)
                && (((SimplePhrase) next).metre.type == metre.type)) {
            SimplePhrase suffix = (SimplePhrase) next;
            SimplePhrase compound = new SimplePhrase();
            compound.metre = new Metre(metre.type);
            compound.notes = new int[notes.length + suffix.notes.length];
            for (int i = 0; i < compound.notes.length; i++) {
                compound.notes[i] =
                        (i < notes.length) ? notes[i] : suffix.notes[i
                                - notes.length];
            }
            return compound;
        }
        return new CompositePhrase(this, next);
    }

    /**
     * Scans from the end for the last sounding note; all rests or no notes give REST.
     */
    public int finalNote() {
        if (notes == null)
            return REST;
        for (int i = 1; i <= notes.length; i++)
            if (notes[notes.length - i] != REST)
                return notes[notes.length - i];
        return REST;
    }

    public int getBeatsDuration() {
        // Counts whole beats only; the constructor's check keeps the length a multiple of the
        // type.
        return notes.length / metre.type;
    }
    
    /**
     * Rests show as "-" and notes as their name followed by their number, space-separated inside
     * brackets.
     */
    public String toString() {
        String s = "";
        for (int i=0; i<notes.length; i++) {
            if (i!=0) s += " ";
            if (notes[i] == REST) 
                s += "-";
            else
                s += Note.name(notes[i]) + notes[i]; 
        }
        return "[" + s + "]";
    }

    public SimplePhrase(Metre metre, int[] notes) {
        // The length must be a whole number of beats; an empty array passes.
        if (notes.length % metre.type > 0)
            throw new IllegalArgumentException("Not enough notes to create phrase");
        this.notes = notes;
        this.metre = metre;
    }

    /**
     * notes and metre stay null until set; play, delay, plus and finalNote treat null notes as an
     * empty phrase.
     */
    public SimplePhrase() {
        super();
    }

}
