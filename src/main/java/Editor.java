/*
 * Starts the editor application and defines its document windows. main picks a look and feel,
 * builds the static start window whose three buttons create a cartoon, create an animation or open
 * a file, registers the Mac handlers and opens a cartoon window with no file. Each Editor frame
 * holds one of a CartoonEditor or an AnimationEditor plus an Inspector, shows that editor with its
 * menu bar and is handed to WindowManager; save, notSaved and handlePrefs forward to whichever
 * editor it holds. Static helpers build menu items, toolbar actions and icons.
 */
import com.apple.mrj.MRJApplicationUtils;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Editor extends JFrame implements ChangeListener, Saveable
{ // This is just a static storage place for the last thing that was cut.
  static Clipboard clipboard = new Clipboard("Editor Clipboard");

  // These are the default indicators for selections of different sorts.
  public static Color selectedArea = new Color(0,0,0,32);
  /**
   * Scaling marks are blue and rotation marks orange; alpha goes from 128 for plain marks to 192
   * when indicated and 255 when selected, so a mark grows more opaque with its state, while the
   * faded rotation color is yellow at alpha 64.
   */
  static Color scalingColor = new Color(0,128,255,128);
  static Color rotationColor = new Color(255,128,0,128);
  static Color indicatedScalingColor = new Color(0,128,255,192);
  static Color indicatedRotationColor = new Color(255,128,0,192);
  static Color selectedScalingColor = new Color(0,128,255,255);
  static Color selectedRotationColor = new Color(255,128,0,255);
  static Color fadedRotationColor = new Color(255,255,0,64);

  public Hashtable globals = new Hashtable();

  /**
   * Start window shared by the whole program; initializeBackbone fills it, and it is hidden once
   * one of its buttons opens a window.
   */
  public static JFrame backbone = new JFrame("Cartoon Editor v1.441");
  /**
   * Help text under the start buttons, set by the hover listener in initializeBackbone and cleared
   * when the mouse leaves a button.
   */
  private static JTextArea text = new JTextArea(3, 25);

	/**
	 * Lays the start window out on one grid: row 0 is the prompt across three columns, row 1 holds
	 * the three buttons in columns 0 to 2, and row 2 is the help text across all three with a
	 * doubled vertical weight.
	 */
	public static void initializeBackbone()
	{	JPanel contents = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 3;
		c.ipady = 5;
		c.insets = new Insets(5,5,5,5);
		contents.add(new JLabel("Please select one of the following options:"), c);
		c.gridy++;
		c.gridwidth = 1;
		c.ipady = 2;
		// The command is the button's own text, since no separate action command is set, so these
		// strings must match the button labels below.
		ActionListener actionListener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              try {
                  // openFile and animationEditorForCartoon return false when no window opened, so
                  // the start window stays open in that case only.
                  boolean hideBackbone = true;
                  String s = e.getActionCommand ();
                  if (s.equals ("New Cartoon")) {
                      new Editor(null, null, null);
                  } else if (s.equals("New Animation")) {
                      hideBackbone = animationEditorForCartoon(null);
                  } else if (s.equals("Open Saved File")) {
                      hideBackbone = openFile(null);
                  }
                  if (hideBackbone) {
                      backbone.hide ();
                  }
              } catch (Exception ex) {
                  // An exception skips the hide, so the start window stays open.
                  Cartoon.showError(ex, true);
              }
          }
        };
		MouseListener mouseListener = new MouseListener()
		{	public void mouseEntered(MouseEvent e) {
              // The help text is picked by the button label, the same strings the action listener
              // compares.
              JButton button = (JButton) e.getSource ();
              String s = button.getText ();
			  if (s.equals("New Cartoon")) text.setText("Click here to create a new cartoon file.  Once your"+
				  " cartoon is created, you can create an animation file to animate it.");
              else if (s.equals("New Animation")) text.setText(
                  "Click here to create a new animation file.  A dialog box will immediately"+
                  " appear to select the cartoon you wish to animate.");
              else if (s.equals("Open Saved File")) text.setText("Click here to open a saved cartoon or"+
				  " animation file.");
		}
			public void mouseExited(MouseEvent e) { text.setText(""); }
			// ignore these...
			public void mousePressed(MouseEvent e) { }
			public void mouseClicked(MouseEvent e) { }
			public void mouseReleased(MouseEvent e) { }
		};
		JButton button;
		// Each button tries to load its icon first and falls back to a text-only button on any
		// exception; the text sits centred under the icon on a transparent, borderless button.
		try { button = new JButton("New Cartoon",
			new ImageIcon(Cartoon.loadImage("newcartoon.gif", contents, true, null))); }
		catch (Exception e) { button = new JButton("New Cartoon"); }
		button.addActionListener(actionListener);
		button.setHorizontalTextPosition(AbstractButton.CENTER);
		button.setVerticalTextPosition(AbstractButton.BOTTOM);
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.addMouseListener(mouseListener);
		contents.add(button, c);
		c.gridx++;
      try {
        button = new JButton("New Animation",
          new ImageIcon(Cartoon.loadImage("newanimation.gif", contents, true, null)));
      } catch (Exception e) {
          button = new JButton("New Animation");
      }
		button.addActionListener(actionListener);
		button.setHorizontalTextPosition(AbstractButton.CENTER);
		button.setVerticalTextPosition(AbstractButton.BOTTOM);
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.addMouseListener(mouseListener);
		contents.add(button, c);
		c.gridx++;
		try { button = new JButton("Open Saved File",
			new ImageIcon(Cartoon.loadImage("openfile.gif", contents, true, null))); }
		catch (Exception e) { button = new JButton("Open Saved File"); }
		button.addActionListener(actionListener);
		button.setHorizontalTextPosition(AbstractButton.CENTER);
		button.setVerticalTextPosition(AbstractButton.BOTTOM);
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.addMouseListener(mouseListener);
		contents.add(button, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weighty = 2.0;
		text.setOpaque(false);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setFont(button.getFont().deriveFont(12f));
		text.setText(" \n ");
		contents.add(text, c);
		backbone.getContentPane().add(contents);
	}

	/**
	 * Tries the Mac look and feel, then the Windows one, and otherwise keeps the default; the
	 * start window is built before WindowManager gets it.
	 */
	public static void main(String[] args)
	{	// Create a new cartoon file, and be sure to handle errors.
        try
        { UIManager.setLookAndFeel("com.apple.mrj.swing.MacLookAndFeel");
        } catch (Exception e1)
        { try
          { UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); }
          catch (Exception e2) { }
        }
        initializeBackbone();
        WindowManager.handleNewFrame(backbone, false, true);
		// An exception while registering the Mac handlers is only reported on standard output, and
		// startup goes on.
		try
		{	// this one may or may not work...
			EditorEssentials e = new EditorEssentials();
			MRJApplicationUtils.registerAboutHandler(e);
			MRJApplicationUtils.registerOpenDocumentHandler(e);
			MRJApplicationUtils.registerPrefsHandler(e);
			MRJApplicationUtils.registerQuitHandler(e);
		} catch (Exception e)
		{	System.out.println("Failed to register mac-specific properties.");
		}
		// A cartoon window with no file opens at startup as well; errors here are shown rather
		// than thrown.
		try { new Editor(null, null, null); }
		catch (Exception ex) { Cartoon.showError(ex, true); }
	}

	/**
	 * After the constructor exactly one of these two is non-null; save, notSaved and handlePrefs
	 * test them to decide where to forward.
	 */
	CartoonEditor cartoonEditor;
	AnimationEditor animationEditor;
	Inspector inspector;

	/**
	 * A given CartoonEditor wins over a given AnimationEditor. With neither, f is read as a
	 * cartoon first, and any exception from that makes the constructor read f as an animation
	 * instead, so a failure there propagates to the caller.
	 */
	public Editor(File f, CartoonEditor c, AnimationEditor a) throws Exception
	{	// Create the new cartoon or animation file,
		// with menu bar and layout etc. all done, then pack()'d.
		if (c != null)
		{	cartoonEditor = c;
			animationEditor = null;
		} else if (a != null)
		{	cartoonEditor = null;
			animationEditor = a;
		} else
		{	try
			{	animationEditor = null;
				cartoonEditor = new CartoonEditor(f, this);
			} catch (Exception e)
			{	// not a cartoon file, so try it as an animation file
				cartoonEditor = null;
				// The back-reference is set before open(f) runs; when an AnimationEditor is passed
				// in, the caller sets it after construction, as animationEditorForCartoon does.
				animationEditor = new AnimationEditor(null, null);
				animationEditor.editor = this;
				animationEditor.open(f);
			}
		}
		inspector = new Inspector(this);
		if (cartoonEditor == null)
		{	getContentPane().add(animationEditor);
			setMenuBar(animationEditor.getMenuBar());
		} else
		{	getContentPane().add(cartoonEditor);
			setMenuBar(cartoonEditor.getMenuBar());
		}
		// Packed before WindowManager takes over the frame. Its close handler hides the window
		// itself, unless the user cancels.
		pack();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		WindowManager.handleNewFrame(this, true, false);
	}

	/**
	 * Returns false when the file dialog is cancelled or any step fails; failures are shown to the
	 * user, and a cartoon that fails to load is reported with its own message in place of the
	 * original exception.
	 */
	public static boolean animationEditorForCartoon(Cartoon c)
	{	// Opens a new editor animating the given cartoon,
		// asking the user for the cartoon file if none is given,
		// and tells whether it opened.
		try
		{	if (c == null)
			{	try
				{	String s = WindowManager.getFile(FileDialog.LOAD);
					if (s == null) return false;
					c = new Cartoon(new File(s));
				} catch (Exception e)
				{	throw new Exception("An animation file animates a cartoon file.  "
					+"The cartoon file you indicated didn't load correctly.");
				}
			}
			// The AnimationEditor exists before its Editor, so its editor field can only be filled
			// after the frame is built.
			Editor e = new Editor(null, null, new AnimationEditor(c, null));
			e.animationEditor.editor = e;
			return true;
		} catch (Exception e) { Cartoon.showError(e, true); }
		return false;
	}

	/**
	 * An animation window answers through animationEditor; false when neither editor is set.
	 */
	public boolean notSaved()
	{	if (animationEditor != null) return animationEditor.notSaved();
		if (cartoonEditor != null) return cartoonEditor.notSaved();
		return false;
	}

	/**
	 * When another Editor is foremost the call goes to it, and there foremost equals the receiver,
	 * so it ends in one of the first two branches; only when no Editor is foremost is the warning
	 * shown.
	 */
	public void handlePrefs()
	{	// open a preferences dialog appropriate to the content in this window.
		if ((WindowManager.foremost == this) && (cartoonEditor != null))
		{	cartoonEditor.cartoon.showPreferences(cartoonEditor);
		} else if ((WindowManager.foremost == this) && (animationEditor != null))
		{	Cartoon.showError("The Animation Editor does not support preferences yet.", false);
		} else if ( (WindowManager.foremost != this)
		&& (WindowManager.foremost instanceof Editor) )
		{ ((Editor) WindowManager.foremost).handlePrefs();
		} else
		{	JOptionPane.showMessageDialog(null,
			"The \"Preferences\" option adjusts the preferences of specific files.\n"
			+"I can't determine what type of file you have open now,\n"
			+"so I can't pull up the correct preferences.",
			"Minor Error", JOptionPane.WARNING_MESSAGE, null);
		}
	}

	/**
	 * Save errors are printed and reported to the user, never thrown to the caller.
	 */
	public void save()
	{	try
		{	if (animationEditor != null) animationEditor.save();
			else if (cartoonEditor != null) cartoonEditor.save();
		} catch (Exception e)
		{	e.printStackTrace();
			Cartoon.showError("An error occurred while saving.", false);
		}
	}
	/**
	 * Only a cartoon window can take these events, because the event goes straight to
	 * cartoonEditor.
	 */
	public void stateChanged(ChangeEvent e)
	{	// for now, changes are passed on to the CartoonEditor only
		cartoonEditor.stateChanged(e);
	}

	/**
	 * Returns false only when the dialog is cancelled; an exception from building the Editor, such
	 * as a file that reads as neither type, goes to the caller.
	 */
	public static boolean openFile(File f) throws Exception
	{	// open a local file, either animation or cartoon,
		// prompt the user if none indicated.
		// indicate whether the original window is to be closed
		if (f == null)
		{	String s = WindowManager.getFile(FileDialog.LOAD);
			if (s != null) f = new File(s);
			if (f == null) return false;
		}
		new Editor(f, null, null);
		return true;
	}

	/**
	 * A shortcut char of 0 means no keyboard shortcut, and a null listener leaves the item without
	 * one.
	 */
	public static MenuItem menuItem(String label, char c, ActionListener a)
	{	MenuItem j;
		if (c != 0) j = new MenuItem(label, new MenuShortcut(c));
		else j = new MenuItem(label);
		if (a != null) j.addActionListener(a);
		return j;
	}

	public static CheckboxMenuItem checkboxMenuItem(String label, boolean b, ItemListener a)
	{	CheckboxMenuItem j = new CheckboxMenuItem(label, b);
		if (a != null) j.addItemListener(a);
		return j;
	}

	/**
	 * The action re-issues each event with the given actionCommand, so one listener can tell
	 * buttons apart. The button shows only its icon, and its tooltip sits just below it at x 0.
	 * With a null toolbar only the action is returned.
	 */
	public static AbstractAction addToToolbar(JToolBar toolbar, String iconPath, String name,
	String tip, final String actionCommand, final ActionListener a)
	{	ImageIcon icon = getIcon(iconPath, toolbar);
		AbstractAction action = new AbstractAction(name, icon)
		{	public void actionPerformed(ActionEvent e)
		{	if (a != null) a.actionPerformed(new ActionEvent(e.getSource(), e.getID(), actionCommand, e.getModifiers()));
		}};
		if (toolbar != null)
		{	JButton j = new JButton(icon)
		{	public Point getToolTipLocation(MouseEvent e)
			{	return new Point(0, getSize(null).height);
			}
		};
			j.setAction(action);
			j.setText(null);	// icon only, no text on the button
			j.setToolTipText(tip);
			toolbar.add(j);
		}
		return action;
	}

	/**
	 * Same as the previous method except that the tip is registered with the given
	 * PseudoToolTipManager in place of a Swing tooltip; ptm is used only when toolbar is non-null.
	 */
	public static AbstractAction addToToolbar(JToolBar toolbar, String iconPath, String name,
	String tip, final String actionCommand, final ActionListener a, PseudoToolTipManager ptm)
	{	ImageIcon icon = getIcon(iconPath, toolbar);
		AbstractAction action = new AbstractAction(name, icon)
		{	public void actionPerformed(ActionEvent e)
		{	if (a != null) a.actionPerformed(new ActionEvent(e.getSource(), e.getID(), actionCommand, e.getModifiers()));
		}};
		if (toolbar != null)
		{	JButton j = new JButton(icon)
		{	public Point getToolTipLocation(MouseEvent e)
			{	return new Point(0, getSize(null).height);
			}
		};
			j.setAction(action);
			j.setText(null);	// icon only, no text on the button
			ptm.registerComponent(j, tip);
			toolbar.add(j);
		}
		return action;
	}

	/**
	 * Any exception from Cartoon.loadImage makes the icon load from iconPath as a plain file name
	 * instead.
	 */
	public static ImageIcon getIcon(String iconPath, Component c)
	{	ImageIcon icon;
		// try to load it through Cartoon.loadImage first
		try { icon = new ImageIcon(Cartoon.loadImage(iconPath, c, true, null)); }
		catch (Exception e) {
			// otherwise fall back to loading it from the path itself
			icon = new ImageIcon(iconPath);
		}
		return icon;	// return the image
	}
}
