/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the format of a sound: its encoding, channels, sample size, rate and length.
 */
package quicktime.sound;

public class SoundComponentData
{	int format, numChannels, sampleSize, sampleCount;
	float sampleRate;

	SoundComponentData(int format, int numChannels, int sampleSize, float sampleRate, int sampleCount)
	{	this.format = format;
		this.numChannels = numChannels;
		this.sampleSize = sampleSize;
		this.sampleRate = sampleRate;
		this.sampleCount = sampleCount;
	}

	public int getFormat() { return format; }
	public int getNumChannels() { return numChannels; }
	public int getSampleSize() { return sampleSize; }
	public float getSampleRate() { return sampleRate; }
	/** The number of sample frames, one sample for each channel in each. */
	public int getSampleCount() { return sampleCount; }
}
