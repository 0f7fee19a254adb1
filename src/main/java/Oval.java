import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

/**
* Oval extends Curve. It is used to do everything Curve can do, except
* the transform is much harder, because it's more than just the points considered;
* the bounds of the oval need to also be calculated and tracked and the like.
*/
public class Oval extends Curve
{
    /**
    * The ovals bounds. These can be thought of as the "big rectangle",
    * except considering the completion parameter.
    */
    Rectangle bounds;
    
    /**
    * Create a string representation of the Oval, that is writable and
    * readable in and out of text files.
    * 
    * @return String the version of the Oval, ready for file io.
    */
    public String toString()
    {
        // The fields are written in the order the String constructor reads them back: closed,
        // transform, completion, locked, frame, stroke width, fill, then the two bounds corners.
        String s = "[Oval["+closed+"]"+transform+"["+completion+"]"+"["+isLocked()+"]";
	s += Cartoon.describePaint(frame);
	s += "["+getStrokeWidth().get()+"]";
	s += Cartoon.describePaint(fill);
	// Bounds are stored as the upper-left and lower-right corners so the reader can rebuild them
	// with a Rectangle and add().
	Point upperleft = new Point(bounds.x, bounds.y);
	Point lowerright = new Point(bounds.x+bounds.width, bounds.y+bounds.height);
	s += Cartoon.describePoint(upperleft);
	s += Cartoon.describePoint(lowerright);
	s += "]";
        return s;
    }
    
    /**
    * Creates a simple Oval, defaulting some of its variables.
    */
    public Oval() 
    {
        setClosed(true);
    }
    
    /**
    * Creates an Oval from an input string representation. If this
    * string is not in the proper format (or isn't even an Oval),
    * it throws an Exception.
    *
    * @param s the string to recreate an Oval from
    * @param version is IGNORED! not used in any way but is required as a parameter
    *        to unify all possible types of the Cartoon Frames.
    */
    public Oval(String s, float version) throws Exception
    {
        // A leading "[Oval" means the whole record is wrapped, so only the bracket's contents are
        // parsed.
        if (s.indexOf("[Oval") == 0) {
	    s = Cartoon.countParentheses(s, '[', ']');
	} else if (s.indexOf("Oval") == 0) {
	    // this is OK; no outer-level container is required
	} else {
	    throw new Exception("Error occurred while reading the file.");
	}
	// trigger the methods to read the variables, so they read in all
	// of the data of a Curve, as we've done so far.
	closed = Cartoon.parseBoolean(Cartoon.countParentheses(s, '[', ']'));
	s = Cartoon.afterParentheses(s, '[', ']');
	
	try {
	    // work on a copy so the fallback below starts from the unparsed input
	    String s2 = s;
	    // A group that opens with "[[" is a nested CartoonTransform, so the
	    // rotation/completion/anchor layout cannot apply and parsing jumps to the fallback.
	    if (s2.indexOf("[[") == 0) {
	        throw new Exception("CartoonTransform afterall!");
	    }
	    
	    // This layout holds rotation, completion and anchor point, but no locked flag, which is
	    // left as it is.
	    double rotation = Cartoon.parseDouble(Cartoon.countParentheses(s2, '[', ']'));
	    s2 = Cartoon.afterParentheses(s2, '[', ']');
	    completion = Float.parseFloat(Cartoon.countParentheses(s2, '[', ']'));
	    s2 = Cartoon.afterParentheses(s2, '[', ']');
    	    Point anchor = Cartoon.parsePoint(Cartoon.countParentheses(s2, '[', ']'));
    	    s2 = Cartoon.afterParentheses(s2, '[', ']');
            transform = new CartoonTransform(anchor, rotation);
            s = s2;
	} catch (Exception e) {
	    
	    // Parsing restarts from s, which still holds the text before any field of the try block
	    // was taken. Any failure inside the try block lands here, not only the "[[" case.
	    transform = new CartoonTransform(Cartoon.countParentheses(s, '[', ']'));
    	    s = Cartoon.afterParentheses(s, '[', ']');
    	    completion = Float.parseFloat(Cartoon.countParentheses(s, '[', ']'));
    	    s = Cartoon.afterParentheses(s, '[', ']');
    	    setLocked(Cartoon.parseBoolean(Cartoon.countParentheses(s, '[', ']')));
    	    s = Cartoon.afterParentheses(s, '[', ']');
    	}
                
	frame = Cartoon.parseColor(Cartoon.countParentheses(s, '[', ']'));
	s = Cartoon.afterParentheses(s, '[', ']');
	setStrokeWidth(Float.parseFloat(Cartoon.countParentheses(s, '[', ']')));
	s = Cartoon.afterParentheses(s, '[', ']');
	fill = Cartoon.parsePaint(Cartoon.countParentheses(s, '[', ']'));
	s = Cartoon.afterParentheses(s, '[', ']');
	// now read the first point
	bounds = new Rectangle(Cartoon.parsePoint(Cartoon.countParentheses(s, '[', ']')));
	s = Cartoon.afterParentheses(s, '[', ']');
	// now read the second point
	bounds.add(Cartoon.parsePoint(Cartoon.countParentheses(s, '[', ']')));
	s = Cartoon.afterParentheses(s, '[', ']');
    }
    
