import javax.swing.JPanel;

/** Creates strategy (nee plug-in) for exporting animations to other formats.
 */
public abstract class AnimationExportPanel extends JPanel {

	/** Returns <code>true</code> if the animation will be able to export
	 *  according to the specification by this class.
	 */
	public abstract boolean isSupported ();
	
	/** Returns the title of this panel's tab in the export dialog; it may
	 *  not be <code>null</code>.
	 */
	public abstract String getType ();
	
	/** Exports an animation.
	 *  @param progress is a progress monitor that can be used for feedback.
	 *  @return <code>null</code> if the file has been generated, or a message
	 *     telling why it could not be.
	 */
	public abstract String export (Animation a, ProgressMonitor progress);
}
