/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a file that is open and can be closed.
 */
package quicktime.io;

public interface OpenedFile
{	void close();
}
