/*
 * Checks the harmonic timbre editor and its synthesis panel: createNote turns each harmonic's
 * frequency and amplitude expressions into sampled signals, which the frequency and peak helpers
 * measure by zero crossings and by swing. The other tests drive noteOn with a bad expression, the
 * editor's New, Update, Solo, Save, Remove and Load controls, the Test path that uses field text
 * without Update, and the text form's round trip and its exceptions. Each test builds its own
 * panel or editor on the event thread.
 */
package piano;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The timbre editor: notes built from harmonics, its buttons, and the text form of a timbre. */
public class TimbreTest {
	/**
	 * Harmonic is an inner class, so each one is built through the editor that will own it.
	 */
	static TimbreEditorPane.Harmonic harmonic(TimbreEditorPane editor, String f, String a) {
		TimbreEditorPane.Harmonic h = editor.new Harmonic();
		h.frequency = f;
		h.amplitude = a;
		return h;
	}

	/** Frequency from the zero crossings of a stretch of samples */
	static double frequency(double[] y, int from, int to, int rate) {
		int crossings = 0;
		for (int i = from + 1; i < to; i++)
			if ((y[i - 1] < 0) != (y[i] < 0))
				crossings++;
		return crossings / 2.0 * rate / (to - from);
	}

	/** Half the peak-to-peak swing: the amplitude, whatever the integration has drifted */
	static double peak(double[] y, int from, int to) {
		double max = -1e9, min = 1e9;
		for (int i = from; i < to; i++) {
			max = Math.max(max, y[i]);
			min = Math.min(min, y[i]);
		}
		return (max - min) / 2;
	}

	/**
	 * Key 64 sounds at 440 Hz here, so "x" is that frequency and "2 * x" its octave; the second
	 * harmonic's amplitude exp(-3t) is checked on 200-sample windows at 0.1 s and 0.9 s.
	 */
	@Test
	void theNoteIsBuiltFromTheHarmonicsExpressions() throws Exception {
		TimbrePanel panel = edt(() -> new TimbrePanel());
		TimbreEditorPane.Harmonic[] h = {harmonic(panel.editor, "x", "1"), harmonic(panel.editor, "2 * x", "exp(-3*t)")};
		TimbrePanel.NoteData note = panel.createNote(64, 1.0, h);
		int rate = panel.SAMPLE_RATE;
		assertEquals(440, frequency(note.y[0], 0, rate, rate), 2);
		assertEquals(880, frequency(note.y[1], 0, rate / 4, rate), 8);
		assertEquals(1, peak(note.y[0], rate / 2, rate), 0.02);
		assertEquals(Math.exp(-3 * 0.1), peak(note.y[1], rate / 10, rate / 10 + 200), 0.05, "fades");
		assertEquals(Math.exp(-3 * 0.9), peak(note.y[1], rate * 9 / 10, rate * 9 / 10 + 200), 0.02);
		// Each sample takes two little-endian bytes, so sample 50 sits at bytes 100 and 101 and
		// one second fills 2 * rate bytes; the expected value averages the two harmonics and
		// scales by 0.2 of full scale.
		assertEquals(2 * rate, note.wave.length, "16-bit samples");
		short s = (short) ((note.wave[101] << 8) | (note.wave[100] & 0xff));
		assertEquals(Short.MAX_VALUE * 0.2 * (note.y[0][50] + note.y[1][50]) / 2, s, 1.5, "the mix, scaled");
		assertEquals(880, frequency(panel.createNote(76, 0.5, new TimbreEditorPane.Harmonic[] {h[0]}).y[0], 0, rate / 2, rate), 4, "an octave up");
	}

	@Test
	void aBadExpressionMakesNoNote() {
		TimbrePanel panel = edt(() -> new TimbrePanel());
		assertTrue(message(() -> {
			panel.editor.harmonics.set(0, harmonic(panel.editor, "2 *", "1"));
			panel.noteOn(64, 64);
		}).startsWith("Unable to produce note"));
		assertNull(panel.currentNotes[64]);
	}

