import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import quicktime.app.image.Paintable;
import quicktime.app.image.QTImageDrawer;

/**
* Wrapper Class necessary for cast (Animation implements
* paint(Graphics) and getBounds(), and this is required in 
* saving to quicktime or gif screen updating
*/
public class PaintableAnimation implements Paintable
{
    /** Animation to wrap */
    public Animation animation;
    /** Current frame within the animation */
    public int currentFrame = 0;
    
    /**
    * Creates a new instance of PaintableAnimation. Automatically set to show frame 0.
    *
    * @param animation Animation to wrap 
    */
    public PaintableAnimation(Animation animation)
    {
        this.animation = animation;
    }
    
    /**
    * Needed for the paintable interface, but is empty, there is
    * no error checking of size changing of screen.
    */
    public void newSizeNotified(QTImageDrawer q, Dimension d)
    {
    }
    
    /**
    * Paints the current frame within the animation.
    */
    public Rectangle[] paint(Graphics g)
    {
        // No range check is made here, so currentFrame must be a frame the Animation can paint.
        return animation.paint(g, currentFrame);
    }
    
    /**
    * Tells this animation to move to a new frame.
    *
    * @param f the new frame in the animation
    */
    public void setCurrentFrame(int f)
    {
        // Takes effect on the next paint. Paint calls are what move the animation forward.
        currentFrame = f;
    }
}
