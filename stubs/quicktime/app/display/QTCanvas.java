/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * an AWT Canvas whose port is an offscreen world the size of its client.
 */
package quicktime.app.display;

import java.awt.Canvas;

import quicktime.app.image.QTImageDrawer;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

public class QTCanvas extends Canvas
{	QDGraphics port;

	public QTCanvas(int resizeFlag, float xAlignment, float yAlignment) { }

	/** The client draws into this canvas's port until it is given another world. */
	public void setClient(QTImageDrawer client, boolean layoutFlag)
	{	port = new QDGraphics(new QDRect(client.size.width, client.size.height));
		setSize(client.size);
		client.setGWorld(port);
	}

	public QDGraphics getPort() { return port; }
}