    /**
    * Creates an oval from scratch, based on another Oval.
    *
    * @param c the oval to copy from.
    */
    public Oval(Oval c) 
    {
        super(c);
        
        // Both ends of the blend are c's transform, so this Oval's transform takes its values from
        // c.
        transform.blend(c.transform, c.transform, 0);
        bounds = new Rectangle(c.bounds);
        
    }
    
    /**
    * Creates a clone of this Oval.
    */
    public Object clone() 
    {
        return new Oval(this);
    }
    
    /**
    * Translates the whole oval w/o respect to changes in its anchor point.
    *
    * @param dx how much in the x direction to move the Oval
    * @param dy how much in the y direction to move the Oval
    */
    public void translateWithoutAnchor(int dx, int dy) 
    {
        // The shape is drawn from bounds, so bounds must move along with the Curve points or the
        // oval stays behind.
        bounds.translate(dx, dy);
	super.translateWithoutAnchor(dx, dy);
    }
    
    /**
    * Sets the bounds of the Oval. The reference is a bounding rectangle; this method
    * creates the bounds for the ellipse which fits best inside of that bounding rectangle.
    *
    * @param r the bounding rectangle for this Oval.
    */
    public void setBounds(Rectangle r) 
    {
        // On the first call there are no bounds yet, so the rectangle is only recorded. Later
        // calls also pass it on to Curve, and take off the stroke that getBounds adds around the
        // ellipse, so the rectangle set is the one getBounds gives back.
        if(bounds != null) {
            super.setBounds(r);
            float w = getStrokeWidth().get();
            r = new Rectangle(r.x + (int)(w/2f), r.y + (int)(w/2f), r.width - (int)w, r.height - (int)w);
        }
        // Copied so later changes to the caller's rectangle do not reshape this Oval.
        bounds = new Rectangle(r);
    }
    
    /**
    * The static Oval instance to use as a temporary variable when performing
    * Oval tweening. Access to it is synchronized on the instance itself.
    */
    protected static Oval scratch = new Oval();
    
