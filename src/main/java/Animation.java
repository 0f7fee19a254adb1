import java.awt.Graphics;
import java.awt.Rectangle;

/** The <code>Animation</code> class coordinates time internal with an
 *  animation. This could include sound, objects, or the like. Unless
 *  this class has the preferred time scale set, this class will not
 *  report the correct running of animations that have widely varying times.
 */
public abstract class Animation {

	/** Returns the name of the animation.
	 */
	public String getName () {
		// Default name for animations that do not supply their own.
		return "Untitled";	
	}
	
	/** Paints one frame of animation.
	 *  @param framesPerSecond is the number of frames that should be
	 *	displayed every second.
	 *  @return the frame to be displayed.
	 */
	public abstract Rectangle [] paint (Graphics g, int framesPerSecond);

	/** Returns the width of the animation in pixels, as a minimum.
	 */
	public abstract int getWidth ();

	/**Returns the height of the animation in pixels, as a minimum.
	 */
	public abstract int getHeight ();

	public int getFrameCount () {
		// Default of zero frames; subclasses override this to report their real count.
		return 0;
	}
	
	/** Returns the length of this frame in timescale units.
	 *  @param framesPerSecond is used just like in <code>paint</code>. 
	 * 	The time scale <i>does not</i> have to be in ms.
	 *  @param timeScale is the number of timescale units in one second.
	 *  @return the length of time that should be put between the return
	 *  	and the call of <code>paint()</code> for the NEXT frame.
	 */
	public int getFrameLength (int framesPerSecond, int timeScale) {
		// Returning 0 puts no delay before the next paint.
		return 0;
	}

	/** Label the starting frame as time 0, and then step ahead until
	 *  this number of units of time has passed to get to the next
	 *  time slice. You must call this before starting to run the
	 *  animation.
	 */
	public int getPreferredTimeScale () {
		// The default of 1000 units per second makes the unit a millisecond, e.g. at 10 fps a
		// frame spans 100 units.
		return 1000;
	}

	/** Sets the number of frames to display every second. If the number of
	 *  frames is set to 0, it is to be interpreted as "as fast as possible
	 *  internally".
	 */
	public abstract void setFps (int framesPerSecond);
}
