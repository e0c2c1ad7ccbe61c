/*
 * Swing panel that edits a timbre as a list of harmonics, each with a frequency expression, an
 * amplitude expression, a phase and a magnitude. Selecting a harmonic in the left-hand list first
 * writes the edit fields into the harmonic being left (updateHarmonic), then loads the chosen one
 * into the fields (updateEditor). currentlyEdited is the pointer that the list, the fields and the
 * buttons share, and updateList rebuilds the list from the harmonics Vector and renumbers it. New
 * and Remove change that Vector. Copy, Paste, Save and Load move it as text through
 * harmonicsToText and harmonicsFromText, and getHarmonics hands the result to a player.
 */
package piano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Allows creation and editing of <tt>Timbre</tt>s for <tt>TimbrePanel</tt>s
 */

public class TimbreEditorPane extends javax.swing.JPanel {
    private JPanel freqlistpanel;
    private JPanel editfreqpane;
    private JLabel flabel;
    private JButton pastebutton;
    private JButton copybutton;
    private JButton savebutton;
    private JButton loadbutton;
    private JButton removebutton;
    private JButton newbutton;
    private JPanel jPanel1;
    private JTextArea infotext;
    /**
     * Holds the Harmonic objects themselves; each row's text comes from Harmonic.toString.
     */
    private JList freqlist;
    private JScrollPane freqlistscroll;
    private JSlider phaseslider;
    private JLabel phlabel;
    private JButton updatebutton;
    private JTextField atext;
    private JLabel alabel;
    private JTextField ftext;
    /**
    *  Create a default editor with a single harmonic
    */
    public TimbreEditorPane() {
        // A fresh Harmonic has n 0, frequency "x" and amplitude "1", so the starting timbre is the
        // plain fundamental.
        Harmonic f0 = new Harmonic();
        harmonics.add(f0);
        // All field initializers have already run before this body, including the actions and
        // focuslistener declared further down, so initGUI can attach them.
        initGUI();
        // This must be set before updateList so the list can select it. The selection event then
        // shows it in the editor.
        currentlyEdited = f0;
        updateList();
        updateEditor();
    }