    /**
    * Paints the Oval as it should appear at time progress. I.e., if progress
    * is 0, you will see this object, and if progress is 1, the object b
    * will be shown. If progress is between 0 and 1, then blended colors,
    * transforms, and bounds will be used.
    *
    * @param g the Graphics to paint into.
    * @param other the Object to blend with this. Should be the same type as this, i.e., an Oval
    * @param progress the percent completion, how much of b to show. 1= full b, 0 = full this.
    */
    public Rectangle paint(Graphics g, CartoonObject other, float progress) 
    {
        // scratch is one shared static instance, so concurrent tweens must take turns on it.
        synchronized(scratch)
        {
            Paint p;
            Oval b = (Oval)other;
            
            scratch.blendOvals(this, b, progress);
            
            // Taken after blendOvals so the fill blending below works on the blended rectangle.
            Rectangle r = scratch.getBounds();

            if(fill instanceof Color) {
                if(b.fill instanceof Color) {
                    p = Curve.blendColors((Color)fill, (Color)b.fill, progress);
                } else if (b.fill instanceof GradientPaint) {
                    p = Curve.blendColorToGradient((Color)this.fill, (GradientPaint)b.fill, progress);
                } else {
                    p = scratch.blendCurveFills(this, b, r, progress);
                }
            } else if (fill instanceof GradientPaint) {
                if(b.fill instanceof Color) {
                    // The blend helper takes the Color first, so the weight is flipped to
                    // 1-progress to keep 0 meaning this Oval's fill.
                    p = Curve.blendColorToGradient((Color)b.fill, (GradientPaint)fill, 1-progress);
                } else if (b.fill instanceof GradientPaint) {
                    p = Curve.blendGradients((GradientPaint)fill, (GradientPaint)b.fill, progress);
                } else {
                    p = scratch.blendCurveFills(this, b, r, progress);
                }
            } else if (fill instanceof TexturePaint) {
                if(b.fill instanceof Color) {
                    p = scratch.blendCurveFills(this, b, r, progress);
                } else if (b.fill instanceof GradientPaint) {
                    p = scratch.blendCurveFills(this, b, r, progress);
                } else {
                    p = scratch.blendCurveFills(this, b, r, progress);
                }
            } else {
                // A fill of any other kind is used unblended for the whole tween.
                p = fill;
            }

            // Linear blend, e.g. progress 0.25 between completions 1 and 0.5 gives 0.875.
            scratch.completion = (1 - progress) * completion + progress * b.completion;
            scratch.setStrokeWidth((1-progress)*getStrokeWidth().get() + progress*b.getStrokeWidth().get());
            scratch.frame = Curve.blendColors(frame, b.frame, progress);
            
            scratch.fill = p;
            scratch.setClosed(closed);
            
            scratch.transform.manualOverride(Cartoon.blendCartoonTransforms(this, b, progress));

            // The closed flag cannot be blended, so it switches to b's value only past the halfway
            // point. At exactly 0.5 it keeps this Oval's value.
            if(progress > 0.5)
                scratch.setClosed(b.closed);
            
	    return scratch.paint(g);
        }
    }
    
    /**
    * Blends two ovals; used while tweening.
    *
    * @param a one of the ovals to blend
    * @param b the other oval to blend
    * @param progress how much of b to use; 1= b, 0=a
    */
    public void blendOvals(Oval a, Oval b, float progress)
        throws IllegalArgumentException
    {
        // Dropping the cached shape and bounds makes them rebuilt from the new bounds.
        recalculate();
        
        Point upperleft1 =  new Point(a.bounds.x, a.bounds.y);
	Point lowerright1 = new Point(a.bounds.x+a.bounds.width, a.bounds.y+a.bounds.height);
	Point upperleft2 =  new Point(b.bounds.x, b.bounds.y);
	Point lowerright2 = new Point(b.bounds.x+b.bounds.width, b.bounds.y+b.bounds.height);

	// Corners are blended separately and the rectangle is rebuilt with add(), so it stays
	// normalised even if the blended corners cross.
	bounds = new Rectangle(Curve.blendPoints(upperleft1,upperleft2,progress));
	bounds.add(Curve.blendPoints(lowerright1,lowerright2,progress));
    }

