import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

/** A CartoonText object is used to display a paragraph formatted with
   a CartoonTextTransform.  It can paint itself.  CartoonText objects
   use TextLayout. */
public class CartoonText implements CartoonObject {

  /**
   * Marks a line break inside text. toString writes it as a backslash followed by n, and the
   * parsing constructor turns that back into this character.
   */
  public static final char separator = '\r';


  /** The transform applied to the text and its onScreen rectangle
      when painting. */
  CartoonTransform transform = new CartoonTransform();

  /** A value between zero and one describing how much of the
      paragraph is written on, only used if animation is used. */
  float completion = 1;


  /** Two states: locked or unlocked.  When locked, you can't edit
      it. */
  private boolean locked = false;

  /** This defines a simple bounding box. */
  Rectangle onScreen = new Rectangle(0, 0, 100, 100);

  /** Any of these can be null to signify no fill or no outline. */
  Color frame = new Color(0, 0, 0, 0);
  Color fill = Color.black;
  Color boxFill = new Color(0, 0, 0, 0);
  Color boxFrame = new Color(0, 0, 0, 0);


  /** Flags that tell which attributes apply to what parts of the
      text. */
  AttributeSequence attributes = new AttributeSequence(0, Font.decode("Arial-PLAIN-18"), Color.black, new CartoonTextTransform());

  /** The characters of the paragraph; separator marks line breaks. */
  String text = "";


  /** The thickness of the outline around the foreground text. */
  float frameWidth = 0;

  /** The thickness of the outline around the box area. */
  float boxFrameWidth = 0;


  /**
   * Shared instance reused by every call to paint(Graphics, CartoonObject, float). That method
   * holds its lock, so two blends never overwrite each other's fields.
   */
  public static CartoonText scratch = new CartoonText();

  public CartoonText() {}

  /**
   * Deep-copies the rectangle, transform and attributes so edits to the copy leave other
   * untouched. Colors are immutable, so they are shared.
   */
  public CartoonText(CartoonText other) {
    completion = other.completion;
    locked = other.locked;
    onScreen = new Rectangle(other.onScreen);
    text = other.text;
    transform = new CartoonTransform(other.transform);
    attributes = new AttributeSequence(other.attributes);
    frameWidth = other.frameWidth;
    frame = other.frame;
    fill = other.fill;
    boxFrame = other.boxFrame;
    boxFill = other.boxFill;
    boxFrameWidth = other.boxFrameWidth;
  }

