/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * reads an AIFF file's header: javax.sound.sampled gives the format, and the chunks are walked
 * to find where the sound bytes begin.
 */
package quicktime.sound;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import quicktime.QTException;
import quicktime.io.OpenFile;

public class SndInfo
{	public SoundComponentData sndData;
	public int dataOffset;

	public static SndInfo parseAIFFHeader(OpenFile file) throws QTException, IOException
	{	AudioFileFormat aff;
		try { aff = AudioSystem.getAudioFileFormat(file.file); }
		catch (Exception e) { throw new QTException("Not a sound file: " + file.file); }
		AudioFormat f = aff.getFormat();
		SndInfo info = new SndInfo();
		info.sndData = new SoundComponentData(0x74776f73, f.getChannels(), f.getSampleSizeInBits(), f.getSampleRate(), aff.getFrameLength()); // 'twos'
		DataInputStream in = new DataInputStream(new FileInputStream(file.file));
		try
		{	// FORM header, then chunks of id, size and data (padded to even) until SSND
			in.skipBytes(12);
			int pos = 12;
			while (in.readInt() != 0x53534e44) // 'SSND'
			{	int size = in.readInt();
				size += size & 1;
				in.skipBytes(size);
				pos += 8 + size;
			}
			in.readInt();
			info.dataOffset = pos + 16 + in.readInt();
		} finally { in.close(); }
		return info;
	}
}
