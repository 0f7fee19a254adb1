/*
 * Swing editor for a BoundedInt, with the same label, slider and readout layout as the float
 * panel. The slider's 0..300 positions are mapped onto the object's integer range, and the result
 * is rounded to a whole number. updateData fetches the object and positions the slider without
 * firing the listener. Each user move of the slider notifies publicAccess and refreshes the
 * readout. savePanel writes the rounded value back through BoundedInt.set, which clamps it into
 * the range.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editing panel for a BoundedInt.
 * Use interpretValue() to get the real value.
 */
public class BoundedIntPanel extends EditingPanel implements ChangeListener {
    JPanel 			panel = new JPanel(new GridBagLayout());
    BoundedInt		var;
    /**
     * With a narrow integer range, many slider positions round to the same value. For a range of
     * 0..10, each value covers about 30 positions.
     */
    JSlider			slider = new JSlider(0, 300);
    JLabel			textValue = new JLabel(" ");
    
    public BoundedIntPanel() {
        ;
    }
    
    public BoundedIntPanel(int depth, PublicAccess publicAccess,
                        EditingPanel parent, Accessor accessor) {
        assignBasics(depth, publicAccess, parent, accessor);
            
        GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(4, 4, 4, 4);
		panel.add(new JLabel(PublicAccess.parseName(accessor.getName()) + ": "), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;

		slider.setSize( slider.getPreferredSize() );
		panel.add(slider, c);
		
		c.gridy = 1;
		panel.add(textValue, c);
	   
        // Fetches var, enables the controls only when var is non-null, and sets the slider and
        // readout to match.
        updateData(accessor);
    }
	
	public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess,
                        EditingPanel parent, Accessor accessor) {
		return new BoundedIntPanel(depth, publicAccess, parent, accessor);
	}
	
	public boolean acceptsClass(Class cls) {
       String name = cls.getName();
       if (name.equals("BoundedInt")) {
            return true;
       } else {
            return false;
       }
	}
	
	public JComponent getPanel() {
		return panel;
	}
    
    public String verifyPanel() {
		return "";
	}
    
    public String savePanel() {
    	// When nothing was fetched there is nothing to write, and an empty string is what this
    	// method returns on success.
    	if (var == null) return "";
    	try {
	        var.set(interpretValue());
        } catch (Exception e) {
            return "The variable " + PublicAccess.parseName(accessor.getName()) +
                   " could not be saved.  (" + e.getClass().getName() + ")";
        }	
        return "";
    }
    
    public int interpretValue() {
		float p = (float) (slider.getValue() - slider.getMinimum()) /
			(slider.getMaximum() - slider.getMinimum());
		// Example: slider at 100 of 0..300 gives p ≈ 0.333; with a range of 0..10 that gives r ≈
		// 3.33.
		float r = p * (var.getMaximum() - var.getMinimum()) + var.getMinimum();
		// Adding 0.5 before the cast rounds non-negative results to the nearest integer (3.33 → 3,
		// 4.6 → 5). Negative results are truncated toward zero after the shift.
		return (int)(r + 0.5f);
    }
    
    
    public void updateData(Accessor newAccessor) {
    	accessor = newAccessor;
    	try {
	        var = (BoundedInt) accessor.get();
	    } catch (Exception e) {
	    	var = null;
	    }
	     
		setEnabled(var != null);
		
		if (var != null) {
			// The listener is detached so that the programmatic setValue below does not count as a
			// user change.
			slider.removeChangeListener(this);
			double p = (double)(var.get() - var.getMinimum()) / (double)(var.getMaximum() - var.getMinimum());
			// Example: value 5 in the range 0..10 gives p = 0.5, then 0.5 * (300 - 0 + 0.5) =
			// 150.25, which is cast to 150 and offset by the slider minimum of 0.
			p = (double)(int)(p *  (slider.getMaximum() - (double)slider.getMinimum() + 0.5)) + slider.getMinimum();
			slider.setValue((int) p);
			slider.addChangeListener(this);
			updateText();
		}
    }
    
    public void updateText() {
		textValue.setText("(" + interpretValue() + ")");
	}
    
    public void stateChanged(ChangeEvent e) {
    	// The type name and this panel are passed to publicAccess on every user slider move.
    	publicAccess.changeMade(publicAccess, "BoundedInt", this);
    	updateText();
    }
    
    public boolean isEnabled() {
    	return slider.isEnabled();
    }
    
    public void setEnabled(boolean b) {
    	slider.setEnabled(b);
    	textValue.setEnabled(b);
    }
}