  /**
   * Reads bracketed fields in the same order toString writes them: transform, completion, locked,
   * rectangle, frame, boxFill, boxFrame, frameWidth, boxFrameWidth, text, then attributes. Each
   * afterParentheses call consumes one field, so the steps cannot be reordered.
   */
  public CartoonText(String s, float version) throws Exception {
    s = s.substring(s.indexOf("CartoonText") + "CartoonText".length());
    transform = new CartoonTransform(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    completion = Cartoon.parseFloat(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    locked = Cartoon.parseBoolean(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    onScreen = Cartoon.parseRectangle(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    frame = Cartoon.parseColor(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    boxFill = Cartoon.parseColor(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    boxFrame = Cartoon.parseColor(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    frameWidth = Cartoon.parseFloat(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    boxFrameWidth = Cartoon.parseFloat(Cartoon.countParentheses(s,'[',']'));
    s = Cartoon.afterParentheses(s,'[',']');
    text = Cartoon.countParentheses(s,'[',']');
    s = Cartoon.afterParentheses(s,'[',']');
    attributes = new AttributeSequence(s);
		// Undoes toString's escapes: a\nb becomes "a" + separator + "b", \( and \) become
		// brackets and \\ a backslash; any other backslash stays as it is.
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
		  int k = text.charAt(i) == '\\' && i + 1 < text.length() ? "n()\\".indexOf(text.charAt(i + 1)) : -1;
		  if (k == -1) b.append(text.charAt(i));
		  else { b.append((separator + "[]\\").charAt(k)); i++; }
		}
		text = b.toString();
  }

  public String toString() {
    // Escapes backslashes, brackets and separators so the saved text stays on one line inside its
    // own brackets and can be parsed back.
    String text = this.text.replace("\\", "\\\\").replace("[", "\\(").replace("]", "\\)").replace(String.valueOf(separator), "\\n");
    return "[CartoonText" + transform + "[" +
      completion + "][" +
      locked + "]" +
      Cartoon.describeRectangle(onScreen) +
      Cartoon.describePaint(frame) +
      Cartoon.describePaint(boxFill) +
      Cartoon.describePaint(boxFrame) + "[" +
      frameWidth +  "][" +
      boxFrameWidth + "][" +
      text + "]" +
      attributes + "]";
  }

  public CartoonTransform getCartoonTransform() {
    return transform;
  }

  /** Two states, being locked and unlocked.  You can only edit
   *  it when unlocked.
   */
  public boolean isLocked() {
    return locked;
  }
  public void setLocked(boolean value) { locked = value; }

  /** A float between 0 and 1 used only if animation is needed.
   */
  public float getCompletion() { return completion; }
  /**
   * The visible prefix length depends on completion, so the layouts must be rebuilt.
   */
  public void setCompletion(float value) {
    cachedLayouts = null;
    completion = value;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof CartoonText)) return false;
    CartoonText other = (CartoonText)obj;
    if (completion != other.completion) return false;
    // Returns false when the locked flags differ.
    if ((!(locked)) == other.locked) return false;
    if (!(onScreen.equals(other.onScreen))) return false;
    if (!text.equals(other.text)) return false;
    if (!transform.equals(other.transform)) return false;
    if (!attributes.equals(other.attributes)) return false;
    if (frameWidth != other.frameWidth) return false;
    if ((frame == null) != (other.frame == null)) return false;
    if ((frame != null) && (!(frame.equals(other.frame)))) return false;
    if ((fill == null) != (other.fill == null)) return false;
    if ((fill != null) && (!(fill.equals(other.fill)))) return false;
    if ((boxFrame == null) != (other.boxFrame == null)) return false;
    if ((boxFrame != null) && (!(boxFrame.equals(other.boxFrame)))) return false;
    if ((boxFill == null) != (other.boxFill == null)) return false;
    if ((boxFill != null) && (!(boxFill.equals(other.boxFill)))) return false;
    if (boxFrameWidth != other.boxFrameWidth) return false;
    return true;
  }

  /** True iff p is within this CartoonObject's write-on area. */
  public boolean contains(Point p) {
    return onScreen.contains(p);
  }

  /** Encompasses the entire paragraph. */
  public Rectangle getBounds() {
    return new Rectangle(onScreen);
  }

  public void assignAttributes(int start, int end, Font f, Color c, CartoonTextTransform t) {
    attributes.assign(start, end, f, c, t);
    cachedLayouts = null;
  }

  /**
   * Removes the character just before where, the way backspace does. For "abc", delete(2) gives
   * "ac". A where of 0 or less changes nothing, and a where past the end removes the last
   * character.
   */
  public void delete(int where) {
    if (where >= text.length()) where = text.length();
    if (where <= 0) return;
    text = text.substring(0,where-1) + text.substring(where,text.length());
    attributes.increment(where-1,-1);
    cachedLayouts = null;
  }

  /**
   * A where at or past the end appends c.
   */
  public void insert(char c, int where) {
    if (where < text.length())
      text = text.substring(0,where) + c + text.substring(where,text.length());
    else
      text += c;
    attributes.increment(where,1);
    cachedLayouts = null;
  }

  /**
   * Replaces the characters from a up to b with c. Both bounds are clamped to the text.
   */
  public void replace(int a, int b, char c) {
    a = Math.max(a,0);
    b = Math.min(b,text.length());
    text = text.substring(0,a) + c + text.substring(b,text.length());
    attributes.increment(a,1-(b-a));
    cachedLayouts = null;
  }

  public boolean isEmpty() {
    return text.length() == 0;
  }

  /**
   * Removes the characters from a up to b, clamped to the text.
   */
  public void delete(int a, int b) {
    a = Math.max(a,0);
    b = Math.min(b,text.length());
    text = text.substring(0,a) + text.substring(b,text.length());
    attributes.increment(a,a-b);
    cachedLayouts = null;
  }

  /** Paints the background of this CartoonObject. */
  public void paintBackground(Graphics graphics) {
    // The object's transform is applied on top of the caller's. Both the transform and the stroke
    // are restored afterwards.
    Graphics2D g = (Graphics2D)graphics;
    AffineTransform oldT = g.getTransform();
    AffineTransform newT = new AffineTransform(oldT);
    newT.concatenate(getCartoonTransform().get());
    Stroke oldS = g.getStroke();
    g.setTransform(newT);
    g.setPaint(boxFill);
    g.fill(getBounds());
    g.setPaint(boxFrame);
    g.setStroke(new BasicStroke(boxFrameWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER));
    g.draw(getBounds());
    g.setStroke(oldS);
		g.setTransform(oldT);
  }

  /** Paint the actual text.  A (possibly fake) frame rectangle, not
      actually drawn, defines the space within which the text can be
      drawn. */
  public void paintForeground(Graphics graphics) {

    Graphics2D g = (Graphics2D)graphics;

    AffineTransform oldT = g.getTransform();
    AffineTransform newT = new AffineTransform(oldT);
    newT.concatenate(getCartoonTransform().get());
    g.setTransform(newT);

    if (text.length() > 0) {

      // Left-to-right lines start at x = 0. Right-to-left lines are right-aligned inside the
      // 4-pixel margins on each side.
      float x = 0;
      float y = 0;

      Stroke oldS = g.getStroke();
      TextLayout[] array = getLayouts(g);
      g.setStroke(new BasicStroke(frameWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER));

      for(int i=0; i < array.length; i++) {

        if (!array[i].isLeftToRight()) {
          x = onScreen.width - 8 - array[i].getAdvance();
        } else x = 0;

        // Moves y down to this line's baseline.
        y += array[i].getAscent();

				// Stops at the first line whose descent would cross the bottom of the box. Setting
				// i ends the loop.
				if (y+array[i].getDescent() > onScreen.height) i = array.length;
				else {

					// The outline is moved by the same x as the text.
					Shape shape = AffineTransform.getTranslateInstance(x, 0).createTransformedShape(array[i].getOutline(getTextTransform(y)));

					// Draw the array[i].
					array[i].draw(g, onScreen.x+4+x, onScreen.y+4+y);

					if (frame != null) {

						// Outline the array[i] with a thin stroke.
						g.setPaint(frame);
						g.draw(shape);
					}

					// The next line starts below this line's descent plus leading.
					y += array[i].getDescent() + array[i].getLeading();
				}
      }
      g.setStroke(oldS);
    }
    g.setTransform(oldT);
  }

  /** Paints this as a composition of paintBackground and
      paintForeground */
  public Rectangle paint(Graphics graphics) {
 
    paintBackground(graphics);
    paintForeground(graphics);
    return onScreen;
  }

  /**
   * Translation used for outlines. It matches the 4-pixel inset used when the text is drawn.
   */
  public AffineTransform getTextTransform(float extraHeight) {
    return AffineTransform.getTranslateInstance(onScreen.x+4, onScreen.y+4+extraHeight);
  }

  public TextLayout[] getLayouts(Graphics2D g) {
    return getLayouts(g.getFontRenderContext());
  }

  /**
   * Reused scratch list, cleared before each use.
   */
  Vector parts = new Vector();
  /**
   * Cleared by every edit to the text, attributes or completion.
   */
  TextLayout[] cachedLayouts = null;
  /**
   * A layout of a single space, so empty text still has a line height. It is built once.
   */
  TextLayout[] emptyLayout = null;

  public TextLayout[] getLayouts(FontRenderContext frc) {

    // Only the written-on prefix is laid out. For example, completion 0.5 on 11 characters gives 5
    // characters.
    String text = this.text.substring(0,(int)(completion*this.text.length()));

    if (frc == null)
      return new TextLayout[0];
    else if (text.length() == 0) {
      if (emptyLayout == null) {
				emptyLayout = new TextLayout[1];
				emptyLayout[0] = new TextLayout(new AttributedString(" ").getIterator(), frc);
      }
      return emptyLayout;
    } else {
      // The cache is returned whatever frc is passed.
      if (cachedLayouts != null) return cachedLayouts;

      String rest = text;
      parts.clear();
      // Splits on separator. Each separator is replaced by a trailing space, so every line keeps
      // its original character count and handledText stays aligned with attribute offsets. For
      // example, "ab\rcd" gives "ab " and "cd". A trailing separator adds no empty last line.
      while(rest.length() > 0) {
				if (rest.indexOf(separator) != -1) {
					parts.add(rest.substring(0,rest.indexOf(separator))+" ");
					rest = rest.substring(rest.indexOf(separator)+1);
				} else {
					parts.add(rest);
					rest = "";
				}
      }

      String[] lines = new String[parts.size()];
      lines = (String[])parts.toArray(lines);
      parts.clear();
      int handledText = 0;

      for(int i=0; i < lines.length; i++) {
        // Attributes are looked up at this line's offset within the whole text.
        AttributedCharacterIterator aci = attributes.createAttributedString(lines[i],handledText).getIterator();
        LineBreakMeasurer lbm = new LineBreakMeasurer(aci,frc);
        lbm.setPosition(0);
        while (lbm.getPosition() < lines[i].length()) {
          // Wraps to the box width minus both 4-pixel margins, never below zero.
          parts.add(lbm.nextLayout(Math.max(onScreen.width-8,0)));
        }
        handledText += lines[i].length();

      }
      TextLayout[] layouts = new TextLayout[parts.size()];
      cachedLayouts = (TextLayout[])parts.toArray(layouts);
      return cachedLayouts;
    }
  }

  /** Paint something in between this and other.  0 gives this, 1 gives
      other. */
  public Rectangle paint(Graphics graphics, CartoonObject other, float progress) {

    synchronized (scratch) {
  
      Graphics2D g = (Graphics2D)graphics;

      // other must be a CartoonText, or the cast throws.
      CartoonText c = (CartoonText)other;

      scratch.boxFill = Curve.blendColors(boxFill, c.boxFill, progress);
      scratch.boxFrame = Curve.blendColors(boxFrame, c.boxFrame, progress);
      scratch.boxFrameWidth = (1-progress)*boxFrameWidth + progress*c.boxFrameWidth;

      scratch.frameWidth = (1-progress)*frameWidth + progress*c.frameWidth;

      // Adding 0.5 before truncating rounds to the nearest integer. For example, x 10 to 15 at
      // progress 0.5 gives 12.5 + 0.5, which is 13.
      scratch.onScreen.x = (int)((1-progress)*onScreen.x + progress*c.onScreen.x + 0.5f);
      scratch.onScreen.y = (int)((1-progress)*onScreen.y + progress*c.onScreen.y + 0.5f);
      scratch.onScreen.width = (int)((1-progress)*onScreen.width + progress*c.onScreen.width + 0.5f);
      scratch.onScreen.height = (int)((1-progress)*onScreen.height + progress*c.onScreen.height + 0.5f);

      scratch.completion = (1-progress)*completion + progress*c.completion;

      scratch.fill = Curve.blendColors(fill, c.fill, progress);
      scratch.frame = Curve.blendColors(frame, c.frame, progress);

      scratch.transform.manualOverride(Cartoon.blendCartoonTransforms(this, c, progress));

      // Draw background;  attributes don't apply here.
			scratch.paintBackground(g);

      try { // Transform text?

				// Thrown to fall through to the crossfade below when the texts differ.
				if (!text.equals(c.text)) 
	  			throw new Exception("Text not the same.");

				scratch.text = text;
				// Attributes are interpolated only when both objects show identical text.
				scratch.attributes = scratch.attributes.transformTo(attributes,c.attributes,progress);
				scratch.cachedLayouts = null;

				scratch.paintForeground(g);

			} catch (Exception e) { // If the text is not the same, paint it seperately.

				Composite oldComposite = g.getComposite();

	  		scratch.text = text;
	  		scratch.attributes = attributes;
	  		// Crossfade: this text is drawn at alpha 1 - progress and other's text at alpha
	  		// progress.
	  		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1f-progress));
	  		scratch.cachedLayouts = null;

	  		scratch.paintForeground(g);

	  		scratch.text = c.text;
	  		scratch.attributes = c.attributes;
	  		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,progress));
	  		scratch.cachedLayouts = null;

	  		scratch.paintForeground(g);

	  		// Gives scratch a fresh sequence so it no longer refers to c's attributes.
	  		scratch.attributes = new AttributeSequence();
	  		g.setComposite(oldComposite);
			}
			// This rectangle belongs to scratch and is overwritten by the next blend.
			return scratch.onScreen;
		}
  }

  /** No resources to dispose of. */
  public void dispose() {}

  public Object clone() {
    return new CartoonText(this);
  }

  /**
   * Moves both the transform anchor and the box.
   */
  public void translate(int dx, int dy) {
    transform.translate(dx,dy);
    translateWithoutAnchor(dx,dy);
  }

  /** This does the same thing as translate, except only the onScreen
      rectangle is moved, not the CartoonTransform. */
  public void translateWithoutAnchor(int dx, int dy) {
    onScreen.translate(dx,dy);
  }

  public void setBounds(Rectangle r) {
    onScreen = new Rectangle(r);
    // The lines wrap to the new width.
    cachedLayouts = null;
  }

  /**
   * Reused buffer. getMatrix fills it as m00, m10, m01, m11, m02, m12.
   */
  private double[] atm = new double[6];

  /** Return the bounds claiming that the faux transform is real. */
  public Polygon getRealBounds() {
    getCartoonTransform().get().getMatrix(atm);
    Rectangle b = getBounds();
    // Corners run top-left, top-right, bottom-right, bottom-left. For example, a scale of 2 plus a
    // shift of 10 maps a rectangle (1,1,2,2) to x values 12, 16, 16, 12.
    int[] xpoints = {(int)Math.round(atm[0]*b.x+atm[2]*b.y+atm[4]),
                     (int)Math.round(atm[0]*(b.x+b.width)+atm[2]*b.y+atm[4]),
                     (int)Math.round(atm[0]*(b.x+b.width)+atm[2]*(b.y+b.height)+atm[4]),
                     (int)Math.round(atm[0]*b.x+atm[2]*(b.y+b.height)+atm[4])};
    int[] ypoints = {(int)Math.round(atm[1]*b.x+atm[3]*b.y+atm[5]),
                     (int)Math.round(atm[1]*(b.x+b.width)+atm[3]*b.y+atm[5]),
                     (int)Math.round(atm[1]*(b.x+b.width)+atm[3]*(b.y+b.height)+atm[5]),
                     (int)Math.round(atm[1]*b.x+atm[3]*(b.y+b.height)+atm[5])};
    return new Polygon(xpoints,ypoints, 4);
  }

  /** Undoes the fake transform that just applied. */
  public void setRealBounds(Polygon r) {
    try {
      // Maps the polygon back through the inverse transform and keeps its bounding box. If the
      // transform cannot be inverted, the polygon's own bounds are used.
      Rectangle target = getCartoonTransform().get().createInverse().createTransformedShape(r).getBounds();
      setBounds(target);
    } catch (Exception e) {
      setBounds(r.getBounds());
    }
  }

  public Point getLocation() {
    // The centre, using integer division. A width of 5 puts it 2 pixels right of x.
    return new Point(onScreen.x+onScreen.width/2,onScreen.y+onScreen.height/2);
  }

  public void setLocation(Point p) {
    onScreen.x = p.x - onScreen.width/2;
    onScreen.y = p.y - onScreen.height/2;
  }

  /** Returns a Rectangle equal to getBounds() */
  public Shape getShape() {
    return getBounds();
  }
}
