/*
 * Shows the counterpoint messages as text and exposes the timing window as a slider. While the
 * panel is visible, its CounterpointListener is registered on the piano and reports back to this
 * panel. Messages carrying int-array data also become arrows on the piano, which RepaintTimer
 * removes after they expire. Hiding the panel unregisters the listener, resets its state and
 * clears the text.
 */
package piano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

/**
 * Controller for the counterpoint tracking status window.
 */

public class CounterpointPanel extends JPanel implements ComponentListener,ActionListener,ChangeListener {
	public CounterpointPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		addComponentListener(this);
	}
	
	CounterpointListener counterpoint=new CounterpointListener();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextPane jTextPane1 = new JTextPane();
    PianoPanel piano;

	private void jbInit() throws Exception 
	{
		this.setLayout(borderLayout1);
		jLabel1.setText("Timing window");
		// The slider spans 0..1200 ms. Its listener is added after setValue, so setting the start
		// value fires no stateChanged.
		timeslider.setMajorTickSpacing(0);
		timeslider.setMaximum(1200);
		timeslider.setPreferredSize(new Dimension(100, 24));
		timeslider.setValue(500);
		timelabel.setText("500");
		this.setPreferredSize(new Dimension(220, 40));
		this.add(jScrollPane1, BorderLayout.CENTER);
		this.add(jPanel1, BorderLayout.EAST);
		jPanel1.add(jLabel1, null);
		jPanel1.add(timeslider, null);
		jPanel1.add(timelabel, null);
		jScrollPane1.getViewport().add(jTextPane1, null);
		timeslider.addChangeListener(this);
	}
	JPanel jPanel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JSlider timeslider = new JSlider();
	JLabel timelabel = new JLabel();

	public void componentShown(ComponentEvent e) {
        if (piano!=null)
		    piano.addNoteListener(counterpoint);
		counterpoint.setActionListener(this);
	}
	public void componentHidden(ComponentEvent e) {
        if (piano!=null)
            piano.removeNoteListener(counterpoint);
		counterpoint.setActionListener(null);
		// Reset plus clearing the document means a later showing starts with no old notes, changes
		// or text.
		counterpoint.reset();
		try {
			jTextPane1.getDocument().remove(0,jTextPane1.getDocument().getLength());
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	public void componentMoved(ComponentEvent e) {
	}
	public void componentResized(ComponentEvent e) {
	}
	/**
	 * Empty command text is not appended. An int-array source is added to the piano's arrows, and
	 * a removal sweep is scheduled 100 ms after its expiry. With arrowDelay 500, that is about 600
	 * ms from now.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!e.getActionCommand().equals("")) {
			Document d=jTextPane1.getDocument();
			try {
				d.insertString(d.getLength(),e.getActionCommand(),null);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
        if (e.getSource() instanceof int[]) {
            int[] dat=(int[])e.getSource();
            piano.arrows.add(e.getSource());
            piano.repaint();
            new RepaintTimer((int)(dat[2]-System.currentTimeMillis()+100));
        }
	}
    
    /**
     * The new delay applies only to timers started by later note releases.
     */
    public void stateChanged(ChangeEvent e) {
       int ms=timeslider.getValue();
       timelabel.setText(String.valueOf(ms));
       counterpoint.sequelDelay=ms;
   }
   
   /**
    * One-shot timer that removes every arrow past its expiry time, then repaints. Each arrow
    * schedules its own sweep.
    */
   class RepaintTimer implements ActionListener {
       RepaintTimer(int time) {
           Timer t=new Timer(time,this);
            t.setRepeats(false);
            t.setInitialDelay(time);
            t.start();
       }
       public void actionPerformed(ActionEvent e) {
            int t=(int)System.currentTimeMillis();
            for (int i=0;i<piano.arrows.size();i++) {
                int[] data=(int[])piano.arrows.get(i);
                if (t>data[2]) {
                    piano.arrows.remove(i--);
                }
            }
            piano.repaint();
       }
   }
}
