/*
 * Exercises the MIDI phrase viewer end to end. MidiFileChooser turns a type 1 MIDI file into one
 * Phrase per track, and MidiTest lists, draws, scales and plays those phrases. The PlayWindow's
 * slider and buttons drive a PlayControl. The tests build their MIDI files with javax.sound.midi
 * at 96 ticks a beat and write them into the sound folder before opening them. Swing work runs
 * through edt, and asynchronous playback is checked by polling with await or sleeping, and by
 * counting monitor threads by name to see that closing a window ends its monitor.
 */
package jalrelio.learning;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.PlayControl;
import jalrelio.PlayWindow;
import jalrelio.sound.Player;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The MIDI phrase viewer: MIDI files as phrases, drawn, listed and played. */
public class MidiTestTest {
	/**
	 * Channels are zero-based here, so channel 9 is MIDI channel 10, the drum channel; the note
	 * sounds at velocity 80 from the on tick to the off tick.
	 */
	static void note(Track t, int channel, int key, long on, long off) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, key, 80), on));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, key, 0), off));
	}

	/** Three tracks at 96 ticks a beat: a line, drums on channel 10, and only a name */
	static File midiFile() throws Exception {
		// At 96 ticks a beat, tick 48 is half a beat and tick 96 a whole one.
		Sequence s = new Sequence(Sequence.PPQ, 96);
		Track line = s.createTrack();
		// Meta type 0x03 carries the track name; the last argument is its byte length.
		line.add(new MidiEvent(new MetaMessage(0x03, "line".getBytes(), 4), 0));
		line.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 80), 96)); // after a beat's rest
		line.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 0), 144)); // velocity 0 ends it
		note(line, 0, 62, 192, 250); // ended by the next note
		note(line, 0, 64, 240, 250); // too short before the next note: dropped
		note(line, 0, 65, 245, 341);
		note(s.createTrack(), 9, 40, 0, 96);
		s.createTrack().add(new MidiEvent(new MetaMessage(0x03, "empty".getBytes(), 5), 0));
		File f = new File(soundFolder(), "tracks.mid");
		MidiSystem.write(s, 1, f);
		return f;
	}

	@Test
	void tracksBecomePhrasesOfNotesRestsAndBeats() throws Exception {
		MidiFileChooser chooser = edt(() -> new MidiFileChooser(null));
		// A one-element array lets the lambda pass fileOpen's result out.
		Phrase[][] read = new Phrase[1][];
		choose(chooser, midiFile(), () -> read[0] = chooser.fileOpen());
		Phrase line = read[0][0];
		// At 96 ticks a beat, the rest up to 96 is 1.0, key 60 to tick 144 is 0.5, the rest to 192
		// is 0.5, key 62 cut at 240 is 0.5, key 64 lasts 5 ticks and is dropped, and key 65 from
		// 245 to 341 is 1.0, 3.5 in all; time 2.2 falls in key 62, index 3.
		assertEquals(Arrays.toString(new int[] {Phrase.REST, 60, Phrase.REST, 62, 65}), Arrays.toString(line.notes));
		assertEquals("[1.0, 0.5, 0.5, 0.5, 1.0]", Arrays.toString(line.durations));
		assertEquals("[0, 80, 0, 80, 80]", Arrays.toString(line.velocities));
		assertNull(read[0][1], "drums, on channel 10, are left out");
		assertNull(read[0][2], "no notes");
		assertEquals(3.5f, line.getTotalDuration());
		assertEquals(3, line.getIndexAtTime(2.2f));

		Phrase tens = new Phrase(), sevens = new Phrase(); // notes between long rests, each 0.7 beat
		for (Phrase p : new Phrase[] {tens, sevens})
			for (int run = 0; run < 2; run++) {
				for (int i = 0; i < (p == tens ? 10 : 7); i++)
					p.appendNote(60 + i, 0.7f, 80);
				p.appendNote(Phrase.REST, 1, 0);
			}
		assertSame(tens, chooser.bestPhrase(new Phrase[] {sevens, tens}), "ten notes a run is best");
	}

	@Test
	void openShowScaleAndPlay() throws Exception {
		Sequence s = new Sequence(Sequence.PPQ, 96);
		// Builds two tracks of eight notes, 60 to 67 and 72 to 79, each 40 ticks long, one every
		// 48 ticks; each track is created when i is 0 and reused after that.
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 8; i++)
				note(i == 0 ? s.createTrack() : s.getTracks()[t], 0, 60 + t * 12 + i, i * 48, i * 48 + 40);
		File f = new File(soundFolder(), "two.mid");
		MidiSystem.write(s, 1, f);
		MidiTest viewer = edt(() -> new MidiTest());
		PhraseDisplay display = all(viewer.getContentPane(), PhraseDisplay.class).get(0);
		JComboBox<?> tracks = all(viewer.getContentPane(), JComboBox.class).get(0);
		choose(viewer.mfc, f, () -> button(viewer.getContentPane(), "Open").doClick());
		assertEquals(2, viewer.phrases.size());
		assertEquals(2, tracks.getItemCount(), "listed");
		assertEquals(2, display.phrases.size(), "drawn");
		edt(() -> tracks.setSelectedIndex(1));
		assertEquals(List.of(viewer.phrases.get(1)), display.phrases, "the chosen track alone");
		edt(() -> button(viewer.getContentPane(), "Show all").doClick());
		assertEquals(2, display.phrases.size());
		JScrollBar scale = null;
		// The scale bar is told apart from the other scroll bars only by its maximum of 300.
		for (JScrollBar b : all(viewer.getContentPane(), JScrollBar.class))
			if (b.getMaximum() == 300)
				scale = b;
		// A final copy is needed inside the lambda.
		JScrollBar horizontal = scale;
		edt(() -> horizontal.setValue(200));
		assertEquals(20f, display.xscale, 1e-5);

		edt(() -> button(viewer.getContentPane(), "Play").doClick());
		// The Play button does not hand back its window, so it is looked for among the showing
		// windows.
		PlayWindow window = edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof PlayWindow && w.isShowing())
					return (PlayWindow) w;
			return null;
		});
		JSlider position = all(window.getContentPane(), JSlider.class).get(0);
		edt(() -> button(window.getContentPane(), "Play").doClick());
		assertTrue(await(4000, () -> position.getValue() > 0), "the position follows the track");
		edt(() -> button(window.getContentPane(), "Pause").doClick());
		edt(() -> button(window.getContentPane(), "Pause").doClick()); // and on again
		edt(() -> button(window.getContentPane(), "Stop").doClick());
		assertTrue(await(3000, () -> !window.isShowing()), "Stop closes the window");
		edt(() -> viewer.dispose());
	}

	/** Play windows' monitor threads now alive */
	static long monitors() {
		// Matches on the exact thread name, so monitors still alive from earlier play windows
		// count too.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("monitor playing")).count();
	}

	@Test
	void thePlayWindowsMonitorReplaysNothingAndItsCloseBoxStops() throws Exception {
		// Synchronized lists, because the player's callbacks come from the asynchronous playback
		// while the test thread reads the lists.
		List<Integer> struck = Collections.synchronizedList(new ArrayList<>());
		List<Integer> sounding = Collections.synchronizedList(new ArrayList<>());
		Player player = new Player(null) {
			public void noteOn(int ch, int n, int v) {
				struck.add(n);
				sounding.add(n);
				super.noteOn(ch, n, v);
			}
			public void noteOff(int ch, int n) {
				// Integer.valueOf selects remove(Object), so one matching note is taken out rather
				// than the element at index n.
				sounding.remove(Integer.valueOf(n));
				super.noteOff(ch, n);
			}
		};
		Phrase phrase = new Phrase();
		for (int i = 0; i < 7; i++) // 7 notes: the slider's rounding always falls on the note before
			phrase.appendNote(60 + i, 0.75f, 80);
		// Counted first, so the check after closing compares against the monitors already alive.
		long before = monitors();
		MidiTest.DummyTrack track = new MidiTest.DummyTrack(null, player);
		track.trackTranspose = 0;
		PlayControl pc = phrase.playAsynchronous(track, 0);
		PlayWindow window = edt(() -> new PlayWindow(pc)); // as MidiTest's Play joins them
		JSlider position = all(window.getContentPane(), JSlider.class).get(0);
		List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<>());
		position.addChangeListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		edt(() -> button(window.getContentPane(), "Play").doClick());
		sleep(4200);
		// Neighbouring strikes must differ, so no note is struck twice in a row.
		for (int i = 1; i < struck.size(); i++)
			assertNotEquals(struck.get(i - 1), struck.get(i), "struck twice: " + struck);
		assertFalse(onEventThread.isEmpty() || onEventThread.contains(false), "the monitor moves the slider on the event thread");
		// Seven notes of 0.75 beat make 5.25 beats; one past maximum*6/7 is expected to land
		// exactly on the seventh note's start, progress 6/7.
		edt(() -> position.setValue(position.getMaximum() * 6 / 7 + 1));
		assertEquals(6 / 7.0, pc.getProgress(), 1e-9, "the user's move still moves the playback");

		// Sends the same event the close box sends.
		edt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertFalse(pc.isRunning(), "the close box stops the playback");
		assertTrue(await(3000, () -> monitors() == before), "and ends the monitor");
		PlayControl stopped = phrase.playAsynchronous(track, 0);
		stopped.start();
		sleep(400); // into the second note
		stopped.stop();
		// The preemptive timeout runs the wait on another thread and fails after 3 seconds instead
		// of hanging the run.
		assertTimeoutPreemptively(Duration.ofSeconds(3), stopped::waitTillFinished, "stopped mid-phrase, its thread ends");
		// Empty means each struck note got its noteOff after the stop.
		assertEquals(List.of(), sounding, "and its note is released");
		PlayControl unplayed = phrase.playAsynchronous(track, 0);
		unplayed.stop(); // a window closed before Play
		assertTimeoutPreemptively(Duration.ofSeconds(3), unplayed::waitTillFinished);
		player.close();
	}
}
