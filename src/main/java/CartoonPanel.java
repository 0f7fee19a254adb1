import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** The panel that lets you alter the options on a cartoon.
 */

public class CartoonPanel extends EditingPanel implements ActionListener,MouseListener {

  /**
   * Set only by updateData, which must run before savePanel writes into it.
   */
  Cartoon cartoon;
  JPanel panel = new JPanel(new GridBagLayout());
  JCheckBox showPhasePanel = new JCheckBox("Show Phase Panel");
  JCheckBox autoAlign = new JCheckBox("Auto-Align Mouse");
  JCheckBox antialiasing = new JCheckBox("Antialiasing");
  JCheckBox random = new JCheckBox();
  JTextArea text = new JTextArea(10,25);
  JButton close = new JButton("Close");
  UnknownPanel autoGridPanel;
  Accessor autoGridAccessor;
  public CartoonPanel() {}
  /** Creates the panel and its controls.
      @param depth the number of parents deep this editing panel is.
      @param publicAccess this class enables other EditingPanels to talk.
      @param parent the EditingPanel that signaled the creation of this EditingPanel.
      @param accessor the Accessor for the Cartoon this Panel will alter. */
  public CartoonPanel(int depth, PublicAccess publicAccess, EditingPanel parent, Accessor accessor) {
    assignBasics(depth, publicAccess, parent, accessor);
    try {
    // Only public fields are listed. Any field named grid, ignoring case, is copied into slot 0,
    // and a later match overwrites an earlier one.
    Field fields[] = Cartoon.class.getFields();
    for (int i = 0; i < fields.length; i++) {
      if (fields[i].getName().equalsIgnoreCase("grid")) 
        fields[0] = fields[i];
    }
    autoGridAccessor = new AccessField(fields[0]);
    autoGridPanel = new UnknownPanel(-1, publicAccess, this, autoGridAccessor);
     }catch(Exception e){e.printStackTrace();
    }
    
    {
      // Column 0 stacks the check boxes, the help text and the close button. Column 1 holds the
      // grid panel across all rows.
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = 0;
      c.insets = new Insets(5,5,5,5);
      panel.add(showPhasePanel,c);
      c.gridy++;
      panel.add(autoAlign,c);
      c.gridy++;
      panel.add(antialiasing,c);
      c.gridy++;
      panel.add(random,c);
      c.gridy++;
      // RELATIVE lets the help text run to the row before the close button, and weighty 2 gives it
      // the spare height.
      c.gridheight = GridBagConstraints.RELATIVE;
      c.weighty = 2;
      panel.add(text,c);
      text.setOpaque(false);
      text.setEditable(false);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      text.setFont(autoAlign.getFont().deriveFont(12.0f));
      c.gridy++;
      c.gridheight = 1;
      c.anchor = GridBagConstraints.SOUTHEAST;
      panel.add(close,c);
      c.gridy = 0;
      c.gridx++;
      c.fill = GridBagConstraints.VERTICAL;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.ipadx = 1;
      panel.add(autoGridPanel.getPanel(),c);
    } 
    
    // Antialiasing gets its action listener only in updateData. The mouse listeners feed the help
    // text.
    showPhasePanel.addActionListener(this);
    autoAlign.addActionListener(this);
    showPhasePanel.addMouseListener(this);
    antialiasing.addMouseListener(this);
    random.addMouseListener(this);
    autoAlign.addMouseListener(this);
    autoGridPanel.getPanel().addMouseListener(this);
    close.addActionListener(this);

    // Each of the first five captions gets 10% of the range; the last one gets everything from 0.5
    // up, half the time.
    double d = Math.random();
    if (d<0.1) random.setText("Flossed Today");
    else if (d<0.2) random.setText("Read Douglas Adams");
    else if (d<0.3) random.setText("Write an Old Friend");
    else if (d<0.4) random.setText("Invent Imaginary Friend");
    else if (d<0.5) random.setText("Stretch Muscles");
    else            random.setText("Write the Programmer");

    close.requestFocus();
  }
  public void mouseEntered(MouseEvent e) {
    if (e.getSource()==showPhasePanel)
      text.setText("The Phase Panel is a panel on the left of the window that manipulates a cartoon's phases.  It's provided for convenience; if it takes up too much space you can turn it off.  The Phase menu provides all the same features the panel does.");
    else if (e.getSource()==antialiasing)
      text.setText("A beautiful thing!  Instead of making everything black and white, antialiasing uses shades of gray to indicate that a line falls only partially on a pixel.  Turn it on to make very smooth pictures; turn it off to make very crisp images.");
    else if (e.getSource()==autoAlign)
      text.setText("This feature snaps the mouse to important hotspots in the cartoon.  A \"hotspot\" is a corner of an image, or a node of a shape.  This is most useful in creating shapes: this lets you easily fit shapes snuggly against each other.");
    else if (e.getSource()==autoGridPanel.getPanel())
      text.setText("This creates a grid that can help create very geometric images, or simply provide a background to your cartoon.  The bottommost knob lets you adjust the size of the grid cells.");
    else if (e.getSource()==random) {
      // Matched by caption text, so these strings must equal those set in the constructor.
      if (random.getText().equals("Write the Programmer"))
        text.setText("All these beautiful girls keep asking me out on dates, but I tell them, \"No, no.  I must work on my program!  People are counting on me!\"  Was I wise to turn down so many girls for this project?  What do you think?  Please write me at \"programmer@mail.example\".");
      else if (random.getText().equals("Read Douglas Adams"))
        text.setText("Have you read \"The Hitchhiker's Guide to the Galaxy\"???  That's some good stuff!  I got an hold handed down copy the other day, and I already bought all 5 books in the trilogy.  I'm helplessly addicted now.  I also highly recommend reading Terry Pratchett and any game made by Freeverse.");
      else if (random.getText().equals("Flossed Today"))
        text.setText("I was reading my toothpaste tube the other day, (oh don't look so innocent!  As if you never read your toothpaste tube before!) and it said I'm supposed to be flossing nearly every day.  So this is your friendly reminder to floss today, in case you haven't read your toothpaste tube recently.");
      else if (random.getText().equals("Write an Old Friend"))
        text.setText("When was the last time an old friend wrote you out of the blue?  Go ahead and write them a letter and see what happens.  You can even add a guilt-trip in there because you got around to writing first!");
      else if (random.getText().equals("Invent Imaginary Friend"))
        text.setText("Working in front of a computer can be a lonely job.  Inventing an imaginary friend can help ease the tension.  You can even try drawing and animating them in the Cartoon Editor if you get really bored.  The key is to be creative; real people get kind of boring after a while.  Imaginary people are as fun as you make them.");
      else if (random.getText().equals("Stretch Muscles"))
        text.setText("Did you know that you have muscles that you might not know about?  You should try and find them.  They might be in need of a good stretch.  For an extra challenge, you can try stretching every muscle you can think of in a very public but confining space\u2013like a booth at a restaurant.");
    }
  }
  public void mouseExited(MouseEvent e) {
    // Leaving the grid panel keeps its help text until another control is entered.
    if (e.getSource()!=autoGridPanel.getPanel()) text.setText("");
  }
  public void mousePressed(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}

