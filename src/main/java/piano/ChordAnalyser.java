/*
 * Names the chord formed by the keys held on a PianoPanel and can turn the first name into a Chord
 * for the chord sequence panel. Each key press or release reaches noteChange, which copies the two
 * option boxes into slash and guessRoot and refills the list from getChords. getChords reduces the
 * held keys to twelve pitch-class flags and tests them three ways: rootless extension patterns,
 * exact interval patterns, and otherwise a name built from the intervals found above each held
 * pitch class. The names are then de-duplicated and, if the box is ticked, sorted by length.
 */
package piano;

import jalrelio.Chord;
import jalrelio.Note;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists chord names for the keys held on the piano. It listens to it only while shown, and
 * the names are rebuilt on every key press and release.
 */
public class ChordAnalyser extends JPanel implements NoteListener{
    JScrollPane jScrollPane1 = new JScrollPane();
    JList<String> jList1 = new JList<String>();
    BorderLayout borderLayout1 = new BorderLayout();
    
     /**
      * getChords and createChord read its keys without a null check, so it must be assigned before
      * the panel is shown.
      */
     PianoPanel piano;
    DefaultListModel<String> model = new DefaultListModel<>();
    JPanel jPanel1 = new JPanel();
    JCheckBox slashcheck = new JCheckBox();
    JCheckBox guessrootcheck = new JCheckBox();
    /**
     * Dereferenced without a check, so it must be assigned before the add-to-changes button is
     * used.
     */
    ChordSequencePanel chordSequencePanel;


