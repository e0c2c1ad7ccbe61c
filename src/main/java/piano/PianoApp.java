/*
 * Builds the main window of an on-screen piano: a vertical split pane with the scrollable,
 * zoomable piano keyboard below and a tabbed control area above, plus an options menu and a help
 * menu. Sliders, combo boxes, radio buttons and menu items feed their values through adapter
 * classes or inline listeners into handlers that scale them and call into the one shared
 * PianoPanel, which every feature panel also receives in the constructor. Computer key presses
 * reach the piano through a KeyListener that turns key codes into note numbers and can drop notes
 * outside the selected scale. Scales, temperaments and controllers are kept as parallel name and
 * value arrays, and handlers find the selected name and use the value at the same index, so each
 * pair must keep the same order and length.
 */
package piano;

import evaluator.EvaluatorConsole;
import evaluator.ObjectPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Hashtable;

import javax.sound.midi.Instrument;
import javax.sound.midi.Patch;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import sanjay.PlafMenu;

public class PianoApp extends JFrame{
  public JPanel controls = new JPanel();
  public PianoPanel piano = new PianoPanel();
  public DefaultComboBoxModel model = new DefaultComboBoxModel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  public JSlider zoomslider = new JSlider();
  JMenuBar jMenuBar1 = new JMenuBar();
  public JMenu helpmenu = new JMenu();
  public JMenuItem aboutmenu = new JMenuItem();
  JPanel jPanel2 = new JPanel();
  public JComboBox list1 = new JComboBox();
  public JSlider volslider = new JSlider();
  BorderLayout borderLayout1 = new BorderLayout();
  public JPanel scaleControlPanel = new JPanel();
  public JSlider keyslider = new JSlider();
  JPanel jPanel3 = new JPanel();
  public JComboBox temper = new JComboBox();
  public DefaultComboBoxModel tempermodel = new DefaultComboBoxModel();
  JLabel jLabel1 = new JLabel();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel jPanel4 = new JPanel();
  JEditorPane jEditorPane1 = new JEditorPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  public JSlider transposeslider = new JSlider();
  public JLabel transptxt = new JLabel();
  JScrollPane jScrollPane2 = new JScrollPane();
  public JSlider reverbslider = new JSlider();
  JMenu jMenu1 = new JMenu();
  public JCheckBoxMenuItem filterKeyMenu = new JCheckBoxMenuItem();
  public JCheckBoxMenuItem filterMIDImenu = new JCheckBoxMenuItem();
  public JComboBox controllerlist = new JComboBox();
  public DefaultComboBoxModel controllermodel;
  JButton jButton1 = new JButton();
  JMenuItem jMenuItem1 = new JMenuItem();
  JMenuItem thruMenuItem = new JCheckBoxMenuItem();
  /**
   * Every field initializer, including those written below the constructor such as
   * sequencerPanel1, evaluatorConsole1 and counterpointPanel1, runs before the constructor body,
   * so all of them already exist when the constructor wires them together.
   */
  public ChordAnalyser chordAnalyser = new ChordAnalyser();
  public ChordSelect chordSelect1 = new ChordSelect();
  public ChordSequencePanel chordSequencePanel1;
  public AudioListenPanel audioListenPanel1 = new AudioListenPanel();
  /**
   * Read by the constructor to create the Changes panel by name; the class named here must be
   * ChordSequencePanel or a subclass, or the cast in the constructor fails.
   */
  public String chordSeqClassName="piano.ChordSequencePanel";

