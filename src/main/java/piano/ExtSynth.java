/*
 * Wraps a MIDI output device as a Synthesizer that makes no sound itself. Each ExtChannel turns
 * note, controller, program and pitch-bend calls into ShortMessages sent through the device's
 * receiver. open() must run before any channel sends, since it opens the device and fetches the
 * receiver rec that all sixteen channels share, and close() releases both. Device queries such as
 * info, receivers and position pass straight to the wrapped device, while the soundbank and
 * instrument calls do nothing.
 */
package piano;

import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;

//
// Simple Synthesizer interface implementation that just sends midi events.
// Should work with external midi devices.
//
class ExtSynth implements Synthesizer
{
	MidiDevice out;
	ExtSynth(MidiDevice out) {
		this.out = out;
		// channel 10 is moved to the last slot, the ones above it shift down
		for(int i = 0; i < 16; i++) {
			// Traced: slots 0-9 keep channels 0-9, slots 10-14 get 11-15, and slot 15 gets 16,
			// which the next line turns into 10.
			int j = i < 10 ? i : (i + 1);
			if(j == 16) j = 10;
			ch[i] = new ExtChannel(j);
		}
	}

	/**
	 * Only note, controller, program and pitch-bend calls send anything. Other setters do nothing
	 * and getters report 0 or false, but for the program and the controllers, which give what was
	 * last sent.
	 */
	class ExtChannel implements MidiChannel 
	{
		/**
		 * Zero-based channel written into every message this channel sends.
		 */
		int ich;
		/**
		 * Last program sent by programChange, 0 before any.
		 */
		int program;
		/** The value last sent on each controller, General MIDI's start value until then */
		int[] controllers = new int[128];
		ExtChannel(int i) {
			ich = i;
			controllers[7] = 100;
			controllers[10] = 64;
			controllers[11] = 127;
		}
		public void allNotesOff()
		{
		}

		public void allSoundOff()
		{
		}

		public void controlChange(int controller, int value)
		{
			// The stored value changes only after a successful send; an out-of-range controller or
			// value makes setMessage throw, so nothing is sent or stored.
			try {
				m.setMessage(ShortMessage.CONTROL_CHANGE,ich,controller,value);
				rec.send(m, 0);
				controllers[controller] = value;
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			}
		}

		public int getChannelPressure()
		{
			return 0;
		}

		public int getController(int controller)
		{
			return controllers[controller];
		}

		public boolean getMono()
		{
			return false;
		}

		public boolean getMute()
		{
			return false;
		}

		public boolean getOmni()
		{
			return false;
		}

		public int getPitchBend()
		{
			return 0;
		}

		public int getPolyPressure(int noteNumber)
		{
			return 0;
		}

		public int getProgram()
		{
			return program;
		}

		public boolean getSolo()
		{
			return false;
		}

		public boolean localControl(boolean on)
		{
			return false;
		}

		public void noteOff(int noteNumber)
		{
			try {
				m.setMessage(ShortMessage.NOTE_OFF,ich,noteNumber, 0);
				rec.send(m, 0);
			} catch (InvalidMidiDataException e2) {
				e2.printStackTrace();
			}
									
		}

		public void noteOff(int noteNumber, int velocity)
		{
			try {
				m.setMessage(ShortMessage.NOTE_OFF,ich,noteNumber, velocity);
				rec.send(m, 0);
			} catch (InvalidMidiDataException e1) {
				e1.printStackTrace();
			}
		}

		public void noteOn(int noteNumber, int velocity)
		{
			try {
				m.setMessage(ShortMessage.NOTE_ON,ich,noteNumber, velocity);
				rec.send(m, 0);
			} catch (InvalidMidiDataException e1) {
				e1.printStackTrace();
			}
		}

		public void programChange(int program)
		{
			try {
				// A program change has one data byte, so the 0 here is not sent; the program is
				// remembered only once the send succeeds.
				m.setMessage(ShortMessage.PROGRAM_CHANGE,ich,program, 0);
				rec.send(m, 0);
				this.program = program;
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			}
		}

