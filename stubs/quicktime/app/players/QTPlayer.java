/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a player with a controller; QTFactory hands out plain MoviePlayers.
 */
package quicktime.app.players;

import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

public class QTPlayer extends MoviePlayer
{	public QTPlayer(Movie movie) { super(movie); }

	public MovieController getMovieController() { return new MovieController(movie); }
}
