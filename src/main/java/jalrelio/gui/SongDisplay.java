/*
 * Draws a SongData's chords as boxes along a timeline measured in bars, in a window zoom bars wide
 * centred on pos. A daemon thread eases pos toward targetpos every 100 ms, splitting the position
 * into whole bars and a pixel offset dpos, then recomputes the bar width and repaints. A mouse
 * press maps the x position back to a time and a chord index and selects it. Each selection change
 * is sent to listeners as an ActionEvent with the command "Selected".
 */
package jalrelio.gui;

import jalrelio.Chord;
import jalrelio.SongData;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class SongDisplay extends JPanel {

    SongData song;

    int ddx; // width of a beat on screen

    volatile double dx; // width of a bar on screen

    public SongDisplay() {
        this.setBackground(Color.white);
        addMouseListener(ml);
        // A daemon, so a display left behind keeps no program running
        scroller.setDaemon(true);
        scroller.start();
    }

    public SongData getSong() {
        return song;
    }

    public void setSong(SongData s) {
        song = s;
        setSelected(-1);
    }

    int hinset = 1;

    public void paint(Graphics g) {

        super.paint(g);

        if (song == null)
            return;
        // Window edges are in bars. A start before bar 0 gives index -1, so drawing begins at
        // chord 0 at time zero; otherwise at the start of the chord playing at the left edge. An
        // end past the song gives -2, so drawing stops at the last chord.
        int[] starttime = new int[] { pos - zoom / 2, 0 };
        int[] endtime = new int[] { pos + zoom / 2, 0 };
        int startindex = song.chordIndexAtTime(starttime);
        int endindex = song.chordIndexAtTime(endtime);
        if (startindex == -1)
            startindex = 0;
        // Drawing starts at the start of the first visible chord, which can lie left of the
        // window.
        starttime = song.totalTimeToChord(startindex);
        if (endindex == -2)
            endindex = song.size() - 1;
        for (int i = startindex; i <= endindex; i++) {
            if (i < 0)
                continue;
            // draw rect for event
            if (i == selected)
                g.setColor(Color.cyan);
            else
                g.setColor(Color.yellow);
            int[] lenofevent = song.timeOfChord(i);

            // Beats are not carried into bars here; timeToX divides beats by beatsPerBar, so 2:3
            // plus 0:2 gives 2:5, read as 3.25 bars with 4 beats to a bar.
            int[] endofevent =
                    new int[] { starttime[0] + lenofevent[0],
                            starttime[1] + lenofevent[1] };
            int x1 = timeToX(starttime);
            int x2 = timeToX(endofevent);
            // A length of -1,-1 marks a chord lasting to the song's end, drawn to the panel's
            // right edge.
            if (lenofevent[0] == -1 && lenofevent[1] == -1)
                x2 = getWidth();
            g.fillRect(x1, 0, x2 - x1, getHeight() - 1);
            g.setColor(Color.darkGray);
            g.drawRect(x1, 0, x2 - x1, getHeight() - 1);
            Chord chord = song.getChord(i);

            // draw event text
            g.setColor(Color.black);
            g.drawString(chord.getSymbol(), timeToX(starttime), getHeight()
                    - 10);
            starttime[0] += lenofevent[0];
            starttime[1] += lenofevent[1];
        }
        // draw bar lines
        g.setColor(Color.gray);
        // Draws zoom + 1 lines, dx apart and shifted by dpos; labels are 1-based and drawn only
        // when a bar is wider than 20 pixels.
        for (int i = 0; i <= zoom; i++) {
            int xx = (int) (i * dx + dpos);
            g.drawLine(xx, 0, xx, getHeight());
            int barno = i + pos - zoom / 2;
            if (barno < 0)
                continue;
            if (dx > 20)
                g.drawString(String.valueOf(barno + 1), xx, 10);
        }

    }

    /**
     * The window's left edge is bar pos - zoom/2: with pos 5, zoom 10 and 4 beats to a bar, time
     * 2:2 gives 2.5 / 10 = 0.25 of the width, plus dpos.
     */
    public int timeToX(int[] time) {
        double frac =
                (time[0] - (pos - zoom / 2) + (double) time[1]
                        / song.beatsPerBar)
                        / (double) zoom;
        return dpos + (int) (getWidth() * frac);
    }

    /**
     * Inverse of timeToX, truncated to whole beats; positions at or before bar 0 give -1,-1, which
     * chordIndexAtTime answers with -1.
     */
    public int[] xToTime(int x) {
        double frac = (x - dpos) / (double) getWidth();
        double r = pos - zoom / 2 + (frac * zoom);
        int[] p = new int[2];
        if (r > 0) {
            p[0] = (int) r;
            p[1] = (int) ((r - p[0]) * song.beatsPerBar);
        } else {
            p[0] = -1;
            p[1] = -1;
        }
        return p;
    }

    /**
     * Recomputes the bar and beat widths after a zoom or scroll change; nothing happens until a
     * song is set.
     */
    void moved() {
        if (song != null) {
            dx = (double) getWidth() / zoom;
            ddx = (int) (dx / song.beatsPerBar);
            repaint();
        }
    }

    Thread scroller = new ScrollThread(this);

    /**
     * d is a velocity and x the fractional position in bars. Moving from x 0 toward target 10, d
     * becomes 4 * 0.4 = 1.6, then (1.6 + 3.36) * 0.4, about 1.98, so x goes 1.6, 3.58 and closes
     * in.
     */
    static class ScrollThread extends Thread {
        boolean running;
        double d;
        double x;
        final SongDisplay songDisplay;

        public ScrollThread(SongDisplay display) {
            super("Scroller");
            songDisplay = display;
            running = true;
            d = 0;
            x = songDisplay.pos;
        }

        public synchronized void run() {
            while (running) {
                d += (songDisplay.targetpos - x) * 0.4;
                d *= 0.4;
                x += d;
                songDisplay.pos = (int) x;
                // Whole bars go to pos and the leftover fraction, negated, to dpos in pixels: x
                // 3.5 with 50-pixel bars gives pos 3 and dpos -25, shifting the drawing left
                // between bars.
                songDisplay.dpos =
                        -(int) ((x - songDisplay.pos) * songDisplay.dx);
                songDisplay.moved();
                try {
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public MouseListener ml = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            int[] p = xToTime(e.getX());
            int index = song.chordIndexAtTime(p);
            // Both -1, before the song, and -2, past its end, mean there is no chord under the
            // pointer.
            if (index == -1 || index == -2)
                setSelected(-1);
            else
                setSelected(index);
            repaint();
        }
    };

    int zoom = 10;

    volatile int pos = 0;

    volatile int dpos = 0;

    int selected = -1;

    volatile int targetpos;

    public void setZoom(int z) {
        zoom = z;
        moved();
    }

    public int getZoom() {
        return zoom;
    }

    public void setPos(int p) {
        // Only the target is set; pos follows over the scroller's next ticks, so getPos may lag
        // behind.
        targetpos = p;
    }

    public int getPos() {
        return pos;
    }

    ActionListener al = null;

    public void addActionListener(ActionListener al2) {
        al = AWTEventMulticaster.add(al, al2);
    }

    public void removeActionListener(ActionListener al2) {
        al = AWTEventMulticaster.remove(al, al2);
    }

    public void setSelected(int index) {
        // Sends "Selected" to the listeners on every call, even when the index is unchanged.
        selected = index;
        if (al != null)
            al.actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED,
                    "Selected"));
    }

    public int getSelected() {
        return selected;
    }

}
