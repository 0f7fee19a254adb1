/*
 * Shows one opaque color as a fixed-size square with a black border, washed with half-transparent
 * white when disabled.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

class ColorSwatch extends JPanel {
 private Color current = Color.gray;
 public Color getColor() {
  return current;
 }
 Dimension d;
 public ColorSwatch(Color orig, int dim) {
  d = new Dimension(dim, dim);
  setPreferredSize(d);
  setBorder(LineBorder.createBlackLineBorder());
  setColor(orig);
 }
 public void setColor(Color c) {
  if (c == null) return;
  // Alpha is dropped, so the stored color is always opaque.
  current = new Color(c.getRed(), c.getGreen(), c.getBlue());
  repaint();
 }
 public void paint(Graphics g) {
  g.setColor(current);
  g.fillRect(0,0,d.width, d.height);
  paintBorder(g);
  if (!isEnabled()) {
   g.setColor(new Color(255, 255, 255, 128));
   g.fillRect(0, 0, getBounds().width, getBounds().height);
  }
 }
}
