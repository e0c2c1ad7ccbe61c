/*
 * Reads a user-chosen MIDI file and passes the whole sequence to the panel, which makes one clip
 * per track and appends the clips to the list.
 */
package piano;

import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.swing.AbstractAction;

final class LoadAllAction extends AbstractAction {

  final SequencerPanel panel;

  LoadAllAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    try (InputStream is = panel.getOpenFile()) {
      if (is == null) return;
      Sequence all = MidiSystem.getSequence(is);
      panel.doLoadAllTracks(all);
    }
    catch (Exception x) {
      // Failures are only printed, and nothing is shown to the user.
      x.printStackTrace();
    }
  }
}
