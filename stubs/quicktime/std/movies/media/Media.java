/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the samples of one track, each with its duration in the media's time scale.
 */
package quicktime.std.movies.media;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import quicktime.std.movies.Track;
import quicktime.util.QTHandleRef;

public abstract class Media
{	public int timeScale;
	public Vector samples = new Vector();

	public static class Sample
	{	public SampleDescription description;
		public int durationPerSample, numberOfSamples, flags;
		public byte[] data;
	}

	Media(Track track, int timeScale)
	{	this.timeScale = timeScale;
		track.media = this;
	}

	/** Samples are kept in memory, so an edit session has nothing to open or close. */
	public void beginEdits() { }
	public void endEdits() { }

	public void addSample(QTHandleRef data, int dataOffset, int dataSize, int durationPerSample,
		SampleDescription description, int numberOfSamples, int sampleFlags)
	{	Sample s = new Sample();
		s.data = Arrays.copyOfRange(data.bytes, dataOffset, dataOffset + dataSize);
		s.durationPerSample = durationPerSample;
		s.description = description;
		s.numberOfSamples = numberOfSamples;
		s.flags = sampleFlags;
		samples.add(s);
	}

	public int getDuration()
	{	int d = 0;
		for (int i = 0; i < samples.size(); i++)
		{	Sample s = (Sample) samples.get(i);
			d += s.durationPerSample * s.numberOfSamples;
		}
		return d;
	}

	abstract SampleDescription readDescription(DataInputStream in) throws IOException;

	public void write(DataOutputStream out) throws IOException
	{	out.writeInt(timeScale);
		out.writeInt(samples.size());
		for (int i = 0; i < samples.size(); i++)
		{	Sample s = (Sample) samples.get(i);
			s.description.write(out);
			out.writeInt(s.durationPerSample);
			out.writeInt(s.numberOfSamples);
			out.writeInt(s.flags);
			out.writeInt(s.data.length);
			out.write(s.data);
		}
	}

	/** Reads the samples that write stored, after the time scale. */
	public void read(DataInputStream in) throws IOException
	{	for (int n = in.readInt(); n > 0; n--)
		{	Sample s = new Sample();
			s.description = readDescription(in);
			s.durationPerSample = in.readInt();
			s.numberOfSamples = in.readInt();
			s.flags = in.readInt();
			s.data = new byte[in.readInt()];
			in.readFully(s.data);
			samples.add(s);
		}
	}
}