    public ChordAnalyser() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jList1.setModel(model);
        slashcheck.setToolTipText("");
        slashcheck.setText("Slash notation");
        guessrootcheck.setText("Guess root");
        sortcheck.setText("Sort");
        // Listening only while shown means a hidden analyser does no work on key events.
        this.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                if(piano!=null)piano.addNoteListener(ChordAnalyser.this);
                noteChange();
            }
            public void componentHidden(ComponentEvent e){
                 if(piano!=null)piano.removeNoteListener(ChordAnalyser.this);
            }
        });
        addtochanges.setText("Add to changes");
        jPanel2.setLayout(gridLayout1);
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        this.add(jScrollPane1, BorderLayout.CENTER);
        this.add(jPanel1, BorderLayout.EAST);
        jPanel1.add(jPanel2, null);
        jPanel1.add(addtochanges, null);
        jPanel2.add(sortcheck, null);
        jPanel2.add(guessrootcheck, null);
        jPanel2.add(slashcheck, null);
        jScrollPane1.getViewport().add(jList1, null);
        // Sorting starts enabled, so by default the shortest name comes first, and createChord
        // uses that name.
        sortcheck.setSelected(true);
        addtochanges.addActionListener(toChangesAction);
    }

    public void noteChange(){
       if(!isShowing())return;
       // The box states go into fields here because getChords reads the fields, not the boxes.
       slash=slashcheck.isSelected();
       guessRoot=guessrootcheck.isSelected();
       model.removeAllElements();
       // getChords returns null with fewer than three held keys, which leaves the list empty.
       String[] c=getChords();
       if(c!=null)for(int i=0; i<c.length; i++)
            model.addElement(c[i]);
    }

    @SuppressWarnings("serial")
    Action toChangesAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e){
            Chord c = createChord();
            chordSequencePanel.insertChord(c);
        }
    };
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public Vector<String> sortChordList(Vector<String> os){
        // Passing through a HashSet drops the duplicate names that getChords produces, but also
        // loses insertion order, so the order is unspecified with sorting off and among names of
        // equal length.
        Vector<String> s=new Vector(new HashSet(os));
        if(!sortcheck.isSelected())
            return s;

        //shortest names first
        Collections.sort(s, new Comparator(){
        	@Override
			public boolean equals(Object obj) {
				return false;
			}

			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
                // Shorter names first, for example a one-character major name ahead of a
                // five-character one.
                return ((String)o1).length()-((String)o2).length();
            }
        });
        return s;
    }

    boolean slash=true;
    boolean guessRoot=true;

    /**
     * Each row lists semitone offsets from a root. A row matches only when the held pitch classes
     * are exactly these offsets shifted by the root, so an extra or a missing note fails it. Rows
     * are tried in order and the first match wins.
     */
    int[][] patterns= new int[][]{
        {0,3, 6},          //dim          0
        {0,3,6,9},         //dim7         1
        {0,3,6,10},        //half dim     2
        {0,4,7},           //major        3
        {0,3,7},           //minor        4
    };
    /**
     * Parallel to patterns; the major entry is empty, so a major triad is named by its root alone.
     */
    String[] patternName={"dim", "dim7","half dim", "", "m"};

    //chord degrees without the root; matched against the held notes to guess an unplayed root
    int [][] hiddenRoots={
        {10,2,4},
        {10,2,4,7},
        {10,2,4,6},
        {11,2,3,7},
        {9,11,2,3},
        {9,11,2,3,7},
        {10,2,3},
        {10,2,3,7},
        {11,2,4},
        {11,2,4,7},
        {9,2,3,7},
        {9,2,4,7},
        {4,8,10,3},
        {9,10,2,4}
    };
    /**
     * Parallel to hiddenRoots, row for row; each entry is appended to the key name of the guessed
     * root.
     */
    String [] hiddenRootNames={
        " 7,9",
        " 7,9",
        " 7,9,#11",
        "m maj7,9",
        "m maj7,13",
        "m maj7,13",
        "m7,9",
        "m7,9",
        "maj7,9",
        "maj7,9",
        "m 6,9",
        "9,13",
        "m6,#9",
        "7,13"
    };


    JCheckBox sortcheck=new JCheckBox();
    JButton addtochanges=new JButton();
    JPanel jPanel2=new JPanel();
    GridLayout gridLayout1=new GridLayout();
    
	public String[] getChords(){
		Vector<String> chords = new Vector<>();
        Vector<Integer> notes= new Vector<Integer>();
        Vector<Integer> degrees= new Vector<Integer>();
        boolean[] p=new boolean[12];
        // notes keeps key indices in ascending order, and degrees keeps one pitch class per held
        // key, so a pitch class held in two octaves appears twice there while p records only its
        // presence.
        for(int i=0; i<piano.numKeys; i++){
            if(piano.isHeld[i]){
                notes.add(new Integer(i));
                degrees.add(new Integer(i%12));
                p[i%12]=true;
            }
        }

        int NN=degrees.size();
        // NN counts held keys, not distinct pitch classes.
        if(NN<3)return null;
        Collections.sort(degrees);
        Integer[] deg= degrees.toArray(new Integer[NN]);   //sorted degrees
        // notes was filled in ascending key order, so its first entry is the lowest held key,
        // which is treated as the bass.
        int root =notes.get(0);      //lowest held note - root
        int startIdx=0;

        // startIdx leaves 0 only when a sorted degree equals root; it then rotates the loop below
        // to begin at that degree.
        for(int i=0; i<deg.length; i++)
            if(deg[i]==root)startIdx=i;

        //hidden roots
        if(guessRoot){
            String s[]=findHiddenRoot(p);
            if(s!=null)
                for(int i=0; i<s.length; i++)
                    chords.add(s[i]);
        }

        // Each held pitch class is tried as the root in turn, giving one name per held key.
        for(int i=0; i<deg.length; i++){
            StringBuffer chord=new StringBuffer();
            int r=deg[(i+startIdx)%deg.length];
            // Slash names need more than three held keys and a candidate other than the bass. The
            // bass pitch class is dropped and the rest is matched against every pattern at all
            // twelve roots. Example: C bass under E, G, B leaves 4, 7, 11, which fits minor at 4,
            // giving key name 4 + "m/" + key name 0. This search ignores r, so it repeats on each
            // pass; sortChordList removes the copies.
            if(slash && NN>3)
            if( r!=root){
                boolean[] np=p.clone();
                np[root % 12]=false;
                for(int nr=0; nr<12; nr++){
                       String m=tryMatchPattern(nr, np);
                       if(m!=null)
                           chords.add(new StringBuffer().append(PianoApp.keyName[nr]).append(m).append("/").append(PianoApp.keyName[root%12]).toString());
               }

            }

            chord.append(PianoApp.keyName[r]);

            // An exact match gives a complete name; otherwise the name is assembled below from the
            // intervals present above r.
            String t=tryMatchPattern(r,p);
            if(t!=null){
                chord.append(t);
                chords.add(chord.toString());
            }else{
                //6, sus4, or, alt.

                if(hasDeg(3,r,p) && !hasDeg(4,r,p))
                    chord.append("m ");
                if(hasDeg(11,r,p) && !hasDeg(10,r,p))
                    chord.append(" maj7 ");
                if(hasDeg(10,r,p) && !hasDeg(11,r,p))
                    chord.append("7 ");
                if(hasDeg(10,r,p) && hasDeg(11,r,p))
                    chord.append(" maj/min7 ");
                if(hasDeg(1,r,p))
                    chord.append(" b9 ");
                if(hasDeg(2,r,p))
                    chord.append("9 ");
                if(hasDeg(6,r,p))
                    chord.append(" #11 ");
                if(hasDeg(8,r,p))
                    chord.append(" m6 ");
                if(hasDeg(9,r,p))
                    chord.append("13 ");
                if(hasDeg(3,r,p) && hasDeg(4,r,p))
                    chord.append(" #9 ");
                if(hasDeg(5,r,p))
                    chord.append(" sus4");

                chords.add(chord.toString());
            }
        }

        chords=sortChordList(chords);
       return chords.toArray(new String[chords.size()]);

    }

 	/**
 	 * matches demands equality over all twelve pitch classes and no hiddenRoots row contains 0, so
 	 * a root r is reported only when r itself is not held. Every row is tried at every root, so
 	 * one set of notes can yield several names; null is returned rather than an empty array when
 	 * none fit.
 	 */
 	String[]  findHiddenRoot(boolean []b){
        Vector <String> g=new Vector<String>();
        for(int i=0; i<hiddenRoots.length; i++)
            for(int r=0; r<12; r++){
                if(matches(hiddenRoots[i], b, r))
                    g.add(new StringBuffer().append(PianoApp.keyName[r]).append(hiddenRootNames[i]).toString());
            }

        if(g.size()==0)return null;

       return g.toArray(new String[g.size()]);
    }

