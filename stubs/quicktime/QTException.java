/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the error every stand-in call throws when it fails.
 */
package quicktime;

public class QTException extends Exception
{	public QTException(String message) { super(message); }

	public static String errorCodeToString(int code)
	{	return "QuickTime error " + code;
	}
}
