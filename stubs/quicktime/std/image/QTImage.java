/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the space a compressed frame may need: the stand-in stores each pixel as four bytes.
 */
package quicktime.std.image;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

public class QTImage
{	public static int getMaxCompressionSize(QDGraphics src, QDRect rect, int depth, int quality, int codecType, CodecComponent codec)
	{	return rect.getWidth() * rect.getHeight() * 4;
	}
}
