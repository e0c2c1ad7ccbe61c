/*
 * Draws a scrollable on-screen piano of 126 keys and plays it through a MIDI synthesizer. The
 * instance initializer builds key outlines in small key units. setZoom scales them and places one
 * copy per key, and paint fills each copy with a color for its hover, press, disabled or held
 * state. Mouse presses and drags go through getKeyAt to keyDown and keyUp. Those send note on or
 * off on a channel picked by the temperament state, then notify every registered NoteListener. The
 * constructor opens the default synthesizer, and setMidiDevice can replace it later.
 */
package piano;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.swing.JPanel;
import javax.swing.Scrollable;

class PianoPanel extends JPanel implements Scrollable
{
  int  numKeys=126; // number of keys drawn
  /**
   * Key geometry in unscaled units that setZoom multiplies by xzoom and yzoom. blackCut and
   * blackCut2 set where the notches cut for black keys begin, and blackDepth is the depth of a
   * white key's full-width front strip.
   */
  int keyWidth=4, keyHeight=12, blackCut=3, blackCut2=3, blackDepth=4;
  double xzoom=8, yzoom=8;
  /**
   * shapeOrder maps a pitch class (key index % 12) to its outline, the same stubShape serving
   * every black key.
   */
  Shape
    whiteKeyShape,
    middleWhiteShape, mirroredWhiteShape, stubShape, shapeOrder[];
  boolean[]  whiteNotes;
  int[] xOffsets, yOffsets;
  Shape[] keyShape;
  GeneralPath[] keyPath;
  /**
   * Index of the key under the mouse, or -1 when the pointer is over no key.
   */
  int highlight;
  /**
   * enabled is indexed by pitch class (i%12), isHeld by key index.
   */
  boolean[] enabled, isHeld;
  /**
   * True while the highlighted key is sounding from a mouse press; paint then shows it red.
   */
  boolean pressed;
  Instrument[] instr;
  Color hoverW=new Color(255,255,150), hoverB=new Color(70,70,0),
    disabledW=new Color(170,170,255), disabledB=new Color(95,95,130);
  Stroke arrowStroke = new BasicStroke(3);
  Synthesizer synth;
  MidiChannel c;
  MidiChannel[] allChannels;
  boolean thru=true; // perform thru
  int base=0 ; // midi note for leftmost key
  private int[] bends = null; // microtonal adjustments
  private int vol=64, transpose=0, keyNote=0;
  /**
   * Each element is an int[] of {start key, end key, offset value} read by paintArrows.
   */
  Vector arrows = new Vector();

  HashSet listeners=new HashSet();

