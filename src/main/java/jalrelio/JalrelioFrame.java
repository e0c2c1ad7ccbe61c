/*
 * Builds the main editing window and sends every user action through one handler. Menu items, the
 * Ctrl+O and Ctrl+S keys and the Play toggle all reach actionPerformed, which picks a branch by
 * action command string. The song lives in the editor pane, where new, open and save replace or
 * read it. Play builds a fresh Player from that song, and the tension slider sets the player's
 * tension both at start and while it runs.
 */
package jalrelio;

import jalrelio.gui.SongEditorPane;
import jalrelio.sound.Player;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class JalrelioFrame extends JFrame implements ActionListener
{
    JMenuBar menuBar1 = new JMenuBar();
    JMenu menu1 = new JMenu();
    JMenuItem menuItem1 = new JMenuItem();
    JMenuItem menuItem2 = new JMenuItem();
    JMenuItem menuItem3 = new JMenuItem();
    JMenuItem menuItem4 = new JMenuItem();
    String defaultDirectory = "e:/charts";
    JFileChooser filer = new JFileChooser( defaultDirectory );
    /**
     * Most recently started player; it is null until Play is first pressed and is replaced on each
     * later press.
     */
    Player player;

    //Construct the frame
    public JalrelioFrame()
    {
        try
        {
            // Field initializers run before this body, including those declared further down such
            // as the editor and the slider, so every component already exists when jbInit wires
            // them up.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        filer.addChoosableFileFilter( myfilter );
        // Gives the editor a song from the start.
        filenew();
        //Shortcut keys
        jPanel2.registerKeyboardAction( this, "Open",
          KeyStroke.getKeyStroke( KeyEvent.VK_O, KeyEvent.CTRL_MASK ),
          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        // Like the Ctrl+O binding, this fires whenever focus is inside jPanel2. It sends the same
        // command string as the matching menu item, so the key and the menu share one branch of
        // actionPerformed.
        jPanel2.registerKeyboardAction( this, "Save",
          KeyStroke.getKeyStroke( KeyEvent.VK_S, KeyEvent.CTRL_MASK ),
          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
    }



    //Component initialization
    private void jbInit() throws Exception
    {
        border1 = BorderFactory.createLineBorder(SystemColor.control,2);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setJMenuBar(menuBar1);
        setTitle("Alex's jalrelio");
        menu1.setText("File");
        menuItem1.setActionCommand("Save");
        menuItem1.setText("Save song...");
        menuItem1.addActionListener(this);
        menuItem2.setActionCommand("Open");
        menuItem2.setText("Open song...");
        menuItem2.addActionListener(this);
        // No action command is set for New song and Exit, so Swing uses the item text, which is
        // what actionPerformed compares against.
        menuItem3.setText("New song");
        menuItem3.addActionListener(this);
        menuItem4.setText("Exit");
        menuItem4.addActionListener(this);
        jPanel2.setLayout(borderLayout1);
        // The toggle's command defaults to its text "Play"; its selected state decides between
        // play and stop.
        playbutton.setText("Play");
        playbutton.addActionListener(this);
        tensiontxt.setText("0.03");
        // On the slider's default 0 to 100 range, value 3 gives 3/100 = 0.03 through getTension,
        // which matches the label text set above.
        tensionslider.setValue(3);
        tensionslider.setPreferredSize(new Dimension(50, 26));
        tensionslider.setBorder(border1);
        tensionslider.addChangeListener(new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                change(e);
            }
        });
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jLabel1.setText("Tension");
        menuBar1.add(menu1);
        menu1.add(menuItem3);
        menu1.addSeparator();
        menu1.add(menuItem2);
        menu1.add(menuItem1);
        menu1.addSeparator();
        menu1.add(menuItem4);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(playbutton, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(tensionslider, null);
        jPanel1.add(tensiontxt, null);
        jPanel2.add(editor, BorderLayout.CENTER);
    }

    /**
     * Replaces the editor's song with a newly constructed SongData without asking about the
     * current one.
     */
    void filenew()
    {
       SongData s = new SongData();
       editor.setSong(s);
    }



    /**
     * Handle menu actions
     */
    public void actionPerformed( ActionEvent e )
    {
        String s = e.getActionCommand();
        if( s.equals( "New song" ) )
        {
            filenew();
        }
        if( s.equals( "Play" ) )
        {
            // The toggle has already flipped when this runs, so selected means the user just
            // turned it on.
            if( playbutton.isSelected() )
            {
                play();
            }
            else
            {
                stop();
            }
        }
        if( s.equals( "Open" ) )
        {
            fileOpen();
        }
        if( s.equals( "Save" ) )
        {
            fileSave();
        }
        // Exit goes through the window-closing path, so the EXIT_ON_CLOSE setting from jbInit ends
        // the application.
        if( s.equals( "Exit" ) )
        {
            // as the close box does
            dispatchEvent( new WindowEvent( this, WindowEvent.WINDOW_CLOSING ) );
        }

    }

    /**
     * A new Player is built on each press. A negative selection index is treated as chord 0. The
     * player follows the score selection but does not scroll it.
     */
    void play()
    {
        this.player = new Player( editor.getSong() );
        player.tension = getTension();
        player.startChordIndex = editor.getSelected();
        if( player.startChordIndex < 0 )
        {
            player.startChordIndex = 0;
        }
        player.editorPane = editor;
        player.followScoreSelection = true;
        player.followScoreScroll = false;
        player.start();
    }

    /**
     * Stops only the most recently created player; before any Play press player is null and
     * nothing happens.
     */
    void stop()
    {
        if( player != null )
        {
            this.player.stop();
        }
    }



    /**
     * Cancel returns early, and any other result goes on to the selected file unless that is null.
     * If reading fails, the error is printed and shown in a dialog, and the editor keeps its
     * current song.
     */
    void fileOpen()
    {
        checkErase();
        int res = this.filer.showOpenDialog( this );
        if( res == JFileChooser.CANCEL_OPTION )
            return;
        File f = filer.getSelectedFile();
        if( f == null )
            return;
        try
        {
            SongData d = SongData.read( new FileInputStream( f ) );
            editor.setSong( d );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog( this, e.toString(),
                                           "Error opening file",
                                           JOptionPane.ERROR_MESSAGE );
        }
    }

    void checkErase()
    {
    }

    /**
     * Writes the editor's song with Java object serialization. Try-with-resources closes the
     * stream whether or not writing succeeds, and any exception appears in an error dialog.
     */
    void fileSave()
    {
        int res = this.filer.showSaveDialog( this );
        if( res == JFileChooser.CANCEL_OPTION )
            return;
        File f = filer.getSelectedFile();
        if( f == null )
            return;
        try( ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( f ) ) )
        {
            out.writeObject( editor.getSong() );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog( this, e.toString(),
                                           "Error saving file",
                                           JOptionPane.ERROR_MESSAGE );
        }
    }


    FileFilter myfilter = new ChartFileFilter( this );
    Border border1;
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JToggleButton playbutton = new JToggleButton();
    JLabel tensiontxt = new JLabel();
    JSlider tensionslider = new JSlider();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    SongEditorPane editor = new SongEditorPane();



    double getTension()
    {
        return ( this.tensionslider.getValue() / 100.0 );
    }

    /**
     * Runs on every slider move, so a running player picks up the new tension at once; the label
     * shows the same value, e.g. "0.07".
     */
    void change( ChangeEvent e )
    {
        double f = getTension();
        if( player != null )
        {
            player.tension = f;
        }
        tensiontxt.setText( String.valueOf( f ) );
    }
}
