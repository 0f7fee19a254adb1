import com.apple.mrj.MRJFileUtils;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** Creates an animation and toolbox by which they can be edited.
 *  <b>This class is intended to be abstracted to support, for example, sound
 *  animations or two-color animations.</b> In its current conception, the
 *  class is not meant to be abstracted and will change for new needs in
 *  this class. It seems to make sense to extend <code>JPanel</code>
 *  instead of
 *  <code>JFrame</code> so the <code>AnimationEditor</code> can be used
 *  as an arbiter in other editors. 
 */
public class AnimationEditor extends JPanel 
								implements ActionListener, Saveable {

	/** The cartoon being edited by this animation editor.
	 */
	public Cartoon cartoon;

	/** The editor that this animation editor is running under.
	 */
	public Editor editor;

	/** Pathname of current sequence file, or <code>null</code> if the sequence
	 *  file does not yet have one.
	 */
	String fileName = null;

	JPanel 	fileControl = new JPanel ();

	JLabel		fileLabel = new JLabel ();

	JButton		save = new JButton ("Save")
	,			open = new JButton ("Open")
	,			export = new JButton ("Export");	
	
	JPanel  	sequenceControl = new JPanel ();

	JLabel 		startingTime = new JLabel ();

	TitledBorder border = new TitledBorder (simpleBorder);

	JComboBox 	beginAt = new JComboBox () 
	,			endAt = new JComboBox ();

	JCheckBox 	toTime = new JCheckBox ("End at time T=")
	,			forTime = new JCheckBox ("Run for time T=");

	JTextField 	toField = new JTextField (7)
	, 			forField = new JTextField (7);
	
	JLabel		toLabel = new JLabel (" ms.")
	,			forLabel = new JLabel (" ms.");

	JButton 	next = new JButton ("Next")
	,			prev = new JButton ("Previous")
	,			delete = new JButton ("Delete This Sequence");

	/** Current sequence. */
	Sequence sequence = new Sequence ();
	
	/** The menu bar this object has. We can set it but the
	 *  <code>Frame</code> that owns us has to use it.
	 */
	MenuBar menuBar;

	/** This border followed some simple style guide; it should be used for
	 *  standard mechanisms.
	 */
	protected static Border simpleBorder = 
		new EtchedBorder (); 
	
	/** AnimationExporter used for exporting animations.
	 */
	AnimationExporter exporter;
	
	/** Opens a file to the seqeunce editor.
	 */
	public void open (File f) throws Exception {
		// A null file goes to Editor.openFile and this method returns without reading anything.
		if (f == null) {
			Editor.openFile (f); 
			return;
		}
		Sequence shown = sequence;
		try {
			sequence = null;
			BufferedReader br = new BufferedReader (new FileReader (f));
			// File format: the first line is the cartoon path, and each following line is one
			// Sequence.
			String name = br.readLine ();
			String s = br.readLine ();
			// The first sequence line is required; each later one is appended and sequence moves
			// to the new tail.
			sequence = new Sequence (s);
			s = br.readLine ();
			while (s != null) {
				sequence.add (new Sequence (s));
				sequence = sequence.nextSeq;
				s = br.readLine ();
			}
			br.close ();
			// Without a cartoon, the one named in the file is opened; otherwise a file-name
			// mismatch asks the user, and a refusal aborts the open.
			if (cartoon == null)
				cartoon = new Cartoon (new File (name));
			else if (cartoon.f != null && !new File (name).getName ().equals 
				(cartoon.getFile ().getName ()) && 
					!Cartoon.proceedAfterWarning ("The selected file " +
						"doesn't appear to edit " + cartoon.f.getName () + 
						".\nIf the cartoon has changed names or location, I"
						+ " could be mistaken."))
				throw new Exception ();
			adjustButtons ();
			// Rewind to the head so the first sequence is shown.
			while (sequence.prevSeq != null)
				sequence = sequence.prevSeq;
			fileName = f.getPath ();
			activate (sequence);
		} catch (Exception e) {
			// Every failure, including a user refusal, is reported with this one message, and the
			// sequence shown before stays.
			sequence = shown;
			throw new Exception ("Failed to open animation file.");
		}
		// The title changes only after a successful open, since failures throw above.
		WindowManager.setFrameTitle (editor, f.getName ());
		
	}
	

	/** Queries the user with a file dialog and saves the sequence file
	 *  specified. If no error occurs, the current animation is saved to the
	 *  specified file, and that file is now set as the animation's saved file.
	 */
	public void saveAs () throws Exception {
		String s = WindowManager.getFile (FileDialog.SAVE);
		String saved = fileName;
		if (s != null) { // != null means not canceled
			fileName = s;
			// The file name's own extension is dropped and ".seq" appended, e.g. "/x.y/walk.txt"
			// becomes "/x.y/walk.seq".
			if (fileName.lastIndexOf ('.') > fileName.lastIndexOf (File.separatorChar))
				fileName = fileName.substring (0, fileName.lastIndexOf ('.'));
			fileName = fileName + ".seq";	
		} else return;
		if (fileName.indexOf ("[") != -1 || 
			fileName.indexOf ("]") != -1) {
			Cartoon.showError ("The file path of an animation cannot contain " +
			"\"[\" or \"]\".\nPlease save again with a different name.", false);
			fileName = saved;
			return;
		}
		// fileName is now set, so save writes directly instead of asking again.
		save ();
	}
	
	/** Always returns true, so the animation is always treated as not
	 *  saved (and therefore ready to be saved).
	 */
	public boolean notSaved () {
		return true;
	}
	
	/** Sets up the controls to reset this sequence object as the active one.
	 */
	public void activate (Sequence s) {
		// forMillis always holds the duration; "end at" mode shows it as an absolute time, e.g.
		// start 2000 plus 500 shows 2500.
		if (s.sayFor) {
			forTime.setSelected (true);
			forField.setEnabled (true);
			forLabel.setEnabled (true);
			toTime.setSelected (false);
			toField.setEnabled (false);
			toLabel.setEnabled (false);
			forField.setText (Long.toString (s.forMillis));
			toField.setText ("");
		} else {
			forTime.setSelected (false);
			forField.setEnabled (false);
			forLabel.setEnabled (false);
			toTime.setSelected (true);
			toField.setEnabled (true);
			toLabel.setEnabled (true);
			toField.setText (Long.toString (s.forMillis + s.getPrevTime ()));
			forField.setText ("");
		}
		prev.setEnabled (s.prevSeq != null);
		// Clamped so a stored phase beyond the cartoon's current phase count selects the last
		// phase.
		beginAt.setSelectedIndex (Math.min (s.begin, beginAt.getItemCount () - 1));
		endAt.setSelectedIndex (Math.min (s.end, endAt.getItemCount () - 1));
		// Shows position and total, e.g. "Sequence 2 of 3" with one sequence before and one after.
		border.setTitle ("Sequence " + (s.prevCount () + 1) + " of " +
			(s.prevCount () + 1 + s.nextCount ()) + ": ");
		// Switching borders and back makes the panel pick up the changed title.
		sequenceControl.setBorder (simpleBorder);
		sequenceControl.setBorder (border);
		startingTime.setText ("Begins at time T=" + s.getPrevTime () + " ms.");
	}

	/** Stores the current settings into the currently specified sequence object,
	 *  assumes that the object is valid already.
	 *  @return <code>true</code> if successful, <code>false</code> otherwise.
	 */
	public boolean deactivate (Sequence s) {
		try {
			long add = 0
			,	  prevForMillis = s.forMillis;
			if (toField.isEnabled ()) {
				// In "end at" mode the duration is the entered end minus this sequence's start,
				// e.g. 2500 - 2000 = 500.
				add = Long.parseLong (toField.getText ()) - s.getPrevTime ();
				if (s.forMillis < 0)
					return false;
			} else add = Long.parseLong (forField.getText ());
			// A negative duration is refused, e.g. an end time earlier than the start.
			if (add < 0)
				return false;
			// Later sequences are passed the old duration minus the new one first; if ripple
			// refuses, s is left unchanged.
			if (s.nextSeq != null && !s.nextSeq.ripple (prevForMillis - add))
				return false;
			if (toField.isEnabled ()) {
				s.sayFor = false;
			} else s.sayFor = true;
			// Values are stored only after every check has passed.
			s.forMillis = add;
			s.begin = beginAt.getSelectedIndex ();
			s.end = endAt.getSelectedIndex ();
			return true;
		} catch (Exception e) {
			Cartoon.showError (e, false);
			return false;
		}
	}
	
	/** Saves the animation to <code>fileName</code>, or asks for a file name
	 *  if there is none yet.
	 *  @exception Exception if the cartoon hasn't been saved yet or the
	 *  	file cannot be opened.
	 *  @see #saveAs
	 */
	public void save () throws Exception {
		// Screen values are committed first; if they are invalid, deactivatedOK has already shown
		// the message.
		if (!deactivatedOK ())
			return;
		// saveAs picks a name and calls save again.
		if (fileName == null) {
			saveAs ();
			return;
		}
		// The first line of the file is the cartoon's file name, so the cartoon must have one.
		if (cartoon.f == null)
			throw new Exception ("The cartoon file must be saved before an "
							+ "animation can be saved.");
		BufferedWriter bw;
		try {
			File f = new File (fileName);
			bw = new BufferedWriter (new FileWriter (f));
			bw.write (cartoon.getFileName () + '\n');
			// Sets the Mac file type and creator through MRJ.
			MRJFileUtils.setFileTypeAndCreator (f, Cartoon.seqType, Cartoon.ctnCreator);
		} catch (Exception e) {
			throw new Exception ("The file could not be opened.");
		}
		Sequence s = sequence;
		while (s.prevSeq != null)
			s = s.prevSeq; // goes to front of list if not already there (likely)
		// The loop stops before the tail; the write after it adds the last sequence.
		while (s.nextSeq != null) {
			bw.write (s.toString () + '\n');	
			s = s.nextSeq;
		}
		if (s != null)
			bw.write (s.toString () + '\n');	
		bw.close ();
	}

	/** Creates a controller for creating animations and updates the 
	 *  controller to match the <code>cartoon</code> argument specified. 
	 *  @param cartoon is updated by this controller to match its animation;
	 *	it should list all objects in the cartoon.
	 */
	public AnimationEditor (Cartoon cartoon, Editor e) {
		this.cartoon = cartoon;
		editor = e;
		// Fills the phase boxes before activate at the end selects indices in them.
		adjustButtons ();
		JPanel container = new JPanel ();
		
		// This is the file name panel
		fileControl.setLayout (new GridBagLayout ());
		// One constraints object is reused; GridBagLayout copies it on each add, so insets and
		// anchor carry over to later adds until they are changed.
		GridBagConstraints c = new GridBagConstraints ();
		
		c.gridx = 0; c.gridy = 0;
		c.insets = new Insets (0, 6, 0, 6);
		fileControl.add (fileLabel, c);		
		c.gridx = 0; c.gridy = 1;
		c.insets = new Insets (2,2,2,2);
		fileControl.add (save, c);
		c.gridx = 0; c.gridy = 2;
		fileControl.add (open, c);
		c.gridx = 0; c.gridy = 3;
		fileControl.add (export, c);
		fileControl.setBorder (new TitledBorder (simpleBorder, "File"));

		save.addActionListener (this);
		open.addActionListener (this);
		export.addActionListener (this);
		forTime.addActionListener (this);
		toTime.addActionListener (this);
		
		container.add (fileControl);

		// This is the sequence panel
		sequenceControl.setLayout (new GridBagLayout ());
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0; c.gridy = 0;
		sequenceControl.add (startingTime, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 1; c.gridy = 0;
		sequenceControl.add (delete,c );

		JPanel choices = new JPanel (new GridBagLayout ());
		JPanel row = new JPanel ();
		
		row.add (new JLabel ("Begin at phase: "));
		row.add (beginAt);
		c.gridx = 0; c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		choices.add (row, c);

		row = new JPanel ();
		row.add (new JLabel ("End at phase: "));
		row.add (endAt);
		c.gridx = 0; c.gridy = 1;
		choices.add (row, c);

		c.gridx = 0; c.gridy = 1;
		// Phase choices go in column 0 of row 1, and the time choices in column 1 of the same row.
		sequenceControl.add (choices, c);

		// This is the radio button panel
		choices = new JPanel (new GridBagLayout ());
		row = new JPanel ();
		row.add (toTime);
		row.add (toField);
		row.add (toLabel);
		c.gridx = 0; c.gridy = 0;
		choices.add (row, c);

		row = new JPanel ();
		row.add (forTime);
		row.add (forField);
		row.add (forLabel);
		c.gridx = 0; c.gridy = 1;
		choices.add (row, c);

		c.gridx = 1; c.gridy = 1;
		sequenceControl.add (choices, c);

		// This is the "next" / "previous" buttons

		c.gridx = 0; c.gridy = 2;
		c.anchor = GridBagConstraints.WEST;
		sequenceControl.add (prev, c);
		
		c.gridx = 1; c.gridy = 2;
		c.anchor = GridBagConstraints.EAST;
		sequenceControl.add (next, c);
		
		sequenceControl.setBorder (border);
		container.add (sequenceControl);

		next.addActionListener (this);
		prev.addActionListener (this);
		delete.addActionListener (this);

		add (container);
		
		menuBar = new MenuBar ();
		Menu file = new Menu ("File");
		file.add (Editor.menuItem ("Open File", 'O', this));
		
		file.addSeparator ();
		file.add (Editor.menuItem ("Close Window", 'W', this));
		file.add (Editor.menuItem ("Save Animation", 'S', this));
		file.add (Editor.menuItem ("Save Animation As", 'A', this));
		
		file.addSeparator ();
		file.add (Editor.menuItem ("Export Animation", 'E', this));
		
		// Quit is offered only when not running under MRJ.
		if (System.getProperty ("mrj.version") == null) {
			file.addSeparator ();
			file.add (Editor.menuItem ("Quit", 'Q', this));
		}
		menuBar.add (file);
		
		// Shows the initial empty sequence in the controls.
		activate (sequence);
	}

	/** Returns the menu bar used by this animation editor.
	 */
	public MenuBar getMenuBar () {
		return menuBar;
	}
	
	/** Adds called when the cartoon object changes its list.
	 */
	public void adjustButtons () {
		adjustButton (beginAt);
		adjustButton (endAt);
	}

	/** Adds called if the cartoon object changes its list.
	 */
	protected void adjustButton (JComboBox j) {
		int total = 1;
		// One phase per cartoon object, or one when there is no cartoon; items are trimmed or
		// added ("Phase n", 1-based) to match.
		if (cartoon != null) total = cartoon.obj.length;
		int wasSelected = j.getSelectedIndex ();
		while (j.getItemCount () > total) {
			j.removeItemAt (j.getItemCount () - 1);
			wasSelected = Math.min (wasSelected,
				j.getItemCount () - 1);
		}
		while (j.getItemCount () < total) {
			j.addItem ("Phase " +  (j.getItemCount () + 1));
		}
	}

	/** Responds to button pushes.
	 */
	public void actionPerformed (ActionEvent e) {
		if (e.getSource () == forTime) {
			forTime.setSelected (true);
			forField.setEnabled (true);
			forLabel.setEnabled (true);
			toTime.setSelected (false);
			toField.setEnabled (false);
			toLabel.setEnabled (false);
			toField.setText ("");
			return;
		} else {
			if (e.getActionCommand () == "Quit") {
				WindowManager.tryToQuit ();
				return;
			}
		}
		if (e.getSource () == toTime) {
			forTime.setSelected (false);
			forField.setEnabled (false);
			forLabel.setEnabled (false);
			toTime.setSelected (true);
			toField.setEnabled (true);
			toLabel.setEnabled (true);
			forField.setText ("");
		} else if (e.getSource () == next) {
			if (deactivatedOK ()) {
				if (sequence.nextSeq == null) {
					// A new tail sequence begins and ends at the phase where the previous one
					// ended.
					int endedAt = sequence.end;
					sequence.add (new Sequence ());
					sequence = sequence.nextSeq;
					sequence.begin = endedAt;
					sequence.end = endedAt;
				} else sequence = sequence.nextSeq;
				activate (sequence);
			}
		} else if (e.getSource () == prev) {
			if (sequence.prevSeq != null) {
				if (deactivatedOK ()) {
					sequence = sequence.prevSeq;
					activate (sequence);
				}
			} else {
				Cartoon.showError ("This is the first sequence.", false);
			}
		} else if (e.getSource () == delete) {
			// Deleting the tail just steps back to the previous one, which becomes the new tail.
			if (sequence.nextSeq == null) {
				if (sequence.prevSeq == null) {
					Cartoon.showError ("You cannot delete the only " +
										"sequence.", false);
				} else {
					sequence = sequence.prevSeq;
					sequence.nextSeq = null;
					activate (sequence);
				}
			} else {
				// Deleting inside the list unlinks the current sequence and passes its duration to
				// ripple on the one that follows. Edits on screen are not committed first.
				long howLong = sequence.forMillis;
				Sequence before = sequence.prevSeq;
				sequence = sequence.nextSeq;
				sequence.prevSeq = before;
				if (before != null)
					before.nextSeq = sequence;
				sequence.ripple (howLong);
				activate (sequence);
			}
		} else if (e.getActionCommand ().equals ("Close Window")) {
			editor.dispatchEvent (new WindowEvent (editor,
				WindowEvent.WINDOW_CLOSING)); 
		} else if (e.getSource ().equals (save) || 
			e.getActionCommand ().equals ("Save Animation")) {
			try {
				save ();
			} catch (Exception err) { Cartoon.showError (err, false); }
		} else if (e.getActionCommand ().equals ("Save Animation As")) {
			try {
				saveAs ();
				// The label follows the file name only after Save As.
				if (fileName != null)
					fileLabel.setText (fileName);
			} catch (Exception err) { Cartoon.showError (err, false); }
		} else if (e.getActionCommand ().equals ("Open")
							|| e.getActionCommand ().equals ("Open File")) {
			try {
				// open(null) hands the choice of file to Editor.openFile.
				open (null);
			} catch (Exception err) { Cartoon.showError (err, false); }
		} else if (e.getActionCommand ().equals ("Export")
							|| e.getActionCommand ().equals ("Export Animation")) {
			// Exports only after the screen values are committed.
			if (deactivatedOK ()) 
				export ();
		} else {
			Cartoon.showError ("Unrecognized command: " + e.getActionCommand (), false);
		}
	}

	/** Retrieves the <code>Frame</code> that this component belongs to.
	 */
	public static Frame getFrame (Container c) {
		// Walks up the parents to the nearest Frame, or returns null when there is none.
		while (c != null) {
			if (c instanceof Frame)
				return (Frame) c;
			c = c.getParent ();
		}
		return null;
	}

	private boolean deactivatedOK () {
		if (!deactivate (sequence)) {
			Cartoon.showError ("There's an error in the data currently on the " +
								"screen.\nMake sure only integers are entered in " +
								"fields, and if \"End At Time\" is selected, make " +
								"sure that the ending time is "+
								"greater than the starting time.", false);
			return false;
		} else return true;
	}
	
	/** Exports the current animation through an <code>AnimationExporter</code>.
	 *  <do>
	 *  MAKE SURE signature of export is as simple as possible.
	 *  </do>
	 */
	public void export () {
		// A fresh animation is built from the first sequence on each export, so edits since the
		// last export are included; the exporter window is reused.
		Animation animation = new CartoonAnimation (10, sequence.getRoot (), cartoon, fileName);
		if (exporter == null)
			exporter = new AnimationExporter (animation);
		else exporter.setAnimation (animation);
		exporter.show (null);
	}
}
