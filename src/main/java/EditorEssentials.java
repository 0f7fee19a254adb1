/*
 * Connects the Mac application menu to the editor: About shows one shared AboutBox, Preferences go
 * to the foremost Editor or raise a warning, an opened document goes through Editor.openFile, and
 * Quit goes to WindowManager.tryToQuit.
 */
import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;

import java.io.File;

import javax.swing.JOptionPane;

class EditorEssentials implements MRJAboutHandler, MRJPrefsHandler, MRJOpenDocumentHandler, MRJQuitHandler
{	static AboutBox aboutBox;
	public void handleAbout()
	{	if (aboutBox == null) aboutBox = new AboutBox();
        WindowManager.handleNewFrame(aboutBox, false, true);
		aboutBox.setVisible(true); }
	public void handlePrefs()
	{	if (WindowManager.foremost instanceof Editor)
		{ ((Editor) WindowManager.foremost).handlePrefs();
		} else
		{	JOptionPane.showMessageDialog(null,
			"The \"Preferences\" option adjusts the preferences of specific files.\n"
			+"I can't determine what type of file you have open now,\n"
			+"so I can't pull up the correct preferences.",
			"Minor Error", JOptionPane.WARNING_MESSAGE, null);
		}
	}
	// The exception tells the Mac that the quit goes on in WindowManager's own thread.
	public void handleQuit() throws IllegalStateException { WindowManager.tryToQuit(); throw new IllegalStateException(); }
	/**
	 * Any failure to open, whatever its cause, is shown as the same corrupted-file message and not
	 * thrown back to the Mac handler.
	 */
	public void handleOpenFile(File file)
	{	try {
			Editor.openFile(file);
		} catch (Exception e)
		{	Cartoon.showError("The file could not be read.  It is probably corrupted.", false);
		}
	}
}
