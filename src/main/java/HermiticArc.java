/**
 * Holds one arc as polynomials x(t), y(t) over t from 0 to 1, built by setParameters from two end
 * points and the Joint tangents around them. The arc is either a straight line or a cubic Hermite
 * curve. The other methods read the same coefficients back as end points or Bezier control points,
 * blend two arcs, or cut the arc short.
 */
class HermiticArc {
	/**
	 * Power-basis coefficients: index 3 is the constant, 2 the t term, 1 the t² term and 0 the t³
	 * term, so x(t) = c0·t³ + c1·t² + c2·t + c3.
	 */
	float[] x_coeff = new float[4];
	float[] y_coeff = new float[4];
	//we use the cubic or linear terms as appropriate, those set to zero represented the unused terms

	public HermiticArc() {}

	public HermiticArc(HermiticArc other) {
		for (int i = 0; i < 4; i++)
			x_coeff[i] = other.x_coeff[i];
		for (int i = 0; i < 4; i++)
			y_coeff[i] = other.y_coeff[i];
	}

	public HermiticArc(int x1, int y1, Joint j1, int x2, int y2, Joint j2) {
		setParameters(x1, y1, j1, x2, y2, j2);
	}

	/**
	 * The curve is linear in its coefficients, so blending them blends every point: p = 0 gives h1
	 * and p = 1 gives h2.
	 */
	public void setParameters(HermiticArc h1, HermiticArc h2,float p) {
			for (int i = 0; i < 4; i++)
				x_coeff[i] = (1 - p) * h1.x_coeff[i] + p * h2.x_coeff[i];
			for (int i = 0; i < 4; i++)
				y_coeff[i] = (1 - p) * h1.y_coeff[i] + p * h2.y_coeff[i];
	}

	public void setParameters(float x1, float y1, Joint j1, float x2, float y2, Joint j2) {
		// Only the start's outgoing tangent (dx2, dy2 of j1) and the end's incoming tangent (dx1,
		// dy1 of j2) are used.
		if (j1.dx2 == 0 && j2.dx1 == 0 && j1.dy2 == 0 && j2.dy1 == 0) {
			x_coeff[3] = x1;
			x_coeff[2] = x2 - x1;
			x_coeff[1] = 0;
			x_coeff[0] = 0;

			y_coeff[3] = y1;
			y_coeff[2] = y2 - y1;
			y_coeff[1] = 0;
			y_coeff[0] = 0;
		} else {
			// Solves x(0) = x1, x'(0) = j1.dx2, x(1) = x2 and x'(1) = j2.dx1; for example x1 = 0,
			// x2 = 3, j1.dx2 = 0 and j2.dx1 = 3 give c0 = -3, c1 = 6, c2 = 0 and c3 = 0.
			x_coeff[3] = x1;
			x_coeff[2] = j1.dx2;
			x_coeff[1] = 3 * x2 - 2 * j1.dx2 - 3 * x1 - j2.dx1;
			x_coeff[0] = j2.dx1 + j1.dx2 + 2 * x1 - 2 * x2;
			y_coeff[3] = y1;
			y_coeff[2] = j1.dy2;
			y_coeff[1] = 3 * y2 - 2 * j1.dy2 - 3 * y1 - j2.dy1;
			y_coeff[0] = j2.dy1 + j1.dy2 + 2 * y1 - 2 * y2;
		}
	}

	public void setParameters(int x1, int y1, Joint j1, int x2, int y2, Joint j2) {
		setParameters((float) x1, (float) y1, j1, (float) x2, (float) y2, j2);
	}

	public boolean isCubic() {
		if (x_coeff[1] == 0 && x_coeff[0] == 0 && y_coeff[1] == 0 && y_coeff[0] == 0)
			return false;
		return true;
	}

	public double[] toLine(double[] f) {
		if (f == null) f = new double[6];
		// Gives x(1) of a linear arc; only f[0] and f[1] are written.
		f[0] = x_coeff[2] + x_coeff[3];
		f[1] = y_coeff[2] + y_coeff[3];
		return f;
	}

	public float[] toLine(float[] f) {
		if (f == null)
			f = new float[6];
		f[0] = x_coeff[2] + x_coeff[3];
		f[1] = y_coeff[2] + y_coeff[3];
		return f;
	}

	public float[] toBezierCubic(float[] f) {
		if (f == null)
			f = new float[6];
		// Writes the control points P0 + c2/3 and c3 + 2·c2/3 + c1/3, then the end point x(1); the
		// start point itself is not written.
		f[0] = x_coeff[2] / 3 + x_coeff[3];
		f[1] = y_coeff[2] / 3 + y_coeff[3];

		f[2] = x_coeff[1] / 3 + x_coeff[3] + 2 * x_coeff[2] / 3;
		f[3] = y_coeff[1] / 3 + y_coeff[3] + 2 * y_coeff[2] / 3;

		f[4] = x_coeff[0] + x_coeff[1] + x_coeff[2] + x_coeff[3];
		f[5] = y_coeff[0] + y_coeff[1] + y_coeff[2] + y_coeff[3];

		return f;
	}

	public double[] toBezierCubic(double[] f) {
		if (f == null)
			f = new double[6];
		f[0] = x_coeff[2] / 3 + x_coeff[3];
		f[1] = y_coeff[2] / 3 + y_coeff[3];

		f[2] = x_coeff[1] / 3 + x_coeff[3] + 2 * x_coeff[2] / 3;
		f[3] = y_coeff[1] / 3 + y_coeff[3] + 2 * y_coeff[2] / 3;

		f[4] = x_coeff[0] + x_coeff[1] + x_coeff[2] + x_coeff[3];
		f[5] = y_coeff[0] + y_coeff[1] + y_coeff[2] + y_coeff[3];

		return f;
	}

	public boolean isBeginningCubic() {
		if (x_coeff[2] == 0 && y_coeff[2] == 0)
			return true;
		return false;
	}

	/**
	 * Rebuilds the arc as its piece over [0, t], stretched back to [0, 1]: the end point becomes
	 * x(t) and both tangents are scaled by t. Every argument is computed from the old coefficients
	 * before setParameters overwrites them. A linear arc stays linear: c2 = 10, c3 = 0 and t = 0.5
	 * give c2 = 5 with zero higher terms.
	 */
	public void setCompletion(float t) {
		Joint j1 = new Joint(x_coeff[2] * t, y_coeff[2] * t, x_coeff[2] * t, y_coeff[2] * t);
		Joint j2 = new Joint(
			(3 * x_coeff[0] * t * t + 2 * x_coeff[1] * t + x_coeff[2]) * t,
			(3 * y_coeff[0] * t * t + 2 * y_coeff[1] * t + y_coeff[2]) * t,
			(3 * x_coeff[0] * t * t + 2 * x_coeff[1] * t + x_coeff[2]) * t,
			(3 * y_coeff[0] * t * t + 2 * y_coeff[1] * t + y_coeff[2]) * t);
		setParameters(
			x_coeff[3],
			y_coeff[3],
			j1,
			x_coeff[0] * t * t * t
				+ x_coeff[1] * t * t
				+ x_coeff[2] * t
				+ x_coeff[3],
			y_coeff[0] * t * t * t
				+ y_coeff[1] * t * t
				+ y_coeff[2] * t
				+ y_coeff[3],
			j2);
	}
}