  {
    // The points trace (0,0),(4,0),(4,4),(3,4),(3,12),(0,12) and close at (0,0): a white key whose
    // right side is cut from y=4 to the back for the next black key. Unset entries stay 0.
    int[] outlineX=new int[7],
          outlineY=new int[7];
    outlineX[1] = keyWidth;
    outlineX[2] = keyWidth;
    outlineX[3] = blackCut;
    outlineX[4] = blackCut;
    outlineY[2] = blackDepth;
    outlineY[3] = blackDepth;
    outlineY[4] = keyHeight;
    outlineY[5] = keyHeight;
    whiteKeyShape = new Polygon (outlineX, outlineY,7);
    // Nine points give a key cut on both sides: x 0..4 in the front strip but only 1..3 behind
    // y=4.
    outlineX = new int[9];
    outlineY = new int[9];
    outlineX[1] = keyWidth;
    outlineX[2] = keyWidth;
    outlineX[3] = blackCut2;
    outlineX[4] = blackCut2;
    outlineX[5] = keyWidth-blackCut2;
    outlineX[6] = keyWidth-blackCut2;
    outlineY[2] = blackDepth;
    outlineY[3] = blackDepth;
    outlineY[4] = keyHeight;
    outlineY[5] = keyHeight;
    outlineY[6] = blackDepth;
    outlineY[7] = blackDepth;
    middleWhiteShape = new Polygon (outlineX, outlineY, 9);
    // Maps x to keyWidth-x, so the single notch moves to the left side, as used for E and B.
    AffineTransform mirror = AffineTransform.getTranslateInstance(keyWidth,0);
    mirror.concatenate( new AffineTransform(-1,0,0,1,0,0) );
    mirroredWhiteShape = mirror.createTransformedShape(whiteKeyShape);
    outlineX = new int[5];
    outlineY = new int[5];
    // Gives a block 2 units wide and 8 deep; yOffsets later shifts it back by blackDepth to span y
    // 4..12, the depth of the white keys' notches.
    outlineX[2] = 2*keyWidth-blackCut-blackCut2;
    outlineX[3] = 2*keyWidth-blackCut-blackCut2;
    outlineY[0] = blackDepth;
    outlineY[1] = keyHeight-blackDepth;
    outlineY[2] = keyHeight-blackDepth;
    stubShape = new Polygon(outlineX, outlineY, 5); // quadrilateral
    shapeOrder = new Shape[]{
        whiteKeyShape, stubShape, middleWhiteShape, stubShape,
        mirroredWhiteShape, whiteKeyShape, stubShape, middleWhiteShape,
        stubShape, middleWhiteShape, stubShape, mirroredWhiteShape
    };
    whiteNotes = new boolean[] {true,false,true,false,true,true,false,true,false,true,false,true};
    // Left edge of each pitch class within an octave; setZoom reads only the first twelve entries.
    xOffsets = new int[] {0,blackCut,keyWidth,keyWidth+blackCut,2*keyWidth,3*keyWidth,3*keyWidth+blackCut,4*keyWidth,4*keyWidth+blackCut,5*keyWidth,5*keyWidth+blackCut,6*keyWidth,7*keyWidth};
    yOffsets = new int[] {0,blackDepth, 0, blackDepth, 0, 0, blackDepth, 0, blackDepth, 0, blackDepth, 0, blackDepth};
    keyShape = new Shape[numKeys];
    keyPath = new GeneralPath[numKeys];
    highlight = -1;
    enabled = new boolean[12];
    isHeld = new boolean[numKeys];
    pressed = false;
  }

