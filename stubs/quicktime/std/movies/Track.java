/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * one track of a movie and the media placed in it.
 */
package quicktime.std.movies;

import quicktime.std.movies.media.Media;

public class Track
{	public float width, height, volume;
	public Media media;
	public int duration = 0;

	Track(float width, float height, float volume)
	{	this.width = width;
		this.height = height;
		this.volume = volume;
	}

	/** The track runs until the end of the media inserted last. */
	public void insertMedia(int trackStart, int mediaTime, int mediaDuration, float mediaRate)
	{	duration = Math.max(duration, trackStart + (int) (mediaDuration / mediaRate));
	}
}
