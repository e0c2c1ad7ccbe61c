/*
 * Stand-in for a sound card (see SoundCardProvider): what its lines share. Time runs from start()
 * in real time at the format's frame rate.
 */
package sound;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

/**
 * Keeps a clock that counts bytes from start() at the format's frame rate; done holds the bytes
 * played or recorded, and stop() pulls done back to the clock.
 */
abstract class SoundCardLine implements DataLine {
	AudioFormat format;
	int bufferSize;
	boolean open, running;
	long startNanos;
	/** Bytes played or recorded so far */
	long done;

	SoundCardLine(AudioFormat format) {
		this.format = (format == null || format.getSampleRate() <= 0 || format.getFrameSize() <= 0)
			? new AudioFormat(44100f, 16, 2, true, false) : format;
	}

	void openAs(AudioFormat f, int size) {
		if (f != null)
			format = f;
		int second = (int) format.getFrameRate() * format.getFrameSize();
		bufferSize = size > 0 ? size - size % format.getFrameSize() : second / 2;
		open = true;
		done = 0;
	}

	/** A new file in the stand-ins' folder, named by its prefix and this line's format */
	synchronized static File newFile(String prefix, AudioFormat f) {
		File dir = SoundCardProvider.folder();
		String name = "-" + (int) f.getSampleRate() + "Hz-" + f.getSampleSizeInBits() + "bit-"
			+ f.getChannels() + "ch-" + (f.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? "unsigned" : "signed")
			+ (f.isBigEndian() ? "-be" : "-le") + ".raw";
		int n = 1;
		while (new File(dir, prefix + n + name).exists())
			n++;
		return new File(dir, prefix + n + name);
	}

	/** Bytes that real time has reached since start */
	long elapsedBytes() {
		if (!running)
			return done;
		double seconds = (System.nanoTime() - startNanos) / 1e9;
		return (long) (seconds * format.getFrameRate()) * format.getFrameSize();
	}

	/** The start time that puts real time at the given byte count */
	void setClock(long bytes) {
		startNanos = System.nanoTime() - (long) (bytes / format.getFrameSize() / format.getFrameRate() * 1e9);
	}

	static void sleepNanos(long nanos) {
		try {
			if (nanos > 0)
				Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void open() {
		openAs(null, 0);
	}

	public void close() {
		stop();
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public void start() {
		if (!running) {
			setClock(done);
			running = true;
		}
	}

	public void stop() {
		if (running)
			done = Math.min(done, elapsedBytes());
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isActive() {
		return running;
	}

	/**
	 * Returns at once here, while a Java Sound line's drain blocks until its queued data is
	 * played.
	 */
	public void drain() {
	}

	public void flush() {
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getLongFramePosition() {
		return Math.min(done, elapsedBytes()) / format.getFrameSize();
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return -1;
	}

	public Line.Info getLineInfo() {
		return new DataLine.Info(getClass().getInterfaces()[0], format);
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("No controls");
	}

	/**
	 * Listeners are dropped here, so no OPEN, START, STOP or CLOSE events ever reach them, unlike
	 * with Java Sound lines.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
