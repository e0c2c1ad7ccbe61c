/*
 * main constructs the applet, whose constructor opens the JalrelioFrame and then a scrollable
 * PropertiesPanel window, storing the panel statically and enabling its regular update.
 */
package jalrelio;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import sanjay.PropertiesPanel;

public class JalrelioApp extends JApplet {
	static JalrelioFrame frame;

   public static void main( String[] params )
   {
   	new JalrelioApp();
   }

   public JalrelioApp()
   {

      try {
         // Set before any frame is built so both windows use the system look; failure only prints
         // and keeps the default.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch( Exception x ) {
         x.printStackTrace();
      }
		frame = new JalrelioFrame();
		frame.setSize(600, 240);
		frame.show();
		
		// Properties page
		{
		JFrame pframe = new JFrame();
		properties = new PropertiesPanel();
		JScrollPane scroll = new JScrollPane(properties, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pframe.getContentPane().add(scroll);
		pframe.setSize(300, 300);
		pframe.show();
		properties.setRegularUpdate(true);
		}
	}
	
	public static PropertiesPanel properties;
}
