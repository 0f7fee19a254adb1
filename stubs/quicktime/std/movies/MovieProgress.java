/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * told how far a movie export has come.
 */
package quicktime.std.movies;

public interface MovieProgress
{	int execute(Movie movie, int message, int whatOperation, float percentDone);
}
