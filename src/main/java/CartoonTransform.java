/*
 * Describes a 2D transform for a cartoon object as a rotation and an x/y shear about an anchor
 * point, plus sliding values. The sliding values are stored, copied, blended and written out, but
 * getAffineTransform does not use them. getAffineTransform builds an AffineTransform from the
 * fields unless manualOverride has installed one. blend interpolates between two transforms, and
 * assign and the copy constructor copy one. toString and the String constructor write and read the
 * same seven fields in the same order.
 */
import java.awt.Point;
import java.awt.geom.AffineTransform;

public class CartoonTransform {
	/**
	 * Shared by every instance rather than held per transform; the editing panel writes it when it
	 * saves.
	 */
	public static boolean showRotatingHandles = false;
	/**
	 * Returned to every caller whose transform has no anchor, so the same object is shared and
	 * must not be modified.
	 */
	private static final AffineTransform identity_transform = new AffineTransform();

	double rotation;
	/**
	 * Centre of rotation and shear; while null, getAffineTransform yields the identity.
	 */
	Point anchor;
	Point sliding_anchor;
	double sliding_radius;
	double sliding_rotation;
	double x_shear;
	double y_shear;
	
	AffineTransform data; // set by manualOverride; takes precedence in getAffineTransform
	
	// equalsIdentity: Returns true if the mathematical transform
	// represented by this CartoonTransform is equivalent to the
	// identity transform
	public boolean equalsIdentity() {
		// The angles and shears are checked, because a zero rotation and zero shear about any
		// anchor leave every point in place, and so is an override.
		if (data != null && !data.isIdentity()) return false;
		if (rotation != 0) return false;
		if (sliding_rotation != 0) return false;
		if (x_shear != 0) return false;
		if (y_shear != 0) return false;
		return true;
	}
	
