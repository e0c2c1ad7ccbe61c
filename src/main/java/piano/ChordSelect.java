/*
 * Shows chord categories and chords read from a properties resource, sounds the selected chord on
 * the piano and builds a Chord for the chord sequence panel. The "Chords" property lists the
 * categories, each category property lists chord names, and each chord-name property lists
 * semitone offsets, all comma separated. Selecting a chord stores its offsets in currentNotes, and
 * playOn and playOff turn them into piano keys from the piano's key note, the fixed octave and the
 * inversion count. Every option change while sounding releases the pressed keys before pressing
 * the new set.
 */
package piano;

import jalrelio.Chord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lets the user choose chords from a properties resource, plays them on the piano
 * and adds them to the changes panel.
 */
public class ChordSelect extends JPanel implements ListSelectionListener, ItemListener,ChangeListener, ActionListener{
    /**
     * getClass().getResourceAsStream resolves a name without a leading slash inside this class's
     * package.
     */
    public String chfile="Chords.properties";

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JToggleButton jButton1 = new JToggleButton();
    Box box1;
    JList<String> catlist = new JList<String>();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList<String> chlist = new JList<String>();
    JScrollPane jScrollPane2 = new JScrollPane();

    ListModel<String> catmodel;
	DefaultComboBoxModel<String> chmodel = new DefaultComboBoxModel<String>();

