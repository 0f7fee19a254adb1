/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * holds a movie read back from its file.
 */
package quicktime.app.players;

import quicktime.app.display.QTDrawable;
import quicktime.std.movies.Movie;

public class MoviePlayer implements QTDrawable
{	Movie movie;

	public MoviePlayer(Movie movie) { this.movie = movie; }

	public Movie getMovie() { return movie; }
}
