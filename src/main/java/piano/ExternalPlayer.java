/*
 * Connects the first MIDI input device found to a PianoPanel, turning incoming note-on and
 * note-off messages into key presses and releases on it. The constructor picks the device and
 * setMidiDevice wires its transmitter to this receiver. send then updates the panel's held-key
 * flags, calls keyDown or keyUp, and repaints.
 */
package piano;

import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class ExternalPlayer implements Receiver
{
	PianoPanel p;
	public ExternalPlayer(PianoPanel p) {
		this.p = p;
		Vector tx = new Vector();
		try {
			MidiDevice.Info[] mi = MidiSystem.getMidiDeviceInfo();
			for(int i = 0; i < mi.length; i++) {
				MidiDevice d;
				d = MidiSystem.getMidiDevice(mi[i]);
				System.out.println(d);
				// Inputs are picked by the implementation class name of each device object.
				if(d.getClass().getName().indexOf("MidiIn") >= 0) 
					tx.add(d);
			}
			if(tx.size() ==0) {
				System.out.println("No midi In devices found");
				return;
			}
			try {
				device = (MidiDevice) tx.get(0);
				setMidiDevice(device);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
	}

	void setMidiDevice(MidiDevice nd) throws MidiUnavailableException {
		// Any earlier device is released first; close does nothing while no transmitter is set.
		close();
		this.device = nd;
		t = device.getTransmitter();
		device.open();
		t.setReceiver(this);
	}
	
	public void close() {
		if(t != null) {
			t.close();
			device.close();
			t.setReceiver(null);
			t = null;
		}
	}
	
	 public void finalize() throws Throwable {
		close();
	 }
	MidiDevice device;
	Transmitter t;
	boolean filterMIDI = false;
	public void send(MidiMessage message, long timeStamp)
	{
		if(message instanceof ShortMessage) {
			ShortMessage s = (ShortMessage)message;
			int c = s.getCommand();
			int n = s.getData1();
			int v = s.getData2();
			// A note-on with velocity 0 counts as a release. With filterMIDI set, notes whose
			// pitch class n%12 is disabled are dropped, e.g. note 61 checks enabled[1].
			if(c == ShortMessage.NOTE_OFF || (c == ShortMessage.NOTE_ON && v == 0)) {
				if(filterMIDI && !p.enabled[n%12]) {
					return;
				}
				p.isHeld[n] = false;
				p.keyUp(n);
				p.repaint();
			} else if(c == ShortMessage.NOTE_ON) {
				if(filterMIDI && !p.enabled[n%12]) {
					return;
				}
				p.isHeld[n] = true;
				p.keyDown(n,v);
				p.repaint();
			}
		}
	}
}
