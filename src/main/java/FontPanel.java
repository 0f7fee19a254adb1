import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	Edit a font: family, style and size.
 */
public class FontPanel extends EditingPanel implements ListSelectionListener, ActionListener, MouseListener  {
	Font font;											// Displayed font.
	Font fontFamily;									// Font family of the displayed font.
	JPanel panel = new JPanel( new GridBagLayout() );	// What is displayed.

	// Font selection:
	JList fontList;										// Shows fonts available.
	JList sizeList;										// Shows font sizes available.
	String[] bigFontIndex;								// More detailed index, including styles.
	String[] fontIndex;									// Simple local font index.
	float fontSize = 14;								// Full resolution font size.
	JComboBox style = new JComboBox();					// Style selector.

	// Resizing:
	Timer mouseHeldDownTimer;
	JLabel sizeLabel = new JLabel(  "" );
	JLabel styleLabel = new JLabel(  " Style: " );

	Dimension cellSize = new Dimension( 100, 20 );
	Border noFocus = new EmptyBorder( 1,1,1,1 );
	Border focus = new LineBorder( SystemColor.textHighlight, 1 );

	/**
	 *	Fill in list components with available fonts:
	 */
	static class FontCellRenderer extends JLabel implements ListCellRenderer {
		// Owner:
		private final FontPanel owner;

		/**
		 *	Constructor.
		 */
		public FontCellRenderer( FontPanel owner, JComponent host ) {
			super();
			this.owner = owner;
			setOpaque( true );
		}

		/**
		 *	Implement ListCellRenderer method.
		 */
		public Component getListCellRendererComponent( JList list,
														Object value,
														int index,
														boolean isSelected,
														boolean cellHasFocus ) {
			// Set text:
			String s;
			if( value==null )	s = "";
			else				s = value.toString();
			setText( s );

			// If style list, get overall font name:
			if( list != owner.fontList ) {
				// The style combo holds only suffixes. "Regular" previews the bare family, and any
				// other entry is joined to the family with a space, so "Bold" under "Arial"
				// previews "Arial Bold".
				if( s.equals( "Regular" ) )	value = owner.fontList.getSelectedValue();
				else						value = owner.fontList.getSelectedValue() + " " + s;
			}

			// Set font:
			try {
				// A null value throws here and falls back to the list's own font.
				Font font = new Font( value.toString(), Font.PLAIN, 14 );
				setFont( font );
			} catch( Exception e ) {
				setFont( list.getFont() );
			}

			// Shade background:
			if( isSelected ) {
				setBackground( CartoonTextEditor.getHighlightColor() );
				setForeground( SystemColor.textHighlightText );
			}
			else {
				setBackground( list.getBackground() );
				setForeground( list.getForeground() );
			}

			setEnabled( list.isEnabled() );

			// Return panel:
			return this;
		}

		/**
		 *	Override normal getPreferredSize
		 */
		public Dimension getPreferredSize() {
			// Every cell, in both the font list and the style combo, shares the owner's fixed 100
			// x 20 size.
			return owner.cellSize;
		}

	}

	/**
	 *	Construct panel.
	 */
	public FontPanel() {
	}

