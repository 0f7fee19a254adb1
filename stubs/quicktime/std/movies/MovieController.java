/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the controller of a QTPlayer's movie.
 */
package quicktime.std.movies;

public class MovieController
{	Movie movie;

	public MovieController(Movie movie) { this.movie = movie; }

	public Movie getMovie() { return movie; }
}
