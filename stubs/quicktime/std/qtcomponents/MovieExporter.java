/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * writes a movie to a file of the stand-in's container, tagged with the exporter's type.
 */
package quicktime.std.qtcomponents;

import java.io.IOException;

import quicktime.io.QTFile;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieProgress;
import quicktime.std.movies.Track;

public class MovieExporter
{	int type;
	MovieProgress progress = null;

	public MovieExporter(int type) { this.type = type; }

	/** There are no settings to ask for, so no dialog is shown; false means not cancelled. */
	public boolean doUserDialog(Movie movie, Track onlyTrack, int startTime, int duration) { return false; }

	public void setProgressProc(MovieProgress progress) { this.progress = progress; }

	public void toFile(QTFile file, Movie movie, Track onlyTrack, int startTime, int duration) throws IOException
	{	if (progress != null) progress.execute(movie, 0, 0, 0f);
		movie.write(file, type);
		if (progress != null) progress.execute(movie, 2, 0, 1f);
	}
}
