/*
 * Cuts the selected clip at its play-head tkpos: every event after that tick moves to a new clip
 * whose ticks start from zero.
 */
package piano;

import java.awt.event.ActionEvent;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.swing.AbstractAction;

final class SplitTrackAction extends AbstractAction {

  final SequencerPanel panel;

  SplitTrackAction(SequencerPanel panel, String name) {
    super(name);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    SequencerPanel.Clip c = (SequencerPanel.Clip) panel.jList1.getSelectedValue();
    SequencerPanel.Clip c2 = panel.new Clip();
    try {
      c2.sequence = new Sequence(Sequence.PPQ, panel.TICKS_PER_CROTCHET);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    c2.track = c2.sequence.createTrack();
    long threshTick = c.tkpos;
    for (int i = 0; i < c.track.size(); i++) {
      MidiEvent ev = c.track.get(i);
      // Events exactly at tkpos stay. For example, with tkpos 200, an event at tick 350 moves to
      // tick 150 of the new clip.
      if (ev.getTick() > threshTick) {
          c2.track.add(new MidiEvent(ev.getMessage(), ev.getTick() - threshTick));
          c.track.remove(ev);
          // Removing an event shifts the later events down one index, so the index steps back to
          // visit the event now at i.
          i--;
      }
    }
    // The new clip is listed only if it has any length, and an emptied original is dropped.
    if (c2.sequence.getTickLength() > 0) panel.clips.add(c2);
    if (c.track.size() == 0) panel.clips.remove(c);
    panel.updateList();
  }
}
