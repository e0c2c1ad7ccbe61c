/*
 * Runs WebJalrelio the way an applet host would: init and start, with a stub whose document and
 * code bases point at the sound folder. The chart named by the Chart parameter sits there as a
 * serialized SongData. The test waits for sound, for the hand-over from solo1 to solo2, and for
 * solo2's notes on program 60. It captures standard output to see the change message, then checks
 * that stop followed by start gets the play thread running again.
 */
package jalrelio.sound;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.Chord;
import jalrelio.SongData;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

/** WebJalrelio started as an applet host starts it. */
public class WebJalrelioTest {
	@Test
	void theChartPlaysAndTheSoloIsHandedOn() throws Exception {
		SongData song = new SongData();
		song.insertChord(0, new Chord("C"), new int[] {1, 0});
		song.insertChord(1, new Chord("G7"), new int[] {1, 0});
		song.tempo = 240;
		File chart = new File(soundFolder(), "web.cht");
		// The applet reads its chart as a Java-serialized SongData file.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(chart));
		out.writeObject(song);
		out.close();
		URL base = soundFolder().toURI().toURL();
		WebJalrelio applet = edt(() -> new WebJalrelio());
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return name.equals("Chart") ? "web.cht" : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		// Standard output goes to a buffer to catch the solo change message and is restored in
		// finally.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			applet.init();
			applet.start(); // the chart is found through the code base
			assertTrue(await(5000, () -> !sounding(applet.player.synth).isEmpty()), "the chart plays");
			assertTrue(await(40000, () -> applet.solo2 != null), "the trombone takes the solo");
			assertTrue(printed.toString().contains("Changing Solo>>>"));
			assertEquals(1, applet.currentSolo);
			assertTrue(await(10000, () -> !applet.solo2.notesOn.isEmpty()), "the trombone plays");
			assertTrue(applet.solo2.isAlive());
			assertEquals(60, applet.player.channel[applet.solo2.channelNumber].getProgram(), "with the trombone's sound");
			assertFalse(applet.solo1.isAlive(), "the sax has stopped");
			applet.stop();
			applet.start(); // the page visited again
			sleep(3000);
			assertTrue(applet.thread.isAlive(), "the solos go round again");
		} finally {
			// Stopping again in finally halts playback even after a failed assertion.
			applet.stop();
			System.setOut(stdout);
		}
	}
}
