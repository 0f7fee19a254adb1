import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * What a user does at the program's windows, for the tests: answers its file dialogs, presses
 * the buttons of its message boxes, chooses its commands and uses the mouse on a cartoon.
 */
class Ui
{	/** A file dialog that answers with a chosen file, as a user would, instead of waiting. */
	static class FileAnswer extends FileDialog
	{	File file;
		FileAnswer() { super(new Frame()); }
		public void show()
		{	setDirectory(file == null ? null : file.getParent() + File.separator);
			setFile(file == null ? null : file.getName());
		}
	}

	/** From now on, the program's file dialogs answer with f. */
	static void chooseFile(File f) throws Exception
	{	FileAnswer a = new FileAnswer();
		a.file = f;
		WindowManager.fd = a;
		Field fd = AnimationExporter.class.getDeclaredField("fd");
		fd.setAccessible(true);
		fd.set(null, a);
	}

	/**
	 * Runs r as a user's action that waits on a dialog, and runs answer on the event thread every
	 * 50 ms until the action ends; fails when it has not ended after 20 s.
	 */
	static void acting(Runnable r, Runnable answer, String failure) throws Exception
	{	Thread t = new Thread(r);
		t.start();
		for (int i = 0; i < 400 && t.isAlive(); i++)
		{	SwingUtilities.invokeAndWait(answer);
			Thread.sleep(50);
		}
		t.join(1000);
		assertFalse(failure, t.isAlive());
	}

	/** Runs r as a user's action that opens its own file dialog, and chooses f there, or cancels if f is null. */
	static void choosingFile(final File f, Runnable r) throws Exception
	{	final java.util.Set<Window> seen = new java.util.HashSet<Window>();
		acting(r, new Runnable() { public void run()
		{	Window[] w = Window.getWindows();
			for (int k = 0; k < w.length; k++)
				// A dialog is answered once it has been up for a moment, as a user would.
				if (w[k] instanceof FileDialog && w[k].isShowing() && !(w[k] instanceof FileAnswer) && !seen.add(w[k]))
				{	FileDialog fd = (FileDialog) w[k];
					fd.setDirectory(f == null ? null : f.getParent() + File.separator);
					fd.setFile(f == null ? null : f.getName());
					fd.setVisible(false);
				}
		} }, "the file dialog did not close");
	}

	/** A new cartoon window, once it is shown and painted, so its view is set as a user sees it. */
	static CartoonEditor newCartoon() throws Exception
	{	final Editor[] e = new Editor[1];
		onEdt(new Runnable() { public void run()
		{	try { e[0] = new Editor(null, null, null); }
			catch (Exception x) { throw new RuntimeException(x); }
		} });
		new java.awt.Robot().waitForIdle();
		Thread.sleep(200);
		settle();
		return e[0].cartoonEditor;
	}

	/** Runs r on the event thread, where the program handles what a user does. */
	static void onEdt(Runnable r)
	{	try { SwingUtilities.invokeAndWait(r); }
		catch (Exception e) { throw new RuntimeException(e.getCause()); }
	}

	static void command(final CartoonEditor ce, final String cmd)
	{	onEdt(new Runnable() { public void run() { ce.actionPerformed(new ActionEvent(ce, ActionEvent.ACTION_PERFORMED, cmd)); } });
	}

	/** Runs r as a user's action that opens a message box, and presses the box's button. */
	static void answering(final String button, Runnable r) throws Exception
	{	final boolean[] pressed = {false};
		acting(r, new Runnable() { public void run()
		{	AbstractButton b = find(button);
			if (b != null) b.doClick();
			pressed[0] |= b != null;
		} }, "no \"" + button + "\" to press");
		assertTrue("no \"" + button + "\" was shown", pressed[0]);
	}

