/*
 * Keeps a list of MIDI clips, each a Sequence plus the Track holding its events, and ties
 * recording, playback and editing to it. Piano events reach storeNote only while isPlaying is
 * false; PlayAction gives the selected clip to a Java Sound sequencer, whose transmitter drives
 * myReceiver to press the piano's keys. The Vector clips is the source of truth: the action
 * classes edit it, then call updateList to rebuild the list model. Each clip's tkpos, the slider
 * and the sequencer position are synced by grabSequencerPos, pushSequencerPos and the mouse
 * listener. chordSequencePanel must be set before the first note is stored.
 */
package piano;

import evaluator.EvaluatorConsole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Records notes played on the piano into clips, starting a new clip after a pause, and plays a
 * selected clip back through the same keyboard display. It also listens for the end of playback to
 * release the play button.
 */
public class SequencerPanel extends JPanel implements NoteListener, MetaEventListener {

	Thoughts thoughts = new Thoughts(this);
	/**
	 * Path of the history file: addNotify appends its tracks as clips, and shutdown overwrites it
	 * with every clip. A null value turns both off.
	 */
	String permFile = "c:\\history.mid";
	BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JToggleButton playbutton = new JToggleButton();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList jList1 = new JList();
  BorderLayout borderLayout2 = new BorderLayout();
  /**
   * Rebuilt from clips by updateList, so edits go to clips first and never straight into this
   * model.
   */
  DefaultListModel sequencelistmodel = new DefaultListModel();
  JButton ffbutton = new JButton();
  JButton sfbutton = new JButton();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel4 = new JPanel();
  /**
   * Shows the play-head as a share of the selected clip's tick length, scaled to the slider's
   * maximum.
   */
  JSlider jSlider1 = new JSlider();
  JPopupMenu popupMenu1 = new JPopupMenu();
  JMenuItem expmidimenu = new JMenuItem();
  PianoPanel piano;
  EvaluatorConsole econsole;
  Transmitter seqTransmitter;
  
