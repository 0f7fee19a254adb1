/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * names a movie file opened for writing; Movie.addResource writes into it.
 */
package quicktime.io;

public class OpenMovieFile extends OpenFile
{	OpenMovieFile(QTFile file) { super(file); }

	public static OpenMovieFile asWrite(QTFile file) { return new OpenMovieFile(file); }
}
