/*
 * Stand-in for the net.jmge.gif GIF89a encoder, which no registry serves: one frame of an
 * animated GIF, with its size, its position on the logical screen and its delay.
 */
package net.jmge.gif;

import java.awt.Point;

public abstract class Gif89Frame
{	int width, height;
	Point position = new Point(0, 0);
	int delay = 0; // in hundredths of a second

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public Point getPosition(Point p)
	{	if (p == null) p = new Point();
		p.setLocation(position);
		return p;
	}

	public void setPosition(Point p) { position = new Point(p); }
	public int getDelay() { return delay; }
	public void setDelay(int interval) { delay = interval; }
}
