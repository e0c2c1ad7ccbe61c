/*
 * Removes the selected clip, if there is one, from the panel's clip list and rebuilds the
 * displayed list.
 */
package piano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteClipAction extends AbstractAction {

  final SequencerPanel panel;

  DeleteClipAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    SequencerPanel.Clip c = (SequencerPanel.Clip) panel.jList1.getSelectedValue();
    if (c != null) panel.clips.remove(c);
    panel.updateList();
  }
}
