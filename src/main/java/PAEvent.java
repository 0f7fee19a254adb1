import javax.swing.event.ChangeEvent;

/**
 * An event that Cartoon objects throw when their state changes.
 *
 * The event includes a description that maps the
 * location of the change of state in the object hierarchy of Cartoon.
 * 
 * In order to tell what changed, ChangeListeners need to watch for a
 * String that looks like: Cartoon.startFrame.getBackground()
 * This is the location of the change, so Cartoon will check
 * that object (the grid of components on the startFrame)
 * to see if anything changed about the background of the startFrame.
*/
public class PAEvent extends ChangeEvent
{
    /**
     * The description of the event. It outlines in words where the
     * detected change was made.
     */
    public final String description;
    
    /**
     * Builds the Event. Called by the UIs of Cartoon, whenever the
     * user has performed an action that would result in a change
     * in the attributes of an object.
     *
     * @param p the class being changed, an Animation, Curve, etc.
     * @param description the description of the objects components
     *        that have to be interrogated in order to find the
     *        change that was made.
     * @param e the accessor hierarchy, used to determine where in
     *        the schematic of objects the change occured
     */
    public PAEvent(PublicAccess p, String description, EditingPanel e)
    {
        super(p);
        // The loop walks up the parent panels, putting the parent's accessor type and the child's
        // accessor name in front of the description each time.
        while(e != null)
	{
            String childName = e.accessor.getName().toLowerCase();
	
            e = e.parent;
	    // The topmost panel has no parent to name it, so its accessor name is dropped.
	    if(e == null)
	         break;
	    String typeName = e.accessor.getType().getName();
	    // Only the simple class name is kept. E.g. type "a.b.Animation", child name "Frames" and
	    // description "x" give "Animation.frames.x".
	    typeName = typeName.substring(typeName.lastIndexOf('.')+1);
	    description = typeName + "." + childName + "." + description;
        }
        this.description = description;
    }
    
    /**
     * @returns the description of the things changed about the
     *          PublicAccess object.
     */
    public String getDescription()
    {
        return description;
    }
}
