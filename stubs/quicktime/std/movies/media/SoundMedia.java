/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the sound of a sound track.
 */
package quicktime.std.movies.media;

import java.io.DataInputStream;
import java.io.IOException;

import quicktime.std.movies.Track;

public class SoundMedia extends Media
{	public SoundMedia(Track track, int timeScale) { super(track, timeScale); }

	SampleDescription readDescription(DataInputStream in) throws IOException { return new SoundDescription(in); }
}
