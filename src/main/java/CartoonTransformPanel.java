/*
 * Swing editor for a CartoonTransform: two sliders set x and y shear, six buttons step the
 * rotation while held, and a checkbox toggles the shared rotating-handles flag. updateData loads a
 * transform from the accessor into the widgets. Each edit reports a change through publicAccess.
 * savePanel converts the widget values back and writes the transform through the accessor. The
 * panel keeps rotation in degrees while the transform stores radians.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CartoonTransformPanel extends EditingPanel implements ChangeListener,ActionListener, MouseListener {
	CartoonTransform transform;
	
	JPanel panel = new JPanel();
	/**
	 * Reused for all three grids; each section resets the fields it relies on, while gridwidth,
	 * ipady and insets carry over from earlier sections unless reset.
	 */
	GridBagConstraints c = new GridBagConstraints();
	/**
	 * Slider position v maps to shear (v-50)/25, so 0..100 covers -2..2 and the centre 50 means no
	 * shear.
	 */
	JSlider xshearing = new JSlider(0,100,50);
	JSlider yshearing = new JSlider(0,100,50);
	JLabel xshearLabel = new JLabel();
	JLabel yshearLabel = new JLabel();
	JLabel rotateLabel = new JLabel();
	JPanel shearingPanel = new JPanel();
	JPanel rotatingPanel = new JPanel();
	JCheckBox showHandles = new JCheckBox("Show Rotating Handles");
	/**
	 * Current rotation in degrees, moved in tenths of a degree by the button steps.
	 */
	float rotation;
	/**
	 * Fires repeated rotation steps while a button is held: the first after 300 ms, then every 100
	 * ms.
	 */
	Timer mouseHeldDownTimer;
	
	public CartoonTransformPanel() {}
	public CartoonTransformPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
		super();
		assignBasics(depth,publicAccess,parent,accessor);
		shearingPanel.setLayout(new GridBagLayout());
		panel.setLayout(new GridBagLayout());
		rotatingPanel.setLayout(new GridBagLayout());
		
		// Labels sit at 25, 50, 75 and 100, which are shears -1, 0, 1 and 2.
		xshearing.setLabelTable(xshearing.createStandardLabels(25,25));
		yshearing.setLabelTable(yshearing.createStandardLabels(25,25));
		yshearing.setPaintTrack(true);
		xshearing.setPaintTrack(true);
		xshearing.setMajorTickSpacing(25);
		yshearing.setMajorTickSpacing(25);
		xshearing.setMinorTickSpacing(5);
		yshearing.setMinorTickSpacing(5);
		xshearing.setPaintTicks(true);
		yshearing.setPaintTicks(true);
		xshearing.setSize(xshearing.getPreferredSize());
		yshearing.setSize(yshearing.getPreferredSize());
		xshearing.setToolTipText("Slide this knob to adjust horizontal shearing.");
		yshearing.setToolTipText("Slide this knob to adjust vertical shearing.");
		
		// Setup shearing panel
		c.gridx = 0; c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		shearingPanel.add(xshearLabel, c);
		c.gridy++;
		shearingPanel.add(xshearing, c);
		c.gridy++;
		shearingPanel.add(yshearLabel, c);
		c.gridy++;
		shearingPanel.add(yshearing, c);
		
		// Setup rotating panel
		c.gridx = 0; c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.VERTICAL;
		// The label spans the six button columns below it.
		c.gridwidth = 6;
		c.ipady=4;
		rotatingPanel.add(rotateLabel, c);
		c.gridy++;
		c.gridwidth = 1;
		// A failure loading any icon stops adding the remaining buttons; buttons already added
		// stay.
		try {
			JButton button  = new JButton("-10\u00b0", 
				new ImageIcon(Cartoon.loadImage("ccw3.gif", rotatingPanel, true, null))
			);
			button.addMouseListener(this);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setToolTipText("Rotates objects -10\u00b0");
			rotatingPanel.add(button, c);
			button  = new JButton("-1\u00b0", 
				new ImageIcon(Cartoon.loadImage("ccw2.gif", rotatingPanel, true, null))
			);
			button.addMouseListener(this);
			c.gridx++;
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setToolTipText("Rotates objects -1\u00b0");
			rotatingPanel.add(button, c);
			button  = new JButton("-.1\u00b0", 
				new ImageIcon(Cartoon.loadImage("ccw1.gif", rotatingPanel, true, null))
			);
			button.addMouseListener(this);
			button.setToolTipText("Rotates objects -.1\u00b0");
			c.gridx++;
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			rotatingPanel.add(button, c);
			button  = new JButton("+.1\u00b0", 
				new ImageIcon(Cartoon.loadImage("cw1.gif", rotatingPanel, true, null))
			);
			button.addMouseListener(this);
			c.gridx++;
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setToolTipText("Rotates objects +.1\u00b0");
			rotatingPanel.add(button, c);
			button  = new JButton("+1\u00b0", 
				new ImageIcon(Cartoon.loadImage("cw2.gif", rotatingPanel, true, null))
			);
			button.addMouseListener(this);
			c.gridx++;
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setToolTipText("Rotates objects +1\u00b0");
			rotatingPanel.add(button, c);
			button  = new JButton("+10\u00b0", 
				new ImageIcon(Cartoon.loadImage("cw3.gif", rotatingPanel, true, null))
			);
			c.gridx++;
			button.addMouseListener(this);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setToolTipText("Rotates objects +10\u00b0");
			rotatingPanel.add(button, c);
		} catch (Exception e) {e.printStackTrace();}
		
		// place panels within panel
		c.gridx = 0; c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(4,4,4,4);

		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(showHandles,c);
		c.gridy++;
		panel.add(rotatingPanel,c);
		c.gridy++;
		panel.add(shearingPanel,c);
		
		xshearing.addChangeListener(this);
		yshearing.addChangeListener(this);
		showHandles.addActionListener(this);
		// The panel is its own listener, so actionPerformed tells timer ticks apart by their
		// source.
		mouseHeldDownTimer=new Timer(100, this); //ms
		mouseHeldDownTimer.setInitialDelay(300); //ms
	}
	/**
	 * Signed step in tenths of a degree; set on each button press and reused by every timer tick.
	 */
	float increment = 0;
	/**
	 * ".1°" is tested first because "+.1°" also contains "1", and "10°" is tested before "1"
	 * because "-10°" contains it. So .1° gives 1, 1° gives 10 and 10° gives 100, each negated when
	 * the text has a minus sign.
	 */
	public void mousePressed(MouseEvent e) { // mouse pressed on a rotation button
		if (e.getSource() instanceof JButton) {
			String text = ((JButton)e.getSource()).getText();
			if (text.indexOf(".1°") != -1) {increment = 1;}
			else if (text.indexOf("10°") != -1) {increment = 100;}
			else if (text.indexOf("1") != -1) {increment = 10;}
			if (text.indexOf("-") != -1) {increment *= -1;}
		}
		// One step is applied at once, and restarting the timer gives a fresh 300 ms delay before
		// the repeats begin.
		mouseHeldDownTimer.stop();
		actionPerformed(new ActionEvent(mouseHeldDownTimer,0,"Rotate"));
		mouseHeldDownTimer.start();
	}
	public void mouseReleased(MouseEvent e) { // mouse released on a rotation button
		mouseHeldDownTimer.stop();
	}
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}

	/**
	 * Only reports the change and refreshes the labels; shear values reach the transform in
	 * savePanel.
	 */
	public void stateChanged(ChangeEvent e) {
		// slider changed
		if (e.getSource() == xshearing) {
			publicAccess.changeMade(publicAccess, "CartoonTransform.XShear",this);
		} else if (e.getSource() == yshearing) {
			publicAccess.changeMade(publicAccess, "CartoonTransform.YShear",this);
		}
		updateLabels();
	}
	public void actionPerformed(ActionEvent e) {
		// checkbox clicked, or rotation button held down
		if (e.getSource() == showHandles) {
			publicAccess.changeMade(publicAccess, "CartoonTransform.ShowHandles",this);
		} else if (e.getSource() == mouseHeldDownTimer) {
			// Works in tenths: 12.34° with increment 10 becomes (int)(123.4+10)=133, then 13.3°.
			// Truncation toward zero drops any finer fraction loaded from the transform.
			rotation = (int)(rotation*10+increment)/(float)10;
			updateLabels();
			publicAccess.changeMade(publicAccess, "CartoonTransform.Rotation",this);
		}
	}
	public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
		return new CartoonTransformPanel(depth, publicAccess, parent, accessor);
	}
	public boolean acceptsClass(Class type) {
		// Matches on the exact class name string, so only a class named CartoonTransform with no
		// package qualifies.
		if (type.getName().equals("CartoonTransform")) {
			return true;
		} else {
			return false;
		}
	}
	public JComponent getPanel() {
		return panel;
	}
	public String verifyPanel() {
		return "";
	}
	public String savePanel() {
		// Inverse of updateData's mapping; slider positions are whole numbers, so shear is saved
		// in steps of 0.04.
		transform.setXShear((xshearing.getValue()-50)/(float)25);
		transform.setYShear((yshearing.getValue()-50)/(float)25);
		CartoonTransform.showRotatingHandles = showHandles.isSelected();
		transform.setRotation(Math.toRadians(rotation)); // internal storage uses radians
		try {
			accessor.set(transform);
		} catch (Exception e) {
		}
		return "";
	}
	/**
	 * The timer is nulled here, so a later button press would fail; this must be the panel's last
	 * call.
	 */
	public void disposePanel() {
		mouseHeldDownTimer.stop();
		mouseHeldDownTimer = null;
	}
	public void updateData(Accessor newAccessor) {
		try {
			// Works on a clone of the accessor, so savePanel writes through this panel's own copy.
			accessor = (Accessor)newAccessor.clone();
			transform = (CartoonTransform)accessor.get();
			// Listeners are detached while the widgets are set, because setValue fires change
			// events that would otherwise report loading as an edit.
			showHandles.removeActionListener(this);
			xshearing.removeChangeListener(this);
			yshearing.removeChangeListener(this);
			// The cast truncates: shear 0.5 gives 62.5, then 62, which saves back as 0.48.
			xshearing.setValue((int)(transform.getXShear()*25+50));
			yshearing.setValue((int)(transform.getYShear()*25+50));
			showHandles.setSelected(CartoonTransform.showRotatingHandles);
			rotation = (float)(Math.toDegrees(transform.getRotation()));
			xshearing.addChangeListener(this);
			yshearing.addChangeListener(this);
			showHandles.addActionListener(this);
			updateLabels();
		} catch (Exception e) {e.printStackTrace();}
	}
	public void updateLabels() {
		// Shows the shear as an angle, atan(shear) in degrees truncated to tenths: slider 75 means
		// shear 1 and 45.0°, and slider 25 gives -45.0°.
		float angle = (float)(Math.atan((xshearing.getValue()-50)/(float)25));
		angle = (float)(Math.toDegrees(angle));
		angle = (int)(angle * 10)/(float)10;
		xshearLabel.setText("X Shearing: ("+angle+"\u00b0)");
		angle = (float)(Math.atan((yshearing.getValue()-50)/(float)25));
		angle = (float)(Math.toDegrees(angle));
		angle = (int)(angle * 10)/(float)10;
		yshearLabel.setText("Y Shearing: ("+angle+"\u00b0)");
		// Rotation is already in degrees, so it is only truncated to tenths.
		angle = (int)(rotation * 10)/(float)10;
		rotateLabel.setText("Rotation: ("+angle+"\u00b0)");
		panel.repaint();
	}
	public boolean isEnabled() {return panel.isEnabled();}
	public void setEnabled(boolean b) {panel.setEnabled(b);}
}
