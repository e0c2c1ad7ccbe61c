/*
 * Change listener that passes each event unchanged to the PianoApp it was built with, via its
 * transposeslider_stateChanged method.
 */
package piano;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PianoApp_transposeslider_changeAdapter implements ChangeListener {
  PianoApp adaptee;

  PianoApp_transposeslider_changeAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.transposeslider_stateChanged(e);
  }
}
