/*
 * Checks the ways the program starts and opens windows: main, the buttons of the start window
 * Editor.backbone, and the Mac menu handlers. It finds the windows they open by their title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

public class StartTest
{	static Editor showing(String title)
	{	Frame[] f = Frame.getFrames();
		// The search runs from the last frame back, so among showing editors with the title, the
		// one latest in Frame.getFrames() is returned; null when none matches.
		for (int i = f.length - 1; i >= 0; i--)
			if (f[i] instanceof Editor && f[i].isShowing() && f[i].getTitle().equals(title)) return (Editor) f[i];
		return null;
	}

	/**
	 * Saves a one-square cartoon to a new temporary .ctn file, whose first phase then holds 2
	 * entries.
	 */
	static File savedCartoon() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "Create a Square");
		File f = File.createTempFile("saved", ".ctn");
		ce.cartoon.f = f;
		Ui.command(ce, "Save");
		return f;
	}

	@Test public void startOpensABlankCartoonWindow() throws Exception
	{	Cartoon_Editor.main(new String[0]);
		Editor e = showing("Untitled Cartoon");
		assertNotNull(e);
		assertEquals(1, e.cartoonEditor.obj[0].length);
		assertNotNull(e.getMenuBar());
		assertFalse(Editor.backbone.isShowing());
	}

	@Test public void startWindowButtonsOpenWindows() throws Exception
	{	if (Editor.backbone.getContentPane().getComponentCount() == 0) Editor.initializeBackbone();
		Ui.onEdt(new Runnable() { public void run() { Editor.backbone.setVisible(true); } });
		// File dialogs now answer with no file, and New Animation must leave the start window
		// showing.
		Ui.chooseFile(null);
		Ui.find(Editor.backbone.getContentPane(), "New Animation").doClick();
		assertTrue(Editor.backbone.isShowing());
		int before = WindowManager.frames.size();
		Ui.find(Editor.backbone.getContentPane(), "New Cartoon").doClick();
		assertEquals(before + 1, WindowManager.frames.size());
		File f = savedCartoon();
		Ui.chooseFile(f);
		Ui.find(Editor.backbone.getContentPane(), "Open Saved File").doClick();
		assertEquals(2, showing(f.getName()).cartoonEditor.obj[0].length);
	}

	@Test public void macMenuHandlersShowAboutAndOpenDocuments() throws Exception
	{	EditorEssentials mac = new EditorEssentials();
		mac.handleAbout();
		assertTrue(EditorEssentials.aboutBox.isShowing());
		// The about box's picture is 200 pixels wide.
		assertEquals(200, AboutBox.image.getWidth(null));
		File f = savedCartoon();
		mac.handleOpenFile(f);
		assertNotNull(showing(f.getName()));
	}
}
