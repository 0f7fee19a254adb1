import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Editor for a CartoonImage. It shows the image scaled to fit and lets the user drag the offscreen
 * rectangle or one of its corner nodes. A nested panel edits the magnification. newOffscreen is
 * kept in image pixels.
 */
public class CartoonImagePanel extends EditingPanel implements MouseListener, MouseMotionListener {
  /** The accessor to this panel's magnification field, used by scalePanel */
  Accessor scaleAccessor;
  /**
   * Display limits. Larger images are shrunk to fit MAX_WIDTH by MAX_HEIGHT, and images with both
   * sides under MIN_SIDE are enlarged.
   */
  final static int MAX_WIDTH = 500;
  final static int MAX_HEIGHT = 400;
  final static int MIN_SIDE = 100;

  /** The JPanel that actually displays the image. */
  JPanel imageContainer; 
  CartoonImage ctnImg;
  Image img;
  JPanel container;
  Rectangle newOffscreen;

  /** The location of the offscreen rectangle when a drag begins. */
  Rectangle tempR;
  
  /** Which node of the offscreen rectangle is being dragged about.  Possible values:  -1 ==> No node, 0 ==> upper
      left node, etc etc going clockwise. */
  int whichNode = -1;

  /** The panel responsible for adjusting the scale/magnification. */ 
  EditingPanel scalePanel;

  /** This is the scale/magnification of the image.  It can in turn be edited by the scalePanel. */
  public Scale magnification = new Scale();

  /** Where the mouse was located last time it was pressed. */
  public Point clickLoc;
  
  /** Whether we're about to drag the rectangle around or not.  */
  boolean dragging;
  
  /**
   * On-screen pixels per image pixel. Painting multiplies by it and mouse handling divides by it.
   */
  double scale;
  int imgHeight,imgWidth;

  /** Default constructor. */
  public CartoonImagePanel() {}

  /** Creates the panel and loads its data.
      @param depth the number of parents deep this editing panel is.
      @param publicAccess this class enables other EditingPanels to talk.
      @param parent the EditingPanel that signaled the creation of this EditingPanel.
      @param accessor the Accessor for the CartoonImage this panel will alter. */
  public CartoonImagePanel(int depth, final PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
    assignBasics(depth, publicAccess, parent, accessor);

    // Paints in on-screen pixels: the image at display size, four corner handles, then a
    // translucent shade outside the offscreen rectangle.
    imageContainer = new JPanel() {
      Border border = LineBorder.createBlackLineBorder();
      public void paint(Graphics g) {
        setBorder(border);
        super.paint(g);
        if (img==null) return;
        g.drawImage(img,0,0,imgWidth,imgHeight,null);
        g.setColor(Color.white);
        Rectangle scaled = new Rectangle(newOffscreen);
        // Rectangle fields are ints, so each *= truncates; x=101 at scale 0.5 becomes 50.
        scaled.x *= scale;
        scaled.y *= scale;
        scaled.width *= scale;
        scaled.height *= scale;
        g.fillRect(scaled.x, scaled.y, 4, 4);
        g.fillRect(scaled.x + scaled.width-5, scaled.y, 4, 4);
        g.fillRect(scaled.x + scaled.width-5, scaled.y + scaled.height-5, 4, 4);
        g.fillRect(scaled.x, scaled.y + scaled.height-5, 4, 4);

        g.setColor(Color.black);
        g.drawRect(scaled.x, scaled.y, 4, 4);
        g.drawRect(scaled.x + scaled.width-5, scaled.y, 4, 4);        
        g.drawRect(scaled.x + scaled.width-5, scaled.y + scaled.height-5, 4, 4);        
        g.drawRect(scaled.x, scaled.y + scaled.height-5, 4, 4);        

        // darken everything outside the offscreen rectangle
        g.setColor(new Color(0,0,0,150));
        // Left and right strips take the full height; top and bottom strips take only the
        // rectangle's width. No area is covered twice, so the alpha 150 shade stays even.
        g.fillRect(0, 0, scaled.x, imgHeight);
        g.fillRect(scaled.x+scaled.width, 0, imgWidth-scaled.x-scaled.width, imgHeight);
        g.fillRect(scaled.x, 0, scaled.width, scaled.y);
        g.fillRect(scaled.x, scaled.y+scaled.height, scaled.width, imgHeight-scaled.y-scaled.height);
      }
    };

    container = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(4,4,4,4);
    container.add(imageContainer, c);
    

    // The magnification field is reached by reflection, so the nested panel edits this panel's own
    // Scale object.
    try {
      scaleAccessor = new AccessField( getClass().getDeclaredField("magnification") );
      scaleAccessor.setHost(this);
      scalePanel = publicAccess.createEditingPanel(scaleAccessor, depth,parent);
    } catch(Exception e) {
      Cartoon.showError(e,true);
    }

    c.insets = new Insets(0,0,0,0);
    c.gridy = 1;
    c.gridwidth = 1;
    container.add(scalePanel.getPanel(), c);

    // Must follow the creation of scalePanel, because updateData ends by calling
    // scalePanel.updateData.
    updateData(accessor);
    // An unreadable image leaves no container to listen to.
    if (imageContainer == null) return;

    // Listeners sit on imageContainer, so event coordinates start at the same origin the image is
    // drawn from.
    imageContainer.addMouseListener(this);
    imageContainer.addMouseMotionListener(this);    
  }

