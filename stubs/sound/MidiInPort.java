/*
 * Stand-in for a MIDI port (see MidiPortProvider): a keyboard plugged into its input and a sound
 * module on its output. Once the port is open, each transmitter with a receiver plays keyboard.mid
 * from the stand-ins' folder in real time (nothing when it is absent). Each receiver prints the
 * messages it gets on standard output.
 */
package sound;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class MidiInPort implements MidiDevice {
	static final Info INFO = new Info("MIDI port stand-in", "stubs", "Plays keyboard.mid in, prints what goes out", "1") {};
	boolean open;
	Vector receivers = new Vector();
	Vector transmitters = new Vector();

	public Info getDeviceInfo() {
		return INFO;
	}

	public synchronized void open() {
		if (!open) {
			open = true;
			for (int i = 0; i < transmitters.size(); i++)
				((Keyboard) transmitters.get(i)).play();
		}
	}

	public synchronized void close() {
		open = false;
		for (int i = 0; i < transmitters.size(); i++)
			((Keyboard) transmitters.get(i)).halt();
	}

	public boolean isOpen() {
		return open;
	}

	public long getMicrosecondPosition() {
		return -1;
	}

	public int getMaxReceivers() {
		return -1;
	}

	public int getMaxTransmitters() {
		return -1;
	}

	public synchronized Receiver getReceiver() {
		Receiver r = new Printer();
		receivers.add(r);
		return r;
	}

	public List getReceivers() {
		return new Vector(receivers);
	}

	public synchronized Transmitter getTransmitter() {
		Transmitter t = new Keyboard();
		transmitters.add(t);
		return t;
	}

	public List getTransmitters() {
		return new Vector(transmitters);
	}

	/** The sound module on the output: prints each message */
	class Printer implements Receiver {
		public void send(MidiMessage m, long timeStamp) {
			String s;
			if (m instanceof ShortMessage) {
				ShortMessage sm = (ShortMessage) m;
				int c = sm.getCommand();
				String name = c == ShortMessage.NOTE_ON ? "note on" : c == ShortMessage.NOTE_OFF ? "note off"
					: c == ShortMessage.CONTROL_CHANGE ? "control change" : c == ShortMessage.PROGRAM_CHANGE ? "program change"
					: c == ShortMessage.PITCH_BEND ? "pitch bend" : "command " + c;
				s = name + " channel " + sm.getChannel() + " data " + sm.getData1() + " " + sm.getData2();
			} else {
				s = "message of " + m.getLength() + " bytes, status " + m.getStatus();
			}
			System.out.println("MIDI port out: " + s);
		}

		public void close() {
			receivers.remove(this);
		}
	}

	/** The keyboard on the input: plays keyboard.mid to the receiver, timed by a sequencer */
	class Keyboard implements Transmitter, Receiver {
		Receiver receiver;
		Sequencer sequencer;

		public void setReceiver(Receiver r) {
			receiver = r;
			if (r != null && open)
				play();
		}

		public Receiver getReceiver() {
			return receiver;
		}

		public void close() {
			halt();
			transmitters.remove(this);
		}

		synchronized void play() {
			File f = new File(SoundCardProvider.folder(), "keyboard.mid");
			if (receiver == null || sequencer != null || !f.exists())
				return;
			try {
				sequencer = MidiSystem.getSequencer(false);
				sequencer.open();
				sequencer.setSequence(MidiSystem.getSequence(f));
				sequencer.getTransmitter().setReceiver(this);
				sequencer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		synchronized void halt() {
			if (sequencer != null)
				sequencer.close();
			sequencer = null;
		}

		/** Passes the sequencer's messages on to this transmitter's receiver */
		public void send(MidiMessage m, long timeStamp) {
			Receiver r = receiver;
			if (r != null)
				r.send(m, -1);
		}
	}
}