	/**
	 * New appends the next partial, 2 * x, and makes it the one being edited; the second text
	 * field is its amplitude, and Update copies the fields into it.
	 */
	@Test
	void newSoloTestAndTheFileButtons() {
		TimbrePanel panel = edt(() -> new TimbrePanel());
		TimbreEditorPane editor = panel.editor;
		edt(() -> editor.newaction.actionPerformed(null));
		assertEquals("2 * x", editor.getHarmonics()[1].frequency, "New adds the next partial");
		assertEquals("2 * x", editor.currentlyEdited.frequency);
		edt(() -> {
			all(editor, JTextField.class).get(1).setText("exp(-3*t)"); // the a= field
			button(editor, "Update").doClick();
		});
		assertEquals("exp(-3*t)", editor.getHarmonics()[1].amplitude, "Update stores the fields");
		// While Solo is on, getHarmonics gives only the edited harmonic.
		JCheckBox solo = all(editor, JCheckBox.class).get(0);
		edt(() -> solo.setSelected(true));
		assertEquals(1, editor.getHarmonics().length);
		edt(() -> solo.setSelected(false));

		edt(() -> panel.noteOn(64, 64));
		assertTrue(panel.currentNotes[64].isActive(), "Test loops the note");
		edt(() -> panel.noteOff(64));

		// Saving, removing the second harmonic and loading again brings back both harmonics, and
		// loading makes the first one current.
		File saved = new File(soundFolder(), "timbre.txt");
		choose(editor.filer, saved, () -> button(editor, "Save").doClick());
		edt(() -> editor.removeaction.actionPerformed(null));
		assertEquals(1, editor.getHarmonics().length, "Remove");
		choose(editor.filer, saved, () -> button(editor, "Load").doClick());
		assertEquals(2, editor.getHarmonics().length, "Load");
		assertEquals("exp(-3*t)", editor.getHarmonics()[1].amplitude);
		assertSame(editor.getHarmonics()[0], editor.currentlyEdited);
	}

	/**
	 * Old clip files are deleted first, so the only clip found afterwards is this note's; "3*x" is
	 * typed without Update, and the 1320 Hz it measures (3 × 440) shows the unsaved field was
	 * used.
	 */
	@Test
	void testPlaysWhatTheFieldsShow() throws Exception {
		TimbrePanel panel = edt(() -> new TimbrePanel());
		for (File f : soundFolder().listFiles())
			if (f.getName().startsWith("clip"))
				f.delete();
		edt(() -> {
			all(panel.editor, JTextField.class).get(0).setText("3*x"); // typed into f=, with no Update
			panel.noteOn(64, 64);
			panel.noteOff(64);
		});
		byte[] b = Files.readAllBytes(soundFolder().listFiles((d, n) -> n.startsWith("clip"))[0].toPath());
		double[] y = new double[b.length / 2];
		for (int i = 0; i < y.length; i++)
			y[i] = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xff));
		assertEquals(1320, frequency(y, 0, y.length, panel.SAMPLE_RATE), 4);
	}

	/**
	 * A fresh editor holds one harmonic, so the round trip gives two; a non-numeric phase raises
	 * NumberFormatException, and text cut off mid-harmonic raises StringIndexOutOfBoundsException.
	 */
	@Test
	void theTextFormRoundTripsAndRejectsBadText() {
		TimbreEditorPane editor = edt(() -> new TimbreEditorPane());
		TimbreEditorPane.Harmonic h = harmonic(editor, "3 * x", "exp(-t)");
		h.n = 1;
		h.phase = 1.5;
		h.magnitude = 0.25;
		editor.harmonics.add(h);
		Vector back = editor.harmonicsFromText(editor.harmonicsToText());
		assertEquals(2, back.size());
		TimbreEditorPane.Harmonic b = (TimbreEditorPane.Harmonic) back.get(1);
		assertEquals("3 * x", b.frequency);
		assertEquals("exp(-t)", b.amplitude);
		assertEquals(1.5, b.phase);
		assertEquals(0.25, b.magnitude);
		assertEquals(1, b.n);
		assertThrows(NumberFormatException.class, () -> editor.harmonicsFromText("{\n\t0{f=x;a=1;p=zz;m=1;}\n}"));
		assertThrows(StringIndexOutOfBoundsException.class, () -> editor.harmonicsFromText("{\n\t0{f=x;a=1"));
	}
}
