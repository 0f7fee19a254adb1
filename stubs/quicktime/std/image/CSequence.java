/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * "compresses" frames losslessly: each frame's pixels are copied into the buffer as big-endian
 * RGB ints, and the frame is compared with the one before.
 */
package quicktime.std.image;

import java.awt.image.IndexColorModel;
import java.nio.ByteBuffer;
import java.util.Arrays;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.util.RawEncodedImage;

public class CSequence extends CDSequence
{	ImageDescription description;
	int[] previous = null;

	public CSequence(QDGraphics src, QDRect rect, int pixelDepth, int codecType, CodecComponent codec,
		int spatialQuality, int temporalQuality, int keyFrameRate, IndexColorModel clut, int flags)
	{	description = new ImageDescription(rect.getWidth(), rect.getHeight(), pixelDepth, codecType);
	}

	public ImageDescription getDescription() { return description; }

	public CompressedFrameInfo compressFrame(QDGraphics src, QDRect rect, int flags, RawEncodedImage data)
	{	int w = rect.getWidth(), h = rect.getHeight();
		int[] pixels = src.image.getRGB(0, 0, w, h, null, 0, w);
		ByteBuffer.wrap(data.bytes).asIntBuffer().put(pixels);
		int similarity = Arrays.equals(pixels, previous) ? 255 : 0;
		previous = pixels;
		return new CompressedFrameInfo(pixels.length * 4, similarity);
	}
}
