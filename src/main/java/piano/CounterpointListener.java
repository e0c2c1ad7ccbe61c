/*
 * Note-on and note-off events are turned into voice-leading guesses: which newly pressed note
 * continues each released note. Presses are queued as unclaimed and unpaired; each release is
 * paired with its start and schedules a ClaimSequel after sequelDelay ms. ClaimSequel picks a
 * successor and records a Change linking release to successor. Recent Changes are compared for
 * similar motion in different voices, and parallel bad intervals are reported. Text and arrow data
 * go to the ActionListener; with none set, messages are dropped. reset() empties all tracking
 * state.
 */
package piano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Reports tracking information to a text window.
 */
public class CounterpointListener implements NoteListener {
	/**
	 * recentlyReleased holds releases whose ClaimSequel has not fired yet; unclaimedPressed holds
	 * presses no release has taken. sequelDelay is the wait in ms.
	 */
	Vector recentlyReleased=new Vector();
	Vector unclaimedPressed=new Vector();
	int sequelDelay=400;
	
	public void noteOn(NoteEvent e) {
		unclaimedPressed.add(e);
		// add to list of unclaimed starts
        unpairedStarts.add(e);
	}
	
	public void noteOff(NoteEvent e) {
		recentlyReleased.add(e);
		// match to most recent unpaired start
        for (int i=0;i<unpairedStarts.size();i++) {
            NoteEvent st=(NoteEvent) unpairedStarts.get(i);
            if (st.note==e.note) {
                endOfNote(st,e);
                unpairedStarts.remove(i--);
            }
        }
		Timer t=new Timer(sequelDelay,new ClaimSequel(e));
		t.setRepeats(false);
		t.setInitialDelay(sequelDelay);
		t.start();
	}
	
	class ClaimSequel implements ActionListener {
		NoteEvent releasedNote;
		
		ClaimSequel(NoteEvent releasedNote) {
			super();
			this.releasedNote=releasedNote;
		}
		
		public void actionPerformed(ActionEvent e) {
            // remove expired pressed events
            for (int i=0;i<unclaimedPressed.size();i++) {
                NoteEvent x=(NoteEvent) unclaimedPressed.get(i);
                if (releasedNote.createTime>x.createTime+sequelDelay) {
                    unclaimedPressed.remove(i--);
                }
                else if (releasedNote.note==x.note && releasedNote.createTime>x.createTime) {
                    unclaimedPressed.remove(i--);
                }
            }
			NoteEvent chosenSequel=null;
			Vector candidates=(Vector) unclaimedPressed.clone();
			    
            // a candidate that started before the released note began can't be its continuation
            for (int i=0;i<candidates.size();i++) {
                NoteEvent x=(NoteEvent) candidates.get(i);
                // A candidate pressed at or before the released note's own start is removed.
                NoteEvent myStart=(NoteEvent) startFromEnd.get(releasedNote);
                if (myStart!=null && myStart.createTime>=x.createTime) {
                    candidates.remove(i--);
                }
            }

            
			// When candidates match pending releases one for one, both are sorted by pitch and
			// paired by rank. Releases 60 and 64 with candidates 62 and 65: 64 has rank 1, so it
			// takes 65.
			if (candidates.size()==recentlyReleased.size()) {
    			// match notes by pitch order
				Vector recR=(Vector) recentlyReleased.clone();
                Collections.sort(candidates,noteComparator);
                Collections.sort(recR,noteComparator);
				int i=recR.indexOf(releasedNote);
				if (i>=0) {
					chosenSequel=(NoteEvent) candidates.get(i);
				}
			} else {
				// prefer the candidate closest in pitch
				int[] scores=new int[candidates.size()];
				for (int i=0;i<candidates.size();i++) {
					NoteEvent sq=(NoteEvent) candidates.get(i);
                    int tmp;
                    scores[i]+=127 - ((tmp=(sq.note - releasedNote.note)) * tmp);
				}
				int hiscore=Integer.MIN_VALUE;
				NoteEvent hiscorer=null;
				for (int i=0;i<scores.length;i++) {
					if (scores[i]>hiscore) {
						hiscore=scores[i];
						hiscorer=(NoteEvent) candidates.get(i);
					}
				}
				chosenSequel=hiscorer;
			}
			// Removing the chosen press stops later releases from claiming it. The release always
			// leaves recentlyReleased, whether or not a successor was found.
			if (chosenSequel!=null)
				unclaimedPressed.remove(chosenSequel);
			recentlyReleased.remove(releasedNote);
			if (chosenSequel!=null) {
				// dispatch
                foundNextNote(releasedNote, chosenSequel);
			}
		}

