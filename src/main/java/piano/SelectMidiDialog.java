/*
 * Lets the user pick a MIDI input, a MIDI output and an audio capture mixer from what the system
 * reports, and applies each choice when OK is pressed. The constructor fills the device vectors
 * tx, rx and au in step with their combo models, so a combo index selects the matching device.
 * jbInit lays out the rows and routes the OK button through SelectMidiDialogButtonAdapter to
 * jButton1_actionPerformed. That handler passes the choices to externalDevice, piano and
 * audiolistenpanel, which must be assigned before OK is pressed.
 */
package piano;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SelectMidiDialog extends JDialog {
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JComboBox inputCombo = new JComboBox();
  JLabel jLabel2 = new JLabel();
  JComboBox outputcombo = new JComboBox();
  DefaultComboBoxModel inputmodel = new DefaultComboBoxModel();
  DefaultComboBoxModel outputmodel = new DefaultComboBoxModel();
  JPanel jPanel3 = new JPanel();
  JButton jButton1 = new JButton();
  /**
   * tx, rx and au hold devices in the same order as inputmodel, outputmodel and audiomodel hold
   * names.
   */
  Vector tx=new Vector();
  Vector rx=new Vector();
  Vector au=new Vector();
  AudioListenPanel audiolistenpanel;
  ExternalPlayer externalDevice;
  PianoPanel piano;

  public SelectMidiDialog() throws HeadlessException {
    tx.removeAllElements();
    rx.removeAllElements();
    au.removeAllElements();
    {
      MidiDevice.Info[] mi = MidiSystem.getMidiDeviceInfo();
      for(int i=0; i<mi.length; i++) {
        try {
          MidiDevice d = MidiSystem.getMidiDevice( mi[i] );
          System.out.println("" + d);
          // getMaxTransmitters returns -1 for unlimited, which != 0 includes; one device can
          // appear in both lists.
          if(d.getMaxTransmitters() != 0) {
            tx.add( d );
            inputmodel.addElement( mi[i].getName() );
          }
          if(d.getMaxReceivers() != 0) {
            outputmodel.addElement( mi[i].getName() );
            rx.add( d );
          }
        } catch (MidiUnavailableException e) {
          // Only this device is left out; the others and the mixers are still listed.
          e.printStackTrace();
        }
      }
      {
        Mixer.Info[] ai = AudioSystem.getMixerInfo();
        for(int i=0; i<ai.length; i++) {
          Mixer d = AudioSystem.getMixer( ai[i] );
          // Only mixers offering target (capture) lines are listed.
          if(d.getTargetLineInfo().length>0) {
            // audiomodel is declared at the end of the class, but every field initializer runs
            // before the constructor body, so it already exists here.
            audiomodel.addElement( ai[i].getName() );
            au.add( d );
          }
        }
      }
    }
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Packing after jbInit sizes the dialog to the added components.
    this.pack();
    PianoApp.centerFrame(this);
  }

  private void jbInit() throws Exception {
    this.setTitle("Select MIDI device");
    jLabel1.setText("Midi in");
    jLabel2.setText("Midi out");
    inputCombo.setEnabled(true);
    inputCombo.setModel(inputmodel);
    outputcombo.setModel(outputmodel);
    jButton1.setText("OK");
    jButton1.addActionListener(new SelectMidiDialogButtonAdapter(this));
    // jPanel1 holds the MIDI out row at its north and the audio in row at its center.
    jPanel1.setLayout(borderLayout1);
    jLabel3.setText("Audio in");
    audioinlist.setModel(audiomodel);
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    getContentPane().add(jPanel2, BorderLayout.NORTH);
    jPanel2.add(jLabel1, null);
    jPanel2.add(inputCombo, null);
    getContentPane().add(jPanel3, BorderLayout.SOUTH);
    jPanel3.add(jButton1, null);
    jPanel1.add(jPanel4, BorderLayout.NORTH);
    jPanel4.add(jLabel2, null);
    jPanel4.add(outputcombo, null);
    jPanel1.add(jPanel5, BorderLayout.CENTER);
    jPanel5.add(jLabel3, null);
    jPanel5.add(audioinlist, null);
  }

  void jButton1_actionPerformed(ActionEvent e) {
    // Choices apply in order input, output, audio; a MidiUnavailableException skips the remaining
    // ones and is shown, and the dialog stays open for another choice.
    try {
      int i=this.inputCombo.getSelectedIndex();
      // getSelectedIndex gives -1 when the list is empty or nothing is selected, and that choice
      // is skipped.
      if(i>=0) {
        MidiDevice in = (MidiDevice)tx.get(i);
        if(in!=null) {
          externalDevice.setMidiDevice(in);
        }
      }
      i=this.outputcombo.getSelectedIndex();
      try {
        if(i>=0) {
          MidiDevice out = (MidiDevice)rx.get(i);
          if(out!=null) {
            if(out instanceof Synthesizer) {
              piano.setMidiDevice((Synthesizer)out);
            } else {
              // A receiver that is not a Synthesizer is wrapped in ExtSynth to fit setMidiDevice's
              // parameter type.
              piano.setMidiDevice(new ExtSynth(out));
            }
          }
        }
      } catch (ClassCastException x) {
        // After this message the audio choice is still applied and the dialog closes.
        JOptionPane.showMessageDialog(this, x, "Can't use the selected synth", JOptionPane.ERROR_MESSAGE);
      }
      i=this.audioinlist.getSelectedIndex();
      if(i>=0) {
        Mixer mix = (Mixer)au.get(i);
        if(mix!=null) {
          audiolistenpanel.setMixer(mix);
        }
      }
    } catch (MidiUnavailableException x) {
      x.printStackTrace();
      JOptionPane.showMessageDialog(this, x, "Can't open the selected device", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Reached only when no MidiUnavailableException was thrown.
    this.hide();
  }
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel5 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JComboBox audioinlist = new JComboBox();
  DefaultComboBoxModel audiomodel = new DefaultComboBoxModel();
}
