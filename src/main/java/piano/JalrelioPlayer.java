/*
 * Song player that, while thru is set, shows notes on channels 0 to 8 as piano panel key presses
 * instead of playing them; the rest go to Player.
 */
package piano;

import jalrelio.SongData;
import jalrelio.sound.Player;

public class JalrelioPlayer extends Player
{
	PianoPanel piano;
	public JalrelioPlayer(SongData s, PianoPanel p) {
		super(s);
		piano = p;
	}
	public boolean thru = true;
	public void noteOn(int ch, int n, int v) {
		if(thru && ch < 9) {
			piano.keyDown(n,v);
			piano.isHeld[n] = true;
			piano.repaint();
		} else {
			super.noteOn(ch,n,v);
		}
	}
	public void noteOff(int ch, int n) {
		if(thru && ch < 9) {
			piano.keyUp(n);
			piano.isHeld[n] = false;
			piano.repaint();
		} else {
			super.noteOff(ch,n);
		}
	}
}