    public ChordSelect() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String[] s=getStringList(chfile,"Chords");
        if(s!=null){
            catmodel=new DefaultComboBoxModel<>(s);
            catlist.setModel(catmodel);
            // Selecting the first category fires valueChanged, which fills the chord list.
            catlist.setSelectedIndex(0);
        }
        setPreferredSize(new Dimension(10, 40));
        // The inversion range starts at 0..2 and is reset to the size of each chord selected
        // later.
        invmodel.setMaximum(new Integer(2));
        invmodel.setMinimum(new Integer(0));
        invmodel.setValue(new Integer(0));
    }
    
    BorderLayout borderLayout2 = new BorderLayout();


    private void jbInit() throws Exception {
        box1 = Box.createHorizontalBox();
        this.setLayout(borderLayout1);
        jButton1.setText("Play");
        jPanel1.setLayout(borderLayout2);
        chlist.setModel(chmodel);
        catlist.addListSelectionListener(this);
        chlist.addListSelectionListener(this);
        jLabel1.setText("Inversion");
        inversion.setModel(invmodel);
        omitroot.setText("Omit root");
        jPanel3.setPreferredSize(new Dimension(132, 33));
        omitfifth.setText("Omit fifth");
        tochanges.setText("Add to changes");
        jPanel3.add(jLabel1, null);
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(box1, BorderLayout.CENTER);
        box1.add(jScrollPane1, null);
        box1.add(jScrollPane2, null);
        box1.add(jPanel3, null);
        jPanel3.add(inversion, null);
        jPanel3.add(omitroot, null);
        jPanel3.add(omitfifth, null);
        jScrollPane2.getViewport().add(chlist, null);
        jScrollPane1.getViewport().add(catlist, null);
        this.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jButton1, null);
        jPanel2.add(tochanges, null);
        jButton1.addItemListener(this);
        inversion.addChangeListener(this);
        omitroot.addActionListener(this);
        omitfifth.addActionListener(this);
        tochanges.addActionListener(toChangesAction);
    }


    public String[] getStringList(String resource, String prop){
        Properties p=getProperties(resource);
        String l=p.getProperty(prop);
        if(l==null)return null;
        // Returns null when the property is absent; otherwise splits on commas and trims
        // whitespace around them, so "a , b" gives "a" and "b". The resource is reloaded on every
        // call.
        return l.split("\\s*,\\s*");
    }
    public int[] getIntList(String resource, String prop){
        if(prop==null)return null;
        String[] e=getStringList(resource, prop);
        if(e==null)return null;
        int[] x=new int[e.length];
        for(int i=0; i<e.length; i++)
            x[i]=Integer.parseInt(e[i]);
        return x;
    }
    public Properties getProperties(String resource){
        Properties p=new Properties();
        // On IOException the trace is printed and whatever was loaded is returned, so callers see
        // the missing keys as null.
        try(InputStream in=getClass().getResourceAsStream(resource)){p.load(in);}catch(IOException e){e.printStackTrace();}
        return p;
    }


    public void valueChanged(ListSelectionEvent e) {
        if(e.getSource()==catlist){
            String s=catlist.getSelectedValue();
            if(s!=null){
                String[] ch=getStringList(chfile, s);
                // A category with no property empties the current chord list instead of installing
                // a new model.
                if(ch==null){chmodel.removeAllElements(); return;}
                chmodel=new DefaultComboBoxModel<>(ch);
                chlist.setModel(chmodel);
            }else
                chmodel.removeAllElements();
        }else if(e.getSource()==chlist){
            String s=chlist.getSelectedValue();
            if(currChord!=s){
                int[] n=getIntList(chfile, s);
                if(n!=null){
                    boolean wasPlaying=playing;
                    // The old keys are released before currentNotes changes, since playOff
                    // recomputes keys from currentNotes and would otherwise release the new
                    // chord's keys.
                    if(wasPlaying)playOff();
                    currentNotes=n;
                    if(wasPlaying)playOn();
                    if(n!=null){
                        // At most all but one note can be raised. A value above the new maximum is
                        // clamped, and the spinner relays that model change to stateChanged, which
                        // updates invert.
                        invmodel.setMaximum(new Integer(n.length-1));
                        if(((Integer)invmodel.getValue()).intValue()>n.length-1)
                            invmodel.setValue(invmodel.getMaximum());
                    }
                }
            }
            currChord=s;
        }
    }
    String currChord=null;
    /**
     * Fixed octave used in key = offset + piano key note + 12 * octave.
     */
    int octave=5;
    int[] currentNotes=null;
    PianoPanel piano;

    boolean playing=false;
    /**
     * Count of leading offsets raised an octave; stateChanged keeps it in step with the spinner.
     */
    int invert=0;

    JPanel jPanel3 = new JPanel();
    JSpinner inversion = new JSpinner();
    JLabel jLabel1 = new JLabel();
    SpinnerNumberModel invmodel=new SpinnerNumberModel();
    JCheckBox omitroot = new JCheckBox();
    JCheckBox omitfifth = new JCheckBox();
    JButton tochanges = new JButton();

    public void playOn(){
        // Set before the null check, so the panel counts as playing even with no chord selected.
        playing=true;
        boolean or=omitroot.isSelected();
        boolean of=omitfifth.isSelected();
        if(currentNotes==null)return;
        for(int i=0; i<currentNotes.length; i++){
            int ni=currentNotes[i];
            // Example: key note 0, offsets 0, 4, 7 and invert 1 press keys 72, 64 and 67, because
            // the first invert offsets are raised by 12.
            int n=ni+piano.getKeyNote()+12*octave;
            // Omit root skips offset 0 and omit fifth skips offset 7; skipped notes still count
            // toward the inversion index, so omitting the root with invert 1 raises no note.
            if((or && ni==0) || (of && ni==7)) continue;
            if(i<invert)n+=12;
            piano.keyDown(n);
            piano.isHeld[n]=true;
        }
        piano.repaint();
    }


    public void playOff(){
        if(currentNotes==null)return;
        // Releases every offset, omitted ones included, so it undoes a playOn made under either
        // omit setting.
        for(int i=0; i<currentNotes.length; i++){
            int n=currentNotes[i]+piano.getKeyNote()+12*octave;
            if(i<invert)n+=12;
            piano.keyUp(n);
            piano.isHeld[n]=false;
        }
        piano.repaint();
        playing=false;
   }


    public void itemStateChanged(ItemEvent e) {
        if(e.getSource()==jButton1){
            if(e.getStateChange()==ItemEvent.SELECTED)
                playOn();
            else if(e.getStateChange()==ItemEvent.DESELECTED)
                playOff();
        }
    }

    public void stateChanged(ChangeEvent e) {
        if(e.getSource()==inversion){
            boolean wasPlaying=playing;
            // playOff must run with the old invert to release the keys playOn pressed; only then
            // is invert updated and the chord pressed again.
            if(wasPlaying)playOff();
            invert=((Integer)invmodel.getValue()).intValue();
            if(wasPlaying)playOn();
        }
    }
    public void actionPerformed(ActionEvent e){
        if(e.getSource()==omitroot || e.getSource()==omitfifth){
            // Omit changes only matter while sounding: playOff clears every key and playOn presses
            // the new selection.
            if(playing){
                playOff();
                playOn();
            }
        }
    }
    @SuppressWarnings("serial")
	Action toChangesAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e){
            Chord c = createChord();
            chordSequencePanel.insertChord(c);
        }
    };
    /**
     * Dereferenced without a check, so it must be assigned before the add-to-changes button is
     * used.
     */
    ChordSequencePanel chordSequencePanel;

    /**
     * Later prefix tests overwrite earlier ones. initChord replaces typeName, so "+" is set after
     * it. The degrees and long name are then replaced by the selected notes and name. Until a chord
     * is chosen there is none, and null is returned, which insertChord passes over.
     */
    Chord createChord(){
        if(chlist.getSelectedValue()==null) return null;
        int k=piano.getKeyNote();
        // The chord is rooted at the piano's current key note; a name matching none of the tests
        // keeps whatever this constructor sets, with an empty symbol.
        Chord c=new Chord(k,"");

        String name=chlist.getSelectedValue().toString();
        if(name.startsWith("Minor"))
            initChord(c, Chord.TYPE_MINOR);
        if(name.startsWith("Seventh"))
            initChord(c, Chord.TYPE_SEVENTH);
        if(name.startsWith("Half"))
            initChord(c, Chord.TYPE_HALF_DIMINISHED);
        if(name.startsWith("Augmented")){
            initChord(c, Chord.TYPE_ALTERED);
            c.typeName="+";
        }
        // Unlike the other tests this one looks anywhere in the name, not just at its start.
        if(name.indexOf("arp.ninth")>=0)
            initChord(c, Chord.TYPE_ALTERED);
        if(name.startsWith("Diminished"))
            initChord(c, Chord.TYPE_DIMINISHED);

        // Example: offsets 0, 4, 7 give bits 1 + 16 + 128 = 145; omit fifth clears bit 7, leaving
        // 17.
        int deg=degreesFromNotes(currentNotes);
        if(omitroot.isSelected())deg &= ~1;
        if(omitfifth.isSelected())deg &= ~(1<<7);
        c.chordDegrees=deg;

        c.longName=name;
        return c;
    }
    void initChord(Chord c, int typeIndex){
        // Row typeIndex of the note table gives chord degrees in column 0 and scale degrees in
        // column 1; the name table gives the long name in column 0 and the symbol in column 1.
        c.typeIndex=typeIndex;
        c.chordDegrees=Chord.getAllChordNotes()[typeIndex][0];
        c.scaleDegrees=Chord.getAllChordNotes()[typeIndex][1];
        c.typeName=Chord.getAllChordNames()[typeIndex][1];
        c.longName=Chord.getAllChordNames()[typeIndex][0];

    }

    public static final int degreesFromNotes(int[] n){
        // Each note sets the bit of its pitch class; offsets of 12 or more wrap, so 14 sets bit 2,
        // and repeated pitch classes set a single bit.
        int z=0;
        for(int i=0; i<n.length; i++)
            z |= 1<<ChordAnalyser.toDeg(n[i]);
        return z;
    }

}
