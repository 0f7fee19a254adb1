/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * what a QTImageDrawer paints.
 */
package quicktime.app.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface Paintable
{	void newSizeNotified(QTImageDrawer drawer, Dimension size);
	Rectangle[] paint(Graphics g);
}
