/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * what a media's samples are, written beside them in the movie file.
 */
package quicktime.std.movies.media;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SampleDescription
{	public abstract void write(DataOutputStream out) throws IOException;
}
