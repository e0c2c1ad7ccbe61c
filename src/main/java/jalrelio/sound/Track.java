/*
 * Base class for a track thread. It runs initialiseTrack, then blocks on the player's bar latch,
 * then calls processLoop again and again while the player is playing and trackActive stays true.
 * Last, it silences whatever it still holds. notesOn records each transposed note sent to noteOn,
 * so turnOffChord can send the matching noteOffs. Every change method turns the old notes off
 * before turning new ones on, so a track sounds one chord at a time.
 */
package jalrelio.sound;

import jalrelio.Chord;

import java.util.Vector;

public abstract class Track extends Thread{
  public Player player;
  int channelNumber;
  public int trackVelocity=100;
  public int trackTranspose=60;
  Vector notesOn=new Vector();

  public Track(String name, Player p){
    super(name);
    this.player=p;
  }
  
  public void run(){
    try{initialiseTrack();
    synchronized(player.barLatch){
      // The notify runs while the bar latch's monitor is held, and that monitor is only released
      // inside the wait. So a notifyAll on the latch by the player cannot fall between this signal
      // and the wait.
      synchronized(this){System.out.println("wait for bar latch...");this.notifyAll();}
      waitFor(player.barLatch);
    }
    System.out.println("latched");
    while (player.playing&&trackActive)processLoop();
    }catch(Exception e){e.printStackTrace();}
    // Reached when the loop ends or after an exception, so a finished track leaves no notes
    // sounding.
    turnOffChord();
  }
  
  public abstract void processLoop();

  public abstract void initialiseTrack();
  
  public boolean trackActive=true;

  /**
   * An interrupt is printed and the method returns as if it had been woken.
   */
  public static void waitFor(Object o){
    try{synchronized(o){o.wait();}}catch(InterruptedException e){e.printStackTrace();}
  }
  


/**Wait for a fraction of a beat.*/
public void waitForFraction(double b){
	try{Thread.sleep((int)(b*player.msbeat));}
	catch(Exception e){e.printStackTrace();}
}
  
  /**Change the notes playing*/
 public void changeNotes(int[] notes){turnOffChord();turnOnChord(notes);}


/**Change the chord playing*/
public void changeChord(Chord c){turnOffChord();turnOnChord(c);}
  
  public void changeNote(int n){turnOffChord();turnOnChord(new int[]{n});}
  
  
  public final void turnOffChord(){
	for(int i=0; i<notesOn.size(); i++)
	  player.noteOff(channelNumber, ((Integer)(notesOn.get(i))).intValue());
    notesOn.removeAllElements();
  }

  final void turnOnChord(int notes[]){
    for(int i=0;i<notes.length;i++){
      // Each note is offset by trackTranspose. With the default 60, chord note 4 plays MIDI note
      // 64. Velocity is capped at 127, so accents added on top of trackVelocity stay in MIDI
      // range.
      int n=notes[i]+trackTranspose;
      notesOn.add(new Integer(n));
      player.noteOn(channelNumber,n,Math.min(trackVelocity,127));
    }
  }

  final void turnOnChord(Chord c){
      int cn[]=c.getChordNotes();
      turnOnChord(cn);
  }
}
