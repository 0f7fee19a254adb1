import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Edits an object's fields through accessors. Stepping into nested objects pushes onto a stack,
 * and a popup leads back up.
 */
public class UnknownPanel extends EditingPanel implements ItemListener, ActionListener { 
  protected TitledBorder tb;
  protected EditingPanel[] epanels=null;
  protected EditingPanel recursiveParent=null;
  protected Accessor[] accessors=null;
  /**
   * The root accessor is at index 0; only accessors with a non-null value are pushed.
   */
  protected Vector stack=new Vector(1);    //this has a stack of accessors...for non-primitive variables...
  /**
   * Caches the child panels for each host object. Hashtable rejects null keys, hence the
   * host!=null checks.
   */
  protected Map map;
  private JButton recursiveButton = null;
  private JComboBox popup = null;
  private boolean traversing = false;

  public UnknownPanel() {   //default constructor
  }

  public UnknownPanel(int depth,PublicAccess pa,EditingPanel parent,Accessor acc) {
    initialize(depth,pa,parent,acc);
  }

  protected final void initialize(int depth,PublicAccess pa,EditingPanel parent,Accessor acc) {
    assignBasics(depth,pa,parent,acc);    //must be called
    // Beyond the allowed depth, epanels stays null and getPanel returns null.
    if (depth>publicAccess.getDepth())
      return;         
    if (parent!=null)
      recursiveParent=parent.recursiveChild(this);
    if (recursiveParent==null) {
      try {
        accessors=publicAccess.findAccessors(acc.getType());
      }
      catch (Exception e) {
        e.printStackTrace();
        // Falls back to an empty array so the later length checks still work.
        accessors=new Accessor[0];
      }
      adjustAccessors();     //does any preparation of the accessors (such as removing some)

      if (accessors.length!=0) {
        String s=accessor.getType().getName();
        // Strips the package and outer class: "a.b.Outer$Inner" becomes "Inner".
        s=s.substring(s.lastIndexOf('.')+1);
        s=s.substring(s.lastIndexOf('$')+1);
        tb=new TitledBorder(publicAccess.defaultBorder);
        tb.setTitle(PublicAccess.parseName(accessor.getName())+" ("+s+"): ");
        tb.setTitleColor(Color.black);    //black
      }
      try {
        pushObject(accessor);
      }
      catch (Exception e) {
        publicAccess.handleException(e);
      }
    }
    else {
      recursiveButton=new JButton(PublicAccess.parseName(accessor.getName()));
      recursiveButton.addActionListener(this);
    }
    mainPanel.setBorder(tb);
  }

  /** Creates an editing panel of the type the current class is.
  */
  public EditingPanel newEditingPanel(int depth,PublicAccess pa,EditingPanel parent,Accessor acc) {
    return new UnknownPanel(depth,pa,parent,acc);
  }


  //declared here...
  /** can be re-defined by children; trims the elements...
  */
  protected void adjustAccessors() {}    


  /** Determines if the class type can be accepted for as a top node class.
      Subclasses may want to restrict the types.
  */
  public boolean acceptsClass(Class cls) {
    return true;
  }

  public void actionPerformed(ActionEvent e) {
    if (recursiveParent==null)
      return;
    try {
      ((UnknownPanel)recursiveParent).pushObject(accessor);
    }
    catch (Exception ex) {
      publicAccess.handleException(ex);
    }
  }

  public void itemStateChanged(ItemEvent e) {
    // The popup lists the stack from bottom to top, so this turns a selection into a pop count.
    // With 4 items, selecting index 1 pops 2.
    int s=popup.getItemCount()-1-popup.getSelectedIndex();
    popObject(s);
  }


  public EditingPanel recursiveChild(EditingPanel panel) {
    EditingPanel p=super.recursiveChild(panel);
    if (p!=null)     //then you are in the recursive parent...
      traversing=true;
    return p;
  }


