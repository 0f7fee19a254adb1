/*
 * Stand-in for the net.jmge.gif GIF89a encoder, which no registry serves: a frame given as
 * palette indices, one byte a pixel, row by row.
 */
package net.jmge.gif;

public class IndexGif89Frame extends Gif89Frame
{	byte[] indices;

	/** The array is copied, since callers reuse theirs for the next frame. */
	public IndexGif89Frame(int width, int height, byte[] colorIndices)
	{	this.width = width;
		this.height = height;
		indices = colorIndices.clone();
	}

	public Object getPixelSource() { return indices; }
}
