/*
 * Writes every clip, one track each, to a file chosen by the user; a failure is printed and shown
 * in a dialog.
 */
package piano;

import java.awt.event.ActionEvent;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class SaveAllAction extends AbstractAction {

  final SequencerPanel panel;

  SaveAllAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    try (OutputStream os = panel.getSaveFile()) {
      // A cancelled dialog yields null, and then nothing is written.
      if (os == null) return;
      panel.doSaveAllTracks(os);
    }
    catch (Exception x) {
      x.printStackTrace();
      JOptionPane.showMessageDialog(panel, "Unable to save: " + x);
    }
  }
}
