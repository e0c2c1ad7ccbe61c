/*
 * Checks the band's Player against a live synthesizer. Chords, bass, solo and drums must all
 * sound. A track thread asking currentTime must not hold barLatch while it waits on beatLatch.
 * BassWith25 must plan 3/4 bars around long chords, and SoloistParams must read settings past
 * blank lines. chart builds a SongData with one entry per symbol at tempo 240.
 */
package jalrelio.sound;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.Chord;
import jalrelio.SongData;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.midi.VoiceStatus;

import org.junit.jupiter.api.Test;

/** The band's Player reaching the synthesizer. */
public class PlayerTest {
	static SongData chart(String... symbols) {
		SongData s = new SongData();
		for (String c : symbols)
			s.insertChord(s.size(), new Chord(c), new int[] {1, 0});
		s.tempo = 240;
		return s;
	}

	@Test
	void everyTrackReachesTheSynthesizer() {
		Player player = new Player(chart("C", "F", "Dm7", "G7"));
		Set<Integer> channels = new TreeSet<>();
		player.start();
		// Polls the active voices for up to ten seconds, collecting their channels until 0, 1, 3
		// and 9 have all been heard.
		await(10000, () -> {
			for (VoiceStatus v : player.synth.getVoiceStatus())
				if (v.active)
					channels.add(v.channel);
			return channels.containsAll(Set.of(0, 1, 3, 9));
		});
		player.stop();
		assertTrue(channels.containsAll(Set.of(0, 1, 3, 9)), "chords, bass, solo and drums: " + channels);
		player.waitTillFinished(3000);
		assertFalse(player.thread.isAlive(), "stops");
	}

	@Test
	void aTrackAsksTheTimeWhileTheBeatTicks() {
		Player player = new Player(chart("C"));
		// If currentTime held barLatch while it was blocked on beatLatch, entering barLatch here
		// would block, and the two-second timeout would fail.
		synchronized (player.beatLatch) { // as the main loop holds it, before the bar
			Thread track = new Thread(player::currentTime);
			track.start();
			sleep(200);
			assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
				synchronized (player.barLatch) { }
			}, "the bar is free for the main loop");
		}
		player.close();
	}

	@Test
	void theWalkingBassFitsLongChordsIntoThreeFour() {
		SongData s = new SongData();
		s.beatsPerBar = 3;
		s.insertChord(0, new Chord("F"), new int[] {0, 2});
		s.insertChord(1, new Chord("C"), new int[] {2, 0}); // from the middle of bar 1 to that of bar 3
		s.insertChord(2, new Chord("G7"), new int[] {0, 1});
		Player player = new Player(s);
		BassWith25 bass = new BassWith25(player);
		// planBar gives one entry per beat, so three in this bar.
		assertEquals(3, bass.planBar(0).length);
		assertEquals(5, bass.planBar(0)[0], "F, then C on the third beat");
		assertEquals(0, bass.planBar(0)[2]);
		assertEquals(0, bass.planBar(1)[0], "C holds on through the next bar");
		assertEquals(0, bass.planBar(2)[0], "and into the last, before G7");
		assertEquals(7, bass.planBar(2)[2]);
		player.close();
	}

	@Test
	void soloistParametersSkipBlankLines() {
		MelodicSolo solo = new MelodicSolo(new Player(chart("C")));
		// The input has a blank line between the two settings and a space after one equals sign.
		SoloistParams.loadParameters(solo, new ByteArrayInputStream("probTurn=0.5\n\nsubphrases= 3\n".getBytes()));
		assertEquals(0.5, solo.probTurn);
		assertEquals(3, solo.subphrases, "after a blank line, and a space");
		solo.player.close();
	}
}
