/*
 * Holds the seven numbers that place a piece of text (rotation in radians, x and y shear, x and y
 * scale, x and y displacement) and builds a java.awt AffineTransform from them on request. Values
 * are set one by one, copied, blended linearly between two instances, or parsed back from the
 * bracketed text that toString writes.
 */
import java.awt.geom.AffineTransform;

public class CartoonTextTransform {

	/**
	 * Reused output of getAffineTransform: each call resets and refills this same object, so a
	 * caller that keeps the returned reference sees it change on the next call.
	 */
	AffineTransform transform = new AffineTransform();

	double rotation, x_shear, y_shear;
	/**
	 * Scale defaults to 1.0 and everything else to zero, so a fresh instance maps to the identity
	 * transform.
	 */
	double x_scale = 1.0, y_scale = 1.0;
	double x_displacement, y_displacement;
	/**
	 * Static, so one setting is shared by every instance; neither toString nor the parsing
	 * constructor carries it.
	 */
	public static boolean applyIndividually = false;
	AffineTransform data;
	
	public CartoonTextTransform(){
	}
	
	public CartoonTextTransform(CartoonTextTransform t){
		assign(t);
	}

	public CartoonTextTransform(String s){
		try {
			// Skips past the 20-character class name, then reads the seven bracketed values in the
			// order toString writes them, dropping each consumed group before the next read.
			s = s.substring(s.indexOf("CartoonTextTransform") + 20);
			rotation = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
			x_shear = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
			y_shear = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
			x_scale = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
			y_scale = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
			x_displacement = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
			s = Cartoon.afterParentheses(s,'[',']');
			y_displacement = Cartoon.parseDouble(Cartoon.countParentheses(s, '[',']'));
		} catch (Exception ex){
			// On failure the error is reported; fields parsed so far keep their values and the
			// rest stay at their defaults.
			Cartoon.showError(ex,true);
		}
	}

	public String toString(){
		return "[CartoonTextTransform[" + rotation + "][" + x_shear + "][" + y_shear + "][" + x_scale + "][" + y_scale + "][" + x_displacement + "][" + y_displacement + "]]";
	}
	
	public double getXTranslation(){
		return x_displacement;
	}
	
	public void setXTranslation(double dx){
		x_displacement = dx;
	}
	
	public double getYTranslation(){
		return y_displacement;
	}
	
	public void setYTranslation(double dy){
		y_displacement = dy;
	}
	
	public boolean equals(Object obj){
		if (!(obj instanceof CartoonTextTransform)){
			return false;
		}
		CartoonTextTransform t = (CartoonTextTransform)obj;
		if (rotation != t.rotation){ return false; }
		if (x_shear != t.x_shear){ return false; }
		if (y_shear != t.y_shear){ return false; }
		if (x_displacement != t.x_displacement){ return false; }
		if (y_displacement != t.y_displacement){ return false; }
		if (x_scale != t.x_scale){ return false; }
		if (y_scale != t.y_scale){ return false; }
		return true;
	}

	/** Equal transforms hash alike, as equals compares them. */
	public int hashCode(){
		return java.util.Arrays.hashCode(new double[] {rotation, x_shear, y_shear, x_displacement, y_displacement, x_scale, y_scale});
	}
	
	public double getXShear(){
		return x_shear;
	}

	public double getYShear(){
		return y_shear;
	}

	public void setXShear(double x ){
		x_shear = x;
	}
	public void setYShear(double y ){
		y_shear = y;
	}
	
	public double getXScale(){
		return x_scale;
	}

	public double getYScale(){
		return y_scale;
	}

	public void setXScale(double x ){
		x_scale = x;
	}

	public void setYScale(double y ){
		y_scale = y;
	}
	
	/**
	 * Linear interpolation of every field: fraction 0 copies from, 1 copies to, and 0.25 between
	 * rotations 0 and 1 gives 0.25; fractions outside 0..1 extrapolate.
	 */
	public void blend(CartoonTextTransform from, CartoonTextTransform to, float fraction){
		rotation = from.rotation*(1-fraction) + to.rotation * fraction;
		x_shear = from.x_shear*(1-fraction) + to.x_shear * fraction;
		y_shear = from.y_shear*(1-fraction) + to.y_shear * fraction;
		x_scale = from.x_scale*(1-fraction) + to.x_scale * fraction;
		y_scale = from.y_scale*(1-fraction) + to.y_scale * fraction;
		x_displacement = from.x_displacement*(1-fraction) + to.x_displacement * fraction;
		y_displacement = from.y_displacement*(1-fraction) + to.y_displacement * fraction;
	}
	
	public void assign(CartoonTextTransform t){
		if (t == null){ return; }
		rotation = t.rotation;
		x_shear = t.x_shear;
		y_shear = t.y_shear;
		x_scale = t.x_scale;
		y_scale = t.y_scale;
		x_displacement = t.x_displacement;
		y_displacement = t.y_displacement;
	}
	
	public void setRotation(double r){
		rotation = r;
	}
	
	public double getRotation(){
		return rotation;
	}

	public AffineTransform get(){
		return getAffineTransform();
	}
	
	/**
	 * Concatenating translate, rotate, scale, shear in this order means a point is sheared first,
	 * then scaled, rotated about the origin and finally moved by the displacement.
	 */
	public AffineTransform getAffineTransform(){
		transform.setToIdentity();
		transform.translate(x_displacement,y_displacement);
		transform.rotate(rotation);
		
		transform.scale(x_scale,y_scale);

		transform.shear(x_shear,y_shear);
		
		return transform;
	}
	
}
