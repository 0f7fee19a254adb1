/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * writes an offscreen world to a picture file through javax.imageio and its plug-ins.
 */
package quicktime.std.image;

import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.qd.QDGraphics;
import quicktime.std.StdQTConstants;

public class GraphicsExporter
{	String format;
	QDGraphics input;
	QTFile output;

	public GraphicsExporter(int type) throws QTException
	{	if (type == StdQTConstants.kQTFileTypeBMP) format = "bmp";
		else if (type == StdQTConstants.kQTFileTypePicture) format = "pict";
		else if (type == StdQTConstants.kQTFileTypePhotoShop) format = "psd";
		else throw new QTException("No picture exporter for type " + type);
	}

	public void setInputGWorld(QDGraphics gworld) { input = gworld; }
	public void setOutputFile(QTFile file) { output = file; }

	public void doExport() throws QTException, IOException
	{	if (!ImageIO.write(input.image, format, output)) throw new QTException("No " + format + " writer");
	}
}
