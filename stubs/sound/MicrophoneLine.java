/*
 * Stand-in for a sound card's microphone (see SoundCardProvider): a TargetDataLine that reads
 * mic.wav from the stand-ins' folder, converted to the line's format, in real time and looped.
 * Without that file it gives zero samples.
 */
package sound;

import java.io.File;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

class MicrophoneLine extends SoundCardLine implements TargetDataLine {
	InputStream source;

	MicrophoneLine(AudioFormat format) {
		super(format);
	}

	public void open(AudioFormat f, int size) {
		openAs(f, size);
		source = openMic();
	}

	public void open(AudioFormat f) {
		open(f, 0);
	}

	InputStream openMic() {
		File f = new File(SoundCardProvider.folder(), "mic.wav");
		if (!f.exists())
			return null;
		try {
			return AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(f));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
		super.close();
		try {
			if (source != null)
				source.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		source = null;
	}

	public int available() {
		if (elapsedBytes() - done > bufferSize)
			done = elapsedBytes() - bufferSize; // overrun: the oldest sound is lost
		return (int) (elapsedBytes() - done);
	}

	/** Blocks until real time has recorded len bytes */
	public int read(byte[] b, int off, int len) {
		len -= len % format.getFrameSize();
		while (running && available() < len)
			sleepNanos(2000000);
		if (!running)
			return 0;
		int got = 0;
		boolean fresh = false;
		try {
			while (source != null && got < len) {
				int n = source.read(b, off + got, len - got);
				if (n > 0) {
					got += n;
					fresh = false;
				} else if (n < 0 && !fresh) {
					source.close();
					source = openMic(); // loop
					fresh = true;
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = got; i < len; i++)
			b[off + i] = 0;
		done += len;
		return len;
	}
}
