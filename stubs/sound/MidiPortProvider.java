/*
 * Stand-in for a MIDI port, for machines that have none: a Java Sound MIDI device provider. It
 * offers its one device only when the system property stubs.sound names a folder (see
 * SoundCardProvider), so a machine with real devices keeps its own.
 */
package sound;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class MidiPortProvider extends MidiDeviceProvider {
	static MidiInPort port = new MidiInPort();

	public MidiDevice.Info[] getDeviceInfo() {
		return SoundCardProvider.folder() == null ? new MidiDevice.Info[0] : new MidiDevice.Info[] {port.getDeviceInfo()};
	}

	public MidiDevice getDevice(MidiDevice.Info info) {
		if (SoundCardProvider.folder() != null && port.getDeviceInfo().equals(info))
			return port;
		throw new IllegalArgumentException("No such device: " + info);
	}
}
