/**
 * Editor chosen for properties whose type is exactly java.awt.Rectangle. Construction is left to
 * UnknownPanel, and newEditingPanel creates a fresh copy for each property. The adjustAccessors
 * override keeps only the accessors named Location or Size, compared case-insensitively, in a
 * two-slot array in their original order, so the rectangle is edited through those two
 * sub-properties.
 */
public class RectanglePanel extends UnknownPanel {

   public RectanglePanel() {}

   public RectanglePanel(int depth, PublicAccess target, EditingPanel parent, Accessor accessor)
   {
      super(depth, target, parent, accessor);
   }

   public EditingPanel newEditingPanel(int depth, PublicAccess target, 
                                       EditingPanel parent, Accessor accessor)
   {
      return new RectanglePanel(depth, target, parent, accessor);
   }
   
   public boolean acceptsClass(Class type) {
      if (type.getName().equals("java.awt.Rectangle"))
         return true;
      return false;
   }

   protected void adjustAccessors()
   {
      //Keep only the location and size accessors.
      
      Accessor[] newArray = new Accessor[2];
      int count = 0;
      
      for (int i=0; i<accessors.length; i++) {
         if ((accessors[i].getName().equalsIgnoreCase("Location")) ||
             (accessors[i].getName().equalsIgnoreCase("Size"))) {
            newArray[count] = accessors[i];
            count++;
         }
      }
      accessors = newArray;
   }
}
