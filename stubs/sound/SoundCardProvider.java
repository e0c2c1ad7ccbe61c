/*
 * Stand-in for a sound card, for machines that have none: a Java Sound mixer provider. It offers
 * its one mixer only when the system property stubs.sound names a folder, so a machine with real
 * devices keeps its own. Played sound goes to files in that folder; the microphone reads mic.wav
 * from it.
 */
package sound;

import java.io.File;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCardProvider extends MixerProvider {
	static SoundCardMixer mixer = new SoundCardMixer();

	/** The stand-ins' folder, made if missing, or null when they are off */
	static File folder() {
		String f = System.getProperty("stubs.sound");
		if (f == null || f.length() == 0)
			return null;
		File dir = new File(f);
		dir.mkdirs();
		return dir;
	}

	public Mixer.Info[] getMixerInfo() {
		return folder() == null ? new Mixer.Info[0] : new Mixer.Info[] {mixer.getMixerInfo()};
	}

	public Mixer getMixer(Mixer.Info info) {
		if (folder() != null && (info == null || info.equals(mixer.getMixerInfo())))
			return mixer;
		throw new IllegalArgumentException("No such mixer: " + info);
	}
}
