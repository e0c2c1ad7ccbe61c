/*
 * Drives the chart editor, file menu, band and exit item of one running app, with Swing work done
 * through the edt helper and timed effects polled with await. The app is built once for the class.
 * Each test first clicks New so that it starts from an empty chart. chart() renders the song as
 * symbol-and-duration text, so a whole chart can be compared in one assertion.
 */
package jalrelio;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.gui.SongEditorPane;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** jalrelio's jobs: the chart editor, its files, and the band playing the chart. */
public class JalrelioAppTest {
	/**
	 * These are set once in start and shared by every test, which is why each test begins by
	 * clicking New.
	 */
	static JalrelioFrame frame;
	static SongEditorPane editor;

	@BeforeAll
	static void start() {
		edt(() -> new JalrelioApp());
		frame = JalrelioApp.frame;
		editor = frame.editor;
	}

	@AfterAll
	static void stop() {
		edt(() -> frame.dispose());
	}

	/** The chord duration bar, among the editor's controls below the chart */
	static JScrollBar lengthBar() {
		// The tests reach panel1's controls by position: 2 Delete, 3 this bar, 4 the duration
		// label, 5 the tempo slider and 7 the tempo label. Reordering panel1 breaks them.
		return (JScrollBar) editor.panel1.getComponent(3);
	}

	static void type(String symbol) {
		edt(() -> {
			editor.textField.setText(symbol);
			// Fires the field's action as pressing Enter would, with the symbol as its text.
			editor.textField.postActionEvent();
		});
	}

