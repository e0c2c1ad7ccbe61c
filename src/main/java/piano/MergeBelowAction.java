/*
 * Overlays the clip below the selection onto the selected clip and then drops the lower clip;
 * every event keeps its tick, so both parts play together from the start.
 */
package piano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MergeBelowAction extends AbstractAction {

  final SequencerPanel panel;

  MergeBelowAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    int i = panel.jList1.getSelectedIndex();
    SequencerPanel.Clip c1 = (SequencerPanel.Clip) panel.jList1.getModel().getElementAt(i);
    SequencerPanel.Clip c2 = (SequencerPanel.Clip) panel.jList1.getModel().getElementAt(i + 1);
    // The same MidiEvent objects are added rather than copies, so their ticks stay unchanged.
    for (int j = 0; j < c2.track.size(); j++) {
      c1.track.add(c2.track.get(j));
    }
    panel.clips.remove(c2);
    panel.updateList();
  }
}
