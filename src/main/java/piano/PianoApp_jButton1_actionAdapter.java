/*
 * Action listener that passes each event unchanged to the PianoApp it was built with, via
 * jButton1_actionPerformed.
 */
package piano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PianoApp_jButton1_actionAdapter implements ActionListener
{
  PianoApp adaptee;

  PianoApp_jButton1_actionAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
