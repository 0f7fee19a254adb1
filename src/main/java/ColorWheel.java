/*
 * Paints a 260x100 color picture, built once into a static image shared by all wheels, inside a
 * one-pixel border. While the wheel is enabled, pressing or dragging sends the color under the
 * pointer to the host ColorPanel through setColor(..., true). A point outside the picture is
 * sampled from the screen when a Robot was given. setHost must be called before any mouse input,
 * because setColor uses host.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

// Lets you select a color by clicking on a gradient picture. The
// column on the right side picks shades from white to black.
// Screen capture support: so long as the screen robot was given,
// a point outside the picture picks up the color on the screen there.

class ColorWheel extends JPanel implements MouseListener, MouseMotionListener {
 final static int WIDTH = 260;
 final static int HEIGHT = 100;
 final static int COLUMN_WIDTH = 10;
 ColorPanel host;
 static BufferedImage bi, bkgnd;
 /**
  * In the left 250 columns, hue runs across x. The top half raises saturation at full brightness,
  * and the bottom half lowers brightness at full saturation. For example, x=125 gives hue 0.5, and
  * y=25 gives saturation 0.5.
  */
 protected void createImage() {
  bi = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
  int width = WIDTH - COLUMN_WIDTH;
  for (int y = 0; y < HEIGHT; y++) {
   for (int x = 0; x < width; x++) {
    float hue = (float) x / width;
    float sat, bri;
    if (y < HEIGHT/2) {
     sat = (float) y/(HEIGHT/2);
     bri = 1;
    } else {
     sat = 1;
     bri = 1 - ((float) (y-HEIGHT/2)/(HEIGHT/2));
    }
    bi.setRGB(x, y, Color.HSBtoRGB(hue, sat, bri));
   }
  }
  // The right column holds a gray ramp for y from 10 to 89. Brightness is 1 - (y-10)/80, so y=50
  // gives 0.5.
  for (int y = COLUMN_WIDTH; y < HEIGHT-COLUMN_WIDTH; y++) {
   for (int x = width; x < WIDTH; x++) {
    bi.setRGB(x, y, Color.HSBtoRGB(1, 0, 1 - ((float) (y-COLUMN_WIDTH)/(HEIGHT-COLUMN_WIDTH*2))));
   }
  }
  Graphics g = bi.getGraphics();
  g.setColor(Color.black);
  g.fillRect(width, HEIGHT - COLUMN_WIDTH, COLUMN_WIDTH, COLUMN_WIDTH);
  g.setColor(Color.white);
  g.fillRect(width, 0, COLUMN_WIDTH, COLUMN_WIDTH);
 }

 /**
  * With a robot, the tooltip appears just below the picture.
  */
 public Point getToolTipLocation(MouseEvent e) {
  if (robot == null) return super.getToolTipLocation(e);
  return new Point(0, HEIGHT);
 }

 Robot robot;
 public ColorWheel(Robot screenRobot) {
  if (bi == null) createImage();
  setPreferredSize(new Dimension(WIDTH + 2, HEIGHT + 2));
  setBorder(LineBorder.createBlackLineBorder());
  addMouseListener(this);
  addMouseMotionListener(this);
  robot = screenRobot;
  setToolTipText("Click and drag to select a color.");
 }
 public void setHost(ColorPanel panel) {
  host = panel;
 }
 public void paint(Graphics g) {
  g.drawImage(bi, 1, 1, null);
  paintBorder(g);
  if (!isEnabled()) {
   g.setColor(new Color(255, 255, 255, 128));
   g.fillRect(0, 0, getBounds().width, getBounds().height);
  }
 }
 /**
  * Mouse coordinates include the one-pixel border, hence the -1. At x=0 the lookup hits -1 and
  * throws, which takes the screen-capture path. Without a robot, such points change nothing.
  */
 private void setColor(MouseEvent e) {
  try {
   if ((e.getPoint().x < 0) || (e.getPoint().y < 0) ||
       (e.getPoint().x > WIDTH) || (e.getPoint().y >HEIGHT))
   throw new Exception();
   host.setColor(new Color(bi.getRGB(e.getPoint().x-1, e.getPoint().y-1)), true);
  } catch (Exception ex) {
   if (robot != null) {
    Point p = e.getPoint();
    SwingUtilities.convertPointToScreen(p, this);
    // Captures the single screen pixel under the pointer.
    bkgnd = robot.createScreenCapture(new Rectangle(p.x, p.y, 1, 1));
    host.setColor(new Color(bkgnd.getRGB(0, 0)), true);
   }
  }
 }
 public void mouseDragged(MouseEvent e) {
  if (isEnabled()) setColor(e);
 }
 public void mousePressed(MouseEvent e) {
  if (isEnabled()) setColor(e);
 }

 public void mouseReleased(MouseEvent e) {
 }
 public void mouseMoved(MouseEvent e) {
 }
 public void mouseClicked(MouseEvent e) {
 }
 public void mouseEntered(MouseEvent e) {
 }
 public void mouseExited(MouseEvent e) {
 }
}