  /**
   * Reloads the CartoonImage and recomputes scale and display size. If the accessor throws,
   * imageContainer becomes null, which getPanel, verifyPanel and savePanel treat as an unreadable
   * image.
   */
  public void updateData(Accessor newAccessor) {
    this.accessor = newAccessor;
    try {
      ctnImg = (CartoonImage) accessor.get();
    } catch(Exception e) {
      imageContainer = null;
      return;
    }
    img = ctnImg.getImage();
    // The image must already be loaded; Image.getWidth and getHeight return -1 while the size is
    // unknown.
    int width = img.getWidth(null);
    int height = img.getHeight(null);
    scale = 1;
    // For 1000x600, scale is 0.5, giving 500x300. For 600x1000, scale is first 500/600, but the
    // height is still 833, so scale becomes 400/1000 and the result is 240x400.
    if (width > MAX_WIDTH || height > MAX_HEIGHT) {
      if (width > MAX_WIDTH) {
        scale = ((double) MAX_WIDTH) / width;
        height = (int) (height * scale);
      }
      // Uses the original height, so this scale replaces the width-based one. It is always the
      // smaller of the two, so the width still fits.
      if (height > MAX_HEIGHT) {
        scale = ((double) MAX_HEIGHT) / img.getHeight(null);
      }
    } else if (height < MIN_SIDE && width < MIN_SIDE) {
      // Scales by the larger side; a 50x80 image gets 1.25 and shows as 62x100. If only one side
      // is under MIN_SIDE, scale stays 1.
      if (height<width)
        scale = ((double) MIN_SIDE) / width;
      else 
        scale = ((double) MIN_SIDE) / height;
    }
    imgHeight = (int) (img.getHeight(null)*scale);
    imgWidth = (int) (img.getWidth(null)*scale);
    // A separate Rectangle, so dragging leaves ctnImg.offScreen untouched until savePanel.
    newOffscreen = new Rectangle(ctnImg.offScreen.x,ctnImg.offScreen.y,ctnImg.offScreen.width,ctnImg.offScreen.height);
    imageContainer.setPreferredSize(new Dimension ( imgWidth, imgHeight ) );
    imageContainer.invalidate();
    updateScalePanel();
  }
  private void updateScalePanel() {
    // Magnification is the on-screen size over the offscreen size per axis; 200 over 100 gives
    // 2.0. This is float division, so a zero offscreen side gives Infinity or NaN, not an
    // exception.
    magnification.xScale = (float)ctnImg.onScreen.width / (float)ctnImg.offScreen.width;
    magnification.yScale = (float)ctnImg.onScreen.height / (float)ctnImg.offScreen.height;
    scalePanel.updateData(scaleAccessor);
  }

