/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * gives the size of an imported picture.
 */
package quicktime.app.image;

import quicktime.qd.QDRect;
import quicktime.std.image.GraphicsImporter;

public class GraphicsImporterDrawer
{	GraphicsImporter importer;

	public GraphicsImporterDrawer(GraphicsImporter importer) { this.importer = importer; }

	public QDRect getDisplayBounds()
	{	return new QDRect(importer.image.getWidth(), importer.image.getHeight());
	}
}