  /**
   * setZoom must run before getKeyAt or paint, since keyShape and keyPath hold nulls until it
   * fills them.
   */
  PianoPanel() {
    setZoom(75);
    Arrays.fill(enabled,true);
    setFocusable(true);
    // Tab and Shift-Tab are then delivered to this panel instead of moving focus.
    setFocusTraversalKeysEnabled(false);
    addMouseListener(new MouseAdapter(){
      public void mousePressed(MouseEvent e) {
        if(!hasFocus())
          requestFocusInWindow();
        int i=getKeyAt(e.getPoint());
        highlight=i;
        if(highlight>=0) {
          // A key whose pitch class is disabled is highlighted but sends no note.
          pressed = enabled[i%12];
          if(pressed) {
            keyDown(highlight);
          }
        } else {
          pressed=false;
        }
        repaint();
      }
      public void mouseReleased(MouseEvent e) {
        pressed=false;
        if(highlight>=0) {
          // On release, note off goes to whichever key is highlighted, whether or not it was
          // sounded.
          keyUp(highlight);
        }
        repaint();
      }
    });
    addMouseMotionListener(new MouseMotionAdapter(){
      public void mouseMoved(MouseEvent e) {
        int i=getKeyAt(e.getPoint());
        if(highlight!=i) {
          highlight=i;
          repaint();
        }
      }
      public void mouseDragged(MouseEvent e) {
        int i=getKeyAt(e.getPoint());
        if(highlight!=i) {
          // The old note stops before the new one starts; keyUp ignores -1 when the drag comes
          // from outside any key.
          keyUp(highlight);
          highlight=i;
          if(highlight>=0) {
            pressed=enabled[i%12];
            if(pressed) {
              keyDown(highlight);
            }
          } else {
            pressed=false;
          }
          repaint();
        }
      }
    } );
    // If getting or opening the synthesizer fails, c stays null; key presses still fire NoteEvents
    // but send no MIDI.
    try {
      synth = MidiSystem.getSynthesizer();
      setMidiDevice(synth);
      System.out.println("Default synth: " + synth);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void setMidiDevice(Synthesizer out) throws MidiUnavailableException {
    // Called from the constructor with synth itself, so it closes an open synth and then reopens
    // it. synth must be non-null.
    if(synth.isOpen())
      synth.close();
    synth=out;
    synth.open();
    c=synth.getChannels()[0];
    allChannels=synth.getChannels();
    // Requires at least 13 channels. Under a temperament, pitch class 9 then plays on channel 13
    // rather than channel 10, which General MIDI uses for percussion.
    allChannels[9]=allChannels[12]; // channel 10 = channel 13
    instr = synth.getAvailableInstruments();
  }

  public void finalize() throws Throwable {
	    if(synth.isOpen())
	      synth.close();
	    super.finalize();
  }

  /**
   * Later checks override earlier ones, so held red beats the disabled colors, which beat hover
   * and press colors.
   */
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2 = (Graphics2D)g;
    for(int i=0; i<numKeys; i++) {
      boolean isWhite=whiteNotes[i%12];
      Color color=(isWhite? Color.white : Color.black);
      if(i==highlight) {
        color= pressed ? Color.red : (isWhite ? hoverW : hoverB);
      }
      if(!enabled[i%12]) {
        color= isWhite ? disabledW : disabledB;
      }
      if(isHeld[i]) {
        color=Color.red;
      }
      g.setColor(color);
      g2.fill(keyPath[i]);
    }
    paintArrows(g);
  }

  void paintArrows(Graphics g) {
    for(int i=0; i<arrows.size(); i++) {
      int[] data = (int[])arrows.get(i);
      // An arrow from a key to itself would have no length, so it is skipped.
      if(data[0]==data[1]) continue;
      Rectangle
        k0 = keyPath[ data[0] ].getBounds(),
        k1 = keyPath[ data[1] ].getBounds();
      g.setColor(Color.blue);
      ((Graphics2D)g).setStroke(arrowStroke);
      // Example: data[2]=250 gives 25%20=5, so dy=-5 and both ends rise 5 px. Non-negative values
      // give -10..9.
      int dy = (data[2]/10 % 20)-10;
      int epx = k1.x+k1.width/2,
          epy = k1.y+k1.height/2 + dy,
          spx = k0.x+k0.width/2,
          dir = (epx>spx?1:-1);
      g.drawLine(spx, k0.y+k0.height/2+dy,
                 epx,
                 epy);
      g.drawLine(epx, epy, epx-dir*5,epy+5);
      g.drawLine(epx, epy, epx-dir*5,epy-5);
    }
  }

  /**
   * Returns the first key, in index order, whose scaled shape contains the point, or -1 if none
   * does.
   */
  int getKeyAt(Point p) {
    for(int i=0; i<numKeys; i++) {
      if( keyShape[i].contains(p) ) {
        return i;
      }
    }
    return -1;
  }

  /**
   * key must be 0..numKeys-1, or indexing keyPath throws.
   */
  public void repaint(int key) {
    repaint(  keyPath[key].getBounds() );
  }

  void setZoom(int percent) {
    // At 75% this is 9.0 pixels per unit across; yzoom stays 8.
    xzoom=percent*12/100.;
    // The negative y scale puts the key front (y=0) lower on screen than the back, which is at
    // the top: keys fill the yzoom*keyHeight pixels of the preferred height.
    AffineTransform t = AffineTransform.getScaleInstance(xzoom, -yzoom);
    t.translate(0, -keyHeight );
    for(int i=0; i<numKeys; i++) {
      // Key i starts at i/4 + xOffsets[i%12] + 28*(i/12) units, so keys drift right by a quarter
      // unit per index. Key 12 lands at 3+0+28=31 units, which is 279 px at xzoom 9.
      keyShape[i]=t.createTransformedShape(
        AffineTransform.getTranslateInstance(
          i/4. + xOffsets[i%12] + keyWidth*7*(i/12),
          yOffsets[i%12]
        ).createTransformedShape(shapeOrder[i%12])
      );
      GeneralPath p=new GeneralPath(keyShape[i]);
      p.setWindingRule(GeneralPath.WIND_NON_ZERO);
      keyPath[i]=p;
    }
    // At 75% the width is (36+1)*126*7/12 = 2719 px and the height is 8*12 = 96 px.
    Dimension s = new Dimension(
      (int)((keyWidth*xzoom+1) * numKeys *7./12.),
      (int)(yzoom*keyHeight)
    );
    setPreferredSize(s);
    setSize(s);
    repaint();
  }

  public void keyUp(int i, boolean midiOutput) {
    // -1 arrives from mouse release or drag when no key is highlighted.
    if(i<0) return;
    MidiChannel pc=c;
    if(bends != null) {
      // With a temperament set, each pitch class counted from the key plays on its own channel,
      // which carries that class's bend; keyNote 2 sends key 2 to channel 0. The channel comes
      // from the key index alone, while the note sent also adds base and transpose.
      pc = allChannels[ (i-keyNote+12)%12 ];
    }
    if(midiOutput && pc!=null) {
      // The sent note is key index + base + transpose, with no check against the MIDI range; key
      // 60 with base 0 and transpose 2 sends 62.
      pc.noteOff(i+base+transpose);
    }
    fireNoteEvent(i,false,0);
  }

  public void keyUp(int i) {
    keyUp(i,true);
  }

  /**
   * No negative check here; the mouse handlers call this only with a key index of 0 or more.
   */
  public void keyDown(int n, int v, boolean midiOutput) {
    MidiChannel pc=c;
    if(bends != null) {
      pc = allChannels[ (n-keyNote+12)%12 ];
    }
    if(midiOutput && pc!=null) {
      pc.noteOn(n+base+transpose, v);
    }
    fireNoteEvent(n,true, v);
  }

  public void keyDown(int i) {
    // Velocity comes from vol, and thru decides whether MIDI is sent.
    keyDown(i, getVol());
  }

  public void keyDown(int n, int v) {
    keyDown(n,v,thru);
  }

  /**
   * bends needs at least 12 entries, each added to the 8192 center of the 14-bit pitch bend; -410
   * gives 7782. null resets all twelve to center. The program of c is also copied to every
   * tempered channel, and allChannels must already exist.
   */
  public void setTemperament(int[] t) {
    bends=t;
    for(int i=0; i<12; i++) {
      if(bends!=null) {
        allChannels[i].setPitchBend(8192+bends[i]);
      } else {
        allChannels[i].setPitchBend(8192);
      }
      allChannels[i].programChange( c.getProgram() );
    }
  }

  /**
   * Height follows the viewport but width does not, so the panel scrolls only horizontally.
   */
  public boolean getScrollableTracksViewportHeight() {
    return true;
  }

  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  public java.awt.Dimension getPreferredScrollableViewportSize() {
    return null;
  }
  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation, int direction) {
    // One step moves seven key widths, 7*37 = 259 px at 75%.
    return 7*(int)(keyWidth*xzoom+1);
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect,
                                        int orientation, int direction) {
    return (int)(keyWidth*xzoom+1);
  }

