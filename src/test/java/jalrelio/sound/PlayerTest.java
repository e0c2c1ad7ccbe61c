package jalrelio.sound;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.Chord;
import jalrelio.PlayControl;
import jalrelio.SongData;
import jalrelio.learning.Phrase;

import java.util.Set;
import java.util.TreeSet;

import javax.sound.midi.VoiceStatus;

import org.junit.jupiter.api.Test;

/** The band's Player, and phrases played on a track, reaching the synthesizer. */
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
	void aPhrasePlaysOnATrackUnderItsControl() throws Exception {
		Phrase phrase = new Phrase();
		phrase.appendNote(Phrase.REST, 0.5f, 0);
		phrase.appendNote(64, 2, 90);
		phrase.appendNote(67, 2, 90);
		Player player = new Player(null);
		Track track = new Track("phrase", player) {
			public void initialiseTrack() { }
			public void processLoop() { }
		};
		track.trackTranspose = 0;
		PlayControl control = phrase.playAsynchronous(track, 0);
		sleep(300);
		assertTrue(sounding(player.synth).isEmpty(), "waits for start");
		control.start();
		assertTrue(await(2000, () -> sounding(player.synth).contains(64)));
		assertTrue(control.getProgress() > 0);
		control.pause();
		assertTrue(control.isRunning() && !control.isPlaying());
		control.start();
		assertTrue(await(3000, () -> sounding(player.synth).contains(67)));
		control.stop();
		control.waitTillFinished();
		assertFalse(control.isRunning());
		player.close();
	}
}