	static String chart() {
		SongData s = editor.getSong();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.size(); i++)
			b.append(s.getChord(i).getSymbol()).append(Arrays.toString(s.timeOfChord(i))).append(' ');
		return b.toString().trim();
	}

	@Test
	void editorInsertsDeletesAndTimesChords() {
		edt(() -> {
			frame.menuItem3.doClick(); // New
			// The cases below are consistent with this value counting beats at four a bar: 1 gives
			// [0, 1], 4 gives [1, 0] and 6 gives [1, 2].
			lengthBar().setValue(1);
		});
		assertEquals("", chart());
		for (String s : new String[] {"C", "Dm7", "G7", "Cmaj7", "F#/", "Bbo", "Xq"})
			type(s);
		assertEquals("C[0, 1] Dm7[0, 1] G7[0, 1] Cmaj7[0, 1] F#/[0, 1] Bbo[0, 1]", chart(), "Xq is ignored");
		edt(() -> {
			editor.setSelected(5);
			editor.button1.doClick(); // Insert, before the selection
		});
		assertEquals("Bbo", editor.getSong().getChord(5).getSymbol());
		assertEquals(7, editor.getSong().size());
		edt(() -> {
			editor.setSelected(1);
			lengthBar().setValue(6);
		});
		assertEquals("1:2", ((JLabel) editor.panel1.getComponent(4)).getText());
		assertArrayEquals(new int[] {1, 2}, editor.getSong().timeOfChord(1), "the duration of the selected chord");
		type("Am");
		assertEquals("Am", editor.getSong().getChord(1).getSymbol(), "Enter replaces the selected chord");
		edt(() -> ((JButton) editor.panel1.getComponent(2)).doClick()); // Delete
		// Deleting Am at index 1 moves G7 down into that index.
		assertEquals("G7", editor.getSong().getChord(1).getSymbol());
		edt(() -> {
			editor.setSelected(5);
			((JButton) editor.panel1.getComponent(2)).doClick();
		});
		// Index 5 is the last of six chords here, so the count drops to 5 and nothing is left
		// selected.
		assertEquals(-1, editor.getSelected(), "deleting the last chord clears the selection");
		assertEquals(5, editor.getSong().size());

		edt(() -> editor.vscroll.setValue(3));
		assertEquals(12, editor.songDisplay.getZoom());
		edt(() -> lengthBar().setValue(4));
		for (int i = 0; i < 5; i++)
			type("C"); // a chart long enough to scroll
		edt(() -> editor.hscroll.setValue(3));
		// The display eases rather than jumps, so the test polls for up to three seconds instead
		// of reading the position at once.
		assertTrue(await(3000, () -> editor.songDisplay.getPos() == 2), "eases towards bar 3");
		edt(() -> ((JSlider) editor.panel1.getComponent(5)).setValue(50));
		assertEquals(120, editor.getSong().tempo);
		assertEquals("120", ((JLabel) editor.panel1.getComponent(7)).getText());

		edt(() -> {
			// The chord is inserted straight into the song, bypassing the length bar, so selecting
			// it must not clamp its length to what the bar can show.
			editor.getSong().insertChord(0, new Chord("F"), new int[] {4, 0}); // longer than the bar can show
			editor.setSelected(0);
		});
		assertArrayEquals(new int[] {4, 0}, editor.getSong().timeOfChord(0), "selecting it keeps its length");
	}

	@Test
	void chordsAreDrawnWhereTheyStart() {
		edt(() -> frame.menuItem3.doClick());
		edt(() -> {
			// C lasts six bars from the start, so F begins at bar 6 (counting from 0) and lasts
			// one bar.
			editor.getSong().insertChord(0, new Chord("C"), new int[] {6, 0});
			editor.getSong().insertChord(1, new Chord("F"), new int[] {1, 0});
			editor.setSelected(1);
			editor.songDisplay.setZoom(8);
			editor.songDisplay.setPos(7); // the left edge falls inside C
		});
		assertTrue(await(3000, () -> editor.songDisplay.getPos() >= 6));
		sleep(1000); // settled
		int rgb = edt(() -> {
			BufferedImage image = new BufferedImage(editor.songDisplay.getWidth(), editor.songDisplay.getHeight(), BufferedImage.TYPE_INT_RGB);
			editor.songDisplay.paint(image.getGraphics());
			// Painting into an off-screen image lets the test read the colour at the middle
			// height, two beats into F's bar.
			return image.getRGB(editor.songDisplay.timeToX(new int[] {6, 2}), image.getHeight() / 2);
		});
		assertEquals(Color.cyan.getRGB(), rgb, "the selected F, in bar 7");
	}

	@Test
	void saveOpenAndNew() throws Exception {
		edt(() -> frame.menuItem3.doClick());
		edt(() -> lengthBar().setValue(4));
		type("Dm7");
		type("G7");
		String written = chart();
		File f = new File(soundFolder(), "song.cht");
		// Deleting first means a nonzero length afterwards can only come from this save.
		f.delete();
		// choose answers the file dialog with f while the menu item runs: menuItem1 saves and
		// menuItem2 opens.
		choose(frame.filer, f, () -> frame.menuItem1.doClick());
		assertTrue(f.length() > 0);
		edt(() -> frame.menuItem3.doClick());
		assertEquals("", chart());
		choose(frame.filer, f, () -> frame.menuItem2.doClick());
		assertEquals(written, chart());
		assertEquals("Dm7[1, 0] G7[1, 0]", written);
		assertEquals(-7168921794204888445L, ObjectStreamClass.lookup(SongData.class).getSerialVersionUID(), "charts saved by earlier builds open");

		SongData foreign = new SongData();
		// A Point among the chords makes the file hold a class that no chart holds, so the open is
		// refused and the chart on screen stays as written.
		foreign.chords.add(new Point()); // a class that no chart holds
		File g = new File(soundFolder(), "foreign.cht");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(g))) {
			out.writeObject(foreign);
		}
		choose(frame.filer, g, () -> frame.menuItem2.doClick());
		assertTrue(message(() -> { }).contains("REJECTED"), "only a chart's classes are read");
		assertEquals(written, chart());
	}

	@Test
	void playFollowsAndLoopsTheChartAndShowsThePlayer() {
		edt(() -> {
			frame.menuItem3.doClick();
			lengthBar().setValue(4);
		});
		type("C");
		type("F");
		edt(() -> {
			// At 240 beats a minute a beat lasts 60000 / 240 = 250 ms, which is the msbeat shown
			// later. A bar of four beats takes one second.
			editor.getSong().tempo = 240;
			editor.setSelected(-1);
			frame.playbutton.doClick();
		});
		// With C and F one bar each, the selection should reach F after about a second and wrap
		// back to C a second later; the waits leave room beyond that.
		assertTrue(await(5000, () -> editor.getSelected() == 1), "the selection follows the chord playing");
		assertTrue(await(3000, () -> editor.getSelected() == 0), "and the chart loops");
		// Slider value 80 should give tension 0.8, that is the value divided by 100 in this case.
		edt(() -> frame.tensionslider.setValue(80));
		assertEquals(0.8, frame.player.tension, 1e-9);
		assertEquals("0.8", frame.tensiontxt.getText());
		JTable table = edt(() -> all(JalrelioApp.properties, JTable.class).get(0));
		assertTrue(await(3000, () -> shown(table, "tension").equals("0.8")), "the Properties window shows the Player");
		assertEquals("250", shown(table, "msbeat"));
		edt(() -> frame.playbutton.doClick());
		// A stopped player's time should not move, so two readings a second apart must match.
		sleep(600);
		String at = Arrays.toString(frame.player.currentTime());
		sleep(1000);
		assertEquals(at, Arrays.toString(frame.player.currentTime()), "Play again stops it");
	}

	/**
	 * Finds the row whose first column names the field and returns its second column, or "" if no
	 * row matches.
	 */
	static String shown(JTable table, String field) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (field.equals(table.getValueAt(i, 0)))
				return String.valueOf(table.getValueAt(i, 1));
		return "";
	}

	@Test
	void exitEndsTheProgramAsTheCloseBoxDoes() {
		// A second frame is used so that the shared frame stays open for the other tests.
		JalrelioFrame other = edt(() -> new JalrelioFrame());
		edt(() -> {
			other.setVisible(true);
			other.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // not EXIT_ON_CLOSE, so the tests go on
			other.menuItem4.doClick();
		});
		// A disposed frame is no longer displayable, which shows Exit went through the close path.
		assertFalse(other.isDisplayable(), "closed as the close box would");
	}
}
