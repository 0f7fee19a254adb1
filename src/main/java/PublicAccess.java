import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* This class allows you to access the properties of a Java object in such a way that it can
* be easily manipulated.  Simple types like colors and locations will automatically be given
* appropriate editors that allow them to be easily edited.  The system can be extended by
* making subclasses of EditingPanel, and registering them using <code>addEditingPanel</code>.
* <br>
* <br>You should use this object like so:
* <br><code>PublicAccess.edit(this,"Name");</code> 
* 
*/

public class PublicAccess implements ChangeListener {

   /**
    * Shared by every instance. It stays null when the Robot constructor throws, because that
    * failure is only printed.
    */
   public static Robot robot;

   public boolean listening;
   JFrame frame;
   protected JDialog dialog;

   /**
    * The no-argument form builds the template settings. initialize copies its depth, panels and
    * accessors into every instance made for a target class.
    */
   public PublicAccess() {
      try {
         // setDepth throws only for a depth below 1 or once a target class is set. Neither can
         // hold here, so the exception is ignored.
         setDepth(4);
      }
      catch (Exception e) {}
      
      //Add some editing panels, so that the system knows which panel types
      //it is able to create as editors.
      addEditingPanel(new UnknownPanel());
      // Registration order matters. createEditingPanel searches from the last registered panel
      // backwards, so later, more specific panels win over UnknownPanel and PrimitivePanel when
      // several accept a type.
      addEditingPanel(new PrimitivePanel());
      addEditingPanel(new RectanglePanel());
      addEditingPanel(new ColorPanel());
      addEditingPanel(new FontPanel());
      addEditingPanel(new BoundedFloatPanel());
      addEditingPanel(new BoundedIntPanel());
      addEditingPanel(new GradientPaintPanel());
      addEditingPanel(new TexturePaintPanel());

      addEditingPanel(new CartoonTransformPanel());
      addEditingPanel(new CartoonTextColorPanel());
      addEditingPanel(new CartoonTextTransformPanel());
      addEditingPanel(new CartoonPanel());
      addEditingPanel(new CartoonPrinterPanel());

      //Add some accessors, some of which may be used to find someplace to put data
      //about the target object.
      addAccessor(new AccessField());
      // The order here fixes the order of findAccessors' results.
      addAccessor(new AccessMethod());

      defaultBorder = new EtchedBorder();

      ePanel = null;

      listening = true;
      
      try {
         robot = new Robot();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Does nothing without a main panel. savePanel runs only once verifyPanel returns an empty
    * string, which means no problems for both steps; any problems are shown to the user.
    */
   public void save() {
      if (getMainPanel() == null)
         return;
      String problems = getMainPanel().verifyPanel();
      if (problems.equals("")) {
         problems = getMainPanel().savePanel();
         if (!problems.equals(""))
            problems = "The save could not be completed because of the following error[s]:\n" + problems; 
         }
      else
         problems = "The save could not begin because of the following error[s]:\n" + problems;
      if (!problems.equals(""))
         Cartoon.showError(problems, false);

   }
   /**
    * Builds a fresh instance for the target's runtime class and shows its dialog. The dialog is
    * modal, so this call blocks until it closes.
    */
   public static void edit(Object target, String name){
      PublicAccess p = new PublicAccess(target.getClass());
      p.editNewObject(target);
      p.getDialog().setVisible(true);
   } 

   /**
    * Makes the first accessor of host's class whose name matches case-insensitively the topmost
    * one. It keeps the previous type, so the same kind of main panel still applies. With no match
    * the current accessor stays. Exceptions are printed and ignored.
    */
   public void editNewObject(Object host,String name) 
   {
      try {
         Accessor[] accessors = findAccessors(host.getClass());
         for (int i=0; i<accessors.length; i++)
            {
               if (accessors[i].getName().equalsIgnoreCase(name))
                  {
                     Class oldType = topmostAccessor.getType();
                     topmostAccessor = accessors[i];
                     topmostAccessor.setHost(host);
                     topmostAccessor.setType(oldType);
                     // Moving i past the end stops the search at the first match.
                     i = accessors.length; 
                  }
            }
         getMainPanel().updateData(topmostAccessor);
      }
      catch (Exception e) 
         {
            handleException(e);
         }
   }

   /**
    * Replaces the target held by the topmost accessor, then refreshes the main panel whether or
    * not that store succeeded.
    */
   public void editNewObject(Object host)
   {
      try {
         topmostAccessor.set(null,host);
      } catch (Exception e) {
         handleException(e);
      }
      getMainPanel().updateData(topmostAccessor);
   }

   /**
    * Created on first use; it owns the dialog and the file dialogs.
    */
   public JFrame getJFrame()
   {
      if (frame == null)
         frame = new JFrame();
      return frame;                   
   }

   JPanel buttons = new JPanel(new FlowLayout());
   JButton save = new JButton("Save");
   JButton cancel = new JButton("Cancel");
   JButton ok = new JButton("OK");
   JPalette palette;

   public Border defaultBorder;

   /**
    * The dialog and its layout are built once. The button row is rebuilt on every call to match
    * the mode: only OK while changes apply live, Cancel and Save otherwise. Every call repacks.
    */
   public JDialog getDialog() {  
      if (dialog == null) {
         dialog = new JDialog(getJFrame());
         JPanel content = new JPanel(new GridBagLayout());
         
         GridBagConstraints c = new GridBagConstraints();
         c.gridx = 0; c.gridy = 0;
         content.add(getMainPanel().getPanel(), c);
         //Add any relevant buttons.
         ButtonListener bl = new ButtonListener(dialog, this);
         // Listeners are added only on the first build, so buttons re-added later never collect
         // duplicate listeners.
         ok.addActionListener(bl);
         ok.setDefaultCapable(true);
         cancel.addActionListener(bl);
         save.addActionListener(bl);
         save.setDefaultCapable(true);
         buttons.add(save);
         c.gridy = 1;
         content.add(buttons, c);
         dialog.getContentPane().add(content);   
         dialog.getRootPane().setDefaultButton(save); 
         dialog.setModal(true);
      }
      buttons.removeAll();
      if (listening) {
         buttons.add(ok);
         dialog.getRootPane().setDefaultButton(ok);
      }
      else {
         buttons.add(cancel);
         buttons.add(save);
         dialog.getRootPane().setDefaultButton(save); 
      }
      forcePack(dialog);
      return dialog;                   
   }
   /** 
    * Switches the panel to listening and adds itself as a change listener; this allows
    * other GUI elements to be changed when the panel is changed.
    */

   public JPanel getPalette(Container trigger) {
      // Created once, placed at trigger's offset within its window, found by summing each
      // ancestor's position. trigger must sit inside a Window, or the walk reaches a null parent.
      // Later calls only swap in the current main panel.
      if (palette == null) {
         Point where = new Point(0, 0);
         Component parent = trigger;
         while (!(parent instanceof Window)) {
            where.x += parent.getX();
            where.y += parent.getY();
            parent = parent.getParent();
         }   
         palette = new JPalette(trigger, getMainPanel().getPanel(), where);
      }
      else
         palette.updatePanel(getMainPanel().getPanel());
      
      // Switches to live mode. addChangeListener skips a repeat, so repeated calls register this
      // object once.
      listening = true;
      
      addChangeListener(this);
      return palette;

   }


   /**
    * Created when the class loads. initialize reads it, so every per-class instance starts from
    * these settings.
    */
   private static PublicAccess defaultSettings = new PublicAccess();

   public static PublicAccess getDefaultSettings() {
      return defaultSettings;
   }

   /**
    * Null is ignored, so the template is never null.
    */
   public static void setDefaultSettings(PublicAccess p) {
      if (p == null)
         return;
      defaultSettings = p;
   }


   
   //----------------------------------------------------------------------------
   //Parameters used only by the PublicAccess class.
   //----------------------------------------------------------------------------

   //The maximum allowable depth of editing; uses a little panel at each level.
   private int maxDepth;
   
   /** 
   	 * Throws an exception if the depth is not positive, or if this object has already
	 * been initialized with a target class.
   */
	public void setDepth(int depth) throws Exception 
   {
      if (depth < 1)
         throw new Exception("The depth of any PublicAccess panel must be positive.");
      // myClass is set only by initialize. The template can change its depth at any time, but a
      // per-class instance cannot.
      if (myClass == null)
         maxDepth = depth;
      else
         throw new Exception("Illegal attempt to adjust PublicAccess panels after creation.");
   }
   
   public int getDepth()
   {
      return maxDepth;
   }
   
	//----------------------------------------------------------------------------
	//Parameters used by an individual PublicAccess object.
	//----------------------------------------------------------------------------
	
	//The class of the target object.
	private Class myClass;
   
   /**
    * Built on first use by getMainPanel, unless the restricted constructor supplies one.
    */
   private EditingPanel ePanel;
	
	//The accessor to the target.
	private Accessor topmostAccessor;
	
	/**
         * Creates a PublicAccess for editing objects of the given class.
	 */

	public PublicAccess(Class theClass) throws NullPointerException 
   {
      initialize(theClass);
	}
   
   
   /**
    * Restriction names are matched case-insensitively against accessor names. The restricted panel
    * replaces the main panel getMainPanel would otherwise create.
    */
   public PublicAccess(Class theClass, String[] restrictions) 
   {
      initialize(theClass);
      ePanel = new RestrictedUnknownPanel(0, this, null, topmostAccessor, restrictions);
   }
   
   private void initialize(Class theClass) {
      //Throws an exception if the given parameters refer to null.
      if (theClass == null) throw new NullPointerException();

      // The template's panel and accessor objects themselves are registered here, in the
      // template's order, not copies of them.
      maxDepth = defaultSettings.getDepth();
      for (int i=0; i<defaultSettings.panelList.size(); i++)
         addEditingPanel(defaultSettings.panelList.elementAt(i));
      for (int i=0; i<defaultSettings.accessorList.size(); i++)
         addAccessor((Accessor)defaultSettings.accessorList.elementAt(i));
      listening = defaultSettings.listening;

     
      defaultBorder = defaultSettings.defaultBorder;

      myClass = theClass;
      //The dummy accessor stands for the target as a whole.
      topmostAccessor = new DummyAccessor(theClass, "Main");
      
      // Each instance listens to itself, so changeMade reaches its own stateChanged unless it was
      // the source.
      addChangeListener(this);
   }
   
   public JComponent getJComponent() {
      return getMainPanel().getPanel();
   }
   
   public void update() {
      getMainPanel().updateData(getMainPanel().getAccessor());
   }
   
   public EditingPanel getMainPanel() {
      // The top panel is created at depth 0 on first use and always shown without a border.
      if ((ePanel == null) && (topmostAccessor != null))
         ePanel = createEditingPanel(topmostAccessor, 0, null);
      if (ePanel != null) ePanel.getPanel().setBorder(null);
      return ePanel;
   }
      
   /**
    * At most one panel per concrete class; a second of the same class is refused with false.
    */
   public boolean addEditingPanel(EditingPanel editor)
   {
      //If a panel of the same class is already in this list, then return false.
      for (int i=0; i<panelList.size(); i++) {
         if (panelList.elementAt(i).getClass().equals(editor.getClass()))
            return false;
      }
      
      return panelList.add(editor);
   }
      
   public boolean addAccessor(Accessor accessor) 
   {
      //If an accessor of the same class is already in this list, then return false.
      for (int i=0; i<accessorList.size(); i++) {
         if (accessorList.elementAt(i).getClass().equals(accessor.getClass()))
            return false;
      }
      
      return accessorList.add(accessor);
   }

   public void handleException(Exception e) {
      System.out.println("The following exceptions occurred, but I ignored it and kept going:");
      e.printStackTrace();
   }
   
   //----------------------------------------------------------------------------
	//Recursive stuff used by the PublicAccess panel to create editing panels 
	//for subproperties and to register its own Accessors.
	//----------------------------------------------------------------------------

   //The default panelList and accessorList used by this object.
   private Vector<EditingPanel> panelList = new Vector<EditingPanel>(5);
   private Vector accessorList = new Vector(2);
   
   /**
   	 * Creates the list of editing panels that handle the given accessors at the given depth,
   * after copying each accessor and pointing the copy at the new host.
   * 
   * @return The list of all editing panels that were created.
   */
   public EditingPanel[] createEditingPanels(Accessor[] accessors, int fromDepth, 
                                             EditingPanel parent, Object newHost) {
         //Copy the accessors to be passed off to the panels' creation.
      
         Accessor[] newArray = new Accessor[accessors.length];
         // Each accessor is cloned before setHost, so the originals keep their own host.
         for (int i=0; i<accessors.length; i++) {
             newArray[i] = (Accessor)accessors[i].clone();
             newArray[i].setHost(newHost);
         }
         return createEditingPanels(newArray, fromDepth, parent);
   }
   
   public EditingPanel[] createEditingPanels(Accessor[] accessors, int fromDepth, 
                                             EditingPanel parent) {
   
      EditingPanel[] panels = new EditingPanel[accessors.length];
      for (int i=0; i<accessors.length; i++) {
         panels[i] = createEditingPanel(accessors[i], fromDepth, parent);
      }
      return panels;
   }
   
   /**
    * Depth 0 is the top, so maxDepth + 1 levels are possible. Returns null past that, for a null
    * accessor, or when no panel accepts the type. If the chosen panel's construction throws, the
    * search falls back to earlier-registered panels.
    */
   public EditingPanel createEditingPanel(Accessor accessor, int fromDepth, EditingPanel parent) {
      if ((fromDepth > maxDepth) || (accessor == null))
         return null;
      
      EditingPanel panel = null;
          
     //Iterate backwards over the editing panels, so later registered panels take precedence.
     for (int i=(panelList.size()-1); i>=0; i--) {
         if (panelList.elementAt(i).acceptsClass(accessor.getType())) {
            try {
               panel = panelList.elementAt(i).newEditingPanel(fromDepth, this, 
                                                                           parent, accessor);
               // Stops the search at the first successful creation.
               i = -1;
               } catch (Exception ex) {
                  ex.printStackTrace();
                  panel = null;
               }
         }
      }
          
      return panel;
   }
   
   //----------------------------------------------------------------------------   
   //Basic methods to register and notify change listeners.
   //----------------------------------------------------------------------------
   
   /**
	 * A collection of Swing elements that respond to ChangeEvents.
   */
   
   protected Vector listeners = new Vector();
   /**
	 * If the listener is not already present on the listener list, then
         * it is placed there.
   */
   public void addChangeListener(ChangeListener listener)
   {
     if (!listeners.contains(listener))
       listeners.add(listener);
   }

   /**
    * Does nothing when not listening. A change from this object is saved into the target first, so
    * listeners read new values. A null root refreshes the whole panel. The source is skipped, so
    * it never hears of its own change.
    */
   public void changeMade(ChangeListener byWhom, String description, EditingPanel root) 
   {
      if (!listening) return;
      //If the change was local, then update this one first.
      if ((byWhom == this) && (ePanel != null))
         ePanel.savePanel();
      //If no root panel was given, then update the entire object.
      if (root == null)
         update();
      //Create an event denoting that a change has occurred.
      PAEvent event = new PAEvent(this, description, root);
      for (int i=0; i<listeners.size(); i++)
         if (byWhom != (ChangeListener)listeners.elementAt(i))
            ((ChangeListener)listeners.elementAt(i)).stateChanged(event);
   }
   
   /**
    * Rereads the target into the main panel through the accessor it already holds.
    */
   public void stateChanged(ChangeEvent event) 
   {
      getMainPanel().updateData(getMainPanel().getAccessor());
   }

   //----------------------------------------------------------------------------   
   //Utilities to reference cleanly.
   //----------------------------------------------------------------------------

  /**
	This utility method takes some simple labels like "TotalTime" and converts them to 
	something like "Total Time" so the user can read labels.  It also sets the first 
	letter to a capital.
   */

   public static String parseName(String name) 
   {
   
      //Assign the name to be the bit after the dollar sign.
      while (name.indexOf('$') != -1) 
        name = name.substring(name.indexOf('$') + 1);
      
      //Search for a non-lower-case character preceded by a lower case one; if you find
      //one, put a space between them to separate out words.
      for (int i=1; i<name.length(); i++) {
         // For example, "Outer$totalTime" gives "total Time", then "Total Time". "XMLFile" gets no
         // spaces, because a split needs a lowercase letter before it.
         if ((!Character.isLowerCase(name.charAt(i))) &&
             (Character.isLowerCase(name.charAt(i-1)))) {
                //Insert a space, and index to beyond this new position.
                name = name.substring(0, i) + ' ' + name.substring(i, name.length());
                // Skips the inserted space so the same character is not tested twice.
                i = i + 1;
          }
      }
      
      //A _ should be replaced with a space; this indicates a desire to space out
      //the identifier.
      name = name.replace( '_' , ' ' );      
      

      // Underscores become spaces before capitalizing, so "max_value" becomes "Max Value". trim
      // then drops spaces left by leading or trailing underscores.
      char[] chars = name.toCharArray();
      
      // An empty name is returned unchanged.
      if (chars.length == 0)
        return name;
      
      chars[0] = Character.toUpperCase(chars[0]);
      for (int i=1; i<chars.length; i++) {
         if (chars[i-1] == ' ')
            chars[i] = Character.toUpperCase(chars[i]);
      }
      
      name = new String(chars);
      name = name.trim();
      
      return name;
   }

   /**
    * Packs every Window from container up through its ancestors, so a grown nested panel resizes
    * its windows. Null does nothing.
    */
   public static void forcePack(Container container) {
      while (container != null) {
         if (container instanceof Window)
            ((Window)container).pack();
         container = container.getParent();
      }
   }
   /**
   	Attempts to discover which Accessors accept the given class.
    * 
    * @param targetClass A parameter used by the accessors to access, store, and find the
    * data about the target.
    * 
    * @return A list of all accepted Accessors, in the given order of
    * <code>accessorList</code>.
   
     */
   public Accessor[] findAccessors(Class targetClass) throws Exception {
      
      //Accessors listed first come first in the result.

      int i=0;
      
      // Each accessor's search results are appended in accessorList order; duplicates across
      // accessors are kept. Any exception from a search propagates.
      LinkedList list = new LinkedList();
      while (i<accessorList.size()) {
         Collection found = ((Accessor)accessorList.elementAt(i)).search(targetClass);
         list.addAll(found);
         i++;         
      }
      Accessor[] array = new Accessor[list.size()];
      for (i=0; i<list.size(); i++)
         array[i] = (Accessor)list.get(i);
      return array;
   }
}
