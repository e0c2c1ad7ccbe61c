/*
 * Change listener that passes each event unchanged to the PianoApp it was built with, via
 * zoomslider_stateChanged.
 */
package piano;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PianoApp_zoomslider_changeAdapter implements ChangeListener {
  PianoApp adaptee;

  PianoApp_zoomslider_changeAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.zoomslider_stateChanged(e);
  }
}
