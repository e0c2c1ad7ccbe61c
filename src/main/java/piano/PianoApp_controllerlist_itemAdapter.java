/*
 * Item listener that passes each event unchanged to the PianoApp it was built with, via
 * controllerlist_itemStateChanged.
 */
package piano;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PianoApp_controllerlist_itemAdapter implements ItemListener {
  PianoApp adaptee;
  PianoApp_controllerlist_itemAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.controllerlist_itemStateChanged(e);
  }
}
