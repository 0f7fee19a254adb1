import javax.swing.JComponent;

/**
 * A component made of a left and a right half.
 */
public interface SplitPanel {
   /**
    * Each half is returned as its own component.
    */
   public JComponent getLeftHalf();
   public JComponent getRightHalf();
}
