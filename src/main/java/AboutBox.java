/*
 * Shows a non-resizable window that paints one image, loaded once into a static field that later
 * instances reuse, and sized through pack to fit that image.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** Creates a dialog box that displays the cartoon's authorship.
 */
public class AboutBox extends JFrame {	
	static Image image;
	
	JPanel imagePanel = new JPanel() {
		public void paint (Graphics g) {
				g.drawImage (image, 0, 0, null);
		}
		public Dimension getPreferredSize () {
			// The constructor's pack call uses this size, so the window matches the image
			// dimensions.
			return new Dimension (image.getWidth (null), image.getHeight (null));
		}
	};
	public AboutBox () {
		try {
			if (image == null)
				image = Cartoon.loadImage ("about.gif", null, true, null);
			setResizable (false);
			getContentPane ().add (imagePanel);
			pack ();
		} catch (Exception e) {
			Cartoon.showError (e, false);
		}
	}
}
