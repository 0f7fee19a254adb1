/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a view of the bytes of a handle, which compressFrame fills.
 */
package quicktime.util;

public class RawEncodedImage
{	public byte[] bytes;

	RawEncodedImage(byte[] bytes) { this.bytes = bytes; }

	public static RawEncodedImage fromQTHandle(QTHandle handle) { return new RawEncodedImage(handle.bytes); }
}
