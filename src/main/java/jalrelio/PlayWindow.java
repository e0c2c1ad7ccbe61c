/*
 * Shows Play, Pause and Stop buttons and a position slider for a PlayControl, and keeps the slider
 * in step with playback. A background thread polls the control's progress once a second and posts
 * the slider update to the event thread. When the user moves the slider, the new position goes
 * back through setProgress. The shared field shown lets the change listener tell the monitor's
 * updates from the user's, and PlayWindowCloseHandler clears running to end the poll loop.
 */
package jalrelio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlayWindow extends JFrame implements Runnable {
  private JPanel jPanel1 = new JPanel();
  private JToggleButton bplay = new JToggleButton();
  private JToggleButton bpause = new JToggleButton();
  private JButton bstop = new JButton();
  private JSlider posslider = new JSlider();
  protected PlayControl pc;


  public PlayWindow(PlayControl pc) {
    this.pc=pc;
    init();
    setSize(300,100);
    show();
    // Matches the Play button to a control that is already playing.
    if (pc.isPlaying()) this.bplay.setSelected(true);
    thread.start();
  }

  void init() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    this.addWindowListener(new PlayWindowCloseHandler(this));
    posslider.addChangeListener(new ChangeListener() {
        // With the default 0 to 100 range, dragging to 40 sends setProgress(0.4), while the
        // monitor's own setValue(shown) equals shown and is not sent back.
        public void stateChanged(ChangeEvent e) {
          // The monitor's own update follows the playback; only the user's move sets it
          if (posslider.getValue() != shown)
            pc.setProgress((double)posslider.getValue()/posslider.getMaximum());
        }
    });
  }

  public boolean stopOnClose=true;

  private void jbInit() throws Exception {
    bplay.setToolTipText("");
    bplay.setText("Play");
    bplay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bplay_actionPerformed(e);
      }
    });
    bpause.setText("Pause");
    bpause.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bpause_actionPerformed(e);
      }
    });
    bstop.setText("Stop");
    bstop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bstop_actionPerformed(e);
      }
    });
    this.setTitle("Play");
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(bplay, null);
    jPanel1.add(bpause, null);
    jPanel1.add(bstop, null);
    jPanel1.add(posslider, null);
    posslider.setValue(0);
  }

  void bplay_actionPerformed(ActionEvent e)
  {
    bpause.setSelected(false);
    pc.start();
  }

  /**
   * Turning Pause off resumes through start, and turning it on pauses; the Play button is kept
   * opposite to Pause.
   */
  void bpause_actionPerformed(ActionEvent e)
  {
    if (!bpause.isSelected()) {
      bplay.setSelected(true);
      pc.start();
    }
    else {
      bplay.setSelected(false);
      pc.pause();
    }
  }

  void bstop_actionPerformed(ActionEvent e)
  {
    bplay.setSelected(false);
    bpause.setSelected(false);
    pc.stop();
  }

  /**
   * Cleared by the close handler; the loop then ends after its current sleep.
   */
  volatile boolean running=true;
  /** The position the monitor last showed */
  volatile int shown;
  Thread thread = new Thread(this,"monitor playing");

  public void run() {
    while (running) {
      // For example, a maximum of 100 and a progress of 0.25 give 25; the value is stored before
      // the update is queued so that the listener can compare against it.
      shown = (int)(posslider.getMaximum() * pc.getProgress());
      // Swing's components are set on the event thread
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          posslider.setValue(shown);
        }
      });
      try {
          Thread.sleep(1000);
      }
      catch (Exception e) {
          e.printStackTrace();
      }
    }
  }
}
