/*
 * Stand-in for a sound card (see SoundCardProvider): the one mixer, offering SourceDataLine and
 * Clip for PCM formats, and TargetDataLine.
 */
package sound;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Advertises SourceDataLine, Clip and TargetDataLine for any PCM format, and getLine builds a new
 * line for each supported request from that request's first format.
 */
public class SoundCardMixer implements Mixer {
	static final int ANY = AudioSystem.NOT_SPECIFIED;
	static final AudioFormat[] PCM = {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true),
	};
	static final Line.Info[] SOURCES = {new DataLine.Info(SourceDataLine.class, PCM, ANY, ANY),
		new DataLine.Info(Clip.class, PCM, ANY, ANY)};
	static final Line.Info[] TARGETS = {new DataLine.Info(TargetDataLine.class, PCM, ANY, ANY)};
	static final Info INFO = new Info("Sound card stand-in", "stubs", "Writes played sound to files", "1") {};

	public Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return SOURCES;
	}

	public Line.Info[] getTargetLineInfo() {
		return TARGETS;
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return matching(SOURCES, info);
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return matching(TARGETS, info);
	}

	static Line.Info[] matching(Line.Info[] mine, Line.Info info) {
		Vector v = new Vector();
		for (int i = 0; i < mine.length; i++)
			if (info.matches(mine[i]))
				v.add(mine[i]);
		return (Line.Info[]) v.toArray(new Line.Info[v.size()]);
	}

	public boolean isLineSupported(Line.Info info) {
		return getSourceLineInfo(info).length + getTargetLineInfo(info).length > 0;
	}

	public Line getLine(Line.Info info) throws LineUnavailableException {
		AudioFormat format = null;
		if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
			format = ((DataLine.Info) info).getFormats()[0];
		if (getSourceLineInfo(info).length > 0)
			return Clip.class.isAssignableFrom(info.getLineClass())
				? new PlaybackClip(format) : new PlaybackLine(format);
		if (getTargetLineInfo(info).length > 0)
			return new MicrophoneLine(format);
		throw new IllegalArgumentException("Line not supported: " + info);
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? ANY : 0;
	}

	/**
	 * Always empty here, even while lines are open, whereas a Java Sound mixer lists its open
	 * lines.
	 */
	public Line[] getSourceLines() {
		return new Line[0];
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	/**
	 * Opening and closing do nothing and isOpen is always true here, unlike a Java Sound mixer.
	 */
	public void open() {
	}

	public void close() {
	}

	public boolean isOpen() {
		return true;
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

	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