  public SequencerPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The sequencer's transmitter feeds myReceiver, so playback presses the piano's keys.
    try {
      sequencer = MidiSystem.getSequencer();
      seqTransmitter = sequencer.getTransmitter();
      seqTransmitter.setReceiver(myReceiver);
    }
    catch (MidiUnavailableException ex) {
      ex.printStackTrace();
    }
    sequencer.addMetaEventListener(this);
    // One listener object receives both click and drag events, so it can follow a left-button drag
    // that began with a press.
    jList1.setCellRenderer(clipRenderer);
    jList1.addMouseListener(listMouseListener);
    jList1.addMouseMotionListener(listMouseListener);
  }
  
  /**
   * The transmitter is closed first so playback no longer reaches the piano; then every clip is
   * written to permFile.
   */
  public void shutdown() {
	  seqTransmitter.close();
	  if (permFile!=null)
		try {
			FileOutputStream fos = new FileOutputStream(permFile);
			doSaveAllTracks(fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
  }

  /**
   * Mirrors sequencer note-on and note-off messages onto the piano, a note-on of velocity 0 being a
   * release; every other message is ignored.
   */
  Receiver myReceiver = new Receiver() {

    public void close() {}

    public void send(MidiMessage message, long timeStamp) {
      if (message instanceof ShortMessage) {
        ShortMessage msg = (ShortMessage) message;
        if (msg.getCommand() == ShortMessage.NOTE_ON && msg.getData2() > 0) {
        	int key = msg.getData1();
        	piano.keyDown(key, msg.getData2(), false);
        	piano.isHeld[key] = true;
        	piano.repaint();
        } else if (msg.getCommand() == ShortMessage.NOTE_OFF || msg.getCommand() == ShortMessage.NOTE_ON) {
            int key = msg.getData1();
            piano.keyUp(key, false);
            piano.isHeld[key] = false;
            piano.repaint();
        }
      }
    }
  };

  /**
   * Holds every clip in order, oldest first. The list rows mirror it, and index 0 is the first
   * clip removed once a cap is passed.
   */
  @SuppressWarnings("unchecked")
  Vector<Clip> clips = new Vector<Clip>();
  /**
   * The clip receiving new notes. It is null until the first note arrives, which makes storeNote
   * start a clip.
   */
  Clip current = null;
  ChordSequencePanel chordSequencePanel;
  
  public void noteOff(NoteEvent e) {
    // Notes arriving while a clip plays are dropped, both presses and releases, so recording
    // pauses during playback.
    if (!isPlaying)
    	storeNote(e);
  }

  public void noteOn(NoteEvent e) {
    if (!isPlaying)
    	storeNote(e);
  }

  /**
   * These caps are checked only when a new clip starts: the event count against MAX_NOTES, and the
   * clip count against MAX_CLIPS.
   */
  int MAX_NOTES = 65536000;
  int MAX_CLIPS = 65536;
  /**
   * A note-on after a silence longer than this many milliseconds may start a new clip; see
   * splitSequence.
   */
  long SPLIT_TRACK_THRESHOLD_MS = 850;
  int TICKS_PER_CROTCHET = 96;
  /**
   * Beats per minute, taken from the song on each stored note. Both the tick times and the
   * durations shown by Clip.toString use it.
   */
  int recordTempo = 100;
  /**
   * Creation time of the current clip's first note, which becomes tick 0.
   */
  long recordTimeMillis = 0;
  long lastEventMillis = 0;
  Sequencer sequencer;
  
  /**
   * Appends one note event to the current clip. It first starts a new clip when there is none or
   * when a pause calls for one, then repaints the row and updates the count label.
   */
  void storeNote(NoteEvent e) {
	  // Counted before this event is added, so the label shows the total without it.
	  int N = totalNotes();
	  if (current == null || splitSequence(e)) {
		  // A finished clip shorter than 10 ticks or holding fewer than 7 events, such as a single
		  // tapped key, is discarded rather than kept.
		  if (current!=null && (current.track.ticks() < 10 || current.track.size() < 7))
			  clips.remove(current);
		  current = new Clip();
		  try {
			  // 96 ticks per quarter note, with PPQ timing.
			  current.sequence = new Sequence(Sequence.PPQ, TICKS_PER_CROTCHET);
		  } catch (InvalidMidiDataException ex) {
			  ex.printStackTrace();
		  }
		  current.startRecTime = System.currentTimeMillis();
		  current.track = current.sequence.createTrack();
		  clips.add(current);
		  // The cap test uses N from before this note; when a cap is passed, only the oldest clip
		  // at index 0 is removed.
		  if (N > MAX_NOTES || clips.size() > MAX_CLIPS)
			  clips.remove(0);
		  // Ticks of this clip are measured from this note's creation time, so the clip begins at
		  // tick 0.
		  recordTimeMillis = e.createTime;
		  // The old selection is read before updateList rebuilds the model. The selection follows
		  // the new row when the previous newest row, no row (-1) or row 0 was selected. For
		  // example, with 5 clips and row 4 selected, the new clip makes the size 6; since 4
		  // equals 6-2, row 5 is selected.
		  int oi = jList1.getSelectedIndex();
		  updateList();
		  int sz = sequencelistmodel.getSize();
		  if (oi == sz-2 || oi < 1) {
			  jList1.setSelectedIndex(sz-1);
			  jList1.scrollRectToVisible(jList1.getCellBounds(sz-1, sz-1));
		  }
	  }
	  // Tempo is read for each note, so a tempo change during recording rescales the ticks of
	  // later notes while the origin stays fixed.
	  recordTempo = chordSequencePanel.getSong().tempo;
	  ShortMessage m = new ShortMessage();
	  try {
		  // Uses channel 0; a release is stored as NOTE_OFF with the event's velocity.
		  m.setMessage(e.on ? ShortMessage.NOTE_ON : ShortMessage.NOTE_OFF, 0, e.note, e.vel);
	  } catch (InvalidMidiDataException ex1) {
		  ex1.printStackTrace();
	  }
	  // Converts milliseconds to ticks in long arithmetic. At tempo 100, a note 1500 ms after the
	  // clip's first note gets 1500*100*96/60000 = 240 ticks, which is two and a half quarter
	  // notes.
	  current.track.add(new MidiEvent(m,
			  (e.createTime - recordTimeMillis) * recordTempo * TICKS_PER_CROTCHET / 60000));
	  lastEventMillis = e.createTime;
	  int sz = sequencelistmodel.getSize();
	  // Only the newest row is repainted, and only while the clip has under 800 events; this
	  // bounds the drawing cost per note.
	  if (current.track.size() < 800)
		  jList1.repaint(jList1.getCellBounds(sz - 1, sz - 1));
	  setNoteCount(N);
  }
  
  public void setNoteCount(int N) {
	  notecount.setText(new StringBuffer().append(N).append("/").append(MAX_NOTES).toString());
  }
    
  /**
   * Counts track events, not notes: a key press and release add two, and each track's meta events
   * count too.
   */
  int totalNotes() {
	  int n = 0;
	  for (int i=0; i<clips.size(); i++)
		  n += clips.get(i).track.size();
	  return n;
  }
  
  /**
   * Returns true only for a note-on that follows more than SPLIT_TRACK_THRESHOLD_MS of silence,
   * when piano.getCurrentNotes() is empty or holds only this note. For example, with the last
   * event at 1000 ms and a note-on at 2000 ms, 1000 > 850, so a new clip starts; if
   * getCurrentNotes also returns another note, it does not.
   */
  public boolean splitSequence(NoteEvent e) {
	  if (e.on) {
			  if (e.createTime - lastEventMillis > SPLIT_TRACK_THRESHOLD_MS) {
				int[] n = piano.getCurrentNotes();
				if (n.length == 0 || (n.length == 1 && n[0] == e.note))
					return true;
			}
	  }
	  return false;
  }

  /**
   * Each time the panel becomes displayable, it starts listening to the piano and appends the
   * history file's tracks to clips. A missing or unreadable file is only printed.
   */
  public void addNotify() {
	  if (piano != null) {
		  piano.addNoteListener(this);
	  }
	  FileInputStream fis = null;
	  if (permFile!=null)
		try {
			fis = new FileInputStream(permFile);
			doLoadAllTracks(MidiSystem.getSequence(fis));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis!=null)
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  setNoteCount(totalNotes());
	  super.addNotify();
  }
  
  /**
   * Stops listening, so no notes are recorded while the panel is not displayed.
   */
  public void removeNotify() {
	  if (piano != null) {
		  piano.removeNoteListener(this);
	  }
	  super.removeNotify();
  }
  
  private void jbInit() throws Exception {
	this.setLayout(borderLayout1);
    // The play button's toggle runs playAction, which both starts and stops playback.
    playbutton.setAction(playAction);
    jPanel1.setLayout(borderLayout2);
    jList1.setModel(sequencelistmodel);
    jList1.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        jList1_valueChanged(e);
      }
    });
    ffbutton.setMargin(new Insets(2, 2, 2, 2));
    ffbutton.setText("FF");
    // FF and SF work while the button is held: the press starts fast or slow play, and the release
    // ends it.
    ffbutton.addMouseListener(new java.awt.event.MouseAdapter() {

      public void mousePressed(MouseEvent e) {
        ff_pressed(e);
      }

      public void mouseReleased(MouseEvent e) {
        ff_released(e);
      }
    });
    sfbutton.setMargin(new Insets(2, 2, 2, 2));
    sfbutton.setText("SF");
    sfbutton.addMouseListener(new java.awt.event.MouseAdapter() {

      public void mousePressed(MouseEvent e) {
        sf_pressed(e);
      }

      public void mouseReleased(MouseEvent e) {
        sf_released(e);
      }
    });
    jPanel2.setLayout(borderLayout3);
    jSlider1.setPaintLabels(true);
    jSlider1.setPaintTicks(true);
    jSlider1.setPaintTrack(true);
    jSlider1.setPreferredSize(new Dimension(100, 48));
    expmidimenu.setLabel("Export MIDI");
    // Uses the same handler as ExportMidiListener, which saves the selected clip.
    expmidimenu.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        expmidimenu_actionPerformed(e);
      }
    });
    // A placeholder until addNotify calls setNoteCount.
    notecount.setText("0/25000");
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jList1, null);
    this.add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jPanel3, BorderLayout.NORTH);
    jPanel3.add(sfbutton, null);
    jPanel3.add(playbutton, null);
    jPanel3.add(ffbutton, null);
    jPanel2.add(jPanel4, BorderLayout.SOUTH);
    jPanel4.add(jSlider1, null);
    jPanel2.add(jPanel5, BorderLayout.CENTER);
    jPanel5.add(notecount,null);
    popupMenu1.add(expmidimenu);
    jSlider1.setValue(0);
    popupMenu1.add(importClip);
    popupMenu1.add(deleteClip);
    popupMenu1.add(mergeBelow);
    popupMenu1.add(appendBelow);
    popupMenu1.add(splitTrack);
    popupMenu1.add(saveAll);
    popupMenu1.add(loadAll);
  }

  /**
   * These tempo factors are applied after start: normal speed, a quarter speed, and 3/0.5 = 6
   * times speed.
   */
  Action playAction = new PlayAction(this, "Play", 1f);
  Action slowForward = new PlayAction(this, "SF", 1f/4f);
  Action fastForward = new PlayAction(this, "FF", 3f/0.5f);

  /**
   * Copies the sequencer's tick position into the clip being played and the slider, whichever row
   * is selected. Returns early when the sequencer reports no length, since there is nothing to copy.
   */
  public void grabSequencerPos() {
    Clip c = playingClip;
    if (sequencer.getMicrosecondLength() == 0) return;
    c.tkpos = sequencer.getTickPosition();
    // For example, with a slider maximum of 100, tkpos 480 of a 960-tick clip gives 50.
    jSlider1.setValue((int) (jSlider1.getMaximum() * c.tkpos / c.sequence.getTickLength()));
    jList1.repaint();
  }

  /**
   * The inverse of grabSequencerPos for the selected clip, which must be non-null. For example,
   * slider 25 of 100 on a 960-tick clip seeks to tick 240.
   */
  public void pushSequencerPos() {
    Clip c = (Clip) jList1.getSelectedValue();
    c.tkpos = jSlider1.getValue() * c.sequence.getTickLength() / jSlider1.getMaximum();
    sequencer.setTickPosition(c.tkpos);
  }


  /**
   * The position is taken before stopping. The sequencer is closed here and reopened by PlayAction
   * on the next start; closing it also closes its transmitter, so a new one is connected. Playing
   * ends after the notes that stopping releases, so they are not recorded.
   */
  void stopPlaying() {
    grabSequencerPos();
    sequencer.stop();
    sequencer.close();
    isPlaying = false;
    autoAdjustSlider.stop();
    try {
      seqTransmitter = sequencer.getTransmitter();
      seqTransmitter.setReceiver(myReceiver);
    }
    catch (MidiUnavailableException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Every 200 ms during playback, copies the sequencer position into the clip and the slider;
   * PlayAction starts this timer and stopPlaying stops it.
   */
  Timer autoAdjustSlider = new Timer(200, new ActionListener() {

    public void actionPerformed(ActionEvent e) {
      if (isPlaying)
        grabSequencerPos();
    }
  });

  /**
   * Gates recording and decides whether PlayAction starts or stops playback. It is set by
   * PlayAction and cleared by stopPlaying, by the end-of-track meta event and by the SF and FF
   * press handlers.
   */
  boolean isPlaying = false;
  /** The clip last given to the sequencer */
  Clip playingClip;

  /**
   * Toggles playback of the selected row at a fixed tempo factor; the same class backs the play,
   * SF and FF actions.
   */
  static class PlayAction extends AbstractAction {

    float speed = 1.0f;
    final SequencerPanel panel;

    public PlayAction(SequencerPanel panel, String name, float speed) {
      super(name);
      this.panel = panel;
      this.speed = speed;
    }

    public void actionPerformed(ActionEvent e) {
      if (panel.isPlaying) {
        panel.stopPlaying();
        panel.playbutton.setSelected(false);
      }
      else {
        Object o = panel.jList1.getSelectedValue();
        if (o instanceof Clip) {
          Clip c = (Clip) o;
          try {
            // Opened on each start because stopPlaying closes the sequencer.
            panel.sequencer.open();
            panel.sequencer.setMasterSyncMode(Sequencer.SyncMode.INTERNAL_CLOCK);
            Cursor oldCursor = panel.getCursor();
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            panel.sequencer.setSequence(c.sequence);
            panel.playingClip = c;
            panel.setCursor(oldCursor);
            // Playing starts before the first note, so nothing played back is recorded.
            panel.isPlaying = true;
            panel.sequencer.start();
            // The tempo is set from the song after start, then scaled by this action's speed
            // factor.
            panel.sequencer.setTempoInBPM(panel.chordSequencePanel.getSong().tempo);
            panel.sequencer.setTempoFactor(speed);
            // Seeks to the slider position, which reflects the selected clip's stored tkpos.
            panel.pushSequencerPos();
            // With under 500000 microseconds (half a second) left, playback restarts from the
            // beginning, so pressing play at the end replays the clip.
            if (panel.sequencer.getMicrosecondLength() - panel.sequencer.getMicrosecondPosition() < 500000)
              panel.sequencer.setMicrosecondPosition(0);
            panel.autoAdjustSlider.start();
          }
          catch (MidiUnavailableException ex) {
            ex.printStackTrace();
          }
          catch (InvalidMidiDataException ex1) {
            ex1.printStackTrace();
          }

        }
      }
    }
  }

  public void finalize() throws Throwable {
    // Stops and closes the sequencer when the panel is collected, if a sequencer was ever
    // obtained.
    if (sequencer != null) {
      sequencer.stop();
      sequencer.close();
    }
    super.finalize();
  }

  /**
   * Rebuilds the model from scratch, so every change to clips needs a call here before it appears.
   */
  void updateList() {
	  sequencelistmodel.clear();
	  for (int i=0; i<clips.size(); i++)
		  sequencelistmodel.addElement(clips.get(i));
  }

  public void meta(MetaMessage meta) {
    // Meta type 0x2F is MIDI end of track, meaning playback ran out. The sequencer is left open,
    // and the timer keeps firing but idles while isPlaying is false.
    if (meta.getType() == 0x2f) {
      isPlaying = false;
      playbutton.setSelected(false);
    }
  }

  /**
   * An inner class, so toString can read the panel's TICKS_PER_CROTCHET and recordTempo. In
   * recorded clips, track is the only track of sequence, and tkpos is the play-head tick.
   */
  class Clip {
    Sequence sequence;
    Track track;
    long startRecTime;
    String name = "";
    long tkpos;
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * The default name is the creation date and time in short format.
     */
    public Clip() {
      startRecTime = System.currentTimeMillis();
      name = df.format(new Date(startRecTime));
    }

    /**
     * Formats minutes and seconds without zero padding: 65000 ms gives 1:5.
     */
    public String millisToString(long x) {
      return new StringBuffer().append(x / 60000).append(":").append((x % 60000) / 1000).toString();
    }

    /**
     * The length comes from ticks at the current recordTempo, not from the recorded time. For
     * example, 960 ticks at tempo 100 is 60000*960/96/100 = 6000 ms, shown as 0:6.
     */
    public String toString() {
      return new StringBuffer().append(name).append(" - ").append(millisToString((60000*track.ticks() / TICKS_PER_CROTCHET)/recordTempo)).toString();
    }
  }

  /**
   * A single renderer is shared by all rows, and ListMouseListener reads its pic bounds to map
   * clicks to ticks.
   */
  ClipRenderer clipRenderer = new ClipRenderer(this);
  /**
   * Records whether normal playback was running when SF or FF was pressed, so the release can
   * resume it.
   */
  boolean sftemp;

  /**
   * Draws each row as a name label beside a piano-roll thumbnail. One instance is reused, with
   * clip set for each row before painting.
   */
  static class ClipRenderer extends JPanel implements ListCellRenderer {

    Clip clip;
    JLabel label;
    JPanel pic;
    final SequencerPanel panel;

    public ClipRenderer(final SequencerPanel panel) {
      this.panel = panel;
      label = new JLabel();
      pic = new JPanel() {

        public void paint(Graphics g) {
          super.paint(g);
          // Holds the x position of the latest note-on for each of the 128 pitches; the matching
          // note-off uses it to draw the bar.
          int startOfNote[] = new int[128];
          long tlen = clip.track.ticks();
          // An empty track would divide by zero below, so nothing is drawn.
          if (tlen == 0) return;
          // At most 5000 events are drawn, which bounds the paint time of long clips.
          int nevents = Math.min(clip.track.size(), 5000);
          for (int i = 0; i < nevents; i++) {
            MidiEvent e = clip.track.get(i);
            MidiMessage m = e.getMessage();
            if (m instanceof ShortMessage) {
              byte[] msg = m.getMessage();
              int nx = (int) (e.getTick() * getWidth() / tlen);
              // Pitch 0 maps to the bottom edge, and higher pitches go upward.
              int ny = getHeight() - msg[1] * getHeight() / 128;
              // Only the channel-0 status bytes 0x90 and 0x80 match, which is the channel
              // storeNote records on.
              if (msg[0] == (byte) 0x90) startOfNote[msg[1]] = nx;
              if (msg[0] == (byte) 0x80) g.drawLine(startOfNote[msg[1]], ny, nx, ny);
            }
          }
          g.setColor(Color.red);
          // The red line marks tkpos as a share of the sequence length.
          int hp = (int) (getWidth() * clip.tkpos / clip.sequence.getTickLength());
          g.drawLine(hp, 0, hp, getHeight());
        }
      };

      setLayout(new BorderLayout());
      add(label, BorderLayout.WEST);
      label.setPreferredSize(new Dimension(140, 20));
      add(pic, BorderLayout.CENTER);
      pic.setOpaque(false);
      setPreferredSize(new Dimension(200, 30));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      clip = (Clip) value;
      // pic is non-opaque, so this background shows through the thumbnail.
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      label.setText(clip.toString());
      return this;
    }
  }


  void sf_pressed(MouseEvent e) {
    // isPlaying is cleared first so that slowForward takes its start branch, which sets it true
    // again.
    sftemp = isPlaying;
    isPlaying = false;
    slowForward.actionPerformed(new ActionEvent(e.getSource(), 0, sfbutton.getActionCommand()));
  }

  void sf_released(MouseEvent e) {
    // Acts only if the slow play started: it is stopped, and normal play resumes if it was running
    // before the press.
    if (isPlaying) {
      stopPlaying();
      if (sftemp) playAction.actionPerformed(new ActionEvent(e.getSource(), 0, sfbutton.getActionCommand()));
    }
  }

  void ff_pressed(MouseEvent e) {
    // Works the same as sf_pressed, but with the fast tempo factor.
    sftemp = isPlaying;
    isPlaying = false;
    fastForward.actionPerformed(new ActionEvent(e.getSource(), 0, ffbutton.getActionCommand()));
  }

  /**
   * As with SF, the fast play stops, and normal play resumes if it was running before the press.
   */
  void ff_released(MouseEvent e) {
    if (isPlaying) {
      stopPlaying();
      if (sftemp) playAction.actionPerformed(new ActionEvent(e.getSource(), 0, ffbutton.getActionCommand()));
    }
  }

  ListMouseListener listMouseListener = new ListMouseListener(this);

  /**
   * Shows the popup, and lets a left press or drag on a row's thumbnail move that clip's
   * play-head.
   */
  static class ListMouseListener extends MouseAdapter implements MouseMotionListener {

    Clip clp;
    boolean dragleft;
    final SequencerPanel panel;

    ListMouseListener(SequencerPanel panel) {
      this.panel = panel;
      dragleft = false;
    }

    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    /**
     * The popup trigger comes with the press on some platforms (X11) and with the release on
     * others, so both ask here.
     */
    void showPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        // The row under the pointer is selected first, so the menu actions work on it.
        panel.jList1.setSelectedIndex(panel.jList1.locationToIndex(e.getPoint()));
        // Merge and append need a row below, so they are disabled on the last row.
        boolean isnext = panel.jList1.getSelectedIndex() < panel.jList1.getModel().getSize() - 1;
        panel.mergeBelow.setEnabled(isnext);
        panel.appendBelow.setEnabled(isnext);
        panel.popupMenu1.show((Component) e.getSource(), e.getX(), e.getY());
      }
    }

    public void mousePressed(MouseEvent e) {
      showPopup(e);
      // Only a left press starts a seek drag.
      dragleft = e.getButton() == MouseEvent.BUTTON1;
      if (dragleft) updatePos(e);
    }

    /**
     * Maps the pointer's x inside the thumbnail to a tick of the selected clip. For example, with
     * pointer x 190, a thumbnail starting at 140 and 100 wide, and a 960-tick clip: px is 50,
     * tkpos is 480, and the slider is 50 of 100.
     */
    public void updatePos(MouseEvent e) {
      clp = (Clip)panel.jList1.getSelectedValue();
      if (clp == null) return;
      if (clp.sequence.getTickLength() == 0) return;
      ClipRenderer cr = (ClipRenderer)panel.jList1.getCellRenderer();
      int px = e.getX() - cr.pic.getX();
      // A px at or left of 0 lies on the name label, so it is ignored.
      if (!(clp == null || px <= 0)) {
        clp.tkpos = clp.sequence.getTickLength() * px / cr.pic.getWidth();
        panel.jList1.repaint();
        panel.jSlider1.setValue((int) (panel.jSlider1.getMaximum() * clp.tkpos / clp.sequence.getTickLength()));
      }
    }

    public void mouseDragged(MouseEvent e) {
      if (dragleft) updatePos(e);
    }

    /**
     * Required by MouseMotionListener; plain motion does nothing.
     */
    public void mouseMoved(MouseEvent e) {
    }
  }

  /**
   * Writes the selected clip's sequence using the first MIDI file type MidiSystem offers for it. A
   * failure is printed and shown in a dialog.
   */
  void expmidimenu_actionPerformed(ActionEvent e) {
    Clip c = (Clip) jList1.getSelectedValue();
    if (c == null) return;
    try (OutputStream os = getSaveFile()) {
      if (os == null) return;
      MidiSystem.write(c.sequence, MidiSystem.getMidiFileTypes(c.sequence)[0], os);
    }
    catch (Exception x) {
      x.printStackTrace();
      JOptionPane.showMessageDialog(this, "Unable to save: " + x);
    }
  }
  AbstractAction deleteClip = new DeleteClipAction(this, "Delete");
  /**
   * One chooser serves both open and save, so both dialogs start in the directory used last.
   */
  JFileChooser fc = new JFileChooser();

  /** The chosen file, or null when the dialog is cancelled */
  public InputStream getOpenFile() throws FileNotFoundException {
    if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return null;
    return new FileInputStream(fc.getSelectedFile());
  }

  /** The chosen file, or null when the dialog is cancelled */
  public OutputStream getSaveFile() throws FileNotFoundException {
    if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return null;
    return new FileOutputStream(fc.getSelectedFile());
  }

  AbstractAction importClip = new ImportClipAction(this, "Import MIDI");
  AbstractAction appendBelow = new AppendBelowAction(this, "Append next item");
  AbstractAction splitTrack = new SplitTrackAction(this, "Split");
  AbstractAction mergeBelow = new MergeBelowAction(this, "Merge next item");
  AbstractAction saveAll = new SaveAllAction(this, "Export all");

  /**
   * Builds one sequence with a track per clip, in list order, and writes it as a MIDI file. The
   * events go into the new tracks as the same MidiEvent objects.
   */
  final void doSaveAllTracks(OutputStream os) throws IOException, ArrayIndexOutOfBoundsException, InvalidMidiDataException {
    Sequence all = new Sequence(Sequence.PPQ, TICKS_PER_CROTCHET);
    Track t;
    for (int i = 0; i < clips.size(); i++) {
      t = all.createTrack();
      Clip c = clips.get(i);
      // A clip whose first event is not already a meta event (status 0xFF) gets its name added at
      // tick 0 of the saved copy, before the clip's own events, so that loading reads it first.
      if (c.track.size() > 0 && c.track.get(0).getMessage().getStatus() != MetaMessage.META) {
        MetaMessage m = new MetaMessage();
        /* 0x04 is the MIDI Meta Type for an Instrument Name. */
        m.setMessage(0x04, c.name.getBytes("US-ASCII"), c.name.length());
        t.add(new MidiEvent(m, 0));
      }
      for (int j = 0; j < c.track.size(); j++) {
        t.add(c.track.get(j));
      }
    }
    MidiSystem.write(all, MidiSystem.getMidiFileTypes(all)[0], os);
  }
  AbstractAction loadAll = new LoadAllAction(this, "Import all");
  JPanel jPanel5 = new JPanel();
  JLabel notecount = new JLabel();

  /**
   * Turns each track of a sequence into its own clip at 96 ticks per quarter note, keeping event
   * ticks as read. The new clips are appended to the list rather than replacing it.
   */
  public void doLoadAllTracks(Sequence all) throws ArrayIndexOutOfBoundsException, InvalidMidiDataException {
    Vector<Clip> v = new Vector<Clip>();
    Sequence s;
    Track t;
    Clip c;
    Track tracks[] = all.getTracks();
    for (int i = 0; i < tracks.length; i++) {
      s = new Sequence(Sequence.PPQ, TICKS_PER_CROTCHET);
      t = s.createTrack();
      for (int j = 0; j < tracks[i].size(); j++)
        t.add(tracks[i].get(j));
      c = new Clip();
      c.sequence = s;
      c.track = t;
      c.startRecTime = System.currentTimeMillis();
      // A leading meta event, as written by doSaveAllTracks, supplies the clip name; otherwise a
      // name is built from the sequence's hash code and the track index.
      if (t.get(0).getMessage().getStatus() == MetaMessage.META) {
        byte[] d = ((MetaMessage) t.get(0).getMessage()).getData();
        try {
          c.name = new String(d, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      else {
        c.name = new StringBuffer().append("file ").append(all.hashCode()).append(" t ").append(i).toString();
      }
      clips.add(c);
    }
    updateList();
  }

  /**
   * The slider follows the newly selected clip's stored play-head. Clips without length are
   * skipped, because that value would divide by zero.
   */
  void jList1_valueChanged(ListSelectionEvent e) {
    Clip c = (Clip) jList1.getSelectedValue();
    if (c == null || c.sequence.getTickLength() == 0) return;
    jSlider1.setValue((int) (jSlider1.getMaximum() * c.tkpos / c.sequence.getTickLength()));
  }
}
