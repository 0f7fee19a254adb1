import javax.swing.JLabel;

class CartoonEditor$1 extends JLabel {
	private final CartoonEditor outer;
    CartoonEditor$1(CartoonEditor outer, String text) {
        super(text);
        this.outer = outer;
    }
    
	public void setText(String s) {
    	// Null or empty text becomes a space, so the label keeps a text height in the layout.
    	if (s == null || s.equals("")) s = " ";
		super.setText(s);
	}
}
