/*
 * Stand-in for a sound card's speaker (see SoundCardProvider): a SourceDataLine that writes what
 * it plays to a file of its own and paces write() in real time, as a real line's buffer does.
 */
package sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class PlaybackLine extends SoundCardLine implements SourceDataLine {
	OutputStream out;

	PlaybackLine(AudioFormat format) {
		super(format);
	}

	public void open(AudioFormat f, int size) throws LineUnavailableException {
		openAs(f, size);
		try {
			out = new FileOutputStream(newFile("play", format));
		} catch (IOException e) {
			throw new LineUnavailableException(e.toString());
		}
	}

	public void open(AudioFormat f) throws LineUnavailableException {
		open(f, 0);
	}

	public void open() {
		try {
			open(format, 0);
		} catch (LineUnavailableException e) {
			throw new IllegalStateException(e);
		}
	}

	public void close() {
		super.close();
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}

	/** Returns once what is written fits in the buffer that real time is draining */
	public int write(byte[] b, int off, int len) {
		len -= len % format.getFrameSize();
		if (out == null || len <= 0)
			return 0;
		try {
			out.write(b, off, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!running)
			start();
		if (elapsedBytes() > done)
			setClock(done); // the writer fell behind: real time resumes from what was written
		done += len;
		long ahead = done - bufferSize - elapsedBytes();
		sleepNanos((long) (ahead / format.getFrameSize() / format.getFrameRate() * 1e9));
		return len;
	}

	public int available() {
		return (int) Math.max(0, bufferSize - (done - elapsedBytes()));
	}

	public void drain() {
		while (running && elapsedBytes() < done)
			sleepNanos(5000000);
	}
}
