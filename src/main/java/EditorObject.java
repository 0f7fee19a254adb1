/*
 * Wraps a CartoonObject for an interactive editor. getObject supplies the wrapped object, and the
 * methods here paint it with selection and indication outlines and a lock icon, snap points to its
 * vertices and nudge it with arrow keys. Event handlers return false by default, meaning nothing
 * was handled, and subclasses override the ones they need. Selecting an object can load its
 * transform into the editor's inspector. This goes through a PublicAccess editor that every
 * instance shares through the editor's globals map under one fixed key. The cartoonEditor field
 * must be set before setSelected, paintLock or keyPressed run, because they reach the editor
 * through it.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

public abstract class EditorObject
{
	/**
	 * Cached reference to the shared transform editor; setSelected fills it lazily from the editor
	 * globals or creates it there on first use.
	 */
	PublicAccess transformEditor;

	protected boolean
				 selected;
	boolean		 indicated = false;
	/**
	 * Starts true and is cleared the first time setSelected is called with false; nothing here
	 * sets it back to true, and copyToAll reports it.
	 */
	boolean		 unselected = true;

	/**
	 * Last pointer location passed to the two-argument setIndicated; it is only stored here.
	 */
	Point		mouseLoc = null;
	CartoonEditor	cartoonEditor = null;

	public boolean contains(Point p)
	{
		return getObject().contains(p);
	}

	/** Distance in pixels between a point and the bounds;
		this default always answers Float.POSITIVE_INFINITY.
	*/
	public float getProximity(Point p)
	{
		// Infinity stands for "no finite distance known"; subclasses override this to measure one.
		return Float.POSITIVE_INFINITY;
	}

	public boolean isIndicated()
	{
		return indicated;
	}

	public void setIndicated(boolean i)
	{
		indicated = i;
	}

	/**
	 * Snaps the event point onto the first vertex of the object's real bounds that lies within 5
	 * pixels on both axes, changing the event in place. For example, a point at (103,98) near
	 * vertex (100,100) is moved by (-3,+2).
	 */
	public void autoAlign(MouseEvent e)
	{
		//auto alignment
		CartoonObject obj = getObject();
		Polygon p = obj.getRealBounds();
		for(int index=0; index<p.npoints; index++)
		{
			if(Math.abs(p.xpoints[index] - e.getPoint().x) < 6
				&& Math.abs(p.ypoints[index] - e.getPoint().y) < 6)
			{
				// translatePoint adds an offset, so subtracting the current point and adding the
				// vertex lands exactly on the vertex.
				e.translatePoint(
					-e.getPoint().x + p.xpoints[index],
					-e.getPoint().y + p.ypoints[index]
				);
				// Pushing the index past the end stops the loop after the first match.
				index = p.npoints;

			}
		}
	}

	public void setIndicated(boolean i, Point mouseLoc)
	{
		setIndicated(i);
		this.mouseLoc = mouseLoc;
	}

	public JComponent[] getCustomPanel()
	{
		return new JComponent[0];
	}

	public abstract Rectangle getBounds();
	public abstract void setBounds(Rectangle r);
	public abstract Object clone();
	public abstract boolean equals(Object o);

	public boolean isSelected()
	{
		return selected;
	}

	public abstract void publicAccessChanged(PAEvent p, PublicAccess publicAccess);

	/**
	 * Records the selection and makes sure the shared transform editor exists. When both
	 * updateExternals and s are true, it loads this object's transform into the inspector, but
	 * only if the inspector's main panel is currently showing a CartoonTransform. Any exception is
	 * printed and swallowed, so the selected flag stays set even if the inspector update fails.
	 */
	public void setSelected(boolean s, boolean updateExternals)
	{
		if(!s)
		{
			unselected = false;
		}
		selected = s;

		try
		{
			if(transformEditor==null)
			{
				if(cartoonEditor==null)
				{
					Cartoon.showError("EditorObject had no reference to the Cartoon Editor.", true);
				}

				// Looks in the editor globals first, so every object reuses one transform editor
				// instance.
				transformEditor = (PublicAccess) cartoonEditor.getEditor().globals.get(
					"EditorObject.transformEditor");

				if(transformEditor==null)
				{
					//create the object now
					transformEditor = new PublicAccess(getObject().getCartoonTransform().getClass());
					transformEditor.addChangeListener(cartoonEditor.editor);
					cartoonEditor.getEditor().globals.put(
							"EditorObject.transformEditor",
							transformEditor
					);
				}
			}

			if(updateExternals)
			{
				if(s && cartoonEditor.getEditor().inspector.getAccess()!=null)
				{
					if(cartoonEditor.getEditor().inspector.getAccess().getMainPanel()!=null)
					{
						String typeName = cartoonEditor.getEditor().inspector.getAccess().getMainPanel().getAccessor().getType().getName();
						Object obj = null;
						try
						{
							obj = cartoonEditor.getEditor().inspector.getAccess().getMainPanel().getAccessor().get();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}

						if(typeName.equals("CartoonTransform"))
						{
							//we can only do transforms
							cartoonEditor.scratchTransform.assign(getObject().getCartoonTransform());
							transformEditor.editNewObject(cartoonEditor.scratchTransform);
							cartoonEditor.getEditor().inspector.setInspectorPanel(transformEditor, true);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Outline colours: the lighter/darker pair (alpha 240) marks selection, and the light/dark
	 * pair (alpha 120) marks indication.
	 */
	static final Color darker = new Color(0,0,0,240);
	static final Color lighter = new Color(255,255,255,240);
	static final Color dark = new Color(0,0,0,120);
	static final Color light = new Color(255,255,255,120);
	static final Stroke bkgndStroke = new BasicStroke(2f);
	static final float[] dashPattern = { 5f, 5f };

	/**
	 * A dashed 2-pixel stroke, 5 on and 5 off, drawn over the solid background stroke.
	 */
	static final Stroke dottedStroke =
		new BasicStroke(2f, BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 1, dashPattern, 0);
	/**
	 * Reused by every paint call instead of allocating a new transform each time.
	 */
	protected AffineTransform newT = new AffineTransform();

	/**
	 * Paints the object, then, if it is selected or indicated, draws its shape twice: a solid
	 * light stroke first, then a dashed dark stroke on top. Selection colours win over indication
	 * because they are set second. The graphics transform and stroke are restored afterwards, but
	 * the colour is not.
	 */
	public void paint(Graphics g)
	{
		getObject().paint(g);

		if(selected || indicated)
		{
			Graphics2D g2 = (Graphics2D) g;
			Stroke oldS = g2.getStroke();
			AffineTransform oldT = g2.getTransform();
			newT.setTransform(oldT);

			// Appending the object's own transform to the view transform draws the shape in the
			// object's local coordinates.
			newT.concatenate(getObject().getCartoonTransform().get());
			g2.setTransform(newT);

			getBounds();

			if(indicated)
			{
				g2.setColor(light);
			}

			if(selected)
			{
				g2.setColor(lighter);
			}
			g2.setStroke(bkgndStroke);

			if(getObject().getShape()!=null)
				g2.draw(getObject().getShape());

			if(indicated)
			{
				g2.setColor(dark);
			}

			if(selected)
			{
				g2.setColor(darker);
			}

			g2.setStroke(dottedStroke);
			if(getObject().getShape()!=null)
				g2.draw(getObject().getShape());

			if(getObject().isLocked())
			{
				// Drawn while the object transform is still applied.
				paintLock(g);
			}

			g2.setTransform(oldT);
			g2.setStroke(oldS);
		}
	}

	static Image lock;
	int lockWidth;
	int lockHeight;

	AlphaComposite indicatedLock = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
											0.4f);
	AlphaComposite selectedLock = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
											0.85f);

	/**
	 * Draws the lock image centred on the object's location, at 40% opacity when indicated and 85%
	 * when selected, with selected winning because it is applied second. For example, a 16x16
	 * image at location (50,40) is drawn from (42,32). The image is loaded once into the static
	 * field; errors are printed and the lock is not drawn.
	 */
	public void paintLock(Graphics graphics)
	{
		if(!isSelected() && !isIndicated())
			return;

		try
		{
			if(lock==null)
			{
				lock = Cartoon.loadImage("lock.gif", cartoonEditor, true, null);
			}
			// the image is shared, but each object keeps its own size fields
			lockWidth = lock.getWidth(null);
			lockHeight = lock.getHeight(null);

			Graphics2D g = (Graphics2D) graphics;
			Composite c = g.getComposite();
			if(isIndicated())
				g.setComposite(indicatedLock);
			if(isSelected())
				g.setComposite(selectedLock);

				g.drawImage(
					lock, getObject().getLocation().x - lockWidth/2,
						getObject().getLocation().y - lockHeight/2, null);

			// Puts back the caller's composite so later drawing is not faded.
			g.setComposite(c);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//return true if the editor must run again because we did something
	public boolean keyPressed(KeyEvent e)
	{
		// Arrow keys, on the main pad or the keypad, move the object one pixel and set the
		// informer text. The canvas is then told the new location as if the mouse had been dragged
		// there. Any other key leaves the object alone and returns false.
		boolean hit = false;

		if(e.getKeyCode() == KeyEvent.VK_UP
			|| e.getKeyCode()==KeyEvent.VK_KP_UP)
		{
			getObject().translate(0, -1);
			hit = true;
			cartoonEditor.informerString = "Object shifted up...";
		}
		else if(e.getKeyCode() == KeyEvent.VK_LEFT
			|| e.getKeyCode()==KeyEvent.VK_KP_LEFT)
		{
			getObject().translate(-1, 0);
			hit = true;
			cartoonEditor.informerString = "Object shifted left...";
		}
		else if(e.getKeyCode() == KeyEvent.VK_RIGHT
			|| e.getKeyCode()==KeyEvent.VK_KP_RIGHT)
		{
			getObject().translate(1, 0);
			hit = true;
			cartoonEditor.informerString = "Object shifted right...";
		}
		else if(e.getKeyCode() == KeyEvent.VK_DOWN
			|| e.getKeyCode()==KeyEvent.VK_KP_DOWN)
		{
			getObject().translate(0, 1);
			hit = true;
			cartoonEditor.informerString = "Object shifted down...";
		}

		if(hit)
		{
			cartoonEditor.canvas.mouseDraggedTo(getObject().getLocation());
			return true;
		}
		else return false;
	}

	public boolean shareEvent(InputEvent e)
	{
		return true;
	}

	public abstract CartoonObject getObject();
	/**
	 * True until this object is first deselected through setSelected.
	 */
	public boolean copyToAll()
	{
		return unselected;
	}


	public boolean handleDoubleClick(MouseEvent e)
	{
		return false;
	}

	public boolean scaleImmediately()
	{
		return false;
	}

	/**
	 * The mouse handlers return false, meaning not handled; subclasses override the ones they
	 * need.
	 */
	public boolean mouseMoved(MouseEvent e)
	{
		return false;
	}

	public boolean mouseDragged(MouseEvent e)
	{
		return false;
	}

	public boolean mouseClicked(MouseEvent e)
	{
		return false;
	}

	public boolean mouseEntered(MouseEvent e)
	{
		return false;
	}

	public boolean mouseExited(MouseEvent e)
	{
		return false;
	}

	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	public boolean mouseReleased(MouseEvent e)
	{
		return false;
	}


	/** Let the object adjust the informerString, but please
		only do it if you know, don't add to - just say what the user did.
	*/

	public String adjustInformer(String s)
	{
		return s;
	}

	public boolean actionPerformed(ActionEvent e)
	{
		return false;
	}
}
