/*
 * Forwards a menu event to the panel's export handler, which writes the selected clip to a chosen
 * file.
 */
package piano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportMidiListener implements ActionListener {

  final SequencerPanel panel;

  ExportMidiListener(SequencerPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.expmidimenu_actionPerformed(e);
  }
}
