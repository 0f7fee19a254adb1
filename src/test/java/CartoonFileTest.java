/*
 * Checks what cartoon windows write and read: saving and reopening, printing, picture export, the
 * preferences window and the Window menu. Ui.chooseFile sets the answer for the file dialogs of
 * later commands before a command runs. Ui.answering runs a command on its own thread while it
 * presses a message box's button. Tests that write files use a fresh temporary folder from
 * folder().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CartoonFileTest
{	static File folder() throws Exception
	{	return Files.createTempDirectory("film.d").toFile();
	}

	@Test public void saveAsWritesACartoonThatReopensTheSame() throws Exception
	{	CartoonEditor ce = CartoonEditingTest.squares(2);
		Ui.command(ce, "Duplicate Phase");
		Ui.drag(ce, 60, 100, 90, 120);
		File dir = folder();
		// The chosen name ends in .txt, but Save As writes film.ctn beside it, so the extension is
		// replaced.
		Ui.chooseFile(new File(dir, "film.txt"));
		Ui.command(ce, "Save As");
		File saved = new File(dir, "film.ctn");
		assertEquals(saved, ce.cartoon.getFile());
		// A cartoon read back from the file must equal the one in the window, both phases
		// included.
		assertEquals(ce.cartoon, new Cartoon(saved));
		Ui.chooseFile(saved);
		Ui.command(ce, "Open File");
		// Open File opens a new window rather than reusing ce, and the newest Editor is last in
		// WindowManager.frames.
		CartoonEditor opened = ((Editor) WindowManager.frames.lastElement()).cartoonEditor;
		assertTrue(opened != ce);
		assertEquals(2, opened.obj.length);
	}

	@Test public void anOpenedCartoonIsSavedAfterSaveAndPrintsItself() throws Exception
	{	CartoonEditor ce = new Editor(StartTest.savedCartoon(), null, null).cartoonEditor;
		Ui.command(ce, "Save");
		assertFalse(ce.notSaved());
		Ui.command(ce, "Print Options");
		// Once Print Options has made a printer, saving must keep it: the reopened cartoon's
		// printer points back to that same reopened cartoon.
		Ui.command(ce, "Save");
		CartoonEditor again = new Editor(ce.cartoon.getFile(), null, null).cartoonEditor;
		assertSame(again.cartoon, again.cartoon.getPrinter().cartoon);
	}

	@Test public void aGroupHoldingTextReopensTheSame() throws Exception
	{	Cartoon c = new Cartoon(null);
		CartoonText t = new CartoonText();
		// In Java source "\\n" is a backslash and an n, so the text holds a bracket, a backslash
		// and letters, and they must come back unchanged.
		t.text = "h[i\\n";
		t.assignAttributes(0, 0, new java.awt.Font("Dialog.plain", java.awt.Font.PLAIN, 18), java.awt.Color.red, new CartoonTextTransform());
		Curve square = Cartoon.getCanvasCartoonObject(null);
		CartoonGroup g = new CartoonGroup(new CartoonObject[] {t, square});
		// The single phase keeps the object a new Cartoon starts with at index 0 and adds the
		// group after it.
		c.obj = new CartoonObject[][] {{c.obj[0][0], g}};
		c.f = new File(folder(), "group.ctn");
		c.save();
		Cartoon back = new Cartoon(c.f);
		assertEquals(2, ((CartoonGroup) back.obj[0][1]).objs.size());
		assertEquals(c, back);
	}

	@Test public void preferencesWindowEditsTheCartoon() throws Exception
	{	final CartoonEditor ce = Ui.newCartoon();
		WindowManager.foremost = ce.editor;
		Ui.command(ce, "Preferences");
		assertTrue(ce.cartoon.preferences.isShowing());
		// The first component of the content pane must hold controls, so the window is not empty.
		assertTrue(((javax.swing.JComponent) ce.cartoon.preferences.getContentPane().getComponent(0)).getComponentCount() > 0);
		final javax.swing.AbstractButton showGrid = (javax.swing.AbstractButton) Ui.first(ce.cartoon.preferences.getContentPane(),
			k -> k instanceof javax.swing.JCheckBox && ((javax.swing.JCheckBox) k).getText().startsWith("Show Grid"));
		Ui.onEdt(new Runnable() { public void run() { showGrid.doClick(); } });
		final BufferedImage page = new BufferedImage(ce.canvas.getWidth(), ce.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		Ui.onEdt(new Runnable() { public void run() { ce.canvas.paint(page.getGraphics()); } });
		// Cartoon point (30, 100) is mapped through the view transform to a canvas pixel, which
		// must be gray once the grid is shown.
		java.awt.geom.Point2D p = ce.cartoon.transform.transform(new java.awt.Point(30, 100), null);
		assertEquals(java.awt.Color.gray.getRGB(), page.getRGB((int) p.getX(), (int) p.getY()));
	}

	@Test public void printingGivesOnePagePerPhase() throws Exception
	{	final CartoonEditor ce = CartoonEditingTest.squares(1);
		Ui.command(ce, "Duplicate Phase");
		Ui.command(ce, "Print Options");
		assertTrue(ce.cartoon.getPrinter().frame.isShowing());
		// Page Setup runs on a thread of its own while Ui.answering presses the box's OK on the
		// event thread.
		Ui.answering("OK", new Runnable() { public void run() { Ui.command(ce, "Page Setup"); } });
		CartoonPrinter printer = ce.cartoon.getPrinter();
		Graphics2D page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB).createGraphics();
		PageFormat pf = new PageFormat();
		// Page indices start at 0, so with two phases index 1 is the last page and index 2 lies
		// past the end.
		assertEquals(Printable.PAGE_EXISTS, printer.print(page, pf, 1));
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(page, pf, 2));
	}

	@Test public void exportAsPictureWritesTheCurrentPhase() throws Exception
	{	final CartoonEditor ce = CartoonEditingTest.squares(1);
		File dir = folder();
		for (String type : new String[] {"jpg", "gif"})
		{	File f = new File(dir, "phase." + type);
			Ui.chooseFile(f);
			// The export asks for a format with buttons named by extension, ".jpg" and then
			// ".gif", and writes to the chosen file; both give a 500 by 350 picture.
			Ui.answering("." + type, new Runnable() { public void run() { Ui.command(ce, "Export As Picture"); } });
			BufferedImage bi = ImageIO.read(f);
			assertEquals(500, bi.getWidth());
			assertEquals(350, bi.getHeight());
		}
	}

	@Test public void windowMenuListsWindowsAndCloseWindowClosesASavedCartoon() throws Exception
	{	final CartoonEditor ce = new Editor(StartTest.savedCartoon(), null, null).cartoonEditor;
		WindowManager.updateWindowMenu();
		MenuBar mb = ce.editor.getMenuBar();
		// The Window menu is the last one on the bar.
		Menu window = mb.getMenu(mb.getMenuCount() - 1);
		assertEquals("Window", window.getLabel());
		boolean listed = false;
		for (int i = 0; i < window.getItemCount(); i++) listed |= window.getItem(i).getLabel().equals(ce.editor.getTitle());
		assertTrue(listed);
		// This cartoon was opened from a saved file and not changed, so it closes without asking.
		Ui.command(ce, "Close Window");
		assertFalse(ce.editor.isShowing());
		final CartoonEditor changed = CartoonEditingTest.squares(1);
		// A changed cartoon asks before closing. Cancel keeps it open, and so does cancelling the
		// box that Quit raises from its own thread.
		Ui.answering("Cancel", new Runnable() { public void run() { Ui.command(changed, "Close Window"); } });
		assertTrue(changed.editor.isShowing());
		Ui.cancellingQuit(new Runnable() { public void run() { Ui.command(changed, "Quit"); } });
		assertTrue(changed.editor.isShowing());
		Ui.chooseFile(new File(folder(), "renamed.ctn"));
		Ui.command(changed, "Save As");
		mb = changed.editor.getMenuBar();
		window = mb.getMenu(mb.getMenuCount() - 1);
		// After Save As, the last item in the window's Window menu carries the new file name.
		assertEquals("renamed.ctn", window.getItem(window.getItemCount() - 1).getLabel());
		final CartoonEditor other = CartoonEditingTest.squares(1);
		// Answering No closes the window without saving.
		Ui.answering("No", new Runnable() { public void run() { Ui.command(other, "Close Window"); } });
		assertFalse(other.editor.isShowing());
	}

	@Test public void aSavedTextCartoonReportsSaved() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "New Text");
		Ui.click(ce, 100, 100);
		// After New Text and a click, a key press carrying 'a' types into the text, and the save
		// must then leave nothing unsaved.
		Ui.key(ce, java.awt.event.KeyEvent.VK_UNDEFINED, 'a', 0);
		ce.cartoon.f = new File(folder(), "text.ctn");
		Ui.command(ce, "Save");
		assertFalse(ce.notSaved());
	}
}
