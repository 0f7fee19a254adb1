import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * An EditorObject that allows the user to alter a CartoonImage in
 * a fairly simplistic area.
 *
 */
public class CartoonImageEditor extends EditorObject {
	
	public CartoonImage ctnImg = null;
	Point oldMouseLoc = null;
	// The toolbar and the File View inspector are built once per window and kept in its
	// editor's globals.
	private JToolBar toolbar;
	private AbstractAction[] actions;
	private JComponent[] componentArray;
	private PublicAccess publicAccess;
	/**
	 * Initiates a CartoonEditor that contains a CartoonImage.
	 * @throws Exception if no file is chosen or the image fails to load
	 */
	public CartoonImageEditor() throws Exception {
		String s = WindowManager.getFile(FileDialog.LOAD);
		if (s == null)
			throw new Exception("No file selected.  Failed to create new image.");
		// The version argument is not read on the file-name path.
		ctnImg = new CartoonImage(s, true, 1.441f);
	}
	
	public CartoonImageEditor(CartoonImage c) {
		ctnImg = c;
	}
	public CartoonImageEditor(CartoonImageEditor c) {
		// Clones the image but shares the editor and the selected/unselected state with the
		// source.
		ctnImg = (CartoonImage)c.ctnImg.clone();
		cartoonEditor = c.cartoonEditor;
		selected = c.selected;
		unselected = c.unselected;
	}
	
	public void publicAccessChanged(PAEvent e, PublicAccess access) {
		
	}
	
	public boolean actionPerformed(ActionEvent e) {
		// A locked image refuses every toolbar action, including File View.
		if (getObject().isLocked())
			return false;
		CartoonObject[] list = cartoonEditor.getSelectedObjects();
		// shows an open file dialog and applies the chosen file to
		// every selected CartoonImage
		if (e.getActionCommand().equals("Change File")) {
			Frame owner = new Frame();
			FileDialog fd = new FileDialog(owner);
			// FileDialog is modal, so this blocks until the dialog closes. A null file means it
			// was cancelled.
			fd.show();
			owner.dispose();
			if (fd.getFile() != null) {
				for (int i = 0; i < list.length; i++)
					if (list[i] instanceof CartoonImage) {
						((CartoonImage)list[i]).setFile(fd.getDirectory() + fd.getFile());
						((CartoonImage)list[i]).drawOnScratchImage();
					}
				return true;
			}
		// shows the PublicAccess dialog for adjusting the viewable
		// area of ctnImg
		} else if (e.getActionCommand().equals("File View")) {
			try {
				publicAccess = (PublicAccess) cartoonEditor.getEditor().globals.get("CartoonImageEditor.publicAccess");
				if (publicAccess == null) {
					publicAccess = new PublicAccess(CartoonImage.class);
					publicAccess.addEditingPanel(new CartoonImagePanel());
					publicAccess.addChangeListener(cartoonEditor);
					cartoonEditor.getEditor().globals.put("CartoonImageEditor.publicAccess", publicAccess);
				}
				publicAccess.editNewObject(ctnImg);
				publicAccess.getDialog().setVisible(true);
			} catch (Exception ex) {
				Cartoon.showError(ex, true);
			}
		}
		return true;
	}
	/**
	 * Determines the correct mouse down point in relation to the CartoonObject
	 * and the CartoonTransform attached to it.
	 */
	public boolean mousePressed(MouseEvent e) {
		// Stored in the image's untransformed space, so drag deltas follow the image's own axes.
		Point p = Cartoon.getInverseTransformedPoint(e.getPoint(), ctnImg);
		oldMouseLoc = p;
		return false;
	}
	
	/**
	 * Moves the CartoonImage when the screen is dragged, without moving
	 * the anchor of its CartoonTransform.
	 */
	public boolean mouseDragged(MouseEvent e) {
		if (getObject().isLocked())
			return false;
		if (e.isShiftDown()) // let the editor handle Shift-dragging
			cartoonEditor.useShiftKey(e, cartoonEditor.clickLoc);
		Point p = Cartoon.getInverseTransformedPoint(e.getPoint(), ctnImg);
		if (oldMouseLoc == null)
			oldMouseLoc = p;
		int dx = p.x - oldMouseLoc.x;
		int dy = p.y - oldMouseLoc.y;
		ctnImg.translateWithoutAnchor(dx, dy);
		oldMouseLoc = p;
		return true;
	}
	
	/**
	 * Retrieves a JComponent line of tools for CartoonImages.
	 */
	public JComponent[] getCustomPanel() {
		componentArray = (JComponent[]) cartoonEditor.getEditor().globals.get("CartoonImageEditor.componentArray");
		if (componentArray == null) {
			toolbar = new JToolBar("File Options");
			toolbar.setFloatable(false);
			actions = new AbstractAction[3];
			actions[0] = Editor.addToToolbar(toolbar, "rotate.gif",
				"Rotate",
				"Click here to adjust rotation.",
				"Rotate", cartoonEditor, cartoonEditor.ptm);
			actions[1] = Editor.addToToolbar(toolbar, "newfile.gif",
				"Change File",
				"Click here to change to another image file.",
				"Change File", cartoonEditor, cartoonEditor.ptm);
			actions[2] = Editor.addToToolbar(toolbar, "fileview.gif",
				"File View",
				"Click here to adjust the viewable area of this image.",
				"File View", cartoonEditor, cartoonEditor.ptm);
			componentArray = new JComponent[] {toolbar};
			cartoonEditor.getEditor().globals.put("CartoonImageEditor.componentArray", componentArray);
		}
			
		return componentArray;
	}

	public Rectangle getBounds() {
		return new Rectangle(ctnImg.onScreen);
	}
	public void setBounds(Rectangle r) {
		// Resizing is ignored while the image is locked.
		if (getObject().isLocked())
			return;
		ctnImg.setBounds(r);
	}
	public Object clone() {
		return new CartoonImageEditor(this);
	}
	public boolean equals(Object obj) {
		if (!(obj instanceof CartoonImageEditor))
			return false;
		CartoonImageEditor c = (CartoonImageEditor)obj;
		if (!c.ctnImg.equals(ctnImg))
			return false;
		return true;
	}
	public CartoonObject getObject() {
		return ctnImg;
	}
	public void setSelected(boolean selectedNow, boolean updateExternals) {
		super.setSelected(selectedNow, updateExternals);
		if (selectedNow)
			cartoonEditor.createTransformers(getObject(), false, false);
	}
	public boolean scaleImmediately() {
		if (getObject().isLocked())
			return false;
		return true;
	}
}
