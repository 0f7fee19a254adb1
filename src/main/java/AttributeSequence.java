/*
 * Keeps per-character text styling as a doubly linked list of runs, each starting at beginningChar
 * and holding an optional font, fill and transform; a null attribute is inherited from the nearest
 * earlier run that sets one. assign splits the list at range bounds through ensureAttributesAt and
 * overwrites the runs between them, and increment shifts and merges runs after the text is edited.
 * createAttributedString turns the runs covering a substring into an AttributedString for drawing.
 * toString and the String constructor write and read a bracketed text form, and transformTo fills
 * this list with a blend of two others. Lookups walk from whatever node they are called on, so the
 * list is expected to be sorted by beginningChar.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

class AttributeSequence {
    /**
     * Index of the first character this run styles; the run extends up to the next node's
     * beginningChar, or to the end of the text for the last node.
     */
    int beginningChar = 0;

    AttributeSequence next = null, prev = null;

    /**
     * A null font, fill or transform means the run inherits that attribute from an earlier node;
     * see getFont(), getFill() and getTransform().
     */
    Font font = null;
    CartoonTextTransform transform = null;
    Color fill = null;

    public AttributeSequence(int where, Font font, Color fill, CartoonTextTransform transform) {
        this.font = font;
        this.fill = fill;
        // Font and fill are stored as given, while the transform is rebuilt through the
        // CartoonTextTransform constructor.
        this.transform = new CartoonTextTransform(transform);
        beginningChar = where;
    }

    //constructor used for cloning or de-stringing
    protected AttributeSequence() { }

    /**
     * Copies the whole list starting from the head of s (getRoot(0)), so this node becomes the new
     * head wherever s sat in its list. Forward links are built in the first pass and back links in
     * the second. Fonts and fills are shared with s, while non-null transforms are rebuilt.
     */
    public AttributeSequence(AttributeSequence s) {
        AttributeSequence t1 = this;
        AttributeSequence t2 = s.getRoot(0);

        while (t2 != null) {
            t1.beginningChar = t2.beginningChar;
            t1.font = t2.font;
            t1.fill = t2.fill;
            if (t2.transform != null) t1.transform = new CartoonTextTransform(t2.transform);
            if (t2.next != null) t1.next = new AttributeSequence();
            t1 = t1.next;
            t2 = t2.next;
        }

        for (t1 = this; t1 != null; t1 = t1.next) if (t1.next != null) t1.next.prev = t1;
    }

    /**
     * Reads the form toString writes, one "[AttrSeq[begin]fill transform font]" group per node, in
     * the order start, fill, transform, font. A marker counts only if it sits within the first
     * three characters of what is left, so a group must follow the previous one directly. A new
     * node is appended only when another marker follows. On a parse error the nodes read so far
     * are kept and the exception goes to Cartoon.showError.
     */
    public AttributeSequence(String s) {
        AttributeSequence t = this;
        try {
            while (s.indexOf("AttrSeq") < 3 && s.indexOf("AttrSeq") != -1) {
                s = s.substring(s.indexOf("AttrSeq") + 7);
                t.beginningChar = Cartoon.parseInt(Cartoon.countParentheses(s, '[', ']'));
                s = Cartoon.afterParentheses(s, '[', ']');
                t.fill = Cartoon.parseColor(Cartoon.countParentheses(s, '[', ']'));
                s = Cartoon.afterParentheses(s, '[', ']');
                t.transform = Cartoon.parseTextTransform(Cartoon.countParentheses(s, '[', ']'));
                s = Cartoon.afterParentheses(s, '[', ']');
                t.font = Cartoon.parseFont(Cartoon.countParentheses(s, '[', ']'));
                s = Cartoon.afterParentheses(s, '[', ']');

                if (s.indexOf("AttrSeq") < 3 && s.indexOf("AttrSeq") != -1) {
                    t.next = new AttributeSequence();
                    t.next.prev = t;
                    t = t.next;
                }
            }
        } catch (Exception e) {
            Cartoon.showError(e, true);
        }
    }

    /**
     * Writes from this node forward, not from the head, so call it on the head to capture the
     * whole list.
     */
    public String toString() {
        String s = "";
        AttributeSequence as = this;
        while (as != null) {
            s +=
                    "[AttrSeq" +
                    "[" + as.beginningChar +     "]" +
                    Cartoon.describePaint(as.fill) +
                    Cartoon.describeTextTransform(as.transform) +
                    Cartoon.describeFont(as.font) +
                    "]";
            as = as.next;
        }
        return s;
    }

    /**
     * Compares node by node from this node forward; both lists must run out at the same time, and
     * a null attribute matches only another null.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AttributeSequence)) return false;

        AttributeSequence t1 = this, t2 = (AttributeSequence)o;

        while (t2 != null && t1 != null) {
            if (t1.beginningChar != t2.beginningChar) return false;
            if ((t1.font == null) != (t2.font == null)) return false;
            if (t1.font != null && !t1.font.equals(t2.font)) return false;
            if ((t1.fill == null) != (t2.fill == null)) return false;
            if (t1.fill != null && !t1.fill.equals(t2.fill)) return false;
            if ((t1.transform == null) != (t2.transform == null)) return false;
            if (t1.transform != null && !t1.transform.equals(t2.transform)) return false;

            t1 = t1.next;
            t2 = t2.next;
        }

        if ((t1 == null) != (t2 == null)) return false;
        return true;
    }

    /**
     * Splits the list at both bounds and sets the given attributes on the nodes from the lower
     * bound up to, but not including, the node at the upper bound; a null argument leaves that
     * attribute unchanged. For example, assign(3, 7, ...) on a single run at 0 gives runs at 0, 3
     * and 7 and changes only the run at 3. When begin equals end, that single node is changed, so
     * the style reaches up to the next run boundary.
     */
    public void assign(int begin, int end, Font f, Color p, CartoonTextTransform t) {
        //reverse them, if necessary
        int index1 = Math.min(begin, end);
        int index2 = Math.max(begin, end);

        AttributeSequence t1 = ensureAttributesAt(index1);
        AttributeSequence t2 = ensureAttributesAt(index2);

        AttributeSequence node = t1;

        boolean needsToRun = true;

        // needsToRun forces one pass when t1 and t2 are the same node; otherwise the loop stops on
        // reaching t2 without changing it.
        while (node != t2 || needsToRun) {
            if (f != null) node.font = f;
            if (p != null) node.fill = p;
            if (t != null) node.transform = new CartoonTextTransform(t);
            if (node != t2) node = node.next;
            needsToRun = false;
        }
    }

    /**
     * Returns the node starting exactly at x, inserting one if needed. The new node copies the raw
     * fields of the run that contained x, so the styling does not change. The walk only moves
     * forward from this node, plus at most one step back, so x must not lie before the start of
     * this node's predecessor, or before this node's start when it is the head.
     */
    private AttributeSequence ensureAttributesAt(int x) {
        AttributeSequence node = this;

        while (node.beginningChar < x && node.next != null) node = node.next;

        if (node.beginningChar == x) return node;

        // The walk stopped on the first node past x, so the run containing x is its predecessor.
        // If the walk reached the tail while still before x, the insertion goes after the tail.
        if (node.beginningChar > x) node = node.prev;

        AttributeSequence inserted = new AttributeSequence(x, node.font, node.fill, node.transform);

        inserted.prev = node;
        inserted.next = node.next;
        node.next = inserted;

        if (inserted.next != null) inserted.next.prev = inserted;
        return inserted;
    }

    /**
     * Styles string as the text that starts at character offset of the full text. Each run's range
     * is shifted by offset and clipped to the string. For example, with runs at 0 and 5, offset 3
     * and a 4-character string, the first run covers [0, 2) and the second covers [2, 4). Each
     * range gets the inherited font derived with the run's transform, plus the inherited fill.
     */
    public AttributedString createAttributedString(String string, int offset) {
        AttributedString s = new AttributedString(string);
        AttributeSequence t = getRoot(offset);
        int beginIndex, endIndex;
        while (t != null) {
            beginIndex = Math.max(0, t.beginningChar - offset);
            if (t.next != null) endIndex = t.next.beginningChar - offset;
            else endIndex = string.length();

            endIndex = Math.max(0, endIndex);
            endIndex = Math.min(endIndex, string.length());
            if (endIndex > beginIndex) {
                s.addAttribute(
                    TextAttribute.FONT,
                    t.getFont().deriveFont(t.getTransform().get()),
                    beginIndex,
                    endIndex
                );
                if (t.getFill() != null) s.addAttribute(TextAttribute.FOREGROUND, t.getFill(), beginIndex, endIndex);
            }
            t = t.next;
        }
        return s;
    }

    /**
     * First walks back until it reaches the head or a node starting before offset, then forward to
     * the last node starting before offset. For example, with runs at 0, 5 and 9, calling
     * getRoot(6) from the node at 9 returns the node at 5. With offset 0 it returns the head, as
     * long as no start is negative.
     */
    public AttributeSequence getRoot(int offset) {
        AttributeSequence t = this;
        while (t.prev != null && t.beginningChar >= offset) t = t.prev;

        while (t.next != null && t.next.beginningChar < offset) t = t.next;
        return t;
    }

    /**
     * Finds the run containing where by walking forward past it and stepping back, so it works
     * from any node. For example, with runs at 0 and 5, where = 4 walks to 5 and returns to 0.
     * where must not lie before the head's start.
     */
    public Font getFont(int where) {
        AttributeSequence t = this;
        while (t.next != null && t.beginningChar < where) t = t.next;
        while (t.beginningChar > where) t = t.prev;
        return t.getFont();
    }

    public CartoonTextTransform getTransform(int where) {
        AttributeSequence t = this;
        while (t.next != null && t.beginningChar < where) t = t.next;
        while (t.beginningChar > where) t = t.prev;
        return new CartoonTextTransform(t.getTransform());
    }

    public Color getFill(int where) {
        AttributeSequence t = this;
        while (t.next != null && t.beginningChar < where) t = t.next;
        while (t.beginningChar > where) t = t.prev;
        return t.getFill();
    }

    /**
     * Resolves inheritance by walking back through prev until a run sets a font, falling back to
     * Arial plain 18 when none does.
     */
    public Font getFont() {
        AttributeSequence t = this;
        while (t != null) {
            if (t.font != null) return t.font;
            t = t.prev;
        }
        return Font.decode("Arial-PLAIN-18"); //safest default in this situation...
    }

    /**
     * Same inheritance walk as getFont(), falling back to black, so it never returns null.
     */
    public Color getFill() {
        AttributeSequence t = this;
        while (t != null) {
            if (t.fill != null) return t.fill;
            t = t.prev;
        }
        return Color.black;
    }

    public CartoonTextTransform getTransform() {
        AttributeSequence t = this;
        while (t != null) {
            if (t.transform != null) return new CartoonTextTransform(t.transform);
            t = t.prev;
        }
        return new CartoonTextTransform();
    }

    //**************************************MORPH*****************************************
    static int[] markers = new int[20];

    /**
     * Rebuilds this list as a blend of first and second. It merges both lists' run starts into one
     * ascending list, counting a shared start once, and cuts this list down to its head. It then
     * ensures a node at each start and sets its font size, fill and transform by linear blending
     * at progress. For example, sizes 12 and 20 at progress 0.25 give 14. Fonts with different
     * names at any start throw, leaving the starts already blended in place.
     */
    public AttributeSequence transformTo(
        AttributeSequence first, AttributeSequence second,
        float progress
    ) throws Exception {
        AttributeSequence a = first.getRoot(0), b = second.getRoot(0),
            c = getRoot(0);
        // Drops every node after the head, so only the starts from first and second end up in the
        // result, alongside the head's own start.
        c.next = null;

        int sum = 0;
        while (a != null || b != null) {
            if (a != null) {
                if (b != null) {
                    if (a.beginningChar < b.beginningChar) {
                        markers[sum] = a.beginningChar;
                        sum++;
                        a = a.next;
                    } else if (a.beginningChar > b.beginningChar) {
                        markers[sum] = b.beginningChar;
                        sum++;
                        b = b.next;
                    } else {
                        markers[sum] = b.beginningChar;
                        sum++;
                        b = b.next;
                        a = a.next;
                    }
                } else {
                    markers[sum] = a.beginningChar;
                    a = a.next;
                    sum++;
                }
            } else {
                markers[sum] = b.beginningChar;
                b = b.next;
                sum++;
            }

            // Each pass adds at most one marker, so doubling the array as soon as one free slot is
            // left keeps the next write in bounds.
            if (sum == markers.length - 1) {
                int[] t = new int[markers.length * 2];
                for (int z=0; z<markers.length; z++) t[z] = markers [z];
                markers = t;
            }
        }

        a = first.getRoot(0);
        b = second.getRoot(0);

        for (int z=0; z<sum; z++) {
            int t = markers[z];

            // The markers ascend, so each lookup can start from the node ensured just before.
            c = c.ensureAttributesAt(t);

            if (!a.getFont(t).getFontName().equals(b.getFont(t).getFontName()))
                throw new Exception("Cannot blend.");

            c.font = a.getFont(t).deriveFont(
                (1 - progress) * a.getFont(t).getSize2D() + progress * b.getFont(t).getSize2D()
            );
            c.fill = Curve.blendColors(a.getFill(t), b.getFill(t), progress);

            c.transform = new CartoonTextTransform();
            c.transform.blend(a.getTransform(t), b.getTransform(t), progress);

            // a and b only set where the lookups start; getFont(t) and the like walk in either
            // direction, so they are stepped along with the markers to keep those walks short.
            if (a.next == null) {
                if (b.next != null) b = b.next;
            } else if (b.next == null) {
                if (a.next != null) a = a.next;
            } else if (a.beginningChar < b.beginningChar) {
                if (a.next != null) a = a.next;
            } else if (a.beginningChar > b.beginningChar) {
                if (b.next != null) b = b.next;
            } else {
                if (a.next != null) a = a.next;
                if (b.next != null) b = b.next;
            }
        }
        return c.getRoot(0);
    }

    /**
     * Updates run starts after howMuch characters are inserted at where (positive) or removed
     * there (negative). A run starting exactly at where keeps its start. For example, removing 3
     * characters at 5 turns runs at 0, 6 and 10 into 0, 5 and 7. Inserting 2 at 5 moves a run at 6
     * to 8.
     */
    public void increment(int where, int howMuch) {
        AttributeSequence t = getRoot(0);
        while (t != null) {
            // A run that began in a removed stretch starts where the stretch was.
            if (t.beginningChar > where) t.beginningChar = Math.max(where, t.beginningChar + howMuch);
            t = t.next;
        }
        // A run left with no characters is merged with the run that now starts where it does, so
        // it hides nothing. The earlier node stays, so the head is kept.
        t = getRoot(0);
        while (t.next != null) {
            if (t.next.beginningChar == t.beginningChar) {
                // The later node styled the text that remains after the empty run, so its non-null
                // attributes replace the earlier node's.
                if (t.next.font != null) t.font = t.next.font;
                if (t.next.fill != null) t.fill = t.next.fill;
                if (t.next.transform != null) t.transform = t.next.transform;
                t.next = t.next.next;
                if (t.next != null) t.next.prev = t;
            } else t = t.next;
        }
    }
}
