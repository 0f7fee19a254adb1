/*
 * Swing editing panel for a CartoonPrinter, plugged into the EditingPanel/PublicAccess editing
 * framework. updateData loads the printer's options into two check boxes and a slider. User
 * changes are reported through publicAccess.changeMade, and savePanel later writes the controls
 * back into the printer. The slider steps the resolution in 12 dpi units from 72 to 300. Hovering
 * over a control shows help text below it, and Close sends a closing event to the enclosing
 * window.
 */
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CartoonPrinterPanel extends EditingPanel implements ActionListener, MouseListener, ChangeListener {
	CartoonPrinter cartoonPrinter;
	
	JPanel panel = new JPanel( new GridBagLayout() );
	JCheckBox scale = new JCheckBox( "Scale Image To Fit page" );
	JCheckBox useBuffer = new JCheckBox( "Use Buffer To Draw Cartoon" );
	JLabel resolutionLabel = new JLabel( "Resolution: (? dpi)" );
	/**
	 * Slider positions 1 to 20 map to (value+5)*12 dpi, so 1 gives 72 dpi and 20 gives 300 dpi.
	 */
	JSlider resolution = new JSlider( 1, 20, 1 );
	JTextArea text = new JTextArea( "Move the mouse over a component to view a description of what it controls.", 6, 40 );
	JButton close = new JButton( "Close" );
	
	public CartoonPrinterPanel() {}
	
	/**
	 * Lays out the check boxes in column 0 and the resolution label and slider in column 1, with
	 * the help text spanning both columns below them and Close at the bottom.
	 */
	public CartoonPrinterPanel( int depth, PublicAccess pa, EditingPanel parent, Accessor ac ) {
		assignBasics( depth, pa, parent, ac );
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5,5,5,5);
		panel.add( scale, c );
		c.gridy++;
		panel.add( useBuffer, c );
		c.gridy=0;
		c.gridx=1;
		panel.add( resolutionLabel, c );
		c.gridy++;
		resolution.setSize( resolution.getPreferredSize() );
		panel.add( resolution, c );
		c.gridx=0;
		c.gridy=2;
		// A gridheight of -1 is GridBagConstraints.RELATIVE, and weighty 2.0 gives the help text
		// the spare vertical space.
		c.gridheight = -1;
		c.gridwidth = 2;
		c.weighty=2.0;
		panel.add( text, c );
		text.setOpaque(false);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setFont( resolutionLabel.getFont().deriveFont(12f));
		c.gridy++;
		c.gridheight = 1;
		c.anchor =GridBagConstraints.SOUTH;
		panel.add( close, c );
		resolution.addChangeListener(this);
		scale.addActionListener(this);
		useBuffer.addActionListener(this);
		scale.addMouseListener(this);
		useBuffer.addMouseListener(this);
		resolutionLabel.addMouseListener(this);
		resolution.addMouseListener(this);
		close.addActionListener(this);
		close.requestFocus();
	}

	//
	// mouse listener
	//
	public void mouseEntered(MouseEvent e) {
		if ( e.getSource() == scale ) {
			text.setText("This scales the cartoon to use as much of the paper as possible within the current orientation.  To print the largest picture possible, you might also consider changing the orientation with the \"Page Setup\" dialog.");
		} else if ( e.getSource() == useBuffer ) {
			text.setText("Using the buffer guarantees that what you see on screen is what you see on paper.  The alternative is to print directly to the printer.  This can improve resolution, but may not support transparencies of colors.");
		} else if ( e.getSource() == resolution || e.getSource()==resolutionLabel ) {
			text.setText("This adjusts the resolution from 72 dots per inch up to 300 dots per inch.  72 dots per inch is what you probably see on the computer screen; this will print poor quality pictures on paper.  144 is pretty good.  (300 might be excessive.)");
		}
	}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	//
	// action listener
	//
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() == scale ) {
			publicAccess.changeMade( publicAccess, "CartoonPrinter.ScaleImageToFitPage", this );
		} else if ( e.getSource()==useBuffer ) {
			publicAccess.changeMade( publicAccess, "CartoonPrinter.useBufferToDrawCartoon", this );
			// The resolution controls depend on this box, so they are re-enabled or disabled here.
			updateLabel();
		} else if ( e.getSource() == close ) {
			// Climbs the parent chain from the panel to its Window, so closing goes through that
			// window's normal closing handling.
			Window w = null;
			Container c = panel;
			while ( c != null && w==null ) {
				if ( c instanceof Window ) w = (Window)c;
				else c = c.getParent();
			}
			if (w!=null) w.dispatchEvent( new WindowEvent( w, WindowEvent.WINDOW_CLOSING ) );
		}
	}
	
	//
	// Editing Panel behaviour
	//
	public EditingPanel newEditingPanel( int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor ) {
		return new CartoonPrinterPanel( depth, publicAccess, parent, accessor );
	}
	public boolean acceptsClass( Class cls ) {
		// Matches by class name only.
		if ( cls.getName().equals( "CartoonPrinter" ) ) return true;
		else return false;
	}
	public JComponent getPanel() { return panel; }
	public String verifyPanel() { return ""; }
	/**
	 * Fetches the printer's BoundedInt, sets it to the slider's dpi and applies it, so
	 * magnification follows: slider 7 gives 144 dpi and magnification 2.0.
	 */
	public String savePanel() { 
		cartoonPrinter.scaleImageToFitPage = scale.isSelected();
		cartoonPrinter.useBufferToDrawCartoon = useBuffer.isSelected();
		BoundedInt i = cartoonPrinter.getResolution();
		i.set( (resolution.getValue()+5)*12 );
		cartoonPrinter.setResolution( i );
		return ""; 
	}
	public void updateData( Accessor newAccessor ) {
		try {
			// Works on a clone of the accessor and reads the CartoonPrinter through it.
			accessor = (Accessor)newAccessor.clone();
			cartoonPrinter = (CartoonPrinter)accessor.get();
			// The listeners come off while values load, so setting the boxes and the slider is not
			// reported back as a user edit.
			scale.removeActionListener(this);
			useBuffer.removeActionListener(this);
			resolution.removeChangeListener(this);
			scale.setSelected( cartoonPrinter.scaleImageToFitPage );
			useBuffer.setSelected( cartoonPrinter.useBufferToDrawCartoon );
			// Inverse of the slider mapping using integer division: 144/12-5 = 7, while 150 dpi
			// also lands on 7, that is 144.
			resolution.setValue( cartoonPrinter.getResolution().get()/12-5 );
			scale.addActionListener( this );
			useBuffer.addActionListener( this );
			resolution.addChangeListener( this );
			updateLabel();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void stateChanged(ChangeEvent e) {
		updateLabel();
		publicAccess.changeMade(publicAccess, "CartoonPrinter.resolution",this);
	}
	/**
	 * Shows the dpi for the slider position and enables the resolution controls only when the
	 * buffer is used, because print reads magnification only in that mode.
	 */
	public void updateLabel() {
		resolutionLabel.setText( "Resolution: ("+((resolution.getValue()+5)*12)+" dpi)" );
		resolutionLabel.setEnabled(useBuffer.isSelected());
		resolution.setEnabled(useBuffer.isSelected());
	}
	/**
	 * Enabled state is that of the whole panel.
	 */
	public boolean isEnabled() { return panel.isEnabled(); }
	public void setEnabled( boolean b ) { panel.setEnabled( b ); }
}