  /** Descends down the hierarchy to look at another object.
  */
  private void pushObject(Accessor ac) {
    try {
      Object host=ac.get();   //the main object
      EditingPanel[] panels=null;
      if (map==null) {
        // Panels are created even for a null host, but only non-null hosts are cached.
        panels=publicAccess.createEditingPanels(accessors,depth+1,this,host);   //does not need to have parent set to null...
        map=new Hashtable();
        if (host!=null)
          map.put(host,panels);
      }
      else {
       if (host!=null)
         panels=(EditingPanel[])map.get(host);
       if (panels==null) {   //not found in the map...
         panels=publicAccess.createEditingPanels(accessors,depth+1,this,host);
         if (host!=null)
           map.put(host,panels);
       }
      }
      if (host!=null)
        stack.add(ac);
      epanels=panels;
      updatePopup();
      getPanel();
    }
    catch (Exception e) {
      publicAccess.handleException(e);
    }
  }

  /** Updates the popup with the new values...
  */
  public void updatePopup() {
    // The listener is detached while rebuilding so that removeAllItems, addItem and
    // setSelectedIndex do not fire itemStateChanged and pop.
    if (popup==null)
      popup=new JComboBox();
    else
      popup.removeItemListener(this);
    popup.removeAllItems();

    for (int i=0;i<stack.size();i++) {        //build the popup...
      Accessor ac=(Accessor)(stack.elementAt(i));
      String name=PublicAccess.parseName(ac.getName());

      // The first two entries are unnumbered; later ones carry their stack index, as in "name
      // (2)".
      if (i<2)
        popup.addItem(name);
      else
        popup.addItem(name+" ("+i+")");
    }
    popup.setSelectedIndex(popup.getItemCount()-1);
    popup.addItemListener(this);
  }


  /** Removes up to i of the top items in the vector of the objects.
  */
  private void popObject(int i) {
    try {
      // Never pops the root entry, and stops early when the stack reaches size 1.
      while ((i>0)&&(stack.size()>1)) {
        stack.removeElementAt(stack.size()-1);
        // The new top's panels come from the map, keyed by the object its accessor currently
        // returns.
        epanels=(EditingPanel[])(map.get(((Accessor)(stack.elementAt(stack.size()-1))).get()));
        --i;
      }
      updatePopup();
      getPanel();
    }
    catch (Exception e) {
      publicAccess.handleException(e);
    }
  }


  protected JPanel mainPanel=new JPanel(new BorderLayout());
  protected JPanel panel=new JPanel(new GridBagLayout());
  protected JPanel upper=null;   //with the recursive stuff...

  public JComponent getPanel() {
    try {
      // Any exception here leaves the enabled state unchanged.
      if (accessor.get()==null)
        setEnabled(false);
      else
        setEnabled(true);
    }
    catch (Exception e) {
    }
    if (recursiveButton!=null)
      return recursiveButton;
    else if ((epanels==null)||(accessors.length==0))
      return null;
    else {
      // Clears the panel so repeated calls do not add the children twice.
      panel.removeAll();   //so that the main panel can be modified later
      if (traversing) {
        // Keeps the title from '(' onward: "Name (Foo): " becomes "(Foo): ". A second call leaves
        // it unchanged.
        tb.setTitle(tb.getTitle().substring(tb.getTitle().indexOf('(')));
        if (upper==null) {
          upper=new JPanel();
          upper.add(popup);
        }
        mainPanel.add(upper,BorderLayout.NORTH);
      }

      // Widens every SplitPanel left half to the widest one so the value columns line up.
      int maxLeftWidth=0;
      for (int i=0;i<epanels.length;i++)
        if (epanels[i].getPanel() instanceof SplitPanel)
          maxLeftWidth=Math.max(((SplitPanel)(epanels[i].getPanel())).getLeftHalf().getPreferredSize().width,maxLeftWidth);

      for (int i=0;i<epanels.length;i++)
        if (epanels[i].getPanel() instanceof SplitPanel) {
           JComponent j=((SplitPanel)(epanels[i].getPanel())).getLeftHalf();
           j.setPreferredSize(new Dimension(maxLeftWidth,j.getPreferredSize().height));
        }


     GridBagConstraints c=new GridBagConstraints();
     c.weightx=0.0;
     c.weighty=0.0;
     c.gridx=0;
     c.anchor=GridBagConstraints.WEST;

     // y advances even for skipped entries, so each child keeps the row of its index.
     int y=0;   //my offset..just in case some components can't be shown
     for (int i=0;i<epanels.length;i++) {
       c.gridy=y;
       y++;
       if ((epanels[i]!=null)&&(epanels[i].getPanel()!=null))
         panel.add(epanels[i].getPanel(),c);
     }
     panel.repaint();
     if (traversing)
       panel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
     mainPanel.add(panel,BorderLayout.CENTER);
     return mainPanel;
    }
  }






