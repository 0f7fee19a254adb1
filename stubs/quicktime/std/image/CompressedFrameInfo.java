/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * what compressFrame tells of a frame: its size and its likeness to the one before
 * (0: a new picture, 255: the same).
 */
package quicktime.std.image;

public class CompressedFrameInfo
{	int dataSize, similarity;

	CompressedFrameInfo(int dataSize, int similarity)
	{	this.dataSize = dataSize;
		this.similarity = similarity;
	}

	public int getDataSize() { return dataSize; }
	public int getSimilarity() { return similarity; }
}
