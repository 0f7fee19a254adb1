import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Implements Octree quantization for 8-bit color spaces.
 * 
 */
class Octree implements Comparable {

    /**
     * The (ideal) red value of the color cube.
     */
    int red;

    /**
     * The (ideal) green value of the color cube.
     */
    int green;

    /**
     * The (ideal) blue value of the color cube.
     */
    int blue;

    /**
     * The minimum red value used to color points in this cube.
     */
    int minR;

    /**
     * The maximum red value used to color points in this cube.
     */
    int maxR;

    /**
     * The minimum green value used to color points in this cube.
     */
    int minG;

    /**
     * The maximum green value used to color points in this cube.
     */
    int maxG;

    /**
     * The minimum blue value used to color points in this cube.
     */
    int minB;

    /**
     * The maximum blue value used to color points in this cube.
     */
    int maxB;

    /**
     * The number of colors contained in this cube, or this cube's descendants.
     */
    int count;

    /**
     * The number of colors included in this cube, but not any of this cube's descendants.
     */
    int hits;

    /**
     * Running sums of the red, blue and green of the colors this node's hits stand for. Averages
     * divide them by hits.
     */
    long sRed;

    long sBlue;

    long sGreen;

    /**
     * The sum of the distances of all points within this cube, used to inform culling methods.
     */
    double errorSum;

    /**
     * The depth of this node.
     */
    int depth;

    /**
     * The maximum depth for the octree.
     */
    static final int maxDepth = 6;

    /**
     * The children of this node.
     */
    Octree[] node = new Octree[8];

    /**
     * The parent of this node.
     */
    Octree parent;

    /**
     * Constructs a basic cube node.
     * 
     * @param minR
     *            the minimum red value.
     * @param maxR
     *            the maximum red value.
     * @param minG
     *            the minimum green value.
     * @param maxG
     *            the maximum green value.
     * @param minB
     *            the minimum blue value.
     * @param maxB
     *            the maximum blue value.
     * @param depth
     *            the depth of this node.
     * @param parent
     *            the parent of this node.
     */
    public Octree(int minR, int maxR, int minG, int maxG, int minB, int maxB, int depth, Octree parent) {
        this.minR = minR;
        this.maxR = maxR;
        this.minG = minG;
        this.maxG = maxG;
        this.minB = minB;
        this.maxB = maxB;

        this.depth = depth;
        // The center splits the range: 0..255 gives 127.
        red = (minR + maxR) / 2;
        green = (minG + maxG) / 2;
        blue = (minB + maxB) / 2;
        errorSum = 0;

        this.parent = parent;

        sRed = 0;
        sGreen = 0;
        sBlue = 0;
    }

    /**
     * Adds a color to this cube.
     * 
     * @param r
     *            the red value of the color.
     * @param g
     *            green value of the color.
     * @param b
     *            the blue values of the color.
     */
    public void addColor(int r, int g, int b) throws Exception {
        // A color stops at maximum depth or at a single-value cube. Every ancestor up to the root
        // gets count and error, but only this node gets the hit and the sums.
        if (depth == maxDepth || (minR == r && r == maxR && minG == g && maxG == g && minB == b && maxB == b)) {
            Octree ancestor = this;
            while (ancestor != null) {
                ancestor.count++;
                ancestor.errorSum += Math.sqrt((r - ancestor.red) * (r - ancestor.red) + (g - ancestor.green) * (g - ancestor.green) + (b - ancestor.blue) * (b - ancestor.blue));
                ancestor = ancestor.parent;
            }
            sRed += r;
            sGreen += g;
            sBlue += b;
            hits += 1;
        }
        else {
            // Child index bits: red above center adds 4, green adds 2, blue adds 1. A color with
            // red and blue above center and green below goes to child 5.
            int i = 0;
            if (r > red)
                i += 4;
            if (g > green)
                i += 2;
            if (b > blue)
                i += 1;
            if (node[i] == null) {
                switch (i) {
                case 0:
                    node[i] = new Octree(minR, red, minG, green, minB, blue, depth + 1, this);
                    break;
                case 1:
                    // Upper halves start at max(center, min+1). For the range 4..5 the center is 4
                    // and the upper child is 5..5, so colors can reach single-value cubes before
                    // maxDepth.
                    node[i] = new Octree(minR, red, minG, green, Math.max(blue, minB + 1), maxB, depth + 1, this);
                    break;
                case 2:
                    node[i] = new Octree(minR, red, Math.max(green, minG + 1), maxG, minB, blue, depth + 1, this);
                    break;
                case 3:
                    node[i] = new Octree(minR, red, Math.max(green, minG + 1), maxG, Math.max(blue, minB + 1), maxB, depth + 1, this);
                    break;
                case 4:
                    node[i] = new Octree(Math.max(red, minR + 1), maxR, minG, green, minB, blue, depth + 1, this);
                    break;
                case 5:
                    node[i] = new Octree(Math.max(red, minR + 1), maxR, minG, green, Math.max(blue, minB + 1), maxB, depth + 1, this);
                    break;
                case 6:
                    node[i] = new Octree(Math.max(red, minR + 1), maxR, Math.max(green, minG + 1), maxG, minB, blue, depth + 1, this);
                    break;
                case 7:
                    node[i] = new Octree(Math.max(red, minR + 1), maxR, Math.max(green, minG + 1), maxG, Math.max(blue, minB + 1), maxB, depth + 1, this);
                    break;
                }
            }
            node[i].addColor(r, g, b);
        }
    }