/**
 * Creates a chord from the first name in the analysed chord list.
 * The chord degrees are taken from the currently held notes.
 * With no names (fewer than three keys held) there is no chord, and null is returned, which
 * insertChord passes over.
 */
    public Chord createChord(){
        String[] names=getChords();
        if(names==null) return null;
        String s=names[0];
        // The root spelling is one character, or two when the second is '#' or 'b'; the remainder
        // becomes the type symbol. Example: "F#m" gives root "F#" and symbol "m".
        int nc=1;
        if(s.length()==1)
            nc=1;
        else if(s.charAt(1)=='#' || s.charAt(1)=='b')
                nc=2;
        int r=Note.value(s.substring(0, nc));

        String sym=s.substring(nc);

        Chord c=new Chord(r, sym);
        c.keyNote=r;
        c.typeName=sym;

        int[] notes=piano.getCurrentNotes();
        c.chordDegrees=0;
        for(int i=0; i<notes.length; i++)
            c.chordDegrees |= 1<<(notes[i]-r+12)%12;
        return c;
    }

    private String tryMatchPattern(int r, boolean[] p){
        for(int i=0; i<patterns.length; i++){
            if(matches(patterns[i], p, r))
                return patternName[i];
        }
        return null;
    }
    
    /**
     * 
     * @param degrees chord to test, i.e. {0,4,7} for maj
     * @param flags played degrees (12 pitch classes)
     * @param root root key of this chord, shift amount for degrees
     */

    boolean matches( int[] degrees, boolean[] flags, int root){
        // Every pitch class counted from root must be held exactly when its offset is listed in
        // degrees.
        for(int i=0; i<12; i++){
        	boolean insc = false;
            for(int j=0; j<degrees.length; j++)
                if(degrees[j]==i){insc=true; break;}		//all notes of chord equal played notes
            
            // i + root can reach 22, so toDeg wraps it back into 0..11.
            if(flags[toDeg(i+root)]!= insc) return false;
        }
        return true;
    }

    static final boolean hasDeg(int deg, int root, boolean[] b){
        return b[toDeg(deg+root)];
    }

    public static final int toDeg(int n){
        // Steps of 12 bring any int into 0..11, negatives included: -3 gives 9 and 14 gives 2.
        while(n>11)
            n-=12;
        while(n<0)
            n+=12;
        return n;
    }
    /**
     * Returns list index of the x member in y
     */
    public static final int indexOf(int x, int y[]){
        // Linear search; the first index wins when x occurs more than once, and -1 means absent.
        for(int i=0; i<y.length; i++)
            if(y[i]==x)
                return i;
        return -1;
    }

    /**
     * Both key events rebuild the whole list from the piano's held keys rather than applying the
     * single change.
     */
    public void noteOn(NoteEvent e)
         {noteChange();
         }
    public void noteOff(NoteEvent e){
        noteChange();
    }



}
