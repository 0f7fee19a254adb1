/*
 * Click listener that shows outer's magnifyMenu at the click point when the click came from
 * outer's magnifyLabel and lies within it.
 */
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MagnifyLabelListener extends MouseAdapter {
	private final CartoonEditor outer;
    MagnifyLabelListener(CartoonEditor outer) {
        this.outer = outer;
    }
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == outer.magnifyLabel) {
			if (outer.magnifyLabel.contains(e.getPoint())) {
				// The menu is anchored to the label that was clicked, at the click's own
				// coordinates.
				outer.magnifyMenu.show((Component)e.getSource(), e.getPoint().x, e.getPoint().y);
			}
		}
	}
}
