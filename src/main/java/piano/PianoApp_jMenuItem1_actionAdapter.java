/*
 * Action listener that passes each event unchanged to the PianoApp it was built with, via
 * jMenuItem1_actionPerformed.
 */
package piano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PianoApp_jMenuItem1_actionAdapter implements ActionListener {
  PianoApp adaptee;

  PianoApp_jMenuItem1_actionAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuItem1_actionPerformed(e);
  }
}
