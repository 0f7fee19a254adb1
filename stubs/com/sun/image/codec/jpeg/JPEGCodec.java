/*
 * Stand-in for the com.sun.image.codec.jpeg codec, which no current Java has: it hands the
 * encoding on to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{	return new JPEGImageEncoder(out);
	}
}
