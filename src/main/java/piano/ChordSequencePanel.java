/*
 * A chord sequence is shown with a toolbar: a Play toggle, an Open button and
 * Bass/Chord/Solo/Drum/Merge checkboxes. Clicking or dragging on the song display selects a chord.
 * While playback is stopped, selecting a chord sounds its notes briefly on the attached piano.
 * Pressing Play builds a fresh JalrelioPlayer that starts at the selected chord, with its tracks
 * switched on or off by the checkboxes. Changing any checkbox first stops running playback, then
 * reapplies the checkboxes to the last player.
 */
package piano;

import jalrelio.Chord;
import jalrelio.SongData;
import jalrelio.gui.SongEditorPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * Displays a chord sequence and runs it through JalrelioPlayer
 */
public class ChordSequencePanel extends SongEditorPane {
	public ChordSequencePanel() {
		panel1.setPreferredSize(new Dimension(100,32));
		setPreferredSize(new Dimension(100,40));
		
		setSong(new SongData());
		panel1.add(playbutton);
		basschk.setText("Bass");
		chordchk.setText("Chord");
		melchk.setText("Solo");
		drumchk.setText("Drum");
		thruchk.setText("Merge");
		thruchk.setToolTipText("Outputs the improvised elements into the piano keyboard");
		chordchk.setSelected(true);
		basschk.addActionListener(chkchange);
		chordchk.addActionListener(chkchange);
		melchk.addActionListener(chkchange);
		drumchk.addActionListener(chkchange);
		thruchk.addActionListener(chkchange);
		
		songDisplay.addActionListener(selectlistener);
		
		playbutton.addActionListener(playlistener);
		
		// The display's own mouse listener is swapped for dl, so presses and drags go through
		// DragListener's selection logic instead.
		songDisplay.removeMouseListener(songDisplay.ml);
		songDisplay.addMouseListener(dl);
		songDisplay.addMouseMotionListener(dl);
		
		// The Open button is added only when the file chooser could be created, so fileOpen is
		// reachable only with a non-null filer.
		try {
		    filer = new JFileChooser();
			panel1.add(openButton);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		panel1.add(basschk);
		panel1.add(chordchk);
		panel1.add(drumchk);
		panel1.add(melchk);
		panel1.add(thruchk);
	}
	
	/**
	 * Controller for clicking the panel. Mouse click selects a chord and specifies where to start playback.
	 */
	static class DragListener extends MouseAdapter implements MouseMotionListener {
		final ChordSequencePanel panel;
		
		DragListener(ChordSequencePanel panel) {
			super();
			this.panel = panel;
		}
		
        /**
         * On click, select the clicked chord.
         */
		public void mousePressed(MouseEvent e) {
			// The pixel x becomes a time array for chordIndexAtTime; results -1 and -2 both count
			// as no chord and are stored as selection -1.
			int[] p=panel.songDisplay.xToTime(e.getX());
			int index=panel.getSong().chordIndexAtTime(p);
            if (index == -1 || index == -2) {
                panel.setSelected(-1);
            }
            else {
                panel.setSelected(index);
            }
            panel.repaint();
		}

        /**
         * If dragged, then select the current chord
         */
		public void mouseDragged(MouseEvent e) {
			int[] p=panel.songDisplay.xToTime(e.getX());
			int index=panel.getSong().chordIndexAtTime(p);
			// Selection and repaint happen only when the chord under the pointer differs from the
			// current selection, so most drag events do nothing.
			if (index != panel.getSelected()) {
                if (index == -1 || index == -2) {
                    panel.setSelected(-1);
                }
                else {
				    panel.setSelected(index);
                }
				panel.repaint();
			}
		}
		
		public void mouseMoved(MouseEvent e) {}
		
	}
	
    /**
     * Selects the chord under the mouse, which is where playback starts
     */
	public DragListener dl=new DragListener(this);
	JToggleButton playbutton=new JToggleButton("Play");
	Action openAction = new AbstractAction("Open") {
        public void actionPerformed(ActionEvent e) {
            fileOpen();
        }
	};
	JButton openButton = new JButton(openAction);
	JCheckBox basschk=new JCheckBox();
	JCheckBox chordchk=new JCheckBox();
	JCheckBox melchk=new JCheckBox();
	JCheckBox drumchk=new JCheckBox();
	JCheckBox thruchk=new JCheckBox();
	
	PianoPanel piano;
	ActionListener selectlistener=new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Previews are skipped while Play is down, and when nothing is selected (index below
			// 0).
			if (playbutton.isSelected()) return;
			int ix=songDisplay.getSelected();
			if (ix<0) return;
			Chord curr=getSong().getChord(ix);
			int[] n=curr.getChordNotes();
			if (piano!=null)
                playChord(n);
		}
	};
	/**
	 * Each note is shifted up 12*octave keys; with octave 5, note 0 becomes key 60. The keys are
	 * pressed and marked held at once, and a one-shot Swing timer releases the same keys
	 * chordDuration ms later (250 by default).
	 */
	void playChord(final int[] n) {
		for (int i=0;i<n.length;i++) {
            int k=n[i]+12*octave;
		    piano.keyDown(k);
		    piano.isHeld[k]=true;
            piano.repaint(k);
        }
        Timer t=new Timer(chordDuration,new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				for (int i=0;i<n.length;i++) {
                    int k=n[i]+12*octave;
                    piano.keyUp(k);
                    piano.isHeld[k]=false;
                    piano.repaint(k);
                }
            }
        });
        t.setRepeats(false);
        t.setInitialDelay(chordDuration);
        t.start();
	}
    int chordDuration=250;
	int octave=5;
	
	ActionListener chkchange=new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// doClick on a selected toggle deselects it and fires playlistener, which calls
			// stop(), so playback never continues with a stale track setup.
			if (playbutton.isSelected())
				playbutton.doClick();
			if (player!=null)
				setActiveTracks(player);
		}
	};
	
	ActionListener playlistener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (playbutton.isSelected()) {
				play();
			} else {
				stop();
			}	
		}
	};
	
	JalrelioPlayer player;
	
	/**
	 * A new player is made on every Play. With no selection (-1), playback starts from chord 0.
	 * The player selects the playing chord in this pane but does not scroll it.
	 */
	void play() {
        player=new JalrelioPlayer(getSong(),piano);
        setActiveTracks(player);
        player.startChordIndex=getSelected();
        if (player.startChordIndex<0) player.startChordIndex=0;
		player.editorPane = this;
		player.followScoreSelection=true;
		player.followScoreScroll = false;
        player.start();
	}
	
	void stop() {
		if (player!=null) {
			player.stop();
			// After the player stops, turnOffChord is called on every one of its tracks.
			for (int i=0;i<player.tracks.length;i++) {
				player.tracks[i].turnOffChord();
			}
		}
	}
    
    /**
     * Update the player to match the checkboxes
     */
	public void setActiveTracks(JalrelioPlayer p) {
		p.bassTrack.trackActive=basschk.isSelected();	
		p.chordsTrack.trackActive=chordchk.isSelected();
		p.soloTrack.trackActive=melchk.isSelected();
		p.drumsTrack.trackActive=drumchk.isSelected();
		p.thru=thruchk.isSelected();
	}
    
    JFileChooser filer;
    /**
     * Only CANCEL_OPTION returns early; any other result falls through to the null check. Any
     * exception while reading is shown in an error dialog, and the current song stays unchanged.
     */
    void fileOpen() {
        int res=filer.showOpenDialog(this);
        if (res==JFileChooser.CANCEL_OPTION) return;
        File file=filer.getSelectedFile();
        if (file==null) return;
        try {
            URL f=file.toURL();
            SongData d=SongData.read(f.openStream());
            setSong(d);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,e.toString(),"Error opening file", JOptionPane.ERROR_MESSAGE);
        }
    }

}