  /**
   * Checkbox actions only report the change; values reach the cartoon in savePanel. The random
   * checkbox has no action listener and never reports.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==showPhasePanel)
      publicAccess.changeMade(publicAccess, "Cartoon.ShowPhasePanel", this);
    else if (e.getSource()==autoAlign)
      publicAccess.changeMade(publicAccess, "Cartoon.AutoAlign", this);
    else if (e.getSource()==antialiasing)
      publicAccess.changeMade(publicAccess, "Cartoon.AntiAliasing", this);
    else if (e.getSource()==close) {
      // find the enclosing window and ask it to close
      Window w=null;
      // Walks up the parents to the enclosing Window. Dispatching WINDOW_CLOSING lets the window's
      // own listeners and close operation handle it as a user close.
      Container c = panel;
      while (c!=null&&w==null) {
        if (c instanceof Window) w=(Window) c;
        else c = c.getParent();
      }
      if (w!=null)
        w.dispatchEvent( new WindowEvent(w, WindowEvent.WINDOW_CLOSING) );
    }
    
    
  }
  /** Returns a new instance of this class.
      @param depth the number of parents deep this Editing Panel is.
      @param publicAccess this class enables other EditingPanels to talk.
      @param parent the EditingPanel that signaled the creation of this EditingPanel.
      @param accessor the Accessor for the Cartoon this Panel will alter. */
  public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess, EditingPanel parent, 
                                   Accessor accessor) {
    return new CartoonPanel(depth,publicAccess,parent,accessor);
      }


  /** Returns true if this class is hard-coded to handle fields of the given class.
      @param type the class of the field which might be edited.
      @return true if the given field should be edited with this EditingPanel, or false if otherwise. */
  public boolean acceptsClass(Class type) {
    if (type.getName().equals("Cartoon")) return true;
    else return false;
      }

  /** Returns the JComponent that will be shown on-screen.
      @return the JComponent to show onscreen. */
  public javax.swing.JComponent getPanel(){return panel;}

  /** Verifies that the data in this panel won't break the inner-workings of the program if the panel is saved.
      @return the result of verifying the grid panel. */
  public String verifyPanel(){
    // Only the grid panel has anything to verify.
    return autoGridPanel.verifyPanel();
  }

  /** Stores the options in the cartoon.
      @return the result of saving the grid panel. */
  public String savePanel(){
    // Antialiasing is always written explicitly, so after saving the hint is present either on or
    // off.
    cartoon.showPhasePanel = showPhasePanel.isSelected();
    cartoon.autoAlign = autoAlign.isSelected();
    cartoon.renderingHints.remove(RenderingHints.KEY_ANTIALIASING);
    if (antialiasing.isSelected())
      cartoon.renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    else
      cartoon.renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    return autoGridPanel.savePanel();
  }

  /** Loads the cartoon's options into the controls.
      @param newAccessor the Accessor to the data that this EditingPanel will show on the Panel to edit. */
  public void updateData(Accessor newAccessor){
    try {
    this.accessor = (Accessor) newAccessor.clone();
    cartoon = (Cartoon) this.accessor.get();
    // Listeners are detached while the controls load and reattached afterwards. Each checkbox but
    // random ends with exactly one action listener, including antialiasing. If an exception is
    // thrown in between, they stay detached.
    showPhasePanel.removeActionListener(this);
    autoAlign.removeActionListener(this);
    antialiasing.removeActionListener(this);
    // Checked only when the hint is exactly VALUE_ANTIALIAS_ON; a missing hint shows as unchecked.
    antialiasing.setSelected( cartoon.renderingHints.get(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON);
    autoAlign.setSelected(cartoon.autoAlign);
    showPhasePanel.setSelected(cartoon.showPhasePanel);
    // The grid accessor is rebound to the new cartoon before the grid panel reloads from it.
    autoGridAccessor.setHost(cartoon);
    autoGridPanel.updateData(autoGridAccessor);
    antialiasing.addActionListener(this);
    showPhasePanel.addActionListener(this);
    autoAlign.addActionListener(this);
    } catch(Exception e){e.printStackTrace(); }
  }

  /** Returns whether the panel is enabled.
      @return true if the user can press buttons on this panel, or false if otherwise.
      @see javax.swing.JComponent#isEnabled */
  public boolean isEnabled(){return panel.isEnabled();}

  /** Used to enable or disable this panel.
      @param b whether this panel is operable or not.
      @see javax.swing.JComponent#setEnabled */
  public void setEnabled(boolean b) {panel.setEnabled(b);}
}
