/*
 * Item listener that passes each event unchanged to the PianoApp it was built with, via
 * temper_itemStateChanged.
 */
package piano;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PianoApp_temper_itemAdapter implements ItemListener {
  PianoApp adaptee;

  PianoApp_temper_itemAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.temper_itemStateChanged(e);
  }
}
