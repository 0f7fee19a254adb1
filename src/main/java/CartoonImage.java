import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/**
 * A CartoonObject that contains an Image and many methods used to
 * edit the Image.
 *
 */
public class CartoonImage implements CartoonObject {
	
	CartoonTransform transform = new CartoonTransform();
	Image image;
	String fileName;
	public Rectangle onScreen;
	public Rectangle offScreen;
	private float completion = 1.0f;
	private boolean locked = false;
	/**
	 * Returns the percentage of completion of this CartoonImage.
	 */
	public float getCompletion() {
		return completion;
	}
	/**
	 * Returns the CartoonTranform of this CartoonImage.
	 */
	public CartoonTransform getCartoonTransform() {
		return transform;
	}
	public void setCompletion(float value) {
		completion = value;
	}
	public String toString() {
		return "[CartoonImage[" + fileName + "][" + completion +"][" +
			onScreen.x + "," + onScreen.y + "," + onScreen.width + "," + onScreen.height + "][" +
			offScreen.x + "," + offScreen.y + "," + offScreen.width + "," + offScreen.height + "]" +
			transform + "[" + isLocked() + "]]";
	}
	
	private static CartoonImage scratch = null;

	/**
	 * Returns a deep copy of the CartoonImage passed in.
	 */
	public CartoonImage(CartoonImage c) {
		// The Image is shared with the source; only the rectangles and the transform are new
		// objects.
		image = c.image;
		fileName = c.fileName;
		onScreen = new Rectangle(c.onScreen);
		offScreen = new Rectangle(c.offScreen);
		transform = new CartoonTransform(c.transform);
		setCompletion(c.getCompletion());
		setLocked(c.isLocked());
	}
	public Image getImage() {
		return image;
	}
	/**
	 * Takes in a user defined bounds to the screen that this CartoonImage
	 * takes up and determines the non-rotated, non-scaled bounds
	 * that this CartoonImage would take up on a fresh screen.
	 */
	public void setRealBounds(Polygon polygon) {
		try {
		// Maps the on-screen polygon back through the inverse transform so the stored bounds are
		// unrotated and unscaled. If the transform cannot be inverted, the polygon's own bounds
		// are used instead.
		Rectangle target = getCartoonTransform().get().createInverse()
					.createTransformedShape(polygon).getBounds();
		setBounds(target);
		} catch (Exception e) {
			setBounds(polygon.getBounds());
		}
	}
	