		public void programChange(int bank, int program)
		{
			// Bank select: the bank's high 7 bits on controller 0, its low ones on 32
			controlChange(0, bank >> 7);
			// Example: bank 130 sends 1 on controller 0 and 2 on controller 32, then the program
			// change, in that order.
			controlChange(32, bank & 0x7f);
			programChange(program);
		}

		public void resetAllControllers()
		{
			// Going through controlChange also records 0 for controller 121.
			controlChange(121, 0);
			// The device resets these; volume, pan, the bank and the effects keep their values.
			controllers[1] = controllers[64] = controllers[65] = controllers[66] = controllers[67] = 0;
			controllers[11] = 127;
		}

		public void setChannelPressure(int pressure)
		{
		}

		public void setMono(boolean on)
		{
		}

		public void setMute(boolean mute)
		{
		}

		public void setOmni(boolean on)
		{
		}

		/**
		 * One message reused by every send on this channel, overwritten by setMessage before each
		 * send.
		 */
		ShortMessage m = new ShortMessage();
		public void setPitchBend(int bend)
		{
			try {
				// The 14-bit bend splits into low and high 7-bit bytes: the centre value 8192 goes
				// out as 0 and 64, and bits above 14 are dropped.
				m.setMessage(ShortMessage.PITCH_BEND ,ich,bend & 0x7f, (bend >> 7) & 0x7f);
				rec.send(m, 0);
			} catch (InvalidMidiDataException e1) {
				e1.printStackTrace();
			}
		}

		public void setPolyPressure(int noteNumber, int pressure)
		{
		}

		public void setSolo(boolean soloState)
		{
		}

		
	}

	public Instrument[] getAvailableInstruments()
	{
		return null;
	}

	/**
	 * Indexed by slot, not by MIDI channel, in the order the constructor builds; getChannels hands
	 * out this array itself.
	 */
	ExtChannel [] ch = new ExtChannel[16];
	public MidiChannel[] getChannels()
	{
		return ch;
	}

	public Soundbank getDefaultSoundbank()
	{
		return null;
	}

	public long getLatency()
	{
		return 0;
		
	}

	public Instrument[] getLoadedInstruments()
	{
		return null;
	}

	public int getMaxPolyphony()
	{
		return 16;
	}

	public VoiceStatus[] getVoiceStatus()
	{
		return null;
	}

	public boolean isSoundbankSupported(Soundbank soundbank)
	{
		return false;
	}

	public boolean loadAllInstruments(Soundbank soundbank)
	{
		return false;
	}

	public boolean loadInstrument(Instrument instrument)
	{
		return false;
	}

	public boolean loadInstruments(Soundbank soundbank, Patch[] patchList)
	{
		return false;
	}

	public boolean remapInstrument(Instrument from, Instrument to)
	{
		return false;
	}

	public void unloadAllInstruments(Soundbank soundbank)
	{
	}

	public void unloadInstrument(Instrument instrument)
	{
	}

	public void unloadInstruments(Soundbank soundbank, Patch[] patchList)
	{
	}

	public void close()
	{
		// The receiver taken in open() is closed before the device that supplied it, then the
		// reference is dropped.
		rec.close();
		out.close();
		rec = null;
	}

	public Info getDeviceInfo()
	{
		return out.getDeviceInfo();
	}

	public int getMaxReceivers()
	{
		return out.getMaxReceivers();
	}

	public int getMaxTransmitters()
	{
		return out.getMaxTransmitters();
	}

	public long getMicrosecondPosition()
	{
		return out.getMicrosecondPosition();
	}

	public Receiver getReceiver() throws MidiUnavailableException
	{
		return out.getReceiver();
	}

	public List getReceivers()
	{
		return out.getReceivers();
	}

	public Transmitter getTransmitter() throws MidiUnavailableException
	{
		return out.getTransmitter();
	}

	public List getTransmitters()
	{
		return out.getTransmitters();
	}

	public boolean isOpen()
	{
		return out.isOpen();
	}
	/**
	 * Receiver of the open device, shared by every ExtChannel for its sends; null before open()
	 * and after close().
	 */
	Receiver rec;
	public void open() throws MidiUnavailableException
	{
		// The device is opened before its receiver is requested, and channels can send only once
		// rec is set here.
		out.open();
		rec = out.getReceiver();
	}
}
