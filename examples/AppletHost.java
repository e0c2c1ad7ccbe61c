/*
 * Example applet host, as no applet viewer is served: it does the host's part for the suite's
 * applets and no more. It makes the named applet, gives it the name=value parameters from the
 * command line (its code base is the current folder), shows it in a frame, calls init() and
 * start(), and stop() when the frame closes.
 *   AppletHost jalrelio.sound.WebJalrelio Chart=song.cht
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost {
	public static void main(String[] args) throws Exception {
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		final URL base = new File(".").getAbsoluteFile().toURI().toURL();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		JFrame frame = new JFrame(args[0]);
		frame.getContentPane().add(applet);
		frame.setSize(300, 200);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}
