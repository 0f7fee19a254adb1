/*
 * Builds a Swing editor for one CartoonTextTransform: shear and scale sliders, rotation buttons
 * that repeat while held, and a round dial plus a length slider for the displacement, laid out on
 * two cards picked by a combo box. updateData loads the transform from a cloned accessor into the
 * controls with change listeners detached, so filling them reports nothing; afterwards each
 * control change calls publicAccess.changeMade with a property name. savePanel converts the
 * controls back into the transform's units and hands it to the accessor, so it needs updateData to
 * have run first. Rotation has no slider and lives only in a float field, in degrees.
 */
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CartoonTextTransformPanel extends EditingPanel implements ChangeListener, ActionListener, MouseListener {

	CartoonTextTransform transform;
	JPanel panel = new JPanel();
	GridBagConstraints c = new GridBagConstraints();

	/**
	 * Shear sliders centre on 50 for no shear; savePanel maps a value v to (v-50)/25, so the range
	 * is -2 to 2 and 75 gives 1.0.
	 */
	JSlider xshearing = new JSlider(0,100,50);
	JSlider yshearing = new JSlider(0,100,50);
	/**
	 * Scale sliders hold percent, saved as 100 to 500 divided by 100.
	 */
	JSlider xscaling = new JSlider(100,500,100);
	JSlider yscaling = new JSlider(100,500,100);
	JSlider offset = new JSlider(0,50,0);

	JLabel xshearLabel = new JLabel();
	JLabel yshearLabel = new JLabel();
	JLabel xscaleLabel = new JLabel();
	JLabel yscaleLabel = new JLabel();

	JLabel rotateLabel = new JLabel();
	JLabel offsetLabel = new JLabel();
	DirectionPanel direction = new DirectionPanel(this);

	JPanel rotationPanel = new JPanel();
	JPanel scalingPanel = new JPanel();
	JComboBox choice = new JComboBox();
	
	JCheckBox applyIndividually = new JCheckBox("Apply Individually");
	
	/**
	 * Rotation in degrees, changed in tenth-degree steps by the buttons and turned into radians
	 * only in savePanel.
	 */
	float rotation;
	
	/**
	 * Round dial with an arrow dragged to set an angle in radians: 0 points up, the angle grows
	 * clockwise on screen and stays in 0 to 2π. Registered ChangeListeners are told only when a
	 * press or drag changes the angle.
	 */
	static class DirectionPanel extends JPanel implements MouseListener, MouseMotionListener{
		Dimension d;
		Vector listeners;
		float angle;
		float oldAngle;
		int[] x, y;
		Polygon p;
		Point center;
		float h;
		AffineTransform t; 
		Shape s;
		private final CartoonTextTransformPanel parent;

		public void addChangeListener(ChangeListener c){
			if (!listeners.contains(c)){
				listeners.add(c);
			}
		}
		
		public DirectionPanel(CartoonTextTransformPanel parent){
			this.parent = parent;
			d = new Dimension(50,50);
			listeners = new Vector();
			angle = 0;
			oldAngle = angle;
			// Seven slots are allocated but the polygon uses only the first six points, which
			// paint fills in.
			x = new int[]{0,0,0,0,0,0,0};
			y = new int[]{0,0,0,0,0,0,0};
			p = new Polygon(x,y,6);
			center = new Point();
			t = new AffineTransform();
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		public Dimension getPreferredSize(){
			return d;
		}
		
		public void checkCenter(){
			center.x = getBounds().width/2;
			center.y = getBounds().height/2;
		}
		
		public void paint(Graphics graphics){
			super.paint(graphics);
			Graphics2D g = (Graphics2D)graphics;
			checkCenter();
			// Arrow length is the smaller half-size minus a 4-pixel margin, so the circle stays
			// inside the component.
			h = Math.min(center.x,center.y)-4;
			// The arrow is built pointing straight up from the centre with its head at 70% of its
			// length, then rotated by angle about the centre.
			p.xpoints[0] = center.x; 
			p.ypoints[0] = center.y; 
			p.xpoints[1] = center.x; 
			p.ypoints[1] = (int)(center.y - h*.7); 
			p.xpoints[2] = (int)(center.x - h*.3); 
			p.ypoints[2] = (int)(center.y - h*.7); 
			p.xpoints[3] = center.x; 
			p.ypoints[3] = (int)(center.y - h);
			p.xpoints[4] = (int)(center.x + h*.3); 
			p.ypoints[4] = (int)(center.y - h*.7); 
			p.xpoints[5] = center.x; 
			p.ypoints[5] = (int)(center.y - h*.7);
			g.setColor(Color.gray);
			g.drawOval((int)(center.x-h), (int)(center.y-h),(int)(h*2),(int)(h*2));
			g.setColor(new Color(0,100,200,128));
			t.setToRotation(angle,center.x,center.y);
			s = t.createTransformedShape(p);
			g.fill(s);
			g.setColor(Color.black);
			g.draw(s);			
		}
		
		public void mouseMoved(MouseEvent e){		
		}
		public void mouseEntered(MouseEvent e){
		}
		public void mouseExited(MouseEvent e){
		}
		public void mousePressed(MouseEvent e){
			mouseDragged(e);
		}
		public void mouseClicked(MouseEvent e){
		}
		public void mouseReleased(MouseEvent e){
		}
		public void mouseDragged(MouseEvent e){
			checkCenter();
			// Adding π/2 makes up equal 0 in screen coordinates: a point right of centre gives
			// atan2 0, so angle π/2; a point above gives -π/2, so angle 0.
			angle = (float)(Math.atan2(e.getPoint().y-center.y, e.getPoint().x-center.x)+Math.PI/2);
			while (angle >= Math.PI*2){
				angle -= Math.PI*2;
			}
			while (angle < 0){
				angle += Math.PI*2;
			}
			repaint();
			// oldAngle is updated after each event, so repeated drags at one angle stay quiet.
			if (oldAngle != angle){
				for (int a = 0; a < listeners.size(); a++){
					((ChangeListener)listeners.elementAt(a)).stateChanged(new ChangeEvent(this));
				}
			}
			oldAngle = angle;
		}
	}

	public CartoonTextTransformPanel(){
	}

	public CartoonTextTransformPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor){
		assignBasics(depth, publicAccess, parent, accessor);
		panel.setLayout(new GridBagLayout());
		rotationPanel.setLayout(new GridBagLayout());
		scalingPanel.setLayout(new GridBagLayout());
		
		JSlider t = null;
		
		int m = 25;
		
		// Shear and offset sliders get major ticks every 25 and scale sliders every 100, with
		// minor ticks at a fifth of that.
		for (int a = 0; a < 5; a++){
			if (a == 0) t = xshearing;
			if (a == 1) t = yshearing;
			if (a == 2) t = xscaling;
			if (a == 3) t = yscaling;
			if (a == 4) t = offset;
			if (a >= 2) m = 100;
			if (a == 4) m = 25;
			t.setPaintTrack(true);
			t.setMajorTickSpacing(m);
			t.setMinorTickSpacing(m/5);
			t.setPaintTicks(true);
			t.setSize(t.getPreferredSize());
		}
		xshearing.setToolTipText("Slide this knob to adjust horizontal shearing.");
		yshearing.setToolTipText("Slide this knob to adjust vertical shearing.");
		xscaling.setToolTipText("Slide this knob to adjust horizontal scaling.");
		yscaling.setToolTipText("Slide this knob to adjust vertical scaling.");
		offset.setToolTipText("Slide this knob to adjust the amount of displacement.");
		direction.setToolTipText("Drag this arraw to adjust the angle of displacement.");

		try {
			
			// One GridBagConstraints serves all three grids, so each section resets the fields it
			// needs; this card puts its label on the top row, six buttons on the next, then shear
			// labels and sliders spanning all six columns.
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = c.WEST;
			c.weightx = 1;
			c.weighty = 1;
			c.gridwidth = 6;
			c.ipady = 4;
			rotationPanel.add(rotateLabel,c);
			c.gridy++;
			c.gridwidth = 1;
			
			// Each rotation button's step is read from its text in mousePressed, so a label's
			// wording decides how far it turns.
			JButton b = new JButton("-10°", new ImageIcon(Cartoon.loadImage("ccw3.gif",rotationPanel,true,null)));
			b.addMouseListener(this);
			b.setHorizontalTextPosition(b.CENTER);
			b.setVerticalTextPosition(b.BOTTOM);
			b.setToolTipText("Rotates objects -10°");
			rotationPanel.add(b,c);

			b = new JButton("-1°", new ImageIcon(Cartoon.loadImage("ccw2.gif",rotationPanel,true,null)));
			b.addMouseListener(this);
			c.gridx++;
			b.setHorizontalTextPosition(b.CENTER);
			b.setVerticalTextPosition(b.BOTTOM);
			b.setToolTipText("Rotates objects -1°");
			rotationPanel.add(b,c);
			
			b = new JButton("-.1°", new ImageIcon(Cartoon.loadImage("ccw1.gif",rotationPanel,true,null)));
			b.addMouseListener(this);
			b.setToolTipText("Rotates objects -.1°");
			c.gridx++;
			b.setHorizontalTextPosition(b.CENTER);
			b.setVerticalTextPosition(b.BOTTOM);
			rotationPanel.add(b,c);
			
			b = new JButton("+.1°", new ImageIcon(Cartoon.loadImage("cw1.gif",rotationPanel,true,null)));
			b.addMouseListener(this);
			c.gridx++;
			b.setHorizontalTextPosition(b.CENTER);
			b.setVerticalTextPosition(b.BOTTOM);
			b.setToolTipText("Rotates objects +.1°");
			rotationPanel.add(b,c);

			b = new JButton("+1°", new ImageIcon(Cartoon.loadImage("cw2.gif",rotationPanel,true,null)));
			b.addMouseListener(this);
			c.gridx++;
			b.setHorizontalTextPosition(b.CENTER);
			b.setVerticalTextPosition(b.BOTTOM);
			b.setToolTipText("Rotates objects +1°");
			rotationPanel.add(b,c);

			b = new JButton("+10°", new ImageIcon(Cartoon.loadImage("cw3.gif",rotationPanel,true,null)));
			c.gridx++;
			b.addMouseListener(this);
			b.setHorizontalTextPosition(b.CENTER);
			b.setVerticalTextPosition(b.BOTTOM);
			b.setToolTipText("Rotates objects +10°");
			rotationPanel.add(b,c);

			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 6;
			c.fill = c.BOTH;
			rotationPanel.add(xshearLabel,c);
			c.gridy++;
			rotationPanel.add(xshearing,c);
			c.gridy++;
			rotationPanel.add(yshearLabel,c);
			c.gridy++;
			rotationPanel.add(yshearing,c);
			
			
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			scalingPanel.add(xscaleLabel,c);
			c.gridy++;
			scalingPanel.add(xscaling,c);
			c.gridy++;
			scalingPanel.add(yscaleLabel,c);
			c.gridy++;
			scalingPanel.add(yscaling,c);
			c.gridy++;
			// A gridheight, and later gridwidth, of 0 is GridBagConstraints.REMAINDER, so the dial
			// ends its column and the offset label and slider each end their row.
			c.gridheight = 0;
			c.gridwidth = 1;
			c.anchor = c.WEST;
			c.fill = c.BOTH;
			scalingPanel.add(direction,c);
			c.gridx = 1;
			c.gridheight = 1;
			c.fill = c.BOTH;
			c.gridwidth = 0;
			c.weightx = 1;
			scalingPanel.add(offsetLabel,c);
			c.gridy++;
			c.fill = c.BOTH;
			scalingPanel.add(offset,c);
		} catch (Exception e){
			e.printStackTrace();
		}
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = c.WEST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = c.NONE;
		c.insets = new Insets(4,4,4,4);
		c.fill = c.HORIZONTAL;
		panel.add(applyIndividually,c);
		c.gridy++;
		panel.add(choice,c);
		c.gridy++;
		
		final CardLayout cardLayout = new CardLayout();
		JPanel options = new JPanel(cardLayout);
		options.add(rotationPanel,"Rotation & Shearing");
		options.add(scalingPanel,"Scaling & Displacement");
		choice.addItem("Rotation & Shearing");
		choice.addItem("Scaling & Displacement");
		// Index 0 shows the first card and any other index the last, matching the order the items
		// were added.
		choice.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (choice.getSelectedIndex() == 0){
					cardLayout.first(options);
				} else {
					cardLayout.last(options);
				}
			}
		});
		panel.add(options,c);
		
		direction.addChangeListener(this);
		xshearing.addChangeListener(this);
		yshearing.addChangeListener(this);
		xscaling.addChangeListener(this);
		yscaling.addChangeListener(this);
		offset.addChangeListener(this);
		applyIndividually.addActionListener(this);
		
		// Auto-repeat for the rotation buttons: mousePressed applies one step at once, the first
		// repeat follows after 300 ms and further ones every 100 ms until release.
		mouseHeldDownTimer = new Timer(100,this);
		mouseHeldDownTimer.setInitialDelay(300);
		
	}
	
	Timer mouseHeldDownTimer;
	float f = 0;
	
	public void mousePressed(MouseEvent e){
		if (e.getSource() instanceof JButton){
			String s = ((JButton)e.getSource()).getText();
			// f is the step in tenths of a degree: ".1°" is tested before "10°" and before a bare
			// "1", so +.1° gives 1, ±10° gives 100 and ±1° gives 10; a minus sign in the text
			// negates it.
			if (s.indexOf(".1°") != -1){
				f = 1;
			} else if (s.indexOf("10°") != -1){
				f = 100;
			} else if (s.indexOf("1") != -1){
				f = 10;
			}
			if (s.indexOf("-") != -1){
				f *= -1;
			}
		}
		mouseHeldDownTimer.stop();
		actionPerformed(new ActionEvent(mouseHeldDownTimer,0,"Rotate"));
		mouseHeldDownTimer.start();
	}
	
	public void mouseReleased(MouseEvent e){
		mouseHeldDownTimer.stop();
	}

	public void mouseClicked(MouseEvent e){
	}

	public void mouseEntered(MouseEvent e){
	}
	
	public void mouseExited(MouseEvent e){
	}

	public void mouseDragged(MouseEvent e){
	}

	/**
	 * Each slider, or the dial, reports its own property name; labels are refreshed after any
	 * change.
	 */
	public void stateChanged(ChangeEvent e){
		if (e.getSource() == xshearing){
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.XShear",this);
		} else if (e.getSource() == yshearing){
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.YShear",this);
		} else if (e.getSource() == xscaling){
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.XScale",this);
		} else if (e.getSource() == yscaling){
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.YScale",this);
		} else if (e.getSource() == offset || e.getSource() == direction){
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.Translation",this);
		}
		updateLabels();
	}
	
	public void actionPerformed(ActionEvent e){
		if (e.getSource() == applyIndividually){
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.applyIndividually",this);
		} else if (e.getSource() == mouseHeldDownTimer){
			// Works in tenths and truncates toward zero: 12.3° with f = 10 gives (int)(123 + 10) /
			// 10 = 13.3°.
			rotation = (int)(rotation * 10 + f)/10f;
			updateLabels();
			publicAccess.changeMade(publicAccess,"CartoonTextTransform.Rotation",this);
		}
	}

	public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor){
		return new CartoonTextTransformPanel(depth, publicAccess, parent, accessor);
	}

	public boolean acceptsClass(Class cls){
		if (cls.getName().equals("CartoonTextTransform")){
			return true;
		}
		return false;
	}

	public JComponent getPanel(){
		return panel;
	}

	public String verifyPanel(){
		return "";
	}

	public String savePanel(){
		// Reverses the slider mapping of updateData; the offset length is split along the dial
		// angle, x as sine and y as negated cosine, so angle 0 moves the text straight up.
		transform.setXShear((xshearing.getValue()-50)/25f);
		transform.setYShear((yshearing.getValue()-50)/25f);
		transform.setXScale((xscaling.getValue())/100f);
		transform.setYScale((yscaling.getValue())/100f);
		// Writes the shared static flag, which takes effect for every CartoonTextTransform at
		// once.
		CartoonTextTransform.applyIndividually = applyIndividually.isSelected();
		transform.setRotation(Math.toRadians(rotation));
		transform.setXTranslation(offset.getValue()*Math.sin(direction.angle));
		transform.setYTranslation(-(offset.getValue()*Math.cos(direction.angle)));
		try {
			accessor.set(transform);
		} catch (Exception e){
		}
		return "";
	}

	public void disposePanel(){
		mouseHeldDownTimer.stop();
		mouseHeldDownTimer = null;
	}

	public void updateData(Accessor newAccessor){
		try {
			// Keeps the transform the cloned accessor returns; savePanel later changes it and sets
			// it back.
			accessor = (Accessor)newAccessor.clone();
			transform = (CartoonTextTransform)accessor.get();
			// Listeners come off while the controls are filled so setValue reports nothing back;
			// the dial needs no removal because assigning its angle field fires no event.
			applyIndividually.removeActionListener(this);
			xshearing.removeChangeListener(this);
			yshearing.removeChangeListener(this);
			xscaling.removeChangeListener(this);
			offset.removeChangeListener(this);
			yscaling.removeChangeListener(this);
			// The casts truncate, so a shear of 0.5 becomes 62.5, lands on 62 and saves back as
			// 0.48.
			xshearing.setValue((int)(transform.getXShear()*25+50));
			yshearing.setValue((int)(transform.getYShear()*25+50));
			xscaling.setValue((int)(transform.getXScale()*100));
			yscaling.setValue((int)(transform.getYScale()*100));
			// The length of the offset is recovered, rounded to a whole number, and the arrow
			// takes its direction back (x is the sine, y the negated cosine).
			offset.setValue((int)Math.round(Math.sqrt(transform.getXTranslation()*transform.getXTranslation() + transform.getYTranslation()*transform.getYTranslation())));
			// A zero displacement leaves the dial where it was; atan2 yields -π to π rather than 0
			// to 2π, which gives the same sine and cosine.
			if (transform.getXTranslation() != 0 || transform.getYTranslation() != 0)
				direction.angle = (float)Math.atan2(transform.getXTranslation(), -transform.getYTranslation());
			direction.repaint();
			applyIndividually.setSelected(CartoonTextTransform.applyIndividually);
			rotation = (float)Math.toDegrees(transform.getRotation());
			xshearing.addChangeListener(this);
			yshearing.addChangeListener(this);
			xscaling.addChangeListener(this);
			yscaling.addChangeListener(this);
			offset.addChangeListener(this);
			applyIndividually.addActionListener(this);
			updateLabels();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void updateLabels(){
		float t;
		// Shear labels show the factor as an angle, truncated to a tenth: slider 75 gives factor
		// 1.0 and 45.0°.
		t = (float)Math.atan((xshearing.getValue()-50)/25f);
		t = (float)Math.toDegrees(t);
		t = (int)(t*10)/10f;
		xshearLabel.setText("X Shearing: (" + t + "°)");
		t = (float)Math.atan((yshearing.getValue()-50)/25f);
		t = (float)Math.toDegrees(t);
		t = (int)(t*10)/10f;
		yshearLabel.setText("Y Shearing: (" + t + "°)");
		t = (int)(rotation*10)/10f;
		rotateLabel.setText("Rotation: (" + t + "°)");
		// Shows the slider percent as a float, so 150 reads 150.0%.
		t = xscaling.getValue()*10/10f;
		xscaleLabel.setText("X Magnification: (" + t + "%)");
		t = yscaling.getValue()*10/10f;
		yscaleLabel.setText("Y Magnification: (" + t + "%)");
		// Shows the same x and y that savePanel would store, truncated to a tenth.
		t = (float)(offset.getValue() * Math.sin(direction.angle));
		t = (int)(t*10)/10f;
		float t2 = -(float)(offset.getValue() * Math.cos(direction.angle));
		t2 = (int)(t2*10)/10f;
		offsetLabel.setText("Offset: (" + t + "," + t2 + ")");
		panel.repaint();
	}
	
	public boolean isEnabled(){
		return panel.isEnabled();
	}
	
	public void setEnabled(boolean b){
		panel.setEnabled(b);
	}
	
}
