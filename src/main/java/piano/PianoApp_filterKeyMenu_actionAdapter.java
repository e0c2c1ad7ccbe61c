/*
 * Action listener handing each event to PianoApp.setfilters, the same handler the filterMIDImenu
 * adapter calls.
 */
package piano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PianoApp_filterKeyMenu_actionAdapter implements ActionListener {
  PianoApp adaptee;

  PianoApp_filterKeyMenu_actionAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.setfilters(e);
  }
}
