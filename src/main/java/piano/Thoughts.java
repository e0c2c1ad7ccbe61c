package piano;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

public class Thoughts {
  SequencerPanel sequencer;
  boolean stop;

  public Thoughts(SequencerPanel sequencer) {
    this.sequencer = sequencer;
  }

  /**
   * Polls once a second while there are no clips, then analyses randomly chosen clips until stop
   * is set.
   */
  public void run() {
    try {
      while(!stop) {
        while(sequencer.clips.size()<1 && !stop)
          Thread.sleep(1000);

        while(sequencer.clips.size()>0 && !stop) {
          SequencerPanel.Clip clip =
            sequencer.clips.get( (int)(Math.random()*sequencer.clips.size()) );
          listenTo( clip.track );
        }
      }
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  int
  MAX_NOTES_PER_BEAT = 100,
  TEMPO = 140;
  /**
   * 96 ticks per beat at 140 beats per minute: 96*140/60000 = 0.224 ticks per ms, so the 350 ms
   * spacing below is about 78 ticks.
   */
  double TICKS_PER_MS = 96.0 * TEMPO / (60l * 1000l);

  void listenTo(Track t) {
    int maxNotes = MAX_NOTES_PER_BEAT;
    // recent deltas between events, stored twice so lookbacks never wrap
    int[] lastMdeltas = new int[maxNotes * 2];
    // Only 200 beats fit; later ones are not taken.
    long putativeBeats[] = new long[200];
    int putativeBeatStr[] = new int[200];
    long now = 0;
    int nowdelta=0;
    int nowbeat = 0;
    for(int i = 0; i < t.size(); i++) {
      MidiEvent e = t.get(i);
      // skip meta events
      if(e.getMessage().getStatus() == MetaMessage.META)
        continue;
      int delta = (int)(e.getTick() - now);
      lastMdeltas[nowdelta + maxNotes] = delta;
      lastMdeltas[nowdelta] = delta;
      // After this step, slots nowdelta+maxNotes-1, -2 and -3 hold the newest three deltas;
      // writing slots 0 and 100 leaves index 100 newest.
      nowdelta = (nowdelta+1) % maxNotes;
      // middle one of the last three deltas is a local minimum
      if( lastMdeltas[nowdelta + maxNotes - 1] > lastMdeltas[nowdelta + maxNotes - 2] &&
          lastMdeltas[nowdelta + maxNotes - 2] < lastMdeltas[nowdelta + maxNotes - 3]) {
        // e.g. now 1000, newest delta 50 and middle delta 20 give 1000-50+10 = 960.
        long pBeat =  // estimated beat position
          now - lastMdeltas[nowdelta + maxNotes - 1] + lastMdeltas[nowdelta + maxNotes - 2]/2;
        // if not too close to previous, good.
        if( nowbeat < putativeBeats.length && (nowbeat==0 || pBeat - putativeBeats[nowbeat-1] > 350*TICKS_PER_MS)) {
          putativeBeats[nowbeat] = pBeat;
          putativeBeatStr[nowbeat] = 1;
          nowbeat++;
        }
      }
      now = e.getTick();
    }
  }
}
