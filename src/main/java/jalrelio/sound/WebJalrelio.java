/*
 * Applet that reads the chord chart named by its "Chart" parameter and builds a Player with
 * chords, bass, drums and a melodic soloist. On its own thread it rotates the soloist through sax,
 * trombone, piano and bass. The run loop counts passes through the chart by waiting on the
 * player's latches, stops the current soloist's thread, and then starts the next one. Loading
 * another chart stops the old player before starting a new one, then wakes any threads still
 * parked on the old player's latches.
 */
package jalrelio.sound;

import jalrelio.SongData;

import java.applet.Applet;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Random;

import javax.swing.JOptionPane;

public class WebJalrelio extends Applet implements Runnable{

  SongData song;
  Player player;
  BebopSolo solo2;
  MelodicSolo solo1;
  Track bassSolo;
  Track bassAccomp;
  Track drums;
  Thread thread;

  public void start() {
    running = true;
    restartPlaying();
    // A chart that can't be read has been reported, and there is nothing to play
    if (player == null) return;
    thread = new Thread(this);
    thread.start();
  }

  public void restartPlaying() {
    String s = getParameter("Chart");
    if (s == null) {
      // Thrown out of start, so no player and no rotation thread are created.
      throw new IllegalArgumentException("No chart file specified");
    }
    setChart(s);
  }

  void startNewPlayer() {
    player = new Player(song);
    player.editorPane = null;
    // The first melodic soloist is kept in solo1. currentSolo starts at 0 (SAX), so the run loop
    // stops this same track when the first rotation ends. bassAccomp is kept so a bass solo can
    // mute it.
    player.tracks = new Track[] {
	new Chords37(player),
	bassAccomp=new BassWith25(player),
	drums=new SimpleDrums(player),
	solo1=new MelodicSolo(player),
    };
    player.start();
  }





  public void stop() {
           running = false;
           stopPlaying();
        }
        public synchronized void stopPlaying() {
           if (player != null) player.stop();
           notify();
        }




	boolean running = true;

	Random r = new Random();
  double[] handVels = {1.5,1.5,0.5,3};
  int[] phraseLengths = {2,3,4};
  private static final int SAX = 66;
	private static final int BASS = 7;
	private static final int PIANO = 1;
	private static final int TROMBONE = 60;

	private static final int[] solos = { SAX, TROMBONE, PIANO, BASS };
	int currentSolo = 0;
	long soloTimeout = 10000; // ms to wait for a soloist's thread to finish
	int initBassVel;
	int cyclesPerSolo = 2;
  public void run(){
    try {
      // Waits once for an index change before the rotation loop begins.
      Track.waitFor(player.indexLatch);

      while (running) {
        Track.waitFor(player.beatLatch);
        Track.waitFor(player.indexLatch);

	// let the current soloist play for cyclesPerSolo passes, unless a change is requested; each
	// pass first leaves the chord it starts on, as index 0 would otherwise end it at once
	for (int i = 0; i < cyclesPerSolo && !changeInstrument; i++) {
		Track.waitFor(player.indexLatch);
		while (player.indexLatch.getValue() > 0 && !changeInstrument) {
			Track.waitFor(player.indexLatch);
		}
	}
	System.out.println("Changing Solo>>>");
	changeInstrument = false;

	// solos[currentSolo] names the instrument now playing, and both PIANO and SAX use solo1. The
	// solo1 join gives up after soloTimeout ms. The trombone and bass joins wait until their
	// thread ends.
	switch (solos[currentSolo]) {
		case PIANO:
		case SAX:
			solo1.trackActive = false;
			solo1.join(soloTimeout);
			break;
		case TROMBONE:
			solo2.trackActive = false;
			solo2.join();
			break;
		case BASS:
			bassSolo.trackActive = false;
			bassSolo.join();
			bassSolo.turnOffChord();
			// Restores the accompanying bass volume saved when the bass solo began.
			bassAccomp.trackVelocity = initBassVel;
			break;
		default:
			break;
	}

	// Cycles SAX, TROMBONE, PIANO, BASS and back to SAX.
	currentSolo++;
	currentSolo %= solos.length;

	switch (solos[currentSolo]) {
		case PIANO:
		case SAX:
			solo1 = new MelodicSolo(player);
			solo1.patchNumber = solos[currentSolo];
			solo1.start();
			break;
		case TROMBONE:
			solo2 = new BebopSolo(player);
			// nextDouble is in [0,1), so the index stays in bounds. For example, 0.6 times 4 is
			// 2.4, giving index 2 and a hand velocity of 0.5.
			solo2.handVelocity = handVels[(int) (handVels.length*r.nextDouble())];
			solo2.phraseLength = phraseLengths[(int) (phraseLengths.length*r.nextDouble())];
			solo2.trackVelocity = 75;
			solo2.patchNumber = TROMBONE;
			solo2.start();
			break;
		case BASS:
			// silence the accompanying bass while the bass solos
			initBassVel = bassAccomp.trackVelocity;
			bassAccomp.trackVelocity = 0;
			bassSolo = new SimpleBass(player);
			bassSolo.start();
			break;
		default:
			break;
	}
      }
      }
    catch(InterruptedException e){e.printStackTrace();}
  }


  public void setChart(String fileName){
    try {
    	trySetChart(fileName);
    } catch (Exception e) {
	e.printStackTrace();
	JOptionPane.showMessageDialog(null, e.toString(), "Error choosing chart", JOptionPane.ERROR_MESSAGE);
    }
  }

  protected void trySetChart(String fileName) {
    if (fileName == null) throw new IllegalArgumentException("Please specify a chart");

    try {
      // The chart is tried first as a local file, then as a URL relative to the code base, then as
      // a class resource. The first that reads wins. Only when all three fail are the traces
      // printed and the URL error rethrown.
      song = SongData.read(new FileInputStream(fileName));
    }
    catch (Exception e) {
    	try {
		song = SongData.read(new URL(getCodeBase(), fileName).openStream());
	} catch (Exception e2) {
		try {
			System.out.println("reading resource " + getClass().getResource(""));
			song = SongData.read(getClass().getResourceAsStream(fileName));
		} catch (Exception e3) {
			e.printStackTrace();
			e2.printStackTrace();
			e3.printStackTrace();
	   		throw new RuntimeException(e2.toString());
		}
	}
    }

    // The latches are captured here because startNewPlayer replaces player.
    Object oldBeatLatch = null, oldIndexLatch = null;

    if (player != null) {
    	oldBeatLatch = player.beatLatch;
    	oldIndexLatch = player.indexLatch;
    	player.stop();
	player.waitTillFinished(10000);
	// If the old player's thread is still alive after 10 s, no new player is started.
	if (player.thread.isAlive()) throw new RuntimeException("The drummer is being stubborn.");
    }

    startNewPlayer();

    // wake anything still waiting on the old player's latches
    if (oldBeatLatch != null) synchronized(oldBeatLatch) {
	oldBeatLatch.notifyAll();
    }
    if (oldIndexLatch != null) synchronized(oldIndexLatch) {
	oldIndexLatch.notifyAll();
    }
  }

  /**
   * Only sets the flag. The run loop sees it the next time it wakes on the index latch, which ends
   * the current soloist's passes early.
   */
  public void changeSolo() {
	changeInstrument = true;
  }
  boolean changeInstrument = false;
}
