/*
 * Holds the drawing grid's settings (snap on or off, visibility, colour, spacing), paints the grid
 * lines and rounds mouse positions onto the grid when snapping is on. toString and the String
 * constructor write and read the settings in the bracketed form Cartoon parses. snapToGrid
 * rewrites a mouse event's point through snapPointToGrid. Both painting and snapping read spacing
 * at the moment of the call.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class AutoGrid {
    //public
    public boolean automaticallySnapMouseToGrid = false;
    public boolean showGridBehindCartoon = false;
    public Color gridColor = Color.gray;
    public BoundedInt spacing = new BoundedInt(4, 100, 30);

    //private
    private int step;
    /**
     * Reused by paint(Graphics, Dimension) so that each repaint does not allocate a new rectangle.
     */
    private Rectangle bounds;

    public AutoGrid() {}
    /**
     * Accepts either the full "[AutoGrid...]" group or just its contents; the fields are read in
     * the order toString writes them.
     */
    public AutoGrid(String s) throws Exception {
        if (s.indexOf("[AutoGrid") == 0) s = Cartoon.countParentheses(s, '[', ']');

        automaticallySnapMouseToGrid = Cartoon.parseBoolean(Cartoon.countParentheses(s, '[', ']'));
        s = Cartoon.afterParentheses(s, '[', ']');
        showGridBehindCartoon = Cartoon.parseBoolean(Cartoon.countParentheses(s, '[', ']'));
        s = Cartoon.afterParentheses(s, '[', ']');
        gridColor = Cartoon.parseColor(Cartoon.countParentheses(s, '[', ']'));
        s = Cartoon.afterParentheses(s, '[', ']');
        spacing.set(Cartoon.parseInt(Cartoon.countParentheses(s, '[', ']')));
    }

    public boolean equals(Object o) {
        if (o instanceof AutoGrid) {
            AutoGrid a = (AutoGrid)o;
            if (automaticallySnapMouseToGrid != a.automaticallySnapMouseToGrid) return false;
            if (showGridBehindCartoon != a.showGridBehindCartoon) return false;
            if (!gridColor.equals(a.gridColor)) return false;
            if (!spacing.equals(a.spacing)) return false;
        } else return false;
        return true;
    }

    public String toString() {
        return
            "[AutoGrid" +
            "[" + automaticallySnapMouseToGrid + "]" +
            "[" + showGridBehindCartoon + "]" +
            Cartoon.describePaint(gridColor) +
            "[" + spacing.get() + "]" +
            "]";
    }

    public void paint(Graphics g, Dimension d) {
        if (bounds == null) bounds = new Rectangle();
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = d.width;
        bounds.height = d.height;
        paint(g,bounds);
    }
    public void paint(Graphics g, Rectangle r) {
        if (!showGridBehindCartoon) return;

        g.setColor(gridColor);

        // Read on every paint, so a spacing change shows up on the next repaint.
        step = spacing.get();

        // Starts at the first multiple of step above r.x. With step=30, r.x=45 starts at 60, and
        // r.x=60 starts at 90, skipping the edge itself.
        for (int a=(r.x + step) / step * step; a<r.x + r.width; a+=step) g.drawLine(a, r.y, a, r.y + r.height);
        for (int a=(r.y + step) / step * step; a<r.y + r.height; a+=step) g.drawLine(r.x, a, r.x + r.width, a);
    }

    public void snapToGrid(MouseEvent e) {
        if (!automaticallySnapMouseToGrid) return;

        // Only move and drag events are changed; presses, releases and clicks keep their exact
        // points.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED || e.getID() == MouseEvent.MOUSE_MOVED) {
            Point p = e.getPoint();
            snapPointToGrid(p);
            // translatePoint takes an offset, so the difference between the snapped point and the
            // original point moves the event onto the grid.
            e.translatePoint(-e.getPoint().x + p.x, -e.getPoint().y + p.y);
        }
    }

    public Point snapPointToGrid(Point p) {
        if (!automaticallySnapMouseToGrid) return p;

        // Rounds to the nearest multiple, changing p in place. With spacing 30, x=44 becomes 30
        // and x=45 becomes 60; x=-44 becomes -30.
        p.x = Math.floorDiv(p.x + spacing.get() / 2, spacing.get());
        p.x *= spacing.get();
        p.y = Math.floorDiv(p.y + spacing.get() / 2, spacing.get());
        p.y *= spacing.get();

        return p;
    }
}
