/*
 * A modal dialog for picking a frame rate and an optional sound file, then starting an export of
 * the host editor's sequence. Pressing an export button builds a CartoonAnimation from the host's
 * sequence, cartoon and file name at the chosen rate. It then disables the controls and puts a
 * progress bar in place of the Cancel button. The dialog disposes itself when the progress bar
 * reaches 100, when Cancel is pressed, or at once for an animated GIF export.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class Exporter extends JDialog implements ActionListener
{
	JPanel container = new JPanel();
	/**
	 * Item order matters: actionPerformed maps indices 1 to 3 to 15, 24 and 27 fps, and any other
	 * index to 10.
	 */
	JComboBox fps = new JComboBox();

	JLabel soundLabel = new JLabel();
	JButton
		newSound = new JButton("Reselect .AIFF Sound Track"),
		framesPICT = new JButton("Export As PICT Frames"),
		movie = new JButton("Export As Movie"),
		animatedGif = new JButton("Export As Animated Gif"),
		cancel = new JButton("Cancel");
	Animation animation = null;
	/**
	 * The chosen sound file and its name without the directory; both are null when no file is
	 * chosen.
	 */
	File file;
	String shortName;

	JProgressBar progress = new JProgressBar(0, 100);
	JPanel bottom = new JPanel(new GridBagLayout());

	final AnimationEditor host;

	public Exporter(AnimationEditor host)
	{
		// Owned by a fresh Frame, and modal.
		super(new Frame(), "Export Settings", true);
		this.host = host;

		fps.addItem("10 fps");
		fps.addItem("15 fps");
		fps.addItem("24 fps");
		fps.addItem("27 fps");

		JPanel row = new JPanel();
		row.add(new JLabel("Frames Per Second: "));
		row.add(fps);

		container.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		container.add(row, c);
		c.gridx = 0;
		c.gridy = 1;

		container.add(newSound, c);
		row = new JPanel();
		row.add(new JLabel("Current Sound File: "));
		row.add(soundLabel);
		c.gridx = 0;
		c.gridy = 2;
		container.add(row, c);

		c.gridx = 0;
		c.gridy++;
		container.add(framesPICT, c);
		c.gridx = 0;
		c.gridy++;
		container.add(movie, c);
		c.gridx = 0;
		c.gridy++;
		container.add(animatedGif, c);

		c.gridx = 0;
		c.gridy++;
		c.insets = new Insets(10,10,10,10);
		// The bottom panel holds Cancel for now; it is emptied and given the progress bar once an
		// export starts.
		container.add(bottom, c);
		c.gridy = 0;
		bottom.add(cancel, c);

		newSound.addActionListener(this);
		framesPICT.addActionListener(this);
		movie.addActionListener(this);
		animatedGif.addActionListener(this);
		cancel.addActionListener(this);

		adjustFileName();

		getContentPane().add(container);

		// Closes the dialog once progress reaches its maximum of 100.
		progress.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if(Exporter.this.progress.getValue()==100)
					dispose();
			}
		});

		addWindowListener(new WindowListener()
		{
			public void windowActivated(WindowEvent e)
			{

			}

			public void windowDeactivated(WindowEvent e)
			{

			}

			public void windowClosed(WindowEvent e)
			{

			}

			public void windowOpened(WindowEvent e)
			{

			}

			public void windowIconified(WindowEvent e)
			{

			}

			public void windowDeiconified(WindowEvent e)
			{

			}

			public void windowClosing(WindowEvent e)
			{

			}
		});
		PublicAccess.forcePack(this);
	}

	public void adjustFileName()
	{
		if (shortName == null)
			soundLabel.setText("None");
		else
			soundLabel.setText(shortName);
	}

	/**
	 * Identifies the sound button by event source. The export and cancel buttons are told apart by
	 * the text of their action commands, so their labels must keep the words "Export", "Movie",
	 * "Animated Gif", "PICT" and "Cancel".
	 */
	public void actionPerformed(ActionEvent e)
	{
		int fps = 10;
		if(this.fps.getSelectedIndex()==1)
			fps = 15;
		else if(this.fps.getSelectedIndex()==2)
			fps = 24;
		else if(this.fps.getSelectedIndex()==3)
			fps = 27;

		if(e.getSource()==newSound)
		{
			String s = WindowManager.getFile(FileDialog.LOAD);

			if (s != null)
			{
				file = new File(s);
				// Keeps the text after the last separator, so a path ending in
				// "/sounds/track.aiff" gives "track.aiff". When there is no separator, lastIndexOf
				// returns -1 and the whole string is kept.
				shortName = s.substring(s.lastIndexOf(File.separatorChar) + 1);
			}
			else
			{
				// A cancelled file choice clears any earlier sound.
				file = null;
				shortName = null;
			}

			adjustFileName();
		}
		else if(e.getActionCommand().indexOf("Export")!=-1)
		{
			// Each export press builds a new animation at the frame rate selected at that moment.
			animation = new CartoonAnimation(fps, host.sequence, host.cartoon, host.fileName);

			this.fps.setEnabled(false);
			newSound.setEnabled(false);
			soundLabel.setEnabled(false);
			animatedGif.setEnabled(false);
			framesPICT.setEnabled(false);
			movie.setEnabled(false);

			GridBagConstraints c = new GridBagConstraints();
			// Cancel is removed and the progress bar is shown in its place; forcePack then resizes
			// the dialog to fit.
			bottom.removeAll();

			c.gridx = 0;
			c.gridy = 0;
			c.insets=new Insets(10,10,10,10);
			bottom.add(progress, c);

			PublicAccess.forcePack(this);
			// Tested in the order Movie, Animated Gif, PICT against the command text.
			if(e.getActionCommand().indexOf("Movie")!=-1)
			{
				//movie
				new Thread(new Runnable()
				{
					public void run()
					{
					}
				}).start();
			}
			else if(e.getActionCommand().indexOf("Animated Gif")!=-1)
			{
				//and gifs
				dispose();
				new Thread(new Runnable()
				{
					public void run()
					{
					}
				}).start();
			}
			else if(e.getActionCommand().indexOf("PICT")!=-1)
			{
				//pict frames
				new Thread(new Runnable()
				{
					public void run()
					{
					}
				}).start();
			}
		}
		else if(e.getActionCommand().equals("Cancel"))
			dispose();
	}

}
