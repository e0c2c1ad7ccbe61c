/*
 * Stand-in for the outside library "sanjay", which can't be had: a look-and-feel menu, with only
 * the members this project calls.
 */
package sanjay;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Lists the installed look-and-feels; choosing one switches the frame's whole window to it.
 */
public class PlafMenu extends JMenu {
	public PlafMenu(final Frame frame) {
		super("Look and feel");
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < lafs.length; i++) {
			final String className = lafs[i].getClassName();
			JMenuItem item = new JMenuItem(lafs[i].getName());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						UIManager.setLookAndFeel(className);
						SwingUtilities.updateComponentTreeUI(frame);
					} catch (Exception x) {
						JOptionPane.showMessageDialog(frame, x.toString(), "Look and feel", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			add(item);
		}
	}
}
