import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * A Curve is very much like a Polygon. It can have any number of points,
 * and it draws smooth curves around each point. Internally, a CurvePathIterator
 * is used to convert this series of points into a shape.
 */
public class Curve extends Polygon implements CartoonObject {

	// An affine in which to do scaling/rotation/etc.
	CartoonTransform transform = new CartoonTransform();


	// This set of joints and arcs is whence the curve is built.
	HermiticArc arcs[] = new HermiticArc[0];
        /**
         * Once true, getShape stops rebuilding the arcs from points and joints and stops scaling
         * completion for open curves. Only blendCurves sets it, and nothing in this class sets it
         * back to false.
         */
        boolean manuallyAdjustedArcs = false;

	/**
	 * Entry i belongs to point i. The length may exceed npoints.
	 */
	public Joint[] joint = new Joint[0];


	// When true, curve drawn goes all the way around.
	// When false, the segment from the last point back to the first is left out.
	boolean closed = false;

	// Tells if curve drawn is complete [0.0..1.0].
	float completion = 1.0F;

	// Keeps track of whether this Curve can be edited.
	private boolean locked = false;

	/**
	 * null means the shape is rebuilt on next use, so every change to points, joints, closed or
	 * completion must clear it.
	 */
	Shape cachedShape;


	/**
	 * What color or pattern is used to fill the inside of this object.
	 */
	public Paint fill = Color.white;

	/**
	 * This variable keeps the width in pixels of the curve's line thickness.
	 */
	private BoundedFloat strokeWidth = new BoundedFloat(0.0F,20.0F,1.0F);

	/**
	 * The color of the frame inside of which is painted the "fill" color.
	 */
	public Color frame = Color.black;