    /**
     * Generates a string descriptor for this node.
     * 
     * @return a string descriptor for this node.
     */
    public String toString() {
        // Lists the hit colors in pre-order as "(r,g,b)xhits".
        String s = "";
        if (hits != 0)
            s += "(" + red + "," + green + "," + blue + ")" + "x" + hits + " ";
        for (int k = 0; k < 8; k++)
            if (node[k] != null)
                s += node[k];
        return s;
    }

    /**
     * Indicates whether this node has been pruned.
     */
    private boolean dirty = false;

    /**
     * Adds all nodes rooted at <code> n </code> to the collection <code>c</code>.
     * 
     * @param c
     *            the collection.
     * @param n
     *            the root.
     */
    private void addNodes(AbstractCollection c, Octree n) {
        // Every call passes the receiver as n; children come from this node's own array.
        c.add(n);
        for (int k = 0; k < 8; k++)
            if (node[k] != null)
                node[k].addNodes(c, node[k]);
    }

    /**
     * Adds all nodes with hits rooted at <code> n </code> to the collection <code>c</code>.
     * 
     * @param c
     *            the collection.
     * @param n
     *            the root.
     */
    private void addHitNodes(AbstractCollection c, Octree n) {
        if (n.hits > 0)
            c.add(n);
        for (int k = 0; k < 8; k++)
            if (node[k] != null)
                node[k].addHitNodes(c, node[k]);
    }

    /**
     * Compares this node to the node <code>x</code>.
     * 
     * @param x
     *            the node to compare.
     * @return +1/0/-1.
     */
    public int compareTo(Object x) {
        // Orders nodes by errorSum times count, ascending, so a TreeSet iterates the cheapest
        // nodes to merge first. Ties go by depth and cube, so no two nodes compare equal.
        Octree k = (Octree) x;
        if (k.errorSum * k.count == errorSum * count)
            return java.util.Arrays.compare(new int[] {depth, minR, minG, minB}, new int[] {k.depth, k.minR, k.minG, k.minB});
        if (k.errorSum * k.count < errorSum * count)
            return 1;
        return -1;
    }

