/*
 * Applet whose constructor runs PianoApp.main with a null argument array.
 */
package piano;

import javax.swing.JApplet;

public class PianoLaunchApplet extends JApplet
{
	public PianoLaunchApplet() {
		PianoApp.main(null);
	}
	

}