	/**
	 * Reused buffer for AffineTransform.getMatrix, filled as m00, m10, m01, m11, m02, m12, so x' =
	 * atm[0]*x + atm[2]*y + atm[4].
	 */
	private double[] atm = new double[6];
	/**
	 * Returns a Polygon representing the area this Image takes up on
	 * the screen, includes all the transformations and calculations.
	 */
	public Polygon getRealBounds() {
		getCartoonTransform().get().getMatrix(atm);
		Rectangle b = getBounds();
		// Corners in order top-left, top-right, bottom-right, bottom-left. Adding .5 before the
		// cast rounds non-negative values, e.g. 12.6 becomes 13 and 12.4 becomes 12.
		int xpoints[] = { (int)(.5 + atm[0] * b.x + atm[2] * b.y + atm[4]),
			(int)(.5 + atm[0] * (b.x + b.width) + atm[2] * b.y + atm[4]),
			(int)(.5 + atm[0] * (b.x + b.width) + atm[2] * (b.y + b.height) + atm[4]),
			(int)(.5 + atm[0] * b.x + atm[2] * (b.y + b.height) + atm[4]) };
		int ypoints[] = { (int)(.5 + atm[1] * b.x + atm[3] * b.y + atm[5]),
			(int)(.5 + atm[1] * (b.x + b.width) + atm[3] * b.y + atm[5]),
			(int)(.5 + atm[1] * (b.x + b.width) + atm[3] * (b.y + b.height) + atm[5]),
			(int)(.5 + atm[1] * b.x + atm[3] * (b.y + b.height) + atm[5]) };
		return new Polygon(xpoints, ypoints, 4);
	}
	/**
	 * Creates a new CartoonImage either from a saved filename or a saved
	 * String format.
	 */
	public CartoonImage(String text, boolean isFileName, float version) throws Exception {
		if (isFileName) {
			// if a file name is passed in, just load the image and use defaults
			if (!setFile(text))
				throw new Exception("Failed to load image from file.");
			onScreen = new Rectangle(20, 20, image.getWidth(null),
										 image.getHeight(null));
			offScreen = new Rectangle(0, 0, image.getWidth(null),
										 image.getHeight(null));
		} else {
			// if a String contains the data for a CartoonImage, then
			// continuously count parentheses "[" and "]" and reconstruct
			// the original CartoonImage.
			if (text.indexOf("[CartoonImage") == 0)
				text = Cartoon.countParentheses(text, '[', ']');
			else
				if (text.indexOf("CartoonImage") != 0)
					throw new Exception("Error occurred while reading the file.");
			if (!setFile(Cartoon.countParentheses(text, '[', ']')))
				throw new Exception("Failed to load image from file.");
			text = Cartoon.afterParentheses(text, '[', ']');
			try {
				// Completion is optional. If it fails to parse, text is not advanced and
				// completion stays 1.0.
				completion = Float.parseFloat(Cartoon.countParentheses(text, '[', ']'));
				text = Cartoon.afterParentheses(text, '[', ']');
			} catch (Exception e) {}
			onScreen = Cartoon.parseRectangle(text);
			text = Cartoon.afterParentheses(text, '[', ']');
			offScreen = Cartoon.parseRectangle(text);
			text = Cartoon.afterParentheses(text, '[', ']');
			try {
				// First tries a rotation group followed by an anchor point group. Otherwise the
				// whole group is handed to the CartoonTransform string constructor.
				double rotation = Cartoon.parseDouble(text);
				String afterAnchor = Cartoon.afterParentheses(text, '[', ']');
				Point anchor = Cartoon.parsePoint(afterAnchor);
				text = afterAnchor;
				transform = new CartoonTransform(anchor, rotation);
			} catch (Exception e) {
				transform = new CartoonTransform(Cartoon.countParentheses(text, '[', ']'));
			}
			// Skips the anchor group on the first path, or the single transform group on the
			// fallback path.
			text = Cartoon.afterParentheses(text, '[', ']');
			try {
				// Locked is optional and stays false if missing or unparsable.
				setLocked(Cartoon.parseBoolean(Cartoon.countParentheses(text, '[', ']')));
			} catch (Exception e) {}
		}
		// Draws the image once after construction, and again through ic when loading completes.
		drawOnScratchImage();
	}
	/*
	 * Draws the Image onto the shared BufferedImage si stored in the
	 * Curve class, as a workaround so the loaded Image is painted
	 * correctly afterwards.
	 */
	public void drawOnScratchImage() {
		BufferedImage b = Curve.si;
		// Curve.si is one image shared by every CartoonImage, so drawing is serialized on it.
		synchronized(b) {
			Graphics2D g = (Graphics2D)b.getGraphics();
			g.drawImage(image, 0, 0, null);
		}
	}
	/**
	 * Returns the location of this CartoonObject, as opposed to the upper-left
	 * corner.
	 */
	public Point getLocation() {
		Rectangle r = getBounds();
		return new Point(r.x + (r.width / 2), r.y + (r.height / 2));
	}
	/**
	 * Moves the CartoonObject the specified location, as opposed to the CartoonObject's
	 * upper-left corner.
	 */
	public void setLocation(Point p) {
		Point p2 = getLocation();
		translateWithoutAnchor(p.x - p2.x, p.y - p2.y);
	}
	public String getFile(String fileName) {
		return this.fileName;
	}
	/**
	 * Only imageComplete is acted on; every other loading callback is ignored.
	 */
	ImageConsumer ic = new ImageConsumer() {
		public void imageComplete(int status) {
			drawOnScratchImage();
		}
		public void setColorModel(ColorModel model) {
		}
		public void setDimensions(int width, int height) {
		}
		public void setHints(int hints) {
		}
		public void setPixels(int x, int y, int width, int height,
				ColorModel model, byte[] pixels, int offset, int scansize) {
		}
		public void setPixels(int x, int y, int width, int height,
				ColorModel model, int[] pixels, int offset, int scansize) {
		}
		public void setProperties(Hashtable properties) {
		}		
	};
	public boolean setFile(String fileName) {
		// Brackets delimit the saved fields, so a file name containing them could not be read
		// back. Such names are rejected with an error and false.
		if ((fileName.indexOf('[') == -1) && (fileName.indexOf(']') == -1))
		try {
			image = Cartoon.loadImage(fileName, null, false, ic);
			this.fileName = fileName;
			// Re-clamps offScreen to the new image size. During the file constructor offScreen is
			// still null, so this returns immediately.
			translateOffscreen(0, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
		else
			Cartoon.showError("No files can have \"[\" or \"]\" in their filenames.", false);
		return false;
	}
	/**
	 * Returns whether this CartoonObject and another one are the same.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof CartoonImage))
			return false;
		CartoonImage c = (CartoonImage)obj;
		// The image itself is not compared, only fileName and the geometry.
		if (!c.onScreen.equals(onScreen))
			return false;
		else if (!c.offScreen.equals(offScreen))
			return false;
		else if (!c.transform.equals(transform))
			return false;
		else if (!c.fileName.equals(fileName))
			return false;
		else if (c.getCompletion() != getCompletion())
			return false;
		else if (c.isLocked() != isLocked())
			return false;
		else
			return true;
	}
	/**
	 * Returns whether the Point p is within the bounds of this CartoonObject
	 */
	public boolean contains(Point p) {
		return getCartoonTransform().get().createTransformedShape(this.getBounds()).contains(p);
	}
	/**
	 * Returns a Shape representing the area this CartoonObject takes up on the screen.
	 */
	public Shape getShape() {
		return getBounds();
	}
	/**
	 * Returns a deep copy of the bounds of the Image in this CartoonImage.
	 */
	public Rectangle getBounds() {
		return new Rectangle(onScreen);
	}
	/**
	 * Stores a copy of the given Rectangle, so later changes to r leave this image alone.
	 */
	public void setBounds(Rectangle r) {
		onScreen = new Rectangle(r);
	}
	/**
	 * Paints the CartoonObject to a Graphics object.
	 */
	public Rectangle paint(Graphics g) {
		// paint and adjust transforms for CartoonImage
		Graphics2D g2 = (Graphics2D)g;
		AffineTransform oldT = g2.getTransform();
		AffineTransform newT = new AffineTransform(oldT);
		newT.concatenate(getCartoonTransform().get());
		g2.setTransform(newT);
		if (image != null) {
			Composite oldComposite = g2.getComposite();
			// Multiplies any alpha already on the Graphics by completion, e.g. 0.5 * 0.6 = 0.3.
			// AlphaComposite.getInstance rejects alphas outside 0 to 1, so completion must stay in
			// that range.
			float alpha = 1f;
			if (oldComposite instanceof AlphaComposite)
				alpha = ((AlphaComposite)oldComposite).getAlpha();
			alpha *= getCompletion();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g2.drawImage(image, onScreen.x, onScreen.y, onScreen.x + onScreen.width,
				onScreen.y + onScreen.height, offScreen.x, offScreen.y, offScreen.x + offScreen.width,
				offScreen.y + offScreen.height, null);
			g2.setComposite(oldComposite);
		}
		// Restores the caller's transform so later painting is not rotated or scaled.
		g2.setTransform(oldT);
		// Returns the axis-aligned box around the transformed quad.
		return getRealBounds().getBounds();
	}
	
	/**
	 * Paints a blend from this CartoonImage to another CartoonObject with
	 * progress percent of completion.
	 */
	public Rectangle paint(Graphics g, CartoonObject other, float progress) {
		if (!(other instanceof CartoonImage)) {
			// A non-image target cannot be blended, so the paint switches over at the halfway
			// point.
			if (progress < .5)
				return paint(g);
			else 
				return other.paint(g);
		}
		CartoonImage target = (CartoonImage)other;
		// One scratch copy is shared by every CartoonImage. Its fields are overwritten on each
		// call under its lock.
		if (scratch == null) {
			scratch = new CartoonImage(this);
		}
		synchronized(scratch) {
			scratch.onScreen = blendRectangles(onScreen, target.onScreen, progress);
			scratch.image = image;
			scratch.transform.manualOverride(
				Cartoon.blendCartoonTransforms(this, target, progress));
			scratch.setCompletion(getCompletion() * (1 - progress) +
				target.getCompletion() * progress);
			// Same file: the source area is interpolated and painted once. Different files: a
			// crossfade at 1 - progress and then progress, both at the blended position.
			if (fileName.equals(target.fileName)) {
				scratch.offScreen = blendRectangles(offScreen, target.offScreen, progress);
				return scratch.paint(g);
			}
			Graphics2D g2 = (Graphics2D)g;
			Composite oldComposite = g2.getComposite();
			scratch.image = image;
			scratch.offScreen = offScreen;
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 - progress));
			scratch.paint(g2);
			scratch.image = target.image;
			scratch.offScreen = target.offScreen;
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, progress));
			Rectangle r = scratch.paint(g2);
			g2.setComposite(oldComposite);
			return r;
		}
	}
	/*
	 * Blends two rectangles to a given percent completion amount.
	 */
	public static Rectangle blendRectangles(Rectangle start, Rectangle end, float progress) {
		Rectangle result = new Rectangle();
		// Linear interpolation rounded to nearest, e.g. start 10, end 20, progress .25 gives 12.5
		// + .5, so 13.
		result.x = (int)((1 - progress) * start.x + progress * end.x + .5);
		result.y = (int)((1 - progress) * start.y + progress * end.y + .5);
		result.width = (int)((1 - progress) * start.width + progress * end.width + .5);
		result.height = (int)((1 - progress) * start.height + progress * end.height + .5);
		return result;
	}
	/**
	 * Blends two Points to a given percent completion amount.
	 */
	public static Point blendPoints(Point start, Point end, float progress) {
		return new Point((int)((1 - progress) * start.x + progress * end.x + .5),
	 		(int)((1 - progress) * start.y + progress * end.y + .5));
	}
	/**
	 * Releases the resources held by the Image of this CartoonObject.
	 */
	public void dispose() {
		image.flush();
	}
	/**
	 * Returns a deep copy of the CartoonImage passed in.
	 */
	public Object clone() {
		return new CartoonImage(this);
	}
	/**
	 * Moves the CartoonObject the relative distance (x,y), and will take into
	 * account the CartoonObject's anchor point.
	 */
	public void translate(int x, int y) {
		// Moves the anchor with the bounds, so the rotation pivot travels with the image.
		transform.translate(x, y);
		onScreen.translate(x, y);
	}
	/**
	 * Adjusts the area of this CartoonImage that is paintable.
	 */
	public void translateOffscreen(int x, int y) {
		if (offScreen == null)
			return;
		// anything offscreen should apply to the offscreen object
		// and the offscreen object should be limited
		offScreen.translate(x, y);
		// Keeps offScreen inside the image. With width 100, x 80 and width 40 becomes x 60. A
		// 140-wide area becomes x 0 with width 100.
		if (offScreen.x + offScreen.width > image.getWidth(null)) {
			offScreen.x = image.getWidth(null) - offScreen.width;
			if (offScreen.x < 0) {
				offScreen.x = 0;
				offScreen.width = image.getWidth(null);
			}
		} else if (offScreen.x < 0) {
			offScreen.x = 0;
			if (offScreen.x + offScreen.width > image.getWidth(null))
				offScreen.width = image.getWidth(null);
		}
		if (offScreen.y + offScreen.height > image.getHeight(null)) {
			offScreen.y = image.getHeight(null) - offScreen.height;
			if (offScreen.y < 0) {
				offScreen.y = 0;
				offScreen.height = image.getHeight(null);
			}
		} else if (offScreen.y < 0) {
			offScreen.y = 0;
				if (offScreen.y + offScreen.height > image.getHeight(null))
					offScreen.height = image.getHeight(null);
		}
	}
	/**
	 * Returns whether this CartoonObject is locked to the screen.
	 */
	public boolean isLocked() {
		return locked;
	}
	/**
	 * Sets the locked state of this CartoonObject.
	 */
	public void setLocked(boolean value) {
		locked = value;
	}
	/**
	 * Moves the CartoonObject the relative distance (x,y), and will not take into
	 * account the CartoonObject's anchor point.
	 */
	public void translateWithoutAnchor(int x, int y) {
		// The anchor stays put, so the image moves relative to its rotation pivot.
		onScreen.translate(x, y);
	}

}
