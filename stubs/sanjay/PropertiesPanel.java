/*
 * Stand-in for the outside library "sanjay", which can't be had: a panel that shows the public
 * fields of one object, with only the members this project calls.
 */
package sanjay;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a root object under a name, one row for each public instance field with its current value.
 */
public class PropertiesPanel extends JPanel {
	Object root;
	Field[] fields = new Field[0];
	JLabel title = new JLabel(" ");
	DefaultTableModel model = new DefaultTableModel(new Object[] {"Field", "Value"}, 0);
	Timer timer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	});

	public PropertiesPanel() {
		super(new BorderLayout());
		add(title, BorderLayout.NORTH);
		add(new JTable(model), BorderLayout.CENTER);
	}

	public void setRootObject(Object o, String name) {
		root = o;
		Vector v = new Vector();
		Field[] all = o.getClass().getFields();
		for (int i = 0; i < all.length; i++)
			if (!Modifier.isStatic(all[i].getModifiers()))
				v.add(all[i]);
		fields = (Field[]) v.toArray(new Field[v.size()]);
		title.setText(name + " (" + o.getClass().getName() + ")");
		model.setRowCount(0);
		for (int i = 0; i < fields.length; i++)
			model.addRow(new Object[] {fields[i].getName(), ""});
		refresh();
	}

	/** When on, the shown values are read again about once a second */
	public void setRegularUpdate(boolean on) {
		if (on)
			timer.start();
		else
			timer.stop();
	}

	void refresh() {
		for (int i = 0; i < fields.length && i < model.getRowCount(); i++) {
			String value;
			try {
				value = String.valueOf(fields[i].get(root));
			} catch (IllegalAccessException e) {
				value = e.toString();
			}
			if (!value.equals(model.getValueAt(i, 1)))
				model.setValueAt(value, i, 1);
		}
	}
}
