/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * reads a picture file through javax.imageio and its plug-ins (BMP, TIFF, PICT, PSD among them).
 */
package quicktime.std.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.QTException;
import quicktime.io.QTFile;

public class GraphicsImporter
{	public BufferedImage image;

	public GraphicsImporter(QTFile file) throws QTException, IOException
	{	image = ImageIO.read(file);
		if (image == null) throw new QTException("No picture importer for " + file.getName());
	}
}
