/*
 * Holds the printing options for a Cartoon and acts as the Printable that a single PrinterJob
 * calls back page by page. setCartoon registers this object with the job and the current
 * PageFormat, pageSetup lets the user change that format and registers again, and print() shows
 * the print dialog before starting the job. Each page call scales the cartoon to the printable
 * area, centres it on the sheet and swaps in its own transform, restoring the cartoon's transform
 * afterwards. The options round-trip through toString and the String constructor, and the
 * resolution in dpi is kept in step with magnification, which is dpi divided by 72.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;

public class CartoonPrinter implements Printable {

	//
	// User Interface options
	//
	public boolean scaleImageToFitPage = true;
	/**
	 * When true, print draws through a buffer sized at magnification times the page size; when
	 * false, magnification is not used.
	 */
	public boolean useBufferToDrawCartoon = true;

	JFrame frame;
	PublicAccess publicAccess;

	//
	// One PrinterJob is kept for the lifetime of this object.
	// 
	PrinterJob pj = PrinterJob.getPrinterJob();
	PageFormat pf = pj.defaultPage();
	/**
	 * Scale factor between page points (72 per inch) and print pixels: 144 dpi gives 2.0.
	 */
	double magnification = 2.0;

	Cartoon cartoon;

	/**
	 * Printing resolution in dpi, held between 72 and 300.
	 */
	BoundedInt resolution = new BoundedInt(72,300);

	public CartoonPrinter() {
		resolution.set(144);
		setResolution(resolution);
	}
	
	/**
	 * Compares the two flags and magnification; resolution itself is not compared, but
	 * magnification is derived from it.
	 */
	public boolean equals( Object obj ) {
		if (obj instanceof CartoonPrinter) {
			CartoonPrinter t = (CartoonPrinter)obj;
			if ( t.scaleImageToFitPage != scaleImageToFitPage ) return false;
			if ( t.useBufferToDrawCartoon != useBufferToDrawCartoon ) return false;
			if ( t.magnification != magnification ) return false;
			return true;
		} else return false;
	}
	
	public String toString() {
		return "[CartoonPrinter["+scaleImageToFitPage+"]["+useBufferToDrawCartoon+"]["+resolution.get()+"]]";
	}
	
	/**
	 * Reads the three fields in the order toString writes them (scale flag, buffer flag,
	 * resolution), each taken from the next bracketed group, so it accepts its own toString
	 * output.
	 */
	public CartoonPrinter( String s ) {
		try {
			if ( s.indexOf("[CartoonPrinter")== 0) s = Cartoon.countParentheses( s, '[', ']');
			scaleImageToFitPage = Cartoon.parseBoolean( Cartoon.countParentheses( s, '[', ']') );
			s = Cartoon.afterParentheses( s, '[', ']');
			useBufferToDrawCartoon = Cartoon.parseBoolean( Cartoon.countParentheses( s, '[', ']') );
			s = Cartoon.afterParentheses( s, '[', ']');
			resolution.set( Cartoon.parseInt( Cartoon.countParentheses( s, '[', ']') ) );
			// Recomputes magnification from the parsed dpi; without this, magnification would stay
			// at the default 2.0.
			setResolution(resolution);
		} catch ( Exception e ) {
			// Parsing stops at the first malformed field; the rest keep their defaults.
		}
	}
	
	/**
	 * Rebuilds the dpi from magnification, rounding to the nearest integer: 2.0 gives 72*2.0+0.5 =
	 * 144.5, cut to 144.
	 */
	public BoundedInt getResolution() { 
		resolution.set( (int)( 72*magnification + 0.5) );
		return resolution; 
	}
	
	public void setResolution( BoundedInt r ) {
		magnification = (r.get()/72.0);
		resolution = r;
	}
	
	//
	// User Interface
	//

	//
	// The options window is built on first use.
	// 
	public void printOptions( JFrame host ) {
		// The options window and its editor are built only on the first call; later calls just
		// show the same frame again.
		if (publicAccess==null) {
			publicAccess = new PublicAccess( getClass() );
			publicAccess.editNewObject( this );
			if ( host == null ) host = new JFrame();
			frame = new JFrame();
			frame.getContentPane().add( publicAccess.getJComponent() );
			frame.pack();
			WindowManager.setFrameTitle( frame, "Printing Options" );
			WindowManager.handleNewFrame( frame, false, true);
		}
		frame.show();
	}

	public void setCartoon(Cartoon c) {
		cartoon=c;
		// The job keeps the Printable with the PageFormat given here, so this must be called again
		// whenever pf is replaced.
		pj.setPrintable(this,pf);
	}

	public void pageSetup() {
		// pageDialog hands back the format to use, and validatePage then adjusts it to what the
		// printer can handle.
		pf =  pj.pageDialog(pf);
		pf = pj.validatePage(pf);
		if ( cartoon != null ) setCartoon( cartoon );
	}
	
	public void print() {
		try {
			// Printing only starts if the user confirms the dialog; any failure is printed and not
			// thrown.
			if( pj.printDialog() ) pj.print();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// Each element of cartoon.obj is one page, so setCartoon must have been called before
		// printing begins.
		if (pageIndex<0 || pageIndex>=cartoon.obj.length) return Printable.NO_SUCH_PAGE;
		double x = pageFormat.getImageableX(), 
			y = pageFormat.getImageableY(), 
			width=pageFormat.getImageableWidth(), 
			height = pageFormat.getImageableHeight();
		// The smaller of the two ratios keeps the whole cartoon on the page: a 400x300 cartoon on
		// a 468x648 area gives min(1.17, 2.16) = 1.17.
		double scale = Math.min( width/cartoon.size.width, height/cartoon.size.height );
		// With fitting off, enlarging is cancelled but shrinking is kept, so a cartoon bigger than
		// the page still fits.
		if ( ! scaleImageToFitPage && scale >= 1.0 ) scale = 1.0;
		AffineTransform oldTransform = cartoon.transform;
		if (useBufferToDrawCartoon) {
			// The rectangle the cartoon takes on the page, in points, before centring.
			Rectangle bounds = new Rectangle( (int)x, (int)y, (int)( cartoon.size.width*scale ), (int)(cartoon.size.height*scale) );
			cartoon.transform = new AffineTransform();
			cartoon.transform.setToScale( scale*magnification, scale*magnification );
			// Drawing size at the printing resolution: at scale 1.0 and 144 dpi, a 400x300 cartoon
			// becomes 800x600.
			Dimension d = new Dimension( (int)( cartoon.size.width*scale*magnification ), (int)(cartoon.size.height*scale*magnification) );
			// Centres on the whole sheet, not on the imageable area.
			bounds.x = (int)(pageFormat.getWidth()/2.0-bounds.width/2.0);
			bounds.y = (int)(pageFormat.getHeight()/2.0-bounds.height/2.0);
			cartoon.paint( graphics, pageIndex, pageIndex, 0f, d, useBufferToDrawCartoon, bounds );
		} else {
			// Without the buffer, the page position goes into the transform itself, and the scale
			// stays at page resolution.
			x = (int)(pageFormat.getWidth()/2.0-cartoon.size.width*scale/2.0);
			y = (int)(pageFormat.getHeight()/2.0-cartoon.size.height*scale/2.0);
			cartoon.transform = new AffineTransform();
			cartoon.transform.setToTranslation( x, y );
			cartoon.transform.scale( scale, scale );
			cartoon.paint( graphics, pageIndex, pageIndex, 0f, null, useBufferToDrawCartoon, null );
		}
		// Restores the transform used for screen drawing, which the branches above replaced.
		cartoon.transform=oldTransform;
		return Printable.PAGE_EXISTS;
        
	}
}