  /** Message to check panel for sanity.
  */
  public String verifyPanel() {
    if (epanels==null)
      return new String();
    else {
      String s=new String();
      for (int i=0;i<epanels.length;i++)
        s+=epanels[i].verifyPanel();
      return s;
    }
  }

  /** Message to make the edits current, and return back any warning messages about the changes.
  */
  public String savePanel() {
    if (epanels==null)
      return new String();
    else {
      String s=new String();
      for (int i=0;i<epanels.length;i++)
        s+=epanels[i].savePanel();
      return s;
    }
  }


  public void disposePanel() {
   }


   /** Re-defines functions in EditingPanel.
   */
   public boolean isEnabled() {
     if (recursiveButton!=null)
       return recursiveButton.isEnabled();
     if (epanels==null)
       return false;
     // The panel counts as enabled if any child is enabled.
     boolean enabled=false;    //initially false
     for (int i=0;i<epanels.length;i++)
       enabled=enabled||epanels[i].isEnabled();
     return enabled;
   }

   public void setEnabled(boolean b) {
     if (recursiveButton!=null)
       recursiveButton.setEnabled(b);
     if (epanels==null)
       return;
     if (!b)
       tb.setTitleColor(Color.gray);
     else
       tb.setTitleColor(Color.black);
     popup.setEnabled(b);
     for (int i=0;i<epanels.length;i++)
       epanels[i].setEnabled(b);
   }



  /** Change the current accessor to the inputted accessor, and do something about all displays of other objects.
  */
  public void updateData(Accessor newAccessor) {
    try {
      Object currentHost=null;
      // When the current value is null, the new accessor is adopted and pushed only if its value
      // is non-null.
      if (accessor.get()==null) {  //then this one is NULL; it is being changed...
        if (newAccessor.get()==null)
          return;
        else {
          accessor=(Accessor)(newAccessor.clone());
          pushObject(newAccessor);
          return;
        }
      }
      Object newHost=newAccessor.getHost();
      for (int i=0;i<stack.size();i++) {
        currentHost=((Accessor)(stack.elementAt(i))).getHost();
        // A reference comparison: the same object under both hosts keeps its panels and only
        // refreshes the children.
        if (accessor.get(newHost)==accessor.get(currentHost)) {      //same object under both hosts
          if ((newHost!=currentHost)&&(epanels==null)) {   //then it has changed
            epanels=publicAccess.createEditingPanels(accessors,depth+1,this,accessor.get(currentHost));
            map.put(accessor.get(currentHost),epanels);   //redo the map...
          }
          for (int j=0;j<epanels.length;j++)
            epanels[j].updateData(epanels[j].getAccessor());
        }
        else {
          // Otherwise the stack is cut back to below i and the new object is pushed, which shrinks
          // the bound of this loop.
          for (int j=stack.size()-1;j>=i;j--)   //truncates the stack from i onwards
            stack.removeElementAt(j);
          pushObject(newAccessor);        //push on the object...
        }
      }
    }
    catch (Exception e) {
      publicAccess.handleException(e);
    }
  }

}
