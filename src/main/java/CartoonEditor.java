/*
 * Edits one multi-phase cartoon. obj holds an editor object for every phase (rows) and drawing
 * slot (columns), with column 0 as the background page, and writeToCartoon copies every edit into
 * the Cartoon before painting, printing or saving. Mouse and key events on the inner canvas are
 * mapped into cartoon coordinates. They then move the scaling, rotation or anchor handles kept in
 * transformers, stretch a rubber-band selection, or go to the clicked object, or to every selected
 * object in every phase when that object shares events. Commands arrive through actionPerformed,
 * and inspector or slider changes through stateChanged. Selection, clickedOn and currentPhase are
 * shared by all of these, and checkClickedOn re-checks them after the arrays change shape.
 */
import java.awt.AlphaComposite;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lays out the toolbar, informer line, optional phase panel and the scrollable canvas with its
 * magnification slider, and listens to its own canvas for mouse, motion and key events.
 */
public class CartoonEditor extends JPanel 
implements MouseListener, MouseMotionListener, ActionListener, Saveable, ChangeListener, KeyListener {
	/**
	 * Depth in cartoon units of each handle, used as s in createTransformers.
	 */
	public final static int TRANSFORMER_THICKNESS = 8;
	/**
	 * Grey of the drop shadow, drawn 6 units right of and below the page.
	 */
	public final static Color shadow = new Color(128, 128, 128);

	CartoonEditor pseudonym = this;  //so I can hand it off to other ActionListeners

	/**
	 * Phases whose copies of selected objects are drawn faded. It is refreshed from ghostManager
	 * on every paint, so it holds zero or one entry.
	 */
	int[] ghostedPhases;


	/**
	* Contains CartoonEditor.paint method.
	*/
	static class CartoonEditorCanvas extends JPanel implements AdjustmentListener {
		/**
		 * Rubber-band rectangle in cartoon coordinates, painted over the objects; a zero width or
		 * height means no band is shown.
		 */
		Rectangle draggedRectangle;
		/**
		 * Scale from cartoon units to screen pixels, 1.0 for 100%.
		 */
		private double magnification;
		/**
		 * Cartoon point kept at the centre of the canvas. It stays null until first needed, when
		 * most callers start it at the page centre.
		 */
		private Point focus;
		private JScrollBar hScroll, vScroll;
		
		/**
		 * Lets paint call adjustScrollbars once, on its first run.
		 */
		private boolean drawnYet;
		
		private final CartoonEditor owner;

		CartoonEditorCanvas(CartoonEditor owner) {
			this.owner = owner;
			draggedRectangle = new Rectangle();
			magnification = 1.0;
			focus = null;
			drawnYet = false;
		}

		/**
		 * Scrolls the view while dragging. point is in cartoon coordinates and is mapped to screen
		 * pixels; for each canvas side it passes, the focus moves by the overshoot, so a point at
		 * screen x = -12 moves focus.x left by 12. A null point, as on the first drag step, does
		 * nothing.
		 */
		public void mouseDraggedTo(Point point) {
			if (point == null) {
				return;
			}

			boolean adjusted = false;

			if (focus == null)
			focus = new Point(owner.cartoon.size.width / 2, owner.cartoon.size.height / 2);

			Point2D screenPoint = owner.cartoon.transform.transform(point, null);
			Point p = new Point((int) Math.round(screenPoint.getX()), (int) Math.round(screenPoint.getY()));

			if (p.x < 0) {
				focus.x += p.x;
				adjusted = true;
			}

			if (p.x > getSize().width) {
				focus.x += p.x - owner.canvas.getSize().width;
				adjusted = true;
			}

			if (p.y < 0) {
				focus.y += p.y;
				adjusted = true;
			}

			if (p.y > getSize().height) {
				focus.y += p.y - owner.canvas.getSize().height;
				adjusted = true;
			}

			// The focus is clamped to the page so scrolling cannot run past its edges, and
			// scrollbars and transform are rebuilt only when a move happened.
			if (adjusted) {
				focus.x = Math.max(0, focus.x);
				focus.y = Math.max(0, focus.y);
				focus.x = Math.min(owner.cartoon.size.width, focus.x);
				focus.y = Math.min(owner.cartoon.size.height, focus.y);

				adjustScrollbars();
			}
		}

		//the following two methods are here so that the keyEvent gets passed up the food chain
		//to CartoonEditor
		public boolean isFocusTraversable() {
			return true;
		}

		public boolean isRequestFocusEnabled() {
			return true;
		}

		/**
		 * Applies a new page size, or keeps the current one for null. It then rebuilds scrollbars
		 * and transform for the current magnification and reads the focus back from the bars.
		 */
		public void resizeCartoon(Dimension d) {
			if (d != null) {
				owner.cartoon.size = d;
			}

			if (focus == null)
			focus = new Point(owner.cartoon.size.width / 2, owner.cartoon.size.height / 2);

			setMagnification(magnification);

			// Passing null works because adjustmentValueChanged never reads its event.
			adjustmentValueChanged(null);
		}

		/**
		 * Each assign method stores the bar and subscribes the canvas, so moving the bar moves the
		 * focus.
		 */
		public void assignHScroll(JScrollBar horizontal) {
			hScroll = horizontal;
			horizontal.addAdjustmentListener(this);
		}

		public void assignVScroll(JScrollBar vertical) {
			vScroll = vertical;
			vertical.addAdjustmentListener(this);
		}

		/**
		 * Pushes the focus into the scrollbars as a fraction of the page. The value is focus.x /
		 * width * maximum, since the magnification cancels out; with a 400 wide page, focus.x 200
		 * and maximum 100, the value is 50. The view transform is rebuilt afterwards.
		 */
		public void adjustScrollbars() {
			double t;

			if (focus == null) {
				focus = new Point(owner.cartoon.size.width / 2, owner.cartoon.size.height / 2);
			}

			checkScrollBars();

			if (hScroll != null) {
				t = focus.x * magnification;

				// The listener is detached while the value is set, so adjustmentValueChanged
				// cannot run and write a rounded value back into the focus.
				hScroll.removeAdjustmentListener(this);
				hScroll.setValue((int) (t * hScroll.getMaximum() / (owner.cartoon.size.width * magnification)));
				hScroll.addAdjustmentListener(this);
			}

			if (vScroll != null) {
				t = focus.y * magnification;
	
				vScroll.removeAdjustmentListener(this);
				vScroll.setValue((int) (t * vScroll.getMaximum() / (owner.cartoon.size.height * magnification)));
				vScroll.addAdjustmentListener(this);
			}

			adjustTransform();
		}

		/**
		 * Disables a bar whose direction fits on screen at the current magnification and centres
		 * the focus on that axis, so a small page stays centred. focus must be non-null here.
		 */
		public void checkScrollBars() {
			if (owner.cartoon.size.width * magnification < getSize().width && hScroll != null) {
				hScroll.setEnabled(false);
				focus.x = owner.cartoon.size.width / 2;
			} else if (hScroll != null)
			hScroll.setEnabled(true);
	
			if (owner.cartoon.size.height * magnification < getSize().height && vScroll != null) {
				vScroll.setEnabled(false);
				focus.y = owner.cartoon.size.height / 2;
			} else if (vScroll != null)
			vScroll.setEnabled(true);
		}

		public void setMagnification(double m) {
			magnification = m;

			adjustScrollbars();
		}

		/**
		 * Reads the focus back from the enabled bars as the fraction value / (maximum - minimum)
		 * of the page. A value of 50 out of 0..100 on a 400 wide page gives focus.x 200. Disabled
		 * bars keep the centred value that checkScrollBars set.
		 */
		public void adjustmentValueChanged(AdjustmentEvent e) {
			double percent;

			// Unlike the other methods, this one starts the focus at the page origin when nothing
			// has set it yet.
			if (focus == null) {
				focus = new Point();
			}

			checkScrollBars();

			if (hScroll != null && hScroll.isEnabled()) {
				percent = (double) hScroll.getValue() / (hScroll.getMaximum() - hScroll.getMinimum());

				focus.x = (int) (owner.cartoon.size.width * percent);
			}

			if (vScroll != null && vScroll.isEnabled()) {
				percent = (double) vScroll.getValue() / (vScroll.getMaximum() - vScroll.getMinimum());

				focus.y = (int) (owner.cartoon.size.height * percent);
			}

			adjustTransform();
		}

		/**
		 * Builds the cartoon-to-screen transform: scale by the magnification, then translate so
		 * the focus lands on the canvas centre. With a 600 wide canvas, focus.x 200 and
		 * magnification 2, the translation is 300 - 400 = -100, and cartoon x 200 maps to 2 * 200
		 * - 100 = 300.
		 */
		public void adjustTransform() {
			if (focus == null)
			return;

			Point magnifiedFocus = new Point((int)(focus.x * magnification), (int)(focus.y * magnification));

			Point center = new Point(getSize().width / 2, getSize().height / 2);

			// The transform object is also read by the owner's mouse mapping, so both steps are
			// done under its lock.
			synchronized (owner.cartoon.transform) {
				owner.cartoon.transform.setToTranslation(center.x - magnifiedFocus.x, center.y - magnifiedFocus.y);
				owner.cartoon.transform.scale(magnification, magnification);
			}

			owner.canvas.repaint();
		}

		
		
		/**
		 * Draws into a shared off-screen buffer, then copies it to the screen. Layers in order:
		 * grey surround, shadow, white page with border, objects with the grid over object 0,
		 * faded ghosts, anchor markers, handles and the rubber band. Everything after setTransform
		 * is drawn in cartoon coordinates.
		 */
		public void paint(Graphics g) {
			if (g == null) {
				return;
			}

			if (!drawnYet) {
				adjustScrollbars();
				drawnYet = true;
			}


			//draw the background, the shadow and the border, then the objects

			Dimension size = getSize();
			// The buffer comes from Cartoon and is locked for the whole drawing, so other code
			// that locks the same image waits.
			Image i = Cartoon.getBuffer(size);

			synchronized (i) {
				Graphics2D g2 = (Graphics2D) i.getGraphics();
	
				RenderingHints oldHints = g2.getRenderingHints();
	
				g2.setColor(Color.lightGray);
	
				g2.fillRect(0, 0, size.width, size.height);
	
				// The cartoon's rendering hints apply only while objects are drawn; the old hints
				// are restored before the handles and band.
				if (owner.cartoon.renderingHints != null)
				g2.setRenderingHints(owner.cartoon.renderingHints);
	
				g2.setTransform(owner.cartoon.transform);
	
				g2.setColor(shadow);
				g2.fillRect(6, 6, owner.cartoon.size.width, owner.cartoon.size.height);
	
				g2.setColor(Color.white);
				g2.fillRect(0, 0, owner.cartoon.size.width, owner.cartoon.size.height);
	
				//border around edge
				g2.setColor(Color.black);
	
				g2.drawRect(-1, -1, owner.cartoon.size.width + 1, owner.cartoon.size.height + 1);
	
				// The ghost composite uses 30% of the current alpha, which is 0.3 with a fully
				// opaque composite.
				Composite oldComposite = g2.getComposite();
				float alpha = 1.0f;
				if (oldComposite instanceof AlphaComposite) {
					alpha = ((AlphaComposite)oldComposite).getAlpha();
				}
				alpha *= .3;
				Composite ghostedComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
	
				owner.ghostedPhases = owner.ghostManager.getGhostedPhases();
	
				g2.setComposite(oldComposite);
	
	
				//paint objects
				for (int a = 0; a < owner.obj[0].length; a++) {
					// For each selected slot, the same slot in every ghosted phase other than the
					// current one is painted faded first, under the live object. It is marked
					// selected only while painting, then left unselected.
					if (owner.obj[owner.currentPhase][a].isSelected()) {
						g2.setComposite(ghostedComposite);
						//indicate selected objects with ghosted versions
						for(int b = 0; b < owner.ghostedPhases.length; b++) {
							if (owner.ghostedPhases[b] != owner.currentPhase) {
								owner.obj[owner.ghostedPhases[b]][a].setSelected(true, false);
								owner.obj[owner.ghostedPhases[b]][a].paint(g2);
								owner.obj[owner.ghostedPhases[b]][a].setSelected(false, false);
							}
						}
						g2.setComposite(oldComposite);
					}
					
					// Objects are painted in slot order, so a higher index is drawn on top.
					owner.obj[owner.currentPhase][a].paint(g2);
					// The grid lies over the canvas, object 0, and under the other objects.
					if (a == 0)
					owner.cartoon.grid.paint(g2, owner.cartoon.size);
	
					// In rotation mode, when handle 8 exists, each selected object other than the
					// clicked one shows its anchor as a faded circle. The clicked object's anchor
					// is handle 8 itself.
					if (owner.transformers != null && owner.transformers[8] != null
					&& owner.obj[owner.currentPhase][a].isSelected() && a != owner.clickedOn) {
						Shape t = owner.createAnchorTransformer(owner.obj[owner.currentPhase][a].getObject());
	
						g2.setColor(Editor.fadedRotationColor);
						g2.fill(t);
						g2.setColor(Color.black);
						g2.draw(t);
					}
				}
	
				g2.setRenderingHints( oldHints );
	
	
	
	
				//paint transformers
				if (owner.transformers != null)
				synchronized (owner.transformers) {
					// Handle colours depend on the mode: scaling colours when there is no anchor
					// handle, rotation colours otherwise. Within each mode, the pressed handle
					// wins over the one under the pointer.
					for (int a = 0; a < owner.transformers.length; a++) {
						if (owner.transformers[a] != null) {
							//set color of square
							if (owner.transformers[8] == null) {
								if (owner.selectedTransformer == a)
								g2.setColor(Editor.selectedScalingColor);
								else
								if (owner.indicatedTransformer == a)
								g2.setColor(Editor.indicatedScalingColor);
								else
								g2.setColor(Editor.scalingColor);
							} else { //if anchor exists
								if (owner.selectedTransformer == a)
								g2.setColor(Editor.selectedRotationColor);
								else
								if (owner.indicatedTransformer == a)
								g2.setColor(Editor.indicatedRotationColor);
								else
								g2.setColor(Editor.rotationColor);
							}
							
							g2.fill(owner.transformers[a]);
	
							g2.setColor(Color.black);
							g2.draw(owner.transformers[a]);
						}
					}
				}
	
	
				if (draggedRectangle.width > 0 && draggedRectangle.height > 0) {
					g2.setColor(Editor.selectedArea);
	
					g2.fillRect(draggedRectangle.x, draggedRectangle.y, draggedRectangle.width, draggedRectangle.height);
				}
	
				// Copies the finished buffer to the canvas while still holding the buffer lock.
				g.drawImage(Cartoon.getBuffer(owner.cartoon.size), 0, 0, null);
			} //end of synchronization over the Image (not the objects)
		}

		
		
		//The following overridden methods pass the work to CartoonEditor.
		public void repaint() {
			// Handles are rebuilt before every repaint so they follow the objects. A
			// NullPointerException while rebuilding is ignored, and the repaint still goes ahead.
			try {
				owner.updateTransformers(false);
			}
			catch (NullPointerException e) {}
			super.repaint();
		}

		/**
		 * Paints straight over the old image, as the buffer covers the whole canvas.
		 */
		public void update (Graphics g) {
			paint(g);
		}
	}

	/**
	 * Rows are phases and columns are drawing slots; slot 0 of each row is the background page,
	 * and a slot index names the same object across phases. Code here indexes every row by
	 * obj[0].length, so rows are kept the same length.
	 */
	public EditorObject[][] obj = new EditorObject[1][0];

	protected CartoonEditorCanvas canvas;
	private UndoManager undoManager = new UndoManager();  //Undo Handler

	/**
	 * Holds the copy-to box, the phase buttons and the phase list; it is shown only while the
	 * cartoon's showPhasePanel is set.
	 */
	protected JPanel phasePanel = new JPanel();
	protected Cartoon cartoon;
	/**
	 * Right-click menu of ordering, grouping and locking commands, handled by actionPerformed.
	 */
	protected PopupMenu menu = new PopupMenu();
	protected PopupMenu magnifyMenu = new PopupMenu();

	protected boolean movingAnchor; //if user edits the center of rotation

	/**
	 * Handles of the most important object. Indices 0 to 7 are the corners and edge midpoints
	 * clockwise from top-left, and index 8 is the anchor. A non-null entry 8 means rotation mode;
	 * a null entry means scaling mode.
	 */
	Shape[] transformers = null;

	FlowLayout customButtonsLayout = new FlowLayout(FlowLayout.LEFT);
	JPanel customButtons = new JPanel(customButtonsLayout);
	int selectedTransformer = -1; // -1 indicates none selected

	/**
	 * Handle under the pointer, set by mouseMoved for highlighting.
	 */
	int indicatedTransformer = -1; 
	// -1 indicates none

	JList<String> list = new JList<String>();
	/**
	 * Item 0 is a prompt, item 1 is All Phases, and item k + 2 is phase k.
	 */
	JComboBox<String> copyTo = new JComboBox<String>();

	public int currentPhase = 0;
	/**
	 * Percent of the selected objects that is drawn, 0 to 100, mirrored from and into each
	 * object's completion.
	 */
	private JSlider slider = new JSlider(
			JSlider.HORIZONTAL, 0, 100, 100);

	GhostManager ghostManager = new GhostManager();

	JPopupMenu specialMenu = new JPopupMenu("Special Shapes");
	JScrollBar vScroll = new JScrollBar(JScrollBar.VERTICAL);
	JScrollBar hScroll = new JScrollBar(JScrollBar.HORIZONTAL);
	/**
	 * Magnification in percent, 50 to 300; the canvas scale is value / 100.
	 */
	JSlider magnify = new JSlider(JSlider.HORIZONTAL, 50, 300, 100);
	JLabel magnifyLabel = new JLabel(" Magnification: 100%");
	/**
	 * One-line status text: pointer position, a selection summary and per-object hints.
	 */
	JLabel informer = new InformerLabel(this, " ");
	String informerString = "";
	Menu phaseMenu;
	Menu copyToMenu;
	Menu ghostMenu;
	MenuBar menuBar;
	Editor editor;

	/**
	 * Tracks at most one ghosted phase; -1 means none.
	 */
	class GhostManager {
		int ghosted = -1;

		public boolean isPhaseGhosted(int phase) {
			if (phase == ghosted) {
				return true;
			}
			return false;
		}

		public int[] getGhostedPhases() {
			if (ghosted == -1) return new int[0];

			int[] a = new int[1];

			a[0] = ghosted;

			return a;
		}

		/**
		 * Toggles: choosing the ghosted phase again clears it, and any other phase replaces it.
		 * With phase 2 ghosted, select(2) gives -1 and select(0) gives 0.
		 */
		public void select(int n) {
			if (n == ghosted && ghosted != -1) {
				ghosted = -1;
			} else {
				ghosted = n;
			}
		}
	}

	/**
	 * Sets the page to d. Without crop, every non-background object in every phase is scaled by d
	 * / oldSize on each axis: going from 400x300 to 800x300 turns x 100, width 50 into x 200,
	 * width 100. With crop, objects keep their bounds. Each phase's background is then set to the
	 * full new page.
	 */
	public void resizeCartoon(Dimension d, Dimension oldSize, boolean crop) {
		// A null oldSize means the current size, read before it is overwritten.
		if (oldSize == null) 
		oldSize = new Dimension(this.cartoon.size);

		cartoon.size.width = d.width;
		cartoon.size.height = d.height;

		Rectangle t2 = new Rectangle();
		//resize objects
		if (!crop) {
			for (int a = 0; a < obj.length; a++)
				for (int b = 1; b < obj[0].length; b++) {
					Rectangle t1 = obj[a][b].getBounds();

					t2.x = (int) ((float) t1.x * d.width / oldSize.width);
					t2.y = (int) ((float) t1.y * d.height/ oldSize.height);

					t2.width = (int) ((float) t1.width * d.width / oldSize.width);
					t2.height = (int) ((float) t1.height* d.height/ oldSize.height);

					obj[a][b].setBounds(t2);
				}
		}

		//set bounds of canvas
		Rectangle r = new Rectangle(0, 0, d.width, d.height);
		for (int a = 0; a < obj.length; a++)
		obj[a][0].setBounds(r);

		// The canvas then updates its scrollbars and view for the new size.
		canvas.resizeCartoon(d);
	}

	/**
	 * Copies the editor objects into the cartoon first, so the file holds the current edit.
	 * Failures are shown to the user, not thrown.
	 */
	public void save() {
		try {
			writeToCartoon();
			cartoon.save();
		} catch (Exception e) {
			Cartoon.showError(e, false);
		}
	}

	/**
	 * Reports unsaved work by comparing the current cartoon with a fresh load of its file. A
	 * cartoon holding only the background counts as saved, one without an existing file counts as
	 * unsaved, and a file that fails to load counts as saved.
	 */
	public boolean notSaved() {
		if (obj[0].length == 1) return false;

		writeToCartoon();

		File f = cartoon.getFile();
		if (f == null || !f.exists()) return true;

		Cartoon newC = null;

		try {newC = new Cartoon(f);} catch (Exception e) {return false;}

		return !cartoon.equals(newC);
	}
	
	public Editor getEditor() {
		return editor;
	}

	PseudoToolTipManager ptm = new PseudoToolTipManager(informer);
	
	/**
	* Constructor for reading in a Cartoon File.
	*/
	public CartoonEditor(File f, Editor e) throws Exception {
		// Loads the file into obj and records the first undo state. It then builds the panels,
		// menus and listeners, and finally clears every selection and fills the phase lists.
		editor = e;
		
		cartoon = new Cartoon(f);
		readFromCartoon();

		if (obj[0].length == 0) {
			informer.setText("Click a button with a \"+\" to create a new object.");
		} else {
			informer.setText("Select an object to begin editing.");
		}

		// Records the loaded objects before any edit is made.
		undoManager.saveState(obj);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		list.addMouseListener(new GhostClickListener(this));
		// Choosing a row in the list switches phase with the preview. A cleared selection gives
		// index -1, which setPhase ignores.
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setPhase(list.getSelectedIndex(), false);
			}
		});

		setLayout(new GridBagLayout());

		canvas = new CartoonEditorCanvas(this);
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
		// The canvas, not this panel, takes the keys, so its key presses reach keyPressed here.
		canvas.addKeyListener(this);


		JPanel container = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// The canvas takes the extra space, while the scrollbars and magnify controls keep their
		// preferred size.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 15;
		c.weighty = 15;
		container.add(canvas, c);

		c.gridx = 1;
		c.weightx = 0;
		c.weighty = 0;
		container.add(vScroll, c);

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		container.add(hScroll, c);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		container.add(magnifyLabel, c);

		magnify.setMajorTickSpacing(50);
		magnify.setMinorTickSpacing(25);
		magnify.setPaintTicks(true);
		// Moving the slider updates the label and rescales the canvas around the same focus.
		magnify.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				magnifyLabel.setText(" Magnification: "+magnify.getValue()+"%");
				canvas.setMagnification(((double)magnify.getValue() / 100.0));
			}
		});

		canvas.assignVScroll(vScroll);
		canvas.assignHScroll(hScroll);

		// Asks for room for the page plus a 50 pixel margin.
		canvas.setPreferredSize(new Dimension(cartoon.size.width + 50, cartoon.size.height + 50));

		c.gridx = 0;
		c.gridy = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		container.add(magnify, c);

		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.weightx = 15;
		c.weighty = 15;
		this.add(container, c);

		container.setBorder(LineBorder.createGrayLineBorder());

		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		phasePanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(5, 1, 5, 1); 
		phasePanel.add(copyTo, c);

		JButton button;

		c.gridy = 1;
		phasePanel.add((button = new JButton("Duplicate Phase")), c);
		button.addActionListener(this);
		button.setToolTipText("Create a Copy of This Phase");

		c.gridy = 2;
		phasePanel.add((button = new JButton("Remove Phase")), c);
		button.addActionListener(this);
		button.setToolTipText("Delete the Current Phase");

		c.gridy = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 10;
		phasePanel.add(new JScrollPane(list), c);	

		c.fill = GridBagConstraints.NONE;
		c.weighty = 1;

		c.insets = new Insets(0, 0, 0, 0);

		copyTo.setToolTipText("Copy All Selected Objects to Another Phase");

		// Item 0 is the prompt, so it does nothing. Otherwise the index minus 2 gives the phase,
		// which turns All Phases at index 1 into -1.
		copyTo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (copyTo.getSelectedIndex() == 0) return;

				copySelectedObjectsTo(copyTo.getSelectedIndex() - 2);
			}
		});






		JPanel topPanel = new JPanel();

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		// The New Shape, New Special Shape, New Picture and New Text commands given here are the
		// ones actionPerformed matches.
		Editor.addToToolbar(toolbar, "newshape.gif", "Shape", "Click here to create a new shape.", "New Shape", this, ptm);
		Editor.addToToolbar(toolbar, "newspecialpoly.gif", "Special Shape", "Click here to create squares, circles, etc.", "New Special Shape", this, ptm);
		Editor.addToToolbar(toolbar, "newpicture.gif", "File", "Click here to import an image file.", "New Picture", this, ptm);
		Editor.addToToolbar(toolbar, "newtext.gif", "Text", "Click here to create new text.", "New Text", this, ptm);


		topPanel.setLayout(new GridBagLayout());


		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,5,0);

		c.gridx = 0; c.gridy = 0;
		c.weightx = 0; c.weighty = 0;
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.add(toolbar);
		topPanel.add(toolbarPanel, c);

		c.insets = new Insets(0,0,0,0);

		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		topPanel.add(customButtons, c);

		c.gridy = 1; c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 8, 10, 0);
		c.fill = GridBagConstraints.BOTH;
		topPanel.add(informer, c);

		c.gridx = 0; c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL; 
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 0, 0, 0);  
		this.add(topPanel, c);


		canvas.setBorder(new LineBorder(Color.black, 1));





		// These labels also serve as the commands actionPerformed matches.
		this.menu.add("Group");
		this.menu.add("Ungroup");
		this.menu.add("Move Up");
		this.menu.add("Move Down");
		this.menu.add("Bring To Front");
		this.menu.add("Send To Back");
		this.menu.add("Lock");
		this.menu.add("Unlock");

		this.add(this.menu);
		this.menu.addActionListener(this);

		// Each item's label, such as Create a Square, is its action command; actionPerformed
		// matches the shape word in it.
		specialMenu.add(new JMenuItem("Create a Square", Editor.getIcon("newsquare.gif", this)));
		specialMenu.add(new JMenuItem("Create a Circle", Editor.getIcon("newcircle.gif", this)));
		specialMenu.add(new JMenuItem("Create a Triangle", Editor.getIcon("newtriangle.gif", this)));
		specialMenu.add(new JMenuItem("Create a Star", Editor.getIcon("newstar.gif", this)));

		for (int a = 0; a < specialMenu.getComponentCount(); a++) {
			((JMenuItem)specialMenu.getComponent(a)).addActionListener(this);
		}

		// Opened by pressing on the magnification label; each choice sets the slider, which in
		// turn rescales the view.
		magnifyMenu.add("50%");
		magnifyMenu.add("100%");
		magnifyMenu.add("200%");
		magnifyMenu.add("300%");

		this.add(magnifyMenu);

		magnifyMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("50%")) magnify.setValue(50);
				else if (e.getActionCommand().equals("100%")) magnify.setValue(100);
				else if (e.getActionCommand().equals("200%")) magnify.setValue(200);
				else if (e.getActionCommand().equals("300%")) magnify.setValue(300);
			}
		});

		magnifyLabel.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent e) {
				magnifyMenu.show(magnifyLabel, e.getX(), e.getY());
			}
			public void mouseClicked(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});




		slider.setMinorTickSpacing(10);
		slider.setMajorTickSpacing(25);
		slider.setPaintLabels(true);
		ptm.registerComponent(slider, "Click here to adjust percent drawn.");
		// Completion changes reach stateChanged, which applies them to the selected objects.
		slider.addChangeListener(this);
		slider.setSize(slider.getPreferredSize());





		//
		// Build menubar
		//
		menuBar = new MenuBar();

		//
		// File Menu
		//
		Menu file = new Menu("File");

		file.add(Editor.menuItem("New Cartoon", 'N', this));
		file.add(Editor.menuItem("New Animation", (char)0, this));
		file.add(Editor.menuItem("Open File", 'O', this));

		file.addSeparator();

		file.add(Editor.menuItem("Close Window", 'W', this));

		file.add(Editor.menuItem("Save", 'S', this));
		file.add(Editor.menuItem("Save As", (char)0, this));

		file.addSeparator();

		file.add(Editor.menuItem("Print Options", (char)0, this));
		file.add(Editor.menuItem("Page Setup", (char)0, this));
		file.add(Editor.menuItem("Print", 'P', this));

		file.add(Editor.menuItem("Export As Picture", 'E', this));

		// When the mrj.version system property is set, Quit and Preferences are left out of these
		// menus.
		if (System.getProperty("mrj.version") == null) {
			file.addSeparator();
			file.add(Editor.menuItem("Quit", 'Q', this));
		}

		menuBar.add(file);

		//
		// Edit Menu
		//
		Menu edit = new Menu("Edit");

		edit.add(Editor.menuItem("Undo", 'Z', this));

		edit.addSeparator();

		edit.add(Editor.menuItem("Cut", 'X', this));
		edit.add(Editor.menuItem("Copy", 'C', this));
		edit.add(Editor.menuItem("Paste", 'V', this));
		edit.add(Editor.menuItem("Delete", 'D', this));

		edit.add(Editor.menuItem("Select All", 'A', this));

		if (System.getProperty("mrj.version") == null) {
			edit.addSeparator();
			edit.add(Editor.menuItem("Preferences", (char)0, this));
		}

		menuBar.add(edit);

		Menu object = new Menu("Object");

		object.add(Editor.menuItem("Group", 'G', this));
		object.add(Editor.menuItem("Ungroup", 'U', this));
		object.add(Editor.menuItem("Move Up", (char)0, this));
		object.add(Editor.menuItem("Move Down", (char)0, this));
		object.add(Editor.menuItem("Bring To Front", (char)0, this));
		object.add(Editor.menuItem("Send To Back", (char)0, this));
		object.add(Editor.menuItem("Lock", 'G', this));
		object.add(Editor.menuItem("Unlock", 'U', this));

		menuBar.add(object);

		Menu view = new Menu("View");
		view.add(Editor.menuItem("Zoom In", (char)KeyEvent.VK_EQUALS, this));
		view.add(Editor.menuItem("Zoom Out", (char)KeyEvent.VK_MINUS, this));
		view.add(Editor.menuItem("Zoom 100%", '0', this));

		menuBar.add(view);

		phaseMenu = new Menu("Phase", true);

		// A Phase N label is parsed from the text after the six characters of "Phase ", which is
		// the 1-based number.
		phaseMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() != phaseMenu)
				return;

				String s = e.getActionCommand();

				if (s.equals("Duplicate Phase")) {
					pseudonym.actionPerformed(e);
					return;
				}

				if (s.equals("Remove Phase")) {
					pseudonym.actionPerformed(e);
					return;
				}

				// The label Phase 3 gives index 2.
				int phase = Integer.parseInt(s.substring(6)) - 1;

				setPhase(phase, false);
				updatePhaseLists(true);
			}
		});

		copyToMenu = new Menu("Copy To");

		// All Phases maps to -1, which copySelectedObjectsTo treats as every phase.
		copyToMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() != copyToMenu)
				return;

				String s = e.getActionCommand();

				int phase;

				if (s.equals("All Phases")) {
					phase = -1;
				} else {
					phase = Integer.parseInt(s.substring(6)) - 1;
				}

				copySelectedObjectsTo(phase);

				paintNow();
			}
		});

		ghostMenu = new Menu("Ghost");

		ghostMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() != ghostMenu)
				return;

				String s = e.getActionCommand();

				int phase = Integer.parseInt(s.substring(6)) - 1;

				// Toggles ghosting of the chosen phase and refreshes the lists without clearing
				// the selection, so the ghost shows at once.
				ghostManager.select(phase);
				updatePhaseLists(false);
				paintNow();
			}
		});

		menuBar.add(phaseMenu);

		adjustTitle();

		//deselect objects
		for (int a = 0; a < obj.length; a++)
			for (int b = 0; b < obj[0].length; b++)
				obj[a][b].setSelected(false, false);

		// Called with true, so all selections are cleared and the toolbar is refreshed.
		updatePhaseLists(true);

		displayPhasePanel();
	}

	/**
	 * Overwrites each slot selected in the current phase with a clone of that phase's object,
	 * either in phase n or in every phase when n is -1; the phases then match in those slots. Any
	 * exception, such as an out-of-range n, is swallowed.
	 */
	public void copySelectedObjectsTo(int n) {
		try {
			boolean[] selected = new boolean[obj[0].length];
			for (int a = 0; a < selected.length; a++) selected[a] = obj[currentPhase][a].isSelected();

			if (n == -1) {
				for (int w = 0; w < obj.length; w++)
				for (int x = 0; x < obj[0].length; x++)
				if (selected[x]) {
					obj[w][x] = cloneEditorObject(obj[currentPhase][x], false);
				}
			} else {
				for (int x = 0; x < obj[0].length; x++)
				if (selected[x]) {
					obj[n][x] = cloneEditorObject(obj[currentPhase][x], false);
				}
			}

			// Returns the box to its Copy To: prompt, an index its listener ignores.
			if (copyTo.getItemCount() > 1)
			copyTo.setSelectedIndex(0);
		}
		catch (Exception e2) {}
	}

	/**
	 * What the custom panel currently shows: null for no selection, the common class when all
	 * selected objects share one, or this editor when their classes differ.
	 */
	Object currentCustomization = null;

	private JToolBar defaultToolbar = new JToolBar("Object Options");
	private AbstractAction[] defaultActions;
	private JComponent[] defaultComponentArray = new JComponent[1];

	/**
	 * Built once: a toolbar with a Rotate button whose command reaches actionPerformed. The same
	 * array is returned on every call.
	 */
	public JComponent[] getDefaultCustomPanel() {
		if (defaultActions == null) {
			defaultToolbar.setFloatable(false);
			defaultActions = new AbstractAction[2];
			defaultActions[0] = Editor.addToToolbar(defaultToolbar, "rotate.gif", "Rotate", "Rotate Selected Objects", "Rotate", this);

			defaultComponentArray[0] = defaultToolbar;
		}

		return defaultComponentArray;
	} 

	/**
	 * Refreshes the object toolbar and completion slider for the selection. The panel is rebuilt
	 * only when the kind of selection changes: a single class gets that object's own panel, mixed
	 * classes get the default Rotate panel, and no selection gets an empty panel.
	 */
	public void updateCustomPanel() {
		int mostImportant = getMostImportant();

		//determine if all selected objects are of the same type
		Object newCustomization = null;
		// Two selected CurveEditors leave CurveEditor's class here. Adding a text object turns the
		// value into this editor, which marks a mixed selection.
		for (int a = 0; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a].isSelected() && (newCustomization != obj[currentPhase][a].getClass())) {
			if (newCustomization == null) newCustomization = obj[currentPhase][a].getClass();
			else newCustomization = this;
		}


		// A completion of 0.4 on the most important object shows as 40. With nothing selected, or
		// on failure, the slider shows 100.
		int c = 100;
		if (mostImportant != -1) {
			try {c = (int)(obj[currentPhase][mostImportant].getObject().getCompletion() * 100);}
			catch (Exception e) {}
		}

		if (c != slider.getValue()) {
			// The listener is detached so setting the value does not fire stateChanged and write
			// the completion back into the objects.
			slider.removeChangeListener(this);
			slider.setValue(c);
			slider.addChangeListener(this);
		}



		if (newCustomization != currentCustomization) {
			customButtons.removeAll();

			if (mostImportant != -1) {
				JComponent[] array;

				if (newCustomization == this)
				array = getDefaultCustomPanel();
				else
				array = obj[currentPhase][mostImportant].getCustomPanel();

				for (int a = 0; a < array.length; a++)
				if (array[a] != null)
				customButtons.add(array[a]);

				// The background gets no completion slider.
				if (!(obj[currentPhase][mostImportant] instanceof CanvasEditor))
				customButtons.add(slider);
			}

			customButtons.getParent().repaint();

			currentCustomization = newCustomization;

			customButtons.validate();

			// If the new buttons need more width than the panel has, the window grows by the
			// shortfall and moves left by half of it, so it widens evenly. A shortfall of 40 adds
			// 40 to the width and moves x left by 20.
			int missing = customButtonsLayout.preferredLayoutSize(customButtons).width - customButtons.getSize().width;

			if (missing > 0) {
				Dimension d = editor.getSize();
				Point t = editor.getLocation();
				d.width += missing;
				t.x -= missing / 2;
				editor.setSize(d);
				editor.setLocation(t);
			}
		}
	}

	/**
	 * After any move or resize, the layout is redone and the view is recentred on the focus for
	 * the new canvas size.
	 */
	public void setBounds(int a, int b, int c, int d) {
		super.setBounds(a, b, c, d);
		this.validate();
		canvas.adjustTransform();
	}

	/**
	* Reverses latest action.
	*/
	public void undo() {
		// An IndexOutOfBoundsException from the undo manager is read as an empty history. Handles
		// are dropped because they belonged to the objects that were replaced.
		try {
			obj = undoManager.undo(obj);
			checkClickedOn();

			updatePhaseLists(false);

			transformers = null;
			selectedTransformer = -1;
		}
		catch (IndexOutOfBoundsException i) {
			Cartoon.showError("There are no events left to undo.", false);
		}
	}

	/**
	* Saves current state to Cartoon and paints.
	*/
	public void paintNow() {
		// Keeps cartoon.obj in step with obj on every repaint; exportPicture paints from
		// cartoon.obj without writing first.
		writeToCartoon();

		canvas.repaint();
	}

	/**
	* Converts data from cartoon.  Used when reading file.
	*/
	public void readFromCartoon() {
		// Builds a fresh editor array with the shape of cartoon.obj, and the first slot of each
		// phase becomes the background editor. The cartoon must have at least one phase.
		EditorObject[][] editorObjects = new EditorObject[cartoon.obj.length][cartoon.obj[0].length];

		boolean fatalError = false;

		for (int a = 0; a < editorObjects.length; a++)
		for (int b = 0; b < editorObjects[0].length; b++) {
			editorObjects[a][b] = cartoonObjToEditorObj(cartoon.obj[a][b], true ,b == 0);

			// An unknown object type yields null and sets fatalError, which is reported once after
			// the loop.
			if (editorObjects[a][b] == null) {
				fatalError = true;
			}
		}

		if (fatalError)
		Cartoon.showError("Cartoon contains unrecognizable object.", true);

		obj = editorObjects;
	}

	/**
	* Converts data to Cartoon.  Used when saving file.
	*/
	public void writeToCartoon() {
		// Replaces cartoon.obj with a new array holding the editors' underlying objects, phase by
		// phase and slot by slot.
		CartoonObject[][] cartoonObjects = new CartoonObject[obj.length][obj[0].length];

		for (int a = 0; a < obj.length; a++)
		for (int b = 0; b < obj[0].length; b++) {
			cartoonObjects[a][b] = obj[a][b].getObject();
		}

		cartoon.obj = cartoonObjects;
	}


	
	ItemListener phaseItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// The "Phase N" items are checkboxes, which post ItemEvents; their label goes to the
			// Phase menu's ActionListener as its command.
			phaseMenu.dispatchEvent(new ActionEvent(phaseMenu, ActionEvent.ACTION_PERFORMED, ((CheckboxMenuItem) e.getSource()).getLabel()));
		}
	};

	/**
	 * Rebuilds, from the current phase count, the Phase menu with its Copy To and Ghost submenus,
	 * the copy-to box and the phase list. It checks the current phase and marks ghosted ones; with
	 * unselectAll it also clears the selection.
	 */
	public void updatePhaseLists(boolean unselectAll) {
		phaseMenu.removeAll();
		phaseMenu.add(copyToMenu);
		phaseMenu.add(ghostMenu);
		phaseMenu.add("Duplicate Phase");
		phaseMenu.add("Remove Phase");
		phaseMenu.add("-");

		copyToMenu.removeAll();
		copyToMenu.add("All Phases");
		ghostMenu.removeAll();

		copyTo.removeAllItems();

		Vector v = new Vector();
		// These two leading items are why the copy-to listener subtracts 2 from the index.
		copyTo.addItem("Copy To:");
		copyTo.addItem("All Phases");

		for (int a = 0; a < obj.length; a++) {
			// Only the list labels ghosted phases. The menus keep plain Phase N labels, because
			// their listeners read the whole text after "Phase " as a number.
			if (ghostManager.isPhaseGhosted(a)) v.addElement("Phase " + (a + 1) + " (Ghosted)");
			else                                v.addElement("Phase " + (a + 1));

			copyTo.addItem("Phase " + (a + 1));

			if (a == currentPhase) {
				CheckboxMenuItem c = Editor.checkboxMenuItem("Phase " + (a + 1), true, phaseItemListener);
				phaseMenu.add(c);
				c.setState(true);
			} else                 
			phaseMenu.add(Editor.checkboxMenuItem("Phase " + (a + 1), false, phaseItemListener));

			copyToMenu.add("Phase " + (a + 1));
			ghostMenu.add("Phase " + (a + 1));
		}

		// The list is refilled only while visible. Its listener then sees first a cleared
		// selection (-1) and then the current phase, and setPhase returns at once for both.
		if (list.isVisible()) {
			list.invalidate();
			list.setListData(v);
			list.setSelectedIndex(currentPhase);
		}

		// Resets a phase or slot that no longer exists after the arrays changed.
		checkClickedOn();

		if (unselectAll)
		setSelected(false, true);
	}

	/**
	 * True when any slot in the current phase is selected, including the background.
	 */
	public boolean selectedObjects() {
		for (int a = 0; a < obj[0].length; a++)
		if (obj[currentPhase][a].isSelected()) return true;

		return false;
	}

	/**
	 * The window title is the file name, or Untitled Cartoon before the first save.
	 */
	public void adjustTitle() {
		File f = cartoon.getFile();
		String s;

		if (f == null) s = "Untitled Cartoon";
		else s = f.getName();

		WindowManager.setFrameTitle(editor, s);
	}

	//takes all selected objects and puts in clipboard
	public void clipboardCopy() {
		// Collects the selected underlying objects in slot order and places them on the editor's
		// own clipboard, with the transfer object also acting as its owner.
		CartoonObject[] selected = getSelectedObjects();
		// The canvas, column 0 and so first when selected, is never copied.
		if (obj[currentPhase][0].isSelected())
		selected = java.util.Arrays.copyOfRange(selected, 1, selected.length);

		// A selection holding only the background leaves nothing to copy.
		if (selected.length == 0) {
			Cartoon.showError("You must select an object to copy it.", false);
			return;
		}

		TransferEditorObject t = new TransferEditorObject(selected, false);
		Editor.clipboard.setContents(t, t);
	}

	public void clipboardCut() {
		clipboardCopy();
		deleteSelectedObjects();
	}

	/**
	 * Pastes only what this editor placed on its internal clipboard; anything else, looked up on
	 * the system clipboard, produces a message instead. Pasted objects are appended above all
	 * existing slots in every phase.
	 */
	public void clipboardPaste() {
		Transferable t = Editor.clipboard.getContents(null);

		try {
			if (!(t instanceof TransferEditorObject)) {
				t = Toolkit.getDefaultToolkit().getSystemClipboard ().getContents(null);

				 DataFlavor[] d = t.getTransferDataFlavors();

				 for (int a = 0; a < d.length; a++) {
				 }

				 Cartoon.showError("Unfortunately only cartoon objects can be pasted into cartoons.  To add an image, click the button with the file icon.", false);
			} else {
				CartoonObject[] array = (CartoonObject[]) t.getTransferData(TransferEditorObject.cartoonObjData);

				// cartoonObjToEditorObj builds the first pasted Curve as a background editor, and
				// with saveCanvas false cloneEditorObject turns it back into a plain CurveEditor.
				addNewObjects(array, obj[0].length, true, false);
			}
		}
		catch (Exception e) {
			Cartoon.showError(e, false);
		}

		updateCustomPanel();
	}


	public EditorObject getMostImportantObject() {
		int i = getMostImportant();

		if (i == -1) return null;

		return obj[currentPhase][i];
	}
	
	/**
	 * Picks the object that commands and handles act on. The order is the clicked slot, then the
	 * front-most selected object under the last pointer position, then the front-most selected
	 * object, and finally -1. The later loops keep the highest index, which is the one drawn on
	 * top.
	 */
	private int getMostImportant() {
		if (clickedOn != -1) return clickedOn;

		int x = -1;


		if (oldMouseMovedLoc != null)
		for (int a = 0; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a].isSelected() && obj[currentPhase][a].contains(oldMouseMovedLoc))
		x = a;

		if (x == -1)
		for (int a = 0; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a].isSelected())
		x = a;

		return x;
	}

	/**
	 * Reused copy of the clicked object's transform, handed to the inspector by the Rotate
	 * command.
	 */
	CartoonTransform scratchTransform = new CartoonTransform();

	/**
	 * Runs a menu, toolbar or popup command by its action command text. Unknown commands go to the
	 * most important object, whose return value decides whether to repaint. Afterwards the custom
	 * panel and painting are refreshed and an undo state is saved; branches that return early skip
	 * both.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean repaint = true;
		// Clearing the last inspector description makes the next inspector change count as new in
		// stateChanged.
		paRecentChange = new String();

		String cmd = e.getActionCommand();

		try {

			if (cmd.equals("Close Window")) {
				editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
			} else if (cmd.equals("Print")) {
				writeToCartoon();
				cartoon.getPrinter().print();
			} else if (cmd.equals("Print Options")) {
				writeToCartoon();
				cartoon.getPrinter().printOptions(editor);
			} else if (cmd.equals("Page Setup")) {
				writeToCartoon();
				cartoon.getPrinter().pageSetup();
			} else if (cmd.equals("Copy")) {
				clipboardCopy();
			} else if (cmd.equals("Quit")) {
				WindowManager.tryToQuit();
			} else if (cmd.equals("Preferences")) {
				editor.handlePrefs();
			} else if (cmd.equals("Cut")) {
				clipboardCut();
			} else if (cmd.equals("Paste")) {
				clipboardPaste();
			} else if (cmd.equals("Zoom In")) {
				// Zoom In rounds the magnification to a percent, adds 50 and rounds down to a
				// multiple of 50, so 100 becomes 150 and 120 becomes 150. The slider's model keeps
				// results inside its 50 to 300 range.
				int v = (int)(canvas.magnification * 100 + 0.5);

				v += 50;

				v = v / 50 * 50;

				magnify.setValue(v);
			} else if (cmd.equals("Zoom Out")) {
				// Zoom Out steps to the next lower multiple of 50, so 150 becomes 100. For 120,
				// (120 - 50) / 50 * 50 is 50, which lies more than 50 below, so 50 is added back
				// to give 100.
				int v = (int)(canvas.magnification * 100 + 0.5);

				int newV = (v - 50) / 50 * 50;

				if (v - newV > 50) newV += 50;

				magnify.setValue(newV);
			} else if (cmd.equals("Zoom 100%")) {
				magnify.setValue(100);
			} else if (cmd.equals("New Cartoon")) {
				new Editor(null, null, null);
			} else if (cmd.equals("New Animation")) {
				Editor.animationEditorForCartoon(cartoon);
			} else if (cmd.equals("Open File")) {
				String s = WindowManager.getFile(FileDialog.LOAD);

				if (s == null) return;
				
				File f = new File(s);

				try {
					// Opens the file as a document. If that fails, the file is tried as an image
					// and added here as a new object.
					Editor.openFile(f);
				} catch (Exception e2) {
					try {
						CartoonImage c = new CartoonImage(s, true, 1.4F);
						CartoonImageEditor i = new CartoonImageEditor(c);
						i.cartoonEditor = this;
						
						addNewObject(i);
					} catch (Exception e3) {
						Cartoon.showError("Failed to open file as a cartoon, animation, or image.", false);
						return;
					}
				}
			} else if (cmd.equals("Save")) {
				writeToCartoon();

				try {
					cartoon.save();
				} catch (Exception e2) {Cartoon.showError(e2, false);}

				adjustTitle();
			} else if (cmd.equals("Save As")) {
				writeToCartoon();

				try {
					cartoon.saveAs();
				} catch (Exception e2) {Cartoon.showError(e2, false);}

				adjustTitle();
			}

			else if (cmd.equals("Export As Picture")) {
				exportPicture();
			} else

			if (cmd.equals("New Special Shape")) {
				// Opens the special shapes menu just below the button that was pressed.
				Component c = (Component)e.getSource();
				specialMenu.show(c, 0, c.getHeight());
			} else
			if (cmd.indexOf("New") != -1 || cmd.indexOf("Create") != -1) {
				// Each new or create command starts in scaling mode with no handles. New Cartoon
				// and New Animation also contain New, but they are matched earlier.
				CartoonTransform.showRotatingHandles = false;

				EditorObject obj = null;
				transformers = null;
				selectedTransformer = -1;

				// A picture file becomes an image object. If it is not an image, it is read as a
				// cartoon and the objects of its first phase are added instead, leaving obj null
				// so nothing more is added.
				if (cmd.equals("New Picture")) {
					String s = WindowManager.getFile(FileDialog.LOAD);

					if (s == null) return;

					File f = new File(s);

					try {
						obj = new CartoonImageEditor(new CartoonImage(s, true, 1.4F));
					} catch (Exception e2) {
						try {
							Cartoon c = new Cartoon(f);
							CartoonObject[] list = c.obj[0];
							addNewObjects(list, this.obj[0].length, true, false);


						} catch (Exception e3) {
							Cartoon.showError("Failed to import the file requested.", false);
						}
						obj = null;
					}

				} else 
				if (cmd.indexOf("Text") != -1) {
					obj = new CartoonTextEditor(this);
				} else {
					if (cmd.indexOf("Shape") != -1) {
						obj = new CurveEditor();
					} else
					if (cmd.indexOf("Square") != -1) {
						Curve square = new Curve();

						// The corners span 20 to 120, a 100 by 100 square.
						square.addPoint(20, 20);
						square.addPoint(120, 20);
						square.addPoint(120, 120);
						square.addPoint(20, 120);
						square.setClosed(true);

						obj = new CurveEditor(square);
					} else if (cmd.indexOf("Triangle") != -1) {
						Curve triangle = new Curve();

						triangle.addPoint(70, 20);
						triangle.addPoint(120, 107);
						triangle.addPoint(20, 106);
						triangle.setClosed(true);

						obj = new CurveEditor(triangle);
					} else if (cmd.indexOf("Circle") != -1) {
						Oval oval = new Oval();

						oval.setBounds(new Rectangle(20, 20, 120, 120));

						obj = new CurveEditor(oval);
					} else if (cmd.indexOf("Star") != -1) {
						Curve star = new Curve();

						// Ten points alternate the outer tips and inner corners of a five-pointed
						// star in a 100 by 94 box.
						star.addPoint(50, 0);
						star.addPoint(38, 36);
						star.addPoint(0, 36);
						star.addPoint(32, 58);
						star.addPoint(19, 94);
						star.addPoint(50, 72);
						star.addPoint(81, 94);
						star.addPoint(68, 58);
						star.addPoint(100, 36);
						star.addPoint(62, 36);

						star.setClosed(true);

						obj = new CurveEditor(star);
					}



					// A new shape takes its fill, stroke width and frame from the clicked object
					// when that is a Curve, so consecutive shapes share a style.
					if (clickedOn != -1 && this.obj[currentPhase][clickedOn].getObject() instanceof Curve) {
						Curve c1 = (Curve) this.obj[currentPhase][clickedOn].getObject();
						Curve c2 = (Curve) obj.getObject();

						c2.fill = c1.fill;
						c2.setStrokeWidth(c1.getStrokeWidth().get());
						c2.frame = c1.frame;
					}
				}


				if (obj != null) {
					obj.cartoonEditor = this;
					addNewObject(obj);
				}

			} else

			if (cmd.equals("Duplicate Phase")) {
				// The copy goes to the end and becomes current without a preview, since it equals
				// the phase just left.
				addNewPhase(currentPhase);
				setPhase(this.obj.length - 1, true);
			} else
			if (cmd.equals("Remove Phase")) {
				// After the removal the lists are refreshed, phase 0 is chosen without preview and
				// the selection is cleared.
				removePhase(currentPhase);
				updatePhaseLists(false);
				setPhase(0, true);
				setSelected(false, true);
			} else

			if (cmd.equals("Undo")) {
				undo();
			} else if (cmd.equals("Move Up")) {
			if (selectedObjects())
				moveUp();
			else {
				Cartoon.showError("There is nothing selected to move.", false);
			}
			}
			else if (cmd.equals("Move Down")) {
				if (selectedObjects())
				moveDown();
				else {
					Cartoon.showError("There is nothing selected to move.", false);
				}
			} else if (cmd.equals("Send To Back")) {
				if (selectedObjects()) {
					// One moveDown per slot is enough to bring any selected object to the bottom,
					// just above the background.
					for (int a = 0; a < this.obj[0].length; a++)
						moveDown();
				}
				else {
					Cartoon.showError("There is nothing selected to move.", false);
				}
			} else if (cmd.equals("Bring To Front")) {
				if (selectedObjects()) {
					for (int a = 0; a < this.obj[0].length; a++)
						moveUp();
				}
				else {
					Cartoon.showError("There is nothing selected to move.", false);
				}
			} else if (cmd.equals("Select All")) {
				// clickLoc is set only during the selection, so stateChanged ignores any inspector
				// events that selecting everything causes.
				clickLoc = new Point(0, 0);
				setSelected(true, true);
				clickLoc = null;
			} else if (cmd.equals("Rotate")) {
				// Turns on rotation handles, fixes clickedOn on the most important object and
				// shows a copy of its transform in the inspector. updateTransformers then builds
				// rotation handles with the anchor.
				CartoonTransform.showRotatingHandles = true;
				clickedOn = getMostImportant();

				this.obj[currentPhase][clickedOn].getObject().getCartoonTransform().getAnchor(this.obj[currentPhase][clickedOn].getObject());

				PublicAccess transformEditor = (PublicAccess) editor.globals.get("EditorObject.transformEditor");

				scratchTransform.assign(this.obj[currentPhase][clickedOn].getObject().getCartoonTransform());

				transformEditor.editNewObject(scratchTransform);

				editor.inspector.setInspectorPanel(transformEditor, true);

				updateTransformers(true);
			} else if (cmd.equals("Group")) {
				if (selectedObjects())
				groupSelectedObjects();
				else {
					Cartoon.showError("There is nothing selected to group.", false);
				}
			} else if (cmd.equals("Ungroup")) {
				if (selectedObjects())
				ungroupSelectedObjects();
				else {
					Cartoon.showError("There is nothing selected to ungroup.", false);
				}
			} else if (cmd.equals("Lock")) {
				// Locking a slot locks that object in every phase; Unlock below mirrors this.
				for (int a = 0; a < this.obj[0].length; a++)
				if (this.obj[currentPhase][a].isSelected()) {
					for (int z = 0; z < this.obj.length; z++)
					this.obj[z][a].getObject().setLocked(true);
				}
			} else if (cmd.equals("Unlock")) {
				for (int a = 0; a < this.obj[0].length; a++)
				if (this.obj[currentPhase][a].isSelected()) {
					for (int z = 0; z < this.obj.length; z++)
					this.obj[z][a].getObject().setLocked(false);
				}
			} else if (cmd.equals("Unselect")) {
				setSelected(false, true);
			} else if (cmd.equals("Delete")) {
				deleteSelectedObjects();
				checkClickedOn();
			} else {
				try {
					int mostImportant = getMostImportant();

					if (mostImportant != -1) {
						repaint = obj[currentPhase][mostImportant].actionPerformed(e);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Cartoon.showError(ex, false);
				}
			}


			if (repaint) {
				updateCustomPanel();  //just in case
				paintNow(); //just in case
			}
		} catch (Exception ex) {
			// Any failure becomes a message that names the command, and the undo state below is
			// still saved.
			ex.printStackTrace();
			Cartoon.showError("An error occurred while executing the command: " + cmd, false);
		}


		undoManager.saveState(obj);
	}
	
	/**
	 * Description of the last inspector change, used to tell repeated changes from new ones.
	 */
	private String paRecentChange = new String();
	/**
	 * Applies inspector changes (PAEvents) to the selected, unlocked objects, and slider changes
	 * to their completion. Inspector events are ignored while clickLoc is set, that is while the
	 * mouse button is held. Shear and rotation are copied one value at a time, so each object
	 * keeps its other transform values; other inspector changes go to each object's
	 * publicAccessChanged.
	 */
	public void stateChanged(ChangeEvent e) {
		try {
			if (e instanceof PAEvent && clickLoc == null) {
				PAEvent p = (PAEvent) e;

				if (p.getDescription().indexOf("Color.rgb") != -1) {
					informer.setText("You can also drag outside the color wheel to select a color.");
				}

				// A repeated description calls saveState and then popStack on the undo manager
				// before the change is applied; a new description is only recorded.
				if (!paRecentChange.equals(p.getDescription()))
				paRecentChange = p.getDescription();

				else {
					undoManager.saveState(obj);
					undoManager.popStack();
				}

				CartoonTransform t2 = null;

				if (p.getDescription().indexOf("CartoonTransform.ShowHandles") != -1) {
					updateTransformers(true);
				}

				if (p.getDescription().indexOf("ShowPhasePanel") != -1) {
					displayPhasePanel();
				}

				// For transform changes, the new values are read from the transform the inspector
				// shows. If that fails, t2 stays null and the change goes to publicAccessChanged
				// instead.
				if (p.getDescription().indexOf("CartoonTransform") != -1) {
					try {
						t2 = (CartoonTransform) editor.inspector.getAccess().getMainPanel().getAccessor().get();
					}
					catch (Exception ex) {}
				}

				// With the inspector's all_phases flag, the slots selected in the current phase
				// change in every phase; otherwise they change only in the current phase.
				for (int z = 0; z < obj.length; z++)

				for (int a = 0; a < obj[currentPhase].length; a++)
				if (obj[currentPhase][a].isSelected() && !obj[currentPhase][a].getObject().isLocked() &&
				(editor.inspector.all_phases || z == currentPhase)) {

					CartoonTransform t;

					if (p.getDescription().indexOf("CartoonTransform.XShear") != -1 && t2 != null) {
						t = obj[z][a].getObject().getCartoonTransform();
						t.setXShear(t2.getXShear());

					} else if (p.getDescription().indexOf("CartoonTransform.YShear") != -1 && t2 != null) {
						t = obj[z][a].getObject().getCartoonTransform();
						t.setYShear(t2.getYShear());

					} else if (p.getDescription().indexOf("CartoonTransform.Rotation") != -1 && t2 != null) {
						t = obj[z][a].getObject().getCartoonTransform();
						t.setRotation(t2.getRotation());
					} else {
						obj[z][a].publicAccessChanged(p, (PublicAccess)e.getSource());
					}

				}

				paintNow();
			} else if (e.getSource() instanceof JSlider) {
				// A slider value of 40 gives completion 0.4; slot 0, the background, is skipped.
				float t = ((JSlider)e.getSource()).getValue();
				t /= 100;

				for (int a = 1; a < obj[currentPhase].length; a++)
				if (obj[currentPhase][a].isSelected() && !obj[currentPhase][a].getObject().isLocked())
				obj[currentPhase][a].getObject().setCompletion(t);

				paintNow();
			}

			// An inspector event ignored while the button is held saves no state: the drag is one
			// undo step, saved on release.
			if (!(e instanceof PAEvent && clickLoc != null))
			undoManager.saveState(obj);
		} catch (Exception ex) {Cartoon.showError(ex, false);}
	}

	/**
	 * Adds or removes the phase panel in the left column, then recentres the view because the
	 * canvas width changes.
	 */
	public void displayPhasePanel() {
		if (!cartoon.showPhasePanel) {
			this.remove(phasePanel);
		} else {
			GridBagConstraints c = new GridBagConstraints();         
			c.gridx = 0; c.gridy = 1;
			c.fill = GridBagConstraints.VERTICAL;
			c.weightx = 0; c.weighty = 0;
			add(phasePanel, c);
		}

		this.validate();
		canvas.adjustTransform();
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}


	/**
	 * Background thread that refits the scrollbars and records the canvas size it saw. needed
	 * stays true until it finishes, so repaint starts no second one in the meantime.
	 */
	static class UpdateLast extends Thread {
		Thread previous;
		boolean needed;
		
		private final CartoonEditor owner;
		
		public UpdateLast(CartoonEditor owner, Thread currentlyExecutingPaint) {
			this.owner = owner;
			
			needed = true;
			currentlyExecutingPaint = previous;
		}
		
		/**
		 * Any exception from the join is ignored, and the refit runs regardless.
		 */
		public void run() {
			try {
				previous.join();
			}
			catch (Exception e) {}
			
			// Refits the scrollbars to the current canvas size and records that size, so repaint
			// stops starting updates.
			owner.canvas.adjustScrollbars();
			owner.oldCanvasSize = owner.canvas.getSize();
			
			needed = false;
		}
	}


	/**
	 * Canvas size seen at the last refit; a different size on repaint triggers another refit.
	 */
	protected Dimension oldCanvasSize = new Dimension(0, 0);
	public UpdateLast updater;
	
	//re-adjust the scrollbars once the canvas size has changed
	public void repaint() {
		super.repaint();

		// The scrollbars depend on the canvas size, so a changed size starts an UpdateLast unless
		// one is still running.
		if (oldCanvasSize != null && !oldCanvasSize.equals(canvas.getSize())) {
			if (updater == null || !updater.needed) {
				updater = new UpdateLast(this, Thread.currentThread());
				
				updater.start();
			}
		}


	}

	/**
	 * Removes every selected, unlocked slot from every phase and packs the rows; the background is
	 * never removed. When the background is selected and is the most important object, a message
	 * is shown instead.
	 */
	public void deleteSelectedObjects() {
		if (obj[currentPhase][0].isSelected() && getMostImportant() == 0) {
			Cartoon.showError("The background canvas can not be deleted.", false);
			return;
		}

		boolean[] b = new boolean[obj[0].length];
		// sum counts the slots kept, starting at 1 for the background. With 5 slots and slots 2
		// and 4 selected, slots 1 and 3 are kept and sum is 3.
		int sum = 1;

		for (int a = 1; a < obj[0].length; a++) {	
			b[a] = obj[currentPhase][a].isSelected();
			b[a] = b[a] && !obj[currentPhase][a].getObject().isLocked();

			if (!b[a]) sum++;
		}

		//put the nulls in, but don't alter the array dimensions
		for (int s = 0; s < obj.length; s++)
		for (int t = 1; t < obj[s].length; t++) {
			// Nulls keep the positions valid while every phase is marked; the packing below then
			// keeps each row's order.
			if (b[t]) obj[s][t] = null;
		}

		//now, for homeless objects, squish the fucker
		for (int s = 0; s < obj.length; s++) {
			EditorObject[] e = new EditorObject[sum];

			int z = 0;
			for (int t = 0; t < obj[s].length; t++) {
				if (obj[s][t] != null) {
					e[z] = obj[s][t];
					z++;
				}
			}

			obj[s] = e;
		}

		// Slot numbers have shifted, so clickedOn and the handles no longer apply.
		clickedOn = -1;
		transformers = null;
	}

	/**
	 * Builds handles for the most important object. It uses rotation handles with the anchor when
	 * the inspector shows a CartoonTransform, rotating handles are on and the object is not the
	 * background, and scaling handles otherwise. With activateNow false, scaling handles are
	 * rebuilt only when some are already shown, so a repaint does not make hidden handles appear.
	 */
	public void updateTransformers(boolean activateNow) {
		if (getMostImportant() == -1) {
			transformers = null;
			return;
		}

		int i = getMostImportant();
		
		try {
			if (editor.inspector.getAccess().getMainPanel().getAccessor().getType().getName().equals("CartoonTransform") &&
			CartoonTransform.showRotatingHandles && i != 0) {
				transformers = createTransformers(obj[currentPhase][i].getObject(), true, false);
			} else {
				// The thrown exception sends every non-rotation case to the scaling branch below,
				// together with any NullPointerException from the inspector lookup.
				throw new NullPointerException();
			}
		}
		catch (NullPointerException e) {
			if ( transformers == null && !activateNow) {
				transformers = null;
			} else {
				// The background gets only its right, bottom-right and bottom handles, so the page
				// grows or shrinks from its top-left corner.
				if (i == 0) {// create special transfomers
					transformers = createTransformers(obj[currentPhase][0].getObject(), false, true);
				} else
				transformers = createTransformers(obj[currentPhase][i].getObject(), false, false);
			}
		}
	}

	/**
	 * Replaces the slots selected in the current phase with one GroupEditor per phase, holding
	 * those objects and placed in the highest selected slot, then packs the rows. The background
	 * never joins a group. With slots 2, 3 and 5 of 6 selected, the group ends at index 5 - 2 = 3.
	 */
	private void groupSelectedObjects() {
		//determine size of new object
		int sum = 0;
		for (int a = 1; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a].isSelected()) sum++;

		if (sum == 0) return;

		CartoonObject[] array = new CartoonObject[sum];
		int z = 0;

		int highest = -1;

		for (int p = 0; p < obj.length; p++) {
			z = 0;
			// Once the current phase is done, its grouped slots hold null or the new selected
			// group, so the null test makes later phases pick the same slots.
			for (int a = 1; a < obj[p].length; a++)
			if (obj[currentPhase][a] == null || obj[currentPhase][a].isSelected()) {
				array[z] = obj[p][a].getObject();
				obj[p][a] = null;
				// clickedOn ends on the last grouped slot, which is where the group goes.
				clickedOn = a;
				z++;
			}

			GroupEditor ge = new GroupEditor(array);
			ge.cartoonEditor = this;
			ge.setSelected(true, true);
			ge.unselected = false;

			obj[p][clickedOn] = ge;
		}
		for (int p = 0; p < obj.length; p++) {
			sum = 0;
			for (int a = 0; a < obj[p].length; a++) {
				if (obj[p][a] != null) sum++;
			}

			// Every row loses the same number of slots, so clickedOn is shifted once, by the
			// number removed.
			if (p == 0)
			clickedOn -= obj[p].length - sum;

			EditorObject[] newRow = new EditorObject[sum];

			z = 0;
			for (int a = 0; a < obj[p].length; a++) {
				if (obj[p][a] != null) {
					newRow[z] = obj[p][a];
					z++;
				}
			}

			obj[p] = newRow;
		}

		updateCustomPanel();
		updateTransformers(false);
	}

	/**
	 * Ungroups every selected, unlocked group in the current phase. The index skips past the
	 * members just inserted, so they are not ungrouped again.
	 */
	private void ungroupSelectedObjects() {
		//be thorough
		int a = 0;
		while (a < obj[currentPhase].length) {
			if (obj[currentPhase][a] != null && obj[currentPhase][a].isSelected() &&
			obj[currentPhase][a] instanceof GroupEditor && !obj[currentPhase][a].getObject().isLocked()) {
				a += ungroupObject(a);
			} else a++;
		}

		////delete null entries
		int sum = 0;

		// Packing drops any null slots, and the current phase's count sizes every row.
		for (a = 0; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a] != null) sum++;

		for (int p = 0; p < obj.length; p++) {
			EditorObject[] array = new EditorObject[sum];
			int z = 0;

			for (a = 0; a < obj[p].length; a++) {
				if (obj[p][a] != null) {
					array[z] = obj[p][a];
					z++;
				}
			}

			obj[p] = array;
		}
	}

	/**
	 * Replaces the group at slot which in every phase by its members, marked selected, keeping
	 * slot order, and returns the member count. A row of 4 with a 3-member group at slot 1 becomes
	 * 6 long: slot 0, the three members, then old slots 2 and 3.
	 */
	private int ungroupObject(int which) {
		EditorObject[] array = null;

		for (int p = 0; p < obj.length; p++) {
			array = ((GroupEditor)obj[p][which]).ungroup();

			EditorObject[] newRow = new EditorObject[obj[p].length + array.length - 1];

			for (int a = 0; a < newRow.length; a++) {
				if (a    <  which)                        newRow[a] = obj[p][a];
				else
				if (a    <  which + array.length) {
					newRow[a] = array[a - which];
						array[a - which].setSelected(true, false);}

				else
				newRow[a] = obj[p][a - array.length + 1];
			}

			obj[p] = newRow;
		}

		return array.length;
	}

	/**
	 * Moves each selected, unlocked object up one slot in every phase. The scan runs from the top:
	 * selected objects already at the top stay put, and once an unselected slot is seen, each
	 * selected one swaps with the slot above. With slots 0 to 3 and slots 1 and 3 selected, the
	 * order becomes 0, 2, 1, 3.
	 */
	private void moveUp() {
		boolean[] selected = new boolean[obj[currentPhase].length];
		selected[0] = false; //canvas immune

		for (int a = 1; a < selected.length; a++)
		selected[a] = (obj[currentPhase][a].isSelected() && !obj[currentPhase][a].getObject().isLocked());

		for (int c = 0; c < obj.length; c++) {
			boolean topmost = true;

			for (int a = obj[currentPhase].length - 1; a >= 0; a--)
			if (selected[a]) {
				if (!topmost) {
					// clickedOn follows the object it names; the c == 0 test makes it move only
					// once.
					if (c == 0 && a == clickedOn) clickedOn++;

					EditorObject temp = obj[c][a + 1];
					obj[c][a + 1] = obj[c][a];
					obj[c][a] = temp;
				}
			}
			else topmost = false;
		}

		checkClickedOn();
	}

	/**
	 * Mirror of moveUp. The scan runs from slot 1 upward, so a selected object already just above
	 * the background stays put and the background is never swapped.
	 */
	private void moveDown() {
		boolean[] selected = new boolean[obj[currentPhase].length];
		selected[0] = false; //canvas immune

		for (int a = 1; a < selected.length; a++)
		selected[a] = (obj[currentPhase][a].isSelected() && !obj[currentPhase][a].getObject().isLocked());

		for (int c = 0; c < obj.length; c++) {
			boolean bottommost = true;

			for (int a = 1; a < obj[currentPhase].length; a++)
			if (selected[a]) {
				if (!bottommost) {
					if (c == 0 && a == clickedOn) clickedOn--;

					EditorObject temp = obj[c][a - 1];
					obj[c][a - 1] = obj[c][a];
					obj[c][a] = temp;
				}
			}
			else bottommost = false;
		}

		checkClickedOn();
	}

	/**
	 * Appends a copy of phase copy as the last phase and clears the selection in all existing
	 * phases; the background is cloned as a background.
	 */
	private void addNewPhase(int copy) {
		EditorObject[][] x = new EditorObject[obj.length + 1][obj[0].length];

		for (int a = 0; a < obj.length; a++)
		for (int b = 0; b < obj[0].length; b++) {
			x[a][b] = obj[a][b];
			x[a][b].setSelected(false, false);

			if (a == copy) x[obj.length][b] = cloneEditorObject(obj[a][b], true);
		}

		obj = x;
	}

	private void removePhase(int victim) {
		if (obj.length == 1)
		{Cartoon.showError("You cannot remove the only phase.", false); return;}

		// Drops one phase and shifts the later ones down a row.
		EditorObject[][] x = new EditorObject[obj.length - 1][obj[0].length];

		for (int a = 0; a < x.length; a++)
		for (int b = 0; b < x[0].length; b++) {
			if (a < victim) x[a][b] = obj[a][b];
			else            x[a][b] = obj[a + 1][b];
		}

		obj = x;
		// The ghost goes with its phase; a later ghosted phase moves down with the others.
		if (ghostManager.ghosted == victim) ghostManager.ghosted = -1;
		else if (ghostManager.ghosted > victim) ghostManager.ghosted--;
	}

	/**
	 * Switches to newPhase unless it is already current or -1. Unless now is set, it first plays a
	 * 1.5 second preview directly on the canvas, painting the transition between the two phases
	 * when any slot differs. It then clears selection and indication in the new phase and
	 * refreshes the toolbar, lists and view.
	 */
	public void setPhase(int newPhase, boolean now) {
		if (currentPhase == newPhase || newPhase == -1) return;

		transformers = null;
		
		boolean transition = true;
		long transitionTime = 1500;
		
		//run previews
		if (transition && !now) {
			boolean equal = true;

			for (int a = 0; a < obj[0].length && equal; a++) {
				if (!obj[newPhase][a].equals(obj[currentPhase][a])) equal = false;
			}

			if (!equal) {

				//objects are different, so transition
				writeToCartoon();

				int count = 0;

				// The loop paints as many transition frames as it can in 1500 ms at raised thread
				// priority, with percent running from 0 toward 1.
				long start = System.currentTimeMillis();

				int oldPriority = Thread.currentThread().getPriority();

				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				while (System.currentTimeMillis() < start + transitionTime) {
					float percent = ((float)(System.currentTimeMillis() - start)) / transitionTime;

					cartoon.paint(canvas.getGraphics(), currentPhase, newPhase, percent, null, true, null);

					count++;
				}
				Thread.currentThread().setPriority(oldPriority);

				// Frames per second is count * 1000 / 1500, so 90 frames gives 60.
				informer.setText("Preview ran at " + count * 1000 / transitionTime + " frames per second.");
			}
		}

		currentPhase = newPhase;

		for (int a = 0; a < obj[0].length; a++) {
			obj[currentPhase][a].setSelected(false, false);
			obj[currentPhase][a].setIndicated(false);
		}

		updateCustomPanel();

		updatePhaseLists(false);

		// The list is set only when it differs, and its listener's call back into setPhase returns
		// because the phase is already current.
		if (list.getSelectedIndex() != newPhase)
		list.setSelectedIndex(newPhase);

		paintNow();
	}

	/**
	 * Wraps a cartoon object in the matching editor, linked to this editor. A Curve in the first
	 * slot becomes the background editor, and an unknown type gives null.
	 */
	private EditorObject cartoonObjToEditorObj(CartoonObject c, boolean finished, boolean first) {
		if (c instanceof Curve) {
			if (first) {
				CanvasEditor e = new CanvasEditor((Curve)c);
				e.draggingNewShape = false;
				e.addingPoints = false;

				e.cartoonEditor = this;
				return e;
			}

			CurveEditor e = new CurveEditor((Curve)c);
			e.draggingNewShape = false;
			e.addingPoints = false;
			e.cartoonEditor = this;
			return e;
		} else if (c instanceof CartoonImage) {
			CartoonImageEditor cie = new CartoonImageEditor((CartoonImage)c);
			cie.cartoonEditor = this;
			return cie;
		} else if (c instanceof CartoonGroup) {
			GroupEditor ge = new GroupEditor((CartoonGroup)c);
			ge.cartoonEditor = this;
			return ge;
		} else if (c instanceof CartoonText) {
			CartoonTextEditor te = new CartoonTextEditor((CartoonText)c);
			te.cartoonEditor = this;
			return te;
		}

		return null;
	}

	/**
	 * Appends one object above all others in every phase; a background editor is turned into a
	 * plain one.
	 */
	private void addNewObject(EditorObject obj) {
		EditorObject[] list = new EditorObject[1];
		list[0] = obj;

		addNewObjects(list, this.obj[0].length, false);
	}

	/**
	 * Wraps pasted or imported objects and sets their unselected flag before inserting them at
	 * where.
	 */
	private void addNewObjects(CartoonObject[] obj, int where, boolean finished, boolean saveCanvas) {
		EditorObject[] list = new EditorObject[obj.length];

		for (int a = 0; a < obj.length; a++) {
			list[a] = cartoonObjToEditorObj(obj[a], finished, a == 0);

			list[a].unselected = true;
		}

		addNewObjects(list, where, saveCanvas);
	}

	/**
	 * Inserts the objects at slot where in every phase, shifting later slots up by their count,
	 * and makes them the selection. With 5 slots, where 5 and two objects, rows become 7 long with
	 * the new objects at 5 and 6, and clickedOn becomes 6. A null or empty array, or a null first
	 * entry, changes nothing.
	 */
	private void addNewObjects(EditorObject[] obj, int where, boolean saveCanvas) {
		if (obj == null || obj.length == 0 || obj[0] == null) return;

		// Clears the old selection without refreshing the toolbar; callers refresh it afterwards.
		setSelected(false, false);

		EditorObject[][] newObj = new EditorObject[this.obj.length][this.obj[0].length + obj.length];

		for (int a = 0; a < this.obj.length; a++) {
			for (int b = 0; b < this.obj[0].length; b++) {
				if (b < where) {
					newObj[a][b] = this.obj[a][b];
				}
				else newObj[a][b + obj.length] = this.obj[a][b];
			}

			for (int z = 0; z < obj.length; z++) {
				// Each phase gets its own clone, so the passed objects serve only as templates.
				obj[z].setSelected(true, true);
				newObj[a][where + z] = cloneEditorObject(obj[z], saveCanvas);
			}
		}

		clickedOn = where + obj.length - 1;
		this.obj = newObj;

		// Objects that ask to be scaled at once get scaling handles immediately.
		if (obj.length > 0 && obj[obj.length - 1].scaleImmediately()) {
			updateTransformers(true);
			selectedTransformer = -1;
		}
	}

	//MUST BE -1 for none
	protected int clickedOn = -1;
	/**
	 * Press point in cartoon coordinates, snapped to the grid. It is null while no button is down,
	 * which is how stateChanged detects a drag in progress.
	 */
	protected Point clickLoc = null;
	/**
	 * Previous drag position, one event behind. It is null at press, so the first drag step only
	 * sets it.
	 */
	protected Point oldMouseLoc = null;
	/**
	 * Last pointer position in cartoon coordinates, used by getMostImportant to prefer the
	 * selected object under the pointer.
	 */
	protected Point oldMouseMovedLoc = null;

	/**
	 * Rotation of the most important object at press; a rotation drag adds the swept angle to it.
	 */
	protected double oldRotation = 0.0;


	/**
	 * Moves the event point from screen to cartoon coordinates by inverting the view transform,
	 * then applies auto-alignment and grid snapping. With translation -100 and scale 2, screen x
	 * 300 becomes (300 + 100) / 2 = 200. A non-invertible transform shows an error and leaves the
	 * point unchanged.
	 */
	public void transformMouseEventToCartoon(MouseEvent e, Cartoon c) {
		try {
			Point2D p2d = c.transform.inverseTransform(e.getPoint(), null);

			Point offset = new Point(e.getX() - (int)Math.round(p2d.getX()), e.getY() - (int)Math.round(p2d.getY()));

			// translatePoint only shifts, so the offset between the two points is applied rather
			// than setting the point directly.
			e.translatePoint(-offset.x, -offset.y);
		} catch (Exception ex) {Cartoon.showError(ex, false);}



		//while dragging, auto-align to other objects (the meta key toggles this)
		if (e.getID() == MouseEvent.MOUSE_DRAGGED &&
		(e.isMetaDown() || cartoon.autoAlign)      &&
		!(e.isMetaDown() && cartoon.autoAlign)) {
			// Aligns when exactly one of the meta key and the cartoon's autoAlign is on. The
			// dragged slot and objects drawn 1% or less are not used as alignment targets.
			for (int a = 0; a < obj[currentPhase].length; a++) if (a != clickedOn)
				if (obj[currentPhase][a].getObject().getCompletion() > 0.01)
					obj[currentPhase][a].autoAlign(e);
		}

		// Grid snapping comes last, so it overrides alignment.
		cartoon.grid.snapToGrid(e);
	}

	//snaps the point to a 45 degree grid around c
	public void useShiftKey(MouseEvent e, Point c) {
		// Takes the angle from c in whole degrees, adds 360 to keep it positive and 22 to round,
		// then rounds to a multiple of 45; the distance is kept. For dx 10 and dy 3, 16 degrees
		// gives (16 + 382) / 45 * 45 = 360, so the point moves to 10 units right of c on the same
		// row.
		int dx = e.getX() - c.x;
		int dy = e.getY() - c.y;

		double theta = Math.toRadians((((int)Math.toDegrees(Math.atan2(dy, dx)) + 360 + 22) / 45) * 45);

		//need length too...
		double r = (int)Math.sqrt(dx * dx + dy * dy);

		dx = (int) (c.x + r * Math.cos(theta));
		dy = (int) (c.y + r * Math.sin(theta));

		//update point
		e.translatePoint(dx - e.getX(), dy - e.getY());

		draggedInformerString(e);
	}

	//MouseMotionListener Methods
	public void mouseMoved(MouseEvent e) {
		// Updates hover state. The informer shows the position and what is under the pointer, the
		// handle under the pointer is highlighted, and otherwise only the front-most object
		// containing it is indicated. The move also goes to the clicked object, or to all selected
		// ones when it shares events, and a repaint happens only if something changed.
		boolean repaint = false;
		transformMouseEventToCartoon(e, cartoon);

		informerString = "(" + e.getPoint().x + "," + e.getPoint().y + ")  ";

		//invoke Indicated
		int oldIndicatedTransformer = indicatedTransformer;

		indicatedTransformer = -1;
		if (transformers != null)
		for (int a = 0; a < transformers.length; a++)
		if (transformers[a] != null && transformers[a].contains(e.getPoint())) indicatedTransformer = a;

		if (indicatedTransformer != oldIndicatedTransformer)
		repaint = true;

		if (indicatedTransformer == -1) {
			// Scans from the top. On the first hit, the inner loop clears all lower objects and
			// leaves a at 0, which ends the scan.
			for (int a = obj[currentPhase].length - 1; a >= 0; a--) {

				boolean t = obj[currentPhase][a].isIndicated();

				if (obj[currentPhase][a].contains(e.getPoint())) {
					if (!t) repaint = true;

					obj[currentPhase][a].setIndicated(true, e.getPoint());

					informerString += ("Object " + (a + 1) + " of " + obj[0].length + ".  ");

					while(a > 0) { /*Whatever is in the front is indicated*/
						a--;
						obj[currentPhase][a].setIndicated(false);
					}

				} else {
					if (t) repaint = true;

					obj[currentPhase][a].setIndicated(false);
				}
			}

			if (informerString.indexOf("Object") == -1)
			informerString = describeSelectedObjects(informerString);
		} else {
			// In rotation mode, the clicked object's rotation is shown in degrees.
			if (transformers[8] == null)
			informerString += ("Ready to scale...  ");
			else
			informerString += ("Rotation: " + (int)Math.toDegrees(obj[currentPhase][clickedOn].getObject().getCartoonTransform().getRotation()) + "\u00b0.  ");
			
			//turn off indication of the objects
			for (int a = 0; a < obj[0].length; a++)
			obj[currentPhase][a].setIndicated(false);
		}

		checkClickedOn();

		if (clickedOn != -1) {
			if (obj[currentPhase][clickedOn].shareEvent(e)) {
				for (int z = 0; z < obj.length; z++)
				for (int a = 0; a < obj[0].length; a++)
				if (obj[z][a].isSelected()) {
					repaint = (obj[z][a].mouseMoved(e) || repaint);
				}
			} else
			repaint = (obj[currentPhase][clickedOn].mouseMoved(e) || repaint);
			
			//let the object append its own information
			informerString = obj[currentPhase][clickedOn].adjustInformer(informerString);
		}

		if (obj[0].length > 0)
		informer.setText(informerString);

		if (repaint)
		paintNow();

		// Saved last, so getMostImportant sees the latest hover point.
		oldMouseMovedLoc = e.getPoint();
	}

	//computes the difference between point and clickLoc and writes informerString
	public void draggedInformerString(MouseEvent e) {
		// Shows the drag offset from the press point with signs, so a drag from (10,10) to (15,7)
		// reads (+5,-3).
		informerString =  "(";

		int dx = e.getPoint().x - clickLoc.x;
		int dy = e.getPoint().y - clickLoc.y;

		if (dx > 0) informerString += "+" + dx; else
		informerString += dx;

		informerString += ",";

		if (dy > 0) informerString += "+" + dy; else
		informerString += dy;

		informerString += ")  ";

		informerString = describeSelectedObjects(informerString);
	}
	
	/**
	 * With a clicked object, keys go to it, or to every selected object in every phase when it
	 * shares events; in that case Delete or Backspace deletes the selection instead. With nothing
	 * clicked, the arrow keys pan the view 5 cartoon units, clamped to the page.
	 */
	public void keyPressed(KeyEvent e) {
		boolean repaint = false;
		informerString = "";
		
		checkClickedOn();
		
		if (clickedOn != -1) {
			//Define same function for multiple objects
			if (obj[currentPhase][clickedOn].shareEvent(e)) {
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
					deleteSelectedObjects();
					informerString = "Objects deleted.";
					repaint = true;
					checkClickedOn();
				}
				else
				//don't pass delete on to objects
				for (int z = 0; z < obj.length; z++)
				for (int a = 0; a < obj[0].length; a++)
				if (obj[z][a].isSelected())
					repaint = (obj[z][a].keyPressed(e)      || repaint);
			} else
				repaint = (obj[currentPhase][clickedOn].keyPressed(e) || repaint);
			
			// Deleting resets clickedOn, so it is checked again before the object is asked for
			// text.
			if (clickedOn != -1) {
			    informerString = obj[currentPhase][clickedOn].adjustInformer(informerString);
			}
		} else
		//navigate around the canvas
		{
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP) {
				canvas.focus.y = Math.max(0, canvas.focus.y - 5);
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_KP_LEFT) {
				canvas.focus.x = Math.max(0, canvas.focus.x - 5);
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_KP_RIGHT) {
				canvas.focus.x = Math.min(cartoon.size.width, canvas.focus.x + 5);
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
				canvas.focus.y = Math.min(cartoon.size.height, canvas.focus.y + 5);
			}

			// Pushes the new focus into the scrollbars and rebuilds the view.
			canvas.adjustScrollbars();
		}


		informer.setText(informerString);
		

		if (repaint)
		paintNow();
	}

	/**
	 * Only keys that produce a character save an undo state; arrows and modifier keys do not.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
		undoManager.saveState(obj);
	}

	public void keyTyped(KeyEvent e) {

	}


	/**
	 * Handles a drag in one of four modes. It moves the rotation anchor, rotates or scales with a
	 * handle, passes the drag to the clicked object (or to all selected objects), or, with nothing
	 * clicked, stretches a rubber band that selects objects lying wholly inside it. The view also
	 * scrolls when the pointer leaves the canvas.
	 */
	public void mouseDragged(MouseEvent e) {
		boolean repaint = false;
		transformMouseEventToCartoon(e, cartoon);
		
		draggedInformerString(e);
		
		checkClickedOn();
		
		if (clickedOn != -1) {
			if (movingAnchor) {
				// Locked objects ignore anchor moves and handle drags.
				if (obj[currentPhase][clickedOn].getObject().isLocked()) return;

				if (e.isShiftDown()) useShiftKey(e, clickLoc);

				// The object is reloaded from undoManager.getRecentObject, so each step starts
				// from that stored object rather than from the previous step's result.
				try {obj[currentPhase][clickedOn] = undoManager.getRecentObject(currentPhase, clickedOn);}
				catch (Exception e2) {Cartoon.showError(e2, false);}

				CartoonObject ctnObj = obj[currentPhase][clickedOn].getObject();

				// Moving the anchor would shift a rotated object on screen. So the code finds
				// where the object's location appeared, sets the anchor, maps that screen point
				// back, and translates the object by the difference without moving the anchor; the
				// object stays where it was drawn.
				Point loc = ctnObj.getLocation();
				Point oldLoc = Cartoon.getTransformedPoint(loc, ctnObj);

				Point anchor = e.getPoint();
				ctnObj.getCartoonTransform().setAnchor(anchor);

				Point newLoc = Cartoon.getInverseTransformedPoint(oldLoc, ctnObj);

				ctnObj.translateWithoutAnchor(newLoc.x - loc.x, newLoc.y - loc.y);

				repaint = true;

				informerString = "Anchor set to (" + e.getPoint().x + "," + e.getPoint().y + ")  ";
			} else
			//if a selected transformer is to be moved
			if (transformers != null && selectedTransformer != -1) {
				if (obj[currentPhase][clickedOn].getObject().isLocked()) return;

				if (oldMouseLoc == null) {
					oldMouseLoc = e.getPoint();
					oldMouseMovedLoc = oldMouseLoc;
				}


				CartoonObject ctnObj = obj[currentPhase][clickedOn].getObject();

				Point p0 = Cartoon.getInverseTransformedPoint(oldMouseLoc, ctnObj);
				Point p1 = Cartoon.getInverseTransformedPoint(e.getPoint(), ctnObj);

				// In rotation mode, the angle swept around the anchor from the press point to the
				// pointer is added to the rotation at press.
				if (transformers[8] != null || selectedTransformer == -1) {
					p0 = clickLoc;
					p1 = e.getPoint();

					double sweep = (Math.atan2(p1.y - ctnObj.getCartoonTransform().getAnchor(ctnObj).y, p1.x - ctnObj.getCartoonTransform().getAnchor(ctnObj).x) -
					Math.atan2(p0.y - ctnObj.getCartoonTransform().getAnchor(ctnObj).y, p0.x - ctnObj.getCartoonTransform().getAnchor(ctnObj).x));

					double theta = oldRotation + sweep;

					// theta is moved by whole turns to within pi of the current rotation, so the
					// angle does not jump. A current rotation of 3.0 with theta -3.0 gives theta +
					// 2 pi, about 3.28.
					double prevTheta = obj[currentPhase][clickedOn].getObject().getCartoonTransform().getRotation();

					while (prevTheta > theta + Math.PI ) theta += Math.PI * 2;
					while (prevTheta < theta - Math.PI ) theta -= Math.PI * 2;

					// Every selected object in the current phase gets the same rotation.
					for (int a = 0; a < obj[currentPhase].length; a++) {
						if (obj[currentPhase][a].isSelected())
						obj[currentPhase][a].getObject().getCartoonTransform().setRotation(theta);
					}

					informerString = "Rotation: " + (int)Math.toDegrees(theta) + "\u00b0.  ";

					PublicAccess transformEditor = (PublicAccess) editor.globals.get("EditorObject.transformEditor");

					// Tells the transform editor that rotation changed, so the inspector shows the
					// new value.
					transformEditor.changeMade(this, "CartoonTransform.Rotation", null);
				} else {

					// Scaling also starts each step from the stored object, so the bounds are
					// scaled from the press-time shape rather than compounded.
					try {
						obj[currentPhase][clickedOn] = undoManager.getRecentObject(currentPhase, clickedOn);
					}
					catch (Exception e2) {Cartoon.showError(e2, false);}


					Rectangle r = obj[currentPhase][clickedOn].getObject().getBounds();

					// r2 starts at the pointer, and the corner or edge opposite the handle is
					// added and stays fixed. Corners are 0 top-left, 2 top-right, 4 bottom-right
					// and 6 bottom-left; the edges between them are 1 top, 3 right, 5 bottom and 7
					// left. Edge handles then restore the other axis from the old bounds.
					Rectangle r2 = new Rectangle(p1);

					if (selectedTransformer == 0)
					r2.add(r.x + r.width, r.y + r.height);

					else if (selectedTransformer == 1) {
						r2.add(r.x, r.y + r.height);
						r2.add(r.x + r.width, r.y + r.height);
						r2.x = r.x;
						r2.width = r.width;
					} else if (selectedTransformer == 2)
					r2.add(r.x, r.y + r.height);

					else if (selectedTransformer == 3) {
						r2.add(r.x, r.y);
						r2.add(r.x, r.y + r.height);
						r2.y = r.y;
						r2.height = r.height;
					} else if (selectedTransformer == 4)
					r2.add(r.x, r.y);

					else if (selectedTransformer == 5) {
						r2.add(r.x, r.y);
						r2.add(r.x + r.width, r.y);
						r2.x = r.x;
						r2.width = r.width;
					} else if (selectedTransformer == 6)
					r2.add(r.x + r.width, r.y);

					else {
						r2.add(r.x + r.width, r.y);
						r2.add(r.x + r.width, r.y + r.height);
						r2.y = r.y;
						r2.height = r.height;
					}

					// Shift with a corner handle scales evenly by the smaller ratio and places the
					// box so the opposite corner stays put. A 100x50 box dragged to 150x100 gives
					// ratios 1.5 and 2, so it becomes 150x75 at 150%.
					if (e.isShiftDown() && selectedTransformer % 2 == 0) {
						double widthRatio = (double) r2.width / r.width;
						double heightRatio = (double) r2.height / r.height;

						double theRatio = Math.min(widthRatio, heightRatio);

						r2.width = (int) (r.width * theRatio);
						r2.height = (int) (r.height * theRatio);

						if (selectedTransformer == 0) {
							r2.x = r.x + r.width - r2.width;
							r2.y = r.y + r.height - r2.height;
						} else
						if (selectedTransformer == 2) {
							r2.y = r.y + r.height - r2.height;
						} else
						if (selectedTransformer == 4) {

						} else
						if (selectedTransformer == 6) {
							r2.x = r.x + r.width - r2.width;
						}

						informerString = "Scaled to: " + (int)(theRatio * 100) + "%.  ";
					} else
					informerString = "Width: " + (100 * r2.width / Math.max(r.width, 1)) + "%.  Height: " + (100 * r2.height / Math.max(r.height, 1)) + "%.  ";

					// For the background, every other object in every phase is first restored from
					// the undo manager. The page is then resized from its size at press, cropping
					// when meta is held and scaling the objects otherwise.
					if (clickedOn == 0) {
						try {
							for (int a = 0; a < obj.length; a++)
							for (int b = 1; b < obj[a].length; b++)
							obj[a][b] = undoManager.getRecentObject(a, b);
						}
						catch (Exception e2) {Cartoon.showError(e2, false);}

						resizeCartoon(new Dimension(r2.width, r2.height), oldCartoonSize, e.isMetaDown());
						informerString += r2.width + "x" + r2.height + " pixels.  ";

						if (e.isMetaDown())
						informerString += "Command key enables scaling.";
						else
						informerString += "Command key enables cropping.";
					} else {
						obj[currentPhase][clickedOn].setBounds(r2);
					}
				}

				updateTransformers(true);
				repaint = true;
			} else if (obj[currentPhase][clickedOn].shareEvent(e)) {
				for (int z = 0; z < obj.length; z++)
				for (int a = 0; a < obj[0].length; a++)
				if (obj[z][a].isSelected())
					repaint = (obj[z][a].mouseDragged(e) || repaint);
			}
			else {
				repaint = (obj[currentPhase][clickedOn].mouseDragged(e)      || repaint);
			}
			
			informerString = obj[currentPhase][clickedOn].adjustInformer(informerString);
		} else {
			// The band runs from the press point to the previous pointer position; on the first
			// drag step that position is null and the band stays empty.
			canvas.draggedRectangle.x = clickLoc.x;
			canvas.draggedRectangle.y = clickLoc.y;
			canvas.draggedRectangle.width = 0;
			canvas.draggedRectangle.height = 0;
			
			if (oldMouseLoc != null) {
				canvas.draggedRectangle.add(oldMouseLoc);

				// Slots whose real bounds lie wholly inside the band become selected and all
				// others unselected, so the background is selected only when the band covers the
				// whole page.
				for (int a = 0; a < obj[0].length; a++)
				if (canvas.draggedRectangle.contains(obj[currentPhase][a].getObject().getRealBounds().getBounds()))
				obj[currentPhase][a].setSelected(true, true);
				else
				obj[currentPhase][a].setSelected(false, true);
				
				updateCustomPanel();
			}
			
			repaint = true;
		}
		
		// Autoscrolls using the previous pointer position; null does nothing.
		canvas.mouseDraggedTo(oldMouseLoc);
		
		informer.setText(informerString);
		
		oldMouseLoc = e.getPoint();
		oldMouseMovedLoc = oldMouseLoc;
		
		if (repaint)
		paintNow();
	}

	
	/**
	 * Forwards pointer entry to the clicked object, or to every selected object in every phase
	 * when it shares events.
	 */
	public void mouseEntered(MouseEvent e) {
		boolean repaint = false;
		transformMouseEventToCartoon(e, cartoon);

		checkClickedOn();

		if (clickedOn != -1)
		if (obj[currentPhase][clickedOn].shareEvent(e)) {
			for (int z = 0; z < obj.length; z++)
			for (int a = 0; a < obj[0].length; a++)
			if (obj[z][a].isSelected())
			repaint = (obj[z][a].mouseEntered(e) || repaint);
		}
		else
		repaint = (obj[currentPhase][clickedOn].mouseEntered(e) || repaint);

		if (repaint)
		paintNow();
	}


	/**
	 * Same forwarding as mouseEntered, for exits.
	 */
	public void mouseExited(MouseEvent e) {
		boolean repaint = false;
		transformMouseEventToCartoon(e, cartoon);

		checkClickedOn();

		if (clickedOn != -1)
		if (obj[currentPhase][clickedOn].shareEvent(e)) {
			for (int z = 0; z < obj.length; z++)
			for (int a = 0; a < obj[0].length; a++)
			if (obj[z][a].isSelected())
			repaint = (obj[z][a].mouseExited(e)     || repaint);
		}
		else
		repaint = (obj[currentPhase][clickedOn].mouseExited(e)       || repaint);

		if (repaint)
		paintNow();
	}


	//MouseListener Methods
	public void mouseReleased(MouseEvent e) {
		// Ends a press. Handle selection is cleared, and clickLoc and oldMouseLoc are reset so
		// inspector events apply again. The release then goes to the clicked or selected objects,
		// objects asking to be on all phases are copied there, and a rubber band is cleared.
		boolean repaint = false;
		paRecentChange = new String();

		transformMouseEventToCartoon(e, cartoon);

		if (selectedTransformer != -1) {
			selectedTransformer = -1;
			indicatedTransformer = -1;

			repaint = true;
		}

		checkClickedOn();
		clickLoc = null;
		oldMouseLoc = null;

		if (clickedOn != -1) {
			if (obj[currentPhase][clickedOn].shareEvent(e)) {
				for (int z = 0; z < obj.length; z++)
				for (int a = 0; a < obj[0].length; a++)
				if (obj[z][a].isSelected()) {
					repaint = (obj[z][a].mouseReleased(e) || repaint);
				}
			} else
			repaint = (obj[currentPhase][clickedOn].mouseReleased(e) || repaint);

			// Each selected object whose copyToAll is true replaces its slot in every other phase.
			for (int a = 0; a < obj[0].length; a++)
			if (obj[currentPhase][a].isSelected()) {
				copyAsNecessary(a, obj[currentPhase][a]);
			}
		} else if (Math.max(canvas.draggedRectangle.width, canvas.draggedRectangle.height) > 0) {
			repaint = true;
			canvas.draggedRectangle.width = 0;
			canvas.draggedRectangle.height = 0;
		}

		if (repaint) {
			paintNow();
		}

		// Saved after every release, whether or not anything changed.
		undoManager.saveState(obj);
	}

	/**
	 * Page size at press, used as the base for resizing the background while dragging.
	 */
	Dimension oldCartoonSize = new Dimension();

	/**
	 * The order matters: focus goes to the canvas for keys, the screen point is kept for the
	 * popup, and only then is the point mapped to the cartoon. A press on a handle selects it and
	 * returns. Otherwise the top-most object under the pointer, or else the nearest one, becomes
	 * clickedOn, and the modifiers update the selection before the press is passed on.
	 */
	public void mousePressed(MouseEvent e) {
		canvas.requestFocus();
		Point screenClickLoc = new Point(e.getPoint());

		transformMouseEventToCartoon(e, cartoon);

		informerString = "(" + e.getPoint().x + "," + e.getPoint().y + ")  ";

		checkClickedOn();

		oldCartoonSize.width = cartoon.size.width;
		oldCartoonSize.height = cartoon.size.height;

		//if clicked on transformer
		Point p = e.getPoint();
		clickLoc = p;
		oldMouseLoc = null;
		movingAnchor = false;
		if (transformers != null) {
			// Handles belong to the most important object, whose current rotation becomes the base
			// for a rotation drag.
			oldRotation = obj[currentPhase][getMostImportant()].getObject().getCartoonTransform().getRotation();

			// The anchor circle is tested before the other handles, so it wins where they overlap.
			if (transformers[8] != null && transformers[8].contains(p)) {
				movingAnchor = true;
				selectedTransformer = 8;

				informerString = describeSelectedObjects(informerString);
				informerString += "Anchor selected...";
				informer.setText(informerString);

				cartoon.grid.snapPointToGrid(clickLoc);

				return;
			}

			for (int a = 0; a < transformers.length; a++) {
				if (transformers[a] != null && transformers[a].contains(p)) {
					if (selectedTransformer != a) {
						selectedTransformer = a;
						paintNow();
					}

					if (transformers[8] == null)
					informerString += ("Object " + (clickedOn + 1) + " of " + obj[0].length + ".  Scaling object...");
					else
					informerString = ("Rotation: " + (int)Math.toDegrees(obj[currentPhase][clickedOn].getObject().getCartoonTransform().getRotation()) +  "\u00b0.  ");

					informer.setText(informerString);

					// The press point is snapped, so scaling and rotation are measured from a grid
					// point.
					cartoon.grid.snapPointToGrid(clickLoc);

					return;
				}
			}
		}


		//if clicked on object
		clickedOn = -1;
		// The loop keeps the last hit, the highest slot, which is the one drawn on top; indication
		// is cleared on all slots.
		for (int a = 0; a < obj[0].length; a++) {
			obj[currentPhase][a].setIndicated(false);

			if (obj[currentPhase][a].contains(p)) clickedOn = a;
		}



		//if not clicked on anything, select the nearest object
		if (clickedOn == -1) {
			// With nothing under the pointer, the closest object by getProximity is taken; ties
			// keep the lower slot.
			float bestYet = Float.POSITIVE_INFINITY;
			for (int a = 0; a < obj[0].length; a++) {
				float t = obj[currentPhase][a].getProximity(p);

				if (t < bestYet) {
					bestYet = t;
					clickedOn = a;
				}
			}
		}


		// pressedOn keeps the hit, because setSelected(false, ...) resets clickedOn to -1.
		int pressedOn = clickedOn;
		if (clickedOn == -1) {
			setSelected(false, false);
		} else {
			//Opt+click without Ctrl duplicates the selection
			if (containsModifier(e.getModifiers(), InputEvent.BUTTON1_MASK) && containsModifier(e.getModifiers(), InputEvent.ALT_MASK) &&
			!containsModifier(e.getModifiers(), InputEvent.CTRL_MASK)) {
				// Alt with button 1 but without Ctrl duplicates the selection and leaves the
				// copies selected.
				duplicateSelectedObjects();

				informer.setText(informerString);
			} else if (e.isShiftDown()) {
				// Shift toggles the object in or out of the selection.
				obj[currentPhase][clickedOn].setSelected(!obj[currentPhase][clickedOn].isSelected(), true);
			} else {
				// A plain press on an unselected object makes it the only selection. A press on a
				// selected one keeps the selection, so several objects can be dragged together.
				if (!obj[currentPhase][clickedOn].isSelected()) {
					setSelected(false, false);

					clickedOn = pressedOn;
					obj[currentPhase][clickedOn].setSelected(true, true);
				}
			}


			// If Shift just deselected the object, nothing counts as clicked.
			if (!obj[currentPhase][clickedOn].isSelected())
			clickedOn = -1;
		}


		// Button 2 alone, or button 1 with Ctrl, over a clicked object shows the popup menu at the
		// screen point and stops there.
		if ((containsModifier(e.getModifiers(), InputEvent.BUTTON2_MASK) && !containsModifier(e.getModifiers(), InputEvent.BUTTON1_MASK)) || 
		(containsModifier(e.getModifiers(), InputEvent.BUTTON1_MASK) &&
		containsModifier(e.getModifiers(), InputEvent.CTRL_MASK))) {

			if (clickedOn != -1) {
				paintNow();

				menu.show(canvas, screenClickLoc.x, screenClickLoc.y);

				informerString = describeSelectedObjects(informerString);

				informer.setText(informerString);
				return;
			}
		}


		informerString = describeSelectedObjects(informerString);

		if (clickedOn != -1) {
			// Objects that scale right away get handles. Otherwise, a double click that the object
			// does not handle toggles the scaling handles.
			if (obj[currentPhase][clickedOn].scaleImmediately()) {
				updateTransformers(true);
				selectedTransformer = -1;

			} else if (e.getClickCount() > 1) {
				if (obj[currentPhase][clickedOn].handleDoubleClick(e)) {
				} else {
					if (transformers == null) {
						updateTransformers(true);
						selectedTransformer = -1;
					} else
					transformers = null;
				}
			}

			if (obj[currentPhase][clickedOn].shareEvent(e)) {
				for (int z = 0; z < obj.length; z++)
				for (int a = 0; a < obj[0].length; a++)
				if (obj[z][a].isSelected())
				obj[z][a].mousePressed(e);
			} else
			obj[currentPhase][clickedOn].mousePressed(e);
		}

		updateCustomPanel();

		if (transformers != null && selectedTransformer == -1) {
			informerString += ("Ready to scale.  ");
		}

		if (transformers != null && selectedTransformer != -1) {
			informerString += ("Scaling...");
		}

		if (clickedOn != -1) {
			informerString = obj[currentPhase][clickedOn].adjustInformer(informerString);
		}

		informer.setText(informerString);

		cartoon.grid.snapPointToGrid(clickLoc);

		paintNow();
	}

	/**
	 * Appends a selection summary: none, one object by number, or runs of adjacent selected slots
	 * joined by an ellipsis and separated by commas. Selected slots 2, 3, 4 and 7 of 8 (1-based)
	 * give Objects 2…4, 7 selected.
	 */
	public String describeSelectedObjects(String text) {
		int count = 0;

		for (int a = 0; a < obj[0].length; a++)
		if (obj[currentPhase][a].isSelected()) count++;

		if (count == 0) text += ("No objects selected.  ");
		else if (count == 1) {
			for (int a = 0; a < obj[0].length; a++)
			if (obj[currentPhase][a].isSelected()) {
				text += ("Object " + (a + 1) + " of " + obj[0].length + " selected.  ");
				break;
			}
		} else if (count > 1) {
			int sum = count;
			count = 0;

			text += "Objects ";
			boolean series = false;

			for (int a = 0; a < obj[0].length; a++)
			if (obj[currentPhase][a].isSelected()) {
				if (series) {
					if (a == obj[0].length - 1) {text += (a + 1); count++;}
					else
					if (!obj[currentPhase][a + 1].isSelected())
					{text += (a + 1); count++;
						if (count != sum) text += ", ";}
					else {
						count++;
					}
				} else {
					text += (a + 1);
					count++;

					if (a != obj[0].length - 1 && obj[currentPhase][a + 1].isSelected())
					text += ("\u2026");
					else
					if (a != obj[0].length - 1 && !obj[currentPhase][a + 1].isSelected() && count != sum)
					text += ", ";
				}

				series = true;
			} else series = false;

			text += " selected.  ";
		}

		return text;
	}

	/**
	 * Tests whether the single-bit key is one of the set bits in value, peeling off the highest
	 * power of two on each pass. For value 18 and key 2, 16 is taken first and does not match,
	 * then 2 does. Non-positive values give false.
	 */
	public static boolean containsModifier(int value, int key) {
		int bit, index;
		
		while(value > 0) {
			// floor(log2 value), with 0.1 added against rounding error, is the position of the
			// highest set bit.
			index = (int)(Math.floor(Math.log(value)/Math.log(2)) + 0.1);
			bit = 1;
			
			while (index > 0){
				index--;
				
				bit = bit * 2;
			}
			
			if (key == bit) return true;
			
			value -= bit;
		}
		
		return false;
	}



	/**
	 * In every phase, appends a copy of each slot selected in the current phase, shifted 20 units
	 * right and down and selected, then deselects the originals. clickedOn moves to the copy of
	 * the clicked object. With 5 slots, slots 1 and 3 selected and 3 clicked, its rank is 1 of 2,
	 * rows become 7 long and clickedOn is 7 - (2 - 1) = 6.
	 */
	public void duplicateSelectedObjects() {
		int sum = 0;
		
		int oldClickedOnSum = -1;

		for (int a = 0; a < obj[currentPhase].length; a++) {
			if (obj[currentPhase][a].isSelected()) {
				if (a == clickedOn) oldClickedOnSum = sum;
				sum++;
			}
		}

		for (int b = 0; b < obj.length; b++) {
			EditorObject[] newRow = new EditorObject[obj[b].length + sum];

			int place;

			for (place = 0; place < obj[b].length; place++)
			newRow[place] = obj[b][place];

			for (int a = 0; a < obj[b].length; a++)
			if (obj[currentPhase][a].isSelected()) {
				newRow[place] = cloneEditorObject(obj[b][a], false);

				newRow[place].setSelected(true, true);
				newRow[place].getObject().translate(20, 20);

				place++;
			}

			obj[b] = newRow;
		}

		for (int a = 0; a < obj[0].length - sum; a++)
		obj[currentPhase][a].setSelected(false, false);

		clickedOn = obj[0].length - (sum - oldClickedOnSum);
	}


	/**
	 * Repairs indices after the arrays change. An out-of-range phase moves to the last phase
	 * without preview, and an out-of-range clickedOn clears the selection.
	 */
	public void checkClickedOn() {
		if (currentPhase >= obj.length) setPhase(obj.length - 1, true);

		if (clickedOn >= obj[currentPhase].length) {
			clickedOn = -1;
			setSelected(false, true);
		}
	}

	public int countSelectedObjects() {
		int sum = 0;

		for (int a = 0; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a].isSelected()) sum++;

		return sum;
	}

	/**
	 * Returns the selected underlying objects in slot order, so the background comes first when
	 * selected.
	 */
	public CartoonObject[] getSelectedObjects() {
		CartoonObject[] c = new CartoonObject[countSelectedObjects()];

		int z = 0;
		for (int a = 0; a < obj[currentPhase].length; a++)
		if (obj[currentPhase][a].isSelected()) {
			c[z] = obj[currentPhase][a].getObject();
			z++;
		}

		return c;
	}

	/**
	 * Builds nine handle shapes from c's bounds: L-shaped corners 0, 2, 4 and 6 and edge tabs 1,
	 * 3, 5 and 7, each reaching TRANSFORMER_THICKNESS outward. They are transformed by c's own
	 * transform so they follow rotation and shear. keepEighth adds the anchor circle as index 8;
	 * useBottomRightOnly keeps only handles 3, 4 and 5.
	 */
	public Shape[] createTransformers(CartoonObject c, boolean keepEighth, boolean useBottomRightOnly) {
		Rectangle r = c.getBounds();

		Polygon[] p = new Polygon[9];

		for (int a = 0; a < 8; a++)
		p[a] = new Polygon();

		// The arm length i shrinks for small objects so the handles do not cover them. A smaller
		// side under 10 gives 0, under 20 gives 4, under 40 gives 6, and otherwise 8, so a 30 by
		// 100 object gets 6.
		int i = 8;
		int d = Math.min(r.width, r.height);

		if (d < 10) i = 0;
		else if (d < 20) i = 4;
		else if (d < 40) i = 6;

		int s = TRANSFORMER_THICKNESS;

		p[0].addPoint(0, 0);
		p[0].addPoint(i, 0);
		p[0].addPoint(i, -s);
		p[0].addPoint(-s, -s);
		p[0].addPoint(-s, i);
		p[0].addPoint(0, i);
		p[0].addPoint(0, 0);
		p[0].translate(r.x, r.y);

		p[2].addPoint(0, 0);
		p[2].addPoint(-i, 0);
		p[2].addPoint(-i, -s);
		p[2].addPoint(s, -s);
		p[2].addPoint(s, i);
		p[2].addPoint(0, i);
		p[2].addPoint(0, 0);
		p[2].translate(r.x + r.width, r.y);

		p[4].addPoint(0, 0);
		p[4].addPoint(-i, 0);
		p[4].addPoint(-i, s);
		p[4].addPoint(s, s);
		p[4].addPoint(s, -i);
		p[4].addPoint(0, -i);
		p[4].addPoint(0, 0);
		p[4].translate(r.x + r.width, r.y + r.height);

		p[6].addPoint(0, 0);
		p[6].addPoint(i, 0);
		p[6].addPoint(i, s);
		p[6].addPoint(-s, s);
		p[6].addPoint(-s, -i);
		p[6].addPoint(0, -i);
		p[6].addPoint(0, 0);
		p[6].translate(r.x, r.y + r.height);

		p[1].addPoint(-i/2, 0);
		p[1].addPoint(i/2, 0);
		p[1].addPoint(i/2, -s);
		p[1].addPoint(-i/2, -s);
		p[1].addPoint(-i/2, 0);
		p[1].translate(r.x + r.width / 2, r.y);

		p[3].addPoint(0, -i/2);
		p[3].addPoint(0, i/2);
		p[3].addPoint(s, i/2);
		p[3].addPoint(s, -i/2);
		p[3].addPoint(0, -i/2);
		p[3].translate(r.x + r.width, r.y + r.height / 2);

		p[5].addPoint(-i/2, 0);
		p[5].addPoint(i/2, 0);
		p[5].addPoint(i/2, s);
		p[5].addPoint(-i/2, s);
		p[5].addPoint(-i/2, 0);
		p[5].translate(r.x + r.width / 2, r.y + r.height);

		p[7].addPoint(0, -i/2);
		p[7].addPoint(0, i/2);
		p[7].addPoint(-s, i/2);
		p[7].addPoint(-s, -i/2);
		p[7].addPoint(0, -i/2);
		p[7].translate(r.x, r.y + r.height / 2);

		AffineTransform at = c.getCartoonTransform().get();

		Shape[] shapes = new Shape[9];

		for (int a = 0; a < 8; a++) {
			shapes[a] = at.createTransformedShape(p[a]);
		}

		if (keepEighth) {
			shapes[8] = createAnchorTransformer(c);
		}

		if (useBottomRightOnly) {
			shapes[0] = null;
			shapes[1] = null;
			shapes[2] = null;
			shapes[6] = null;
			shapes[7] = null;
		}

		return shapes;
	}

	/**
	* Just an elliptical shape centered around the anchor.
	*/
	public Shape createAnchorTransformer(CartoonObject c) {
		// Circle of radius 8 around the anchor, in the same coordinates as the anchor point.
		int i = 8;
		Point anchor = c.getCartoonTransform().getAnchor(c);

		return new Ellipse2D.Float(anchor.x - i, anchor.y - i, i * 2, i * 2);
	}

	/**
	 * Selects or clears every non-null slot in the current phase. Selecting all sets clickedOn to
	 * the top slot, and clearing sets it to -1.
	 */
	private void setSelected(boolean setTo, boolean updateToolbar) {
		for (int b = 0; b < obj[0].length; b++) {
			if (obj[currentPhase][b] != null)
			obj[currentPhase][b].setSelected(setTo, false);
		}

		if (!setTo) clickedOn = -1;
		if (setTo) clickedOn = obj[0].length - 1;

		if (updateToolbar) updateCustomPanel();
	}

	//Unimplemented/unused methods
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Clones an editor. Unless saveCanvas is set, a background editor becomes a plain CurveEditor
	 * copy so it can sit in an ordinary slot.
	 */
	private EditorObject cloneEditorObject(EditorObject e, boolean saveCanvas) {
		if (!saveCanvas && e instanceof CanvasEditor) return new CurveEditor((CurveEditor)e);

		return (EditorObject)e.clone();
	}

	/**
	 * Copies slot b's object to every other phase when the object asks for it.
	 */
	private void copyAsNecessary(int b, EditorObject o) {
		if (o.copyToAll()) {
			for (int c = 0; c < obj.length; c++) if (c != currentPhase) {
				obj[c][b] = (EditorObject)o.clone();
			}

		}
	}

	/**
	 * Asks for a file and a format, then paints the current phase into the shared buffer at page
	 * size, with the view transform swapped for identity. It writes a JPEG for choice 0 and a GIF
	 * for choice 1; Cancel or closing the dialog writes nothing.
	 */
	public void exportPicture() throws Exception {
		String name = WindowManager.getFile(FileDialog.SAVE);

		if (name == null) return;

		File file = new File(name);

		String[] array = new String[3];

		array[0] = ".jpg";
		array[1] = ".gif";
		array[2] = "Cancel";

		int i = JOptionPane. showOptionDialog(new JWindow(editor), "Export the current phase as what type of image:", "Export Options", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, array, null);


		BufferedImage bi = Cartoon.getBuffer(cartoon.size);

		// The buffer may be larger than the page, so only its page-sized top-left part is
		// exported.
		if (bi.getWidth() > cartoon.size.width || bi.getHeight() > cartoon.size.height)
		bi = bi.getSubimage(0, 0, cartoon.size.width, cartoon.size.height);

		AffineTransform oldT = cartoon.transform;

		// With the identity transform, the page is drawn at the origin at 100% whatever the view's
		// zoom or scroll; the view transform is restored right after.
		cartoon.transform = Cartoon.identity_transform;
		cartoon.paint(bi.getGraphics(), currentPhase, currentPhase, 0, cartoon.size, false, null);
		cartoon.transform = oldT;

		if (i == 1) {
			FrameAnimationExport.exportGIF(bi, file, true);
		} else {
			if (i == 0) FrameAnimationExport.exportJPG(bi, file);
		}
	}
}
