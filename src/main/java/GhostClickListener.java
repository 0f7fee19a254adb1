/*
 * Mouse listener that, on a release with more than one click, selects the list's selected index in
 * outer's ghostManager and refreshes the phase lists.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GhostClickListener extends MouseAdapter {
	private final CartoonEditor outer;
    GhostClickListener(CartoonEditor outer) {
        this.outer = outer;
    }
    public void mouseReleased(MouseEvent e) {
		// The index is read from outer's list on every release, but it is used only for
		// multi-click releases.
		int selected = outer.list.getSelectedIndex();  // get selected index
    		if (e.getClickCount() > 1) {
    		    outer.ghostManager.select(selected);
    		    outer.updatePhaseLists(false);
    		}
    }
}