    /**
     * Reduces the number of colors in the node to <code>colors</code>.
     * 
     * @param colors
     *            the maximum number of colors to reduce to.
     * @param monitor a ProgressMonitor
     * @exception Exception when the user cancels the operation.
     */
    public void reduceTo(int colors, ProgressMonitor monitor) throws Exception {
        // Prunes nodes in ascending error order until at most `colors` hit nodes remain. A pruned
        // subtree loses its hit nodes, and its parent becomes one if it had no hits before.
        TreeSet set = new TreeSet();
        addNodes(set, this);
        Iterator iterator = set.iterator();
        Octree exemplar = (Octree) iterator.next();
        int size = size();
        int remaining = size, parentGain = 0;
        while (remaining > colors) {
            // Skips nodes already pruned as part of an earlier subtree.
            while (exemplar.dirty) {
                exemplar = (Octree) iterator.next();
            }
            if (exemplar.parent.hits > 0)
                parentGain = 0;
            else
                parentGain = 1;
            remaining -= exemplar.prune();
            remaining += parentGain;
            for (int k = 0; k < 8; k++) {

                // Detaches the pruned node from its parent so later traversals never reach it.
                if (exemplar.parent.node[k] == exemplar) {
                    exemplar.parent.node[k] = null;
                }
            }
            if (monitor != null) {
                if (monitor.isDone())
                    throw new Exception("User cancelled.");
                // With size 300, colors 256 and remaining 278, this reports 100 - 100*22/44 = 50.
                monitor.setProgress(100 - (int) (100f * (remaining - colors) / (size - colors)));
                monitor.setNote("Reducing Colors:  " + remaining + " colors.");
            }
        }

    }

    /**
     * Generates an IndexColorModel for the octree.
     * 
     * @return an index color model generated from the octree.
     */
    public IndexColorModel getIndexColorModel() {
        // Builds one palette entry per hit node, using the average color of that node.
        Vector v = new Vector();
        addHitNodes(v, this);
        Octree[] c = new Octree[v.size()];
        c = (Octree[]) v.toArray(c);
        byte[] r = new byte[c.length];
        byte[] g = new byte[c.length];
        byte[] b = new byte[c.length];
        for (int k = 0; k < c.length; k++) {
            r[k] = (byte) (c[k].sRed / c[k].hits);
            g[k] = (byte) (c[k].sGreen / c[k].hits);
            b[k] = (byte) (c[k].sBlue / c[k].hits);
        }
        return new IndexColorModel(8, c.length, r, g, b);
    }

    /**
     * Gives the expected use rgb integer for this color, from the average.
     * 
     * @return the argb integer, 0xFFrrggbb.
     */
    public int getRGB() {
        // Requires hits > 0. An average of (16,32,48) gives 0xFF102030.
        return (int) (sRed / hits * 65536 + sGreen / hits * 256 + sBlue / hits + 0xFF000000);
    }

    /**
     * Returns the average of the red green blue values for a given color.
     * 
     * @return A color with red green blue values equal to the average values for those colors in the quantized space.
     */
    public Color getColor() {
        return new Color((int) (sRed / hits), (int) (sGreen / hits), (int) (sBlue / hits));
    }

    /**
     * Returns the set of all color s which populate the levels of this octree.
     * 
     * @return the set of colors.
     */
    public Color[] getColors() {
        Vector v = new Vector();
        getColors(v);
        Color[] c = new Color[v.size()];
        v.toArray(c);
        return c;
    }

    /**
     * Populates the list with all standard colors associated with the nodes in the octree.
     * 
     * @param l
     *            a list of colors.
     */
    private void getColors(Vector l) {
        if (hits > 0)
            l.add(getColor());
        for (int k = 0; k < 8; k++) {
            if (node[k] != null) {
                node[k].getColors(l);
            }
        }
    }

    /**
     * Marks this node and its descendants as pruned and merges this node's hits and sums into its
     * parent.
     * 
     * @return the number of colors removed.
     */
    private int prune() {
        // Returns the number of hit nodes in this subtree, counted before the children add their
        // hits here. For example, a grandchild with 2 hits adds them to its parent, making 5
        // there; all 5 move up, and the call returns 2. Requires a parent.
        dirty = true;
        int k = 0;
        if (hits > 0)
            k++;
        for (int i = 0; i < 8; i++) {
            if (node[i] != null)
                k += node[i].prune();
        }
        parent.hits += hits;
        parent.sRed += sRed;
        parent.sGreen += sGreen;
        parent.sBlue += sBlue;
        return k;
    }

    /**
     * Calculates the number of colors used in this octree by traversing the tree.
     * 
     * @return the number of colors in use in the octree.
     */
    public int size() {
        // Counts nodes with hits, which equals the number of distinct palette colors.
        int k = 0;
        if (hits > 0)
            k += 1;
        for (int i = 0; i < 8; i++) {
            if (node[i] != null)
                k += node[i].size();
        }
        return k;
    }

}
