/*
 * Turns an array of HermiticArc pieces into a Java2D path that can be drawn up to a fraction of
 * its length. The constructor copies the arc array, puts a new arc with reduced completion in the
 * last visible slot and sets npoints. current then walks from -1, the move, through each visible
 * arc, and isDone decides whether a final close step is reached.
 */
import java.awt.geom.PathIterator;

/**
 * Iterates the arcs as one path: a move to the start of the first arc, then one segment per arc,
 * trimmed to the first fraction of the curve, and a close when the path is closed.
 */
class CurvePathIterator implements PathIterator
{	int npoints;
	HermiticArc[] arcs;
	int current = -1;
	boolean closed;

	public CurvePathIterator(HermiticArc[] hermiticArcs, int pointCount, float fraction, boolean closed)
	{	this.closed = closed;
		arcs = new HermiticArc[hermiticArcs.length];
		for (int i = 0; i < hermiticArcs.length; ++i) arcs[i] = hermiticArcs[i];
		npoints = pointCount;
		// Below two points nothing is trimmed and npoints keeps the count as given.
		if (npoints < 2) return;
		float position = fraction*pointCount;
		int lastIndex = (int) position;
		// An exact nonzero position means the previous arc ends fully drawn: fraction 0.5 of 4
		// points gives 2.0, so arc 1 gets completion 1.0 and npoints is 3; fraction 0.6 gives
		// about 2.4, so arc 2 gets completion about 0.4 and npoints is 4; fraction 0 leaves arc 0
		// at completion 0.
		if ( ((int) position == position)
		&& (position != 0.0f) )
		{	--lastIndex;
			position = 1.0f;
		}
		else position -= lastIndex;
		arcs[lastIndex] = new HermiticArc(arcs[lastIndex]);
		arcs[lastIndex].setCompletion(position);
		npoints = lastIndex + 2;
	}

	public int currentSegment(double[] coords)
	{	if (current == npoints - 1) return PathIterator.SEG_CLOSE;
		if (current == -1)
		{	coords[0] = arcs[0].x_coeff[3];
			coords[1] = arcs[0].y_coeff[3];
			return PathIterator.SEG_MOVETO;
		} else if (arcs[current].isCubic())
		{	coords = arcs[current].toBezierCubic(coords);
			return PathIterator.SEG_CUBICTO;
		} else
		{	coords = arcs[current].toLine(coords);
			return PathIterator.SEG_LINETO;
		}
	}

	public int currentSegment(float[] coords)
	{	if (current == npoints - 1) return PathIterator.SEG_CLOSE;
		if (current == -1)
		{	coords[0] = arcs[0].x_coeff[3];
			coords[1] = arcs[0].y_coeff[3];
			return PathIterator.SEG_MOVETO;
		} else if (arcs[current].isCubic())
		{	coords = arcs[current].toBezierCubic(coords);
			return PathIterator.SEG_CUBICTO;
		} else
		{	coords = arcs[current].toLine(coords);
			return PathIterator.SEG_LINETO;
		}
	}

	public int getWindingRule() { return WIND_EVEN_ODD; }
	public boolean isDone()
	{	if (current == npoints - (closed ? 0 : 1)) return true;
		else return false;
	}
	public void next()
	{	++current;
	}
}
