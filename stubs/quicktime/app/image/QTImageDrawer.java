/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * paints a Paintable into the offscreen world it is given.
 */
package quicktime.app.image;

import java.awt.Dimension;
import java.awt.Graphics;

import quicktime.app.display.QTDrawable;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

public class QTImageDrawer implements QTDrawable
{	Paintable paintable;
	public Dimension size;
	QDGraphics gworld;

	public QTImageDrawer(Paintable paintable, Dimension size, int redrawing)
	{	this.paintable = paintable;
		this.size = size;
	}

	public void setRedrawing(boolean redrawing) { }
	public void setGWorld(QDGraphics gworld) { this.gworld = gworld; }

	public void setDisplayBounds(QDRect bounds)
	{	size = new Dimension(bounds.getWidth(), bounds.getHeight());
		paintable.newSizeNotified(this, size);
	}

	/** Paints the Paintable into the world; the invalid area is not used, all is painted. */
	public void redraw(QDRect invalidArea)
	{	Graphics g = gworld.image.createGraphics();
		paintable.paint(g);
		g.dispose();
	}
}
