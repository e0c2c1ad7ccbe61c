/*
 * Tests the Memory tab's clips in SequencerPanel. It covers how stored key events split into clips
 * at pauses, and how clips save, load, import and export with their names. It also covers the
 * split, append, merge and delete actions, which clip playback follows, and that closing PianoApp
 * writes a history the next start reads. Each test gets a fresh panel with its own PianoPanel and
 * ChordSequencePanel. The note helper sets the held key before storing the event, so the panel
 * sees the keyboard state at each event.
 */
package piano;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Memory tab's clips: where they split, and what its popup actions do to them. */
public class MemoryTest {
	SequencerPanel memory;
	PianoPanel piano;

	@BeforeEach
	void panel() {
		memory = edt(() -> new SequencerPanel());
		piano = memory.piano = new PianoPanel();
		memory.chordSequencePanel = new ChordSequencePanel();
		memory.permFile = null;
	}

	void note(int key, boolean on, long time) {
		NoteEvent e = new NoteEvent(key, on, 64);
		e.createTime = time;
		piano.isHeld[key] = on;
		edt(() -> memory.storeNote(e));
	}

	/** Plays the keys one after another from the given time, 100 ms each */
	long phrase(long time, int... keys) {
		for (int k : keys) {
			note(k, true, time);
			note(k, false, time += 100);
		}
		// Returns the time of the last release; phrase(0, 60, 62, 64) returns 300.
		return time;
	}

	@Test
	void aPauseWithNoKeyHeldStartsANewClipAndShortClipsAreDropped() {
		// The first clip ends at 300 and the second runs from 1200 to 1500; 71 at 2000 follows too
		// short a pause and joins the second clip.
		long t = phrase(0, 60, 62, 64);
		t = phrase(t + 900, 65, 67, 69); // a pause: new clip
		assertEquals(2, memory.clips.size());
		t = phrase(t + 500, 71); // too short a pause
		assertEquals(2, memory.clips.size());
		note(40, true, t);
		// Key 40 is down from 2100 to 3100, so 72 at 3000 joins the second clip despite the 900 ms
		// pause.
		t = phrase(t + 900, 72); // a key is still held
		note(40, false, t);
		assertEquals(2, memory.clips.size());
		// 74 at 4000 opens a third clip, 76 at 5100 opens another, and the one-note clip of 74 is
		// dropped, which leaves three.
		phrase(t + 900, 74); // new clip
		phrase(t + 2000, 76); // the one-note clip before it is dropped
		assertEquals(3, memory.clips.size());
		assertEquals("[76]", PianoAppTest.notes(memory.clips.get(2).track));
		// 96 ticks a crotchet at the song's tempo, 180: 100 ms is 28 ticks
		assertEquals(28, memory.clips.get(0).track.get(1).getTick());
	}

