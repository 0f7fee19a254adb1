/*
 * Stand-in for QuickTime for Java, which no registry serves and these machines cannot run:
 * anything a QTCanvas or QTFactory hands out to be drawn.
 */
package quicktime.app.display;

public interface QTDrawable
{
}
