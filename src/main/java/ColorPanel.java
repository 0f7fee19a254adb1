/*
 * Edits a java.awt.Color reached through an accessor: a swatch shows its RGB part, which a
 * ColorWheel or a modal JColorChooser dialog can change, and a 0..100 slider with a checkbox holds
 * its alpha. The constructor and updateData load the accessor's color into the swatch and slider.
 * Each edit is reported through publicAccess.changeMade as "Color.rgb" or "Color.alpha". savePanel
 * joins the swatch RGB with the slider alpha and writes the result back with accessor.set. The
 * dialog and chooser are static, so every ColorPanel shares them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// A panel to change a Color. Can also change the RGB value in addition
// to the alpha value. If alpha is completely transparent, a checkbox
// is used to turn it off.

public class ColorPanel extends EditingPanel implements ActionListener,
 ChangeListener {

 public ColorPanel() { }
 public ColorPanel (int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
  assignBasics(depth, publicAccess, parent, accessor);

  // setHost makes the wheel's presses and drags call setColor here.
  wheel = new ColorWheel(PublicAccess.robot);
  wheel.setHost(this);
  JPanel row = new JPanel();
  row.add(currentColor);
  row.add(swatch);
  row.add(new JLabel("        "));
  row.add(custom);
  c = new GridBagConstraints();
  c.gridx = 0; c.gridy = 0;
  panel.add(row, c);
  c.gridx = 0; c.gridy = 1;
  panel.add(wheel, c);
  c.gridx = 0; c.gridy = 2;
  bottomPanel.add(opacity);
  opacity.setSelected(true);
  opacity.addActionListener(this);
  slider.setSize(slider.getPreferredSize());
  bottomPanel.add(slider);
  panel.add(bottomPanel, c);
  // If the accessor fails or holds no Color, the slider keeps its default value and the swatch
  // stays gray.
  try {
   Color initial = (Color) accessor.get();
   // Alpha 0..255 scales to the slider, rounded, e.g. 128 * 100 / 255 = 50.2 gives 50.
   slider.setValue(Math.round(initial.getAlpha() * slider.getMaximum() / 255f));
   swatch.setColor(new Color(initial.getRed(), initial.getGreen(), initial.getBlue()));
  } catch (Exception e) {
  }
  // Listeners are added only after the initial values are set, so loading reports no change.
  slider.addChangeListener(this);
  custom.addActionListener(this);
 }


 public void actionPerformed(ActionEvent e) { // Opacity checkbox or the "More" button

  if (e.getSource() == opacity) {
   boolean b = opacity.isSelected();
   slider.setEnabled(b);
   wheel.setEnabled(b);
   custom.setEnabled(b);
   currentColor.setEnabled(b);
   swatch.setEnabled(b);
   // Re-checking the box with the slider at 0 moves it to the maximum. The listener is detached
   // meanwhile, so only the one "Color.alpha" change below is reported.
   if (slider.getValue() == 0 && b) {
    slider.removeChangeListener(this);
    slider.setValue(slider.getMaximum());
    slider.addChangeListener(this);
   }
   publicAccess.changeMade(publicAccess, "Color.alpha", this);
   return;
  } else {
   // The dialog is built on the first "More" click and then reused by every panel.
   if (jd == null) {
    jcc.setPreviewPanel(new JPanel());
    AbstractColorChooserPanel chooserPanels[] = jcc.getChooserPanels();
    // When the chooser has exactly three panels, the first one is removed.
    if (chooserPanels.length == 3) jcc.removeChooserPanel(chooserPanels[0]);
    JButton ok = new JButton("OK");
    // The dialog is modal, so show() below blocks until OK hides it.
    jd = new JDialog(new JFrame(), true);
    jd.getContentPane().add(jcc);
    JPanel buttonRow = new JPanel();
    buttonRow.add(ok);
    ok.setDefaultCapable(true);
    ok.addActionListener(
     new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       jd.hide();
      }
     });
    jd.getContentPane().add(buttonRow, BorderLayout.SOUTH);
    jd.getRootPane().setDefaultButton(ok);
    jd.pack();
   }
   // While the dialog is open, each selection change reaches stateChanged's chooser branch and
   // updates the swatch live. The listener is removed afterwards, so this panel stops reacting
   // when another panel uses the shared chooser.
   jcc.getSelectionModel().addChangeListener(this);
   jcc.setColor(getColor());
   jd.show();
   // Once the dialog closes, its final color is applied.
   setColor(jcc.getColor(), true);
   jcc.getSelectionModel().removeChangeListener(this);
   return;
  }
 }

 /**
  * RGB only; the alpha lives in the slider.
  */
 public Color getColor() {
  return swatch.getColor();
 }

 public void setColor(Color c, boolean fireUpdate) {
  if (c == null) return;
  swatch.setColor(c);
  if (fireUpdate) {
   publicAccess.changeMade(publicAccess, "Color.rgb", this);
  }
 }

 public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
  return new ColorPanel(depth, publicAccess, parent, accessor);
 }

 /**
  * Compares the exact class name, so subclasses of Color are not accepted.
  */
 public boolean acceptsClass(Class type) {
  if (type.getName().equals("java.awt.Color")) {
   return true;
  }
  return false;
 }

 public JComponent getPanel() {
  return panel;
 }
 public String verifyPanel() {
  return "";
 }
 public String savePanel() {
  try {
   Color c = getColor();
   // Slider back to 0..255, rounded, e.g. 50 * 255 / 100 = 127.5 gives 128, so a stored 128
   // comes back as 128 and a saved alpha stays the same however often it is loaded and saved.
   int alpha = Math.round(slider.getValue()*255f/slider.getMaximum());
   // With the box unchecked, alpha is 0 whatever the slider shows.
   if (!opacity.isSelected()) alpha = 0;
   Color realColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
   accessor.set(realColor);
  } catch (Exception e) {
   // On failure the result is a message naming the color.
   return "The color "+PublicAccess.parseName(accessor.getName())+" somehow couldn't save.";
  }
  return "";
 }
 public boolean isEnabled() {
  if (panel != null) return panel.isEnabled();
  return false;
 }
 public void setEnabled(boolean b) {
  if (panel == null) return;
  panel.setEnabled(b);
 }
 /**
  * Loads another color without reporting it: setColor gets false, and the slider listener is
  * detached around setValue.
  */
 public void updateData(Accessor newAccessor) {
  accessor = newAccessor;
  try {
   Color c = (Color) newAccessor.get();
   setColor(c, false);
   slider.removeChangeListener(this);
   slider.setValue(Math.round(c.getAlpha() * slider.getMaximum() / 255f));
   slider.addChangeListener(this);
   // The box shows the edited color's opacity; setSelected reports no action.
   opacity.setSelected(c.getAlpha() != 0);
   panel.setBorder(new TitledBorder(publicAccess.defaultBorder, PublicAccess.parseName(accessor.getName())));
   // Controls are enabled here only for a nonzero alpha; a zero alpha leaves their enabled state
   // unchanged.
   if (slider.getValue() != 0) {
    slider.setEnabled(true);
    opacity.setEnabled(true);
    wheel.setEnabled(true);
    custom.setEnabled(true);
    currentColor.setEnabled(true);
    swatch.setEnabled(true);
   }
  } catch (Exception e) {
  }
 }
 /**
  * A slider value of 0 greys out the picking controls but not the swatch or checkbox. Every move
  * reports "Color.alpha".
  */
 public void stateChanged(ChangeEvent e) { // This is for the slider
  if (e.getSource().equals(slider)) {
   if (slider.getValue() == 0) {
    custom.setEnabled(false);
    wheel.setEnabled(false);
    currentColor.setEnabled(false);
   } else {
    custom.setEnabled(true);
    wheel.setEnabled(true);
    currentColor.setEnabled(true);
   }
   publicAccess.changeMade(publicAccess, "Color.alpha", this);
  } else { // This is for the color chooser
   setColor(jcc.getColor(), true);
  }
 }

 static JDialog jd;
 static JColorChooser jcc = new JColorChooser();

 ColorWheel wheel;
 JButton custom = new JButton("More");
 JLabel currentColor = new JLabel("Current Color: ");
 /**
  * The range 0..100 is the scale that the alpha conversions use.
  */
 JSlider slider = new JSlider(0, 100);
 ColorSwatch swatch = new ColorSwatch(null, 15);
 JPanel panel = new JPanel(new GridBagLayout());
 JPanel bottomPanel = new JPanel();
 JCheckBox opacity = new JCheckBox("Opacity: ");
 /**
  * Reused for the three grid rows in the constructor.
  */
 GridBagConstraints c;

}
