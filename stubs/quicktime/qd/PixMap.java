/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the pixel layout of a graphics world.
 */
package quicktime.qd;

public class PixMap
{	int pixelSize;

	PixMap(int pixelSize) { this.pixelSize = pixelSize; }

	public int getPixelSize() { return pixelSize; }
}
