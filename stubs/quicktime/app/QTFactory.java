/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * opens a movie file written by the stand-in's Movie and hands it back as a player.
 */
package quicktime.app;

import quicktime.QTException;
import quicktime.app.display.QTDrawable;
import quicktime.app.players.MoviePlayer;
import quicktime.io.OpenFile;
import quicktime.io.QTFile;
import quicktime.std.movies.Movie;

public class QTFactory
{	public static QTDrawable makeDrawable(QTFile file) throws QTException
	{	return new MoviePlayer(Movie.fromFile(OpenFile.asRead(file)));
	}
}
