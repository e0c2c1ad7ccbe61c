/*
 * Shows the note tracks of a MIDI file in a window and plays one of them. Open reads the file
 * through MidiFileChooser and adds each track that has notes to the display, the track combo box
 * and the phrases vector, which together hold the loaded state. Play starts the chosen phrase on a
 * DummyTrack through Phrase.playAsynchronous, gives the control to a PlayWindow and leaves a
 * WaitThread to close things when playback ends. The combo box and the Show all box decide which
 * phrases the display draws, and the two scroll bars set its scales.
 */
package jalrelio.learning;

import jalrelio.PlayControl;
import jalrelio.PlayWindow;
import jalrelio.sound.Player;
import jalrelio.sound.Track;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class MidiTest extends JFrame
{
    private JPanel jPanel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private JPanel jPanel3 = new JPanel();
    private JButton openbutton = new JButton();

    public static void main(String[] s)
    {
        new MidiTest();
    }

    /**
     * Field initializers, including those declared below jbInit, run before this body, so every
     * component exists when jbInit wires it. An exception from jbInit is printed, and the frame is
     * still sized and shown.
     */
    public MidiTest()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        setSize(500,400);
        show();
    }
    private void jbInit() throws Exception
    {
        jPanel1.setLayout(borderLayout1);
        openbutton.setText("Open");
        openbutton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openbutton_actionPerformed(e);
            }
        });
        jPanel3.setLayout(borderLayout2);
        // Closing the window ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        playbutton.setText("Play");
        playbutton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                playbutton_actionPerformed(e);
            }
        });
        tracklist.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                tracklist_actionPerformed(e);
            }
        });
        showall.setText("Show all");
        showall.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showall_actionPerformed(e);
            }
        });
        // horzscale starts at 100, which the handler turns into an xscale of 10; vertscale starts
        // at 15, a yscale of 1.5.
        horzscale.setMaximum(300);
        horzscale.setMinimum(1);
        horzscale.setOrientation(JScrollBar.HORIZONTAL);
        horzscale.setValue(100);
        vertscale.setMinimum(1);
        vertscale.setValue(15);
        horzscale.addAdjustmentListener(new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                horzscale_adjustmentValueChanged(e);
            }
        });
        vertscale.addAdjustmentListener(new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                vertscale_adjustmentValueChanged(e);
            }
        });
        getContentPane().add(jPanel1,BorderLayout.CENTER);
        jPanel1.add(jPanel2,BorderLayout.SOUTH);
        jPanel2.add(openbutton,null);
        jPanel2.add(playbutton,null);
        jPanel1.add(jPanel3,BorderLayout.CENTER);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        jPanel3.add(horzscale, BorderLayout.NORTH);
        jPanel1.add(jPanel4, BorderLayout.NORTH);
        jPanel4.add(showall, null);
        jScrollPane1.getViewport().add(display, null);
        jPanel2.add(tracklist, null);
        jPanel3.add(vertscale, BorderLayout.WEST);
    }

    /**
     * Null parent, so the open dialog and its error message are not placed over this frame.
     */
    MidiFileChooser mfc=new MidiFileChooser(null);

    private BorderLayout borderLayout2 = new BorderLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private PhraseDisplay display = new PhraseDisplay();
    private JButton playbutton = new JButton();
    private JComboBox tracklist = new JComboBox();
    private JPanel jPanel4 = new JPanel();
    private JCheckBox showall = new JCheckBox();
    /**
     * Every loaded phrase in load order; redisplay draws all of them under Show all, and play
     * falls back to the first one.
     */
    Vector phrases=new Vector();
    private JScrollBar horzscale = new JScrollBar();
    private JScrollBar vertscale = new JScrollBar();

    void openbutton_actionPerformed(ActionEvent e)
    {
        // Null means the dialog was cancelled or the file could not be read.
        Phrase[] p=mfc.fileOpen();
        if (p == null) return;
        for (int i=0;i<p.length;i++)
        {
            // Tracks without notes come back as null and are left out of all three lists.
            if (p[i]==null) continue;
            display.addPhrase(p[i]);
            tracklist.addItem(p[i]);
            phrases.add(p[i]);
        }
    }

    void playbutton_actionPerformed(ActionEvent e)
    {
        Object o=tracklist.getSelectedItem();
        Player player=new Player(null);
        Phrase phrase=null;
        // The combo box holds Phrase items; when nothing is selected, the first loaded phrase
        // plays.
        if (o instanceof Phrase)
            phrase=(Phrase)o;
        else
            phrase=(Phrase)phrases.get(0);
        // The phrase playback drives this track through changeNote and turnOffChord, since its own
        // processLoop does nothing.
        Track t=new DummyTrack(this,player);
        t.trackTranspose=0;
        PlayControl pc=phrase.playAsynchronous(t,0);
        PlayWindow pw=new PlayWindow(pc);
        // The thread releases the player and the window once the control has run and then stopped.
        WaitThread th=new WaitThread(this,pc,player,pw);
        th.start();
    }

    static class DummyTrack extends Track
    {
        final MidiTest owner;

        DummyTrack(MidiTest t,Player p)
        {
            super("Dummy",p);
            owner=t;
        }

        /**
         * Transposition is reset to zero, as playbutton also does before playing.
         */
        public void initialiseTrack()
        {
            trackTranspose=0;
        }
        public void processLoop()
        {
        }
    }

    static class WaitThread extends Thread
    {
        PlayControl c;
        Player p;
        PlayWindow w;
        final MidiTest owner;

        WaitThread(MidiTest t,PlayControl pc,Player pl,PlayWindow pw)
        {
            owner=t;
            c=pc; p=pl; w=pw;
        }

        public void run()
        {
            try
            {
                // Wait for playback to start, then for it to stop
                while (!c.isRunning())
                {
                    // Polls every 100 ms. The first loop matters because running stays false until
                    // start is called, so the second loop alone would exit at once and close the
                    // player before any note.
                    Thread.sleep(100);
                }
                while (c.isRunning())
                {
                    Thread.sleep(100);
                }
                // The player is closed before the window is hidden.
                p.close();
                w.hide();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    void tracklist_actionPerformed(ActionEvent e)
    {
        redisplay();
    }

    /**
     * Each pass removes element 0, so the loop ends only once removePhrase has emptied
     * display.phrases. Without Show all, only the combo box selection is drawn again. With it,
     * every loaded phrase is drawn in load order.
     */
    private void redisplay()
    {
        if (!showall.isSelected())
        {
            Vector v=display.phrases;
            while (v.size()>0)
                display.removePhrase((Phrase)v.get(0));
            display.addPhrase((Phrase)tracklist.getSelectedItem());
            return;
        }
        Vector v=display.phrases;
        while (v.size()>0)
            display.removePhrase((Phrase)v.get(0));
        for (int i=0;i<phrases.size();i++)
            display.addPhrase((Phrase)phrases.get(i));
    }

    void showall_actionPerformed(ActionEvent e)
    {
        redisplay();
    }

    void vertscale_adjustmentValueChanged(AdjustmentEvent e)
    {
        // The scroll bar value is divided by ten, so 15 gives a yscale of 1.5.
        int sc=vertscale.getValue();
        display.yscale=sc*.1f;
        display.repaint();
    }

    void horzscale_adjustmentValueChanged(AdjustmentEvent e)
    {
        // The same rule applies to width: a value of 100 gives an xscale of 10.
        int sc=horzscale.getValue();
        display.xscale=sc*.1f;
        display.repaint();
    }
}
