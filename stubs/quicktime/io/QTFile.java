/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a file that the stand-in's calls read or write.
 */
package quicktime.io;

import java.io.File;

public class QTFile extends File
{	public QTFile(String path) { super(path); }
	public QTFile(File file) { super(file.getPath()); }
}
