/*
 * Editor for the canvas: a Curve kept as a closed rectangle exactly the size of the cartoon.
 * Dragging it pans the other objects, either in the current phase or, with meta held, in every
 * phase. Dragging a gradient handle instead moves one endpoint of the canvas's GradientPaint fill.
 * initialize builds the toolbar and the color, gradient and pattern editors once and keeps them in
 * editor.globals, so later CanvasEditors reuse them. contains claims only the gradient handles and
 * an 8-pixel band around the cartoon's edges, which leaves clicks in the interior to other
 * objects.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * CanvasEditor edits the canvas, which always covers the whole cartoon.
 * Dragging it moves the other objects instead of the canvas itself.
 *
 * CanvasEditor uses many of the same variables that CurveEditor does
 */
public class CanvasEditor extends CurveEditor {
    public void initialize() {
    	// A non-null componentArray marks this instance as already set up, so repeated calls
    	// neither rebuild nor re-fetch the shared toolbar and editors.
    	if (componentArray != null) return;
    	editor = cartoonEditor.getEditor();
    	
    	// The first CanvasEditor builds the toolbar and stores it, together with componentArray,
    	// in editor.globals. Every later one reads both back, so all canvases share one toolbar.
    	if (editor.globals.get("CanvasEditor.toolbar") == null) {
            componentArray = new JComponent[1];
            toolbar = new JToolBar("Canvas Options");
            toolbar.setFloatable(false);
            
			Editor.addToToolbar(toolbar, "canvasfillcolor.gif",
				"Color", "Click here to adjust solid fill color.",
				"Color", cartoonEditor, cartoonEditor.ptm);
			
			Editor.addToToolbar(toolbar, "canvasfillgradient.gif",
				"Gradent", "Click here to adjust gradient fill.",
				"Gradient", cartoonEditor, cartoonEditor.ptm);
			
			Editor.addToToolbar(toolbar, "canvasfillpattern.gif",
				"Pattern", "Click here to adjust pattern fill.",
				"Pattern", cartoonEditor, cartoonEditor.ptm);
			
		    componentArray[0] = toolbar;
		    editor.globals.put("CanvasEditor.toolbar", toolbar);
			editor.globals.put("CanvasEditor.componentArray", componentArray);
		    
		    // The fill editors are stored under CurveEditor keys and may already exist. When they
		    // do, they are reused rather than created again, so only one set of color, gradient
		    // and pattern editors is shared.
		    if (editor.globals.get("CurveEditor.colorEditor") == null) {
			    try {
	        		colorEditor = new PublicAccess(Class.forName("java.awt.Color"));
	        		gradientEditor = new PublicAccess(Class.forName("java.awt.GradientPaint"));
	        		patternEditor = new PublicAccess(Class.forName("java.awt.TexturePaint"));
		        	// Each fill editor reports its changes to the main editor.
		        	colorEditor.addChangeListener(editor);
		        	gradientEditor.addChangeListener(editor);
		        	patternEditor.addChangeListener(editor);
	        	} catch (Exception e) {
      				// After the error is shown, the globals are still filled with whatever editors
      				// were created before the failure.
      				Cartoon.showError(e, true);
	        	}
	        	
		        editor.globals.put("CurveEditor.colorEditor", colorEditor);
		        editor.globals.put("CurveEditor.gradientEditor", gradientEditor);
		        editor.globals.put("CurveEditor.patternEditor", patternEditor);
		    } else {
		    	colorEditor = (PublicAccess)editor.globals.get("CurveEditor.colorEditor");
		        gradientEditor = (PublicAccess)editor.globals.get("CurveEditor.gradientEditor");
		        patternEditor = (PublicAccess)editor.globals.get("CurveEditor.patternEditor");
		    }
		} else {
			toolbar = (JToolBar)editor.globals.get("CanvasEditor.toolbar");
			componentArray = (JComponent[])editor.globals.get("CanvasEditor.componentArray");
			colorEditor = (PublicAccess)editor.globals.get("CurveEditor.colorEditor");
	        gradientEditor = (PublicAccess)editor.globals.get("CurveEditor.gradientEditor");
	        patternEditor = (PublicAccess)editor.globals.get("CurveEditor.patternEditor");
		}	
    }
    
    public void paint(Graphics g) {
		getObject().paint(g);
		paintTraditional(g);
    }
    
    public boolean scaleImmediately() {
    	return true;
    }
    
