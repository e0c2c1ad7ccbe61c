/*
 * Draws phrases as stepped lines of note value against time on a white grid panel; rests break the
 * line. addPhrase and removePhrase change the shared phrases vector and repaint. paint draws the
 * grid first, so the phrase lines sit on top of it.
 */
package jalrelio.learning;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.JPanel;

public class PhraseDisplay extends JPanel {
	
	public PhraseDisplay() {
		setBackground(Color.white);
	}
	
	Vector phrases = new Vector();

	public void addPhrase(Phrase p) {
		phrases.add(p);
		repaint();
	}
	
	public void removePhrase(Phrase p) {
		phrases.remove(p);
		repaint();
	}
	Color[] cols = new Color[] {Color.blue, Color.red, Color.orange ,Color.magenta};

	public void paint(Graphics graphics) {
		super.paint(graphics);
		
		Graphics2D g = (Graphics2D)graphics;
		paintGrid(g);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		// These are set after paintGrid, so the grid keeps the default thin, unsmoothed stroke,
		// and only phrase lines are 3 pixels wide and antialiased.
		g.setStroke( new BasicStroke( 3.0f ));

		for(int i=0;i<phrases.size();i++) {
			// Colours cycle by position in the vector, so the fifth phrase is blue again.
			g.setColor(cols[i%cols.length]);
			Phrase p = (Phrase)phrases.get(i);
			paintPhrase(p, g);
		}		
	}
	
	float xscale = 10.0f, yscale = 1.0f;

	private void paintPhrase(Phrase p, Graphics g) {
		int x = 0;
		Point lastPoint = null;
		for(int i=0;i<p.notes.length;i++) {
			if(p.notes[i]==Phrase.REST) {
				// Rest: advance without drawing and break the line
				x += (int)(p.durations[i]*xscale);
				lastPoint = null;
			} else {
				// A larger note value gives a larger y, which Swing draws further down the panel.
				Point newPoint = new Point(x, (int)(p.notes[i]*yscale));
				// The first note, and any note after a rest, has no line joining it to an earlier
				// one.
				if(lastPoint == null) 
					lastPoint = newPoint;
				else {
					g.drawLine(lastPoint.x, lastPoint.y, newPoint.x, newPoint.y);
					lastPoint = newPoint;
				}
				x += (int)(p.durations[i]*xscale);
				// Each note is a horizontal segment of duration*xscale pixels, so duration 2 gives
				// 20 pixels. The line drawn above joins it to the previous note.
				newPoint = new Point(x, lastPoint.y);
				g.drawLine(lastPoint.x, lastPoint.y, newPoint.x, newPoint.y);
				lastPoint = newPoint;
			}
		}
	}
	
	int xfreq = 4, yfreq = 12;
	private void paintGrid(Graphics g) {
		// Vertical lines fall every xscale pixels, and every xfreq-th line is darker: 10 and 4
		// give a dark line each 40 pixels. Horizontal lines fall every yscale*yfreq pixels, which
		// is 12 by default.
		int nx = (int)(getWidth()/xscale);
		for(int i=0;i<nx;i++) {
			int x = (int)(i*xscale);
			if(i%xfreq==0)
				g.setColor(Color.darkGray);
			else
				g.setColor(Color.lightGray);
			g.drawLine(x, 0, x, getHeight());
		}
		
		int ny = (int)(getHeight()/yscale/yfreq);
		for(int i=0;i<ny;i++) {
			int y = (int)(i*yscale*yfreq);
			g.setColor(Color.lightGray);
			g.drawLine(0, y, getWidth(), y);
		}
		
	}
	
	public Dimension getPreferredSize() {
		float len = 0;
		for(int i=0;i<phrases.size();i++) {
			len = Math.max(
					((Phrase)phrases.get(i)).getTotalDuration(),len);
		}
		// The width fits the longest phrase, so a total duration of 30 gives 300 pixels. The
		// height is 256*yscale.
		return new Dimension((int)(len*xscale), (int)(256*yscale));
	}
	
}
