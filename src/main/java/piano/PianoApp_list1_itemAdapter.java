/*
 * Item listener that passes each event unchanged to the PianoApp it was built with, via
 * list1_itemStateChanged.
 */
package piano;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PianoApp_list1_itemAdapter implements ItemListener {
  PianoApp adaptee;

  PianoApp_list1_itemAdapter(PianoApp adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.list1_itemStateChanged(e);
  }
}
