/*
 * Edits a TexturePaint property with a "From File" button, a label and a 128 by 128 preview. The
 * constructor lays these out and then reads the current value through updateData. actionPerformed
 * loads a chosen image file into a FileTexturePaint, shows it in the preview and tells the owning
 * PublicAccess through changeMade. savePanel writes that loaded paint back through the accessor
 * only after a file has been loaded. verifyPanel always returns an empty string, so this panel
 * never blocks a save.
 */
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** 
 * Editing panel for texture paints, whose image can be loaded from a file.
 */

public class TexturePaintPanel extends EditingPanel implements ActionListener {

   JPanel panel;
   JButton reselect = new JButton("From File");
   JLabel label = new JLabel();
   PreviewCanvas preview;
   BufferedImage image;
   /**
    * Stays null until a file is loaded, so savePanel leaves the property unchanged before then; it
    * is separate from the local tp in updateData.
    */
   FileTexturePaint tp = null;
   
   public TexturePaintPanel() {}

   public TexturePaintPanel(int depth, PublicAccess target, EditingPanel parent, 
                         Accessor theAccessor)
   {
      assignBasics(depth, target, parent, theAccessor);
      
      GridBagConstraints c = new GridBagConstraints();
      c.weightx = 0;
      c.weighty = 0;
      panel = new JPanel( new GridBagLayout() );
      
      panel.add(reselect, c);
      reselect.addActionListener(this);
      c.gridy = 1;
      panel.add(label, c);
      
      // The preview goes in column 1 and spans both rows, beside the button in row 0 and the label
      // in row 1.
      c.gridy = 0;
      c.gridx = 1;
      c.gridheight = 2;
      
      preview = new PreviewCanvas(128, 128, true);
      
      panel.add(preview, c);
      
      panel.setBorder(new TitledBorder(new EtchedBorder(), 
                                          PublicAccess.parseName(theAccessor.getName()) + " (Texture)"));
      
      adjustLabel();
      updateData(accessor);
   }
   
   public void updateData(Accessor newAccessor) 
   {
      accessor = newAccessor;
      try {
         // A failing get or a value that is not a TexturePaint is swallowed, and a null value
         // keeps the previous preview image.
         TexturePaint tp = (TexturePaint)accessor.get();
         if (tp != null) {
            image = tp.getImage();
            preview.setImage(image);
         }
      } catch (Exception e) {
      }
   }
   
   public EditingPanel newEditingPanel(int depth, PublicAccess target, 
                                       EditingPanel parent, Accessor accessor) 
   {
      return new TexturePaintPanel(depth, target, parent, accessor);
   }
   
   public boolean acceptsClass(Class type) {
      if (type.getName().equals("java.awt.TexturePaint"))
         return true;
      // Matching is by class name, and "FileTexturePaint" is compared without a package.
      if (type.getName().equals("FileTexturePaint"))
         return true;
      return false;
   }

   public void actionPerformed(ActionEvent event)
   {
      if (event.getSource().equals(reselect) ) {
         try {
            FileDialog fd = new FileDialog(publicAccess.getJFrame());
            fd.show();
            // A cancelled dialog (null or empty file) keeps the current paint and reports no
            // change. Load failures go to Cartoon.showError, and the label is refreshed either way.
            if (fd.getFile()==null || fd.getFile().equals(""))
               {/*do nothing!*/} else 
               { 
                  tp = FileTexturePaint.fromFile(fd.getDirectory()+fd.getFile());
                  preview.setImage(tp.getImage());
                  // Passing publicAccess as the source makes changeMade first save its main panel;
                  // because a root is given, the full update is skipped.
                  publicAccess.changeMade(publicAccess, "TexturePaint", this);
               }
         } catch (Exception ex) {
            Cartoon.showError(ex.getLocalizedMessage(), false);
         }
         adjustLabel();
      }
   }
   
   public void adjustLabel()
   {
      // A width and height of zero both mean no image yet; a 64 by 32 image shows "64 x 32".
      int w = preview.getImageWidth();
      int h = preview.getImageHeight();
      if ((w==0) && (h==0))
         label.setText("Select image.");
      else
         label.setText(w + " x " + h);
   }

   public JComponent getPanel() {
      return panel;
   }

   public String verifyPanel() {
      return "";
   }

   public String savePanel() {
      try {
         if (tp != null)
            accessor.set(tp);
      }
      catch (Exception e) {
      }
      // Returns an empty string even when set throws, so PublicAccess.save reports no error for
      // this panel.
      return "";
   }

   public void disposePanel() {

   }

   public boolean isEnabled() {
      return panel.isEnabled();
   }
      
   public void setEnabled(boolean b) {
      panel.setEnabled(b);
   }
}
