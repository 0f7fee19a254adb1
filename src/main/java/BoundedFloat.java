/**
 * Holds a float together with a minimum and a maximum. Only set clamps: a value below min becomes
 * min, a value above max becomes max. The constructors and initialize store the value as given.
 * equals compares only the current values, not the bounds.
 */
public class BoundedFloat {
    protected float value, min, max;

    public boolean equals(Object o) {
	if (o instanceof BoundedFloat) return (((BoundedFloat)o).get() == value);
	return false; 
    }

    public BoundedFloat(BoundedFloat orig) {
	initialize(orig.min, orig.max, orig.value);	
    }

    public BoundedFloat(float min, float max) {
	initialize(min, max, min);
    }

    public BoundedFloat(float min, float max, float value) {
	initialize(min, max, value);
    }

    public float getMaximum() { return max; }

    public float getMinimum() { return min; }

    public void initialize(float min, float max, float value) {
	this.min = min;
	this.max = max;
	this.value = value;
    }

    public float get() { return value; }

    public void set(float newValue) {
	if (newValue < min) {
	    value = min;
	    return;
	}
	if (newValue > max) {
	    value = max;
	    return;
	}
	value = newValue;
    }
}