	/**
	 *	Construct panel.
	 */
	public FontPanel( int depth, PublicAccess pa, EditingPanel parent, Accessor ac ) {
		assignBasics( depth, pa, parent, ac );

		// Build the font indexes, skipping names that extend the previous family:
		if( bigFontIndex == null ) {
			int count = 0;
			bigFontIndex = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			String last = null;
			for( int i=0; i<bigFontIndex.length; i++ ) {
				// Keeps a family only if it starts with a letter or digit and does not contain the
				// last kept name. For example, after "Arial" is kept, "Arial Black" is skipped
				// because it contains "Arial".
				if( Character.isLetterOrDigit( bigFontIndex[i].charAt( 0 ) ) && ( last==null || bigFontIndex[i].indexOf( last ) == -1) ) {
					count++;
					last = bigFontIndex[i];
				}
			}
			// Sized from the first pass, so the test in the second loop must stay identical to the
			// first. Otherwise the fill overruns the array or leaves null slots.
			fontIndex = new String[count];
			count = 0;
			last = null;
			for( int i=0; i<bigFontIndex.length; i++ ) {
				if( Character.isLetterOrDigit( bigFontIndex[i].charAt( 0 ) ) && ( last==null || bigFontIndex[i].indexOf( last ) == -1) ) {
					fontIndex[count] = bigFontIndex[i];
					count++;
					last = bigFontIndex[i];
				}
			}
		}

		try {
			// Create font list:
			fontList = new JList( fontIndex );
			fontList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			fontList.setCellRenderer( new FontCellRenderer( this, fontList ) );
			JScrollPane scrollPane = new JScrollPane( fontList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
													JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

			// Create size list:
			String[] sizes = {"10", "12", "14", "16", "18", "24", "36", "48", "60", "72", "96", "144", "288"};
			sizeList = new JList( sizes );
			sizeList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			sizeList.setBorder( new LineBorder( Color.lightGray, 1 ) );
			scrollPane.setPreferredSize( new Dimension( 200, sizeList.getPreferredSize().height ) );

			// Arrange readout items:
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets( 4, 4, 4, 4 );
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.weightx = 1;
			c.weighty = 1;
			panel.add( scrollPane, c );
			c.gridx = 2;
			c.gridwidth = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add( sizeList, c );

			// Style list:
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 1;
			panel.add( styleLabel, c );
			c.gridx++;
			c.gridwidth = 2;
			panel.add( style, c );

			// Add a divider line:
			JPanel divider = new JPanel() {
				public void paint( Graphics g ) {
					super.paint( g );
					g.setColor( Color.gray );
					g.drawLine( 5, getBounds().height / 2, getBounds().width - 10, getBounds().height / 2 );
					g.setColor( Color.lightGray );
					g.drawLine( 5, getBounds().height / 2 + 1, getBounds().width - 10, getBounds().height / 2 + 1 );
				}
			};
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = GridBagConstraints.REMAINDER;
			panel.add( divider, c );

			// Size adjusters:
			JPanel sizeButtons = new JPanel();
			JButton button = new JButton( "-10", new ImageIcon( Cartoon.loadImage( "empty.gif", panel, true, null ) ) );
			button.setHorizontalTextPosition( JButton.CENTER );
			button.setVerticalTextPosition( AbstractButton.CENTER );
			button.addMouseListener( this );
			sizeButtons.add( button );
			button = new JButton( "-1", new ImageIcon( Cartoon.loadImage( "empty.gif", panel, true, null ) ) );
			button.setHorizontalTextPosition( JButton.CENTER );
			button.setVerticalTextPosition( AbstractButton.CENTER );
			button.addMouseListener( this );
			sizeButtons.add( button );
			button = new JButton( "-.1", new ImageIcon( Cartoon.loadImage( "empty.gif", panel, true, null ) ) );
			button.setHorizontalTextPosition( JButton.CENTER );
			button.setVerticalTextPosition( AbstractButton.CENTER );
			button.addMouseListener( this );
			sizeButtons.add( button );
			button = new JButton( "+.1", new ImageIcon( Cartoon.loadImage( "empty.gif", panel, true, null ) ) );
			button.setHorizontalTextPosition( JButton.CENTER );
			button.setVerticalTextPosition( AbstractButton.CENTER );
			button.addMouseListener( this );
			sizeButtons.add( button );
			button = new JButton( "+1", new ImageIcon( Cartoon.loadImage( "empty.gif", panel, true, null ) ) );
			button.setHorizontalTextPosition( JButton.CENTER );
			button.setVerticalTextPosition( AbstractButton.CENTER );
			button.addMouseListener( this );
			sizeButtons.add( button );
			button = new JButton( "+10", new ImageIcon( Cartoon.loadImage( "empty.gif", panel, true, null ) ) );
			button.setHorizontalTextPosition( JButton.CENTER );
			button.setVerticalTextPosition( AbstractButton.CENTER );
			button.addMouseListener( this );
			sizeButtons.add( button );

			// Size adjuster organization:
			c.gridwidth = 1;
			c.gridy++;
			c.gridx = 0;
			panel.add( new JLabel( " Size: " ), c );
			c.gridx++;
			panel.add( sizeLabel, c );
			c.gridwidth = 2;
			c.gridy++;
			c.gridx = 1;
			c.fill = GridBagConstraints.BOTH;
			panel.add( sizeButtons, c );

			// Create cell renderer:
			style.setRenderer( new FontCellRenderer( this, style ) );
			style.addActionListener( this );

			// Create countdown timer for mouse resize:
			mouseHeldDownTimer = new Timer( 300, this );
			mouseHeldDownTimer.setInitialDelay( 300 );
	
			// Add list listeners:
			fontList.addListSelectionListener( this );
			sizeList.addListSelectionListener( this );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	int oldFontIndex = -1;
	/**
	 * Set while the panel shows a loaded font, so the rows and style it selects report no change.
	 */
	boolean updating = false;
	/**
	 *	Implement ListSelectionListener method.
	 */
	public void valueChanged( ListSelectionEvent e ) {
		// Get source:
		if( e.getSource() == fontList ) {
			// Skips the event when the same row is reported again, for instance when updateLabels
			// reselects the current family. This avoids rebuilding the style list and sending
			// another change.
			if( fontList.getSelectedIndex() == oldFontIndex )
				return;

			// What was selected?
			Object obj = fontList.getSelectedValue();
			oldFontIndex = fontList.getSelectedIndex();
			if( obj != null ) {
				// Which font is it?
				int hit = -1;
				for( int i = 0; i<bigFontIndex.length; i++ ) {
					if( bigFontIndex[i].equals( obj ) ) {
						hit = i;
						// Setting i past the end ends the search at the first exact match.
						i = bigFontIndex.length + 1;
					}
				}
				if( hit == -1 )
					return;

				// A loaded font keeps its own face.
				if( !updating )
					fontFamily = new Font( bigFontIndex[ hit ], Font.PLAIN, 14 );

				// Which style? Rebuilding the list chooses no style.
				boolean loading = updating;
				updating = true;
				style.getSelectedItem();
				style.removeAllItems();
				style.addItem( "Regular" );
				// Collects the entries that follow the family and contain its name, stopping at
				// the first one that does not. The style items therefore follow bigFontIndex order
				// right after the family.
				int i = hit+1;
				for( ; i<bigFontIndex.length; i++ ) {
					if( bigFontIndex[i].indexOf( bigFontIndex[hit] ) != -1 )
						style.addItem( bigFontIndex[i].substring( bigFontIndex[ hit ].length()+1 ) );
					else
						i = bigFontIndex.length;
				}
				style.setSelectedIndex( 0 );
				updating = loading;
				
				// If only one style, disable style list:
				if( style.getItemCount() == 1 ) {
					style.setEnabled( false );
					styleLabel.setEnabled( false );
				}
				else {
					style.setEnabled( true );
					styleLabel.setEnabled( true );
				}
			}
			// Reported even when nothing is selected, but not while a loaded font is shown.
			if( !updating )
				publicAccess.changeMade( publicAccess, "Font.family", this );
		}
		else if( e.getSource() == sizeList && !updating ) {
			try {
				Object obj = sizeList.getSelectedValue();
				// A cleared selection gives null here. The resulting exception is swallowed, so
				// clearing the size list never changes the size.
				setFontSize( Float.parseFloat( obj.toString() ) );
			} catch( Exception ex ) {}
		}
	}

	/**
	 *	Set font size:
	 */
	public void setFontSize( float size ) {
		// Clamps the size to 0..400. For example, 395 with a +10 step becomes 400.
		size = Math.max( 0, size );
		size = Math.min( size, 400 );
		fontSize = size;
		publicAccess.changeMade( publicAccess, "Font.size", this );
		updateLabels();
	}

	float stepSize = 0f;
	/**
	 *	Start resizing the font:
	 */
	public void mousePressed( MouseEvent e ) {
		// Get button label (which is step size):
		if( e.getSource() instanceof JButton ) {
			String s = ((JButton)e.getSource()).getText();
			try {
				// Get step size from button name:
				if( s.indexOf( '+' ) == 0 )	s = s.substring( 1 );
				// The button label is the step, so "+10" gives 10 and "-.1" gives -0.1. Renaming a
				// button changes its step.
				stepSize = Float.parseFloat( s );
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}

		// Start timer:
		mouseHeldDownTimer.stop();
		// Applies one step at once on press. The timer then repeats the step every 300 ms, after a
		// first 300 ms delay, until mouseReleased stops it.
		actionPerformed( new ActionEvent( mouseHeldDownTimer, 0, "" ) );
		mouseHeldDownTimer.start();
	}

	public void mouseReleased( MouseEvent e ) {
		// Stop timer:
		mouseHeldDownTimer.stop();
	}

	public void mouseClicked( MouseEvent e ) {
	}

	public void mouseEntered( MouseEvent e ) {
	}

	public void mouseExited( MouseEvent e ) {
	}

	public void mouseDragged( MouseEvent e ) {
	}

	/**
	 *	Handle mouse timer events and style choices.
	 */
	public void actionPerformed( ActionEvent e ) {
		// A style the user chooses makes its face the font, named as the style list shows it.
		if( e.getSource() == style ) {
			Object s = style.getSelectedItem();
			if( !updating && s != null ) {
				fontFamily = new Font( s.equals( "Regular" ) ? "" + fontList.getSelectedValue() : fontList.getSelectedValue() + " " + s, Font.PLAIN, 14 );
				publicAccess.changeMade( publicAccess, "Font.style", this );
			}
			return;
		}
		try {
			setFontSize( fontSize + stepSize );
		} catch( Exception ex ) {
		}
	}

	/**
	 *	Update labels.
	 */
	public void updateLabels() {
		// Update size:
		ListModel list = sizeList.getModel();
		float value;
		boolean hit = false;
		for( int i=0; i<list.getSize(); i++ ) {
			value = Float.parseFloat( (String)list.getElementAt( i ) );
			// Snaps the size to a listed value within 0.01, which absorbs float drift from 0.1
			// steps. For example, 14.000001 becomes 14 and selects the "14" row. Selecting the row
			// fires valueChanged, which sets the exact value again.
			if( Math.abs( value - fontSize ) < 0.01 ) {
				fontSize = value;
				sizeList.setSelectedIndex( i );
				hit = true;
			}
		}
		if( !hit )
			sizeList.clearSelection();
		// Truncates to one decimal for display: 14.37 becomes 143.7, then 143, then "14.3".
		sizeLabel.setText( Float.toString( (int)( fontSize * 10 ) / 10f ) );

		// Update family:
		if( fontFamily == null )
			return;

		// Pull out font by index. Showing the best match chooses no family or style:
		boolean loading = updating;
		updating = true;
		try {
			int smallIndex = -1;
			int bigIndex = -1;
			String name = fontFamily.getFontName();

			// Cycle through small list--select last match:
			for( int j=0; j<fontIndex.length; j++ ) 
				if( name.indexOf( fontIndex[ j ] ) == 0 )
					smallIndex = j;

			// Find exact style match:
			boolean solved = false;
			for( int j=0; j<bigFontIndex.length; j++ ) 
				if( bigFontIndex[ j ].indexOf( fontIndex[ smallIndex ] ) == 0 && !solved) {
					// Counts entries that start with the family up to and including the exact
					// name. Index 0 is the family itself, which matches the "Regular" row of the
					// style combo. Without an exact match, the count ends on the last variant.
					bigIndex++;
					if( bigFontIndex[ j ].equals( name ) )
						solved = true;
				}

			// Select best match:
			fontList.setSelectedIndex( smallIndex );
			fontList.ensureIndexIsVisible( smallIndex );
			style.setSelectedIndex( Math.max( bigIndex, 0 ) );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		updating = loading;
	}

	/**
	 *	The ever-present newEditingPanel Method:
	 */
	public EditingPanel newEditingPanel( int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor ) {
		return new FontPanel( depth, publicAccess, parent, accessor );
	}

	/**
	 *	Accepted class:
	 */
	public boolean acceptsClass( Class cls ) {
		if( cls.getName().equals( "java.awt.Font" ) )
			return true;
		else
			return false;
	}

	/**
	 *	Return the panel to be added to the screen.
	 */
	public JComponent getPanel() {
		return panel;
	}

	/**
	 *	Allow dialogbox return verification, just returns no error.
	 */
	public String verifyPanel() {
		// An empty string means no error.
		return "";
	}

	/**
	 *	Called when panel is no longer needed--save.
	 */
	public String savePanel() {
		try {
			// Set proper font size:
			font = fontFamily.deriveFont( fontSize );
			accessor.set( font );
		} catch( Exception e ) {}
		return "";
	}

	/**
	 *	Deallocate timer.
	 */
	public void disposePanel() {
		mouseHeldDownTimer.stop();
		// The panel cannot take size presses after this, because mousePressed uses the timer.
		mouseHeldDownTimer = null;
	}

	/**
	 *	Load the panel's data from a clone of the accessor passed in.
	 */
	public void updateData( Accessor newAccessor ) {
		try {
			// Store a clean clone of the accessor:
			accessor = (Accessor)newAccessor.clone();

			// Get your stuff from it:
			font = (Font)accessor.get();
						
			// Update window:
			if( font != null ) {
				fontSize = font.getSize2D();
				// The loaded font serves as the family. Its own size is superseded by fontSize
				// when saving.
				fontFamily = font;
			}
			updating = true;
			updateLabels();
			updating = false;
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 *	isEnabled.
	 */
	public boolean isEnabled() {
		return panel.isEnabled();
	}

	/**
	 *	setEnabled.
	 */
	public void setEnabled( boolean enabled ) {
		panel.setEnabled( enabled );
	}

}
