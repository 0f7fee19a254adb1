/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * describes a sound track's samples.
 */
package quicktime.std.movies.media;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sound sample format fields; write and the stream constructor use one field order: format,
 * channels, sample size, rate.
 */
public class SoundDescription extends SampleDescription
{	public int format, numberOfChannels, sampleSize;
	public float sampleRate;

	public SoundDescription(int format) { this.format = format; }

	SoundDescription(DataInputStream in) throws IOException
	{	this(in.readInt());
		numberOfChannels = in.readInt();
		sampleSize = in.readInt();
		sampleRate = in.readFloat();
	}

	public void setNumberOfChannels(int n) { numberOfChannels = n; }
	public void setSampleSize(int bits) { sampleSize = bits; }
	public void setSampleRate(float rate) { sampleRate = rate; }
	public int getSampleRateRounded() { return Math.round(sampleRate); }

	public void write(DataOutputStream out) throws IOException
	{	out.writeInt(format);
		out.writeInt(numberOfChannels);
		out.writeInt(sampleSize);
		out.writeFloat(sampleRate);
	}
}