    /**
    * Determines whether or not two Ovals are equal. Ovals are equal if:
    * 
    * They have the same location, AND
    * They have the same type and color of frame and fill, AND
    * They have the same number and location of anchor points.
    */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Oval))
	    return false;
	Oval c = (Oval)obj;
	if(!c.bounds.equals(this.bounds))
	    return false;
        if(this.npoints != c.npoints)
	    return false;
	for(int a = 0; a < this.npoints; a++)
	{
	    if(this.xpoints[a] != c.xpoints[a])
		return false;
	    if(this.ypoints[a] != c.ypoints[a])
		return false;
	    if(!this.joint[a].equals(c.joint[a]))
		return false;
	}
    
    if(this.fill instanceof Color && c.fill instanceof Color)
    {
        if(!this.fill.equals(c.fill))
        {
            return false;
        }
    }
    else if(this.fill instanceof GradientPaint && c.fill instanceof GradientPaint)
    {
        GradientPaint g1 = (GradientPaint)this.fill;
        GradientPaint g2 = (GradientPaint)c.fill;
        if(!g1.getColor1().equals(g2.getColor1()))
        {
            return false;
        }
        if(!g1.getColor2().equals(g2.getColor2()))
        {
            return false;
        }
        if(!g1.getPoint1().equals(g2.getPoint1()))
        {
            return false;
        }
        if(!g1.getPoint2().equals(g2.getPoint2()))
        {
            return false;
        }
    }
    else if(this.fill instanceof FileTexturePaint && c.fill instanceof FileTexturePaint)
    {
        FileTexturePaint ftp1 = (FileTexturePaint)this.fill;
        FileTexturePaint ftp2 = (FileTexturePaint)c.fill;
        if(!ftp1.getName().equals(ftp2.getName()))
        {
            return false;
        }
    }
    else if(this.fill != c.fill)
    {
        return false;
    }
    
    if(this.completion != c.completion)
        return false;
    if(!this.transform.equals(c.transform))
        return false;
    
    if(!this.frame.equals(c.frame))
	    return false;
    if(this.getStrokeWidth().get() != c.getStrokeWidth().get())
	    return false;
    if(this.closed != c.closed)
	    return false;
    if(this.isLocked() != c.isLocked())
	    return false;
        return true;
    }

    /**
    * Checks to see if the oval contains the given point, using the
    * Curve implementation.
    *
    * @param p the point to check
    * @returns true if the point is contained in the Oval, false otherwise
    */
    public boolean contains(Point p) {
        return super.contains(p);
    }
    
    /**
    * Creates a standard 'getBounds()', in which the "upperleft-most" point
    * is referenced as an x and y value, and the width and length of the bounds
    * are referenced as well. The bounds of the shape are widened by the
    * stroke width and cached.
    */
    public Rectangle getBounds() {
	 
         if(cachedBounds != null)
             return cachedBounds;
        Rectangle r = getShape().getBounds();
        
        // Half the stroke lies outside the outline on each side. E.g. width 3 gives x-1 and
        // width+3, with the half truncated to an int.
        r.x -= (int)(getStrokeWidth().get()/2f);
        r.width += (int)(getStrokeWidth().get());
        r.y -= (int)(getStrokeWidth().get()/2f);
        r.height += (int)(getStrokeWidth().get());
        
        // Returned as is on later calls until cachedBounds is cleared.
        cachedBounds = r;
        return r;
    }
    
    /**
    * Updates and paints the Oval with new shape and possibly changed attributes.
    *
    * @param graphics the Graphics to paint into.
    */
    public Rectangle paint(Graphics graphics) 
    {

        Graphics2D g = (Graphics2D)graphics;
	AffineTransform oldT = g.getTransform();
	AffineTransform newT = new AffineTransform(oldT);
	// The Oval's transform is applied on top of the caller's transform, which is restored
	// afterwards along with the stroke.
	newT.concatenate(getCartoonTransform().get());
	
	g.setTransform(newT);
	
        Stroke oldS = g.getStroke();
	Shape guts = getShape();
	g.setPaint(fill);
	g.fill(guts);
	g.setColor(frame);
	g.setStroke(new BasicStroke(getStrokeWidth().get()));
	g.draw(guts);
	g.setTransform(oldT);
	g.setStroke(oldS);
	
	return getRealBounds().getBounds();
    }
    
    /**
    * Creates a shape object keeping the attributes of this Oval. Takes
    * completion into consideration.
    */
    public Shape getShape() {
        if(cachedShape != null)
            return cachedShape;
        // An exact completion of 1 is drawn as a full ellipse rather than an arc.
        if(completion == 1) {
            cachedShape = new Ellipse2D.Float(bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            if(closed) {
                // The arc is centred on 270 degrees, the bottom of the oval. E.g. completion 0.5
                // gives start 180 and extent 180, the lower half.
                cachedShape = new Arc2D.Float(bounds, 270f-(completion*180f), completion*360f, Arc2D.CHORD);
            } else {
                cachedShape = new Arc2D.Float(bounds, 270f-(completion*180f), completion*360f, Arc2D.OPEN);
            }
        }
        return cachedShape;
    }
}
