package jalrelio.sound;

import static org.junit.jupiter.api.Assertions.*;
import static support.Ui.*;

import jalrelio.Chord;
import jalrelio.SongData;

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
}
