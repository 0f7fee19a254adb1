/*
 * Provides an editing panel for a java.awt.GradientPaint value reached through an Accessor. Its
 * begin and end colour fields are exposed to two nested ColorPanels through reflective AccessField
 * accessors, shown as "Begin" and "End" tabs, with a checkbox for cyclic repetition. updateData
 * points the panel at a value and loads it into the fields and child panels. savePanel has the
 * child panels write back into the fields and then stores a new GradientPaint that keeps the
 * original points.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class GradientPaintPanel extends EditingPanel implements ItemListener
{
    // data from accessor
    public Color begin = Color.white;
    public Color end = Color.red;
    /**
     * The paint last loaded, or a gray default when none could be read. savePanel falls back to it
     * for the gradient points.
     */
    GradientPaint current = null;
    
    // GUI components
    JTabbedPane jtb = new JTabbedPane();
    JPanel panel = new JPanel( new BorderLayout() );
    JCheckBox cyclic = new JCheckBox( "Repeating Gradient" );
    EditingPanel beginPanel, endPanel;
    Accessor beginAccessor, endAccessor;
    
    
//  Constructors and access methods.
    public GradientPaintPanel()
    {
    }
    
    public GradientPaintPanel( int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor )
    {
        assignBasics( depth, publicAccess, parent, accessor );
        try
        {
            // The accessors are looked up by field name on the runtime class and bound to this
            // instance, so both colour panels edit this object's begin and end.
            beginAccessor = new AccessField( getClass().getDeclaredField( "begin" ) );
            endAccessor = new AccessField( getClass().getDeclaredField( "end" ) );
            beginAccessor.setHost( this );
            endAccessor.setHost( this );
            beginPanel = new ColorPanel( depth, publicAccess, this, beginAccessor );
            endPanel = new ColorPanel( depth, publicAccess, this, endAccessor );
        }
        catch ( Exception x )
        {
            beginPanel = endPanel = null;
        }
        JComponent c = beginPanel.getPanel();
        c.setBorder( new EmptyBorder( 4, 4, 4, 4) );
        jtb.add( c, "Begin" );
        c = endPanel.getPanel();
        c.setBorder( new EmptyBorder( 4, 4, 4, 4) );
        jtb.add( c, "End" );
        cyclic.addItemListener( this );
        panel.add( cyclic, BorderLayout.NORTH );
        panel.add( jtb, BorderLayout.CENTER );
    }
    
//  Event listeners, etc.
    public void itemStateChanged( ItemEvent e )
    {
        // Only the checkbox is reported as a change here; the colour panels report through their
        // own publicAccess wiring.
        publicAccess.changeMade( publicAccess, "GradientPaint", this );
    }
    
//  Methods.
    private void loadData()
    {
        try
        {
            current = (GradientPaint) accessor.get();
        }
        catch ( Exception x )
        {
            current = null;
        }
        
        if ( current == null )
        {
            // The default gradient has both points at the origin and gray at both ends, so the
            // panels always have colours to show.
            current = new GradientPaint( 0, 0, Color.gray, 0, 0, Color.gray );
        }
        begin = current.getColor1();
        end = current.getColor2();
        // begin and end must be assigned first, because the color panels read those fields through
        // beginAccessor and endAccessor.
        endPanel.updateData(endAccessor);
        beginPanel.updateData(beginAccessor);
        cyclic.setSelected( current.isCyclic() );
    }
    
    public EditingPanel newEditingPanel( int l, PublicAccess p, EditingPanel pa, Accessor a )
    {
        return new GradientPaintPanel(l,p,pa,a);
    }
    
    public boolean acceptsClass( Class c )
    {
        // Compares the exact class name, so subclasses of GradientPaint are not accepted.
        if ( c.getName().equals( "java.awt.GradientPaint" ) )
            return true;
        return false;
    }
    
    public JComponent getPanel()
    {
        return panel;
    }
    
    public String verifyPanel()
    {
        return "";
    }
    
    public String savePanel()
    {
        String result = "";
        try
        {
            // The sub-panels save first so that begin and end hold the edited colours before the
            // new paint is built from them. Their own result strings are not checked.
            beginPanel.savePanel();
            endPanel.savePanel();
            GradientPaint gp = (GradientPaint) accessor.get();
            // With no gradient yet, the points come from the default that loadData showed.
            if ( gp == null ) gp = current;
            // GradientPaint has no setters, so a new instance is built with the old points, the
            // edited colours and the checkbox state.
            gp = new GradientPaint( gp.getPoint1(), begin, gp.getPoint2(), end, cyclic.isSelected() );
            accessor.set( gp );
        }
        catch ( Exception x )
        {
            x.printStackTrace();
            return "The GradientPaint could not be saved.\n";
        }
        return result;
    }
    
    public boolean isEnabled()
    {
        // Enabled state is kept on the tabbed pane only; the cyclic checkbox is not affected.
        return jtb.isEnabled();
    }
    
    public void setEnabled( boolean b )
    {
        jtb.setEnabled( b );
    }
    
    public void updateData( Accessor a )
    {
        accessor = a;
        loadData();
    }
}
