/*
 * Label whose setText replaces null or empty text with a single space.
 */
import javax.swing.JLabel;

class InformerLabel extends JLabel {
	private final CartoonEditor outer;
    InformerLabel(CartoonEditor outer, String text) {
        super(text);
        this.outer = outer;
    }
    
	public void setText(String s) {
    	if (s == null || s.equals("")) s = " ";
		super.setText(s);
	}
}
