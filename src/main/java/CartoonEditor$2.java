import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CartoonEditor$2 extends MouseAdapter {
	private final CartoonEditor outer;
    CartoonEditor$2(CartoonEditor outer) {
        this.outer = outer;
    }
    public void mouseReleased(MouseEvent e) {
		int selected = outer.list.getSelectedIndex();  // get selected index
    		// Only double or multiple clicks act; a single click just changes the list selection.
    		// The selected index may be -1 if nothing is selected.
    		if (e.getClickCount() > 1) {
    		    outer.ghostManager.select(selected);
    		    outer.updatePhaseLists(false);
    		}
    }
}
