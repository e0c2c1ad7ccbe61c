package jalrelio.sound;

import jalrelio.Chord;
import jalrelio.JalrelioApp;
import jalrelio.SongData;
import jalrelio.gui.SongEditorPane;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Synthesizer;

public class Player implements Runnable {

	public SongEditorPane editorPane; // the editorpane we are playing from/following
	SongData song;
	
	/** Starts the player playing in a new thread. */
	public void start() {
		thread.start();
	}
	
	/** Waits for at most millis milliseconds for this player to
	 * finish playing (ie, for this player's thread to stop). */
	public void waitTillFinished(long millis) {
		try {
			thread.join(millis);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Values are set one step behind because run increments each latch before reading it: index-1
	 * becomes index, and beat -1 becomes 0, which also moves bar from time[0]-1 to time[0].
	 */
	public void moveToChordIndex(int index) {
		synchronized(indexLatch) {
			synchronized(beatLatch) {
				synchronized(barLatch) {
					indexLatch.setValue(index-1);
					int[] time = song.totalTimeToChord(index);
					barLatch.setValue(time[0]-1);
					beatLatch.setValue(-1);
				}
			}
		}
	}
	
	public void stop() {
		playing = false;
		// turn off all notes that might be playing
		for (int i = 0; i < tracks.length; i++) {
			tracks[i].trackActive = false;
		}
	}

	// ---------------- TENSION ------------------------

	
	/**
	 * The tension that it's okay to make chords (and others) at, from 0 to 1.
	 * This governs things like density, use of outer notes in chords, etc.
	 */
	public double tension = 0.3;

	public Track[] tracks;
	public Track soloTrack;
	public Track chordsTrack;
	public Track bassTrack;
	public Track drumsTrack;
	
	/** The duration of a single beat, in milliseconds. */
	public int msbeat;
	
	void createTracks() {
		this.tracks = new Track[] {
				this.chordsTrack = new Chords37(this),
				this.bassTrack = new BassWith25(this),
				this.drumsTrack = new SimpleDrums(this),
				this.soloTrack = new MelodicSolo(this),
		};
	}
	
	public Player(SongData s) {
		// Tracks are built before song is assigned, so their constructors see song as null.
		createTracks();
		song = s;
		if (song == null) song = new SongData();
		msbeat = 60000 / song.tempo;
		// The bar count effectively never wraps, while the beat wraps each bar and the chord index
		// wraps to 0, so the song loops.
		barLatch = new Latch(Integer.MAX_VALUE);
		beatLatch = new Latch(song.beatsPerBar);
		indexLatch = new Latch(song.size());
		if (JalrelioApp.properties != null) JalrelioApp.properties.setRootObject(this, "Player");
		open();
	}
	
	Thread thread = new Thread(this, "Player");
	
	boolean playing;

	public boolean followScoreSelection;
	public boolean followScoreScroll;
	public int startChordIndex = 0;
	
	public Latch barLatch;
	public Latch beatLatch;
	public Latch indexLatch;
	
	Chord currentChord;
	Chord nextChord;
	
	int[] currentDuration;
	int durBeats;
	int[] chordStartTime;

	public void run() {
		if (synth == null || channel == null) {
			System.out.println("Cannot play because synthesizer failed to initialise.");
			return;
		}
		
		if (song.size() == 0) return;
		
		boolean beginning;
		synchronized(beatLatch) {
			synchronized(barLatch) {
				synchronized(indexLatch) {
					playing = true;
					beginning = true;
					moveToChordIndex(startChordIndex);
				}
			}
		}

		// start all instruments listening for the first beat
		for (int i = 0; i < tracks.length; i++) {
			// Each track must notify on its own monitor once started, otherwise this wait never
			// returns.
			synchronized(tracks[i]) {
				tracks[i].start();
				try { tracks[i].wait();
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		}

		while (playing) {

			// chord progression loop
			synchronized(indexLatch) {
				if (beginning) {
					beginning = false;
				}
	
				// set next currentChord info
				indexLatch.increment();
				int index = indexLatch.getValue();
				
				currentChord = song.getChord(index);
				
				// note: current song chord may have changed
				if (index + 1 < song.size()) nextChord = song.getChord(index+1);
				else nextChord = song.getChord(0);
				currentDuration = song.timeOfChord(index);
				// E.g. a duration of {1, 2} with 4 beats per bar gives 6 beats.
				durBeats = currentDuration[0]*song.beatsPerBar + currentDuration[1];
				chordStartTime = currentTime();
				
				indexLatch.notifyAll(); // notify processor threads to regenerate music if necessary
				if (editorPane != null & followScoreSelection) editorPane.setSelected(index);
				if (editorPane != null & followScoreScroll) editorPane.songDisplay.setPos(chordStartTime[0]);
			}

			// loop for entire chord, advancing beatLatch and barLatch beat by beat
			for (int i = 0; i < durBeats && playing; i++) {
				synchronized(beatLatch) {
					synchronized(barLatch) {
						beatLatch.increment();
						// The beat wrapping to 0 marks a new bar, so barLatch advances on the same
						// tick.
						if (beatLatch.getValue() == 0) {
							barLatch.increment();
							beatLatch.notifyAll();
							barLatch.notifyAll();
						} else {
							beatLatch.notifyAll();
						}
					}
				}
				try {
					// Recomputed every beat so tempo changes take effect on the next beat, e.g.
					// tempo 120 gives 500 ms.
					msbeat = 60000 / song.tempo;
					Thread.sleep(msbeat);
				} catch (Exception e) {  e.printStackTrace(); };
			}
		}
        close();
	}


	// various access methods for tracks to use
	/** Returns the chord currently playing. */
	Chord currentChord() {
		return currentChord;
	}
	/** Returns the number of beats until the next chord. */
	int beatsUntilNextChord() {
		// Chord end in absolute beats minus the current position, e.g. start {2,1}, 4 beats per
		// bar and 6 beats long ends at beat 15, so at {3,0} (beat 12) this returns 3.
		return (durBeats + (chordStartTime[0] * song.beatsPerBar + chordStartTime[1]) - beatLatch.getValue() - (barLatch.getValue() * song.beatsPerBar));
	}

	/** Returns the time of next note expressed as {bars,beats}. */
	public int[] currentTime() {
		int[] i;
		// Both latches are locked so the bar and beat come from the same tick, beat first as the
		// main loop takes them.
		synchronized(beatLatch) {
			synchronized(barLatch) {
				i = new int[] {
						barLatch.getValue(),
						beatLatch.getValue()
				};
			}
		}
		return i;
	}

	// music synthesis
	Synthesizer synth = null;
	MidiChannel[] channel;

	void open() {
		try {
			synth = MidiSystem.getSynthesizer();
			synth.open();
			channel = synth.getChannels();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void close() {
		synth.close();
	}

	/** The time elapsed in milliseconds until the next whole beat.
	 * Returns (<tt>msbeat - beatLatch.elapsed()</tt>). */
	public final long getTimeUntilWholeBeat() {
		return (msbeat - beatLatch.elapsed());
	} 

	// ---------------------------- LATCH CLASS ---------------------------------
	
	class Latch {
		
		public Latch(int max) {
			this.maximum = max;
		}
		
		private int value = 0;
		private int maximum;
		private long lastCall;

		/**
		 * Wraps to 0 at maximum, so values stay in 0 to maximum-1; setValue bypasses this and may
		 * store -1.
		 */
		public synchronized void increment() {
			value++;
			if (value >= maximum) value = 0;
			lastCall = System.currentTimeMillis();
		}
		public void setValue(int newValue) { this.value = newValue; }
		public int getValue() { return value; }
		public final long elapsed() {
			return System.currentTimeMillis() - lastCall;
		}
	}

	// ---------------------------------------- MIDI CONTROL COMMANDS ---------------------------------------------
	
	public void noteOn(int ch, int n, int v) {
		channel[ch].noteOn(n,v);
	}
	
	public void noteOff(int ch, int n) {
		channel[ch].noteOff(n);
	}

} // end of class Player
