/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * names a file opened for reading; the stand-in's readers open their own streams on it.
 */
package quicktime.io;

public class OpenFile implements OpenedFile
{	public QTFile file;

	OpenFile(QTFile file) { this.file = file; }

	public static OpenFile asRead(QTFile file) { return new OpenFile(file); }

	public void close() { }
}