    /**
     * Display copy of harmonics; updateList refills it, so harmonics, not this model, is where the
     * timbre is kept.
     */
    private DefaultComboBoxModel freqlistModel = new DefaultComboBoxModel();
    private void initGUI() {
        try {
            {
                BorderLayout thisLayout = new BorderLayout();
                this.setLayout(thisLayout);
                this.setPreferredSize(new java.awt.Dimension(434, 226));
                {
                    freqlistpanel = new JPanel();
                    BorderLayout freqlistpanelLayout = new BorderLayout();
                    freqlistpanel.setLayout(freqlistpanelLayout);
                    // List on the west side, edit fields in the centre, button column on the east.
                    this.add(freqlistpanel, BorderLayout.WEST);
                    {
                        freqlistscroll = new JScrollPane();
                        freqlistpanel.add(freqlistscroll, BorderLayout.CENTER);
                        {
                            freqlist = new JList();
                            freqlistscroll.setViewportView(freqlist);
                            freqlist.setModel(freqlistModel);
                            freqlist.addListSelectionListener(new ListSelectionListener() {
                                public void valueChanged(ListSelectionEvent evt) {
                                    // Order matters here. The field texts are written into the
                                    // harmonic being left before currentlyEdited moves. Reversing
                                    // the steps would drop those edits or write them into the
                                    // newly chosen harmonic. When the selection is cleared,
                                    // getSelectedValue gives null, which leaves nothing edited and
                                    // blanks the fields.
                                    updateHarmonic();
                                    currentlyEdited = (Harmonic)freqlist.getSelectedValue();
                                    updateEditor();
                                }
                            });
                        }
                    }
                    freqlistpanel.setLayout(freqlistpanelLayout);
                    freqlistpanel.setPreferredSize(new java.awt.Dimension(151, 226));
                }
                {
                    editfreqpane = new JPanel();
                    this.add(editfreqpane, BorderLayout.CENTER);
                    GridBagLayout editfreqpaneLayout1 = new GridBagLayout();
                    editfreqpane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Edit harmonic", TitledBorder.LEADING, TitledBorder.TOP));
                    editfreqpaneLayout1.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                    editfreqpaneLayout1.rowHeights = new int[] {7, 7, 7, 20};
                    editfreqpaneLayout1.columnWeights = new double[] {0.1, 0.1, 0.1, 0.0, 0.1, 0.1};
                    editfreqpaneLayout1.columnWidths = new int[] {7, 7, 7, -1, 20, 20};
                    editfreqpane.setLayout(editfreqpaneLayout1);
                    editfreqpane.setLayout(editfreqpaneLayout1);
                    editfreqpane.setPreferredSize(new java.awt.Dimension(205, 226));
                    {
                        flabel = new JLabel();
                        editfreqpane.add(flabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        flabel.setText("f=");
                    }
                    {
                        ftext = new JTextField();
                        // Spans grid columns 1 to 4 of row 0; its focus listener writes all fields
                        // back when the user leaves it.
                        editfreqpane.add(ftext, new GridBagConstraints(1, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        ftext.addFocusListener(focuslistener);
                        // Placeholder only; the constructor's updateEditor puts the first
                        // harmonic's frequency here.
                        ftext.setText("x");
                    }
                    {
                        alabel = new JLabel();
                        editfreqpane.add(alabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        alabel.setText("a=");
                    }
                    {
                        atext = new JTextField();
                        editfreqpane.add(atext, new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        atext.addInputMethodListener(new InputMethodListener() {
                            public void caretPositionChanged(InputMethodEvent event) {
                            }

                            public void inputMethodTextChanged(InputMethodEvent event) {
                                // Amplitude text is written back on input-method text changes as
                                // well as on focus loss.
                                updateHarmonic();
                            }
                        });
                        atext.addFocusListener(focuslistener);
                        atext.setText("1");
                    }
                    {
                        updatebutton = new JButton();
                        editfreqpane.add(updatebutton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        updatebutton.setText("Update");
                        // Update writes the fields back and rebuilds the list, so a row's label,
                        // which shows the frequency text, follows the edit.
                        updatebutton.addActionListener(updateaction);
                    }
                    {
                        phlabel = new JLabel();
                        editfreqpane.add(phlabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        phlabel.setText("Phase");
                    }
                    {
                        // Default range 0 to 100; updateHarmonic turns the value into radians as
                        // value/maximum times 2π.
                        phaseslider = new JSlider();
                        editfreqpane.add(phaseslider, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        phaseslider.addFocusListener(focuslistener);
                    }
                    {
                        infotext = new JTextArea();
                        editfreqpane.add(infotext, new GridBagConstraints(0, 3, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        infotext.setText("You can specify the frequency and amplitude as a function of the fundamental frequency 'x' and the time in seconds 't'");
                        infotext.setEditable(false);
                        infotext.setWrapStyleWord(true);
                        infotext.setLineWrap(true);
                        infotext.setFont(new java.awt.Font("Monospaced",0,10));
                    }
                    {
                        amplslider = new JSlider();
                        // Vertical slider spanning rows 0 to 2 of column 5; its value over its
                        // maximum becomes the magnitude.
                        editfreqpane.add(amplslider, new GridBagConstraints(5, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        amplslider.setOrientation(SwingConstants.VERTICAL);
                        // 100 of the default maximum 100 matches the magnitude 1.0 of a fresh
                        // Harmonic.
                        amplslider.setValue(100);
                        amplslider.addChangeListener(new ChangeListener() {
                            public void stateChanged(ChangeEvent evt) {
                                // Every movement writes all fields back, not only the magnitude;
                                // with nothing edited updateHarmonic returns at once.
                                updateHarmonic();
                            }
                        });
                        amplslider.addFocusListener(focuslistener);
                    }
                    {
                        solocheck = new JCheckBox();
                        // Read by getHarmonics: while ticked, only the edited harmonic is returned
                        // for playing.
                        editfreqpane.add(solocheck, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        solocheck.setText("Solo");
                    }
                }
                {
                    jPanel1 = new JPanel();
                    // Six equal rows, one per button, 5 pixels apart.
                    GridLayout jPanel1Layout = new GridLayout(6, 1);
                    jPanel1Layout.setColumns(1);
                    jPanel1Layout.setHgap(5);
                    jPanel1Layout.setVgap(5);
                    jPanel1Layout.setRows(6);
                    jPanel1.setLayout(jPanel1Layout);
                    this.add(jPanel1, BorderLayout.EAST);
                    {
                        newbutton = new JButton();
                        jPanel1.add(newbutton);
                        newbutton.setText("New");
                        newbutton.addActionListener(newaction);
                    }
                    {
                        removebutton = new JButton();
                        jPanel1.add(removebutton);
                        removebutton.setText("Remove");
                        removebutton.addActionListener(removeaction);
                    }
                    {
                        loadbutton = new JButton();
                        jPanel1.add(loadbutton);
                        loadbutton.setText("Load");
                        loadbutton.addActionListener(loadaction);
                    }
                    {
                        savebutton = new JButton();
                        jPanel1.add(savebutton);
                        savebutton.setText("Save");
                        savebutton.addActionListener(saveaction);
                    }
                    {
                        pastebutton = new JButton();
                        jPanel1.add(pastebutton);
                        pastebutton.setText("Paste");
                        pastebutton.addActionListener(pasteaction);
                    }
                    {
                        copybutton = new JButton();
                        jPanel1.add(copybutton);
                        copybutton.setText("Copy");
                        copybutton.addActionListener(copyaction);
                    }
                }
            }
        } catch (Exception e) {
            // Build errors are printed and not rethrown.
            e.printStackTrace();
        }
    }
    
    /**
     * One partial of the timbre. n equals its index in harmonics because updateList renumbers it.
     * frequency and amplitude are expression texts in the fundamental x and the time t. phase is
     * in radians, 0 to 2π when it comes from the slider. magnitude is a weight, 0 to 1 when it
     * comes from the slider.
     */
    class Harmonic {
        int n=0;
        String frequency = "x";
        String amplitude = "1";
        double phase = 0.0;
        double magnitude = 1.0;
        public String toString() {
            // Row label in the list, for example "f2: f=3 * x" for the harmonic that New adds
            // third.
            return "f"+n+": f="+frequency;
        }
    }
    
    /**
     * Raw Vector of Harmonic in list order, where index equals n; replaceHarmonics swaps in a
     * whole new Vector.
     */
    Vector harmonics = new Vector();
    /**
     * The harmonic the edit fields belong to, or null when none is edited; updateHarmonic and
     * updateEditor both act on it.
     */
    Harmonic currentlyEdited = null;
    
    Action newaction = new AbstractAction("New") {
        public void actionPerformed(ActionEvent e) {
            // Writes the fields into the harmonic being left before switching away from it.
            if (currentlyEdited!=null) updateHarmonic();
            Harmonic c=new Harmonic();
            currentlyEdited = c;
            c.n = harmonics.size();
            // The next integer multiple of x: with two harmonics present, n becomes 2 and the
            // frequency "3 * x".
            c.frequency = (c.n+1)+" * x";
            harmonics.add(c);
            // c is already current, so the rebuilt list selects it and the fields show it.
            updateList();
            updateEditor();
        }
    };
    
    Action removeaction = new AbstractAction("Remove") {
        public void actionPerformed(ActionEvent e) {
            // The n>0 test keeps harmonic 0 from being removed, so this action never empties the
            // list. Afterwards nothing is edited, and updateList renumbers the rest to close the
            // gap.
            if (currentlyEdited!=null && currentlyEdited.n>0) {
                harmonics.remove(currentlyEdited);
                currentlyEdited = null;
                updateList();
                updateEditor();
            }
        }
    };

    /**
    *  Copy the current timbre (harmonics collection) to the system clipboard as a text string
    */
    Action copyaction = new AbstractAction("Copy") {
        public void actionPerformed(ActionEvent e) {
            StringSelection ss = new StringSelection(harmonicsToText());
            // The StringSelection serves as both the clipboard content and its owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
        }
    };

    /**
    *  Paste the current clipboard contents into the editor as a timbre
    */
    Action pasteaction = new AbstractAction("Paste") {
        public void actionPerformed(ActionEvent e) {
            try {
                // getData throws when the clipboard holds no text, and harmonicsFromText throws on
                // text it cannot walk; both end in the catch below.
                String s = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                Vector v = harmonicsFromText(s);
                // Text with no harmonics changes nothing; showConfirmDialog returns 0, OK_OPTION,
                // only when OK is chosen.
                if (v.size()>0 && JOptionPane.showConfirmDialog(TimbreEditorPane.this, "Replace current timbre with "+v.size()+" pasted harmonics?", "Paste?", JOptionPane.OK_CANCEL_OPTION)==0) {
                    replaceHarmonics(v);
                }
            } catch (Exception e1){
                e1.printStackTrace();
                JOptionPane.showMessageDialog(TimbreEditorPane.this, "Clipboard data not suitable.");
            }
        }
    };

    Action updateaction = new AbstractAction("Update") {
        public void actionPerformed(ActionEvent e) {
            // TimbrePanel.noteOn also calls this with a null event, so a note plays what the
            // fields show.
            updateHarmonic();
            updateList();
        }
    };

    /**
     * One chooser serves both Save and Load, so each dialog opens where the last one left off.
     */
    JFileChooser filer = new JFileChooser();

    /**
    *  Save the current timbre, in the text form that Copy uses, to a chosen file
    */
    Action saveaction = new AbstractAction("Save") {
        public void actionPerformed(ActionEvent e) {
            // Fields are written back first, so the file holds what the editor shows.
            updateHarmonic();
            if (filer.showSaveDialog(TimbreEditorPane.this) != JFileChooser.APPROVE_OPTION) return;
            try {
                // Files.write creates the file or overwrites it in full.
                Files.write(filer.getSelectedFile().toPath(), harmonicsToText().getBytes("UTF-8"));
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(TimbreEditorPane.this, "Unable to save: "+e1);
            }
        }
    };

    /**
    *  Replace the current timbre with one read from a chosen file
    */
    Action loadaction = new AbstractAction("Load") {
        public void actionPerformed(ActionEvent e) {
            if (filer.showOpenDialog(TimbreEditorPane.this) != JFileChooser.APPROVE_OPTION) return;
            try {
                Vector v = harmonicsFromText(new String(Files.readAllBytes(filer.getSelectedFile().toPath()), "UTF-8"));
                // An empty result leaves the current timbre as it is; read and parse errors go to
                // the dialog below.
                if (v.size()>0) replaceHarmonics(v);
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(TimbreEditorPane.this, "File not suitable: "+e1);
            }
        }
    };

    /**
    *  Replace the current timbre with the given harmonics, the first being edited
    */
    void replaceHarmonics(Vector v) {
        // v needs at least one element, or get(0) throws; Paste and Load both check this. The n
        // values read from text are replaced by list positions in updateList.
        harmonics = v;
        currentlyEdited = (Harmonic)v.get(0);
        updateList();
        updateEditor();
    }

    /**
    *  Serialize the current timbre as a text string
    */
    String harmonicsToText() {
        StringBuffer b = new StringBuffer();
        // The default single harmonic gives "{\n\t0{f=x;a=1;p=0.0;m=1.0;}\n}". Values are written
        // as they are, and harmonicsFromText ends each value at the next ';', so the expression
        // texts must not contain ';'.
        b.append("{\n");
        for (int i=0;i<harmonics.size();i++) {
            Harmonic h = (Harmonic)harmonics.get(i);
            b.append('\t');
            b.append(h.n);
            b.append('{');
            b.append("f=");
            b.append(h.frequency);
            b.append(';');
            b.append("a=");
            b.append(h.amplitude);
            b.append(';');
            b.append("p=");
            b.append(h.phase);
            b.append(';');
            b.append("m=");
            b.append(h.magnitude);
            b.append(';');
            b.append("}\n");
        }
        b.append('}');
        return b.toString();
    }
    
    /**
    *  Read a timbre from its serialized text string representation
    */
    Vector harmonicsFromText(String s) throws StringIndexOutOfBoundsException {
        // pos moves forward through the text once. Text that ends before a character the loops
        // look for makes charAt throw StringIndexOutOfBoundsException, which Paste and Load catch.
        int pos=0;
        Vector v = new Vector();
        // The first pass starts on the opening '{', which is not '}'. The walk stops at the
        // closing '}' reached after the last harmonic's trailing whitespace. An empty string gives
        // an empty Vector.
        while (pos<s.length() && s.charAt(pos)!='}') {
            Harmonic h = new Harmonic();
            while (!Character.isDigit(s.charAt(pos))) pos++;
            // n:
            int i=0;
            while (Character.isDigit(s.charAt(pos))) {
                // Builds n from its decimal digits: "12{" gives 1, then 1*10+2 = 12.
                i = i*10 + Integer.parseInt(Character.toString(s.charAt(pos)));
                pos++;
            }
            h.n = i;
            // properties:
            while (s.charAt(pos)!='{') pos++;
            pos++; // skip '{'
            // Each pass reads one name=value; pair. Unknown names are ignored, and missing ones
            // keep Harmonic's defaults.
            while (s.charAt(pos)!='}') {
                while (Character.isWhitespace(s.charAt(pos))) pos++;
                int startprop = pos;
                while (s.charAt(pos)!='=') pos++;
                int endprop = pos;
                String propname = s.substring(startprop, endprop).trim();
                while (s.charAt(pos)!=';') pos++;
                int endval = pos;
                // The name is the text before '=' and the value the text after it up to ';', both
                // trimmed: " f = 2*x ;" gives f and 2*x.
                String propval = s.substring(endprop+1, endval).trim();
                if (propname.equalsIgnoreCase("f")) h.frequency=propval;
                if (propname.equalsIgnoreCase("a")) h.amplitude=propval;
                // p and m must parse as doubles, or NumberFormatException leaves this method.
                if (propname.equalsIgnoreCase("p")) h.phase=Double.parseDouble(propval);
                if (propname.equalsIgnoreCase("m")) h.magnitude=Double.parseDouble(propval);
                pos++; // skip ';'
                while (Character.isWhitespace(s.charAt(pos))) pos++;
            }
            pos++; // skip '}'
            while (Character.isWhitespace(s.charAt(pos))) pos++;
            v.add(h);
        }
        return v;
    }
    
    /**
     * Fill in the frequency list from the current harmonic collection
     * and select the current harmonic
     */
    protected void updateList() {
        // Every harmonic is renumbered to its list index. Because of this, n and position always
        // agree after any change. Nothing is edited while the list is rebuilt, so the selection
        // events of the rebuild store no field texts; selecting the harmonic again shows it.
        Harmonic edited = currentlyEdited;
        currentlyEdited = null;
        freqlistModel.removeAllElements();
        for (int i=0;i<harmonics.size();i++) {
            Harmonic h = (Harmonic)harmonics.get(i);
            h.n = i;
            freqlistModel.addElement(h);
        }
        if (edited!=null) freqlist.setSelectedValue(edited, true);
    }

    /**
     * Propogate fields of the editor panel to the current harmonic
     */
    protected void updateHarmonic() {
        if (currentlyEdited==null) return;
        currentlyEdited.frequency = ftext.getText();
        currentlyEdited.amplitude = atext.getText();
        // Slider positions become numbers: phase slider 25 of 100 gives π/2, and amplitude slider
        // 50 of 100 gives magnitude 0.5.
        currentlyEdited.phase = 2*Math.PI*phaseslider.getValue()/phaseslider.getMaximum();
        currentlyEdited.magnitude = (double)amplslider.getValue()/amplslider.getMaximum();
    }
    
    /**
     * Fill in the fields of the editor panel from the currently selected harmonic
     */
    protected void updateEditor() {
        // With nothing edited, the frequency field turns read-only, the phase slider is disabled
        // and the texts and phase are blanked; the amplitude slider keeps its position.
        boolean enab = (currentlyEdited!=null);
        ftext.setEditable(enab);
        phaseslider.setEnabled(enab);
        if (currentlyEdited==null) {
            ftext.setText("");
            atext.setText("");
            phaseslider.setValue(0);
        } else {
            ftext.setText(currentlyEdited.frequency);
            atext.setText(currentlyEdited.amplitude);
            // Reverses updateHarmonic's mapping with truncation to int: phase π gives 50 of 100,
            // and magnitude 0.5 gives 50.
            phaseslider.setValue((int)(currentlyEdited.phase/2/Math.PI*phaseslider.getMaximum()));
            amplslider.setValue((int)(amplslider.getMaximum() * currentlyEdited.magnitude));
        }
    }
    
    /**
     * Specify the behavior for when the editor loses focus
     */
    FocusListener focuslistener = new FocusAdapter() {
        // Shared by the frequency and amplitude fields and both sliders, so leaving any of them
        // writes every field into the edited harmonic.
        public void focusLost(FocusEvent e) {
            updateHarmonic();
        }
    };
    /**
     * Assigned in initGUI; it has no initializer of its own.
     */
    private JCheckBox solocheck;
    private JSlider amplslider;
    
    /**
     * @return The current harmonic data
     */
    public Harmonic[] getHarmonics() {
        // Solo returns only the edited harmonic; otherwise every harmonic in list order. The array
        // holds the same objects the editor changes, not copies.
        if (solocheck.isSelected()) return new Harmonic[]{currentlyEdited};
        else {
            Harmonic[] h = new Harmonic[harmonics.size()];
            return (Harmonic[])harmonics.toArray(h);
        }
    }

}
