/*
 * Writes each frame of an animation to its own numbered image file, as JPG or GIF through Java
 * encoders, or as BMP, PICT or PSD through QuickTime when it is installed. The constructor builds
 * the format radio buttons beside a help text. export reads which button is selected, asks for a
 * root file name, paints each frame into an image and names each file by appending a zero-padded
 * frame number. Progress goes to an optional monitor, which can also cancel. Errors come back as a
 * message string instead of an exception, and null means success.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.jmge.gif.Gif89Encoder;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.display.QTCanvas;
import quicktime.app.image.QTImageDrawer;
import quicktime.io.QTFile;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.image.GraphicsExporter;

/**
 *	A Panel used to export frame sequences to disk.
 */
public class FrameAnimationExport extends AnimationExportPanel {
	/**
	 * All format buttons join one ButtonGroup, so exactly one is selected, with jpg selected at
	 * the start; bmp, psd and pict stay null unless QuickTime is installed, and export reaches
	 * them only when neither jpg nor gif is selected.
	 */
	JRadioButton jpg;
	JRadioButton gif;
	JRadioButton bmp;
	JRadioButton psd;
	JRadioButton pict;

	/**
	 *	Constructor.
	 */
	public FrameAnimationExport() {
		setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		ButtonGroup group = new ButtonGroup();

		////////////////////////////////////
		// File name help panel:
		JTextArea text = new JTextArea( "When you click \"Export\", a dialog box will prompt you to create a new file." +
												"  The name of this file will become the animation's 'rootname'." +
												"  If the rootname is \"sample\", then the following files will be created:" +
												" sample01.jpg, sample02.jpg, sample03.jpg, etc.", 5, 25 );
		// The help panel takes column 1 of row 0; the format panel is added later at column 0 of
		// the same row, so the two sit side by side.
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		c.insets = new Insets( 2, 5, 2, 5 );
		JPanel helpText = new JPanel();
		helpText.add( text );
		helpText.setBorder( new TitledBorder( new EtchedBorder(), "How Files Are Named: " ) );
		add( helpText, c );

		// File type list:
		JPanel fileTypes = new JPanel( new GridBagLayout() );
		fileTypes.setBorder( new TitledBorder( new EtchedBorder(), "Format: " ) );
		// The same constraints object is reused inside fileTypes, where gridy counts the rows of
		// buttons within that panel.
		c.gridx = 0;
		c.gridy = 0;
		jpg = new JRadioButton( "JPG", true );
		group.add( jpg );
		fileTypes.add( jpg,  c );
		gif = new JRadioButton( "GIF", false );
		group.add( gif );
		c.gridy++;
		fileTypes.add( gif,  c );

		////////////////////////////////////
		// If quicktime is installed, add more options:
 		if( MovieAnimationExport.isQuickTimeInstalled() ) {
			bmp = new JRadioButton( "BMP" );
			group.add( bmp );
			c.gridy++;
			fileTypes.add( bmp, c );

			pict = new JRadioButton( "PICT" );
			group.add( pict );
			c.gridy++;
			fileTypes.add( pict, c );

			psd = new JRadioButton( "PSD" );
			group.add( psd );
			c.gridy++;
			fileTypes.add( psd, c );

		}

		// Add file types panel:
		c.gridx = 0;
		// Resetting gridy and switching fill to NONE places the format panel at column 0 of row 0
		// at its preferred size, after c was changed while filling fileTypes.
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		add( fileTypes, c );

		// Set proper help font:
		text.setOpaque( false );
		text.setWrapStyleWord( true );
		text.setEditable( false );
		text.setHighlighter( null );
		text.setLineWrap( true );
		// The help text takes the radio button's font at 12 points so it matches the controls
		// around it.
		text.setFont( jpg.getFont().deriveFont( 12f ) );
	}

	/**
	 *	Used to double-check if this panel is legal for use at runtime.
	 */
	public boolean isSupported() {
		// This returns true even without QuickTime, because the QuickTime formats are then simply
		// not offered.
		return true;
	}

