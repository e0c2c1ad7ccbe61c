/*
 * Joins the selected clip with the row below it: the lower clip's events are shifted to start
 * where the upper clip ends, and the lower clip is then dropped.
 */
package piano;

import java.awt.event.ActionEvent;

import javax.sound.midi.MidiEvent;
import javax.swing.AbstractAction;

final class AppendBelowAction extends AbstractAction {

  final SequencerPanel panel;

  AppendBelowAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    // This needs a row below the selection, and the popup disables this action on the last row.
    int i = panel.jList1.getSelectedIndex();
    SequencerPanel.Clip c1 = (SequencerPanel.Clip) panel.jList1.getModel().getElementAt(i);
    SequencerPanel.Clip c2 = (SequencerPanel.Clip) panel.jList1.getModel().getElementAt(i + 1);
    // For example, if the upper track is 480 ticks long, an event at tick 10 of the lower clip
    // lands at tick 490.
    long delay = c1.track.ticks();
    for (int j = 0; j < c2.track.size(); j++) {
      c1.track.add(new MidiEvent(c2.track.get(j).getMessage(), c2.track.get(j).getTick() + delay));
    }
    panel.clips.remove(c2);
    panel.updateList();
  }
}
