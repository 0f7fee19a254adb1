/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the session needs nothing opened, so open and close always succeed.
 */
package quicktime;

public class QTSession
{	public static void open() throws QTException { }
	public static void close() { }
}