    public Object clone() {
    	// Copies the curve through Curve.clone, shares the same cartoonEditor and carries over the
    	// selected flag.
    	CanvasEditor copy = new CanvasEditor((Curve) curve.clone());
		copy.cartoonEditor = cartoonEditor;
		copy.selected = selected;
		return copy;
    }
        
    public CartoonObject getObject() {
	    return curve;
    }
	public CanvasEditor(Curve c) {
		curve = c;
		draggingNewShape = false;
		addingPoints = false;
	}

	public CanvasEditor() {
		curve = new Curve();
		addingPoints = false;
	}

	public boolean mouseMoved(MouseEvent e) { return false; }
	
	public boolean mouseDragged(MouseEvent e) {
    	// With shift held, cartoonEditor.clickLoc is passed to useShiftKey before either a handle
    	// drag or a pan is handled.
    	if (e.isShiftDown()) {
    		cartoonEditor.useShiftKey(e, cartoonEditor.clickLoc);
		}
	
		// color1arrow was set by mousePressed on the first gradient handle. The fill is replaced
		// by a GradientPaint whose first point follows the mouse, keeping both colors, the second
		// point and the cyclic flag. With shift held, scrapPoint holds the opposite endpoint so
		// that useShiftKey works relative to it.
		if (color1arrow) {
    		if (curve.fill instanceof GradientPaint) {
	    		GradientPaint f = (GradientPaint) curve.fill;
				if (e.isShiftDown()) {
					scrapPoint.x = (int) f.getPoint2().getX();
					scrapPoint.y = (int) f.getPoint2().getY();
					cartoonEditor.useShiftKey(e, scrapPoint);
				}
				curve.fill = new GradientPaint(e.getPoint(),
					f.getColor1(), f.getPoint2(), f.getColor2(), f.isCyclic() );
				cartoonEditor.informerString = informerGradientText();
	    	}
			// Returns true even when the fill is not a gradient, so the drag is still consumed by
			// the handle.
			return true;
			
		} else if (color2arrow) {
    		if (curve.fill instanceof GradientPaint) {
	    		GradientPaint f = (GradientPaint) curve.fill;
				if (e.isShiftDown()) {
					scrapPoint.x = (int) f.getPoint1().getX();
					scrapPoint.y = (int) f.getPoint1().getY();
					cartoonEditor.useShiftKey(e, scrapPoint);
				}
				curve.fill = new GradientPaint(f.getPoint1(),
					f.getColor1(), e.getPoint(), f.getColor2(), f.isCyclic() );
				cartoonEditor.informerString = informerGradientText();
	    	}
			return true;
		}
		
		// A non-zero cartoonEditor.clickedOn stops the drag from panning.
		if (cartoonEditor.clickedOn != 0) {
			return false;
		}
	
		// mousePressed normally records this point; this covers a drag that arrives without it.
		if (oldMouseLoc == null) {
			oldMouseLoc = e.getPoint();
		}
	
		int dx = e.getPoint().x - oldMouseLoc.x;
		int dy = e.getPoint().y - oldMouseLoc.y;
	
		if (dx == 0 && dy == 0) {
			return false;
		}
		
		// Passing -1 makes translate move the objects in every phase instead of only the current
		// one.
		if (e.isMetaDown()) {
			translate(dx, dy, -1);
		} else {
			translate(dx, dy, cartoonEditor.currentPhase);
		}
		// Moving the reference point after each step keeps dx and dy incremental. A press at
		// (10,10) followed by drags to (13,10) and (15,12) translates by (3,0) and then (2,2).
		oldMouseLoc = e.getPoint();
    	return true;
	}
	
	/**
	 * translate the items in the current phase by dx, dy.
	 * if whichPhase < 0, use all phases.
	 * (Be careful about this!)
	 * Canvases themselves are not moved.
	 */
	public void translate(int dx, int dy, int whichPhase) {
        // cartoonEditor.obj is indexed by phase and then by object, so this loop covers every
        // object in every phase.
        if (whichPhase < 0) {
            EditorObject[][] m = cartoonEditor.obj;
    		for (int i = 0; i < m.length; i++) {
    			for (int j = 0; j < m[i].length; j++) {
                    // Canvases are skipped, so the canvas stays fixed while everything else moves.
                    if (!(m[i][j] instanceof CanvasEditor)) {
    			        m[i][j].getObject().translate(dx, dy);
    			    }
    			}
    		}
        } else {
    	    // Any non-negative whichPhase selects cartoonEditor.currentPhase, not the phase number
    	    // given.
    	    EditorObject[] array = cartoonEditor.obj[cartoonEditor.currentPhase];
    	    for (int i = 0; i < array.length; i++) {
                if (!(array[i] instanceof CanvasEditor)) {
    	            array[i].getObject().translate(dx, dy);
    	        }
    	    }
        }
	}
	