	/**
	 * Scratch image shared by all fill blends. It is kept between calls.
	 */
	protected static BufferedImage si=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);


	public boolean isClosed() {
		return closed;
	}

	/**
	 * Returns a value richer than the binary boolean <i>isClosed()</i>.
	 * Instead, returns a value [0..1], where 0 = fully open, and 1 = fully closed.
	 */
	public float getCompletion() {
		return completion;
	}

	/**
	 * Sets a value richer than the binary boolean <i>isClosed()</i>:
	 * a value [0..1], where 0 = fully open, and 1 = fully closed.
	 */
	public void setCompletion(float f) {
		this.cachedShape = null;
		this.cachedBounds = null;
		completion = f;
	}

	public CartoonTransform getCartoonTransform() {
		return transform;
	}

	public String toString() {
		String s = "[Curve"+"["+closed+"]";
		s += transform;
		s += "["+completion+"]";
		s += Cartoon.describePaint(frame);
		s += "["+strokeWidth.get()+"]";
		s += Cartoon.describePaint(fill);
		s += "["+isLocked()+"]";
		for (int a=0;a<npoints;a++) {
			// The joint text goes inside its own brackets so the constructor can split it off
			// again.
			s += "["+xpoints[a]+","+ypoints[a]+",["+joint[a].toString()+"]]";
		}
		s += "]";
		return s;
	}

	public void setRealBounds(Polygon r) {
		try {
			// The target is mapped back through the inverse transform so setBounds works in
			// untransformed coordinates. If the transform can't be inverted, r's bounds are used
			// as they are.
			Rectangle target = getCartoonTransform().get().createInverse().createTransformedShape(r).getBounds();
			setBounds(target);
		} catch (Exception e) {
			setBounds(r.getBounds());
		}
		cachedShape = null;

	}
	private double atm[] = new double[6];
	public Polygon getRealBounds() {

		getCartoonTransform().get().getMatrix(atm);

		Rectangle b = getBounds();
		// getMatrix fills {m00, m10, m01, m11, m02, m12}, so x' = m00*x + m01*y + m02. All four
		// corners are mapped because a rotation makes the result a general quadrilateral, not a
		// rectangle. Adding 0.5 before the int cast rounds non-negative values.
		int xpoints[] = { (int) (0.5+atm[0]*b.x+atm[2]*b.y+atm[4]),
		(int) (0.5+atm[0]*(b.x+b.width)+atm[2]*b.y+atm[4]),
		(int) (0.5+atm[0]*(b.x+b.width)+atm[2]*(b.y+b.height)+atm[4]),
		(int) (0.5+atm[0]*b.x+atm[2]*(b.y+b.height)+atm[4]) };
		int ypoints[] = { (int) (0.5+atm[1]*b.x+atm[3]*b.y+atm[5]),
		(int) (0.5+atm[1]*(b.x+b.width)+atm[3]*b.y+atm[5]),
		(int) (0.5+atm[1]*(b.x+b.width)+atm[3]*(b.y+b.height)+atm[5]),
		(int) (0.5+atm[1]*b.x+atm[3]*(b.y+b.height)+atm[5]) };
		return new Polygon(xpoints,ypoints,4);

	}

	/**
	 * Creates a Curve from a single-line String. It expects an
	 * encoding equivalent to that returned by toString().
	 */
	public Curve(String s, float version) throws Exception {

		double rotation = 0.0;
		boolean manual_transform = false;

		if (s.indexOf("[Curve")==0)
			s = Cartoon.countParentheses(s,'[',']');
		else if (s.indexOf("Curve")==0)
			; // data without the surrounding "[" is accepted as well
		else
			throw new Exception("Error occurred while reading the file.");
		// Fields are read in the order toString writes them: closed, transform, completion, frame,
		// stroke width, fill, locked, points.
		closed = Cartoon.parseBoolean(Cartoon.countParentheses(s,'[',']'));
		s = Cartoon.afterParentheses(s,'[',']');

		// check to see if we're dealing with a CartoonTransform, or an older
		// Curve with a bare rotation and anchor
		try {
			// Older files store a bare rotation here instead of a transform. Its anchor point
			// follows the completion field further on.
			transform = new CartoonTransform(Cartoon.countParentheses(s,'[',']'));
		} catch (Exception e) {

			rotation = Cartoon.parseDouble(Cartoon.countParentheses(s,'[',']'));
			manual_transform = true;

		}
		s = Cartoon.afterParentheses(s,'[',']');

		try {
			// Completion is optional. If it fails to parse, s is not advanced and the same bracket
			// is read as the next field.
			completion = Float.parseFloat(Cartoon.countParentheses(s,'[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
		} catch (Exception e) {

		}

				if (manual_transform) {
					Point anchor = Cartoon.parsePoint(Cartoon.countParentheses(s,'[',']'));
					s = Cartoon.afterParentheses(s,'[',']');
					transform = new CartoonTransform(anchor,rotation);
				}

		frame = Cartoon.parseColor(Cartoon.countParentheses(s,'[',']'));
		s = Cartoon.afterParentheses(s,'[',']');
		strokeWidth.set( Float.parseFloat(Cartoon.countParentheses(s,'[',']')));
		s = Cartoon.afterParentheses(s,'[',']');
		fill = Cartoon.parsePaint(Cartoon.countParentheses(s,'[',']'));
		s = Cartoon.afterParentheses(s,'[',']');
		// The locked flag is optional in the same way.
		try {
			setLocked(Cartoon.parseBoolean(Cartoon.countParentheses(s,'[',']')));
			s = Cartoon.afterParentheses(s,'[',']');
		} catch (Exception e) {}
		// Each remaining bracket holds "x,y,joint". addPoint makes a default Joint first, which is
		// then replaced by the parsed one.
		while (s.length()!=0) {
			String t = Cartoon.countParentheses(s,'[',']');
			int x = Cartoon.parseInt(t.substring(0,t.indexOf(',')));
			t = t.substring(t.indexOf(',')+1);
			int y = Cartoon.parseInt(t.substring(0,t.indexOf(',')));
			t = t.substring(t.indexOf(',')+1);
			this.addPoint(x,y);
			joint[npoints-1] = new Joint(t);
			s = Cartoon.afterParentheses(s,'[',']');
		}
		// Files older than 1.35 need their handles adjusted.
		if (version < 1.35f) {
			convertFrom13();
		}
	}
	/**
	 * Adjusts Curves read from files older than version 1.35: next to every
	 * joint whose handles are all near zero, the facing handles of both
	 * neighbouring joints are halved.
	 */
	private void convertFrom13() {
		for (int a=0;a<npoints;a++) {
			// Indices wrap. With 4 points, a=0 gives l=3 and r=1.
			int r = (a+1)%npoints;
			int l = (a-1+npoints)%npoints;
			// A joint counts as flat when all four handles are under 0.01 in magnitude.
			if (nearZero(joint[a].dx1)&&nearZero(joint[a].dx2)&&nearZero(joint[a].dy1)&&nearZero(joint[a].dy2)) {
				if (joint[l].dx2!=0.0f||joint[l].dy2!=0.0f) {
					joint[l].dx2/=2.0f;
					joint[l].dy2/=2.0f;
				}
				if (joint[r].dx1!=0.0f||joint[r].dy1!=0.0f) {
					joint[r].dx1/=2.0f;
					joint[r].dy1/=2.0f;
				}
			}
		}
	}
	private boolean nearZero(float f) {
		return Math.abs(f)<0.01f;
	}


	public Curve(Curve c) {

		// Copy the points, joints and transform; the paints are shared.

		// Create fresh arrays of points.
		xpoints = new int[c.xpoints.length];
		ypoints = new int[c.xpoints.length];
		// The joint array matches the points' capacity. Entries past npoints stay null.
		joint = new Joint[c.xpoints.length];
		npoints = c.npoints;

		for (int a=0;a<c.npoints;a++) {
			xpoints[a] = c.xpoints[a];
			ypoints[a] = c.ypoints[a];
			// Joints and transform are copied. The stroke width value goes into this curve's own
			// BoundedFloat, so it is not shared.
			joint[a] = new Joint(c.joint[a]);
		}

		closed = c.closed;
		transform = new CartoonTransform(c.transform);
		fill = c.fill;
		frame = c.frame;

		strokeWidth.set(c.strokeWidth.get());
		completion = c.completion;
		locked = c.locked;
	}

	public Object clone() {

		return new Curve(this);
	}

	public void translateWithoutAnchor(int dx, int dy) {

										// Points and any gradient move, but the transform doesn't.
										// Gradient points are truncated here, not rounded as in
										// setBounds.
										super.translate(dx,dy);

										if (fill instanceof GradientPaint) {
											GradientPaint f = (GradientPaint) fill;
											Point p1 = new Point((int) f.getPoint1().getX(),(int) f.getPoint1().getY());
											Point p2 = new Point((int) f.getPoint2().getX(),(int) f.getPoint2().getY());
											p1.translate(dx,dy);
											p2.translate(dx,dy);
											fill = new GradientPaint(p1,f.getColor1(),p2,f.getColor2(),f.isCyclic());
										}
		cachedShape = null;
		cachedBounds = null;

	}

	/**
	 * Moves and scales this Curve so that its bounding rectangle becomes r.
	 */
	public void setBounds(Rectangle r) {
		Rectangle oldR = getBounds();
		for (int a=0;a<npoints;a++) {
			// Each point is scaled about the old corner. With old x 10 and width 20, new x 0 and
			// width 40, a point at 20 maps to (20-10)*40/20+0 = 20. Joint handles scale by the
			// same ratios.
			xpoints[a] = (int) (0.5 + ((float)xpoints[a] - oldR.x)*r.width/oldR.width+(float)r.x);
			ypoints[a] = (int) (0.5 + ((float)ypoints[a] - oldR.y)*r.height/oldR.height+(float)r.y);
			joint[a].dx1 *= (float)r.width / (float)oldR.width;
			joint[a].dy1 *= (float)r.height / (float)oldR.height;
			joint[a].dx2 *= (float)r.width / (float)oldR.width;
			joint[a].dy2 *= (float) r.height / (float) oldR.height;
		}
		if (fill instanceof GradientPaint) {
			Point p1 = new Point((int) (0.5+((GradientPaint)fill).getPoint1().getX()),(int) (0.5+((GradientPaint)fill).getPoint1().getY()));
			Point p2 = new Point((int) (0.5+((GradientPaint)fill).getPoint2().getX()),(int) (0.5+((GradientPaint)fill).getPoint2().getY()));
			p1.x = (int) (0.5 + ((float)p1.x - oldR.x)*r.width/oldR.width+(float)r.x);
			p1.y = (int) (0.5 + ((float)p1.y - oldR.y)*r.height/oldR.height+(float)r.y);
			p2.x = (int) (0.5 + ((float)p2.x - oldR.x)*r.width/oldR.width+(float)r.x);
			p2.y = (int) (0.5 + ((float)p2.y - oldR.y)*r.height/oldR.height+(float)r.y);
			GradientPaint old = (GradientPaint) fill;
			fill = new GradientPaint(p1,old.getColor1(),p2,old.getColor2(),old.isCyclic());
		}
		try {
			// Stroke width scales by the product of both ratios. Doubling width and height
			// multiplies it by 4. If BoundedFloat rejects the result, the old width is kept.
			strokeWidth.set(strokeWidth.get()*(float)r.width/(float)oldR.width*(float)r.height/(float)oldR.height);
		} catch (IllegalArgumentException ex) {

		}
		cachedShape = null;
		cachedBounds = null;
	}

public void translate(int dx, int dy) {

										translateWithoutAnchor(dx,dy);
										// The transform moves too, so a curve drawn through it
										// shifts by the same amount.
										transform.translate(dx,dy);
cachedShape = null;
cachedBounds = null;
				}

/**
 * One shared Curve holds every in-progress blend. Blending paints lock it, so two blends can't
 * overwrite each other's points and arcs.
 */
static protected Curve scratch = new Curve();

	/**
	 * Blend the transform and color of this Curve with another Cartoon and
	 * paint the result in the provided Graphics. Returns a bounding rectangle.
	 * Progress lets you tweak the transform and color values towards the object
	 * specified for special transition effects.
	 * <BR>
	 * Note that you can't freely blend any two Curves together. Controls
	 * need to be ordered the same way, close and far handles need to join up, etc.
	 */
	public Rectangle paint(Graphics g, CartoonObject other, float progress) {
		synchronized (scratch) {
			// other must be a Curve with the same number of points, or the cast or blendCurves
			// throws.
			Curve b = (Curve) other;
			Paint p = null;
			scratch.blendCurves(this,b,progress);
			Rectangle r = scratch.getBounds();
			if (fill instanceof Color) {
				if (b.fill instanceof Color) {
					p = blendColors( (Color) fill,(Color) b.fill,progress);
				} else if (b.fill instanceof GradientPaint) {
					p = blendColorToGradient( (Color) fill,(GradientPaint) b.fill,progress);
				} else {
					p = scratch.blendCurveFills(this,b,r,progress);
				}
			} else if (fill instanceof GradientPaint) {
				if (b.fill instanceof Color) {
					// The arguments are swapped, so progress is inverted. This keeps 0 meaning
					// this curve's fill: 1-0 = 1 gives the pure gradient.
					p = blendColorToGradient( (Color) b.fill,(GradientPaint) fill,1.0f-progress);
				} else if (b.fill instanceof GradientPaint) {
					p = blendGradients( (GradientPaint) fill,(GradientPaint) b.fill,progress);
				} else {
					p = scratch.blendCurveFills(this,b,r,progress);
				}
			} else if (fill instanceof TexturePaint) {
				if (b.fill instanceof Color) {
					p = scratch.blendCurveFills(this,b,r,progress);
				} else if (b.fill instanceof GradientPaint) {
					p = scratch.blendCurveFills(this,b,r,progress);
				} else {
					p = scratch.blendCurveFills(this,b,r,progress);
				}
			} else {
				// Fills of any other type are used unblended.
				p = fill;
			}
			scratch.strokeWidth.set((1.0f-progress)*strokeWidth.get()+progress*b.strokeWidth.get());
			scratch.frame = blendColors(frame,b.frame,progress);
			scratch.fill = p;
			scratch.setClosed(closed);
			// closed takes the other curve's value only past halfway.
			if (progress>0.5) scratch.setClosed(b.closed);
			// The blended arcs are marked as hand-set, so scratch's getShape uses its completion
			// unchanged and never applies the open-curve scaling. The scaling is therefore done
			// here, by blending each side's effective completion.
			scratch.completion = (1.0F-progress)*getEffectiveCompletion() + progress *(b).getEffectiveCompletion();
			scratch.transform.manualOverride(Cartoon.blendCartoonTransforms(this,b,progress));
			return scratch.paint(g);
		}
	}

	/**
	 * Returns the completion as actually drawn. Open Curves leave out the
	 * segment from the last point back to the first, so their completion is
	 * scaled by (npoints-1)/npoints.
	 */
	public float getEffectiveCompletion() {
		float e = completion;
		if (!closed) {
			// With 4 points and completion 1.0 an open curve draws 3 of 4 segments, giving 0.75.
			e=completion*(npoints-1)/(float)npoints;
		}
		return e;
	}

	/**
	 * Blends the colors of two curves for the purposes of generating a fluid transition.
	 * It is imperative that the r rectangle correctly describe a box that completely
	 * contains the areas of both a and b.
	 */
	public TexturePaint blendCurveFills(Curve a, Curve b, Rectangle r, float progress) {
	synchronized (si) {
		// The scratch image only ever grows. Each size becomes the larger of its old size and r's
		// size, since r is drawn at the image's corner.
		if (si.getWidth(null)<r.width||si.getHeight(null)<r.height) {
			int oldWidth = si.getWidth(null);
			int oldHeight = si.getHeight(null);
			si.flush();
			si = new BufferedImage(Math.max(r.width,oldWidth),Math.max(r.height,oldHeight),BufferedImage.TYPE_INT_ARGB);
		}

	Graphics2D tempG = (Graphics2D) si.getGraphics();
	tempG.translate(-r.x,-r.y);
	tempG.setPaint(a.fill);
	tempG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));
	tempG.fillRect(r.x,r.y,r.width,r.height);
	tempG.setPaint(b.fill);
	// The second fill is laid over the opaque first one at alpha = progress. At 0 only a shows,
	// and at 1 b covers it fully, subject to b's own alpha.
	tempG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,progress));
	tempG.fillRect(r.x,r.y,r.width,r.height);
	// The texture is anchored at r, so the blended pixels line up with the shape in user space.
	return new TexturePaint(si.getSubimage(0,0,r.width,r.height),r);
	}

	}

	/**
	 * Given two GradientPaints, returns an intermediate GradientPaint
	 * that is the interpolation of color and point blends of the two inputs. The progress parameter varies
	 * from 0.0 to 1.0 to control how much the answer resembles the second input to how
	 * much it resembles the first input. The cyclic flag is taken from whichever input
	 * is nearer.
	 */
	public static GradientPaint blendGradients(GradientPaint a, GradientPaint b, float progress) {
		Color color1 = blendColors(a.getColor1(),b.getColor1(),progress);
		Color color2 = blendColors(a.getColor2(),b.getColor2(),progress);
		Point2D point1 = blendPoints(a.getPoint1(),b.getPoint1(),progress);
		Point2D point2 = blendPoints(a.getPoint2(),b.getPoint2(),progress);
		boolean cyclic = a.isCyclic();
		// The flag switches only past halfway. At exactly 0.5, a's flag is kept.
		if (progress>0.5) cyclic = b.isCyclic();
		return new GradientPaint(point1,color1,point2,color2,cyclic);
	}

	/**
	 * Given two Points, returns an intermediate Point
	 * that is the interpolation of the two inputs. The progress parameter varies
	 * from 0.0 to 1.0 to control how much the answer resembles the second input to how
	 * much it resembles the first input.
	 */
	public static Point blendPoints(Point2D a, Point2D b, float progress) {
		// Adding 0.5 before truncating rounds non-negative results, so 2.5 becomes 3. Negative
		// results round toward zero.
		return new Point( (int) (a.getX() * (1.0f - progress) + b.getX() * progress + 0.5), (int) (a.getY() * (1.0f - progress) + b.getY() * progress + 0.5));
	}

	/**
	 * Given an <I>a</I> Color and a <I>b</I> GradientPaint,
	 * returns an intermediate GradientPaint
	 * that is the interpolation of the two inputs. The progress parameter varies
	 * from 0.0 to 1.0 to control how much the answer resembles the second input to how
	 * much it resembles the first input. Keeps the points and cyclic flag of b.
	 */
	public static GradientPaint blendColorToGradient(Color a, GradientPaint b, float progress) {
		Color color1 = blendColors(a,b.getColor1(),progress);
		Color color2 = blendColors(a,b.getColor2(),progress);

		return new GradientPaint(b.getPoint1(),color1,b.getPoint2(),color2,b.isCyclic());
	}

	/**
	 * Given two Colors, returns an intermediate Color
	 * that is the interpolation of the two inputs. The progress parameter varies
	 * from 0.0 to 1.0 to control how much the answer resembles the second input to how
	 * much it resembles the first input.
	 */
	public static Color blendColors(Color a, Color b, float progress) {
		/* this would be better w/HSB */
		return new Color( (int) ((1.0f - progress) * a.getRed() + progress * b.getRed()),(int) ((1.0f - progress) * a.getGreen() + progress * b.getGreen()),(int) ((1.0f - progress) * a.getBlue() + progress * b.getBlue()),(int) ((1.0f - progress) * a.getAlpha() + progress * b.getAlpha()));
	}




	public void setClosed(boolean b) {
		closed = b;
		cachedShape = null;
		cachedBounds = null;
	}

	public void blendCurves(Curve a, Curve b, float progress) throws IllegalArgumentException {
                manuallyAdjustedArcs = true;
		cachedShape = null;
		if (a.npoints!=b.npoints) throw new IllegalArgumentException("Can't transition between two curves with a different number of nodes.");
		npoints = a.npoints;
		// Existing arc objects are kept and only the missing ones are added.
		if (arcs.length<npoints) {
			HermiticArc grown[] = new HermiticArc[npoints];
			System.arraycopy(arcs,0,grown,0,arcs.length);
			for (int y=arcs.length;y<npoints;y++)
				grown[y]= new HermiticArc();
			arcs = grown;
		}
		// Building each shape fills that curve's arcs array from its points and joints. This must
		// happen before their arcs are read below.
		a.getShape();
		b.getShape();
		for (int z = 0; z < npoints; z++) {
			arcs[z].setParameters(a.arcs[z],b.arcs[z],progress);
		}
	}

	/**
	 * Appends the specified coordinates to this Curve object. Creates a
	 * new <i>Joint</i> at this point.
	 */
	public void addPoint(int x, int y) {
		super.addPoint(x,y);
		cachedShape = null;
		// Create a new Joint at this location.
		if (joint.length<xpoints.length) {
			Joint grown[] = new Joint[xpoints.length];
			System.arraycopy(joint,0,grown,0,joint.length);
			joint = grown;
		}
		joint[npoints-1] = new Joint();
	}

	/**
	 * Creates an untransformed, undistorted Curve.
	 */
	public Curve() {
		// npoints is 0 here, so the joint array starts empty.
		joint = new Joint[npoints];
		for (int a = 0; a < npoints; a++)
			joint[a] = new Joint();
	}

	public boolean equals(Object obj) {
		if (obj instanceof Curve) {
			Curve c = (Curve) obj;
			if (npoints!=c.npoints) return false;
			for (int a=0;a<npoints;a++) {
				if (xpoints[a]!=c.xpoints[a]) return false;
				if (ypoints[a]!=c.ypoints[a]) return false;
				if (!joint[a].equals(c.joint[a])) return false;
			}
			if (fill instanceof Color&&c.fill instanceof Color) {
				if (!fill.equals(c.fill)) return false;
			} else if (fill instanceof GradientPaint&&c.fill instanceof GradientPaint) {
				GradientPaint g1 = (GradientPaint) fill;
				GradientPaint g2 = (GradientPaint) c.fill;
				if (!g1.getColor1().equals(g2.getColor1())) return false;
				if (!g1.getColor2().equals(g2.getColor2())) return false;
				if (!g1.getPoint1().equals(g2.getPoint1())) return false;
				if (!g1.getPoint2().equals(g2.getPoint2())) return false;
			} else if (fill instanceof FileTexturePaint&&c.fill instanceof FileTexturePaint) {
				FileTexturePaint ftp1 = (FileTexturePaint) fill;
				FileTexturePaint ftp2 = (FileTexturePaint) c.fill;
				// Texture fills compare by name only.
				if (!ftp1.getName().equals(ftp2.getName())) return false;

			} else {
				// Other paints are equal only when they are the same object.
				if (fill!=c.fill) return false;
			}
			if (completion!=c.completion) return false;
			if (!transform.equals(c.transform)) return false;
			if (!frame.equals(c.frame)) return false;
			if (strokeWidth.get()!=c.strokeWidth.get()) return false;
			if (closed!=c.closed) return false;
			if (locked!=c.locked) return false;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if the given point is inside this Curve or within half a
	 * stroke width of its outline. The point is mapped back through the
	 * inverse of this Curve's transform before testing.
	 */
	public boolean contains(Point p) {
		Point2D newP = p;
		try {
			// If the transform can't be inverted, the untransformed point is tested.
			newP = getCartoonTransform().get().inverseTransform(p,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Shape s = getShape();
		if (s.contains(newP.getX(), newP.getY()))
			return true;
		// A square one stroke wide centred on the point also counts hits on the outline.
		if (s.intersects(newP.getX()-strokeWidth.get()/2.0f,newP.getY()-strokeWidth.get()/2.0f,strokeWidth.get(),strokeWidth.get())) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a direct reference to the BoundedFloat that controls the stroke width.
	 * Modifying it will modify the Curve.
	 */
	public BoundedFloat getStrokeWidth() {

		return strokeWidth;
	}
	/**
	 * Sets the BoundedFloat that controls the stroke width to this input. So, the
	 * Curve will share the input's BoundedFloat.
	 */
	public void setStrokeWidth(BoundedFloat b) {
		cachedShape = null;
		cachedBounds = null;
		strokeWidth = b;
	}

	/**
	 * Sets the BoundedFloat that controls the stroke width to the one specified.
	 * Will be constrained. A quick method for the common task of setting and
	 * forgetting stroke width.
	 */
	public void setStrokeWidth(float b) {
		cachedShape = null;
		cachedBounds = null;
		strokeWidth.set(b);

	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	Rectangle cachedBounds = null;
	public Rectangle getBounds() {
		// A change that dropped the cached shape makes getShape rebuild it and drop the cached
		// bounds too, so the shape is fetched first.
		Shape s = getShape();
		if (cachedBounds!=null) return cachedBounds;

		// Create a GeneralPath to hold the curve.
		FlatteningPathIterator f = new FlatteningPathIterator(s.getPathIterator(Cartoon.identity_transform),0.1f);
		GeneralPath g = new GeneralPath();
		g.append(f,true);

		Rectangle r = new Rectangle(g.getBounds());

		// The boundaries of an object's bounding rectangle include half of each stroke width on each side.
		// Hence, we add the stroke width in pixels, so that it grows half that on each side.
		r.x -= (int) (strokeWidth.get()/2.0f);
		r.width += (int) strokeWidth.get();
		r.y -= (int) (strokeWidth.get()/2.0f);
		r.height += (int) strokeWidth.get();

		// The result is reused until some mutator clears cachedBounds.
		cachedBounds = r;
		return r;
	}

	/**
	 * Paints this object on the supplied Graphics
	 * and returns a Rectangle enclosing the drawn
	 * shape after its transform is applied.
	 */
	public Rectangle paint(Graphics graphics) {

		Graphics2D g = (Graphics2D) graphics;

		// save the old transform (before this object changes it)
		AffineTransform oldT = g.getTransform();

		AffineTransform newT = new AffineTransform(oldT);

		// Concatenating applies this curve's transform inside whatever transform the caller
		// already set.
		newT.concatenate(getCartoonTransform().get());


		// set the affine transform for g for this Curve
		g.setTransform(newT);

		Stroke oldS = g.getStroke();


		Shape guts = getShape();
		// paint our setup curve
		g.setPaint(fill);
		// The fill is drawn first so the outline stays on top of it.
		g.fill(guts);
		g.setColor(frame);
		g.setStroke(new BasicStroke(strokeWidth.get(),BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER));
		g.draw(guts);
		// set g's transform back to what it was
		g.setTransform(oldT);
		g.setStroke(oldS);
		// The bounds reflect this curve's transform only, not the transform g had on entry.
		return getRealBounds().getBounds();
	}

	/**
	 * Frees resources held by this Cartoon's children. Unnecessary for Curves.
	 */
	public void dispose() {}

	/**
	 * Returns the center of the untransformed bounding box of this Curve.
	 */
	public Point getLocation() {
		Rectangle r = getBounds();
		return new Point(r.x+r.width/2,r.y+r.height/2);
	}

	/**
	 * Moves this Curve so that its location is at p.
	 * See getLocation().
	 */
	public void setLocation(Point p) {
		Point p2 = getLocation();
		translate(p.x-p2.x,p.y-p2.y);
		recalculate();
	}

	/**
	 * Sets the [x,y] coordinate associated with Joint node using the
	 * supplied values and clears the cached shape.
	 */
	public void setPoint(int node, int x, int y) {
		cachedShape = null;
		xpoints[node]=x;
		ypoints[node]=y;
	}

	/**
	 * Clears the cached shape and bounds so they are rebuilt on next use.
	 */
	public void recalculate() {
		cachedShape = null;
		cachedBounds = null;
	}

	/**
	 * Returns the generated Shape of this Curve.
	 */
	public Shape getShape() {
		if (cachedShape!=null) return cachedShape;

		// A rebuilt shape makes any cached bounds stale.
		cachedBounds = null;
		float eCompletion = completion;
                if (!manuallyAdjustedArcs)
                {
                	int a=0;
		if (arcs.length<npoints) {
			HermiticArc[] newArcs = new HermiticArc[npoints];
			System.arraycopy(arcs,0,newArcs,0,arcs.length);
			for (a=arcs.length;a<newArcs.length;a++)
				newArcs[a] = new HermiticArc();
			arcs = newArcs;
		}

		// Build hermitic arcs out of every 'corner' of the object.
		for (a=0;a<npoints;a++) {
			// r wraps to 0 for the last point, so the closing arc is always built. An open curve
			// only hides it through completion.
			int r = (a+1)%npoints;
			arcs[a].setParameters(xpoints[a],ypoints[a],joint[a],xpoints[r],ypoints[r],joint[r]);
		}

		// Open curves leave out the last segment.
		if (!closed)
			eCompletion = completion*(npoints-1)/(float)npoints;
                } // end manuallyAdjustedArcs
		PathIterator p = new CurvePathIterator(arcs,npoints,eCompletion,false);
		GeneralPath g = new GeneralPath();
		g.append(p,true);
		cachedShape = g;
		return cachedShape;
	}

	/**
	 * Sets all the attributes of one Joint in this Curve.
	 */
	public void setJoint(int node, Joint j) {
		// The existing Joint object stays in place and j itself is not stored.
		joint[node].blendJoints(j,j,1.0F);

		cachedShape = null;
		cachedBounds = null;
	}

	/**
	 * Sets the Joint number node from the four key parameters used
	 * to define it.
	 */
	public void setJoint(int node, float dx1, float dy1, float dx2, float dy2) {
		joint[node].dx1 = dx1;
		joint[node].dy1 = dy1;
		joint[node].dx2 = dx2;
		joint[node].dy2 = dy2;
		cachedShape = null;
	}
}
