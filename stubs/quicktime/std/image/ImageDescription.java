/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * describes the frames of a video track: size, depth and codec.
 */
package quicktime.std.image;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import quicktime.std.movies.media.SampleDescription;

public class ImageDescription extends SampleDescription
{	public int width, height, depth, codecType;

	ImageDescription(int width, int height, int depth, int codecType)
	{	this.width = width;
		this.height = height;
		this.depth = depth;
		this.codecType = codecType;
	}

	public ImageDescription(DataInputStream in) throws IOException
	{	this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

	public void write(DataOutputStream out) throws IOException
	{	out.writeInt(width);
		out.writeInt(height);
		out.writeInt(depth);
		out.writeInt(codecType);
	}
}