	/**
	 * Releasing the button ends any gradient-handle drag or pan.
	 */
	public boolean mouseReleased(MouseEvent e) { 
		color1arrow = false;
		color2arrow = false;
		// Clearing the reference point makes the next drag start from its own press point.
		oldMouseLoc = null;
		return false;
	}
	
	public boolean equals(Object obj) {
		if (obj == null) return false;
		
		if (obj instanceof CanvasEditor) {
			if (obj == this) return true;
			// Two distinct CanvasEditors are equal when their curves are equal.
			if ((((CurveEditor)obj).curve).equals(curve)) return true;
		}
		return false;
	}
	
	public boolean mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		
		// The gradient handles are tested before anything else, so a press on a handle starts a
		// handle drag rather than a pan.
		if (isColor1Arrow(p)) {
			color1arrow = true;
			return true;
			
		} else if (isColor2Arrow(p)) {
			color2arrow = true;
			return true;
		}
		
		// The press point is recorded for a later pan, but false is returned so the press is not
		// reported as consumed.
		if (oldMouseLoc == null) {
			oldMouseLoc = e.getPoint();
		}
		return false;
	}
	
	public boolean contains(Point p) {
    	if (isSelected()) {
        	// While the canvas is selected, a point on a handle counts as a hit. So does any point
        	// while one of the four drag flags is set, which keeps a drag going after the pointer
        	// leaves the handle.
        	if (isColor1Arrow(p) || isColor2Arrow(p)) {
        		return true;
        	} else if (color1arrow || color2arrow || rightarrow || leftarrow) {
				return true;
			}
        }
		// check to see if it's in the band just outside the edges
		// if so, return true
		if (p.x > cartoonEditor.cartoon.size.width + 8) {
			return false;
		} else if (p.y > cartoonEditor.cartoon.size.height + 8) {
			return false;
		} else if (p.x < -8) {
			return false;
		} else if (p.y < -8) {
			return false;
		} else if (p.x >= cartoonEditor.cartoon.size.width && p.x < cartoonEditor.cartoon.size.width + 8) {
			return true;
		} else if (p.x <= 0 && p.x > -8) {
			return true;
		} else if (p.y >= cartoonEditor.cartoon.size.height && p.y < cartoonEditor.cartoon.size.height + 8) {
			return true;
		} else if (p.y <= 0 && p.y > -8) {
			return true;
		} else {
			return false;
		}
	}


    public Shape getShape() {
   		// The rectangle is rebuilt on every call, so the shape follows any change to the cartoon's
   		// size.
   		forceSize(curve, cartoonEditor.cartoon.size);
   		return curve;
   	}
   	
   	// size and location from dimensions
   	public static void forceSize(final Curve curve, final Dimension d) {
    	// Fewer than four points causes fresh arrays and Joints to be allocated. With four or
    	// more, only the first four entries are overwritten and npoints is left unchanged.
    	if (curve.npoints < 4) {
    		curve.npoints = 4;
    		curve.xpoints = new int[4];
    		curve.ypoints = new int[4];
    		curve.joint = new Joint[4];
    		for (int i = 0; i < curve.joint.length; i++) {
    			curve.joint[i] = new Joint();
    		}
		}
		
    	// The corners run from the origin: (0,0), (w,0), (w,h), (0,h). A 400x300 cartoon gives
    	// (0,0), (400,0), (400,300), (0,300).
    	curve.xpoints[0] = 0;
    	curve.xpoints[1] = d.width;
    	curve.xpoints[2] = d.width;
    	curve.xpoints[3] = 0;
    	curve.ypoints[0] = 0;
    	curve.ypoints[1] = 0;
    	curve.ypoints[2] = d.height;
    	curve.ypoints[3] = d.height;
		curve.setClosed(true);
	}
    
    public Rectangle getBounds() {
    	return getShape().getBounds();
    }
    
    public void setBounds(Rectangle r) {
    	// A locked canvas ignores resize requests.
    	if (getObject().isLocked()) return;
    	curve.setBounds(r);
    }
	
	
	/** the canvas has no nodes to draw */
	protected void drawNodes(Graphics g, Color inner, Color outer, boolean indication) {}
}
