/*
 * Base for a tree of editing panels: each panel has a depth, a parent, a shared PublicAccess and
 * its own Accessor, and subclasses supply the Swing component plus the verify, save, update and
 * enable logic.
 */
import javax.swing.JComponent;

public abstract class EditingPanel
{
	protected int depth;
	protected Accessor accessor;
	protected PublicAccess publicAccess;
	protected EditingPanel parent;

	public abstract EditingPanel newEditingPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor);
	public void assignBasics(int newDepth, PublicAccess newPublicAccess, EditingPanel newParent, Accessor newAccessor)
	{
		depth = newDepth;
		publicAccess = newPublicAccess;
		parent = newParent;
		// The accessor is cloned so that later changes to it leave the caller's accessor alone; a
		// null keeps the old one, while setAccessor stores its argument without cloning.
		if (newAccessor != null) accessor = (Accessor) newAccessor.clone();
	}

	public EditingPanel getParent() { return parent; }
	public abstract boolean acceptsClass(Class c);
	public Object getObject() { return accessor.getHost(); }
	/**
	 * Returns the nearest panel, starting with this one and walking up through parents, whose
	 * accessor type equals ep's, or null once the root does not match.
	 */
	public EditingPanel recursiveChild(EditingPanel ep) {
        if (accessor.getType().equals(ep.getAccessor().getType())) {
            return this;
        } else if (parent == null) {
            return null;
        } else {
            return parent.recursiveChild(ep);
        }
	}

	public abstract JComponent getPanel();
	public abstract String verifyPanel();
	public abstract String savePanel();
	public void disposePanel() { }

	public void setAccessor(Accessor a) { accessor = a; }
	public Accessor getAccessor() { return accessor; }
	public abstract void updateData(Accessor newAccessor);
	public abstract boolean isEnabled();
	public abstract void setEnabled(boolean editable);
}
