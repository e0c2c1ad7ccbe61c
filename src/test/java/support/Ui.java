package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.sound.midi.Synthesizer;
import javax.sound.midi.VoiceStatus;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Runs the programs' Swing code as a user's clicks would, on the event thread. */
public class Ui {
	public static void edt(Runnable r) {
		edt(() -> { r.run(); return null; });
	}

	public static <T> T edt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (failure.get() != null)
			throw new RuntimeException(failure.get());
		return result.get();
	}

	/** Waits up to ms for the condition, checked on the event thread */
	public static boolean await(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (edt(() -> condition.getAsBoolean()))
				return true;
			sleep(50);
		}
		return edt(() -> condition.getAsBoolean());
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs an action that opens the chooser's dialog, and picks the file in it */
	public static void choose(JFileChooser chooser, File file, Runnable action) {
		SwingUtilities.invokeLater(action);
		if (!await(5000, chooser::isShowing))
			throw new AssertionError("no file dialog");
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		edt(() -> { }); // the action has finished
	}

	/** Runs an action that shows a message dialog, and returns its message after closing it */
	public static String message(Runnable action) {
		SwingUtilities.invokeLater(action);
		AtomicReference<JDialog> dialog = new AtomicReference<>();
		await(5000, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					dialog.set((JDialog) w);
			return dialog.get() != null;
		});
		if (dialog.get() == null)
			throw new AssertionError("no message dialog");
		return edt(() -> {
			String m = String.valueOf(((JOptionPane) dialog.get().getContentPane().getComponent(0)).getMessage());
			dialog.get().dispose();
			return m;
		});
	}

	/** The notes that the synthesizer is sounding now */
	public static Set<Integer> sounding(Synthesizer synth) {
		Set<Integer> notes = new TreeSet<>();
		for (VoiceStatus v : synth.getVoiceStatus())
			if (v.active)
				notes.add(v.note);
		return notes;
	}

	/** The components of a type inside c, in the order of the component tree */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(all((Container) k, type));
		}
		return found;
	}

	/** The button inside c that shows the text */
	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError(text);
	}

	/** The sound stand-ins' folder, which the build sets */
	public static File soundFolder() {
		File f = new File(System.getProperty("stubs.sound", "target/test-sound"));
		f.mkdirs();
		return f;
	}
}
