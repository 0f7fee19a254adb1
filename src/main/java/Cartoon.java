import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import quicktime.QTSession;
import quicktime.app.image.GraphicsImporterDrawer;
import quicktime.app.image.QTImageProducer;
import quicktime.io.QTFile;
import quicktime.qd.QDRect;
import quicktime.std.image.GraphicsImporter;

/************************************************************************
* Class Cartoon should hold all the data that is needed to run a cartoon.
* A cartoon contains phases (dimension 0 of array obj), each made of multiple 
* CartoonObjects (dimension 1 of array obj); object 0 of each phase is the canvas.
*/

public class Cartoon
{
	/*
	* ........................................................................
	* . DATA MEMBERS
	* ........................................................................
	*/
	
	public static final AffineTransform identity_transform = new AffineTransform();
	public static MRJOSType ctnCreator;
	public static MRJOSType ctnType; // 'Crtn' cartoons
	public static MRJOSType seqType; // Quicktime sequences
	public final static float VERSION = 1.441f;
	public CartoonObject [][] obj; // the phases describe the motion of the objects during this cartoon
	private static BufferedImage buffer = null; // this is the one global buffer for animation
	public Dimension size = new Dimension (500, 350); // size of objects on the canvas/screen
	protected File f = null; // this is the file we're keeping...
	protected RenderingHints renderingHints = new RenderingHints (null); // RenderingHints for painting cartoons
	public AffineTransform transform = new AffineTransform(); // this transform will be applied to both drawing and processing the phases
	public boolean showPhasePanel = true; // do we show the phase panel?
	public boolean autoAlign = true; // do we autoalign the cartoons between phases?
	public AutoGrid grid = new AutoGrid(); // used by the UI to align editable objects
	public CartoonPrinter printer = null; // used to print cartoons
	
	protected JFrame preferences; // since a cartoon object doesn't extend JFrame, I need to keep a reference to the preference frame
	public void showPreferences (ChangeListener c)
	{
		// The frame is built once and reused. A listener passed on a later call is never added.
		if (preferences == null)
		{
			preferences = new JFrame();
			PublicAccess pa = new PublicAccess (getClass ());
			pa.editNewObject (this);
			if (c != null) pa.addChangeListener (c);
			preferences.getContentPane().add (pa.getJComponent ());
			preferences.pack ();
			preferences.setResizable (false);
			WindowManager.handleNewFrame (preferences, false, true);
			WindowManager.setFrameTitle (preferences, "Cartoon Preferences");
		}
		preferences.show ();
	}
	
	/*
	* ........................................................................
	* . CONSTRUCTORS
	* ........................................................................
	*/
	
	// getFileName() returns the name of the current document, otherwise returns an empty string
	public String getFileName ()
	{
		// Returns an empty string until the cartoon has a file.
		if (f == null) return "";
		return f.getPath();
	}

