/*
 * When the play window closes, stops playback if stopOnClose is set and always ends the window's
 * monitor loop.
 */
package jalrelio;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PlayWindowCloseHandler extends WindowAdapter {
    final PlayWindow window;

  PlayWindowCloseHandler(PlayWindow window) {
    this.window=window;
  }

  public void windowClosing(WindowEvent e) {
    if (window.stopOnClose) window.pc.stop();
    window.running=false;
  }
}
