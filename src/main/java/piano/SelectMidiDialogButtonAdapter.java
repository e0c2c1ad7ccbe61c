/*
 * Forwards the OK button's action events to jButton1_actionPerformed on the dialog it was built
 * with.
 */
package piano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectMidiDialogButtonAdapter implements ActionListener {
  SelectMidiDialog adaptee;

  SelectMidiDialogButtonAdapter(SelectMidiDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