  /** Converts the event's location from on-screen pixels to image pixels. */
  private void translateToScale(MouseEvent e) {
    // Rewrites the event's point in place, so it must run exactly once per event. At scale 0.5, a
    // click at (30,40) becomes (60,80).
    Point unscaled = new Point(e.getPoint().x,e.getPoint().y); 
    unscaled.x = (int)(unscaled.x / scale);
    unscaled.y = (int)(unscaled.y / scale);
    e.translatePoint(unscaled.x-e.getPoint().x,unscaled.y-e.getPoint().y);
  }

  /**
   * A node drag rebuilds the rectangle from the fixed opposite corner and the pointer. A body drag
   * moves the press-time rectangle by the pointer's offset since the press.
   */
  public void mouseDragged(MouseEvent e) {
    translateToScale(e);

    // the corner opposite the dragged node stays fixed
    Point p = new Point();
    // Nodes go clockwise from 0 at the upper left: 1 upper right, 2 lower right, 3 lower left.
    if      (whichNode==0) {p.x = tempR.x + tempR.width;p.y = tempR.y + tempR.height;}
    else if (whichNode==1) {p.x = tempR.x;p.y = tempR.y + tempR.height;}
    else if (whichNode==2) {p.x = tempR.x;p.y = tempR.y;}
    else if (whichNode==3) {p.x = tempR.x + tempR.width;p.y = tempR.y;}

    boolean repaint = false;
    if (whichNode!=-1) {
      // Rectangle.add grows a zero-size rectangle to include the pointer, so dragging past the
      // fixed corner flips the rectangle instead of giving it a negative size.
      newOffscreen=new Rectangle(p);
      newOffscreen.add(e.getPoint());
      repaint = true;
    }
    else if (dragging) {
      newOffscreen.setBounds(tempR);
      newOffscreen.translate(e.getPoint().x-clickLoc.x, e.getPoint().y-clickLoc.y);
      repaint = true;
    }
    // Order matters. First shift the rectangle back inside, then pin the origin at 0, then shrink
    // it if it is still wider or taller than the image. With a 200-wide image, x=150 and width 300
    // end as x=0 and width 200.
    if (newOffscreen.x+newOffscreen.width>img.getWidth(null))
      newOffscreen.x = img.getWidth(null) - newOffscreen.width;
    if (newOffscreen.y+newOffscreen.height>img.getHeight(null))
      newOffscreen.y = img.getHeight(null) - newOffscreen.height;
    if (newOffscreen.x<0)
      newOffscreen.x = 0;
    if (newOffscreen.y<0)
      newOffscreen.y = 0;
    if (newOffscreen.x+newOffscreen.width>img.getWidth(null))
      newOffscreen.width = img.getWidth(null) - newOffscreen.x;
    if (newOffscreen.y+newOffscreen.height>img.getHeight(null))
      newOffscreen.height = img.getHeight(null) - newOffscreen.y;
    // Reported on every drag event, whether or not anything moved.
    publicAccess.changeMade(publicAccess, "CartoonImage",this);
    if (repaint) {
      imageContainer.repaint();
    }
  }
  public void mousePressed(MouseEvent e) {
    translateToScale(e);
    
    // Snapshot that drags measure from.
    tempR = new Rectangle(newOffscreen);
    dragging = false;
    whichNode = -1;
    // Tolerance grows from 2 up to max(3, 8/scale), exclusive, and a later match overwrites an
    // earlier one. At scale 0.5 this reaches 15 image pixels; at scale 4 only 2 is tried.
    for (int how = 2;how< Math.max(3, 8/scale);how++)
      for (int which = 0;which<4;which++) {
        if (nearNode(e.getPoint(), which, how))
          whichNode = which;
      }
    clickLoc = e.getPoint();
    // Set independently of whichNode; mouseDragged gives a node precedence over a body drag.
    if (tempR.contains(e.getPoint()))
      dragging = true;
  }
  /**
   * Right and bottom anchors sit d pixels inside the edge. A point is near when both offsets are
   * under how.
   */
  private boolean nearNode(Point point, int which, int how) {
     Point p = new Point();
     int d = 2;
     if (which == 0) {
       p.x = newOffscreen.x;
       p.y = newOffscreen.y;
     } else if (which == 1) {
       p.x = newOffscreen.x + newOffscreen.width-d;
       p.y = newOffscreen.y;
     } else if (which == 2) {
       p.x = newOffscreen.x + newOffscreen.width-d;
       p.y = newOffscreen.y + newOffscreen.height-d;
     } else {
       p.x = newOffscreen.x;
       p.y = newOffscreen.y + newOffscreen.height-d;
     } 
     if (Math.abs(p.x-point.x) < how && Math.abs(p.y-point.y) < how)
       return true;
     return false;
  }
  public void mouseReleased(MouseEvent e) {translateToScale(e);tempR=null;}
  public void mouseClicked(MouseEvent e) {}
  public void mouseMoved(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}