        /**
         * The pair is reported by pitch class (note % 12). It is then checked against every Change
         * made within changeExpiry ms. Older Changes are pruned as the loop passes them.
         */
        private void foundNextNote(NoteEvent releasedNote, NoteEvent chosenSequel) {
            message(PianoApp.keyName[releasedNote.note%12]+"-"+PianoApp.keyName[chosenSequel.note%12]+", ", releasedNote, chosenSequel);
            int currtime=(int)System.currentTimeMillis();
            // Look for bad motions
            for (int i=0;i<recentChanges.size();i++) {
                Change c=(Change)recentChanges.get(i);
                if (currtime>c.time+changeExpiry) {
                    // too old, remove from list
                    recentChanges.remove(i--);
                }
                else {
                    // still within window, check for sign
                    int ch1=chosenSequel.note-releasedNote.note;
                    int ch2=(c.to.note-c.from.note);
                    // Motions in the same direction (or both unchanged) from two different voices
                    // are checked. If the interval is unchanged, it is reported as parallel;
                    // otherwise only the ending interval is tested. The interval reduced by
                    // ChordAnalyser.toDeg must appear in badIntervals.
                    if (sign(ch1)==sign(ch2)) {
                        // check for same line
                        if (!areSameVoice(releasedNote,c.from)) {
                            // two different voices
                            int i1=Math.abs(chosenSequel.note-c.to.note);
                            int i2=Math.abs(releasedNote.note-c.from.note);
                            if (i1 == i2) {
                                // Parallel
                                if (ChordAnalyser.indexOf(ChordAnalyser.toDeg(i2), badIntervals) >= 0) {
                                    message(" *Parallel "+intervals[ChordAnalyser.toDeg(i2)]+"*");
                                }
                            }
                            else {
                                // Not parallel
                                if (ChordAnalyser.indexOf(ChordAnalyser.toDeg(i1), badIntervals) >= 0) {
                                    message("Parallel voicing ending on a "+intervals[ChordAnalyser.toDeg(i1)]);
                                }
                            }
                        }
                    }
                }
            }
            // The new Change joins the window for later comparisons, and its constructor registers
            // it in both change maps.
            recentChanges.add(new Change(releasedNote,chosenSequel,currtime));
        }

        boolean areSameVoice(NoteEvent off1, NoteEvent off2) {
            // use the startFromEnd and changeFromEnd maps to track backwards to see if there is a change from the grandparent
            return recurseSameVoice(off1, off2, off1, off2);
        }
    
        /**
         * Each chain steps back one link: from the release to its start, to the Change that
         * produced that start, to that Change's earlier release. If either chain reaches the other
         * original release, both belong to one voice. Recursion ends with false once both chains
         * run out of links.
         */
        boolean recurseSameVoice(NoteEvent o1, NoteEvent o2, NoteEvent n1, NoteEvent n2) {
            NoteEvent newoff1=null, newoff2=null;
            if (n1!=null) {
                // check if same as o2
                NoteEvent s1=(NoteEvent) startFromEnd.get(n1);
                if (s1!=null) {
                    Change c1=(Change)changeFromEnd.get(s1);
                    if (c1!=null) {
                        newoff1=c1.from;
                        if (o2==newoff1) return true;
                    }
                }
            }
            if (n2!=null) {
                // check if same as o1
                NoteEvent s2=(NoteEvent) startFromEnd.get(n2);
                if (s2!=null) {
                    Change c2=(Change)changeFromEnd.get(s2);
                    if (c2!=null) {
                        newoff2=c2.from;
                        if (o1==newoff2) return true;
                    }
                }
            }
            if (newoff1==null && newoff2==null) return false;
            return recurseSameVoice(o1,o2,newoff1,newoff2);
        }

        /**
         * Links a release to its chosen successor. changeFromEnd is keyed by the successor press
         * and changeFromStart by the release.
         */
        class Change {
            NoteEvent from;
            NoteEvent to;
            int time;
            Change(NoteEvent from, NoteEvent to, int time) {
                this.from=from;
                this.to=to;
                this.time=time;
                changeFromEnd.put(to,this);
                changeFromStart.put(from,this);
            }
        }
	}
	
    Vector unpairedStarts=new Vector();
    void endOfNote(NoteEvent st, NoteEvent fin) {
        endFromStart.put(st,fin);
        startFromEnd.put(fin,st);
        
    }
    HashMap endFromStart=new HashMap();
    HashMap startFromEnd=new HashMap();

    // Map<NoteEvent to,Change>
    HashMap changeFromEnd=new HashMap();
    HashMap changeFromStart=new HashMap();
    Vector recentChanges=new Vector();
    /**
     * Window in ms within which two motions count as simultaneous.
     */
    int changeExpiry=100;
    /**
     * Entries index into intervals, for example 7 is "Fifth" and 0 is "Octave".
     */
    int[] badIntervals={0,1,2,5,7,10,11};
    String[] intervals={"Octave","Minor second","Second","Minor third","Major third","Fourth","Tritone","Fifth","Minor sixth","Major sixth","Minor seventh","Major seventh"};
    
	void reset() {
        endFromStart=new HashMap();
        startFromEnd=new HashMap();
        changeFromEnd=new HashMap();
        changeFromStart=new HashMap();
        recentChanges=new Vector();
        unpairedStarts=new Vector();
		recentlyReleased = new Vector();
		unclaimedPressed = new Vector();
	}
	/**
	 * Returns 1 if the given value is positive, -1 if negative, or zero if zero
	 */
	public final static int sign(int value) {
		return value == 0 ? 0 : value > 0 ? 1 : -1;
	}
	
	/**
	 * Compares the note values
	 */
	Comparator noteComparator=new Comparator() {
		public int compare(Object o1,Object o2) {
			if (o1 instanceof NoteEvent && o2 instanceof NoteEvent) {
				return ((NoteEvent)o1).note-((NoteEvent)o2).note;
			} else {
				throw new IllegalArgumentException("Can't compare "+o1+" with "+o2);
			}
		}
	};
	
    // Arrow Display
    
    int arrowDelay=500;
    
    ActionListener al=null;
    public void setActionListener(ActionListener al) {
        this.al=al;
    }
    
    public void message(String s) {
        if (al!=null) {
            al.actionPerformed(new ActionEvent(this,0,s));
        }
    }
    
    /**
     * The event source is an int array: from pitch, to pitch, and an expiry time arrowDelay ms
     * ahead. CounterpointPanel recognizes that source and draws an arrow.
     */
    public void message(String s, NoteEvent from, NoteEvent to) {
        int[] data={from.note,to.note,(int)(System.currentTimeMillis()+arrowDelay)};
        if (al!=null) {
            al.actionPerformed(new ActionEvent(data,0,s));
        }
    }
}
