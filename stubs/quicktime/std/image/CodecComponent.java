/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a choice of codec; the stand-in has one, lossless.
 */
package quicktime.std.image;

public class CodecComponent
{	public static final CodecComponent anyCodec = new CodecComponent();
	public static final CodecComponent bestFidelityCodec = new CodecComponent();
}
