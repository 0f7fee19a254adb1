/*
 * Holds a group of cartoon members under one group transform, with the members' coordinates local
 * to the group. The group can be read from a bracketed text form and written back with toString.
 * paint draws the members with the group's completion split across them, and the three-argument
 * paint morphs it member by member into a matching group. shape is the union of the members'
 * transformed shapes; setBounds and setRealBounds rebuild it with createShape, while
 * translateWithoutAnchor shifts it in place. cachedBounds holds the union of member bounds, and
 * the mutators that move members clear it.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.Vector;

	public class CartoonGroup implements CartoonObject {
		/**
		 * Maps group-local coordinates, where members live, to drawing coordinates; paint
		 * concatenates it onto the Graphics transform and getRealBounds maps corners through it.
		 */
		CartoonTransform transform = new CartoonTransform();
		/**
		 * Member order sets which slice of the completion each member gets and which members are
		 * paired in a morph.
		 */
		Vector objs = new Vector();
		
		public Shape getShape() {
			return shape;
		}
		
		public CartoonTransform getCartoonTransform() {
			return transform;
		}
		
		private float completion = 1;
		
		public float getCompletion() {
			return completion;
		}
		
		public void setCompletion( float f ) {
			completion = f;
			cachedBounds = null;
		}
		
		private boolean locked = false;
		
		/**
		 * Writes the header in the order the version 1.35 and later branch of the string
		 * constructor reads it: transform, completion, locked flag, then each member's own text.
		 */
		public String toString() {
			String s = "[CartoonGroup"+transform+"["+completion+"]"+"["+isLocked()+"]";
			for ( int i=0; i < objs.size(); i++ ) 
				s += ((CartoonObject)objs.elementAt(i)).toString();
			s += "]";
			
			return s;
		}
		
		/**
		 * Each header field is read with countParentheses, and the reader moves past it with
		 * afterParentheses.
		 */
		public CartoonGroup( String s, float version ) throws Exception {
			try {
				if ( s.charAt(0) == '[' )
					s = Cartoon.countParentheses(s,'[',']');
					
				// Text that does not start with the keyword falls to the catch below and surfaces
				// as a load failure.
				if ( s.indexOf("CartoonGroup") != 0 ) throw new Exception();
				
				// Files older than 1.35 store rotation, optional completion and anchor instead of a full transform.
				if ( version < 1.35f ) {
					double rotation = Cartoon.parseDouble(Cartoon.countParentheses(s, '[', ']'));
					s=Cartoon.afterParentheses(s, '[', ']');
					
					// Completion is optional here: if parsing fails, completion stays 1 and s is
					// not advanced, so the same bracket is then read as the anchor.
					try {
						completion = Float.parseFloat(Cartoon.countParentheses(s, '[', ']'));
						s=Cartoon.afterParentheses(s, '[', ']');
					}
					catch ( Exception e ) {
					}
					
					Point anchor = Cartoon.parsePoint(Cartoon.countParentheses(s, '[', ']'));
					
					transform = new CartoonTransform( anchor, rotation );
				}
				else {
					transform = new CartoonTransform( Cartoon.countParentheses(s, '[', ']') );
					s=Cartoon.afterParentheses(s, '[', ']');
					completion = Float.parseFloat(Cartoon.countParentheses(s, '[', ']'));
					s=Cartoon.afterParentheses(s, '[', ']');					
					setLocked(Cartoon.parseBoolean(Cartoon.countParentheses(s, '[', ']')));
				}
				
				
				// Skips the last header bracket (the anchor in the old layout, the locked flag in
				// the new one), so the loop sees only members.
				s=Cartoon.afterParentheses(s, '[', ']');
							
				// Each pass consumes one bracket; a keyword matching none of the five member types
				// is skipped without error.
				while (s.length()>0) {
					String keyword = Cartoon.countParentheses(s, '[', ']');
				
					if (keyword.indexOf("CartoonImage")==0)
						objs.add (new CartoonImage(keyword,false, version));
					else if (keyword.indexOf("Oval")==0)
						objs.add (new Oval(keyword, version));
					else if (keyword.indexOf("Curve")==0)
						objs.add (new Curve(keyword, version));
						else if (keyword.indexOf("CartoonGroup")==0)
						objs.add (new CartoonGroup(keyword, version));
					else if (keyword.indexOf("CartoonText")==0)
						objs.add (new CartoonText(keyword, version));
					s=Cartoon.afterParentheses(s, '[', ']');
				}
			}
			catch (Exception e) {
				// Any failure, including one inside a nested member, is rethrown as this single
				// generic exception.
				e.printStackTrace();
				throw new Exception(
					"Failed to load group object.  File probably corrupted.");
			}
			createShape();
		}
		
		/**
		 * Members are copied through their own clone(), and the transform and shape area are
		 * copied, so the copy holds its own member objects.
		 */
		public CartoonGroup(CartoonGroup cartoongroup) {
			for ( int i = 0; i < cartoongroup.objs.size(); i++ )
				objs.add(((CartoonObject)cartoongroup.objs.elementAt(i)).clone());
			
			setCompletion(cartoongroup.getCompletion());
			transform = new CartoonTransform(cartoongroup.transform);
			
			shape = (Area) cartoongroup.shape.clone();
			
			setLocked(cartoongroup.isLocked());
		}
		
		public int size() { return objs.size(); }
		
		/**
		 * An out-of-range index returns null rather than throwing.
		 */
		public CartoonObject getCartoonObject(int i) {
			if (i<size() && i>=0)
				return (CartoonObject) objs.elementAt(i);
			else
				return null;
		}

		/**
		 * Null entries are dropped, so size() equals the number of non-null entries; completion
		 * stays 1 and transform keeps its default-constructed value.
		 */
		public CartoonGroup(CartoonObject[] o) {
			int count=0;
			for (int i=0; i<o.length; i++)
				if (o[i] != null)
					count++;
			
			CartoonObject[] members = new CartoonObject[count];
			count=0;
			for (int i=0; i<o.length; i++)
				if (o[i] != null) {
					members[count] = o[i];
					count++;
				}
			
			for (int i=0; i<members.length; i++)
				objs.add(members[i]);
			
			createShape();
		}
		
		/**
		 * Union of the members' shapes, each passed through its own member transform, so it is in
		 * group-local coordinates and excludes the group transform.
		 */
		Area shape = new Area();
		
		public void createShape() {
			// Reset first so repeated calls rebuild the union instead of adding to stale areas.
			shape.reset();
			for (int i=0; i<objs.size(); i++) {
				CartoonObject cobj = (CartoonObject) objs.elementAt(i);
				
				Area a = new Area(cobj.getCartoonTransform().get().createTransformedShape(cobj.getShape()));
				shape.add(a);
			}
		}
		
		/**
		 * Members are compared pairwise in order, so the same members in a different order are
		 * unequal.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof CartoonGroup)) return false;
			
			CartoonGroup g = (CartoonGroup) o;
			if (g.objs.size() != objs.size()) return false;
			
			for (int i=0; i<objs.size(); i++)
				if (!(objs.elementAt(i).equals(g.objs.elementAt(i)))) return false;
				
			if (!transform.equals(g.transform)) return false;
			if (g.getCompletion() != getCompletion()) return false;
			if (g.isLocked() != isLocked()) return false;
			return true;
		}
		
		public boolean isLocked() { return locked ; }
		public void setLocked(boolean b) { locked=b; }

		/**
		 * The point goes through Cartoon.getInverseTransformedPoint with this group, then is
		 * tested against each member; the first hit returns true.
		 */
		public boolean contains(Point p) {
			p = Cartoon.getInverseTransformedPoint(p, this);
			
			for (int i=0; i<objs.size(); i++)
				if ( ((CartoonObject)objs.elementAt(i)).contains(p) )
					return true;
			
			return false;
		}
			
		/**
		 * Cleared by setCompletion, setLocation, translate, setBounds and setRealBounds; changing
		 * a member directly through getCartoonObject does not clear it.
		 */
		Rectangle cachedBounds = null;
		
		public Rectangle getBounds() { 
			if (cachedBounds == null)
				cachedBounds = calculateBounds();
		
			return cachedBounds;
		}
		
		/**
		 * Unions each member's real bounding box, in group-local coordinates; e.g. members at
		 * (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
		 */
		public Rectangle calculateBounds() {
			Rectangle r=null;
			
			// An empty group has empty bounds at the origin.
			if (objs.size()<1) return new Rectangle();
			
			for (int i=0; i<objs.size(); i++) {
				Rectangle r2 = ((CartoonObject)objs.elementAt(i)).getRealBounds().getBounds();
				
				if (r==null)
					r = r2;
				else
					r = r.union(r2);

			}
			
			return r;
		}
		
		public Point getLocation() {
			Rectangle r = getBounds();
			// Centre with integer division: bounds (0,0,30,15) give (15,7).
			return new Point(r.x+r.width/2, r.y+r.height/2);
		}

		public void setLocation(Point p) {
			Point p2 = getLocation();
			// Only members move; the group transform is left as it is, unlike translate.
			translateWithoutAnchor(p.x-p2.x, p.y-p2.y);
			
			cachedBounds = null;
		}
		
		private double[] matrix = new double[6];
		
		public Polygon getRealBounds() {
			// getMatrix fills {m00, m10, m01, m11, m02, m12}, so below x' = m00*x + m01*y + m02
			// and y' = m10*x + m11*y + m12.
			getCartoonTransform().get().getMatrix(matrix);
			
			Rectangle b = getBounds();
			
			// Corners in the order top-left, top-right, bottom-right, bottom-left, each rounded; a
			// pure translation by (5,3) of bounds (0,0,10,10) gives (5,3), (15,3), (15,13),
			// (5,13).
			int[] xpoints = {
				(int) Math.round(matrix[0]*b.x + matrix[2]*b.y + matrix[4]),
				(int) Math.round(matrix[0]*(b.x+b.width) + matrix[2]*b.y + matrix[4]),
				(int) Math.round(matrix[0]*(b.x+b.width) + matrix[2]*(b.y+b.height) + matrix[4]),
				(int) Math.round(matrix[0]*b.x + matrix[2]*(b.y+b.height) + matrix[4])
			};
			
			int[] ypoints = {
				(int) Math.round(matrix[1]*b.x + matrix[3]*b.y + matrix[5]),		
				(int) Math.round(matrix[1]*(b.x+b.width) + matrix[3]*b.y+matrix[5]),
				(int) Math.round(matrix[1]*(b.x+b.width) + matrix[3]*(b.y+b.height)+matrix[5]),
				(int) Math.round(matrix[1]*b.x + matrix[3]*(b.y+b.height)+matrix[5])
			};
			
			return new Polygon(xpoints, ypoints, 4);
		}
		
		public void setBounds(Rectangle r) {
			// Takes the member quadrilaterals before any member is changed.
			setBounds(r,getMembersBounds());
		}
		
		/**
		 * orig needs at least size() entries with four points each; big is read before members
		 * change, and a zero-width or zero-height current box makes transferPoint divide by zero
		 * and throw.
		 */
		public void setBounds(Rectangle r, Polygon[] orig) {
			Rectangle big = getBounds();
			
			Polygon small=null;
			for (int i=0; i<size(); i++) {
				small = orig[i];
				
				Polygon mapped = new Polygon();
				
				mapped.addPoint(
				transferPoint(new Point(small.xpoints[0], small.ypoints[0]), big, r).x,
				transferPoint(new Point(small.xpoints[0], small.ypoints[0]), big, r).y
				);
				
				mapped.addPoint(
				transferPoint(new Point(small.xpoints[1], small.ypoints[1]), big, r).x,
				transferPoint(new Point(small.xpoints[1], small.ypoints[1]), big, r).y
				);
				
				mapped.addPoint(
				transferPoint(new Point(small.xpoints[2], small.ypoints[2]), big, r).x,
				transferPoint(new Point(small.xpoints[2], small.ypoints[2]), big, r).y
				);
				
				mapped.addPoint(
				transferPoint(new Point(small.xpoints[3], small.ypoints[3]), big, r).x,
				transferPoint(new Point(small.xpoints[3], small.ypoints[3]), big, r).y
				);
				
				// Each member receives its four corners rescaled from the old group box into r.
				getCartoonObject(i).setRealBounds(mapped);
			}
			
			cachedBounds = null;
			createShape();
		}
		
		public Polygon[] getMembersBounds() {
			Polygon[] r = new Polygon[size()];
			for (int i=0; i<r.length; i++)
				r[i] = getCartoonObject(i).getRealBounds();
				
			return r;
		}
		
		/**
		 * Maps a point proportionally from old to target with integer division. Example: old x=0,
		 * width 100; target x=10, width 50; p.x=30 gives 30*50/100+10 = 25.
		 */
		public Point transferPoint(Point p, Rectangle old, Rectangle target) {
			return new Point(
		( ((p.x-old.x)*target.width/old.width ) + target.x),
		( ((p.y-old.y)*target.height/old.height) + target.y)
		);
		}
		
		/**
		 * r is in drawing coordinates; its inverse-mapped bounding box is the local target. If
		 * inversion fails, r's own box is used as if it were already local.
		 */
		public void setRealBounds(Polygon r) {
		try{
			Rectangle target = getCartoonTransform().get().createInverse().createTransformedShape(r).getBounds();
			setBounds(target);
			}
			catch (Exception e) {
				setBounds(r.getBounds());
			}
			cachedBounds = null;
			createShape();
		}
		
		public Rectangle paint(Graphics g) {
			AffineTransform oldt = ((Graphics2D)g).getTransform();
			AffineTransform newt = new AffineTransform(oldt);
			newt.concatenate(getCartoonTransform().get());
			((Graphics2D)g).setTransform(newt);
			
			// Each member gets an equal slice of the group's completion.
			for (int i=0; i<objs.size(); i++) {
				CartoonObject member = (CartoonObject) objs.elementAt(i);
				
				float oldcompletion = member.getCompletion();
				
				// Member i owns the slice [i/n, (i+1)/n]. With 4 members and completion 0.6,
				// members 0 and 1 get 1, member 2 gets (0.6-0.5)/0.25 = 0.4, and member 3 gets 0.
				float start = (float) i/objs.size();
				float end = (float) (i+1)/objs.size();
				
				float virtualCompletion = 0;
				
				if (getCompletion() >= end)
					virtualCompletion = 1;
				else if (getCompletion() <= start)
					virtualCompletion = 0;
				else {
					virtualCompletion = (getCompletion()-start)/(end-start);
				}
				
				// The member's own completion is scaled for this draw only and restored right
				// after painting.
				member.setCompletion(oldcompletion * virtualCompletion);
				
				member.paint(g);
				member.setCompletion(oldcompletion);
			}
			
			((Graphics2D)g).setTransform(oldt);
			
			// Group bounds are mapped through the group transform only, not through the Graphics
			// transform in place before this call.
			return getRealBounds().getBounds();
		}
		
		/** Morph between this and g2.  If g2 is not a group with matching members, just show this or g2 depending on completion.*/
		public Rectangle paint(Graphics g, CartoonObject g2, float completion) {
			// A non-group, a different member count or a class mismatch at any position falls back
			// to primitivePaint.
			if (!(g2 instanceof CartoonGroup))
				return primitivePaint(g,g2, completion);
				
			CartoonGroup g1 = (CartoonGroup) g2;
				
			if (g1.objs.size() != objs.size())
				return primitivePaint(g,g2,completion);

			for (int i=0; i<objs.size(); i++)
				if (!(objs.elementAt(i).getClass().equals(g1.objs.elementAt(i).getClass())))
					return primitivePaint(g, g1, completion);

			
			AffineTransform oldt = ((Graphics2D)g).getTransform();
			AffineTransform newt = new AffineTransform(oldt);
				
			
			// The blended group transform for this completion is applied on top of the incoming
			// Graphics transform.
			newt.concatenate(Cartoon.blendCartoonTransforms(this, g1, completion));
			((Graphics2D)g).setTransform(newt);
			
			Rectangle max = null;
			
			for (int i=0; i<objs.size(); i++) {
				CartoonObject member = (CartoonObject) objs.elementAt(i);
				CartoonObject otherMember = (CartoonObject) g1.objs.elementAt(i);
				
				float oldcompletion = member.getCompletion();
				float otherOldCompletion = otherMember.getCompletion();
				
				float start = (float) i/objs.size();
				float end = (float) (i+1)/objs.size();
				
				float virtualCompletion = 0;
				
				// Group completion is interpolated linearly, e.g. 0.2 and 1.0 at completion 0.5
				// give 0.6, and is then sliced as in paint.
				float groupCompletion = (1-completion)*(getCompletion()) + (completion)*(g1.getCompletion());
				
				if (groupCompletion >= end)
					virtualCompletion = 1;
				else if (groupCompletion <= start)
					virtualCompletion= 0 ;
				else {
					virtualCompletion = (groupCompletion-start)/(end-start);
				}
				
				member.setCompletion(oldcompletion * virtualCompletion);
				// Both paired members are scaled by the same slice factor and restored after the
				// morph draw.
				otherMember.setCompletion(otherOldCompletion * virtualCompletion);

				Rectangle out = member.paint(g,otherMember, completion);
			
				if (max == null)
					max = out;
				else
					max = max.union(out);
			
				member.setCompletion(oldcompletion);
				otherMember.setCompletion(otherOldCompletion);
			}

			((Graphics2D)g).setTransform(oldt);
			
			// A morph of empty groups reports an empty rectangle; otherwise the members' rectangle
			// is mapped through the blended group transform, as paint maps it through its own.
			if (max == null) max = new Rectangle();
			else max = Cartoon.blendCartoonTransforms(this, g1, completion).createTransformedShape(max).getBounds();
			
			return max;
		}
		
		/**
		 * Hard switch: below 0.5 this group is drawn, and from 0.5 up g2 is drawn.
		 */
		public Rectangle primitivePaint(Graphics g, CartoonObject g2, float completion) {
			if (completion < .5f)
				return paint(g);
			else
				return g2.paint(g);
		}
		
		public void dispose() {
			// Forwards dispose to each member.
			for ( int i=0; i<objs.size(); i++ )
				((CartoonObject)objs.elementAt(i)).dispose();
		}
		
		public Object clone() {
			return new CartoonGroup(this);
		}
		
		// Moves the members and the group's transform.
		public void translate(int x, int y) {
			translateWithoutAnchor(x,y);
			transform.translate(x,y);
			
			cachedBounds = null;
		}
		
		/**
		 * Moves members in local coordinates and shifts shape by the same offset instead of
		 * rebuilding it; the group transform stays unchanged.
		 */
		public void translateWithoutAnchor(int x, int y) {
			for (int i=0; i<objs.size(); i++) {
				((CartoonObject) objs.elementAt(i)).translate(x,y);
			}
			
			cachedBounds = null;
			shape.transform(AffineTransform.getTranslateInstance(x,y));
		}
	}
