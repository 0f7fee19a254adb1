/**
 * A panel with restricted access to the many possible fields of the object.
 */
public class RestrictedUnknownPanel extends UnknownPanel {

   String[] restrictions;
   
   public RestrictedUnknownPanel() {}

   public RestrictedUnknownPanel(int depth, PublicAccess target, EditingPanel parent, 
                         Accessor accessor, String[] restrictionNames)
   {
      restrictions = restrictionNames;
      initialize(depth, target, parent, accessor);
   }

   public EditingPanel newEditingPanel(int depth, PublicAccess target, 
                                       EditingPanel parent, Accessor accessor)
   {
      // Child panels get no restrictions, so the filter applies only at the top level.
      return new RestrictedUnknownPanel(depth, target, parent, accessor, null); 
   }
   
   /**
    * Accepts every type.
    */
   public boolean acceptsClass(Class type) {
      return true;
   }

   protected void adjustAccessors() 
   {
      // With no restrictions every accessor is kept.
      if (restrictions == null)
        return;

      //Check to see if each accessor is accepted.
      int sum = 0; 
      // Two passes: unlisted accessors are nulled first, then survivors are packed in order into
      // an array of exactly their count.
      for (int i=0; i<accessors.length; i++) {
         //Check to see if this accessor name is on the list; if not, then consider
         //it dead.
         boolean spared = false;
         for (int j=0; j<restrictions.length; j++)
            if (accessors[i].getName().equalsIgnoreCase(restrictions[j]))
               spared = true;
         if (spared) {
            sum++;
         }   
         else {
            accessors[i] = null;
         }
      }
      //Collect the spared accessors.
      Accessor[] newArray = new Accessor[sum];
      sum = 0; 
      for (int i=0; i<accessors.length; i++) {
         if (accessors[i] != null) {
            newArray[sum] = accessors[i];
            sum++;
         }
      }
      accessors = newArray;
   }    
}