  public int getVol() {
    return vol;
  }

  public void setVol(int vol) {
    this.vol = vol;
  }

  public int getTranspose() {
    return transpose;
  }

  public void setTranspose(int transpose) {
    this.transpose = transpose;
  }

  public void setKeyNote(int keyNote) {
    this.keyNote = keyNote;
  }

  public int getKeyNote() {
    return keyNote;
  }

  public void programChange(int bank, int program) {
    c.programChange(bank, program);
    setTemperament(bends); // also changes the programs for the other 11 channels
  }

  public void addNoteListener(NoteListener listener) {
    listeners.add(listener);
  }

  public void removeNoteListener(NoteListener listener) {
    listeners.remove(listener);
  }

  /**
   * One NoteEvent is shared by all listeners, called in HashSet order; note off carries velocity
   * 0.
   */
  public final void fireNoteEvent(int note, boolean on, int vel) {
    if(listeners.isEmpty())
      return;
    NoteEvent e = new NoteEvent(note, on, vel);
    for(Iterator i=listeners.iterator();
        i.hasNext();) {
      if(on) {
        ((NoteListener)i.next()).noteOn(e);
      } else {
        ((NoteListener)i.next()).noteOff(e);
      }
    }
  }

  /**
   * Returns the indices of held keys in ascending order, and an empty array when none are held.
   */
  public int[] getCurrentNotes() {
    Vector notes=new Vector();
    for(int i=0; i<numKeys; i++) {
      if(isHeld[i]) {
        notes.add( new Integer(i) );
      }
    }
    int[] q = new int[notes.size()];
    for(int i=0; i<q.length; i++) {
      q[i]= ((Integer)notes.get(i)).intValue();
    }
    return q;
  }
}