	/**
	 * Runs quit, whose "save before closing?" box comes from a thread of its own a moment later,
	 * and presses the box's Cancel.
	 */
	static void cancellingQuit(final Runnable quit) throws Exception
	{	answering("Cancel", new Runnable() { public void run()
		{	quit.run();
			try { Thread.sleep(1000); } catch (InterruptedException e) { }
		} });
	}

	/** Runs r as a user's action and fails if it shows a message box, which is then closed. */
	static void withoutMessage(Runnable r) throws Exception
	{	Thread t = new Thread(r);
		t.start();
		t.join(5000);
		if (t.isAlive())
		{	final AbstractButton ok = find("OK");
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { ok.doClick(); } });
			org.junit.Assert.fail("a message box was shown");
		}
	}

	static AbstractButton find(String text)
	{	Window[] w = Window.getWindows();
		for (int i = 0; i < w.length; i++)
		{	AbstractButton b = w[i].isShowing() ? find(w[i], text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/** The first component inside c, depth first, that is what the user looks for. */
	static Component first(Container c, Predicate<Component> wanted)
	{	Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++)
		{	if (wanted.test(k[i])) return k[i];
			Component found = k[i] instanceof Container ? first((Container) k[i], wanted) : null;
			if (found != null) return found;
		}
		return null;
	}

	static javax.swing.JSlider slider(Container c, final int max)
	{	return (javax.swing.JSlider) first(c, k -> k instanceof javax.swing.JSlider && ((javax.swing.JSlider) k).getMaximum() == max);
	}

	static AbstractButton find(Container c, final String text)
	{	return (AbstractButton) first(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
	}

	/** Presses and releases the mouse on b. */
	static void press(Component b)
	{	dispatch(b, new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		dispatch(b, new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
	}

	/** A mouse event at cartoon point (x, y), seen through the window's zoom and scroll. */
	static void mouse(CartoonEditor ce, int id, int x, int y, int clicks)
	{	mouse(ce, id, x, y, clicks, id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK);
	}

	static void mouse(CartoonEditor ce, int id, int x, int y, int clicks, int button)
	{	Point2D p = ce.cartoon.transform.transform(new Point(x, y), null);
		dispatch(ce.canvas, new MouseEvent(ce.canvas, id, System.currentTimeMillis(), button,
			(int) Math.round(p.getX()), (int) Math.round(p.getY()), clicks, false, MouseEvent.BUTTON1));
	}

	static void dispatch(final Component c, final java.awt.AWTEvent e)
	{	onEdt(new Runnable() { public void run() { c.dispatchEvent(e); } });
	}

	/** Lets the window paint, as it does between a user's actions. */
	static void settle()
	{	onEdt(new Runnable() { public void run() { } });
	}

	static void click(CartoonEditor ce, int x, int y) throws Exception
	{	mouse(ce, MouseEvent.MOUSE_MOVED, x, y, 0);
		mouse(ce, MouseEvent.MOUSE_PRESSED, x, y, 1);
		mouse(ce, MouseEvent.MOUSE_RELEASED, x, y, 1);
		settle();
	}

	/** A double click, which shows an object's handles. */
	static void doubleClick(CartoonEditor ce, int x, int y)
	{	mouse(ce, MouseEvent.MOUSE_PRESSED, x, y, 2);
		mouse(ce, MouseEvent.MOUSE_RELEASED, x, y, 2);
	}

	static void drag(CartoonEditor ce, int x1, int y1, int x2, int y2) throws Exception
	{	mouse(ce, MouseEvent.MOUSE_MOVED, x1, y1, 0);
		mouse(ce, MouseEvent.MOUSE_PRESSED, x1, y1, 1);
		mouse(ce, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 1);
		mouse(ce, MouseEvent.MOUSE_DRAGGED, x2, y2, 1);
		mouse(ce, MouseEvent.MOUSE_RELEASED, x2, y2, 1);
		settle();
	}

	static void key(CartoonEditor ce, int code, char c, int modifiers) throws Exception
	{	dispatch(ce.canvas, new KeyEvent(ce.canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
		settle();
	}
}