	// Cartoon() constructor:  loads from a file, or initializes blank Cartoon, if the given pathname is invalid  
	public Cartoon (File f) throws Exception
	{
		// we should make sure, to keep the program running smoothly, all preferences are initialized...
		
		if (ctnCreator == null)
		{
			// Runs once per program, on first construction, since the codes are static. Each is
			// four ASCII bytes forming a Mac OS type or creator code.
			byte [] type = new byte [4];
			type[0] = (byte) 'C'; type[1] = (byte) 't'; type[2] = (byte) 'n'; type[3] = (byte) 'E';
			ctnCreator = new MRJOSType (type);
			
			type[0] = (byte) 'C'; type[1] = (byte) 'r'; type[2] = (byte) 't'; type[3] = (byte) 'n';
			ctnType = new MRJOSType (type);
			
			type[0] = (byte) 'A'; type[1] = (byte) 'S'; type[2] = (byte) 'e'; type[3] = (byte) 'q';
			seqType = new MRJOSType (type);
		}
		
		// These defaults only last for new cartoons; loadFromFile replaces renderingHints
		// entirely.
		renderingHints.put (RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		renderingHints.put (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put (RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		renderingHints.put (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderingHints.put (RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

		// checkFile may show a dialog and throws if the user cancels. A null or still-missing file
		// gives a blank one-phase cartoon holding only the canvas.
		f = checkFile (f);
		if (f == null || !f.exists())
		{	obj = new CartoonObject [1][1];
			new Curve();
			obj[0][0] = getCanvasCartoonObject(null);
		}
		else
		{	if (!f.canRead()) throw new Exception ("The file cannot be read.");
			loadFromFile (f);
		}
		// Object 0 of every phase must be a Curve, because of this cast. It is sized to the
		// cartoon's size in each phase, for loaded and blank cartoons alike.
		for (int a = 0; a < obj.length; a++) CanvasEditor.forceSize ((Curve) obj[a][0], size);
	}
	
	// checkFile() and its helpers look for lost files, used by the Cartoon constructor
	public static Hashtable lostFiles = new Hashtable ();
	public static File checkFile (File old) throws Exception
	{
		if (old == null) return null;
		// An existing file is returned at once, with no dialog.
		if (old.exists()) return old;
		// Found files are cached by their old path, so each lost file is asked about at most once
		// per run.
		File f = (File) lostFiles.get(old);
		if (f == null)
		{	f = old;
			// maybe the user will give us a clue what we should do...
			String [] array = new String [] {"I'll Find It", "Scan Disk", "Try Again", "Cancel"};
			JTextField field = new JTextField (f.getPath(), 20);
			JPanel panel = new JPanel (new GridLayout (7, 1));
			panel.add (new JLabel ("I need the following file, but it's not there:"));
			panel.add (field); panel.add (new JLabel (""));
			panel.add (new JLabel ("- If you know the current pathname, then correct"));
			panel.add (new JLabel ("what is shown above and select \"Try Again\".")); 
			panel.add (new JLabel ("- \"Scan Disk\" is very efficient on a reasonably"));
			panel.add (new JLabel ("sized personal computer."));
			int i = JOptionPane.showOptionDialog (new JFrame(), panel, "Lost File", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, array, null);
			if (i == 3) throw new Exception ("User canceled request.");
			if (i == 2)
			{	f = new File (field.getText());
				// Try Again recurses, so the dialog comes back until the typed path exists or
				// another option is chosen. An existing typed path is returned without being
				// cached under old.
				return checkFile (f);
			}
			else if (i == 0) f = new File (WindowManager.getFile (FileDialog.LOAD));
			else // scan disk
			{	String name = f.getName ();
				try
				{	// try getting closer to the actual file
					File oldX = f;
					// The scan walks up from the file's parent. At each existing ancestor it
					// searches every child directory except oldX, the branch already searched one
					// level down, and matches plain files by name. For /a/b/c/x.ctn it searches
					// /a/b/c, then /a/b without c, then /a without b, up to the root. The first
					// file with the same name wins.
					for (File x = f.getParentFile(); x != null; x = x.getParentFile())
					{	if (x.exists())
						{	File [] y = x.listFiles(); // search in the parent's branch of the file system
							for (int z = 0; z < y.length; z++)
							{	if (y[z].isDirectory())
								{	File found = searchDirectory (y[z], name, oldX);
									if (found != null)
									{	lostFiles.put (old, found);
										return found;
									}
								}
								else if (y[z].isFile())
								{	if (y[z].getName().equals (name))
									{	lostFiles.put (old, y[z]);
										return y[z];
									}
								}
							}
						}
						oldX = x;
					}
				}
				catch (Exception e) {}
				f = null;
			}
			if (f == null) throw new Exception ("Could not find file.");
			lostFiles.put (old, f);
		}
		return f;
	}
	/**
	 * Depth-first search returning the first file named fname. excluding is only honoured at the
	 * top level, because recursive calls pass null. A subtree that throws, for example an
	 * unreadable directory, is skipped and the search goes on.
	 */
	public static File searchDirectory (File d, String fname, File excluding)
	{
		try
		{	File [] innards = d.listFiles ();
			for (int a = 0; a < innards.length; a++)
			{	if (excluding != null && innards[a].equals (excluding)) continue;
				if (innards[a].isDirectory())
				{	File t = searchDirectory (innards[a], fname, null);
					if (t != null) return t;
				}
				else if (innards[a].isFile())
				{	if (innards[a].getName().equals (fname)) return innards[a];
				}
			}
		}
		catch (Exception e) {}
		return null;
	}
	
	// getFile() returns the file from which this cartoon came (or null if it hasn't been saved yet)
	public File getFile() { return f; }
	
	// loadFromFile() sets a Cartoon object's parameters and data out of a file
	public void loadFromFile (File f) throws Exception
	{
		BufferedReader br = new BufferedReader (new FileReader (f));
		String s = br.readLine();
		
		Dimension d = parseDimension (s);
		// The first bracket gives phases by objects per phase: "[3,4]" means 3 phases of 4 objects
		// each. The file must hold no more phase lines than the first number and no more objects
		// per line than the second, or indexing runs past the array.
		obj = new CartoonObject [d.width][d.height];
		s = afterParentheses (s, '[', ']');
		float version;
		// Newer headers put version, grid, the phase-panel flag, the auto-align flag and the size
		// after the array dimension. If any of these fails to parse, the header is read as the 1.3
		// layout, where the size follows the dimension directly. s only advances (s = s2) when the
		// whole newer layout parsed, so the fallback starts from the same place.
		try // this will allow the program to open old versions of the application too
		{	String s2 = s;
			version = parseFloat (s2);
			s2 = afterParentheses (s2, '[', ']');
			grid = new AutoGrid (s2);
			s2 = afterParentheses (s2, '[', ']');
			showPhasePanel = parseBoolean (countParentheses (s2, '[', ']'));
			s2 = afterParentheses (s2, '[', ']');
			autoAlign = parseBoolean (countParentheses (s2, '[', ']'));
			s2 = afterParentheses (s2, '[', ']');
			size = parseDimension (s2);
			s = s2;
		}
		catch (Exception e)
		{	size = parseDimension (s);
			version = 1.3f;
		}
		s = afterParentheses (s, '[', ']');
		renderingHints = parseRenderingHints (s);
		s = afterParentheses (s, '[', ']');
		// Printer settings are only read from post-1.3 headers that hold a printer block; an
		// unreadable block is ignored, and printer keeps its previous value.
		if (version > 1.3f && s.indexOf ("[CartoonPrinter") == 0)
		{	try
			{	printer = new CartoonPrinter (s);
				printer.setCartoon (this);
			}
			catch (Exception e) {}
		}
		s = br.readLine();
		int a = 0;
		
		// Files from before 1.4405 have no canvas column, so each row is widened by one and column
		// 0 is filled with a fresh canvas below. A header of [3,4] from such a file yields a 3x5
		// array.
		if (version < 1.4405) obj = new CartoonObject [obj.length][obj[0].length + 1]; // older versions of the program lacked canvas support
		while (s != null)
		{	int b = 0;
			if (version < 1.4405)
			{	obj[a][0] = getCanvasCartoonObject (null);
				b = 1;
			}
			// Each later line is one phase: a run of bracketed objects read left to right until
			// the line is used up.
			while (s.length() != 0)
			{	String t = countParentheses (s, '[', ']');
				obj[a][b] = parseCartoonObject (t, version);
				s = afterParentheses (s, '[', ']');
				b++;
			}
			a++;
			s = br.readLine();
		}
		br.close();
		this.f = f;
	}
	
	// getCanvasCartoonObject() returns a Curve that looks like a good canvas
	public static Curve getCanvasCartoonObject (Color c)
	{
		Curve temp = new Curve();
		temp.addPoint (0, 0);
		temp.addPoint (1, 0);
		temp.addPoint (1, 1);
		temp.addPoint (0, 1);
		if (c == null) c = Color.white;
		temp.fill = c;
		temp.setStrokeWidth (0);
		temp.frame = new Color (0, 0, 0, 0);
		return temp;
	}
	
	/*
	* ........................................................................
	* . ALL THOSE UTILITY FUNCTIONS
	* .	- for converting to/from a String from/to an object type
	* .	- for counting matching parentheses
	* ........................................................................
	*/

	// gets the next valid object in a row of CartoonObjects in a file
	public static CartoonObject parseCartoonObject (String s, float version) throws Exception
	{
		try
		{	if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
			if (s.indexOf ("CartoonText") == 0) return new CartoonText (s, version);
			if (s.indexOf ("Curve") == 0) return new Curve (s, version);
			if (s.indexOf ("CartoonImage") == 0) return new CartoonImage (s, false, version);
			if (s.indexOf ("CartoonGroup") == 0) return new CartoonGroup (s, version);
			if (s.indexOf ("Oval") == 0) return new Oval (s, version);
		}
		catch (Exception e) { e.printStackTrace(); }
		throw new Exception ("CartoonObject not recognizable.");
	}

	// countParentheses() looks for a pair of parentheses in a String and returns the String
	// in the first matching pair found (throws if no balanced pair is found)
	public static String countParentheses (String s, char open, char close) throws Exception // evals '[' and ']' 
	{
		// Nested pairs are counted, so "x[a[b]]c" gives "a[b]". Text before the first open bracket
		// is skipped. Throws if there is no open bracket or the pair never closes.
		int start = s.indexOf (open);
		if (start == -1) throw new Exception ("Error reading file.  File probably corrupted.");
		int stop = start + 1;
		int sum = 1;
					
		while (sum > 0)
		{	if (stop >= s.length()) throw new Exception ("Unbalanced parentheses in saved file.  File probably corrupted.");
			if (s.charAt (stop) == open) sum++;
			if (s.charAt (stop) == close) sum--;
			stop++;
		}
		return s.substring (start + 1, stop - 1);
	}	

	// afterParentheses() looks for a pair of parentheses in a String and returns the String
	// following the first matching pair found (throws if no balanced pair is found)
	public static String afterParentheses (String s, char open, char close) throws Exception
	{
		int start = s.indexOf (open);
		if (start == -1) throw new Exception ("Error reading file.  File probably corrupted.");
		int stop = start + 1;
		int sum = 1;
					
		while (sum > 0)
		{	if (stop >= s.length()) throw new Exception ("Unbalanced parentheses in saved file.  File probably corrupted.");
			if (s.charAt (stop) == open) sum++;
			if (s.charAt (stop) == close) sum--;
			stop++;
		}
		// For "x[a[b]]c" this returns "c", the rest after the first balanced pair.
		return s.substring (stop);
	}
	// returns a Rectangle object taken from the given String
	public static Rectangle parseRectangle (String s) throws Exception
	{
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		Rectangle r = new Rectangle ();
		try
		{	int start = 0;
			int stop = s.indexOf (',');
			r.x = Integer.parseInt (s.substring (start, stop));
			s = s.substring (stop + 1);
			start = 0;
			stop = s.indexOf (',');
			r.y = Integer.parseInt (s.substring (start, stop));
			s = s.substring (stop + 1);
			start = 0;
			stop = s.indexOf (',');
			r.width = Integer.parseInt (s.substring (start, stop));
			s = s.substring (stop + 1);
			start = 0;
			r.height = Integer.parseInt (s.substring (start));
		}
		catch (Exception e) { throw new Exception ("Error reading rectangle from file.  File probably corrupted."); }
		return r;
	}

	// returns a float value taken from the given String
	public static float parseFloat (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		// Empty or "null" fields read as 0 here; the other parsers give 0, false or null the same
		// way.
		if (s.length() == 0 || s.equals ("null")) return 0;
		float f = 0;
		try { f = Float.parseFloat (s); }
		catch (Exception e) { throw new Exception ("Error reading point from file.  File probably corrupted."); }
		return f;
	}
	
	// returns a double value taken from the given String
	public static double parseDouble (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return 0;
		double f = 0;
		try { f = Double.parseDouble (s); }
		catch (Exception e) { throw new Exception ("Error reading point from file.  File probably corrupted."); }
		return f;
	}
	
	// returns a boolean value taken from the given String
	public static boolean parseBoolean (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return false;
		boolean b = true;
		try
		{	b = Boolean.valueOf (s).booleanValue();
			// Only "true" or "false", in any case, are accepted. Any other text that
			// Boolean.valueOf reads as false is rejected as corrupt.
			if (!b)
			{	if (!Boolean.toString (b).equalsIgnoreCase (s)) throw new Exception ();
			}
		}
		catch (Exception e) { throw new Exception ("Error reading point from file.  File probably corrupted."); }
		if (s.equals ("true")) return true;
		return b;
	}
	
	// returns an integer taken from the given String
	public static int parseInt (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return 0;
		int i = 0;
		try { i = Integer.parseInt (s); }
		catch (Exception e) { throw new Exception ("Error reading point from file.  File probably corrupted."); }
		return i;
	}
	
	// returns a color taken from the given String
	public static Color parseColor (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return null;
		Color c = null;
		try
		{	int x = Integer.parseInt (countParentheses (s, '[', ']'));
			s = afterParentheses (s, '[', ']');
			int y = Integer.parseInt (countParentheses (s, '[', ']'));
			s = afterParentheses (s, '[', ']');
			int z = Integer.parseInt (countParentheses (s, '[', ']'));
			s = afterParentheses (s, '[', ']');
			int t = Integer.parseInt (countParentheses (s, '[', ']'));
			c = new Color (x, y, z, t);
		}
		catch (Exception e) { throw new Exception ("Error reading color from file.  File probably corrupted."); }
		return c;
	}

	// returns a point taken from the given String 
	public static Point parsePoint (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return null;
		Point p = new Point();
		try
		{	int start = 0;
			int stop = s.indexOf (',');
			p.x = Integer.parseInt (s.substring (start, stop));
			s = s.substring (s.indexOf (',') + 1);
			start = 0;
			p.y = Integer.parseInt (s.substring (start));
		}
		catch (Exception e) { throw new Exception ("Error reading point from file.  File probably corrupted."); }
		return p;
	}
	
	// returns a dimension taken from the given String 
	public static Dimension parseDimension (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return null;
		Dimension d = new Dimension();
		try
		{	int start = 0;
			int stop = s.indexOf (',');
			d.width = Integer.parseInt (s.substring (start, stop));
			s = s.substring (s.indexOf (',') + 1);
			start = 0;
			d.height = Integer.parseInt (s.substring (start));
		}
		catch (Exception e) { throw new Exception ("Error reading dimension from file.  File probably corrupted."); }
		return d;
	}
	
	// returns a Paint object taken from the given String 
	public static Paint parsePaint (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return null;
		
		if (s.indexOf ("Color") == 0) return parseColor (s);
		if (s.indexOf ("GradientPaint") == 0) return parseGradientPaint (s);
		if (s.indexOf ("FileTexturePaint") == 0) return parseFileTexturePaint (s);
		return null;
	}
	
	// returns a GradientPaint object taken from the given String 
	public static GradientPaint parseGradientPaint (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return null;
		try
		{	boolean b = false;
			// The leading cyclic flag is optional. If the first bracket is not true or false, s is
			// not advanced, and that bracket is read as the first point.
			try
			{	String temp = countParentheses (s, '[', ']');
				if (temp.equalsIgnoreCase ("true")) b = true;
				else if (temp.equalsIgnoreCase ("false")) b = false;
				else throw new Exception ("Not of this version.");
				s = afterParentheses (s, '[', ']');
			}
			catch (Exception e) {}
			Point p1 = parsePoint (countParentheses (s, '[', ']'));
			s = afterParentheses (s, '[', ']');
			Point p2 = parsePoint (countParentheses (s, '[', ']'));
			s = afterParentheses (s, '[', ']');
			Color c1 = parseColor (countParentheses (s, '[', ']'));
			s = afterParentheses (s, '[', ']');
			// The remainder is the last bracketed color; parseColor unwraps its outer bracket.
			Color c2 = parseColor (s);
			return new GradientPaint (p1, c1, p2, c2, b);
		}
		catch (Exception e) { throw new Exception ("Failed to load a gradient from file."); }
	}
	
	// returns a FileTexturePaint object taken from the given String
	public static FileTexturePaint parseFileTexturePaint (String s) throws Exception
	{	
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		if (s.length() == 0 || s.equals ("null")) return null;
		try
		{	String t = countParentheses (s, '[', ']');
			return FileTexturePaint.fromFile (t);
		}
		catch (Exception e) { throw new Exception ("Failed to load a pattern from file."); }
	}
	
	// describes a font (its name and size) in a String
	public static String describeFont (Font f)
	{
		if (f == null) return "[null]";
		return "[Font[" + f.getName() + "][" + f.getSize2D() + "]]";
	}
	
	// describes a CartoonTextTransform in a String
	public static String describeTextTransform (CartoonTextTransform t)
	{
		if (t == null) return "[null]";
		else return t.toString();
	}
	
	// returns a CartoonTextTransform taken from the given String
	static CartoonTextTransform parseTextTransform (String s)
	{
		// Any occurrence of "null" in s means no transform.
		if (s.indexOf ("null") != -1) return null;
		else return new CartoonTextTransform (s);
	}
	
	// returns a font (name and size) taken from the given String, or a default font if it cannot be read
	public static Font parseFont (String s)
	{
		if (s.indexOf ("null") != -1) return null;
		try
		{	s = s.substring (s.indexOf ("Font") + 4);
			String name = countParentheses (s, '[', ']');
			s = afterParentheses (s, '[', ']');
			float size = parseFloat (countParentheses (s, '[', ']'));
			return (new Font (name, Font.PLAIN, 12)).deriveFont (size);
		}
		catch (Exception e) {}
		return Font.decode ("Arial-PLAIN-18");
	}
	
	// describes a paint in a String
	public static String describePaint (Paint p)
	{
		if (p instanceof Color)
		{	Color c = (Color) p;
			return "[Color[" + c.getRed() + "][" + c.getGreen() + "][" + c.getBlue() + "][" + c.getAlpha() + "]]";
		}
		else if (p instanceof GradientPaint)
		{	GradientPaint gp = (GradientPaint) p;
			String s = "[GradientPaint";
			s += "[" + gp.isCyclic() + "]";
			// Gradient end points are saved rounded to whole pixels.
			s += describePoint (point2DToPoint (gp.getPoint1 ()));
			s += describePoint (point2DToPoint (gp.getPoint2 ()));
			s += describePaint (gp.getColor1()) + describePaint (gp.getColor2()) + "]";
			return s;
		}
		else if (p instanceof FileTexturePaint)
		{
			FileTexturePaint tp = (FileTexturePaint) p;
			return "[FileTexturePaint[" + tp.getName() + "]]";
		}
		// Other Paint types and null are saved as "[null]", which parsePaint reads back as null.
		return "[null]";
	}
	
	// point2DToPoint() converts from Point2D type to regular Point
	public static Point point2DToPoint (Point2D p)
	{
		// Adds 0.5 then truncates, so non-negative coordinates round half up: (2.5, 3.4) becomes
		// (3, 3).
		return new Point ((int)(0.5 + p.getX ()), (int)(0.5 + p.getY ()));
	}
	
	// rectangle2DToRectangle() converts from Rectangle2D to regular Rectangle
	public static Rectangle rectangle2DToRectangle (Rectangle2D r)
	{
		return new Rectangle ((int)(0.5 + r.getX ()), (int)(0.5 + r.getY ()), (int)(0.5 + r.getWidth ()), (int)(0.5 + r.getHeight ()));
	}
	
	// describes a dimension in a String
	public static String describeDimension (Dimension d)
	{
		return "[" + d.width + "," + d.height + "]";
	}
	
	// describes a point in a String
	public static String describePoint (Point p)
	{	
		if (p == null) return "[null]";
		return "[" + p.x + "," + p.y + "]";
	}
	
	// describes a rectangle as a String
	public static String describeRectangle (Rectangle r)
	{	return "[" + r.x + "," + r.y + "," + r.width + "," + r.height + "]";
	}
	
		// describes the rendering hints used for this cartoon
	public static String describeRenderingHints (RenderingHints r)
	{
		if (r == null) return "[null]";
		String s = "[RenderingHints";
		// Only three flags are saved. The second is true only when both color rendering and
		// rendering are set to quality. The hint constants are shared instances, so == comparison
		// matches them.
		if (r.get (RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON) s += "[true]"; else s += "[false]";
		if (r.get (RenderingHints.KEY_COLOR_RENDERING) == RenderingHints.VALUE_COLOR_RENDER_QUALITY &&
			r.get (RenderingHints.KEY_RENDERING) == RenderingHints.VALUE_RENDER_QUALITY) s += "[true]"; else s += "[false]";
		if (r.get (RenderingHints.KEY_DITHERING) == RenderingHints.VALUE_DITHER_ENABLE) s += "[true]"; else s += "[false]";
		s += "]";
		return s;
	}
	
	// parses the rendering hints used for this cartoon from the given String
	public static RenderingHints parseRenderingHints (String s) throws Exception
	{
		if (s.charAt (0) == '[') s = countParentheses (s, '[', ']');
		// An empty or "null" field gives empty hints rather than the constructor's defaults.
		if (s.length() == 0 || s.equals ("null")) return new RenderingHints (null);
		if (s.indexOf ("RenderingHints") != 0) throw new Exception ("Error reading rendering hints from file.");
		RenderingHints rh = new RenderingHints (null);
		// Alpha interpolation is not saved and is always restored as quality.
		rh.put (RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		String t = countParentheses (s, '[', ']');
		if (parseBoolean (t))
			rh.put (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			rh.put (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		s = afterParentheses (s, '[', ']');
		t = countParentheses (s, '[', ']');
		if (parseBoolean (t))
		{	rh.put (RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			rh.put (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else
		{	rh.put (RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
			rh.put (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		s = afterParentheses (s, '[', ']');
		t = countParentheses (s, '[', ']');
		if (parseBoolean (t))
			rh.put (RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		else
			rh.put (RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		return rh;
	}

	// save() writes this Cartoon to its file (defined when created or by saveAs())
	public void save() throws Exception
	{
		if (f == null)
		{	saveAs ();
			return;
		}
		
		try
		{	BufferedWriter bw = new BufferedWriter (new FileWriter (f));
			
			// The header order here must match loadFromFile: dimension, version, grid, the two
			// flags, size, rendering hints, then the optional printer block. One line per phase
			// follows. The current VERSION is always written, so a reload takes the path where the
			// canvas is already in column 0.
			bw.write ("[" + obj.length + "," + obj[0].length + "][" + VERSION + "]" + grid + "[" + showPhasePanel + "][" + autoAlign + "]" +
					describeDimension (size) + describeRenderingHints (renderingHints));
			if (printer != null) bw.write (printer.toString ());
			
			for (int a = 0; a < obj.length; a++)
			{	bw.write ('\n');
				// Every phase is written with obj[0].length objects, so all phases must hold the
				// same number of objects.
				for (int b = 0; b < obj[0].length; b++) bw.write (obj[a][b].toString());
			}
			bw.close();
			// Type and creator codes are set only after the stream is closed. Any failure is
			// reported as the same generic message, and the file may be left partly written.
			MRJFileUtils.setFileTypeAndCreator (f, ctnType, ctnCreator);
		}
		catch (Exception e) { throw new Exception ("An error occurred.  The file was not properly saved."); }
	}
	
	// saveAs() writes this File to a user-selected file
	public void saveAs() throws Exception
	{
		String s = WindowManager.getFile (FileDialog.SAVE);
		if (s == null) return;
		try
		{	if (s.indexOf ("[") != -1 || s.indexOf ("]") != -1)
			{	showError ("The file path of a cartoon cannot contain \"[\" or \"]\".\nPlease save again with a different name.", false);
				return;
			}
			// The file name's own extension is dropped before ".ctn" is added:
			// "/home/a.b/film.txt" becomes "/home/a.b/film.ctn".
			if (s.lastIndexOf ('.') > s.lastIndexOf (File.separatorChar)) s = s.substring (0, s.lastIndexOf ('.'));
			s += ".ctn";
			f = new File (s);
		}
		catch (Exception e)
		{	showError ("Error occurred while saving file: " + e.toString(), false);
			return;
		}
		save();
	}
	
	/*
	* ........................................................................
	* . PAINTING FUNCTIONS 
	* ........................................................................
	*/
	
	// getBuffer() returns the buffer used for painting animations, growing it if it is smaller than d
	public static BufferedImage getBuffer (Dimension d)
	{
		// This is one static buffer shared by every cartoon.
		if (buffer == null)
		{
			buffer = new BufferedImage (d.width, d.height, BufferedImage.TYPE_INT_RGB);
			Graphics g = buffer.getGraphics ();
			g.setColor (Color.white);
			g.fillRect (0, 0, buffer.getWidth(null), buffer.getHeight(null));
		}
		else if (buffer.getWidth () < d.width || buffer.getHeight () < d.height)
		{
			buffer.flush ();
			int oldWidth = buffer.getWidth ();
			int oldHeight = buffer.getHeight ();
			// The buffer only grows, to the larger value of each side: 500x350 asked for 400x600
			// becomes 500x600. Old contents are not copied; the new image starts white.
			buffer = new BufferedImage (Math.max (oldWidth, d.width), Math.max (oldHeight, d.height), BufferedImage.TYPE_INT_ARGB);
			Graphics g = buffer.getGraphics ();
			g.setColor (Color.white);
			g.fillRect (0, 0, buffer.getWidth(null), buffer.getHeight(null));
		}
		return buffer;
	}
	
	/* paint() paints this cartoon to the given Graphics object, given:
	*	- the two phases a and b to paint between
	*	- the progress of time from a to b, given as a float from 0 to 1
	*	- a dimension, used to interpolate the size of the paint objects to a different standard
	*		- if size is null, then this Cartoon's default size is used
	*	- mustBuffer forces painting through the global buffer
	*	- dest allows to paint to a given Graphics object, into a given rectangle (implies buffering)
	* Returns the rectangles painted by each object other than the canvas.
	*/
	public Rectangle [] paint (Graphics g0, int a, int b, float progress, Dimension size, boolean mustBuffer, Rectangle dest)
	{
		if (size == null) size = this.size;
		if (dest != null) mustBuffer = true;
		// The lock is the class, which holds the shared buffer, so all painting through it is
		// serialized even before the buffer exists or while it grows.
		synchronized (Cartoon.class)
		{
			AffineTransform oldT = null;
			RenderingHints oldRH = null;
			Graphics2D g;
			// paint directly onto g0 if it is a Graphics2D and buffering is not required,
			// otherwise paint onto the global buffer
			if (g0 instanceof Graphics2D && !mustBuffer)
			{
				g = (Graphics2D) g0;
				oldRH = g.getRenderingHints();
				oldT = g.getTransform();
			}
			else
			{
				getBuffer (size);
				g = (Graphics2D) buffer.getGraphics();
			}
			// Holds one slot per non-canvas object, which is why the index is shifted by one.
			Rectangle r [] = new Rectangle [obj[0].length - 1];
			g.setTransform (transform); // apply the persistent affine transform global to this cartoon (normally the identity transform)
			g.setRenderingHints (renderingHints); // reset the rendering hints on this Graphics2D, such that we paint according to preferences
			// The canvas is painted first, then the grid, then the other objects in index order,
			// so higher indices appear on top. Phases a and b must have the same object count.
			obj[a][0].paint (g, obj[b][0], progress);
			grid.paint (g, size);
			for (int c = 1; c < obj[a].length; c++) r[c - 1] = obj[a][c].paint (g, obj[b][c], progress);
			if (g != g0)
			{
				// With no dest, the buffer is drawn unscaled at the origin. Otherwise the
				// size-sized area is scaled into dest over a white background.
				if (dest == null) g0.drawImage (buffer, 0, 0, null);
				else g0.drawImage (buffer, dest.x, dest.y, dest.x + dest.width, dest.y + dest.height, 0, 0, size.width, size.height, Color.white, null);
			}
			else
			{
				// The direct path restores the caller's hints and transform, since they were
				// overwritten above.
				g.setRenderingHints (oldRH);
				g.setTransform (oldT);
			}
			return r;
		}
	}
	
	// getInverseTransformedPoint() returns p mapped through the inverse of the object's transform
	// (or p rounded, if that fails)
	public static Point getInverseTransformedPoint (Point2D p, CartoonObject e)
	{
		try
		{	Point2D p2 = e.getCartoonTransform().get().inverseTransform (p, null);
			return new Point ((int)(0.5 + p2.getX()), (int)(0.5 + p2.getY()));
		}
		catch (Exception ex) {}
		return new Point ((int)(0.5 + p.getX()), (int)(0.5 + p.getY()));
	}
	
	// getTransformedPoint() returns p mapped through the object's transform (or p rounded, if that fails)
	public static Point getTransformedPoint (Point2D p, CartoonObject e)
	{
		try
		{	Point2D p2 = e.getCartoonTransform().get().transform (p, null);
			return new Point ((int)(0.5 + p2.getX()), (int)(0.5 + p2.getY()));
		}
		catch (Exception ex) {}
		return new Point ((int)(0.5 + p.getX()), (int)(0.5 + p.getY()));
	}
	
	// loadImage()
	// If isResource is true, the image is looked up as a resource of class Cartoon.  Otherwise,
	// it looks for a File with the pathname provided; files other than jpg, gif and png are
	// loaded through QuickTime.  If ic is given, image production is started for it.
	public static Image loadImage (String filename, Component watcher, boolean isResource, ImageConsumer ic) throws Exception
	{
		Image image = null;
		if (filename != null)
		{
			URL url = null;
			try
			{
				// Resources are looked up relative to class Cartoon. Files pass through checkFile,
				// which may ask the user where a lost file is.
				if (isResource) url = Cartoon.class.getResource (filename);
				else url = checkFile (new File (filename)).toURL ();
			}
			catch (Exception exc) { throw new Exception ("The image file could not be read."); }
			if (url == null) throw new Exception ("loadImage() could not find \"" + filename + "\"");
			
			// Make instance of image depending on whether working as a resource or not
			if (isResource) image = Toolkit.getDefaultToolkit().getImage (url);
			else
			{
				// The type is chosen by the text after the last dot. Anything but jpg, gif or png
				// goes through QuickTime.
				String suffix = filename.substring (filename.lastIndexOf (".") + 1);
				if (suffix.equalsIgnoreCase ("jpg") || suffix.equalsIgnoreCase ("gif") || suffix.equalsIgnoreCase ("png"))
					image = Toolkit.getDefaultToolkit().getImage (url);
				else image = loadQTImageFile (url.getPath ());
			}
			// Check for unavaliable image
			if (image == null) throw new Exception ("loadImage() getImage() failed for \"" + filename + "\"");
			
			// Start loading the data to get MediaTracker to return a proper status
			if (watcher == null) watcher = new JPanel();
			MediaTracker tracker = new MediaTracker (watcher);
			try
			{
				tracker.addImage (image, 0);
				// Blocks until the image is fully loaded, so callers get complete width and
				// height.
				tracker.waitForID (0);
			}
			catch (InterruptedException e) { throw new Exception ("loadImage(): " + e); }
			finally
			{
				// The error check is in finally, so it also runs after an interruption.
				boolean isError = tracker.isErrorAny ();
				if (isError)
				{
					tracker.statusAll (true);
					throw new Exception ("loadImage() failed to load \"" + filename + "\"");
				}
			}
		}
		if (ic != null) image.getSource().startProduction (ic);
		return image;
	}
	
	// loadQTImageFile()
	// built on top of QuickTime for Java, so it won't be in every application
	public static Image loadQTImageFile (String s) throws Exception
	{
		// Each call opens and closes its own QuickTime session.
		QTSession.open();
		QTFile imageFile = new QTFile (s);

		GraphicsImporter myGraphicsImporter = new GraphicsImporter (imageFile);
		GraphicsImporterDrawer myDrawer = new GraphicsImporterDrawer (myGraphicsImporter);
		QDRect r = myDrawer.getDisplayBounds();
		Dimension imageSize = new Dimension (r.getWidth(), r.getHeight());
		QTImageProducer qtProducer = new QTImageProducer (myDrawer, imageSize);
		Image image = Toolkit.getDefaultToolkit().createImage (qtProducer);
		QTSession.close();
		return image;
	}
	
	// showError() prints the exception and shows it to the user in an error dialog
	public static void showError (Exception e, boolean fatal)
	{
		System.out.println ("Error caught:");
		// Uses toString, so the dialog shows the exception class as well as its message.
		String s = e.toString ();
		e.printStackTrace ();
		if (s == null || s.equals (""))
		{
			showError ("Unknown error.  (Sorry!  I don't like it either!)", fatal);
			return;
		}
		showError (s, fatal);
	}
	public static void showError (String s, boolean fatal)
	{
		JTextArea jta = new JTextArea (s, 4, 40);
		jta.setLineWrap (true);
		jta.setWrapStyleWord (true);
		jta.setEditable (false);
		jta.setOpaque (false);
	
		JPanel t = new JPanel (new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		t.add (new JLabel ("The following error[s] occured:"), c);
		c.gridy = 1;
		t.add (new JScrollPane (jta), c);
		if (fatal)
		{
			c.gridy = 2;
			t.add (new JLabel ("Please save your work and exit the program."), c);
		}
		Frame frame = WindowManager.foremost;
		// The dialog is owned by the front window when there is one.
		if (frame == null) frame = new JFrame ();
		Thread.dumpStack(); // add this line in case you cannot see the standard trace (ie. because of slow parsing time)
		JOptionPane.showMessageDialog (frame, t, "Error", JOptionPane.ERROR_MESSAGE);
	}

	// boolean proceedAfterWarning() returns true if the user wishes to proceed after the warning w, false if not
	public static boolean proceedAfterWarning (String w)
	{
		int i = JOptionPane.showConfirmDialog (new Frame(), w + "\nWould you like to proceed with this function?", "Warning", JOptionPane.YES_NO_OPTION);
		// OK_OPTION has the same value as YES_OPTION, so Yes returns true. No or closing the
		// dialog returns false.
		if (i == JOptionPane.OK_OPTION) return true;
		else return false;
	}
	
	// blendCartoonTransforms(a, b, p) returns the transform blended between those of a and b at fraction p
	static CartoonTransform scratchTransform = new CartoonTransform();
	public static AffineTransform blendCartoonTransforms (CartoonObject a, CartoonObject b, float p)
	{
		// All calls blend into the one static scratchTransform, which every caller shares.
		scratchTransform.blend (a.getCartoonTransform(), b.getCartoonTransform(), p);
		return scratchTransform.get();
	}
	
	// allows us to print the cartoon
	public CartoonPrinter getPrinter ()
	{
		// The printer is created on first request and bound to this cartoon.
		if (printer == null)
		{
			printer = new CartoonPrinter();
			printer.setCartoon (this);
		}
		return printer;
	}
	
	public boolean equals (Object x)
	{
		if (!(x instanceof Cartoon)) return false;
		Cartoon c = (Cartoon) x;
		// Compares dimensions, size, every object, both flags, grid and printer; file, transform
		// and rendering hints are not compared.
		if (c.obj.length != obj.length || c.obj[0].length != obj[0].length) return false;
		if (!size.equals (c.size)) return false;
		for (int a = 0; a < obj.length; a++)
		{	for (int b = 0; b < obj[0].length; b++)
			{	if (!obj[a][b].equals (c.obj[a][b])) return false;
			}
		}
		if (showPhasePanel != c.showPhasePanel) return false;
		if (!grid.equals (c.grid)) return false;
		if (autoAlign != c.autoAlign) return false;
		if (printer == null && c.printer != null) return false;
		if (printer != null && c.printer == null) return false;
		if (printer != null && c.printer != null)
			if (!printer.equals (c.printer)) return false;
		return true;
	}
}
