/*
 * Swing editor for a BoundedFloat fetched through an Accessor, shown as a name label, a slider and
 * a one-decimal readout laid out in a GridBagLayout. The constructor builds the layout and then
 * calls updateData, which fetches the object and sets the slider to match its value. Slider moves
 * reach stateChanged, which reports the change to publicAccess and refreshes the readout.
 * savePanel writes interpretValue back into the object. The slider's integer range 0..300 is
 * mapped linearly onto the object's minimum..maximum in both directions.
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
 * Editing panel for a BoundedFloat.
 * Use interpretValue() to get the real value.
 */
public class BoundedFloatPanel extends EditingPanel implements ChangeListener {
    JPanel 			panel = new JPanel(new GridBagLayout());
    BoundedFloat	var;
    /**
     * The 301 slider positions are spread evenly over the BoundedFloat range, so one step is (max
     * - min) / 300, for example 0.02 for a range of 0..6.
     */
    JSlider			slider = new JSlider(0, 300);
    JLabel			textValue = new JLabel(" ");
    
    public BoundedFloatPanel() {
    }
    
    public BoundedFloatPanel(int depth, PublicAccess publicAccess,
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
	   
        // Must come after the slider is added to the panel, since it fetches var, enables or
        // disables the controls and positions the slider.
        updateData(accessor);
    }
	
	public EditingPanel newEditingPanel(int depth, PublicAccess publicAccess,
                        EditingPanel parent, Accessor accessor) {
		return new BoundedFloatPanel(depth, publicAccess, parent, accessor);
	}
	
	public boolean acceptsClass(Class cls) {
       String name = cls.getName();
       if (name.equals("BoundedFloat")) {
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
    	// With no object fetched there is nothing to write, and an empty string is what this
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
    
    public float interpretValue() {
		// Needs var to be non-null. Example: slider at 150 of 0..300 gives p = 0.5, and with a
		// range of 2..6 the result is 0.5 * 4 + 2 = 4.0.
		float p = (float) (slider.getValue() - slider.getMinimum()) /
			(slider.getMaximum() - slider.getMinimum());
		return p * (var.getMaximum() - var.getMinimum()) + var.getMinimum();
    }
    
    
    public void updateData(Accessor newAccessor) {
    	accessor = newAccessor;
    	try {
	        var = (BoundedFloat) accessor.get();
	    } catch (Exception e) {
	    	var = null;
	    }
	     
		setEnabled(var != null);
		
		if (var != null) {
			// The listener is removed while the slider is set from code, so that setValue does not
			// reach stateChanged and report a change the user never made.
			slider.removeChangeListener(this);
			// Inverse of interpretValue: value 4 in the range 2..6 gives p = 0.5, which scales to
			// 150 and is cast down to slider position 150.
			double p = (var.get() - var.getMinimum()) / (var.getMaximum() - var.getMinimum());
			p *= (double) (slider.getMaximum() - slider.getMinimum());
			p += (double) slider.getMinimum();
			slider.setValue((int) p);
			slider.addChangeListener(this);
			updateText();
		}
    }
    
    public void updateText() {
    	// Cuts the value to one decimal by truncation rather than rounding: 3.87 becomes 38 and
    	// then 3.8, and -1.25 becomes -12 and then -1.2.
    	int t = (int)(interpretValue() * 10.0f);
    	float s = t / 10.0f;
    	
		textValue.setText("(" + s + ")");
	}
    
    public void stateChanged(ChangeEvent e) {
    	// Each slider move by the user notifies publicAccess with the type name and this panel
    	// before the readout is refreshed.
    	publicAccess.changeMade(publicAccess, "BoundedFloat", this);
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
