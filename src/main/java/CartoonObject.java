import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
An object that can be drawn in a cartoon.

@see CartoonTransform
*/
public interface CartoonObject {

  /**
     Gets that time, as a number between 0 and 1, when this object is completely on its destination.
     */
  public float getCompletion();

  /** Sets the completion time of this CartoonObject.
     @see #getCompletion
     @param completion a number between 0 and 1 describing how far along in the duration of this CartoonObject the image is complete.
     */
  public void setCompletion(float completion);

  /**
   * Declaring equals here adds no obligation, since every class already inherits it from Object.
   */
  public boolean equals(Object o);

  /** Whether this coordinate is contained within the bounds of the CartoonObject.
   */
  public boolean contains(Point p);

  public Rectangle getBounds();

  public Rectangle paint(Graphics g);

  /** Used to paint the CartoonObject with another CartoonObject fading in or out. */
  public Rectangle paint(Graphics g,CartoonObject comingIn,float completionTime);

  public void dispose();

  /**
   * Public here, so an implementing class must declare a public clone; the protected one inherited
   * from Object does not satisfy it.
   */
  public Object clone();

  /** Gets the CartoonTransform that partially describe the way this object should be drawn. */
  public CartoonTransform getCartoonTransform();

  public void translate(int deltaX,int deltaY);

  /** Translates this object without moving its anchor. */
  public void translateWithoutAnchor(int x, int y);

  public void setBounds(Rectangle newBounds);

  public Polygon getRealBounds();

  public void setRealBounds(Polygon poly);

  public Point getLocation();

  public void setLocation(Point p);

  public Shape getShape();

  public boolean isLocked();

  public void setLocked(boolean locked);
  }