	/**
	 * Two tracks of three notes at ticks 0, 100 and 200, each 50 ticks long, keys 60 to 62 and 70
	 * to 72; with namedFirst, each track is led by a type 0x04 meta event holding clip0 or clip1.
	 */
	Sequence clipsFile(boolean namedFirst) throws Exception {
		Sequence s = new Sequence(Sequence.PPQ, 96);
		for (int k = 0; k < 2; k++) {
			Track t = s.createTrack();
			if (namedFirst)
				t.add(new MidiEvent(new MetaMessage(0x04, ("clip" + k).getBytes("US-ASCII"), 5), 0));
			for (int i = 0; i < 3; i++) {
				t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + k * 10 + i, 64), i * 100));
				t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + k * 10 + i, 0), i * 100 + 50));
			}
		}
		return s;
	}

	@Test
	void allClipsSaveAndLoadWithTheirNames() throws Exception {
		memory.doLoadAllTracks(clipsFile(true));
		assertEquals("clip0", memory.clips.get(0).name, "a leading name event names the clip");
		// Loading again appends, so clips 2 and 3 come from the unnamed file.
		memory.doLoadAllTracks(clipsFile(false));
		assertTrue(memory.clips.get(2).name.startsWith("file "));
		memory.clips.get(2).name = "third";
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		memory.doSaveAllTracks(new ByteArrayOutputStream());
		memory.doSaveAllTracks(saved); // saved twice, named once
		SequencerPanel again = edt(() -> new SequencerPanel());
		again.doLoadAllTracks(MidiSystem.getSequence(new ByteArrayInputStream(saved.toByteArray())));
		assertEquals(4, again.clips.size());
		assertEquals("clip0", again.clips.get(0).name);
		assertEquals("third", again.clips.get(2).name, "a name saved before a note at tick 0");
		int names = 0;
		for (int i = 0; i < again.clips.get(2).track.size(); i++)
			if (again.clips.get(2).track.get(i).getMessage() instanceof MetaMessage
					&& ((MetaMessage) again.clips.get(2).track.get(i).getMessage()).getType() == 0x04)
				names++;
		// Saving twice must not stack a second name event in the clip.
		assertEquals(1, names);
		assertEquals("[70, 71, 72]", PianoAppTest.notes(again.clips.get(3).track));
		assertEquals(4, again.sequencelistmodel.getSize());
	}

	/**
	 * Returns the tick of the key's first NOTE_ON, or -1 if there is none.
	 */
	static long tickOf(Track t, int key) {
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).getMessage() instanceof ShortMessage && ((ShortMessage) t.get(i).getMessage()).getCommand() == ShortMessage.NOTE_ON
					&& ((ShortMessage) t.get(i).getMessage()).getData1() == key)
				return t.get(i).getTick();
		return -1;
	}

	@Test
	void splitMergeAppendAndDelete() throws Exception {
		memory.doLoadAllTracks(clipsFile(false));
		edt(() -> memory.jList1.setSelectedIndex(0));
		// With the playhead at tick 120, notes 60 and 61 at 0 and 100 stay, and 62 at 200 moves
		// out, shifted to 200 - 120 = 80.
		memory.clips.get(0).tkpos = 120;
		edt(() -> memory.splitTrack.actionPerformed(null));
		assertEquals(3, memory.clips.size());
		assertEquals("[60, 61]", PianoAppTest.notes(memory.clips.get(0).track));
		assertEquals("[62]", PianoAppTest.notes(memory.clips.get(2).track), "the rest goes to a new clip at the end");
		assertEquals(80, tickOf(memory.clips.get(2).track, 62), "shifted back by the playhead");

		// Row 1 (70 to 72) takes in the row below it, the split-off [62] clip, after its own end.
		edt(() -> {
			memory.jList1.setSelectedIndex(1);
			memory.appendBelow.actionPerformed(null);
		});
		assertEquals(2, memory.clips.size());
		Track appended = memory.clips.get(1).track;
		assertEquals("[70, 71, 72, 62]", PianoAppTest.notes(appended));
		// The first clip ends with the release at 250, so 62 at 80 lands at 330.
		assertEquals(250 + 80, tickOf(appended, 62), "after the end of the first");

		edt(() -> {
			memory.jList1.setSelectedIndex(0);
			memory.mergeBelow.actionPerformed(null);
		});
		assertEquals(1, memory.clips.size());
		// The events come out in tick order: 60 and 70 at 0, 61 and 71 at 100, 72 at 200, 62 at
		// 330.
		assertEquals("[60, 70, 61, 71, 72, 62]", PianoAppTest.notes(memory.clips.get(0).track), "played together");

		edt(() -> {
			memory.jList1.setSelectedIndex(0);
			memory.deleteClip.actionPerformed(null);
		});
		assertEquals(0, memory.clips.size());
	}

	@Test
	void exportAndImportMidiThroughTheFileDialog() throws Exception {
		memory.doLoadAllTracks(clipsFile(false));
		File one = new File(soundFolder(), "clip.mid"), all = new File(soundFolder(), "clips.mid");
		// Row 1 is exported alone and then all clips are saved; the single file is imported as the
		// third clip, and the full file is loaded as the fourth and fifth.
		edt(() -> memory.jList1.setSelectedIndex(1));
		choose(memory.fc, one, () -> memory.expmidimenu.doClick());
		choose(memory.fc, all, () -> memory.saveAll.actionPerformed(null));
		choose(memory.fc, one, () -> memory.importClip.actionPerformed(null));
		assertEquals(3, memory.clips.size());
		assertEquals("[70, 71, 72]", PianoAppTest.notes(memory.clips.get(2).track));
		choose(memory.fc, all, () -> memory.loadAll.actionPerformed(null));
		assertEquals(5, memory.clips.size());
		assertEquals("[60, 61, 62]", PianoAppTest.notes(memory.clips.get(3).track));

		all.delete();
		// invokeLater keeps the modal dialog from blocking the test thread; the empty edt call
		// afterwards waits out the queued action before the file is checked.
		SwingUtilities.invokeLater(() -> memory.saveAll.actionPerformed(null));
		assertTrue(await(5000, memory.fc::isShowing));
		edt(() -> memory.fc.cancelSelection());
		edt(() -> { });
		assertFalse(all.exists(), "a cancelled save writes nothing, not the file chosen before");
		// The folder does not exist, so the write fails and a message is shown.
		choose(memory.fc, new File(soundFolder(), "no-such-folder/clips.mid"), () -> memory.saveAll.actionPerformed(null));
		assertTrue(message(() -> { }).startsWith("Unable to save"), "a failed save is told");
	}

	@Test
	void playbackFollowsThePlayingClipWhateverRowIsSelected() throws Exception {
		memory.doLoadAllTracks(clipsFile(false));
		edt(() -> {
			// Row 1 is selected right after row 0 starts, so playback has to keep to the clip it
			// started with.
			memory.jList1.setSelectedIndex(0);
			memory.playbutton.doClick();
			memory.jList1.setSelectedIndex(1);
		});
		assertTrue(await(3000, () -> memory.clips.get(0).tkpos > 0), "the playing clip's playhead moves");
		edt(() -> memory.playbutton.doClick());
		assertEquals(0, memory.clips.get(1).tkpos, "the selected one's stays");
		edt(() -> memory.jList1.clearSelection());
		// With no row selected, pressing and releasing fast-forward must not start playback.
		PianoAppTest.mouseOn(memory.ffbutton, MouseEvent.MOUSE_PRESSED); // FF with no row: nothing plays
		PianoAppTest.mouseOn(memory.ffbutton, MouseEvent.MOUSE_RELEASED);
		assertFalse(memory.isPlaying);
	}

	@Test
	void beatFindingTakesLongClips() throws Exception {
		Track t = new Sequence(Sequence.PPQ, 96).createTrack();
		for (int i = 0; i < 600; i++) // deltas 200, 100, 200, ...: a beat at each short one
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), i / 2 * 300 + i % 2 * 200));
		// Passes when listenTo returns without throwing on a 600-note track.
		memory.thoughts.listenTo(t);
	}

	@Test
	void clipsAreSavedOnClosingAndLoadedOnTheNextStart() {
		File history = new File("c:\\history.mid"); // relative to the working folder, as in SequencerPanel
		history.delete();
		PianoApp app = edt(() -> new PianoApp());
		// Closing then disposes the frame, rather than an exit-on-close setting ending the JVM.
		edt(() -> app.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE));
		sleep(1000);
		// Four presses, 30 ms apart, on keys 100 to 103.
		for (int k : new int[] {100, 101, 102, 103}) {
			edt(() -> app.piano.keyDown(k));
			sleep(30);
			edt(() -> app.piano.keyUp(k));
		}
		edt(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
		// Closing the window has written the history file.
		assertTrue(history.length() > 0);
		PianoApp next = edt(() -> new PianoApp());
		edt(() -> next.dispose());
		// The new app has loaded the history: its last clip is the one just played, and the list
		// model has one row per clip.
		SequencerPanel.Clip last = next.sequencerPanel1.clips.lastElement();
		assertEquals("[100, 101, 102, 103]", PianoAppTest.notes(last.track));
		assertEquals(next.sequencerPanel1.clips.size(), next.sequencerPanel1.sequencelistmodel.getSize());
		history.delete();
	}
}
