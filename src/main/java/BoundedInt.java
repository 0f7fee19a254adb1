/**
 * bounded int class.
 */
public class BoundedInt {
    /**
     * Integer value held with a minimum and a maximum. set clamps the value into the range, while
     * the constructors and initialize store all three values exactly as given. equals compares
     * only the current values and ignores the bounds.
     */
    protected int value, min, max;
    
    public boolean equals(Object o) {
    	if (o instanceof BoundedInt) {
    		return ((BoundedInt)o).get() == value;
	    } else {
	    	return false;
	    }
    }
    
    public BoundedInt(BoundedInt orig) {
        initialize(orig.min, orig.max, orig.value);
    }

    public BoundedInt(int min, int max) {
        initialize(min, max, min);
    }

    public BoundedInt(int min, int max, int value) {
        initialize(min, max, value);
    }
    
    public int getMaximum() {
        return max;
    }

    public int getMinimum() {
        return min;
    }

    public void initialize(int min, int max, int value) {
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int newValue) {
    	// Example with range 0..10: set(15) stores 10, set(-3) stores 0 and set(7) stores 7. This
    	// is the only method here that enforces the bounds.
    	if (newValue < min) {
    		value = min;
    	} else if (newValue > max) {
    		value = max;
    	} else {
    		value = newValue;
    	}
    }
}
