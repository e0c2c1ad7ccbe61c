/*
 * Reads a MIDI file chosen by the user and adds its first track, together with its whole sequence,
 * as a new clip at the end of the list.
 */
package piano;

import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.swing.AbstractAction;

final class ImportClipAction extends AbstractAction {

  final SequencerPanel panel;

  ImportClipAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    // Try-with-resources accepts the null stream from a cancelled dialog and skips closing it.
    try (InputStream is = panel.getOpenFile()) {
      if (is == null) return;
      SequencerPanel.Clip c = panel.new Clip();
      c.sequence = MidiSystem.getSequence(is);
      // This replaces the date name that the Clip constructor set.
      c.name = new StringBuffer().append("file").append(is.hashCode()).toString();
      c.track = c.sequence.getTracks()[0];
      panel.clips.add(c);
      panel.updateList();
    }
    catch (Exception x) {
      x.printStackTrace();
    }
  }
}
