package jalrelio.sound;

import jalrelio.SongData;

/** Swing, delay and subdivision timing helpers for tracks */
public class Swing {
	
	public static int swingDynamic = 40;
	
	static double swingFraction = 0.6;
	
	/** Wait for the swung offbeat, then play the chord accented by swingDynamic */
	public static void playOffbeatChord(int[] chord, Track trck) {	
		int swlen = (int) (trck.player.msbeat * Swing.swingFraction); 	
		try { Thread.sleep(swlen); }
		catch (Exception e) { e.printStackTrace(); }

		trck.trackVelocity += swingDynamic;
		trck.changeNotes(chord);
		trck.trackVelocity -= swingDynamic;
	}
	
	
	/** Wait for the swung offbeat, then play the note accented by swingDynamic */
		public final static void playOffbeatNote(int n, Track trck) {
			int swlen = (int) (trck.player.msbeat * Swing.swingFraction);
					
			try { Thread.sleep(swlen); }
			catch (Exception e) { e.printStackTrace(); }

			trck.trackVelocity += swingDynamic;
			trck.changeNote(n);
			trck.trackVelocity -= swingDynamic;
		}
		
		/** Wait for a duplet: the swung offbeat, swingFraction of the beat. */
		public static void waitForDuplet(Track track) {
			int swlen = (int) (track.player.msbeat * Swing.swingFraction);
			try { Thread.sleep(swlen); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		/** Wait for a triplet: a third of the beat. */
		public static void waitForTriplet(Track track) {
			int tlen = track.player.msbeat / 3;
			try { Thread.sleep(tlen); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		public static void waitForQuadruplet(Track track) {
			int qlen = track.player.msbeat / 4;
			try { Thread.sleep(qlen); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		public static int msOut = 0;
		public static int b = 0;
		public static boolean sinusoidalRhythmVariation = false;
		public static boolean delayBeat = false;
		
		/** Wait for a whole beat, while obeying the following:
		  *@see #delayBeat
		  *@see #sinusoidalRhythmVariation
		  */
		public static void waitForWholeBeat(Track track){
			if (!delayBeat){
				Track.waitFor(track.player.beatLatch);
			} else {
				if (sinusoidalRhythmVariation) msOut += (int)(10*Math.sin((double)(b++)/6));
				long wait = Math.abs(track.player.getTimeUntilWholeBeat()+msOut);
				try { Thread.sleep(wait); }
				catch (Exception e) { e.printStackTrace(); }
				
			}
		}


/**@return time number t[] advanced by b beats. t is {bar, beatInBar} tuple
  *@param t time to advance.
  *@param b number of beats to advance.
*/
public final static int[] addBeatsToChordTime(int[] t, int b, SongData song) {
    int n[] = {t[0], t[1] + b};

    n[0] += n[1] / song.beatsPerBar;
    n[1] %= song.beatsPerBar;
    // pretend there's another bar of 0 beats at the end
    // so we don't repeat within 1 bar of the end
    n[0] %= song.length()[0] + 1;
    return n;
}

}
