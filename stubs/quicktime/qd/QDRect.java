/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a rectangle at the origin.
 */
package quicktime.qd;

public class QDRect
{	int width, height;

	public QDRect(int width, int height)
	{	this.width = width;
		this.height = height;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
}
