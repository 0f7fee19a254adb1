/*
 * Floats a panel of content over a JFrame on the layered pane's palette layer. The palette, its
 * parent and any added members forward mouse events to it. Dragging moves the palette. Moving the
 * pointer, or leaving a member, hides it once the pointer lies outside every member. dispose takes
 * it off the layered pane and detaches it from the members.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

public class JPalette extends JPanel implements MouseListener, MouseMotionListener {
	JComponent content;
	JFrame frame;

	public Vector members = new Vector();

	public JPalette(Container parent, JComponent content, Point location) {
		// The parent must sit inside a JFrame, because that frame's layered pane is used without a
		// null check.
		this.frame = getJFrame(parent);
		addMember(this);
		addMember(parent);

		this.content = content;
		add(content);
		frame.getLayeredPane().add(this, JLayeredPane.PALETTE_LAYER);
		if (location != null)
			setLocation(location);
		// The size is set explicitly because JLayeredPane lays out nothing by default; it is set
		// after adding content so the preferred size includes that content.
		setSize(getPreferredSize());
		setBorder(new CompoundBorder(LineBorder.createBlackLineBorder(), new SoftBevelBorder(SoftBevelBorder.RAISED)));
	}

	public void updatePanel(JComponent panel) {
		removeAll();
		content = panel;
		add(content);
	}

	public static JFrame getJFrame(Container c) {
		Container t = c;
		while (t != null && !(t instanceof JFrame))
			t = t.getParent();
		if (t instanceof JFrame)
			return (JFrame) t;
		else
			return null;
	}

	public void addMember(Component c) {
		members.add(c);
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	/**
	 * Skips paintComponent, so no background is filled behind the children.
	 */
	public void paint(Graphics g) {
		paintChildren(g);	
		paintBorder(g);
	}

	static Window getWindow(Container c) {
		while (c != null) {
			if (c instanceof Window)
				return (Window) c;
			c = c.getParent();
		}
		return null;
	}

	private Point oldLoc = null;

	public void mousePressed(MouseEvent e) {
		oldLoc = e.getPoint();
	}

	public void mouseReleased(MouseEvent e) {
		oldLoc = null;
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {
		checkStatus(e);
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {
		checkStatus(e);
	}

	/**
	 * Moves by the offset from the press point: a press at (10, 10) and a drag to (15, 12) move
	 * the palette 5 right and 2 down, after which the pointer is again at (10, 10) relative to the
	 * palette.
	 */
	public void mouseDragged(MouseEvent e) {
		translate(e.getPoint().x - oldLoc.x, e.getPoint().y - oldLoc.y);
	}


	//hides the palette once the pointer is outside every member component
	public void checkStatus(MouseEvent e) {
		boolean inside = false;
		Point p = e.getPoint();
		SwingUtilities.convertPointToScreen(p, (Component) e.getSource());

		Point t = new Point();
		for (int i = 0; i < members.size(); i++) {
			// t is reset on each pass because convertPointFromScreen rewrites it in place.
			t.x = p.x;
			t.y = p.y;
			SwingUtilities.convertPointFromScreen(t, (Component) members.elementAt(i));
			if (((Component) members.elementAt(i)).contains(t)) {
				inside = true;
			}
		}
		if (!inside)
			setVisible(false);
	}

	public void dispose() {
		setVisible(false);
		frame.getLayeredPane().remove(this);
		for (int i = 0; i < members.size(); i++) {
			((Component) members.elementAt(i)).removeMouseListener(this);
			((Component) members.elementAt(i)).removeMouseMotionListener(this);
		}
	}


	public void translate(int dx, int dy) {
		Point p = getLocation();
		setLocation(p.x + dx, p.y + dy);
	}
}
