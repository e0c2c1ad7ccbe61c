/*
 * Turns the edited timbre into sound and plays it as a held note for pitches 0 to 127. noteOn
 * writes the editor fields back, computes two seconds of 16-bit mono samples from the harmonics
 * with createNote, and loops them on a Clip until noteOff stops and closes it. currentNotes keeps
 * one clip per pitch, so a repeated noteOn replaces the sounding one. Harmonic expressions are
 * evaluated sample by sample through value, which sets t and x first.
 */
package piano;

import evaluator.Expression;
import evaluator.MathException;
import evaluator.ObjectPath;
import evaluator.StackException;
import evaluator.Variable;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel displaying a timbre editor that can be used as a virtual piano
 */
public class TimbrePanel extends JPanel {
    public static void main(String[] args) {
        final TimbrePanel tp = new TimbrePanel();
        JFrame f = new JFrame();
        JButton button = new JButton("Test");
        f.getContentPane().add(tp, BorderLayout.CENTER);
        f.getContentPane().add(button, BorderLayout.SOUTH);
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Pitch 64 is tuned to 440 Hz by createNote.
                tp.noteOn(64,64);
            }
            public void mouseReleased(MouseEvent e) {
                tp.noteOff(64);
            }
        });
        f.pack();
        f.setVisible(true);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    
    /**
     * @see TimbreEditorPane
     */
    public TimbrePanel() {
            // Uses whichever mixer AudioSystem lists first.
            mix = AudioSystem.getMixer(AudioSystem.getMixerInfo()[0]);
        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
        ObjectPath.setRoot( new Object[]{Math.class});
    }
    
    TimbreEditorPane editor = new TimbreEditorPane();
    
    /**
     * Every buffer is 22050 samples per second, 16-bit, signed and little-endian; noteOn adds one
     * channel.
     */
    int SAMPLE_RATE = 22050;
    int SAMPLE_BITS = 16;
    boolean SIGNED = true;
    boolean BIGENDIAN = false;
    /**
     * Frequency of pitch 64; each pitch step is a semitone, so f0 = 440·2^((pitch−64)/12).
     */
    double A440 = 440.0;
    
    Mixer mix;
    /**
     * One slot per pitch 0 to 127.
     */
    Clip[] currentNotes = new Clip[128];

    
    protected void noteOn(int pitch, int volume) {
        // don't allow multiple sounds for the same pitch
        if (currentNotes[pitch]!=null) noteOff(pitch);
        // store the edited harmonic's fields, as Update does, so the note is what they show
        editor.updateaction.actionPerformed(null);
        // create sound buffer
        byte[] pBuffer = null;
        try {
            pBuffer = createNote(pitch, 2.0, editor.getHarmonics()).wave;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Unable to produce note because of "+e);
            e.printStackTrace();
            return;
        }

        try {
            // The 2 s buffer, 44100 samples or 88200 bytes, loops until noteOff.
            currentNotes[pitch] = (Clip)mix.getLine(
                    mix.getSourceLineInfo(
                    new Line.Info(Clip.class))[0]
            );
            AudioFormat af = new AudioFormat(SAMPLE_RATE, SAMPLE_BITS, 1, SIGNED, BIGENDIAN);
            currentNotes[pitch].open(af, pBuffer, 0, pBuffer.length);
            currentNotes[pitch].loop(Clip.LOOP_CONTINUOUSLY);
        } catch (Exception e) {
            e.printStackTrace();
            silent = true;
            JOptionPane.showMessageDialog(this, "Unable to play note because of "+e);
        }
        
    }
    
    protected void noteOff(int pitch) {
        if (currentNotes[pitch]!=null) {
            if (currentNotes[pitch].isActive()) currentNotes[pitch].stop();
            if (currentNotes[pitch].isOpen()) currentNotes[pitch].close();
            currentNotes[pitch] = null;
        }
    }
    
    byte[] createNote(int pitch, double duration) {
        int sbytes = SAMPLE_BITS/8;
        byte[] d = new byte[(int)(duration*SAMPLE_RATE*sbytes)];
        double f0 = A440*Math.pow(2.0, (pitch-64)/12.0);
        for (int i=0;i<d.length;i+=sbytes) {
            // i/sbytes is the sample index, giving a half-scale sine at f0; pitch 76 gives 880 Hz.
            double y = 0.5*Math.sin(i/sbytes*2*Math.PI*f0/SAMPLE_RATE);
            if (SAMPLE_BITS==16) {
                short s = (short)(Short.MAX_VALUE * y);
                // Low byte first, to match BIGENDIAN false.
                d[i] = (byte)s;
                d[i+1] = (byte)(s >>> 8);
            }
            else d[i] = (byte)(Byte.MAX_VALUE * y);
        }
        return d;
    }
    
    class NoteData {
        byte[] wave;
        double[][] y;
    }
    
    /**
     * Builds each harmonic a(t)·sin(2π f(t) t + φ) by summing its time derivative in forward Euler
     * steps of one sample, with the derivatives of a and f taken as forward differences over
     * delta; every y row starts at 0.
     */
    NoteData createNote(int pitch, double duration, TimbreEditorPane.Harmonic[] h) throws MathException, StackException {
        int sbytes = SAMPLE_BITS/8;
        int nsamples = (int)(duration*SAMPLE_RATE);
        double delta=0.000001;
        byte[] d = new byte[nsamples*sbytes];
        double[][] y = new double[h.length][nsamples];
        double[] yt = new double[nsamples];
        double[] ftt = new double[nsamples];
        double f0 = A440*Math.pow(2.0, (pitch-64)/12.0);
        for (int i=0;i<h.length;i++) {
            Expression f = new Expression(h[i].frequency);
            Expression a = new Expression(h[i].amplitude);
            double phi = h[i].phase;
            double dt = 1d/SAMPLE_RATE;
            double t = 0;
            for (int j=1;j<nsamples;j++) {
                t = j*dt;
                double at = value(a, f0, t);
                double dadt = (value(a, f0, t+delta) - at)/delta;
                double ft = value(f, f0, t);
                double dfdt = (value(f, f0, t+delta) - ft)/delta;
                double pi = Math.PI;
                // Product rule with θ' = 2π(f' t + f). For f = x and a = 1 at pitch 64 this is
                // 2π·440·cos(2π·440 t), which sums to sin(2π·440 t).
                double dydt = dadt * Math.sin(2*pi*ft*t+phi) + at*Math.cos(2*pi*ft*t+phi)*2*pi*(dfdt*t+ft);
                ftt[j] = ft;
                y[i][j] = y[i][j-1] + dydt*dt;
            }
        }
        for (int i=0;i<nsamples;i++) {
            for (int j=0;j<h.length;j++) {
                yt[i] = yt[i] + y[j][i]*h[j].magnitude;
            }
        }
        for (int i=0;i<nsamples;i++) {
            // Sum weighted by magnitude, scaled by 0.2 and divided by the harmonic count: three
            // harmonics with amplitude 1 and magnitude 1 stay within about 0.2 of full scale.
            double v = 0.2*yt[i]/h.length;
            if (SAMPLE_BITS==16) {
                short s = (short)(Short.MAX_VALUE * v);
                d[i*sbytes] = (byte)s;
                d[i*sbytes+1] = (byte)(s >>> 8);
            }
            else d[i] = (byte)(Byte.MAX_VALUE * v);
        }
        NoteData nd = new NoteData();
        nd.wave = d;
        nd.y = y;
        return nd;
    }
    
    double value(Expression e, double x, double t) throws MathException, StackException {
        // t and x are set before each evaluation, which costs four evaluations per sample per
        // harmonic.
        Variable.set("t", new Double(t));
        Variable.set("x", new Double(x));
        return e.value();
    }
    
    public void finalize() throws Throwable {
        // Stops every held note, then closes the mixer.
        for (int i=0;i<currentNotes.length;i++) {
            if (currentNotes[i]!=null) noteOff(i);
        }
        mix.close();
    }

    private boolean silent;
    private JPanel frequencyeditor;
}
