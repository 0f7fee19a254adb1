/*
 * Provides the editor for a CartoonGroup in the cartoon editor. Dragging moves the group by mouse
 * deltas measured in the group's inverse-transformed coordinates. A locked group refuses moves,
 * bound changes, immediate scaling and ungrouping. The group toolbar is built once and stored in
 * the editor's globals map under a fixed key, so every GroupEditor in the same editor shares it.
 * ungroup() builds a fresh editor for each member according to its type and gives each one this
 * editor's cartoonEditor.
 */
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public class GroupEditor extends EditorObject
{
    CartoonGroup group;
    /**
     * Bounds captured on mouse press; they are not read by the methods here.
     */
    Rectangle oldBounds;
    /**
     * Last mouse position in group coordinates. mouseDragged measures each step from it and then
     * advances it.
     */
    Point oldMouseLoc;
    
    //custom panel, one per window, kept in its editor's globals
    private JToolBar toolbar;
    private AbstractAction[] actions;
    private JComponent[] componentArray;
    
    public GroupEditor( CartoonObject[] a )
    {
        group = new CartoonGroup( a );
        unselected = false;
    }
    
    public GroupEditor( GroupEditor g)
    {
        // The copy wraps a clone of the source group instead of sharing it, while selection flags
        // and the owning cartoonEditor are carried over.
        group = new CartoonGroup( (CartoonGroup) g.group.clone() );
        cartoonEditor = g.cartoonEditor;
        selected = g.selected;
        unselected = g.unselected;
    }
    
    public GroupEditor(CartoonGroup g)
    {
        group = g;
        unselected = false;
    }
    
    public void publicAccessChanged(PAEvent event, PublicAccess source)
    {
        // Changes reported here are ignored.
    }

    
    public JComponent[] getCustomPanel()
    {
        
        // The array is cached per editor window in its globals map. Only the first call for that
        // window builds the toolbar, so the toolbar and actions fields stay null on later
        // instances.
        componentArray = (JComponent[]) cartoonEditor.getEditor().globals.get( "GroupEditor.componentArray" );
        if (componentArray == null)
        {
            toolbar = new JToolBar( "Group Options" );
            toolbar.setFloatable(false);
            actions = new AbstractAction[2];
            // The Rotate button is wired to the cartoon editor and its ptm, not to this object, so
            // it keeps working for whichever group is selected.
            actions[0] = Editor.addToToolbar( toolbar, "rotate.gif", "Rotate", "Click here to adjust rotation.", "Rotate", cartoonEditor, cartoonEditor.ptm );
            
            componentArray = new JComponent[] { toolbar };
            cartoonEditor.getEditor().globals.put( "GroupEditor.componentArray", componentArray );
        }
        return componentArray;
    }
    
    
    public boolean mousePressed(MouseEvent e)
    {
        // The press point is mapped into the group's own coordinates so that later drag deltas
        // match the group's transform.
        Point p = 
          Cartoon.getInverseTransformedPoint(e.getPoint(), group);
        
        oldMouseLoc = p;
        
        //use this for both resizing and moving
        oldBounds = new Rectangle(getBounds());
        return false;  //this is moving, not drawing
    }
    
    public boolean mouseDragged(MouseEvent e)
    {
        if ( getObject().isLocked() ) return false;
        
        // With shift held, the cartoon editor is first given a chance to adjust the event relative
        // to the original click location.
        if ( e.isShiftDown() ) cartoonEditor.useShiftKey( e, cartoonEditor.clickLoc );
        
        Point p = 
        Cartoon.getInverseTransformedPoint(e.getPoint(), group);
        // If no press was recorded, the first drag uses its own point as the start, so that step
        // moves nothing.
        if (oldMouseLoc == null)
        {
            oldMouseLoc = p;
        }
        
        // For example, a previous point of (10,10) and a current point of (13,8) translate the
        // group by (3,-2).
        int dx = p.x - oldMouseLoc.x;
        int dy = p.y - oldMouseLoc.y;
        
        group.translateWithoutAnchor(dx, dy);

        oldMouseLoc = p;
        return true;
    }
    
    /**
     * Returns a copy, so callers can change the rectangle without moving the group.
     */
    public Rectangle getBounds() {return new Rectangle(group.getBounds());}
    public void setBounds(Rectangle r) {
        if ( getObject().isLocked() ) return;
        group.setBounds(r);
    }
    
    public Object clone() {return new GroupEditor(this);}
    
    public boolean equals(Object obj)
    {
        // Equality depends only on the wrapped groups; selection state and the owning editor are
        // ignored.
        if ( !(obj instanceof GroupEditor) )
            return false;
        GroupEditor ge = (GroupEditor) obj;
        if (!group.equals(ge.group)) return false;
        return true;
    }
    
    public CartoonObject getObject() {return group;}
    
    /** Returns an editor for each member of the group, or this editor alone if the group is locked. */
    public EditorObject[] ungroup()
    {
        if ( getObject().isLocked() )
        {
            EditorObject[] result = new EditorObject[1];
            result[0] = this;
            return result;
        }
        
        EditorObject[] result = new EditorObject[group.size()];
        
        // A non-identity group transform cannot be handed to the members, so the user is warned
        // before it is dropped.
        if (!group.getCartoonTransform().equalsIdentity()) {
            JOptionPane.showMessageDialog(null, "The transformations applied to this group will be lost.\n(Transformations include rotations, shearing, etc.)", "Warning", JOptionPane.WARNING_MESSAGE, null);
        }
        
        for (int i = 0; i < result.length; i++) {
            CartoonObject cobj = group.getCartoonObject(i);
            EditorObject e = null;
            if (cobj instanceof Curve) {
                e = new CurveEditor((Curve) cobj);
                ((CurveEditor) e).draggingNewShape = false;
            } else if (cobj instanceof CartoonImage) {
                e = new CartoonImageEditor((CartoonImage) cobj);
            } else if (cobj instanceof CartoonGroup) {
                e = new GroupEditor((CartoonGroup) cobj);
            } else if (cobj instanceof CartoonText) {
                e = new CartoonTextEditor((CartoonText) cobj);
            } else
                Cartoon.showError("Failed to ungroup properly.", true);
            e.cartoonEditor = cartoonEditor;
            // unselected is cleared both before and after setSelected, so each returned editor
            // ends with it false whatever setSelected does to it.
            e.unselected = false;
            e.setSelected(false, false);
            e.unselected = false;
            result[i] = e;
        }
        return result;
    }

    /**
     *  Returns true unless the group is locked.
     */
    public boolean scaleImmediately()
    {
        if ( getObject().isLocked() ) return false;
        return true;
    }

}