	/**
	 *	Return type identifier.
	 */
	public String getType() {
		return "Frames";
	}

	/**
	 *	Export the animation.  Return null if everything worked,
	 *	otherwise return an error code.
	 */
	public String export( Animation animation, ProgressMonitor monitor ) {
		try {
			// Get file to write:
			File root = AnimationExporter.promptForNewFile( "Enter the frame rootname:", animation.getName() );
			if( root == null )
				return "User Cancelled";

			// Number of digits in frame numbers, based on number of frames:
			int digits = Integer.toString( animation.getFrameCount() ).length();

			// JPG export:
			String newName;
			File file;
			if( jpg.isSelected() ) {
				// Create image:
				BufferedImage bi = new BufferedImage( animation.getWidth(), animation.getHeight(), BufferedImage.TYPE_INT_RGB );
				for( int i = 0; i < animation.getFrameCount(); i++ ) {
					// Paint:
					animation.paint( bi.getGraphics(), i );
					newName = addDigits( root.getPath(), i + 1, digits ) + ".jpg";
					file = new File( newName );
					exportJPG( bi, file );

					// Check progress:
					if( monitor != null ) {
						// In the JPG branch the cancel check runs after a frame is written, while
						// the GIF and QuickTime branches check before writing. The thrown
						// exception reaches the outer catch, which returns its message.
						if( monitor.isDone() )
							throw new Exception( "User cancelled." );
						else {
							// For example, after frame 3 of 12 the progress is 3 * 100 / 12 = 25.
							monitor.setProgress( ( i + 1 ) * 100 / animation.getFrameCount() );
							monitor.setNote( "Exporting Frame:  " + ( i + 1 ) + " of " + animation.getFrameCount() + "." );
						}
					}
				}
				bi.flush();
			}

			// GIF export:
			else if( gif.isSelected() ) {
				// Create image:
				BufferedImage bi = new BufferedImage( animation.getWidth(), animation.getHeight(), BufferedImage.TYPE_INT_RGB );
				for( int i = 0; i < animation.getFrameCount(); i++ ) {
					// Check progress:
					if( monitor != null ) {
						if( monitor.isDone() )
							throw new Exception( "User cancelled." );
						else {
							monitor.setProgress( ( i + 1 ) * 100 / animation.getFrameCount() );
							monitor.setNote( "Exporting Frame:  " + ( i + 1 ) + " of " + animation.getFrameCount() + "." );
						}
					}

					// Paint:
					animation.paint( bi.getGraphics(), i );
					newName = addDigits( root.getPath(), i + 1, digits ) + ".gif";
					file = new File( newName );
					exportGIF( bi, file, false );
				}
				bi.flush();
			}

			// Quicktime only formats:
			else {
				try {
					// Both the normal path and the inner catch close the session. The inner catch
					// rethrows, so the outer handler still builds the returned message.
					QTSession.open();
					// File format identifier and extension string:
					String extension = null;
					int fileType;
					if( pict.isSelected() ) {
						fileType = StdQTConstants.kQTFileTypePicture;
						extension = ".pict";
					}
					else if( bmp.isSelected() ) {
						fileType = StdQTConstants.kQTFileTypeBMP;
						extension = ".bmp";
					}
					else if( psd.isSelected() ) {
						fileType = StdQTConstants.kQTFileTypePhotoShop;
						extension = ".psd";
					}
					else {
						throw new Exception( "Unrecognized file format." );
					}

					// The animation is drawn by a QTImageDrawer into an offscreen QDGraphics world
					// the size of the animation, with frame 0 drawn once before the loop; each
					// pass sets the frame, redraws, then exports from that world.
					QTCanvas myQTCanvas = MovieAnimationExport.init();
					PaintableAnimation anim = new PaintableAnimation( animation );
					QTImageDrawer qid = new QTImageDrawer( anim, new Dimension( anim.animation.getWidth(), anim.animation.getHeight() ), 2 );
					qid.setRedrawing( true );
					myQTCanvas.setClient( qid, true );
					MovieAnimationExport.QTScratchFrame.pack();
					QDRect rect = new QDRect( anim.animation.getWidth(), anim.animation.getHeight() );
					QDGraphics gw = new QDGraphics( rect );
					anim.setCurrentFrame( 0 );
					qid.setGWorld( gw );
					qid.setDisplayBounds( rect );
					qid.redraw( null );
					GraphicsExporter grex = new GraphicsExporter( fileType );

					for( int i = 0; i < anim.animation.getFrameCount(); i++ ) {
						// Check progress:
						if( monitor != null ) {
							if( monitor.isDone() )
								throw new Exception( "User cancelled." );
							else {
								monitor.setProgress( ( i + 1 ) * 100 / anim.animation.getFrameCount() );
								monitor.setNote( "Exporting Frame:  " + ( i + 1 ) + " of " + anim.animation.getFrameCount() + "." );
							}
						}

						// Paint:
						anim.setCurrentFrame( i );
						qid.redraw( null );
						newName = addDigits( root.getPath(), i + 1, digits );
						grex.setInputGWorld( gw );
						// The exporter is reused for every frame; only its input world and output
						// file are set again each pass.
						grex.setOutputFile( new QTFile( new File( newName + extension ).getAbsoluteFile() ) );
						grex.doExport();
					}
					QTSession.close();
				} catch( Exception e ) {
					QTSession.close();
					throw e;
				}
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
			try {
				// A message that parses as an integer is treated as a QuickTime error code and
				// translated. Any other message is returned as it is, and an exception without one
				// by its name.
				int errorNumber = Integer.parseInt( ex.getLocalizedMessage() );
				return "A quicktime error occurred: " + QTException.errorCodeToString( errorNumber ) + " (" + errorNumber + ")";
			} catch( Exception exc ) {
				return ex.getLocalizedMessage() == null ? ex.toString() : ex.getLocalizedMessage();
			}
		}
		return null;
	}

	/**
	 *	Add zero-padded frame digits to file name.
	 */
	private String addDigits( String original, int x, int digits ) {
		// For example, original "sample", x = 7 and digits = 3 give "sample007"; a number already
		// as long as digits, or longer, is appended without padding or cutting.
		String s = Integer.toString( x );
		while( s.length() < digits )
			s = "0" + s;
		return original + s;
	}

	/**
	 *	Export a buffered image to a JPG.
	 */
	public static void exportJPG( BufferedImage bi, File file ) throws Exception {
		// createNewFile returns false rather than failing when the file exists, and the stream
		// then overwrites it.
		file.createNewFile();
		FileOutputStream out = new FileOutputStream( file );

		// Prepare an image encoder:
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder( out );
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam( bi );
		// A quality of 1 is the top of the encoder's 0 to 1 scale, and false leaves the
		// quantization tables unforced to baseline.
		param.setQuality( 1, false );
		encoder.setJPEGEncodeParam( param );

		// Update image:
		try { encoder.encode( bi ); }
		finally { out.close(); }
	}

	/**
	 *	Export a buffered image to a GIF:
	 */
	public static void exportGIF( BufferedImage bi, File file, boolean applyDiffusion ) throws Exception {
		file.createNewFile();
		FileOutputStream out = new FileOutputStream( file );

		// Build color map for reduced colors:
		ColorReducer cr = new ColorReducer( );
		cr.addImage( bi );
		cr.reduceTo( 256, null );

		// Convert buffered image:
		BufferedImage bi2 = new BufferedImage( bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, cr.getIndexColorModel() );
		// The filter writes the RGB frame into the indexed image using the reduced palette, with
		// the applyDiffusion flag passed through; frame export passes false.
		DiffusionFilter filter = new DiffusionFilter( cr.getIndexColorModel(), 2.0, applyDiffusion );
		filter.diffuse( bi, bi2 );

		// Convert to GIF:
		Gif89Encoder gifenc = new Gif89Encoder( (IndexColorModel) bi2.getColorModel() );
		gifenc.addFrame( bi2 );
		bi2.flush();

		// Update image:
		gifenc.encode( out );
		out.close();
	}

}
