/*
 * Stand-in for a sound card's speaker (see SoundCardProvider): a Clip that writes its data to a
 * file of its own each time it is started or looped.
 */
package sound;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

/**
 * Copies the clip's bytes when opened and writes them all to a new file on each start or loop, and
 * isActive follows the clock until the data's length has passed.
 */
class PlaybackClip extends SoundCardLine implements Clip {
	byte[] data = new byte[0];
	boolean looping;

	PlaybackClip(AudioFormat format) {
		super(format);
	}

	public void open(AudioFormat f, byte[] d, int offset, int length) {
		openAs(f, 0);
		data = new byte[length];
		System.arraycopy(d, offset, data, 0, length);
	}

	public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = stream.read(buf)) > 0; )
			b.write(buf, 0, n);
		open(stream.getFormat(), b.toByteArray(), 0, b.size());
	}

	void record() {
		try {
			FileOutputStream out = new FileOutputStream(newFile("clip", format));
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		done = 0;
		super.start();
		record();
	}

	public void loop(int count) {
		looping = count != 0;
		start();
	}

	public void stop() {
		looping = false;
		super.stop();
	}

	public boolean isActive() {
		return running && (looping || elapsedBytes() < data.length);
	}

	public int available() {
		return 0;
	}

	public int getFrameLength() {
		return data.length / format.getFrameSize();
	}

	public long getMicrosecondLength() {
		return (long) (getFrameLength() * 1e6 / format.getFrameRate());
	}

	/**
	 * Ignored here, unlike a Java Sound Clip, which moves its playback position.
	 */
	public void setFramePosition(int frames) {
	}

	public void setMicrosecondPosition(long microseconds) {
	}

	public void setLoopPoints(int start, int end) {
	}
}
