/*
 * Wraps a SongDisplay with controls for editing a SongData: a text field for a chord symbol,
 * Insert and Delete buttons, a length scroll bar for a chord's duration in beats, a tempo slider,
 * a vertical scroll bar for zoom and a horizontal one, also driven by the mouse wheel, for
 * position. A selection in the display fills the text field and length bar. Edits are written into
 * the song and followed by a refresh of the horizontal range and a repaint. Most handlers use the
 * song, so setSong must come before the controls are used.
 */
package jalrelio.gui;

import jalrelio.Chord;
import jalrelio.SongData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SongEditorPane extends JPanel implements MouseWheelListener {

    public SongDisplay songDisplay = new SongDisplay();

    BorderLayout borderLayout1 = new BorderLayout();

    public JPanel panel1 = new JPanel();

    public JPanel panel2 = new JPanel();

    public JScrollBar vscroll = new JScrollBar();

    public BorderLayout borderLayout2 = new BorderLayout();

    public JScrollBar hscroll = new JScrollBar();

    public JButton button1 = new JButton();

    public JTextField textField = new JTextField();

    SongData song;

    public SongEditorPane() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        addMouseWheelListener(this);
    }

    JScrollBar lenscroll = new JScrollBar();

    JLabel lenlabel = new JLabel();

    JButton jButton1 = new JButton();

    JSlider tempoSlider = new JSlider();

    JLabel jLabel1 = new JLabel();

    JLabel tempoText = new JLabel();

    public void setSong(SongData s) {
        song = s;
        songDisplay.setSong(s);
        setMaxHScroll();
        // The slider runs 0 to 100 for tempos 0 to 240, and integer division can shift the tempo.
        // For example 130 maps to 54, and its listener would store 129, so the song's is put back.
        int tempo = s.tempo;
        tempoSlider.setValue(tempo * 100 / 240);
        s.tempo = tempo;
        tempoText.setText(String.valueOf(tempo));
    }

    public SongData getSong() {
        return song;
    }

    public int getSelected() {
        return songDisplay.getSelected();
    }

    public void setSelected(int index) {
        songDisplay.setSelected(index);
    }

    // Component initialization
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        panel2.setLayout(borderLayout2);
        hscroll.setOrientation(JScrollBar.HORIZONTAL);
        hscroll.setMaximum(4);
        hscroll.setBlockIncrement(4);
        hscroll.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                hscrollchange(e);
            }
        });
        button1.setToolTipText("Click here to create a chord with the given name");
        button1.setActionCommand("Insert");
        button1.setText("Insert");
        button1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action(e);
            }
        });
        textField.setBackground(SystemColor.window);
        textField.setPreferredSize(new Dimension(80, 21));
        textField.setToolTipText("Enter chord symbol here");
        textField
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        textField_actionPerformed(e);
                    }
                });
        vscroll.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                vscrollchange(e);
            }
        });
        songDisplay
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        displayEvent(e);
                    }
                });
        // A scroll bar's value is capped at its maximum minus its visible amount, so lengths run
        // from 1 to 12 beats; 1 matches the initial label 0:1 with four beats to a bar.
        lenscroll.setMaximum(16);
        lenscroll.setMinimum(1);
        lenscroll.setVisibleAmount(4);
        lenscroll.setOrientation(JScrollBar.HORIZONTAL);
        lenscroll.setBlockIncrement(4);
        lenscroll.setPreferredSize(new Dimension(55, 16));
        lenscroll
                .setToolTipText("Duration of selected chord, in beats");
        lenscroll
                .addAdjustmentListener(new java.awt.event.AdjustmentListener() {
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        lenchange(e);
                    }
                });
        lenlabel.setPreferredSize(new Dimension(30, 17));
        lenlabel.setText("0:1");
        // With the default visible amount of 10, values run from 1 to 22, so zoom spans 4 to 88
        // bars.
        vscroll.setMinimum(1);
        vscroll.setMaximum(32);
        vscroll.setBlockIncrement(8);
        jButton1.setToolTipText("Remove the selected chord");
        jButton1.setText("Delete");
        jButton1
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        action(e);
                    }
                });
        panel1.setPreferredSize(new Dimension(536, 70));
        jLabel1.setText("c=");
        tempoSlider.setPreferredSize(new Dimension(80, 24));
        tempoSlider.setToolTipText("Playback tempo");
        tempoSlider.setBorder(BorderFactory
                .createRaisedBevelBorder());
        tempoSlider
                .addChangeListener(new javax.swing.event.ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        tempochange(e);
                    }
                });
        // Matches the slider's default value of 50, which tempochange maps to 240 * 50 / 100 =
        // 120.
        tempoText.setText("120");
        this.add(songDisplay, BorderLayout.CENTER);
        this.add(panel1, BorderLayout.SOUTH);
        panel1.add(textField, null);
        panel1.add(button1, null);
        panel1.add(jButton1, null);
        panel1.add(lenscroll, null);
        panel1.add(lenlabel, null);
        panel1.add(tempoSlider, null);
        panel1.add(jLabel1, null);
        panel1.add(tempoText, null);
        this.add(panel2, BorderLayout.WEST);
        panel2.add(vscroll, BorderLayout.CENTER);
        this.add(hscroll, BorderLayout.NORTH);
    }

    void vscrollchange(AdjustmentEvent e) {
        // Each vscroll step widens the view by four bars.
        songDisplay.setZoom(vscroll.getValue() * 4);
    }

    void hscrollchange(AdjustmentEvent e) {
        songDisplay.setPos(hscroll.getValue());
    }

    void displayEvent(ActionEvent e) {
        // Every selection event refreshes the scroll range; a cleared selection of -1 leaves the
        // text field and length as they are.
        setMaxHScroll();
        String s = e.getActionCommand();
        if (s.equals("Selected")) {
            int i = songDisplay.getSelected();
            if (i >= 0) {
                textField.setText(song.getChord(i).getSymbol());
                // Setting the length scroll fires lenchange when the value changes. Durations beyond
                // the scroll's range show clamped, and are not written back to the chord.
                setscrolltime(song.timeOfChord(i));
            }

        }
    }

    void setMaxHScroll() {
        // A partial final bar counts as a whole one: 7 bars 2 beats give a maximum of 8.
        int[] m = song.length();
        int ml = m[0];
        if (m[1] > 0)
            ml++;
        hscroll.setMaximum(ml);
    }

    void textField_actionPerformed(ActionEvent e) {
        // Enter replaces the selected chord's symbol and keeps its time, or with no selection
        // appends a chord with the length bar's duration; an unparsable symbol changes nothing.
        if (songDisplay.getSelected() >= 0) {
            Chord c = parseBox();
            if (c != null)
                song.setChord(songDisplay.selected, c);
        } else if (songDisplay.getSelected() == -1) {
            Chord c = parseBox();
            if (c != null)
                song.insertChord(song.size(), c, getscrolltime());
        }
        setMaxHScroll();
        songDisplay.repaint();
    }

    public Chord parseBox() {
        String s = textField.getText();
        // Chord rejects a bad symbol with IllegalArgumentException, which is turned into null for
        // callers to skip.
        try {
            return new Chord(s);
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    void lenchange(AdjustmentEvent e) {

        int[] p = getscrolltime();
        // Without a selection, or while the selected chord is being shown, only the label
        // updates, and the value is kept for the next insertion.
        if (songDisplay.getSelected() >= 0 && !showingChord)
            song.setTimeOfChord(songDisplay.getSelected(), p);
        lenlabel
                .setText(String.valueOf(p[0]) + ":" + String.valueOf(p[1]));
    }

    int[] getscrolltime() {
        int p = lenscroll.getValue();
        // Beats become bars and beats: 6 beats at 4 to a bar give 1:2.
        return new int[] { p / song.beatsPerBar,
                p % song.beatsPerBar };
    }

    /** Set while setscrolltime shows a chord's duration */
    boolean showingChord;

    void setscrolltime(int[] q) {
        int p = q[0] * song.beatsPerBar + q[1];
        // setValue fires lenchange at once, so the flag must be raised around it and dropped right
        // after, or later user changes would stop reaching the chord.
        showingChord = true;
        lenscroll.setValue(p);
        showingChord = false;
    }

    void action(ActionEvent e) {
        // Both buttons land here; Delete's action command is its text, since none was set. After
        // the last chord is removed, the selection, now past the end, is cleared.
        String com = e.getActionCommand();
        if (com.equals("Insert")) {
            Chord c = parseBox();
            insertChord(c);
        } else if (com.equals("Delete")) {
            int s = songDisplay.getSelected();
            if (s >= 0)
                song.removeChord(s);
            if (s >= song.size())
                songDisplay.setSelected(-1);
            setMaxHScroll();
            songDisplay.repaint();
        }
    }

    /** Insert a given chord at current selected or time position */
    public void insertChord(Chord c) {
        // The selected chord and those after it move one place right, so the new chord goes before
        // it; with no selection it goes at the end. A null chord inserts nothing but still
        // refreshes.
        int s = songDisplay.getSelected();
        if (c != null) {
            if (s >= 0) {
                song.insertChord(s, c, getscrolltime());
            } else {
                song.insertChord(song.size(), c, getscrolltime());
            }
        }
        setMaxHScroll();
        songDisplay.repaint();
    }

    void tempochange(ChangeEvent e) {
        int value = tempoSlider.getValue();
        // The slider's 0 to 100 maps to 0 to 240 in integer arithmetic: 75 gives 180.
        song.tempo = 240 * value / 100;
        tempoText.setText(String.valueOf(song.tempo));
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        int i = e.getUnitsToScroll();
        // Each wheel unit moves the target position by one bar; JScrollBar keeps the value within
        // its range.
        hscroll.setValue(hscroll.getValue() + i);
    }

}
