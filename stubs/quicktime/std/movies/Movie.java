/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a movie of tracks, kept in memory and written to a plain container of the stand-in's own.
 *
 * The container, in DataOutputStream's big-endian form:
 *   int type           four-character code: 'MooV' from addResource, else the MovieExporter's type
 *   int trackCount
 *   per track:  float width, height, volume; int duration; int kind (1 video, 2 sound);
 *               int timeScale; int sampleCount
 *   per sample: the description (ImageDescription: int width, height, depth, codecType;
 *               SoundDescription: int format, channels, sampleSize, float sampleRate);
 *               int durationPerSample, numberOfSamples, flags, dataSize; the data bytes
 * A video sample's data is its frame's pixels as big-endian RGB ints, row by row; a sound
 * sample's data is the sound bytes as they stood in the AIFF file.
 */
package quicktime.std.movies;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import quicktime.QTException;
import quicktime.io.OpenFile;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTConstants;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.movies.media.VideoMedia;

public class Movie
{	public int type = 0;
	public Vector tracks = new Vector();

	/** Makes the file (emptied first where asked) and an empty movie to go in it. */
	public static Movie createMovieFile(QTFile file, int creator, int flags) throws IOException
	{	if ((flags & StdQTConstants.createMovieFileDeleteCurFile) != 0) file.delete();
		file.createNewFile();
		return new Movie();
	}

	public Track addTrack(float width, float height, float volume)
	{	Track t = new Track(width, height, volume);
		tracks.add(t);
		return t;
	}

	public int getDuration()
	{	int d = 0;
		for (int i = 0; i < tracks.size(); i++) d = Math.max(d, ((Track) tracks.get(i)).duration);
		return d;
	}

	public void addResource(OpenMovieFile file, int resID, String name) throws IOException
	{	write(file.file, StdQTConstants.kQTFileTypeMovie);
	}

	/** Writes the movie to the file in the container above, tagged with the given type. */
	public void write(File file, int type) throws IOException
	{	DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try
		{	out.writeInt(type);
			out.writeInt(tracks.size());
			for (int i = 0; i < tracks.size(); i++)
			{	Track t = (Track) tracks.get(i);
				out.writeFloat(t.width);
				out.writeFloat(t.height);
				out.writeFloat(t.volume);
				out.writeInt(t.duration);
				out.writeInt(t.media instanceof VideoMedia ? 1 : 2);
				t.media.write(out);
			}
		} finally { out.close(); }
	}

	/** Reads back a movie that write stored. */
	public static Movie fromFile(OpenFile file) throws QTException
	{	try
		{	DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file.file)));
			try
			{	Movie m = new Movie();
				m.type = in.readInt();
				for (int n = in.readInt(); n > 0; n--)
				{	Track t = m.addTrack(in.readFloat(), in.readFloat(), in.readFloat());
					t.duration = in.readInt();
					int kind = in.readInt();
					Media media = kind == 1 ? (Media) new VideoMedia(t, in.readInt()) : new SoundMedia(t, in.readInt());
					media.read(in);
				}
				return m;
			} finally { in.close(); }
		} catch (IOException e)
		{	throw new QTException("Not a movie file: " + file.file);
		}
	}
}
