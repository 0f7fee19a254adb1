/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * a block of bytes that can be locked in place.
 */
package quicktime.util;

public class QTHandle extends QTHandleRef
{	public QTHandle(int size, boolean clear) { super(new byte[size]); }
	public QTHandle(byte[] bytes) { super(bytes); }

	/** The bytes never move here, so locking has nothing to do. */
	public void lock() { }
}
