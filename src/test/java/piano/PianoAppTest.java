/*
 * Drives the keyboard application through its Swing frame the way a user would, with one test per
 * feature: mouse and typed keys, scales and key filtering, temperament and transposition, the MIDI
 * controls, the chord analyser, chord player and changes, counterpoint, microphone input, the
 * script console, recorded clips, and the MIDI port options. A single frame is built before all
 * tests and shared, so each test puts back the sliders, menus and selections it changes, and
 * releaseAll lifts every lit key after each test. All Swing access goes through edt, and effects
 * that arrive later, such as synthesizer voices or panel text, are polled with await rather than
 * read at once.
 */
package piano;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.Chord;
import jalrelio.SongData;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.VoiceStatus;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evaluator.EvaluatorConsole;

/** Robin's Keyboard's jobs, each through the frame as PianoApp joins it. */
public class PianoAppTest {
	/**
	 * Shared by every test; the frame is built once, and the piano panel is taken from it so tests
	 * can read its key state directly.
	 */
	static PianoApp app;
	static PianoPanel piano;
	/** Every note event of the keyboard, as +note for on and -note for off */
	static List<Integer> heard = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The frame is created on the event thread, and its close action is set so that disposing or
	 * closing it only disposes the frame.
	 */
	@BeforeAll
	static void start() {
		app = edt(() -> new PianoApp());
		edt(() -> app.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE));
		piano = app.piano;
		// Registered once for all tests; since off events are stored negated, a key 0 would log as
		// 0 both ways, so tests only look for keys above zero.
		piano.addNoteListener(new NoteListener() {
			public void noteOn(NoteEvent n) { heard.add(n.note); }
			public void noteOff(NoteEvent n) { heard.add(-n.note); }
		});
	}

	@AfterAll
	static void stop() {
		edt(() -> app.dispose());
	}

	/**
	 * Mirrors hold(false) for each lit key, clearing isHeld before keyUp, and empties heard only
	 * afterwards so the note-offs from this cleanup do not reach the next test.
	 */
	@AfterEach
	void releaseAll() {
		edt(() -> {
			for (int n : piano.getCurrentNotes()) {
				piano.isHeld[n] = false;
				piano.keyUp(n);
			}
		});
		heard.clear();
	}

	/**
	 * dispatchEvent runs the panel's key listeners at once on the event thread, so isHeld can be
	 * checked as soon as this returns; only the key code matters, since no character is given.
	 */
	static void key(int code, boolean down) {
		edt(() -> piano.dispatchEvent(new KeyEvent(piano, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
			System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** A mouse press or release on the given key */
	static void mouse(int key, int id) {
		// A key's bounding rectangle can hold points of a neighbouring key, so points are tried
		// column by column from the bottom up until getKeyAt names this key, and the event goes
		// there; if none matches, nothing is sent.
		edt(() -> {
			Rectangle r = piano.keyPath[key].getBounds();
			for (int x = r.x; x < r.x + r.width; x++)
				for (int y = r.y + r.height - 1; y > r.y; y--)
					if (piano.getKeyAt(new Point(x, y)) == key) {
						piano.dispatchEvent(new MouseEvent(piano, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
						return;
					}
		});
	}

	/**
	 * Press and release run as two event-thread tasks, so listeners see the key down before it
	 * goes up.
	 */
	static void click(int key) {
		mouse(key, MouseEvent.MOUSE_PRESSED);
		mouse(key, MouseEvent.MOUSE_RELEASED);
	}

	/** Holds keys as the computer keyboard and the MIDI input do */
	static void hold(boolean down, int... keys) {
		edt(() -> {
			for (int k : keys) {
				piano.isHeld[k] = down;
				if (down) piano.keyDown(k); else piano.keyUp(k);
			}
		});
	}

	/**
	 * The slider sets the tonic in semitones above C (2 is D), then the radio button whose text
	 * equals the name is clicked so its listeners run; an unknown name changes only the tonic.
	 */
	static void scale(int key, String name) {
		edt(() -> {
			app.keyslider.setValue(key);
			for (Component c : app.scaleControlPanel.getComponents())
				if (c instanceof JRadioButton && ((JRadioButton) c).getText().equals(name))
					((JRadioButton) c).doClick();
		});
	}

	/**
	 * Some panels start listening only once their tab is shown, so tests select the tab before
	 * holding keys.
	 */
	static void show(Component tab) {
		edt(() -> app.jTabbedPane1.setSelectedComponent(tab));
	}

	/**
	 * await is needed because a synthesizer voice may not be active the moment the press is
	 * handled.
	 */
	@Test
	void keysSoundAndLight() {
		mouse(59, MouseEvent.MOUSE_PRESSED);
		assertTrue(await(1000, () -> sounding(piano.synth).contains(59)), "clicked B sounds");
		assertEquals(59, piano.highlight);
		assertTrue(piano.pressed);
		mouse(59, MouseEvent.MOUSE_RELEASED);
		key(KeyEvent.VK_M, true); // M is middle C
		assertTrue(piano.isHeld[60], "typed key lights");
		assertTrue(await(1000, () -> sounding(piano.synth).contains(60)), "typed key sounds");
		key(KeyEvent.VK_M, false);
		assertFalse(piano.isHeld[60]);
	}

	/**
	 * In D major the pitch classes C (0) and F (5) are off, while D (2), F sharp (6) and C sharp
	 * (1) stay on; with the typed-key filter switched on, typing M (60, a C) is dropped and comma
	 * (62, a D) lights.
	 */
	@Test
	void scaleDisablesKeysAndFilterDropsTypedOnes() {
		scale(2, "Major");
		assertFalse(piano.enabled[0], "C is not in D major");
		assertFalse(piano.enabled[5], "nor F");
		assertTrue(piano.enabled[2] && piano.enabled[6] && piano.enabled[1]);
		edt(() -> app.filterKeyMenu.doClick());
		key(KeyEvent.VK_M, true);
		key(KeyEvent.VK_COMMA, true); // D
		assertFalse(piano.isHeld[60]);
		assertTrue(piano.isHeld[62]);
		key(KeyEvent.VK_M, false);
		key(KeyEvent.VK_COMMA, false);
		// The second click switches the filter off again; C melodic minor has A (9) and B (11) but
		// not A flat (8).
		edt(() -> app.filterKeyMenu.doClick());
		scale(0, "Melodic m");
		assertTrue(piano.enabled[9] && piano.enabled[11], "C melodic minor has A and B");
		assertFalse(piano.enabled[8]);
		scale(0, "Chromatic");
		assertTrue(piano.enabled[0]);
	}

	/**
	 * Pythagorean is row 2 of the temperament table, and each pitch class gets its own channel,
	 * bent from the centre 8192 by that row's entry.
	 */
	@Test
	void temperamentBendsEachPitchClassAndTransposeShifts() {
		edt(() -> app.temper.setSelectedItem("Pythagorean"));
		for (int i = 0; i < 12; i++)
			assertEquals(8192 + app.temperaments[2][i], piano.allChannels[i].getPitchBend(), "channel of pitch class " + i);
		// The transpose slider's zero sits at 6, so 8 shows 2 and a pressed C (60) sounds as D
		// (62); the slider goes back to 6 below.
		edt(() -> app.transposeslider.setValue(8));
		assertEquals("2", app.transptxt.getText());
		mouse(60, MouseEvent.MOUSE_PRESSED);
		assertTrue(await(1000, () -> sounding(piano.synth).contains(62)), "C sounds as D");
		mouse(60, MouseEvent.MOUSE_RELEASED);
		edt(() -> {
			app.temper.setSelectedItem("Equal");
			app.transposeslider.setValue(6);
		});
		// Under Equal temperament channel 4 carries no bend.
		assertEquals(8192, piano.allChannels[4].getPitchBend());

		// With D as tonic, the quarter-comma row (row 1) is read from the tonic, so key 74 (D)
		// uses entry 0 and key 81 (A) entry 7; each wait lets any earlier voice on the key die so
		// that only the new voice's channel is checked.
		edt(() -> {
			app.keyslider.setValue(2);
			app.temper.setSelectedItem("1/4 comma mean tone");
		});
		for (int[] keyAndEntry : new int[][] {{74, 0}, {81, 7}}) { // in D, D is the tonic and A the fifth
			int key = keyAndEntry[0];
			await(3000, () -> !sounding(piano.synth).contains(key));
			mouse(key, MouseEvent.MOUSE_PRESSED);
			assertTrue(await(1000, () -> sounding(piano.synth).contains(key)));
			for (VoiceStatus v : piano.synth.getVoiceStatus())
				if (v.active && v.note == key)
					assertEquals(8192 + app.temperaments[1][keyAndEntry[1]], piano.synth.getChannels()[v.channel].getPitchBend(), "key " + key);
			mouse(key, MouseEvent.MOUSE_RELEASED);
		}
		edt(() -> {
			app.temper.setSelectedItem("Equal");
			app.keyslider.setValue(0);
		});
	}

	/**
	 * Slider value 12 is full volume (127); selecting list entry 5 sets the panel's channel to
	 * that instrument's program.
	 */
	@Test
	void midiTabReachesTheSynthesizer() {
		edt(() -> app.volslider.setValue(12));
		assertEquals(127, piano.getVol());
		edt(() -> app.list1.setSelectedIndex(5));
		Instrument chosen = (Instrument) app.list1.getSelectedItem();
		assertEquals(chosen.getPatch().getProgram(), piano.c.getProgram());
		// The controller list picks what the reverb slider drives: at its maximum Modulation
		// (controller 1) goes to 127, Reset controllers returns it to 0, and half the range sets
		// Reverb (91) to 63.
		edt(() -> {
			app.controllerlist.setSelectedItem("Modulation");
			app.reverbslider.setValue(app.reverbslider.getMaximum());
		});
		assertEquals(127, piano.c.getController(1));
		edt(() -> app.jButton1.doClick());
		assertEquals(0, piano.c.getController(1), "Reset controllers");
		edt(() -> {
			app.controllerlist.setSelectedItem("Reverb");
			app.reverbslider.setValue(app.reverbslider.getMaximum() / 2);
		});
		assertEquals(63, piano.c.getController(91), "a 7-bit controller too");
		edt(() -> {
			app.volslider.setValue(6);
			app.list1.setSelectedIndex(0);
		});
	}

	/**
	 * The analyser listens to the keyboard only after its tab is shown, hence the wait; holding C,
	 * E and G puts C first in its list.
	 */
	@Test
	void chordAnalyserNamesTheHeldChordAndAddsIt() {
		show(app.chordAnalyser);
		await(1000, () -> piano.listeners.contains(app.chordAnalyser));
		hold(true, 60, 64, 67);
		assertEquals("C", edt(() -> app.chordAnalyser.model.get(0)));
		edt(() -> app.chordSequencePanel1.setSelected(-1)); // no chord chosen: it is appended
		SongData song = app.chordSequencePanel1.getSong();
		int size = song.size();
		// With no chord selected, the held chord is appended at index size.
		edt(() -> app.chordAnalyser.addtochanges.doClick());
		assertEquals(size + 1, song.size());
		assertEquals("C", song.getChord(size).getSymbol());
		// Once G is released only C and E stay held, which name no chord, so Add leaves the song
		// as it was.
		hold(false, 67);
		edt(() -> app.chordAnalyser.addtochanges.doClick());
		assertEquals(size + 1, song.size(), "two keys name no chord to add");
	}

	/**
	 * With C as tonic, Triads then Minor and the play button hold 60, 63 and 67; inversion 1 lifts
	 * the root an octave to 72, and omitting the root and then the fifth leaves just 63.
	 */
	@Test
	void chordPlayerHoldsTheChosenChord() {
		ChordSelect cs = app.chordSelect1;
		show(cs);
		edt(() -> {
			cs.catlist.setSelectedValue("Triads", false);
			cs.chlist.setSelectedValue("Minor", false);
			cs.jButton1.doClick();
		});
		assertArrayEquals(new int[] {60, 63, 67}, piano.getCurrentNotes());
		edt(() -> cs.inversion.setValue(1));
		assertArrayEquals(new int[] {63, 67, 72}, piano.getCurrentNotes());
		edt(() -> cs.omitroot.doClick());
		assertArrayEquals(new int[] {63, 67}, piano.getCurrentNotes());
		edt(() -> cs.omitfifth.doClick());
		assertArrayEquals(new int[] {63}, piano.getCurrentNotes());
		edt(() -> app.chordSequencePanel1.setSelected(-1));
		SongData song = app.chordSequencePanel1.getSong();
		int size = song.size();
		// The added chord is still Cm: what is stored is the chord's symbol, not its voicing with
		// the root and fifth left out.
		edt(() -> cs.tochanges.doClick());
		assertEquals("Cm", song.getChord(size).getSymbol());
		// Another click on the play button and the reset controls leave no key held; choosing a
		// new category clears the chord, so adding then stores nothing.
		edt(() -> {
			cs.jButton1.doClick();
			cs.omitroot.doClick();
			cs.omitfifth.doClick();
			cs.inversion.setValue(0);
		});
		assertArrayEquals(new int[0], piano.getCurrentNotes());
		edt(() -> {
			cs.catlist.setSelectedValue("Sevenths", false); // a new chord list, none chosen
			cs.tochanges.doClick();
		});
		assertEquals(size + 1, song.size(), "no chord, nothing added");
	}

	/**
	 * The counterpoint analyser exists only once its tab is shown; C-G moving to D-A is two voices
	 * a fifth apart stepping up together, reported as the lines C-D and G-A and flagged as
	 * parallel fifths.
	 */
	@Test
	void counterpointReportsLinesArrowsAndParallelFifths() {
		CounterpointPanel cp = app.counterpointPanel1;
		show(cp);
		assertTrue(await(1000, () -> cp.counterpoint.al != null));
		hold(true, 60, 67);
		sleep(100);
		hold(false, 60, 67);
		hold(true, 62, 69);
		assertTrue(await(2000, () -> cp.jTextPane1.getText().contains("*Parallel Fifth*")), cp.jTextPane1.getText());
		String text = cp.jTextPane1.getText();
		assertTrue(text.contains("C-D, ") && text.contains("G-A, "), text);
		assertFalse(piano.arrows.isEmpty(), "arrows drawn");
		// The arrows drawn on the keyboard are expected to fade by themselves within two seconds.
		assertTrue(await(2000, () -> piano.arrows.isEmpty()), "arrows go away");
		hold(false, 62, 69);
		sleep(600); // no sequel follows them
		// C-C moving to D-D is the same motion at the octave.
		hold(true, 60, 72);
		sleep(100);
		hold(false, 60, 72);
		hold(true, 62, 74);
		assertTrue(await(2000, () -> cp.jTextPane1.getText().contains("*Parallel Octave*")), cp.jTextPane1.getText());
	}

	/**
	 * The two-chord song is serialized to a chart file and opened through the panel's own file
	 * chooser, so the whole Open path is exercised.
	 */
	@Test
	void changesPlayAChordOnClickAndRunTheBand() throws Exception {
		ChordSequencePanel changes = app.chordSequencePanel1;
		SongData song = new SongData();
		song.insertChord(0, new Chord("F"), new int[] {1, 0});
		song.insertChord(1, new Chord("G7"), new int[] {1, 0});
		File chart = new File(soundFolder(), "changes.cht");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(chart));
		out.writeObject(song);
		out.close();
		choose(changes.filer, chart, () -> changes.openButton.doClick());
		assertEquals("F G7", changes.getSong().getChord(0).getSymbol() + " " + changes.getSong().getChord(1).getSymbol());

		show(changes);
		assertTrue(await(2000, () -> changes.songDisplay.getWidth() > 0));
		// A press on the first chord's place in the song display selects it and holds F, A and C
		// (65, 69, 72) briefly.
		edt(() -> {
			int x = changes.songDisplay.timeToX(new int[] {0, 2});
			changes.songDisplay.dispatchEvent(new MouseEvent(changes.songDisplay, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, x, 10, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(0, changes.getSelected());
		assertTrue(piano.isHeld[65] && piano.isHeld[69] && piano.isHeld[72], "F chord held");
		assertTrue(await(1000, () -> !piano.isHeld[65]), "and released");

		heard.clear();
		// With bass and thru on, bass notes below 48 reach the keyboard's listeners alongside
		// chords from 48 up; the same three clicks afterwards stop playback and switch both
		// options off.
		edt(() -> {
			changes.basschk.doClick();
			changes.thruchk.doClick();
			changes.playbutton.doClick();
		});
		assertTrue(await(6000, () -> heard.stream().anyMatch(n -> n > 0 && n < 48)), "bass lights the keyboard: " + heard);
		assertTrue(heard.stream().anyMatch(n -> n >= 48), "chords too: " + heard);
		edt(() -> {
			changes.playbutton.doClick();
			changes.basschk.doClick();
			changes.thruchk.doClick();
		});
		// The first pause lets note-offs that are already under way arrive before the log is
		// cleared, so the second pause must see no new note-on at all.
		sleep(1500);
		heard.clear();
		sleep(1000);
		assertFalse(heard.stream().anyMatch(n -> n > 0), "stopped: " + heard);
	}

	/**
	 * Writes one second of a sine as 16-bit signed little-endian mono at 44100 Hz: each sample's
	 * low byte comes first, the amplitude 12000 stays within a short, and the frame count is
	 * b.length / 2 = 44100.
	 */
	static void writeTone(File f, double hz) throws Exception {
		byte[] b = new byte[44100 * 2];
		for (int i = 0; i < b.length / 2; i++) {
			short s = (short) (12000 * Math.sin(2 * Math.PI * hz * i / 44100));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(44100f, 16, 1, true, false);
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(b), format, b.length / 2),
			javax.sound.sampled.AudioFileFormat.Type.WAVE, f);
	}

	/**
	 * The listening panel is expected to hear this 440 Hz tone once its tab is shown and light key
	 * 69, the A above middle C.
	 */
	@Test
	void microphoneLightsTheHeardPitch() throws Exception {
		File mic = new File(soundFolder(), "mic.wav");
		writeTone(mic, 440);
		AudioListenPanel listen = app.audioListenPanel1;
		show(listen);
		assertTrue(await(3000, () -> piano.isHeld[69]), "A above middle C");
		// In multi-note mode a zero threshold lights more than ten keys, while 40 keeps fewer than
		// four, among them 69; mode, threshold and tab are then put back.
		edt(() -> {
			listen.multinote.doClick();
			listen.threshsl.setValue(0);
		});
		assertTrue(await(3000, () -> piano.getCurrentNotes().length > 10), "a low threshold lights many keys");
		edt(() -> listen.threshsl.setValue(40));
		assertTrue(await(3000, () -> piano.getCurrentNotes().length < 4 && piano.isHeld[69]),
			"a high one only the strongest: " + Arrays.toString(piano.getCurrentNotes()));
		edt(() -> {
			listen.multinote.doClick();
			listen.threshsl.setValue(25);
			app.jTabbedPane1.setSelectedIndex(0);
		});
		mic.delete();
	}

	/** Types a statement in the console and presses Enter, returning the line printed */
	static String run(EvaluatorConsole console, String statement) {
		return edt(() -> {
			console.append(statement);
			console.setCaretPosition(console.getDocument().getLength());
			console.dispatchEvent(new KeyEvent(console, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			String[] lines = console.getText().split("\n");
			return lines[lines.length - 1];
		});
	}

	@Test
	void scriptConsoleEvaluatesStatements() {
		EvaluatorConsole console = app.evaluatorConsole1;
		show(app.scriptpanel);
		assertEquals("7.0", run(console, "1+2*3"));
		assertEquals("8.0", run(console, "x = 2^3"));
		assertEquals("16.0", run(console, "x*2"));
		assertEquals("4.0", run(console, "sqrt(16)"));
		assertTrue(run(console, "PI").startsWith("3.14159"));
		assertEquals("12", run(console, "volslider.getMaximum()"));
		assertTrue(run(console, "2*").startsWith("Error"));
		assertTrue(run(console, "nosuchname+1").startsWith("Error"));
		run(console, "piano.keyDown(60)");
		assertTrue(await(1000, () -> sounding(piano.synth).contains(60)), "middle C sounds");
		run(console, "piano.keyUp(60)");
		assertEquals("2.0", run(console, "1+1"), "still working after errors");
	}

	/**
	 * The pauses of a second before and between the two runs of notes make them the two newest
	 * clips, checked below by their note-ons.
	 */
	@Test
	void memoryRecordsClipsAndPlaysThemBack() {
		SequencerPanel memory = app.sequencerPanel1;
		sleep(1000);
		for (int k : new int[] {60, 62, 64, 65}) {
			hold(true, k);
			sleep(150);
			hold(false, k);
		}
		sleep(1000);
		for (int k : new int[] {67, 65, 64, 62}) {
			hold(true, k);
			sleep(60);
			hold(false, k);
		}
		int last = memory.clips.size() - 1;
		assertEquals("[60, 62, 64, 65]", notes(memory.clips.get(last - 1).track));
		assertEquals("[67, 65, 64, 62]", notes(memory.clips.get(last).track));
		assertEquals(last + 1, memory.jList1.getModel().getSize(), "listed");
		int events = memory.clips.get(last).track.size();

		// The first pass stops playback while a note sounds and expects every key released; the
		// second plays the older clip to its end, ending with F (65), without recording it as a
		// new clip or adding to the newer one's events.
		for (int play = 0; play < 2; play++) { // played and stopped, then played again
			heard.clear();
			edt(() -> {
				memory.jList1.setSelectedIndex(last - 1);
				memory.playbutton.doClick();
			});
			assertTrue(await(3000, () -> heard.stream().anyMatch(n -> n > 0)), "played back on the keyboard: " + heard);
			if (play == 0) {
				edt(() -> memory.playbutton.doClick()); // while the note sounds
				assertTrue(await(1000, () -> piano.getCurrentNotes().length == 0), "no key stays lit");
			}
		}
		assertTrue(await(3000, () -> heard.contains(65)));
		assertTrue(await(3000, () -> !memory.isPlaying));
		assertEquals(last + 1, memory.clips.size(), "nothing played back is recorded");
		assertEquals(events, memory.clips.get(last).track.size());
		assertTrue(memory.jSlider1.getValue() > 50, "slider followed");
		// G (67) opens only the newer clip, so its absence shows that just the selected clip
		// played.
		assertFalse(heard.contains(67));

		// Holding the slow button sets the sequencer's tempo factor to 0.25 and holding fast sets
		// it to 6; neither starts playback.
		mouseOn(memory.sfbutton, MouseEvent.MOUSE_PRESSED);
		assertEquals(0.25f, memory.sequencer.getTempoFactor(), 1e-6);
		mouseOn(memory.sfbutton, MouseEvent.MOUSE_RELEASED);
		mouseOn(memory.ffbutton, MouseEvent.MOUSE_PRESSED);
		assertEquals(6f, memory.sequencer.getTempoFactor(), 1e-6);
		mouseOn(memory.ffbutton, MouseEvent.MOUSE_RELEASED);
		assertFalse(memory.isPlaying);
	}

	/**
	 * The point (2, 2) lies inside the component, near its top-left corner.
	 */
	static void mouseOn(Component c, int id) {
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
	}

	/** The keys of a track's note-ons */
	static String notes(Track t) {
		List<Integer> n = new ArrayList<>();
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).getMessage() instanceof ShortMessage && ((ShortMessage) t.get(i).getMessage()).getCommand() == ShortMessage.NOTE_ON)
				n.add(((ShortMessage) t.get(i).getMessage()).getData1());
		return n.toString();
	}

	/**
	 * The menu item opens the device dialog; it is found among the showing windows, set to the
	 * named input and output by item text, and confirmed with its button, which must close it.
	 */
	static SelectMidiDialog selectDevices(String in, String out) {
		edt(() -> app.jMenuItem1.doClick());
		SelectMidiDialog dialog = edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof SelectMidiDialog && w.isShowing())
					return (SelectMidiDialog) w;
			return null;
		});
		edt(() -> {
			dialog.inputCombo.setSelectedItem(in);
			dialog.outputcombo.setSelectedItem(out);
			dialog.jButton1.doClick();
		});
		assertFalse(dialog.isShowing());
		return dialog;
	}

	/**
	 * Two notes, 72 then 74, each 30 ticks long and 40 apart at 96 ticks a beat, are written as a
	 * type-0 MIDI file for the selected input port to play.
	 */
	@Test
	void optionsSelectTheMidiPortAndFilterAndSilence() throws Exception {
		Sequence s = new Sequence(Sequence.PPQ, 96);
		Track t = s.createTrack();
		int tick = 0;
		for (int k : new int[] {72, 74}) { // C is out of D major, D is in
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, k, 90), tick));
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, k, 0), tick + 30));
			tick += 40;
		}
		File keyboard = new File(soundFolder(), "keyboard.mid");
		MidiSystem.write(s, 0, keyboard);
		// With D major and the MIDI filter on, the port's C is dropped and its D plays, so the
		// test waits for D's note-off (-74).
		scale(2, "Major");
		edt(() -> app.filterMIDImenu.doClick());
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			selectDevices("MIDI port stand-in", "MIDI port stand-in");
			assertTrue(await(3000, () -> heard.contains(-74)), "the port's keyboard plays the keys: " + heard);
			assertFalse(heard.contains(72), "filtered");
			// Outgoing messages are read from standard output from here on; clicking D must send
			// its note-on with a nonzero velocity and then its note-off.
			System.setOut(new PrintStream(printed, true));
			click(62);
			// a temperament, even Equal, sends each pitch class on its own channel
			assertTrue(await(1000, () -> printed.toString().matches("(?s).*note off channel \\d+ data 62 .*")), printed.toString());
			assertTrue(printed.toString().matches("(?s).*note on channel \\d+ data 62 [1-9].*"), printed.toString());
			edt(() -> {
				for (int i = 0; i < app.list1.getItemCount(); i++)
					if (app.list1.getItemAt(i).toString().contains("Church Organ"))
						app.list1.setSelectedIndex(i);
				app.controllerlist.setSelectedItem("Expression"); // the slider at its maximum, off Pan's value
				app.controllerlist.setSelectedItem("Pan");
				app.jButton1.doClick();
			});
			String out = printed.toString();
			// Church Organ is General MIDI program 19; it goes to channel 0 and to the temperament
			// channels such as 5, Pan is controller 10, and Reset All Controllers is controller
			// 121.
			assertTrue(out.contains("program change channel 0 data 19 0"), out);
			assertTrue(out.contains("program change channel 5 data 19 0"), "the program copied to the temperament's channels");
			assertTrue(out.contains("control change channel 0 data 10 63"), "Pan at the centre, less the slider's rounding");
			assertTrue(out.contains("control change channel 0 data 121 0"), "Reset controllers");
		} finally {
			System.setOut(stdout);
			keyboard.delete();
			edt(() -> app.filterMIDImenu.doClick());
			scale(0, "Chromatic");
			selectDevices("MIDI port stand-in", "Gervill");
		}
		// The thru menu item switches piano.thru; with it off, a pressed key sounds nothing, and a
		// second click restores the sound.
		edt(() -> app.thruMenuItem.doClick());
		assertFalse(piano.thru);
		mouse(64, MouseEvent.MOUSE_PRESSED);
		sleep(200);
		assertFalse(sounding(piano.synth).contains(64), "Midi output off");
		mouse(64, MouseEvent.MOUSE_RELEASED);
		edt(() -> app.thruMenuItem.doClick());
		mouse(64, MouseEvent.MOUSE_PRESSED);
		assertTrue(await(1000, () -> sounding(piano.synth).contains(64)), "and on again");
		mouse(64, MouseEvent.MOUSE_RELEASED);
	}

	@Test
	void helpShowsAbout() {
		assertTrue(message(() -> app.aboutmenu.doClick()).contains("(c) Robin Vale"));
		assertTrue(await(3000, () -> app.jEditorPane1.getText().contains("Chord analyse")), "About tab");
	}
}
