/** 
 * Provides an interface for any object that implements a synchronization with another
 * object.
 */

public interface Saveable {
   /**
    * Implementations may throw when the synchronization fails.
    */
   public void save() throws Exception;
   public boolean notSaved();
}
