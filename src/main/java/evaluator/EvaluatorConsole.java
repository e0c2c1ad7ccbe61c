package evaluator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * A script console. Pressing Enter runs the statement on the caret's line and prints its result,
 * or the error, on the next line.
 */
public class EvaluatorConsole extends JTextArea {

	public EvaluatorConsole() {
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "evaluate");
		getActionMap().put("evaluate", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				evaluateLine();
			}
		});
	}

	/** Runs the caret's line and appends what it gives */
	public void evaluateLine() {
		String out;
		try {
			int line = getLineOfOffset(getCaretPosition());
			int start = getLineStartOffset(line);
			String text = getText(start, getLineEndOffset(line)-start).trim();
			out = (text.length() == 0) ? null : String.valueOf(new Statement(text).evaluate());
		} catch (Exception x) {
			out = "Error: "+(x.getMessage() != null ? x.getMessage() : x.toString());
		}
		append(out == null ? "\n" : "\n"+out+"\n");
		setCaretPosition(getDocument().getLength());
	}
}
