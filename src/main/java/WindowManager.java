/*
 * Keeps a shared list of application frames, places each new frame on screen, and attaches
 * listeners that ask to save unsaved Saveable windows before they close. Each frame's Window menu
 * is rebuilt from the titles of the showing frames whenever a window opens, closes or is retitled.
 * Choosing a title in that menu brings the matching frame forward. Quitting runs on its own
 * thread, which closes the last listed frame until none remain, and a cancelled save prompt stops
 * the quit.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public class WindowManager {

	/**
	 * One dialog is shared by every getFile call, which resets its file name and mode each time.
	 */
	static FileDialog fd = new FileDialog (new Frame());
	/**
	 * Frames registered by handleNewFrame, in order. Closing removes a frame, and its size sets
	 * the cascade offset.
	 */
	public static Vector frames = new Vector();
	static int center = Toolkit.getDefaultToolkit().getScreenSize().width/2;
	static int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
	static int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
	
	/**
	 * Set by tryToQuit and cleared when a save prompt is cancelled. While it is set, windowClosed
	 * skips its menu and reopen work.
	 */
	private static boolean tryingToQuit = false;
	
	/**
	 * The frame most recently activated, or null once that frame deactivates.
	 */
	static Frame foremost;

	public WindowManager() {}
	
	public static void tryToQuit() {
		tryingToQuit = true;
		Runnable r = new Runnable() {
			public void run() {
				try {
					Vector frames = WindowManager.frames;
					// Each closing event should remove the last frame through windowClosing. On
					// cancel the frame is re-added and the flag is cleared, so the loop ends.
					while (frames.size() > 0 && tryingToQuit) {
						Frame last = (Frame) frames.elementAt(frames.size()-1);
						last.dispatchEvent(new WindowEvent(last, WindowEvent.WINDOW_CLOSING));
					}
					// The program exits only if no save prompt was cancelled.
					if (tryingToQuit) System.exit(0);
				}
				catch (Exception e) {System.exit(0);}
			}
		};
		new Thread(r).start();
	}
	
	public static void updateWindowMenu() {
		// Lists every frame AWT knows of, not only the registered ones.
		Frame[] list = Frame.getFrames();
		Menu menu = new Menu("Window");
		String s;
		MenuItem i;

		menu.removeAll();
		
		if (list.length != 0){
			i = new MenuItem("Minimize Window", new MenuShortcut(109));
			i.addActionListener(specialWindowListener);
			menu.add(i);
			i = new MenuItem("Cycle Through Windows", new MenuShortcut(126));
			i.addActionListener(specialWindowListener);
			menu.add(i);
			menu.addSeparator();
			
			for(int index=0;index<list.length;index++) {
				s = list[index].getTitle();
				// Hidden and untitled frames are skipped, since windowListener finds frames by
				// title.
				if (!list[index].isShowing() || s.equals("")) {
					continue;
				}
				i = new MenuItem(s);
				i.addActionListener(windowListener);
				menu.add(i);
			}
			
			for (int index=0;index<list.length;index++) {
				MenuBar mb = list[index].getMenuBar();
				if (mb != null) {
					Menu windowMenu = null;
					int count = mb.getMenuCount();
					for (int menuIndex=0;menuIndex<count;menuIndex++) {
						if (mb.getMenu(menuIndex).getLabel().equals("Window")) {
							windowMenu = mb.getMenu(menuIndex);
							// Setting menuIndex to count ends the search at the first menu
							// labelled Window.
							menuIndex = count;
						}
					}
					// Each frame gets its own copies of the items instead of sharing the built
					// menu.
					if (windowMenu == null) {
						mb.add(windowMenu = cloneMenu(menu));
					}
					else if (!menu.equals(windowMenu)) {
						windowMenu.removeAll();
						for (int menuIndex=0;menuIndex<menu.getItemCount();menuIndex++) {
							windowMenu.add(cloneMenuItem(menu.getItem(menuIndex)));
						}
					}
				}
			}
		}
		else {
			// With no frames at all, the menu holds only a disabled placeholder.
			i = new MenuItem("No Windows Open");
			i.setEnabled(false);
			menu.add(i);
		}
	}
	
	static Menu cloneMenu(Menu m) {
		Menu clone = new Menu(m.getLabel());
		for (int index=0;index<m.getItemCount();index++) {
			clone.add(cloneMenuItem(m.getItem(index)));
		}
		return clone;
	}
	
	static Class actionListenerClass;

	/**
	 * Copies the label, the shortcut and every action listener, so the copy acts like the
	 * original.
	 */
	static MenuItem cloneMenuItem(MenuItem original) {
		MenuItem i = new MenuItem(original.getLabel(), original.getShortcut());
		// The ActionListener class is looked up once and cached.
		ActionListener[] als = (ActionListener[])original.getListeners(actionListenerClass == null ? (actionListenerClass = loadClass("java.awt.event.ActionListener")) : actionListenerClass);
		for (int index=0;index<als.length;index++) {
			i.addActionListener(als[index]);
		}
		return i;
	}
	
	static void handleNewFrame(Frame f, boolean show, boolean center) {
		// A frame that is already registered keeps its position and does not get a second
		// listener.
		if (frames.contains(f)) return;
		frames.add(f);
		int newY, newX;
		if (center) {
			newY = screenHeight/2 - f.getSize().height/2;
			newX = screenWidth/2 - f.getSize().width/2;
		}
		else {
			// Cascade example: the third frame, at y 50 and 300 tall on a 768-high screen, gets y
			// 110. A 400-wide frame on a 1024-wide screen gets x 512-200+60=372. Overflow snaps to
			// 0.
			newY = f.getLocation().y + frames.size()*20;
			if (newY + f.getSize().height > screenHeight) newY = 0;
			newX = WindowManager.center - f.getSize().width/2 + frames.size()*20;
			if ((newX + f.getSize().width) > screenWidth) newX = 0;
		}
		f.setLocation(newX, newY);
		f.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				if (e.getWindow() instanceof Frame)
					foremost = (Frame) e.getWindow();
			}
			public void windowDeactivated(WindowEvent e) {
				if (foremost == e.getWindow()) foremost = null;
			}
			public void windowClosed(WindowEvent e) {
				if (tryingToQuit) return;
				updateWindowMenu();
				Frame[] f = Frame.getFrames();
				boolean windowVisible = false;
				for (int index=0;index<f.length;index++) {
					if (f[index].isShowing()) {
						windowVisible = true;
						break;
					}
				}
				// If no frame is showing, Editor.backbone is registered, centred and shown, so a
				// window stays open.
				if (!windowVisible) {
					handleNewFrame(Editor.backbone, false, true);
					Editor.backbone.pack();
					centerFrame(Editor.backbone);
					Editor.backbone.show();
				}
			}
			public void windowOpened(WindowEvent e) {
				updateWindowMenu();
			}
			public void windowClosing(WindowEvent e) {
				Window w = e.getWindow();
				Frame f;
				boolean useAsFrame = false;
				boolean wantToClose = true;
				try {
					if (w instanceof Frame) {
						f = (Frame)w;
						// Removed before the prompt and re-added on cancel, so the quit loop
						// always moves on.
						frames.remove(f);
						useAsFrame = true;
					}
					else f = new Frame();
					if (w instanceof Saveable) {
						Saveable s = (Saveable)w;
						if (s.notSaved()) {
							w.toFront();
							String title = "";
							if (useAsFrame && !f.getTitle().equals("")) {
								title = "\"" + f.getTitle() + "\" ";
							}
							int choice = JOptionPane.showConfirmDialog(f, "Would you like to save "+ title + "before closing?", "Closing Window", JOptionPane.YES_NO_CANCEL_OPTION);
							if (choice == JOptionPane.YES_OPTION) {
								s.save();
							}
							// Cancel, or closing the box, keeps the window open and stops a quit.
							else if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
								tryingToQuit = false;
								wantToClose = false;
								if (useAsFrame) frames.add(f);
							}
						}
					}
				}
				catch (Exception ex) {
					// After an error the window still closes, because wantToClose stays true.
					Cartoon.showError(ex, true);
				}
				if (wantToClose) {
					w.hide();
					w.dispose();
				}
			}
		});
		if (show) f.show();
	}
	
	public static void centerFrame(Frame f) {
		f.setLocation(center - f.getWidth()/2, screenHeight/2 - f.getHeight()/2);
	}
	
	/**
	 * Returns the title actually set, or "" for a null frame or an empty title.
	 */
	static String setFrameTitle(Frame f, String s) {
		if (f == null) return "";
		else if (s == null || s.equals("")) {
			f.setTitle("");
			return "";
		}
		Frame[] list = Frame.getFrames();
		int run = 1;
		String t = s;
		// on a clash, number the title and restart the scan
		for (int index=0;index<list.length;index++) {
			if (list[index] == f) continue;
			if (list[index].getTitle().equals(t)) {
				run++;
				// Example: if "Doc" and "Doc 2" exist, t becomes "Doc 2", and the rescan then
				// gives "Doc 3".
				t = s + " " + run;
				// The value -1 becomes 0 after the loop increment, so the scan restarts.
				index = -1;
				continue;
			}
		}
		f.setTitle(t);
		// The Window menu lists windows by title, so it follows the new one.
		updateWindowMenu();
		return t;
	}

	/**
	 * Returns the directory joined with the file name, or null if the user cancels. FileDialog is
	 * modal, so show blocks until it closes.
	 */
	static String getFile(int dialogType) {
		fd.setFile(null);
		fd.setMode(dialogType);
		fd.show();
		if (fd.getFile() == null)
			return null;
		else
			return fd.getDirectory() + fd.getFile();
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A failed lookup becomes an unchecked error.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	static ActionListener specialWindowListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				// Walks from the item to its menu, menu bar and frame. An item placed anywhere
				// else fails the cast, and the stack trace is printed.
				Frame f = (Frame)((MenuBar)((Menu)((MenuItem)e.getSource()).getParent()).getParent()).getParent();
				if (e.getActionCommand().equals("Minimize Window")) {
					f.setState(Frame.ICONIFIED);
				}
				else if (e.getActionCommand().equals("Cycle Through Windows")) {
					// Sends this frame behind the others.
					f.toBack();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	static ActionListener windowListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Frame[] f = Frame.getFrames();
			for (int index=0;index<f.length;index++) {
				if(e.getActionCommand().equals(f[index].getTitle())) {
					f[index].toFront();
					// Stops at the first matching title. setFrameTitle keeps the titles distinct.
					index = f.length;		//quit
				}
			}
		}
	};
}
