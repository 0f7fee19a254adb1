/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * the base of image sequences.
 */
package quicktime.std.image;

public class CDSequence
{
}
