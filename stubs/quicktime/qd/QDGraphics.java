/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * an offscreen graphics world, held as an RGB image of 32 bits a pixel.
 */
package quicktime.qd;

import java.awt.image.BufferedImage;

public class QDGraphics
{	public BufferedImage image;

	public QDGraphics(QDRect bounds)
	{	image = new BufferedImage(bounds.getWidth(), bounds.getHeight(), BufferedImage.TYPE_INT_RGB);
	}

	public PixMap getPixMap() { return new PixMap(32); }
}