	public CartoonTransform() {}
	/**
	 * Gives the copy its own Point objects, so translating one transform leaves the other alone;
	 * data stays null here.
	 */
	public CartoonTransform(CartoonTransform t)
	{
		this.rotation = t.rotation;
		this.sliding_radius = t.sliding_radius;
		this.sliding_rotation = t.sliding_rotation;
		this.x_shear = t.x_shear;
		this.y_shear = t.y_shear;
		if (t.anchor != null)
			this.anchor = new Point(t.anchor);
		if (t.sliding_anchor != null)
			this.sliding_anchor = new Point(t.sliding_anchor);
	}
	public void translate(int dx, int dy) {
		if (anchor != null) anchor.translate(dx,dy);
		if (sliding_anchor != null) sliding_anchor.translate(dx,dy);
	}
	/**
	 * Two null anchors count as equal, while a null and a non-null one do not; doubles are
	 * compared exactly.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof CartoonTransform)) return false;
		CartoonTransform t = (CartoonTransform)obj;
		if (rotation != t.rotation) return false;
		if ((anchor != null) || (t.anchor != null)) {
			if ((anchor == null) || (t.anchor == null)) return false;
			if (!anchor.equals(t.anchor)) return false;
		}
		if ((sliding_anchor != null) || (t.sliding_anchor != null)) {
			if ((sliding_anchor == null) || (t.sliding_anchor == null)) return false;
			if (!sliding_anchor.equals(t.sliding_anchor)) return false;
		}
		if (sliding_radius != t.sliding_radius) return false;
		if (sliding_rotation != t.sliding_rotation) return false;
		if (x_shear != t.x_shear) return false;
		if (y_shear != t.y_shear) return false;
		return true;
	}
	public double getXShear() {return x_shear;}
	public double getYShear() {return y_shear;}
	public void setXShear(double x) {
		x_shear = x;
	}
	public void setYShear(double y) {
		y_shear = y;
	}
	/**
	 * Linear blend where p=0 gives start and p=1 gives end. Anchor coordinates are rounded by
	 * adding 0.5 and truncating; for example, x going from 10 to 20 at p=0.25 gives
	 * (int)(0.5+7.5+5)=13. When only one side has an anchor, that Point object itself is shared
	 * rather than copied.
	 */
	public void blend (CartoonTransform start, CartoonTransform end, float p) {
		this.rotation = start.rotation*(1-p) + end.rotation*p;
		this.sliding_radius = start.sliding_radius*(1-p) + end.sliding_radius*p;
		this.sliding_rotation = start.sliding_rotation*(1-p) + end.sliding_rotation*p;
		this.x_shear = start.x_shear*(1-p) + end.x_shear*p;
		this.y_shear = start.y_shear*(1-p) + end.y_shear*p;
		if (start.anchor == null) {
			this.anchor = end.anchor;
		} else if (end.anchor == null) {
			this.anchor = start.anchor;
		} else {
			this.anchor = new Point((int) (0.5+start.anchor.getX()*(1-p) + end.anchor.getX()*p),
									(int) (0.5+start.anchor.getY()*(1-p) + end.anchor.getY()*p));
		}
		if (start.sliding_anchor == null) {
			this.sliding_anchor = end.sliding_anchor;
		} else if (end.sliding_anchor == null) {
			this.sliding_anchor = start.sliding_anchor;
		} else {
			this.sliding_anchor =
							new Point((int) (0.5+start.sliding_anchor.getX()*(1-p) + end.sliding_anchor.getX()*p),
									  (int) (0.5+start.sliding_anchor.getY()*(1-p) + end.sliding_anchor.getY()*p));
		}
	}
	/**
	 * Reuses this transform's existing Point objects and overwrites their coordinates, so anyone
	 * holding the old anchor sees the new values.
	 */
	public void assign(CartoonTransform a) {
		this.rotation = a.rotation;
		this.sliding_radius = a.sliding_radius;
		this.sliding_rotation = a.sliding_rotation;
		this.x_shear = a.x_shear;
		this.y_shear = a.y_shear;
		if (a.anchor == null) {
			this.anchor = null;
		} else if (this.anchor == null) {
			this.anchor = new Point(a.anchor);
		} else {
			this.anchor.x = a.anchor.x;
			this.anchor.y = a.anchor.y;
		}
		if (a.sliding_anchor == null) {
			this.sliding_anchor = null;
		} else if (this.sliding_anchor == null) {
			this.sliding_anchor = new Point(a.sliding_anchor);
		} else {
			this.sliding_anchor.x = a.sliding_anchor.x;
			this.sliding_anchor.y = a.sliding_anchor.y;
		}
	}
	public String toString() {
		return "[["+rotation+"]["+x_shear+"]["+y_shear+"]["+sliding_radius+"]["+sliding_rotation+"]"+
			   Cartoon.describePoint(anchor) + Cartoon.describePoint(sliding_anchor)+']';
	}
	/**
	 * Each step parses the first bracketed group and then drops it from text, so fields must come
	 * in the order toString writes them.
	 */
	public CartoonTransform(String text) throws Exception {
		try {
			rotation = Cartoon.parseDouble(Cartoon.countParentheses(text,'[',']'));
			text = Cartoon.afterParentheses(text,'[',']');
			x_shear = Cartoon.parseDouble(Cartoon.countParentheses(text,'[',']'));
			text = Cartoon.afterParentheses(text,'[',']');
			y_shear = Cartoon.parseDouble(Cartoon.countParentheses(text,'[',']'));
			text = Cartoon.afterParentheses(text,'[',']');
			sliding_radius = Cartoon.parseDouble(Cartoon.countParentheses(text,'[',']'));
			text = Cartoon.afterParentheses(text,'[',']');
			sliding_rotation = Cartoon.parseDouble(Cartoon.countParentheses(text,'[',']'));
			text = Cartoon.afterParentheses(text,'[',']');
			
			anchor = Cartoon.parsePoint(Cartoon.countParentheses(text,'[',']'));
			text = Cartoon.afterParentheses(text,'[',']');
			sliding_anchor = Cartoon.parsePoint(Cartoon.countParentheses(text,'[',']'));
		} catch (Exception e) {
			throw(e);
		}
	}
	/**
	 * Keeps p itself, not a copy, unlike setAnchor.
	 */
	public CartoonTransform(Point p, double r) {
		anchor = p;
		rotation = r;
	}
	public void setAnchor(Point p) {anchor = new Point(p);}
	/**
	 * With no anchor yet, adopts the object's location permanently; returns a copy so callers
	 * cannot move the stored anchor.
	 */
	public Point getAnchor(CartoonObject c) {
		if (anchor == null) anchor = c.getLocation();
		return new Point(anchor);
	}
	/**
	 * Requires anchor to be set, since new Point(null) throws NullPointerException.
	 */
	public Point getAnchor() {
		return new Point(anchor);
	}
	/**
	 * sets the rotation of this transform
	 * @param r in radians
	 */
	public void setRotation(double r) {rotation = r;}
	/**
	 * Returns the rotation of this transform
	 * @return in radians
	 */
	public double getRotation() {return rotation;}
	
	public AffineTransform get() {return getAffineTransform();}

	/**
	 * A non-null t replaces the computed transform entirely; null returns to the computed one.
	 */
	public void manualOverride(AffineTransform t) {data = t;}
	
	/**
	 * Concatenated steps apply to points in reverse: shift the anchor to the origin, rotate,
	 * shear, then shift back. For example, anchor (10,0) with rotation π/2 and no shear maps
	 * (20,0) to (10,0), then (0,10), then (10,10). The override is returned itself, not copied.
	 */
	public AffineTransform getAffineTransform() {
		if (data != null) return data;
		AffineTransform t = new AffineTransform();
		
		if (anchor == null) return identity_transform; // shortcut
		
		t.translate(anchor.x,anchor.y);
		t.shear(x_shear,y_shear);
		t.rotate(rotation);
		t.translate(-anchor.x,-anchor.y);
		return t;
	}
}
