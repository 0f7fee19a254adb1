/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * produces the pixels of an imported picture, at the size asked for.
 */
package quicktime.app.image;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class QTImageProducer implements ImageProducer
{	ImageProducer source;

	public QTImageProducer(GraphicsImporterDrawer drawer, Dimension size)
	{	source = drawer.importer.image.getScaledInstance(size.width, size.height, Image.SCALE_DEFAULT).getSource();
	}

	public void addConsumer(ImageConsumer ic) { source.addConsumer(ic); }
	public boolean isConsumer(ImageConsumer ic) { return source.isConsumer(ic); }
	public void removeConsumer(ImageConsumer ic) { source.removeConsumer(ic); }
	public void startProduction(ImageConsumer ic) { source.startProduction(ic); }
	public void requestTopDownLeftRightResend(ImageConsumer ic) { source.requestTopDownLeftRightResend(ic); }
}
