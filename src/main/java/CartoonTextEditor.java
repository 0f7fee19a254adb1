/*
 * Edits one text object on the cartoon canvas. Key presses move a caret or selection and insert,
 * replace or delete characters. Mouse presses place the caret, double clicks start editing or
 * select a whole line, and drags either extend the selection or move the text. Positions are held
 * as line/char pairs measured against the TextLayout array from text.getLayouts(frc), and are
 * turned into flat indexes for the text's own edit and attribute calls. frc stays null until paint
 * stores it, and the keyboard and conversion methods measure with it. Three inspector panels
 * (font, transform, colors) are built once per editor and shared through editor.globals;
 * updateEditors loads them from the selection and publicAccessChanged writes panel edits back.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.Timer;

public class CartoonTextEditor extends EditorObject {
	public static Color fillColor = Color.black;
	/**
	 * Alpha 0, so this colour is fully transparent.
	 */
	public static Color outlineColor = new Color(0, 0, 0, 0);
	public CartoonText text = null;
	/**
	 * Static, so every instance shares it: updateEditors rebuilds it as a copy of the current text
	 * for the colors panel, and publicAccessChanged copies single fields from it back into text.
	 */
	public static CartoonText fakeLead = null;
	/**
	 * Last pointer position in the text's inverse-transformed space; mouseDragged moves the text
	 * by the difference from it.
	 */
	Point oldMouseLoc = null;

	private JToolBar toolbar = new JToolBar("Text Options");
	private AbstractAction[] actions;
	private JComponent[] componentArray = new JComponent[1];
	private PublicAccess publicAccess;
	/**
	 * Set on each paint and used by every layout lookup outside paint and mouse location, so
	 * line/char positions match what was last drawn.
	 */
	private FontRenderContext frc = null;
	private boolean isEditing = false;
	/**
	 * startSelection is the caret, and one end of a selection; endSelection is the other end and
	 * counts only while its exists flag is set.
	 */
	private CursorLoc startSelection = new CursorLoc();
	private CursorLoc endSelection = new CursorLoc();
	/**
	 * These are references to startSelection or endSelection, not copies, so assigning through
	 * them moves that end.
	 */
	private CursorLoc minSelection, maxSelection;

	/**
	 * ch is an insertion offset within one line's layout, from 0 to that line's character count;
	 * exists marks whether the location is in use.
	 */
	class CursorLoc {
		public int ch = 0;
		public int line = 0;
		boolean exists = false;

		public void assign(CursorLoc other) {
			this.ch = other.ch;
			this.line = other.line;
			this.exists = other.exists;
		}

		public void increment() {
			int thisLineCount = getCharacterCountOnLine(line);
			if (ch == thisLineCount) {
				if (getCharacterCountOnLine(line + 1) != 0) {
					ch = 1;
					++line;
				}
			} else if (ch >= thisLineCount) {
				while (!lineExists(line)) {
					if (line < 0) {
						++line;
					} else {
						--line;
					}
					ch = getCharacterCountOnLine(line);
				}
				int t = getCharacterCountOnLine(line);
				while (ch > t) {
					ch -= t;
					if (lineExists(line + 1)) {
						++line;
						t = getCharacterCountOnLine(line);
					} else {
						ch = getCharacterCountOnLine(line);
						t = ch;
					}
				}
				increment();
			} else {
				++ch;
			}
		}

		public void decrement() {
			if (ch > 0) {
				--ch;
			} else if (ch < 0) {
				//this is an error
				//we should be at position 0.  Make the line number match.
				if (line == 0) { //I guess the number of characters is greater than that in the text area
					ch = 0;
					return;
				}
				--line;
				ch += getCharacterCountOnLine(line);
			} else {
				if (line == 0) {
					return;
				}
				--line;
				ch = getCharacterCountOnLine(line);
			}
		}

		public String toString() {
			return "line: " + line + " char: " + ch + " exists: " + exists;
		}
	}

	/**
	 * Returns 0 for a missing or out-of-range line, so callers can probe line + 1 without a bounds
	 * check.
	 */
	public int getCharacterCountOnLine(int line) {
		TextLayout[] tl = text.getLayouts(frc);
		if (tl.length == 0) {
			return 0;
		}
		if (line < tl.length && line >= 0) {
			return tl[line].getCharacterCount();
		} else {
			return 0;
		}
	}

	public boolean lineExists(int line) {
		TextLayout[] tl = text.getLayouts(frc);
		if (line >= tl.length) {
			return false;
		}
		if (line < 0) {
			return false;
		}
		return true;
	}

	public int convertCursorLocToIndex(CursorLoc x) {
		int index = x.ch;
		TextLayout[] tl = text.getLayouts(frc);
		for (int i = 0; i < x.line; ++i) {
			index += tl[i].getCharacterCount();
		}
		return index;
	}

	public CursorLoc convertIndexToCursorLoc(int index, CursorLoc x) {
		if (x == null) {
			x = new CursorLoc();
		}
		x.ch = index;
		x.line = 0;
		TextLayout[] tl = text.getLayouts(frc);
		while (lineExists(x.line) && x.ch > tl[x.line].getCharacterCount()) {
			x.ch -= tl[x.line].getCharacterCount();
			++x.line;
		}
		if (!lineExists(x.line)) {
			x.ch = 0;
			x.decrement();
		}
		return x;
	}

	/**
	 * draggingNewText makes mouseMoved carry the text with the pointer until the next single press
	 * drops it.
	 */
	public CartoonTextEditor(CartoonEditor e) {
		text = new CartoonText();
		cartoonEditor = e;
		draggingNewText = true;
	}

	/**
	 * Leaves cartoonEditor unassigned and draggingNewText off.
	 */
	public CartoonTextEditor(CartoonText text) {
		this.text = text;
		draggingNewText = false;
	}

	public CartoonTextEditor(CartoonText c, CartoonEditor e) {
		text = c;
		cartoonEditor = e;
		draggingNewText = true;
	}

	/**
	 * Locked text returns false and is left unchanged.
	 */
	public boolean keyPressed(KeyEvent e) {
		if (text.isLocked()) {
			return false;
		}
		CartoonObject[] selectedObjects = cartoonEditor.getSelectedObjects();
		// A plain key with exactly one object selected starts editing, which puts the caret at the
		// end of the text.
		if (!isEditing && (selectedObjects.length == 1) && !e.isMetaDown() && !e.isControlDown()) {
			setEditing(true);
		}
		if (isEditing) {

			// Indexes taken before any move; the up/down handler falls back to them on failure.
			int endIndex = convertCursorLocToIndex(endSelection);
			int startIndex = convertCursorLocToIndex(startSelection);
			if (!startSelection.exists) {
				// Stepping forward and then back pulls an out-of-range caret back into the text.
				startSelection.exists = true;
				startSelection.increment();
				startSelection.decrement();
			}
			assignMinMax();
			int oldStartIndex = startIndex;
			int oldEndIndex = endIndex;
			// Any exception here, such as moving above the first line or below the last, restores
			// the old indexes. Because both locations are rebuilt from these indexes at the end,
			// the caret stays where it was.
			try {
				if ((e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_KP_UP)) {
					TextLayout[] tl = text.getLayouts(frc);

					if (e.isShiftDown()) {
						if (!endSelection.exists) {
							// Shift with no selection starts the end at the caret, but marks it as
							// present only after the move succeeds.
							endSelection.assign(startSelection);
							endSelection.exists = false;
							endIndex = convertCursorLocToIndex(endSelection);
						}
						Shape[] carets = tl[endSelection.line].getCaretShapes(endSelection.ch);
						// The horizontal middle of the caret; hitTestChar on the neighbouring line
						// at that x keeps the caret roughly in the same column.
						float x = (float) carets[0].getBounds().x + (float) carets[0].getBounds().width / 2.0f;
						--endSelection.line;
						endSelection.ch = tl[endSelection.line].hitTestChar(x, 0).getInsertionIndex();
						endSelection.exists = true;
					} else {
						Shape[] carets = tl[startSelection.line].getCaretShapes(startSelection.ch);
						float x = (float) carets[0].getBounds().x + (float) carets[0].getBounds().width / 2.0f;
						--startSelection.line;
						startSelection.ch = tl[startSelection.line].hitTestChar(x, 0).getInsertionIndex();
						// startIndex here still holds the position from before the move.
						cartoonEditor.informerString = "Character " + startIndex + " out of " + text.text.length() + ".";
					}
				} else if ((e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_KP_DOWN)) {
					TextLayout[] tl = text.getLayouts(frc);

					if (e.isShiftDown()) {
						if (!endSelection.exists) {
							endSelection.assign(startSelection);
							endSelection.exists = false;
							endIndex = convertCursorLocToIndex(endSelection);
						}
						Shape[] carets = tl[endSelection.line].getCaretShapes(endSelection.ch);
						float x = (float) carets[0].getBounds().x + (float) carets[0].getBounds().width / 2.0f;
						++endSelection.line;
						endSelection.ch = tl[endSelection.line].hitTestChar(x, 0).getInsertionIndex();
						endSelection.exists = true;
					} else {
						Shape[] carets = tl[startSelection.line].getCaretShapes(startSelection.ch);
						float x = (float) carets[0].getBounds().x + (float) carets[0].getBounds().width / 2.0f;
						++startSelection.line;
						startSelection.ch = tl[startSelection.line].hitTestChar(x, 0).getInsertionIndex();
						cartoonEditor.informerString = "Character " + startIndex + " out of " + text.text.length() + ".";
					}
				}
				startIndex = convertCursorLocToIndex(startSelection);
				endIndex = convertCursorLocToIndex(endSelection);
			} catch(Exception ex) {
				startIndex = oldStartIndex;
				endIndex = oldEndIndex;
			}

			// Left and right work on flat indexes. Without shift the selection collapses first:
			// for a selection at indexes 3 to 7, Left leaves the caret at 2 and Right leaves it at
			// 8.
			if ((e.getKeyCode() == KeyEvent.VK_LEFT) || (e.getKeyCode() == KeyEvent.VK_KP_LEFT)) {
				if (e.isShiftDown()) {
					if (!endSelection.exists) {
						endSelection.assign(startSelection);
						endIndex = convertCursorLocToIndex(endSelection);
					}
					// This can reach -1; the Math.max at the end clamps it to 0, and indexes past
					// the end clamp to the last position.
					--endIndex;
				} else {
					startSelection.assign(minSelection);
					startIndex = convertCursorLocToIndex(startSelection);
					--startIndex;
					endSelection.exists = false;
					cartoonEditor.informerString = "Character " + startIndex + " out of " + text.text.length() + ".";
				}
			} else if ((e.getKeyCode() == KeyEvent.VK_RIGHT) || (e.getKeyCode() == KeyEvent.VK_KP_RIGHT)) {
				if (e.isShiftDown()) {
					if (!endSelection.exists) {
						endSelection.assign(startSelection);
						endIndex = convertCursorLocToIndex(endSelection);
					}
					++endIndex;
				} else {
					startSelection.assign(maxSelection);
					startIndex = convertCursorLocToIndex(startSelection);
					++startIndex;
					endSelection.exists = false;
					cartoonEditor.informerString = "Character " + startIndex + " out of " + text.text.length() + ".";
				}
			} else if ((e.getKeyCode() == KeyEvent.VK_DELETE) || (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {
				// Delete and Backspace share this path: with no selection, text.delete is called
				// at the caret's flat index and the caret then moves back one.
				if (!endSelection.exists) {
					delete(startSelection);
					--startIndex;
				} else {
					// With a selection, the range from min to max is removed and the caret
					// collapses to its start.
					delete(minSelection, maxSelection);
					startSelection.assign(minSelection);
					startIndex = convertCursorLocToIndex(startSelection);
					endSelection.exists = false;
				}
				cartoonEditor.informerString = "Character " + startIndex + " out of " + text.text.length() + ".";
			} else {
				char c = e.getKeyChar();
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter is stored as a carriage return.
					c = '\r';
				}
				if ((c == '[') || (c == ']')) {
					cartoonEditor.informerString = "The characters '[' and ']' are reserved and cannot be used in text.";
				} else if (c != KeyEvent.CHAR_UNDEFINED) { //if we have a normal printable character
					if (!endSelection.exists) {
						insert(startSelection, c);
						++startIndex;
					} else {
						// A typed character replaces the selection, and the caret goes right after
						// it.
						replace(minSelection, maxSelection, c);
						startSelection.assign(minSelection);
						startIndex = convertCursorLocToIndex(startSelection);
						++startIndex;
						endSelection.exists = false;
					}
					cartoonEditor.informerString = "Character " + startIndex + " out of " + text.text.length() + ".";
				}
			}
			// Both ends are rebuilt from flat indexes, so they match the layouts after the edit.
			// Negative indexes clamp to 0.
			endSelection = convertIndexToCursorLoc(Math.max(0, endIndex), endSelection);
			startSelection = convertIndexToCursorLoc(Math.max(0, startIndex), startSelection);
			updateEditors();
			return true;
		}
		// When not editing, the key is handled by the superclass.
		return super.keyPressed(e);
	}
	/**
	 * Converts loc to a flat index the same way as convertCursorLocToIndex.
	 */
	public void insert(CursorLoc loc, char character) {
		TextLayout[] tl = text.getLayouts(frc);
		int sum = loc.ch;
		for (int i = 0; i < loc.line; ++i) {
			sum += tl[i].getCharacterCount();
		}
		text.insert(character, sum);
	}

	/**
	 * keyPressed passes min then max, so aOffset is not greater than bOffset there.
	 */
	public void replace(CursorLoc start, CursorLoc end, char character) {
		TextLayout[] tl = text.getLayouts(frc);
		//calculate the aOffset by summing up the offsets
		int aOffset = start.ch;
		for (int i = 0; i < start.line; ++i) {
			aOffset += tl[i].getCharacterCount();
		}
		int bOffset = end.ch;
		for (int i = 0; i < end.line; ++i) {
			bOffset += tl[i].getCharacterCount();
		}
		text.replace(aOffset, bOffset, character);
	}

	public void delete(CursorLoc loc) {
		TextLayout[] tl = text.getLayouts(frc);
		int sum = loc.ch;
		for (int i = 0; i < loc.line; ++i) {
			sum += tl[i].getCharacterCount();
		}
		text.delete(sum);
	}

	public void delete(CursorLoc start, CursorLoc end) {
		TextLayout[] tl = text.getLayouts(frc);
		//calculate the aOffset by summing up the offsets
		int aOffset = start.ch;
		for (int i = 0; i < start.line; ++i) {
			aOffset += tl[i].getCharacterCount();
		}
		int bOffset = end.ch;
		for (int i = 0; i < end.line; ++i) {
			bOffset += tl[i].getCharacterCount();
		}
		text.delete(aOffset, bOffset);
	}

	/**
	 * Only text is cloned; cartoonEditor and the selection state objects are shared with c.
	 */
	public CartoonTextEditor(CartoonTextEditor c) {
		text = (CartoonText)c.text.clone();
		cartoonEditor = c.cartoonEditor;
		selected = c.selected;
		unselected = c.unselected;
		draggingNewText = c.draggingNewText;
	}

	/**
	 * Double clicks are handled in mousePressed through the click count.
	 */
	public boolean handleDoubleClick(MouseEvent e) {
		return true;
	}
	PublicAccess fontEditor;
	PublicAccess transformEditor;
	PublicAccess colorsEditor;
	Editor editor;
	/**
	 * font and transform are the values the font and transform panels edit by field name;
	 * updateEditors loads them from the selection.
	 */
	public Font font = Font.decode("Arial-PLAIN-18");
	public CartoonTextTransform transform = new CartoonTextTransform();
	public Color fill;

	/**
	 * Works in two stages. First, object-wide colours and widths are copied from fakeLead, chosen
	 * by substrings of the event description. Then, while editing, the panel's current value
	 * becomes a per-character attribute, chosen by the accessor's type name.
	 */
	public void publicAccessChanged(PAEvent e, PublicAccess p) {
		if (getObject().isLocked()) {
			return;
		}
		try {
			Object obj = p.getMainPanel().getAccessor().get();
			String typeName = p.getMainPanel().getAccessor().getType().getName();
			if (e.getDescription().indexOf("frame.Color") != -1) {
				if (obj != null && obj instanceof Curve) {
					Color c = ((Curve)obj).frame;
					text.frame = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
				}
			} else if (e.getDescription().indexOf("CartoonText.boxoutline") != -1) {
				text.boxFrame = fakeLead.boxFrame;
			} else if (e.getDescription().indexOf("CartoonText.boxcolor") != -1) {
				text.boxFill = fakeLead.boxFill;
			} else if (e.getDescription().indexOf("CartoonText.textoutline") != -1) {
				text.frame = fakeLead.frame;
			} else if (e.getDescription().indexOf("CartoonText.textcolor") != -1) {
				text.fill = fakeLead.fill;
			} else if (e.getDescription().indexOf("CartoonText.frameWidth") != -1) {
				text.frameWidth = fakeLead.frameWidth;
			} else if (e.getDescription().indexOf("CartoonText.boxFrameWidth") != -1) {
				text.boxFrameWidth = fakeLead.boxFrameWidth;
			}
			if (isEditing) {
				int endIndex = convertCursorLocToIndex(endSelection);
				int startIndex = convertCursorLocToIndex(startSelection);
				Font font = null;
				Color fill = null;
				CartoonTextTransform transform = null;
				// Only one of transform, font or fill is set per event.
				if (typeName.indexOf("CartoonTextTransform") != -1) {
					transform = new CartoonTextTransform();
					transform.assign((CartoonTextTransform) p.getMainPanel().getAccessor().get());
				} else if (typeName.indexOf("java.awt.Font") != -1) {
					font = (Font) p.getMainPanel().getAccessor().get();
				} else if (e.getDescription().indexOf("CartoonText") != -1) {
					fill = ((CartoonText) p.getMainPanel().getAccessor().get()).fill;
				}
				if (endSelection.exists) {
					// With applyIndividually, each character gets its own transform copy instead
					// of one transform over the whole range. A null transform, font or fill
					// leaves that attribute as it is.
					if (CartoonTextTransform.applyIndividually) {
						// Uses min and max because start may be after end. Example: start 7 and
						// end 3 makes four calls, for characters 3 through 6.
						for (int a = Math.min(startIndex, endIndex); a < Math.max(startIndex, endIndex); ++a) {
							text.assignAttributes(a, a + 1, font, fill, transform);
						}
					} else {
						// Indexes are passed in selection order, which can be reversed.
						text.assignAttributes(startIndex, endIndex, font, fill, transform);
					}
				} else {
					// With no selection, an empty range at the caret is passed.
					text.assignAttributes(convertCursorLocToIndex(startSelection), convertCursorLocToIndex(startSelection), font, fill, transform);
				}
				// Recomputed from the unchanged flat indexes, because the line/char split depends
				// on the current layouts.
				endSelection = convertIndexToCursorLoc(endIndex, endSelection);
				startSelection = convertIndexToCursorLoc(startIndex, startSelection);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Refreshes the three inspector panels from the selection's first character, or from the
	 * caret when no end exists. fakeLead is a fresh copy of text, so panel edits reach text only
	 * through publicAccessChanged. Objects are passed by field name, and the strings here match
	 * the fields fakeLead, font and transform.
	 */
	private void updateEditors() {
		initialize();
		assignMinMax();
		if (endSelection.exists) {
			text.fill = text.attributes.getFill(convertCursorLocToIndex(minSelection));
		} else if (startSelection.exists) {
			text.fill = text.attributes.getFill(convertCursorLocToIndex(startSelection));
		}
		// The font, fill and transform read here come from the first selected character, or from
		// the caret.
		fakeLead = new CartoonText(text);
		colorsEditor.editNewObject(this, "fakeLead");
		if (endSelection.exists) {
			font = text.attributes.getFont(convertCursorLocToIndex(minSelection));
		} else if (startSelection.exists) {
			font = text.attributes.getFont(convertCursorLocToIndex(startSelection));
		}
		fontEditor.editNewObject(this, "font");
		if (endSelection.exists) {
			transform = text.attributes.getTransform(convertCursorLocToIndex(minSelection));
		} else if (startSelection.exists) {
			transform = text.attributes.getTransform(convertCursorLocToIndex(startSelection));
		}
		transformEditor.editNewObject(this, "transform");
	}
	/**
	 * Only three commands switch the inspector panel; any other command only refreshes the panels.
	 */
	public boolean actionPerformed(ActionEvent e) {
		initialize();
		cartoonEditor.getSelectedObjects();
		updateEditors();
		String s = e.getActionCommand();
		if (s.equals("Colors")) {
			editor.inspector.setInspectorPanel(colorsEditor, false);
		} else if (s.equals("Fonts")) {
			editor.inspector.setInspectorPanel(fontEditor, false);
		} else if (s.equals("AffineTransforms")) {
			editor.inspector.setInspectorPanel(transformEditor, false);
		}
		return true;
	}

	boolean draggingNewText = false;

	/**
	 * Turning editing on puts the caret at the end of the text, because an index equal to the text
	 * length clamps to the last position, and starts the blink timer. Turning it off stops the
	 * timer and clears both ends.
	 */
	public void setEditing(boolean b) {
		if (b) {
			convertIndexToCursorLoc(text.text.length(), startSelection);
			startSelection.exists = true;
			endSelection.exists = false;
			isEditing = true;
			blinkingCursor.start();
		} else {
			blinkingCursor.stop();
			startSelection.exists = false;
			endSelection.exists = false;
			isEditing = false;
		}
	}
	/**
	 * Fires every 500 ms: toggles the caret while the canvas has focus and hides it otherwise. It
	 * repaints only while editing, and keeps running until setEditing(false) stops it.
	 */
	Timer blinkingCursor = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (cartoonEditor.canvas.hasFocus()) {
				showCursor = !showCursor;
			} else {
				showCursor = false;
			}
			if (isEditing) {
				cartoonEditor.paintNow();
			}
		}
	});
	boolean showCursor;

	/**
	 * Returns false in every branch. A double click starts editing at the pointer, or, if already
	 * editing, selects the whole line under the pointer from ch 0 to its character count.
	 */
	public boolean mousePressed(MouseEvent e) {
		if (text.isLocked()) {
			return false;
		}
		if (e.getClickCount() > 1) {
			if (!isEditing) {
				setEditing(true);
				locateCursorFromMouseEvent(e, startSelection);
			} else {
				locateCursorFromMouseEvent(e, startSelection);
				startSelection.ch = 0;
				startSelection.exists = true;
				endSelection.line = startSelection.line;
				endSelection.exists = true;
				endSelection.ch = getCharacterCountOnLine(startSelection.line);
			}
		} else if (draggingNewText) {//if we're dragging new text to the screen
			draggingNewText = false;
		} else {
			// A plain press places the caret, clears the selection and records the pointer for a
			// later drag.
			Point p = Cartoon.getInverseTransformedPoint(e.getPoint(), text);
			oldMouseLoc = new Point(p);
			locateCursorFromMouseEvent(e, startSelection);
			endSelection.exists = false;
		}
		return false;
	}

	/**
	 * Layouts are measured with the clicked component's Graphics. The pointer is mapped into text
	 * space, then shifted by the onScreen origin, a 4-pixel inset and the first line's ascent, so
	 * y is measured from the first baseline.
	 */
	public void locateCursorFromMouseEvent(MouseEvent e, CursorLoc c) {
		if (text.isEmpty()) {
			c.ch = 0;
			c.line = 0;
			c.exists = true;
			return; //we've clicked on an empty text.  Place the cursor right here.
		}
		Graphics2D g = (Graphics2D)((JComponent)e.getSource()).getGraphics();
		Point2D p = Cartoon.getInverseTransformedPoint(e.getPoint(), text);
		p = new Point2D.Float((float)p.getX(), (float)p.getY());
		TextLayout[] array = text.getLayouts(g);
		if (array.length == 0) {
			c.ch = 0;
			c.line = 0;
			c.exists = true;
			return;
		}
		p.setLocation(p.getX() - text.onScreen.x - 4.0, p.getY() - text.onScreen.y - 4.0 - (int)array[0].getAscent());
		c.exists = false;
		for (int a = 0; a < array.length; ++a) {
			// While y lies below this line's bounds plus leading, and this is not the last line, y
			// is reduced by the next line's height. The last line catches every point below it.
			if ((p.getY() > (array[a].getBounds().getY() + array[a].getBounds().getHeight() + array[a].getLeading())) && (a != array.length - 1)) {
				try {
					p.setLocation(p.getX(), p.getY() - (array[a + 1].getAscent() + array[a + 1].getDescent() + array[a + 1].getLeading()));
				} catch (Exception ex) {
					System.out.println("Minor error: \n" + ex);
				}
			} else {//this means we have the correct line.  Now, return the letter.
				TextHitInfo hit = array[a].hitTestChar((float)p.getX(), (float)p.getY());
				c.ch = hit.getInsertionIndex();
				c.line = a;
				c.exists = true;
				// An insertion index of -1 is mapped to the start of the line.
				if (c.ch == -1) {
					c.ch = 0;
				}
				// Ends the loop once the line is found.
				a = array.length;
			}
		}
	}

	/**
	 * While editing, a drag moves the selection's end to the pointer. Otherwise it moves the text
	 * by the pointer's change in text space.
	 */
	public boolean mouseDragged(MouseEvent e) {
		if (text.isLocked()) {
			return false;
		}
		Point p = Cartoon.getInverseTransformedPoint(e.getPoint(), text);
		if (isEditing) {
			locateCursorFromMouseEvent(e, endSelection);
			updateEditors();
			oldMouseLoc = new Point(p);
		} else {
			// A drag with no recorded press starts at the current point, so its first delta is
			// zero.
			if (oldMouseLoc == null) {
				oldMouseLoc = p;
			}
			int dx = p.x - oldMouseLoc.x;
			int dy = p.y - oldMouseLoc.y;
			text.translateWithoutAnchor(dx, dy);
			oldMouseLoc = p;
		}
		return true;
	}

	/**
	 * New text follows the pointer until the first press.
	 */
	public boolean mouseMoved(MouseEvent e) {
		if (text.isLocked()) {
			return false;
		}
		if (draggingNewText) {
			text.setLocation(e.getPoint());
			return true;
		}
		return false;
	}

	public JComponent[] getCustomPanel() {
		initialize();
		return componentArray;

	}

	/**
	 * The toolbar is built once per instance (four of its five action slots are filled). The three
	 * panels are created by the first instance and stored in editor.globals, and later instances
	 * reuse them. If creation throws, the error is shown and whatever the fields hold is still
	 * stored.
	 */
	public void initialize() {
		if (actions == null) {
			toolbar.setFloatable(false);
			actions = new AbstractAction[5];
			actions[0] = Editor.addToToolbar(toolbar, "rotate.gif", "Rotate", "Click here to adjust rotation.", "Rotate", cartoonEditor, cartoonEditor.ptm);
			actions[1] = Editor.addToToolbar(toolbar, "changefonts.gif", "Change Fonts", "Click here to change fonts and font sizes", "Fonts", cartoonEditor, cartoonEditor.ptm);
			actions[2] = Editor.addToToolbar(toolbar, "adjusttransforms.gif", "Adjust Transform", "Click here to rotate, shear, or scale your text.", "AffineTransforms", cartoonEditor, cartoonEditor.ptm);
			actions[3] = Editor.addToToolbar(toolbar, "adjusttextpen.gif", "Adjust Colors", "Click here to change the colors of your text.", "Colors", cartoonEditor, cartoonEditor.ptm);
			componentArray[0] = toolbar;
		}
		editor = cartoonEditor.getEditor();
		if (editor.globals.get("CartoonTextEditor.fontEditor") == null) {
			try {
				fontEditor = new PublicAccess(font.getClass());
				fontEditor.addChangeListener(editor);
				transformEditor = new PublicAccess(transform.getClass());
				transformEditor.addChangeListener(editor);
				colorsEditor = new PublicAccess(text.getClass());
				colorsEditor.addChangeListener(editor);
			} catch (Exception e) {
				Cartoon.showError(e, true);
			}
			editor.globals.put("CartoonTextEditor.fontEditor", fontEditor);
			editor.globals.put("CartoonTextEditor.transformEditor", transformEditor);
			editor.globals.put("CartoonTextEditor.colorsEditor", colorsEditor);
		} else {
			fontEditor = (PublicAccess) editor.globals.get("CartoonTextEditor.fontEditor");
			transformEditor = (PublicAccess) editor.globals.get("CartoonTextEditor.transformEditor");
			colorsEditor = (PublicAccess) editor.globals.get("CartoonTextEditor.colorsEditor");
		}
	}



	/**
	 * Orders the ends by line, then by ch; equal positions make endSelection the min. If
	 * startSelection does not exist, min and max keep their earlier values.
	 */
	public void assignMinMax() {
		if (startSelection.exists && endSelection.exists) {
			if (((startSelection.line < endSelection.line) || ((startSelection.line == endSelection.line) && (startSelection.ch < endSelection.ch)))) {
				minSelection = startSelection;
				maxSelection = endSelection;
			} else {
				minSelection = endSelection;
				maxSelection = startSelection;
			}
		} else if (startSelection.exists) {
			minSelection = startSelection;
			maxSelection = startSelection;
		}
	}

	/**
	 * Stores the render context for later keyboard handling.
	 */
	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D)graphics;
		frc = g.getFontRenderContext();
		TextLayout[] array = text.getLayouts(g);
		assignMinMax();
		text.paintBackground(g);
		if (isEditing) {
			if (startSelection.exists && endSelection.exists) {
				float s = 0;
				for (int a = 0; a < minSelection.line; ++a) {
					s += array[a].getAscent() + array[a].getDescent() + array[a].getLeading();
				}
				Shape hilite;
				for (int a = minSelection.line; a <= maxSelection.line; ++a) {
					try {
						s += array[a].getAscent();
						if ((a == minSelection.line) && (a == maxSelection.line)) {
							hilite = array[a].getLogicalHighlightShape(minSelection.ch, maxSelection.ch);
						} else if (a == minSelection.line) {
							hilite = array[a].getLogicalHighlightShape(minSelection.ch, array[a].getCharacterCount());
						} else if (a == maxSelection.line) {
							hilite = array[a].getLogicalHighlightShape(0, maxSelection.ch);
						} else {
							hilite = array[a].getLogicalHighlightShape(0, array[a].getCharacterCount()); //for the full lines in between
						}
						// The highlight is mapped by the baseline transform and then by the
						// object's transform, and is filled only where it meets the on-screen
						// rectangle.
						hilite = text.getTextTransform(s).createTransformedShape(hilite);
						hilite = text.getCartoonTransform().get().createTransformedShape(hilite);
						if (hilite.intersects(text.onScreen)) {
							g.setColor(getHighlightColor());
							g.fill(hilite);
						}
					} catch(Exception ex) {
						Cartoon.showError(ex, false);
					}
					s += array[a].getDescent();
					s += array[a].getLeading();
				}
			} else if (startSelection.exists & showCursor) {
				g.setColor(Color.black);
				float s = 0;
				for (int a = 0; a < startSelection.line; ++a) {
					s += array[a].getAscent() + array[a].getDescent() + array[a].getLeading();
				}
				if (array.length != 0) { //we must handle the case when the lenth is zero
					try {
						Shape[] shapes = array[startSelection.line].getCaretShapes(startSelection.ch);
						Shape caret = text.getTextTransform(s + array[startSelection.line].getAscent()).createTransformedShape(shapes[0]);
						caret = text.getCartoonTransform().get().createTransformedShape(caret);
						if (caret.intersects(text.onScreen)) {
							g.draw(caret);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		text.paintForeground(g);
		// The outline is drawn in object space: a wide background stroke, then a dotted one over
		// it. The selected colours override the indicated ones because they are set later. The
		// transform and stroke are restored afterwards.
		if (selected | indicated) {
			Stroke oldS = g.getStroke();
			AffineTransform oldT = g.getTransform();
			newT.setTransform(oldT);
			newT.concatenate(text.getCartoonTransform().get());
			g.setTransform(newT);
			getBounds();
			if (indicated) {
				g.setColor(light);
			}
			if (selected) {
				g.setColor(lighter);
			}
			g.setStroke(bkgndStroke);
			if (getObject().getShape() != null) {
				g.draw(getObject().getShape());
			}
			if (indicated) {
				g.setColor(dark);
			}
			if (selected) {
				g.setColor(darker);
			}
			g.setStroke(dottedStroke);
			if (text.getShape() != null) {
				g.draw(getObject().getShape());
			}
			if (getObject().isLocked()) {
				paintLock(g);
			}
			g.setTransform(oldT);
			g.setStroke(oldS);
		}
	}

	public Rectangle getBounds() {
		return text.getBounds();
	}

	public void setBounds(Rectangle r) {
		text.setBounds(r);
	}

	public Object clone() {
		return new CartoonTextEditor(this);
	}

	/**
	 * Equality depends only on the edited text.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof CartoonTextEditor)) {
			return false;
		}
		CartoonTextEditor c = (CartoonTextEditor)obj;
		if (!c.text.equals(text)) {
			return false;
		}
		return true;
	}

	/**
	 * While editing, input events stay with this editor.
	 */
	public boolean shareEvent(InputEvent e) {
		if (isEditing) {
			return false;
		}
		return true;
	}

	public CartoonObject getObject() {
		return text;
	}

	/**
	 * Deselecting ends editing first, which stops the blink timer.
	 */
	public void setSelected(boolean select, boolean updateExternals) {
		if (!select) {
			setEditing(false);
		}
		super.setSelected(select, updateExternals);
	}

	public boolean scaleImmediately() {
		return true;
	}
	private static Color highlightColor = null;

	/**
	 * Computed once from the system text-highlight colour: each channel darkened by 128, floored
	 * at 0, at alpha 128. Example: (51, 153, 255) becomes (0, 25, 127, 128).
	 */
	public static Color getHighlightColor() {
		if (highlightColor==null) {
			Color c = SystemColor.textHighlight;
			highlightColor = new Color(Math.max(c.getRed()-128,0), Math.max(c.getGreen()-128,0), Math.max(c.getBlue()-128,0), 128);
		}
		return highlightColor;
	}
}