  //Construct the frame
  public PianoApp()throws HeadlessException{
    super();
    try {
      // The panel is created by reflection from chordSeqClassName. The wiring below shares it with
      // the chord player, the chord analyser and the sequencer, and all of it sits in this try, so
      // if loading fails none of these links are set and chordSequencePanel1 stays null.
      chordSequencePanel1 = (ChordSequencePanel)Class.forName(chordSeqClassName)
          .newInstance();
        chordSequencePanel1.piano=piano;
        chordSelect1.chordSequencePanel=chordSequencePanel1;
        chordAnalyser.chordSequencePanel=chordSequencePanel1;
        sequencerPanel1.piano = piano;
        sequencerPanel1.chordSequencePanel=chordSequencePanel1;
        sequencerPanel1.econsole=evaluatorConsole1;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // Layout is built before pack and the model setup below, so components exist when their models
    // are replaced.
    try{
      jbInit();
    }
    catch(Exception e){
      e.printStackTrace();
    }
    pack();
    // setSize after pack overrides the packed size, and centerFrame comes next so it centres the
    // final 700 by 300 frame.
    setSize(700,300);
    centerFrame(this);
    // The combo models are built here rather than in their field initializers because they need
    // piano.instr and the name arrays; this replaces the empty model created for the model field.
    model = new DefaultComboBoxModel(piano.instr);
    list1.setModel(model);
    tempermodel=new DefaultComboBoxModel(temperamentNames);
    temper.setModel(tempermodel);
    controllermodel = new DefaultComboBoxModel(controllerName);
    controllerlist.setModel(controllermodel);
    // Scrolls the keyboard so that a narrow strip 200 pixels right of its middle is visible,
    // bringing the middle range into view at startup.
    piano.scrollRectToVisible(new Rectangle((piano.getPreferredSize().width/2)+200,1,150,1));
    createScaleControls();
    // Computer key presses only reach the piano while it has focus, hence the listener goes on the
    // piano and focus is requested right after.
    piano.addKeyListener(keyListener);
    piano.requestFocus();
    chordAnalyser.piano=piano;
    chordSelect1.piano=piano;
    counterpointPanel1.piano=piano;
    audioListenPanel1.piano = piano;
    // Script roots: Math functions, this frame and the console
    Object roots[] = {Math.class,this, evaluatorConsole1};
    ObjectPath.setRoot(roots);
    setVisible(true);
    // EXIT_ON_CLOSE ends the program while the window is closing, before any windowClosed.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        sequencerPanel1.shutdown();
      }
    });
  }

  /** Center the given window on the screen */
  public static void centerFrame(Component f) throws HeadlessException {
    // Example: on a 1920 by 1080 screen a 700 by 300 frame is placed at (610, 390). A window
    // larger than the screen gets a negative position.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
     f.setLocation((screenSize.width - f.getWidth())/2,(screenSize.height - f.getHeight())/2);
  }

  /**
   * Maps Integer slider positions 0 to 11 onto key-name labels; it becomes keyslider's label
   * table, whose range is also 0 to 11.
   */
  public Hashtable labels = new Hashtable();

  public ButtonGroup scaleGroup = new ButtonGroup();

  // Create keys and scales in GUI
  void createScaleControls() {
    for (int i=0;i<12; i++)
      labels.put(new Integer(i),new JLabel(keyName[i]));
    keyslider.setLabelTable(labels);
    // Each radio button's action command is its scale name, which getSelectedScale later matches
    // against scaleNames to find the interval row.
    for (int i=0; i<scaleNames.length; i++) {
      JRadioButton radio = new JRadioButton(scaleNames[i]);
      radio.addActionListener(changeScaleAction);
      radio.getModel().setActionCommand(scaleNames[i]);
      scaleGroup.add(radio);
      scaleControlPanel.add(radio);
      // Selecting the first button gives scaleGroup a selection, which getSelectedScale needs
      // because it reads the selection's action command without a null check.
      if (i==0)
        radio.setSelected(true);
    }
  }

  /**
   * Indexed by pitch class 0 to 11, starting at C; the same index is used for the key slider and
   * for piano.enabled.
   */
  public static String keyName[] = {"C","C#","D","Eb","E","F","F#","G","Ab","A","Bb","B"};

  /**
   * Fires whenever a scale radio button is clicked and recomputes which piano keys are enabled for
   * the new scale and the current key.
   */
  public ActionListener changeScaleAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      updateEnabledKeys();
    }
  };

  // Tuning offset of each note, one row per temperament
  public int[][] temperaments = {
                    {0,0,0,0,0,0,0,0,0,0,0,0},
                    {0,-981,701,701,-981,701,-981,701,-981,701,701,-981},
                    {0,561,160,-240,320,-80,480,80,640,240,-160,400},
                    {0,-400,-320,-240,-400,-80,-480,-160,-320,-480,-160,-320},
                    {0,-320,-280,-240,-561,-80,-400,-140,-240,-420,-160,-481},
                    {0,-553,-287,-164,-573,143,-635,-143,-471,-430,205,-696}
  };

  /**
   * Listed in the same order as the rows of temperaments; temper_itemStateChanged uses the
   * matching index to pick the row.
   */
  public String[] temperamentNames = {
    "Equal","1/4 comma mean tone","Pythagorean","Werckmeister III",
      "Kirnberger 3","Rameau MMT"
  };

  /**
   * Maps key codes to note numbers by position: a key at index i in keyCodes plays note i plus
   * keyBase.
   */
  public KeyListener keyListener = new KeyListener() {
    // Computer keyboard to piano key mappings
    public int[] singleRowKeyCodes = new int[] {
      KeyEvent.VK_A, KeyEvent.VK_W, KeyEvent.VK_S, KeyEvent.VK_E, KeyEvent.VK_D,
          KeyEvent.VK_F, KeyEvent.VK_T, KeyEvent.VK_G, KeyEvent.VK_Y,
          KeyEvent.VK_H, KeyEvent.VK_U, KeyEvent.VK_J, KeyEvent.VK_K,
          KeyEvent.VK_O, KeyEvent.VK_L, KeyEvent.VK_P, KeyEvent.VK_SEMICOLON, KeyEvent.VK_QUOTE,
          KeyEvent.VK_CLOSE_BRACKET,KeyEvent.VK_NUMBER_SIGN};

    // Index 0 is the lowest note. Example: VK_Z is at index 2, so it plays note 50, pitch class 2
    // (D); VK_CLOSE_BRACKET, the last at index 40, plays note 88.
    public int keyCodes[] = {
      KeyEvent.VK_BACK_SLASH, KeyEvent.VK_A, KeyEvent.VK_Z, KeyEvent.VK_S, KeyEvent.VK_X,
          KeyEvent.VK_C, KeyEvent.VK_F, KeyEvent.VK_V, KeyEvent.VK_G,
          KeyEvent.VK_B, KeyEvent.VK_H, KeyEvent.VK_N, KeyEvent.VK_M,
          KeyEvent.VK_K, KeyEvent.VK_COMMA, KeyEvent.VK_L, KeyEvent.VK_PERIOD,
          KeyEvent.VK_SLASH,  KeyEvent.VK_QUOTE, KeyEvent.VK_TAB,
          KeyEvent.VK_1,
          KeyEvent.VK_Q, KeyEvent.VK_2, KeyEvent.VK_W, KeyEvent.VK_E,
          KeyEvent.VK_4, KeyEvent.VK_R, KeyEvent.VK_5, KeyEvent.VK_T,
          KeyEvent.VK_Y, KeyEvent.VK_7, KeyEvent.VK_U, KeyEvent.VK_8,
          KeyEvent.VK_I, KeyEvent.VK_9, KeyEvent.VK_O, KeyEvent.VK_P,
          KeyEvent.VK_MINUS,
      KeyEvent.VK_OPEN_BRACKET,KeyEvent.VK_EQUALS,KeyEvent.VK_CLOSE_BRACKET,
    };

    // Note number given to the first entry of keyCodes; the highest mapped note is keyBase plus
    // keyCodes.length minus 1.
    public int keyBase = 48;

    public void keyPressed(KeyEvent e) {
      int keyCode = e.getKeyCode();
      for (int i=0; i<keyCodes.length; i++) {
        if (keyCodes[i] == keyCode) {
          // A held key makes the system resend keyPressed; checking isHeld first keeps each
          // physical press to one keyDown until the key is released.
          if (piano.isHeld[i + keyBase])
            return; // Avoid key repeat
          int key = i+keyBase;
          // With filtering on, a note whose pitch class (key mod 12, for example 50 mod 12 = 2) is
          // not enabled by the current scale and key is ignored.
          if (filterKeyPresses && !piano.enabled[key%12])
            return;
          piano.isHeld[key] = true;
          piano.keyDown(key);
          piano.repaint();
          break;
        }
      }
    }
    // Looks up the note the same way as keyPressed, clears its held flag and sends keyUp, with the
    // same scale filter applied.
    public void keyReleased(KeyEvent e) {
      int keyCode = e.getKeyCode();
      for (int i=0; i<keyCodes.length; i++) {
        if (keyCodes[i] == keyCode) {
          int key = i+keyBase;
          if (filterKeyPresses && !piano.enabled[key%12])
            return;
          piano.isHeld[key]=false;
          piano.keyUp(key);
          piano.repaint();
        }
      }
    }
    public void keyTyped(KeyEvent e) {
    }
  };

  /**
   * Both flags are set only by setfilters from the Options menu check boxes; keyListener reads
   * filterKeyPresses on every press and release.
   */
  public boolean filterKeyPresses=false;
  public boolean filterMidiIn=false;
  public Action aboutAction = new AbstractAction("About...") {
    public void actionPerformed(ActionEvent e) {
      JOptionPane.showMessageDialog(PianoApp.this,
            "Click on the piano then use your keyboard (ZXC etc)! (c) Robin Vale 2005",
            "Robin's Keyboard",
            JOptionPane.INFORMATION_MESSAGE);
    }
  };

  /**
   * Mirrors the Midi output check box into piano.thru each time the item is toggled.
   */
  public Action thruAction = new AbstractAction("Midi output") {
    public void actionPerformed(ActionEvent e) {
      if (thruMenuItem.isSelected())
        piano.thru=true;
      else
        piano.thru = false;
    }
  };

  /**
   * Each row lists pitch classes measured up from the key note, in the same order as scaleNames;
   * updateEnabledKeys shifts them by the key slider value.
   */
  public int [][] scales = {
                    {0,1,2,3,4,5,6,7,8,9,10,11},/*Chromatic*/
                    {0,2,4,5,7,9,11}, /* Major */
                    {0,1,3,4,6,8,10}, /* Altered */
                    {0,2,3,5,7,9,11},/*Melodic min*/
                    {0,2,4,7,9},/*Penta */
                    {0,2,4,6,8,10},/*WholeTone*/
                    {0,2,3,5,6,8,9,11},/*Dim*/
                    {0,2,4,6,7,9,10},/*Dominant*/
        {0,2,4,5,6,8,10,11},/*Two-five*/
        {0,2,3,5,6,8,10}/*locrian2*/
  };

  /**
   * Also used as the radio button labels and action commands, so renaming one here changes both
   * display and lookup together.
   */
  public String scaleNames[] = {
    "Chromatic","Major","Altered","Melodic m","Pentatonic","Whole tone",
      "Diminished","Dominant","Two-five","Locrian#2"
  };

  /**
   * Field initializers run in the order written, so piano is already created when it is passed
   * here.
   */
  public ExternalPlayer ext = new ExternalPlayer(piano);

  public String[] controllerName={
    "Modulation","Pan","Expression","Sustain","Reverb","Chorus"
  };

  /**
   * Standard MIDI controller numbers, in the same order as controllerName; getSelectedController
   * returns the entry whose name matches the combo selection.
   */
  public int[] controller = {
    1,10,11,64,91,93
  };

  public JPanel scriptpanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JScrollPane jScrollPane3 = new JScrollPane();
  public EvaluatorConsole evaluatorConsole1 = new EvaluatorConsole();
  /**
   * The constructor sets this panel's piano, chord sequence and console links, and the window
   * listener calls its shutdown when the window is closing.
   */
  SequencerPanel sequencerPanel1 = new SequencerPanel();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JSplitPane jSplitPane1 = new JSplitPane();

  public static void main(String[] args) {
    new PianoApp();
  }
  /**
   * Builds the whole layout and menus; any exception stops the remaining steps and is caught and
   * printed by the constructor.
   */
  private void jbInit() throws Exception{
    this.setJMenuBar(jMenuBar1);
    this.setTitle("Robin's Keyboard");
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    zoomslider.setOrientation(JSlider.VERTICAL);
    // With the default maximum of 100 the zoom slider spans 18 to 100; it starts at 50, set near
    // the end of this method.
    zoomslider.setMinimum(18);
    zoomslider.setPreferredSize(new Dimension(24, 80));
    zoomslider.setToolTipText("Key width");
    zoomslider.addChangeListener(new PianoApp_zoomslider_changeAdapter(this));
    helpmenu.setText("Help");
    aboutmenu.setText("About...");
    aboutmenu.addActionListener(aboutAction);
    list1.addItemListener(new PianoApp_list1_itemAdapter(this));
    volslider.setMajorTickSpacing(6);
    volslider.setMaximum(12);
    volslider.setMinorTickSpacing(1);
    volslider.setPaintTicks(true);
    volslider.setPreferredSize(new Dimension(100, 24));
    volslider.setToolTipText("Volume");
    // Midpoint of 0 to 12; volslider_stateChanged scales this to 6 times 127 divided by 12 = 63.
    volslider.setValue(6);
    volslider.addChangeListener(new PianoApp_volslider_changeAdapter(this));
    controls.setLayout(borderLayout1);
    keyslider.setMaximum(11);
    keyslider.setPaintLabels(true);
    keyslider.setPaintTicks(true);
    keyslider.setPreferredSize(new Dimension(160, 45));
    keyslider.setToolTipText("Key slider");
    keyslider.setValue(0);
    keyslider.addChangeListener(new PianoApp_keyslider_changeAdapter(this));
    list1.addItemListener(new PianoApp_list1_itemAdapter(this));
    scaleControlPanel.setMinimumSize(new Dimension(46, 57));
    scaleControlPanel.setPreferredSize(new Dimension(90, 90));
    jMenu1.setText("Options");
    filterKeyMenu.setText("Filter keypresses");
    filterKeyMenu.addActionListener(new PianoApp_filterKeyMenu_actionAdapter(this));
    filterMIDImenu.setText("Filter MIDI input");
    filterMIDImenu.addActionListener(new PianoApp_filterMIDImenu_actionAdapter(this));
    temper.addItemListener(new PianoApp_temper_itemAdapter(this));
    jLabel1.setText("Vol");
    jPanel4.setLayout(borderLayout2);
    jEditorPane1.setEditable(false);
    jEditorPane1.setText("");
    jLabel2.setText("Transpose");
    transposeslider.setMajorTickSpacing(6);
    transposeslider.setMaximum(12);
    transposeslider.setMinorTickSpacing(1);
    transposeslider.setPaintTicks(true);
    transposeslider.setPaintTrack(true);
    transposeslider.setPreferredSize(new Dimension(100, 24));
    // Midpoint of 0 to 12, which transposeslider_stateChanged turns into a transposition of 0.
    transposeslider.setValue(6);
    transposeslider.addChangeListener(new PianoApp_transposeslider_changeAdapter(this));
    transptxt.setText("0");
    jPanel4.setPreferredSize(new Dimension(315, 60));
    reverbslider.setPreferredSize(new Dimension(100, 24));
    reverbslider.setPreferredSize(new Dimension(100, 24));
    reverbslider.addChangeListener(new PianoApp_reverbslider_changeAdapter(this));
    controllerlist.addItemListener(new PianoApp_controllerlist_itemAdapter(this));
    jButton1.setText("Reset controllers");
    jButton1.addActionListener(new PianoApp_jButton1_actionAdapter(this));
    jPanel2.setPreferredSize(new Dimension(100, 40));
    jMenuItem1.setText("Select device...");
    jMenuItem1.addActionListener(new PianoApp_jMenuItem1_actionAdapter(this));
    chordAnalyser.setPreferredSize(new Dimension(258, 60));
    scriptpanel.setLayout(borderLayout3);
    jScrollPane3.setPreferredSize(new Dimension(9, 40));
    jScrollPane2.setPreferredSize(new Dimension(615, 53));
    jPanel5.setLayout(borderLayout4);
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setResizeWeight(1.0);
    jPanel2.add(jLabel1, null);
    jPanel2.add(volslider, null);
    jPanel2.add(list1, null);
    jPanel2.add(controllerlist, null);
    jPanel2.add(reverbslider, null);
    jPanel2.add(jButton1, null);
    jTabbedPane1.add(scaleControlPanel, "Scale");
    scaleControlPanel.add(keyslider, null);
    jTabbedPane1.add(jPanel3, "Temperament");
    jPanel2.add(reverbslider, null);
    jTabbedPane1.add(jPanel2, "MIDI");
    jPanel5.add(jScrollPane1, BorderLayout.CENTER);
    jPanel5.add(jPanel1, BorderLayout.WEST);
    jPanel1.add(zoomslider, null);
    jScrollPane1.getViewport().add(piano);
    this.getContentPane().add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(controls, "top");
    controls.add(jTabbedPane1, BorderLayout.CENTER);
    jPanel3.add(temper, null);
    jPanel3.add(jLabel2, null);
    jPanel3.add(transposeslider, null);
    jPanel3.add(transptxt, null);
    jTabbedPane1.add(chordAnalyser, "Chord analyse");
    jTabbedPane1.add(chordSelect1, "Chord player");
    jTabbedPane1.add(counterpointPanel1, "Counterpoint");
    jTabbedPane1.add(chordSequencePanel1, "Changes");
    jTabbedPane1.add(audioListenPanel1, "Microphone");
    jTabbedPane1.add(jPanel4,  "About");
    jPanel4.add(jScrollPane2, BorderLayout.CENTER);
    jTabbedPane1.add(scriptpanel,  "Script");
    scriptpanel.add(jScrollPane3, BorderLayout.CENTER);
    jTabbedPane1.add(sequencerPanel1,  "Memory");
    jSplitPane1.add(jPanel5, "bottom");
    jScrollPane3.getViewport().add(evaluatorConsole1, null);
    jScrollPane2.getViewport().add(jEditorPane1, null);
    jPanel3.add(transposeslider, null);
    jMenuBar1.add(jMenu1);
    jMenuBar1.add(helpmenu);
    helpmenu.add(aboutmenu);
    helpmenu.add(new PlafMenu(this));
    jMenu1.add(filterKeyMenu);
    jMenu1.add(filterMIDImenu);
    jMenu1.add(jMenuItem1);
    // Set after the change listener is attached, so the initial zoom reaches the piano through
    // zoomslider_stateChanged: 50 times 100 divided by 100 = 50.
    zoomslider.setValue(50);
    keyslider.setMajorTickSpacing(1);
    piano.setBackground(Color.darkGray);
    keyslider.setSnapToTicks(true);
    transposeslider.setSnapToTicks(true);
    // Loads About.html from the class's package; if this throws, the rest of jbInit is skipped,
    // including the close operation, divider position and Midi output item.
    jEditorPane1.setPage(this.getClass().getResource("About.html"));
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    jSplitPane1.setDividerLocation(140);
    jMenu1.add(thruMenuItem);
    thruMenuItem.setSelected(true);
    thruMenuItem.setAction(thruAction);
  }

  /**
   * Reads the combo's current selection rather than the event's item, so the deselect and select
   * events a combo box fires both apply the newly selected instrument's bank and program.
   */
  void list1_itemStateChanged(ItemEvent e) {
    Patch patch=((Instrument)list1.getSelectedItem()).getPatch();
    piano.programChange(patch.getBank(),patch.getProgram());
  }

  void zoomslider_stateChanged(ChangeEvent e) {
    // Converts the slider position to a percentage of its maximum, for example 50 of 100 gives 50
    // and 18 gives 18.
    piano.setZoom(zoomslider.getValue()*100/zoomslider.getMaximum());
  }

  // Enable only the keys of the selected scale, shifted to the selected key
  public void updateEnabledKeys() {
    // Example: Major {0,2,4,5,7,9,11} with key 7 (G) enables pitch classes 7, 9, 11, 0, 2, 4 and
    // 6, since each sum wraps mod 12.
    int scale[] = getSelectedScale();
    int key = keyslider.getValue();
    // When no scale matches, the enabled keys are left unchanged and the piano is only repainted.
    if (scale!=null) {
      Arrays.fill(piano.enabled,false);
      for (int i=0; i<scale.length; i++)
        piano.enabled[(scale[i]+key)%12]=true;
    }
    piano.repaint();
  }

  public int[] getSelectedScale() {
    // Throws if no radio button is selected; createScaleControls selects the first one to avoid
    // that.
    String scale = scaleGroup.getSelection().getActionCommand();
    for (int i=0; i<scaleNames.length; i++)
      if (scaleNames[i].equals(scale))
        return scales[i];
    return null;
  }

  void keyslider_stateChanged(ChangeEvent e) {
    updateEnabledKeys();
    // The enabled keys are recomputed first, then the piano gets the new key note, so both follow
    // the same slider value.
    piano.setKeyNote(keyslider.getValue());
  }

  void volslider_stateChanged(ChangeEvent e) {
    // Maps 0 to 12 onto the MIDI range 0 to 127, for example 12 gives 127 and 1 gives 10 after
    // integer division.
    piano.setVol(volslider.getValue()*127/volslider.getMaximum());
  }

  /**
   * Called by both filter menu items, so it rereads both check boxes each time and also passes the
   * MIDI flag to the external player.
   */
  void setfilters(ActionEvent e) {
    filterMidiIn=filterMIDImenu.isSelected();
    filterKeyPresses=filterKeyMenu.isSelected();
    if (ext!=null) ext.filterMIDI=filterMidiIn;
  }

  void temper_itemStateChanged(ItemEvent e) {
    // Finds the temperament by its displayed name and passes the row at the same index; the first
    // match wins.
    for (int i=0; i<temperamentNames.length; i++)
      if (temperamentNames[i].equals(temper.getSelectedItem().toString()))
      {
        piano.setTemperament(temperaments[i]);
        break;
      }
  }

  void transposeslider_stateChanged(ChangeEvent e) {
    // Centres the 0 to 12 slider on zero, giving transpositions from -6 to +6: slider 9 gives 9
    // minus 6 = 3.
    int tr = transposeslider.getValue()-transposeslider.getMaximum()/2;
    piano.setTranspose(tr);
    transptxt.setText(String.valueOf(tr));
  }

  void reverbslider_stateChanged(ChangeEvent e) {
    int ctrl = getSelectedController();
    // This scales the slider's 0..max range onto the controller's range. With slider 50 of 100,
    // Reverb (91) and Pan (10) get 63. If no name matches, ctrl is -1.
    int reverb = reverbslider.getValue()*getControllerMax(ctrl)/reverbslider.getMaximum();
    piano.c.controlChange(ctrl,reverb);
  }

  /**
   * Returns the MIDI controller number for the selected name, for example Sustain gives 64.
   */
  public int getSelectedController() {
      for (int i=0; i<controllerName.length; i++)
        if (controllerName[i].equals(controllerlist.getSelectedItem().toString()))
          return controller[i];
    // Reached only when the selected name is in no position of controllerName.
    return -1;
  }

  public int getControllerMax(int controller) {
    // Every listed controller, Reverb (91) and Chorus (93) too, takes 0..127.
    return 127;
  }

  void controllerlist_itemStateChanged(ItemEvent e) {
    int i = getSelectedController();
    // Moves the slider to the controller's current value on the slider's scale, for example 64 of
    // 127 gives 100 times 64 divided by 127 = 50. A change of value fires the slider's listener,
    // which then sends the scaled value back through reverbslider_stateChanged.
    reverbslider.setValue(reverbslider.getMaximum()*piano.c.getController(i)/getControllerMax(i));
  }

  void jButton1_actionPerformed(ActionEvent e) {
    piano.c.resetAllControllers();
  }

  /**
   * Opens the device dialog with the shared piano, external player and microphone panel, so a
   * choice made there applies to those objects directly.
   */
  void jMenuItem1_actionPerformed(ActionEvent e) {
    SelectMidiDialog dialog = new SelectMidiDialog();
    dialog.piano = this.piano;
    dialog.externalDevice = ext;
    dialog.audiolistenpanel = this.audioListenPanel1;
    dialog.show();
  }
  /**
   * Declared last, yet created before the constructor body runs, so the constructor and jbInit can
   * use it.
   */
  public CounterpointPanel counterpointPanel1 = new CounterpointPanel();
}
