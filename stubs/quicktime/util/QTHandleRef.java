/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a block of bytes.
 */
package quicktime.util;

public class QTHandleRef
{	public byte[] bytes;

	QTHandleRef(byte[] bytes) { this.bytes = bytes; }

	public int getSize() { return bytes.length; }
}
