/**
 * Holds the tangents on either side of a curve point, as HermiticArc reads them: dx1, dy1 for the
 * arc arriving and dx2, dy2 for the arc leaving. Joints are parsed from bracketed text, copied,
 * compared value by value and blended.
 */
class Joint {
	public float dx1 = 0.0f;
	public float dy1 = 0.0f;
	public float dx2 = 0.0f;
	public float dy2 = 0.0f;

	public String toString() {
		return "[" + dx1 + "][" + dy1 + "][" + dx2 + "][" + dy2 + "]";
	}

	public Joint(String s) throws Exception {
		if (s.indexOf("[[") == 0)
			s = Cartoon.countParentheses(s, '[', ']');

		dx1 = (float) Cartoon.parseDouble(s);
		s = Cartoon.afterParentheses(s, '[', ']');
		dy1 = (float) Cartoon.parseDouble(s);
		s = Cartoon.afterParentheses(s, '[', ']');
		dx2 = (float) Cartoon.parseDouble(s);
		s = Cartoon.afterParentheses(s, '[', ']');
		dy2 = (float) Cartoon.parseDouble(s);

		// With a fifth value the first is a flag: "[0][1][2][3][4]" becomes 1, 2, 3, 4, while a
		// leading 1 zeroes all four; when reading a fifth value fails, the first four stand.
		try {
			s = Cartoon.afterParentheses(s, '[', ']');
			float t = (float) Cartoon.parseDouble(s);
			if (dx1 == 1.0) {
				//the joint to apply is a corner, so we set the rest to zero
				dx1 = 0;
				dy1 = 0;
				dx2 = 0;
				dy2 = 0;
			} else {
				//the first value is a flag, shift the remaining four into place
				dx1 = dy1;
				dy1 = dx2;
				dx2 = dy2;
				dy2 = t;

			}

		} catch (Exception ex) {
			// the fifth value is optional
		}

	}


	public Joint(Joint j) {
		this.dx1 = j.dx1;
		this.dx2 = j.dx2;
		this.dy1 = j.dy1;
		this.dy2 = j.dy2;
	}

	public Joint() {
	}

	public Joint(float dx1, float dy1, float dx2, float dy2) {
		this.dx1 = dx1;
		this.dy1 = dy1;
		this.dx2 = dx2;
		this.dy2 = dy2;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Joint) {
			Joint other = (Joint) obj;
			if (other.dx1 != dx1)
				return false;
			if (other.dy1 != dy1)
				return false;
			if (other.dx2 != dx2)
				return false;
			if (other.dy2 != dy2)
				return false;
			return true;
		}else return false;
	}


	/**
	 * A blend of 0 copies j1 and 1 copies j2; dx1 values of 2 and 4 blended at 0.25 give 2.5.
	 */
	public void blendJoints(Joint j1, Joint j2, float blend) {
		dx1 = j1.dx1 * (1 - blend) + j2.dx1 * blend;
		dy1 = j1.dy1 * (1 - blend) + j2.dy1 * blend;
		dx2 = j1.dx2 * (1 - blend) + j2.dx2 * blend;
		dy2 = j1.dy2 * (1 - blend) + j2.dy2 * blend;
	}
	
}
