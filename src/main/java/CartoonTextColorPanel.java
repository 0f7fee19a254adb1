/*
 * Edits a CartoonText's four colors and two outline widths with one shared color editor and a
 * width slider. The combo box picks which of text color, text outline, box color or box outline
 * the color editor is bound to. Values are staged in this panel's fields: updateData fills them
 * from the edited CartoonText, switching entries saves the outgoing one, and savePanel copies all
 * six back. updateData must run before savePanel, because savePanel needs a CartoonText to write
 * to.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CartoonTextColorPanel extends EditingPanel implements ChangeListener, ActionListener {

  CartoonText cartoonText;

  JPanel panel = new JPanel();
  GridBagConstraints c = new GridBagConstraints();

  JSlider width = new JSlider(0,100,50);
  JLabel widthLabel = new JLabel(" Width: ");
  JLabel description = new JLabel();
  ColorPanel colorPanel;

  JComboBox choices = new JComboBox();
  /**
   * Working copies of the four colors; the accessors named after them are given this panel as
   * host.
   */
  public Color textColor, textOutline, boxColor, boxOutline;
  Accessor tc, to, bc, bo;
  /**
   * The outline widths are taken from the slider only when an outline entry is left or the panel
   * is saved, not on each slider move.
   */
  float frameWidth, boxFrameWidth;

  public CartoonTextColorPanel() {}

  public CartoonTextColorPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
    assignBasics(depth, publicAccess, parent, accessor);
    try {
      // Accessors are matched by name. Only textColor gets the ColorPanel, so the editor starts on
      // the first choice, and the other three are kept for switching.
      Accessor[] accessors = publicAccess.findAccessors(getClass());
      for(int i=0; i < accessors.length; i++) {
        if (accessors[i].getName().equals("textColor")) {
          accessors[i].setHost(this);
          tc = accessors[i];
          colorPanel = new ColorPanel(depth, publicAccess, this, accessors[i]);
        } else if (accessors[i].getName().equals("textOutline")) {
          accessors[i].setHost(this);
          to = accessors[i];
        } else if (accessors[i].getName().equals("boxColor")) {
          accessors[i].setHost(this);
          bc = accessors[i];
        } else if (accessors[i].getName().equals("boxOutline")) {
          accessors[i].setHost(this);
          bo = accessors[i];
        }
      }
      panel.setLayout(new GridBagLayout());
      choices.addItem("Text Color");
      choices.addItem("Text Outline");
      choices.addItem("Box Color");
      choices.addItem("Box Outline");
      choices.addActionListener(this);
      // Row 0 holds the choices across two columns, row 1 the color editor, row 2 the label and a
      // horizontally stretched slider, and row 3 the description.
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;
      panel.add(choices,c);
      c.gridy++;
      panel.add(colorPanel.getPanel(),c);
      c.gridy++;
      c.gridwidth = 1;
      panel.add(widthLabel,c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      width.setPreferredSize(width.getPreferredSize());
      panel.add(width,c);
      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 2;
      panel.add(description,c);
      width.addChangeListener(this);
      width.setToolTipText("Slide this knob to adjust the thickness of the outline.");
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * The entry shown before the latest combo change, so the outgoing color and width are saved
   * under the right field.
   */
  int prevSelectedIndex = 0;
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == choices) {
      // Saving comes before prevSelectedIndex and the color editor's binding move to the new
      // entry, so the outgoing edits are stored under the old entry.
      saveCurrentColor();
      prevSelectedIndex = choices.getSelectedIndex();
      if (choices.getSelectedIndex() == 0) colorPanel.updateData(tc);
      if (choices.getSelectedIndex() == 1) colorPanel.updateData(to);
      if (choices.getSelectedIndex() == 2) colorPanel.updateData(bc);
      if (choices.getSelectedIndex() == 3) colorPanel.updateData(bo);
      updateLabels();
    }
  }

  private void saveCurrentColor() {
    colorPanel.savePanel();
    // The slider runs 0 to 100 and maps to widths 0 to 20 in steps of 0.2. For example, 50 gives
    // 10.
    // The slider still shows the entry being left, prevSelectedIndex.
    if (prevSelectedIndex == 1) frameWidth = ((float)width.getValue())/5f;
    else if (prevSelectedIndex == 3) boxFrameWidth = ((float)width.getValue())/5f;
  }

  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == width) {
      // Only the outline entries, indexes 1 and 3, carry a width. The change is reported here, but
      // the width fields are only updated by saveCurrentColor.
      if (choices.getSelectedIndex() == 1) {
        publicAccess.changeMade(publicAccess,"CartoonText.frameWidth",this);
      } else if (choices.getSelectedIndex() == 3) {
        publicAccess.changeMade(publicAccess,"CartoonText.boxFrameWidth",this);
      }
    }
    updateLabels();
  }

  public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
    return new CartoonTextColorPanel(depth,publicAccess, parent, accessor);
  }

  /**
   * Matches only the exact class name CartoonText, so subclasses are not accepted.
   */
  public boolean acceptsClass(Class type) {
    if (type.getName().equals("CartoonText")) return true;
    return false;
  }

  public JComponent getPanel() {
    return panel;
  }

  public String verifyPanel() { return ""; }

  public String savePanel() {
    try {
      saveCurrentColor();
      // Any exception is swallowed, so if no CartoonText was loaded by updateData the call just
      // returns an empty string.
      cartoonText.fill = textColor;
      cartoonText.frame = textOutline;
      cartoonText.boxFill = boxColor;
      cartoonText.boxFrame = boxOutline;
      cartoonText.frameWidth = frameWidth;
      cartoonText.boxFrameWidth = boxFrameWidth;
    } catch (Exception e) {}
    return "";
  }

  public void updateData(Accessor newAccessor) {
    try {
      // The accessor is cloned before it is kept. The color editor is then reloaded through its
      // own accessor so it shows the newly copied values.
      accessor = (Accessor)newAccessor.clone();
      cartoonText = (CartoonText)accessor.get();
      textColor = cartoonText.fill;
      textOutline = cartoonText.frame;
      boxColor = cartoonText.boxFill;
      boxOutline = cartoonText.boxFrame;
      frameWidth = cartoonText.frameWidth;
      boxFrameWidth = cartoonText.boxFrameWidth;
      colorPanel.updateData(colorPanel.getAccessor());
      updateLabels();
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void updateLabels() {
    int index = choices.getSelectedIndex();
    // Odd indexes are the two outline entries, so the slider is enabled only for them; for colors
    // it keeps its last position.
    width.setEnabled(index%2 != 0);
    widthLabel.setEnabled(index%2 != 0);
    float rounded = 0;
    // The listener is detached while the value is set, so loading a width is not reported as a
    // change through stateChanged. The cast truncates: width 2.5 gives 12.5, which shows as 12.
    width.removeChangeListener(this);
    if (index == 1) width.setValue((int)(frameWidth*5));
    else if (index == 3) width.setValue((int)(boxFrameWidth*5));
    width.addChangeListener(this);
    rounded = ((int)(rounded*10))/10f;
  }

  public boolean isEnabled() {
    return panel.isEnabled();
  }

  public void setEnabled(boolean b) {
    panel.setEnabled(b);
  }
}
