/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the frames of a video track.
 */
package quicktime.std.movies.media;

import java.io.DataInputStream;
import java.io.IOException;

import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Track;

public class VideoMedia extends Media
{	public VideoMedia(Track track, int timeScale) { super(track, timeScale); }

	SampleDescription readDescription(DataInputStream in) throws IOException { return new ImageDescription(in); }
}
