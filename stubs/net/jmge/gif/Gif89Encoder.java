/*
 * Stand-in for the net.jmge.gif GIF89a encoder, which no registry serves: it collects frames
 * over one IndexColorModel palette and hands the writing on to javax.imageio's GIF writer.
 */
package net.jmge.gif;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Collects indexed frames that share one palette, and in encode writes them through the
 * javax.imageio GIF writer, setting each frame's offset and delay, with the loop block and comment
 * on the first frame only. In this stub, addFrame(Image) accepts only a BufferedImage indexed over
 * the palette, and encode casts every frame to IndexGif89Frame. The library's addFrame(Image), by
 * contrast, takes any Image and builds a direct-color frame from it.
 */
public class Gif89Encoder
{	IndexColorModel palette;
	Vector frames = new Vector();
	String comments = null;
	int loopCount = -1; // -1: no loop block, 0: forever

	public Gif89Encoder(IndexColorModel palette)
	{	this.palette = palette;
	}

	/** Takes the palette, loop count and comments of another encoder, but none of its frames. */
	public Gif89Encoder(Gif89Encoder other)
	{	palette = other.palette;
		comments = other.comments;
		loopCount = other.loopCount;
	}

	/** The image must be indexed over this encoder's palette. */
	public void addFrame(Image image)
	{	BufferedImage bi = (BufferedImage) image;
		addFrame(bi.getWidth(), bi.getHeight(), (byte[]) bi.getRaster().getDataElements(0, 0, bi.getWidth(), bi.getHeight(), null));
	}

	public void addFrame(int width, int height, byte[] colorIndices)
	{	addFrame(new IndexGif89Frame(width, height, colorIndices));
	}

	public void addFrame(Gif89Frame frame) { frames.add(frame); }
	public int getFrameCount() { return frames.size(); }
	public Gif89Frame getFrameAt(int index) { return (Gif89Frame) frames.get(index); }
	public void setComments(String comments) { this.comments = comments; }
	public void setLoopCount(int count) { loopCount = count; }

	/** Writes a GIF89a: each frame at its position and delay, drawn over the frames before it. */
	public void encode(OutputStream out) throws IOException
	{	ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frames.size(); i++)
		{	IndexGif89Frame frame = (IndexGif89Frame) frames.get(i);
			byte[] pixels = frame.indices;
			BufferedImage bi = new BufferedImage(palette, Raster.createInterleavedRaster(new DataBufferByte(pixels, pixels.length),
				frame.width, frame.height, frame.width, 1, new int[] {0}, null), false, null);
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bi), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode node = child(root, "ImageDescriptor");
			node.setAttribute("imageLeftPosition", "" + frame.position.x);
			node.setAttribute("imageTopPosition", "" + frame.position.y);
			node = child(root, "GraphicControlExtension");
			node.setAttribute("disposalMethod", "doNotDispose");
			node.setAttribute("userInputFlag", "FALSE");
			node.setAttribute("transparentColorFlag", "FALSE");
			node.setAttribute("delayTime", "" + frame.delay);
			node.setAttribute("transparentColorIndex", "0");
			if (i == 0 && loopCount >= 0)
			{	node = new IIOMetadataNode("ApplicationExtension");
				node.setAttribute("applicationID", "NETSCAPE");
				node.setAttribute("authenticationCode", "2.0");
				node.setUserObject(new byte[] {1, (byte) loopCount, (byte) (loopCount >> 8)});
				child(root, "ApplicationExtensions").appendChild(node);
			}
			if (i == 0 && comments != null)
			{	node = new IIOMetadataNode("CommentExtension");
				node.setAttribute("value", comments);
				child(root, "CommentExtensions").appendChild(node);
			}
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(bi, null, meta), null);
		}
		writer.endWriteSequence();
		ios.flush();
		writer.dispose();
	}

	static IIOMetadataNode child(IIOMetadataNode root, String name)
	{	for (int i = 0; i < root.getLength(); i++)
			if (root.item(i).getNodeName().equals(name)) return (IIOMetadataNode) root.item(i);
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}
}