  /** Returns a new instance of this class.
      @param depth the number of parents deep this editing panel is.
      @param publicAccess this class enables other EditingPanels to talk.
      @param parent the EditingPanel that signaled the creation of this EditingPanel.
      @param accessor the Accessor for the CartoonImage this panel will alter. */
  public EditingPanel newEditingPanel(int depth, final PublicAccess publicAccess, EditingPanel parent, 
                                   Accessor accessor) {
    return new CartoonImagePanel(depth,publicAccess,parent,accessor);
  }

  /** Returns true if this class is hard-coded to handle fields of the given class.
      @param type the class of the field which might be edited.
      @return true if the given field should be edited with this EditingPanel, or false if otherwise. */
  public boolean acceptsClass(Class type) {
    return type.getName().equals("CartoonImage");
  }

  /** Returns the JComponent that will be shown on-screen.
      @return the JComponent to show onscreen, or null if the image could not be read. */
  public javax.swing.JComponent getPanel(){
    // Null marks an image that could not be read; nothing is shown then.
    if (imageContainer==null) return null;
    return container;
  }

  /** Verifies that the data in this panel won't break the inner-workings of the program if the panel is saved.
      @return an empty String if everything is cool and well, or a String describing why the panel won't save. */
  public String verifyPanel(){
    // With an unreadable image, verifying and saving both report success and change nothing.
    if (imageContainer==null) return new String();
    String problems = scalePanel.verifyPanel();

    if (problems.equals("")) {
      // Scale values are saved into magnification before the sign check. On failure,
      // updateScalePanel reloads them from ctnImg.
      scalePanel.savePanel();
      if (magnification.xScale<0 || magnification.yScale<0) {
        problems = "The scale/magnification of an image must be a positive number.\n";
        updateScalePanel();
      }
    }
    return problems;
  }

  /** Stores the offscreen rectangle and magnification in the CartoonImage.
      @return an empty String if everything is cool and well, or a String describing what error has occurred. */
  public String savePanel(){
    if (imageContainer==null) return new String();
    String problems = new String();
    try {
      problems += scalePanel.savePanel();
      if (magnification.xScale<0 || magnification.yScale<0)
        throw new Exception("The scale/magnification of an image must be a positive number.\n");
      // Assigns a copy, so later drags change the image only when saved again.
      ctnImg.offScreen = new Rectangle(newOffscreen);
      // The on-screen size is the offscreen size times magnification, truncated; 120 at 1.5 gives
      // 180.
      ctnImg.onScreen.width = (int) ( newOffscreen.width * magnification.xScale);
      ctnImg.onScreen.height = (int) ( newOffscreen.height * magnification.yScale);
    } catch(Exception e) {
      return "There was an error saving the Cartoon Image:\n"+e.toString();
    }
    return problems;
  }

  /** Always returns true. */
  public boolean isEnabled(){return true;}

  /** Ignored; this panel is always enabled. */
  public void setEnabled(boolean b){}
}
