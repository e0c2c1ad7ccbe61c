/*
 * Listens to 8-bit mono signed PCM at 22050 Hz, runs an FFT on each buffer read, and presses or
 * releases keys on a PianoPanel for the detected pitches. The capture line is opened and the
 * receiver thread started when the panel is shown; the line is stopped and closed when it is
 * hidden. The thread reads while isActive is set and sleeps otherwise, leaving its loop only once
 * kill is set. One slider drives both detection thresholds, and a checkbox chooses between
 * single-peak and all-notes detection. piano must be assigned before the panel is shown, since
 * initValues and the spectrum checks dereference it.
 */
package piano;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AudioListenPanel extends JPanel implements ComponentListener,Runnable, ChangeListener, ActionListener {
    Box box1;
    /**
     * processBuffer sets bar[0] to the loudest sample and bar[1] to how full the buffer is, both
     * on a 0–256 scale.
     */
    JProgressBar bar[]=new JProgressBar[3];
    JSlider threshsl=new JSlider();

    JLabel threshtxt=new JLabel();
    JCheckBox multinote=new JCheckBox();

    public AudioListenPanel() {
        for(int i=0;i<bar.length;i++){
          bar[i]=new JProgressBar();
          bar[i].setMaximum(256);
        }
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try{
          initAudio();
        }catch(Exception e){
          e.printStackTrace();
          error("No Audio Available :"+e);
        }
    }
    private void jbInit() throws Exception {
      box1=Box.createVerticalBox();
      this.jLabel1.setPreferredSize(new Dimension(160, 15));
      jLabel1.setText("jLabel1");
      this.threshsl.setMaximum(80);
      this.threshsl.setPreferredSize(new Dimension(100, 24));
      this.threshtxt.setText("0");
      this.multinote.setText("Multiple notes");
      add(box1, null);
      add(jLabel1, null);
      add(threshsl, null);
      add(threshtxt, null);
      add(multinote, null);
      this.addComponentListener(this);
      threshsl.addChangeListener(this);
      multinote.addActionListener(this);
      for(int i=0;i<bar.length;i++)box1.add(bar[i],null);
      this.setPreferredSize(new Dimension(10,40));
      threshsl.setValue(25);
    }

    /**
     * One byte per frame, so each byte read is one signed sample from -128 to 127.
     */
    AudioFormat format=new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,22050f,8,1,1,22050f,false);
    TargetDataLine line;
    /**
     * Closes any line already open, then fetches a new one from the chosen mixer, or from the
     * system default when mixer is null. The line is only opened later, in componentShown.
     */
    void initAudio()throws LineUnavailableException{
          if (line!=null&&line.isOpen()){
            line.stop();
            line.close();
          }
          DataLine.Info info=new DataLine.Info(TargetDataLine.class,format);
          if (!AudioSystem.isLineSupported(info))
            throw new IllegalStateException("format "+format+" not supported");
          if(mixer!=null)line=(TargetDataLine)mixer.getLine(info);
          else line=(TargetDataLine)AudioSystem.getLine(info);
          if(line==null)throw new IllegalStateException("Device not ready?");
        }
    Thread thread=new Thread(this,"Audio receiver");
    Mixer mixer;

    public void setMixer(Mixer mix){
      this.mixer=mix;
      try{
        initAudio();
      }catch(Exception e){error(mix.getMixerInfo().getName()+" :"+e);}
    }

    boolean isActive=false;

    public void componentHidden(ComponentEvent e) {
      isActive=false;
      if(line!=null){
        line.stop();line.close();
      }
    }
    public void componentShown(ComponentEvent e) {
      if(line!=null){
        try{
          jLabel1.setText("opening "+line);
          // The line is opened with a 4096-byte buffer, equal to MAX_BUF. isActive is set before
          // the thread starts so its read loop runs at once. The thread is started on the first
          // show and keeps running across hides.
          line.open(format,4096);
          isActive=true;
          if(!thread.isAlive()) thread.start();
          initValues();
          line.start();
        }catch(LineUnavailableException ex){error(ex.toString());}
      }
    }
    private void initValues() {
      // A key's frequency is 2^((note+36)/12) under the formula in checkSpectrumForPeaks. So the
      // lower limit, 2^3 = 8 Hz, maps to key 0 (12*3-36 = 0), and the upper limit lies two
      // semitones above the top key. Both limits are divided by the sample rate so that,
      // multiplied by fftLength, they give bin numbers.
      topiperfft=java.lang.Math.exp((piano.numKeys+37)/12.0*java.lang.Math.log(2)) / SAMPLE_FREQ;
      bottomiperfft=java.lang.Math.exp(3.0*java.lang.Math.log(2)) / SAMPLE_FREQ;
    }

    public void componentMoved(ComponentEvent e) {
    }
    public void componentResized(ComponentEvent e) {
    }

    void error(String e){
      jLabel1.setText(e);
      System.err.println(e);
    }

    public void run(){
      while(!kill){
        try{
          while(isActive){
            int avail=0;
            while((avail=line.available())>0&&isActive){
              // Clamps the read size between MIN_BUF and MAX_BUF. With 300 bytes available it asks
              // for 1024, and the read blocks until the line delivers them. With 10000 available
              // it takes 4096. It sleeps only when the read took exactly what was available.
              int useb=Math.max(Math.min(avail,MAX_BUF),MIN_BUF);
              byte buffer[]=new byte[useb];
              line.read(buffer,0,useb);
              processBuffer(buffer);
              if(useb==avail)Thread.sleep(30);
            }
            Thread.sleep(30);
          }
          Thread.sleep(1000);
        }catch(Exception e){e.printStackTrace(); error(getStackTrace(e));}
      }
      jLabel1.setText("Terminated");
    }
    
    FFT fft=new FFT();

    private final void processBuffer(byte[] buffer) {
      if(buffer.length>0){
        int mx=0;
        float x[]=new float[buffer.length];
        for(int i=0;i<buffer.length;i++){
          x[i]=buffer[i];
          mx=Math.max(mx,buffer[i]);
        }
        // The FFT length is the power of two at or below half the buffer. For 3000 bytes, log2 is
        // about 11.55, which floors to 11, giving 2^10 = 1024.
        fftLength=(int)Math.pow(2,(int)(Math.log(buffer.length)/Math.log(2))-1);
        float mag[]=fft.fftMag(x,fftLength);
        if(allowmultinotes)checkSpectrumAllNotes(mag);
        else checkSpectrumForPeaks(mag);
        // mx starts at 0 and samples are signed, so bar[0] shows the loudest positive sample, from
        // 0 to 127. bar[1] scales the buffer size against MAX_BUF: 1024 bytes gives 63.
        bar[0].setValue(Math.min(255,mx));
        bar[1].setValue(Math.min(255,255*buffer.length/MAX_BUF));
        return;
      }
    }
    int count=0,fftLength=0;
    float MAGN_THRESHOLD=1f;
    int MAX_BUF=4096,MIN_BUF=1024;
    float noteThreshold=10f;
    float SAMPLE_FREQ=22050;
    boolean kill=false;
    JLabel jLabel1 = new JLabel();
    /**
     * Setting kill lets the receiver thread leave its loop after its current sleep.
     */
    public void finalize() throws Throwable {
      if(line!=null){
        line.stop();line.close();
      }
      isActive=false;
      kill=true;
      super.finalize();
    }

    boolean allowmultinotes=false;

    PianoPanel piano;
    int currpk=-1;
    int currnote=-1;
    double topiperfft,bottomiperfft;

    private final void checkSpectrumForPeaks(float[] mag) {
      // pk stays -1 only if every magnitude is at or below the smallest positive float. The
      // threshold check then treats a weak peak as silence.
      int pk=-1;float pkval=Float.MIN_VALUE;
      for(int i=0;i<mag.length;i++){
        if(mag[i]>pkval){pk=i;pkval=mag[i];}
      }
      if(pkval<MAGN_THRESHOLD) pk=-1;
      // Keys change only when the peak bin moves, so a steady pitch does not retrigger its key.
      if(currpk!=pk){
        double freq=-1;
        if(currnote>=0)setNote(currnote,false);
        currpk=pk;
        if(pk<0)currnote=-1;
        else{
          // Converts the bin to hertz, then to a key. Bin 20 with fftLength 1024 gives about 430.7
          // Hz. 12*log2 of that is about 105.0, which truncates to 105, and minus 36 gives key 69.
          // The result is clamped to the keyboard.
          freq=pk*SAMPLE_FREQ/fftLength;
          currnote=(int)(12*java.lang.Math.log(freq)/java.lang.Math.log(2))-36;
          currnote=Math.max(0,Math.min(piano.numKeys-1,currnote));
          setNote(currnote,true);
        }
        jLabel1.setText("pk="+freq+", mag="+pkval);
        piano.repaint();
      }
    }
    
    /**
     * Calls keyUp or keyDown only when isHeld changes, so repeated calls for the same state do
     * nothing.
     */
    public void setNote(int note, boolean down) {
      if(piano.isHeld[note]&&!down){
        piano.isHeld[note]=false;
        piano.keyUp(note,false);
      }else if(!piano.isHeld[note]&&down){
        piano.isHeld[note]=true;
        piano.keyDown(note,piano.getVol(),false);
      }
    }
    
    /**
     * Every bin within the limits is tested against noteThreshold/ln(i), a threshold that falls as
     * the bin rises. At bin 100 with noteThreshold 25 it is about 5.43. At bin 1, ln is 0, so the
     * threshold is infinite and that bin can only release its key. Several bins can map to one
     * key, and the last of them decides that key's state for this pass.
     */
    private final void checkSpectrumAllNotes(float[] mag) {
      for(int i=1;i<mag.length;i++){
        if(i>topiperfft*fftLength || i<bottomiperfft*fftLength ) continue;
        int note = Math.max(0,Math.min(piano.numKeys-1,(int)(12*java.lang.Math.log(i*SAMPLE_FREQ/fftLength)
           /java.lang.Math.log(2))-36));
        if(mag[i]>noteThreshold/java.lang.Math.log(i)) setNote(note,true);
        else setNote(note,false);
      }
      piano.repaint();
    }
    public static String getStackTrace(Throwable aThrowable){
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw, true);
      aThrowable.printStackTrace(pw);
      pw.flush();
      sw.flush();
      return sw.toString();
    }

    /**
     * The slider runs from 0 to 80. At its initial 25, noteThreshold is 25 and MAGN_THRESHOLD is
     * 25*2/80 = 0.625.
     */
    public void stateChanged(ChangeEvent e) {
      int v=threshsl.getValue();
      threshtxt.setText(String.valueOf(v));
      noteThreshold=v;
      MAGN_THRESHOLD=v*2.0f/threshsl.getMaximum();
    }

    public void actionPerformed(ActionEvent e) {
      allowmultinotes=multinote.isSelected();
    }
  
}
