/*
 * Drives cartoon windows through Ui as a user would, by choosing menu commands by name and sending
 * mouse events at cartoon coordinates, and then checks the editor's object arrays. ce.obj holds
 * one array per phase, and ce.currentPhase picks the array that at() reads. A new cartoon already
 * holds one object at index 0, so the squares that squares() adds sit from index 1 on. Each test
 * builds its own window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class CartoonEditingTest
{	/** Squares placed at x = 60, 160, 260, ... in a new cartoon window. */
	static CartoonEditor squares(int n) throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		// Square i goes to index i + 1, so squares(3) fills indices 1 to 3 at x = 60, 160 and 260.
		for (int i = 0; i < n; i++)
		{	Ui.command(ce, "Create a Square");
			Ui.click(ce, 60 + 100 * i, 100);
		}
		return ce;
	}

	/**
	 * Unlike Ui.click, no move is sent first, and both events carry SHIFT_MASK, so the object is
	 * added to the selection rather than replacing it.
	 */
	static void shiftClick(CartoonEditor ce, int x, int y) throws Exception
	{	Ui.mouse(ce, MouseEvent.MOUSE_PRESSED, x, y, 1, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
		Ui.mouse(ce, MouseEvent.MOUSE_RELEASED, x, y, 1, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
		Ui.settle();
	}

	/**
	 * Reads the current phase, not phase 0, so after a phase switch it follows the phase being
	 * edited.
	 */
	static CartoonObject at(CartoonEditor ce, int i) { return ce.obj[ce.currentPhase][i].getObject(); }

	@Test public void editMenuCopiesPastesCutsDeletesSelectsAllAndUndoes() throws Exception
	{	CartoonEditor ce = squares(1);
		Ui.click(ce, 60, 100);
		Ui.command(ce, "Copy");
		Ui.command(ce, "Paste");
		// The click selected the square at index 1, and Copy then Paste add one copy, taking
		// obj[0] from 2 to 3 entries; the copy need only be equal, not the same object.
		assertEquals(3, ce.obj[0].length);
		assertEquals(at(ce, 1), at(ce, 2));
		Ui.command(ce, "Delete");
		assertEquals(2, ce.obj[0].length);
		Ui.command(ce, "Undo");
		assertEquals(3, ce.obj[0].length);
		Ui.click(ce, 60, 100);
		Ui.command(ce, "Cut");
		assertEquals(2, ce.obj[0].length);
		Ui.command(ce, "Select All");
		for (int i = 0; i < 2; i++) assertTrue(ce.obj[0][i].isSelected());
		Ui.command(ce, "Copy");
		Ui.command(ce, "Paste");
		assertEquals(3, ce.obj[0].length);
		assertEquals(at(ce, 1), at(ce, 2));
		TransferEditorObject copied = new TransferEditorObject(new CartoonObject[] {at(ce, 1)}, false);
		assertFalse(copied.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor));
		BufferedImage picture = (BufferedImage) copied.getTransferData(TransferEditorObject.imageData);
		// >>> 24 keeps the top byte of the ARGB value, the alpha, so 255 means the picture is
		// opaque at (5, 5).
		assertEquals(255, picture.getRGB(5, 5) >>> 24);
	}

	@Test public void undoTakesBackAHandleRotationInOneStep() throws Exception
	{	CartoonEditor ce = squares(1);
		Ui.click(ce, 60, 100);
		Ui.command(ce, "Rotate");
		java.awt.Rectangle r = at(ce, 1).getBounds();
		// The drag starts 4 pixels outside the top-right corner of the bounds and swings down and
		// right. Ui.drag sends two drag events, so the Undo below must revert both at once for the
		// rotation to return to exactly 0.
		Ui.drag(ce, r.x + r.width + 4, r.y - 4, r.x + r.width + 40, r.y + 30);
		assertTrue(at(ce, 1).getCartoonTransform().getRotation() > 0.2);
		Ui.command(ce, "Undo");
		assertEquals(0, at(ce, 1).getCartoonTransform().getRotation(), 0);
	}

	@Test public void groupingAndUngroupingKeepEveryObject() throws Exception
	{	CartoonEditor ce = squares(5);
		// Indices 1 to 5 sit at x = 60 to 460; a lies left of the pair to be grouped, and b and c
		// lie right of it.
		CartoonObject a = at(ce, 1), b = at(ce, 4), c = at(ce, 5);
		Ui.click(ce, 160, 100);
		shiftClick(ce, 260, 100);
		Ui.command(ce, "Group");
		// Squares 2 and 3 become one group at index 2, so 6 entries drop to 5, and b and c move
		// down to 3 and 4 until the Ungroup.
		assertEquals(5, ce.obj[0].length);
		assertTrue(at(ce, 2) instanceof CartoonGroup);
		Ui.command(ce, "Ungroup");
		assertEquals(6, ce.obj[0].length);
		// Only a, which the group never touched, is checked for identity; b and c are only checked
		// to be equal.
		assertSame(a, at(ce, 1));
		assertEquals(b, at(ce, 4));
		assertEquals(c, at(ce, 5));
	}

	@Test public void aRotatedGroupReportsWhereItMorphs() throws Exception
	{	CartoonEditor ce = squares(2);
		Ui.click(ce, 60, 100);
		shiftClick(ce, 160, 100);
		Ui.command(ce, "Group");
		Ui.command(ce, "Duplicate Phase");
		for (int p = 0; p < 2; p++)
		{	CartoonObject g = ce.obj[p][1].getObject();
			g.getCartoonTransform().getAnchor(g);
			g.getCartoonTransform().setRotation(0.5);
		}
		// Both phases hold the same group rotated by 0.5, so the first rectangle that paint
		// returns for 0, 1 and 0.5f must match the group's drawn bounds within 2 pixels.
		java.awt.Rectangle[] painted = ce.cartoon.paint(new BufferedImage(500, 350, BufferedImage.TYPE_INT_RGB).getGraphics(), 0, 1, 0.5f, null, false, null);
		java.awt.Rectangle drawn = at(ce, 1).getRealBounds().getBounds();
		assertEquals(drawn.y, painted[0].y, 2);
		assertEquals(drawn.height, painted[0].height, 2);
		// A group of no objects reports an empty rectangle at 0, 0.
		assertEquals(new java.awt.Rectangle(), new CartoonGroup(new CartoonObject[0]).getRealBounds().getBounds());
	}

	@Test public void objectMenuOrdersAndLocks() throws Exception
	{	CartoonEditor ce = squares(3);
		// Traced through first's index: Move Up takes it from 1 to 2, Bring To Front to the top at
		// 3, Move Down to 2, and Send To Back to 1, which stays above the starting object at index
		// 0.
		CartoonObject first = at(ce, 1);
		Ui.click(ce, 60, 100);
		Ui.command(ce, "Move Up");
		assertSame(first, at(ce, 2));
		Ui.command(ce, "Bring To Front");
		assertSame(first, at(ce, 3));
		Ui.command(ce, "Move Down");
		assertSame(first, at(ce, 2));
		Ui.command(ce, "Send To Back");
		assertSame(first, at(ce, 1));
		Ui.command(ce, "Lock");
		java.awt.Rectangle r = first.getBounds();
		// Reordering moves nothing, so the square is still under (60, 100), and a drag there must
		// leave the locked object's bounds unchanged.
		Ui.drag(ce, 60, 100, 90, 130);
		assertEquals(r, first.getBounds());
		Ui.command(ce, "Unlock");
		assertFalse(first.isLocked());
	}

	@Test public void viewMenuZooms() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		// Traced: Zoom In takes 100 to 150 and the transform's scale to 1.5, two Zoom Outs take
		// 150 to 100 and then to 50, and Zoom 100% returns to 100.
		Ui.command(ce, "Zoom In");
		assertEquals(150, ce.magnify.getValue());
		assertEquals(1.5, ce.cartoon.transform.getScaleX(), 0.001);
		Ui.command(ce, "Zoom Out");
		Ui.command(ce, "Zoom Out");
		assertEquals(50, ce.magnify.getValue());
		Ui.command(ce, "Zoom 100%");
		assertEquals(100, ce.magnify.getValue());
	}

	@Test public void phasesAreDuplicatedSwitchedGhostedAndRemoved() throws Exception
	{	final CartoonEditor ce = squares(1);
		Ui.command(ce, "Duplicate Phase");
		// Duplicate Phase adds phase index 1 and switches to it.
		assertEquals(2, ce.obj.length);
		assertEquals(1, ce.currentPhase);
		Ui.drag(ce, 60, 100, 90, 100);
		// The drag moves only phase 1's square, by 30 to the right, so phase 0's copy stays 30 to
		// its left.
		assertEquals(at(ce, 1).getBounds().x - 30, ce.obj[0][1].getObject().getBounds().x);
		// Phases are labelled from "Phase 1" for index 0, here the second-to-last menu item; an
		// ItemEvent marking it selected switches back to phase 0.
		final CheckboxMenuItem phase1 = (CheckboxMenuItem) ce.phaseMenu.getItem(ce.phaseMenu.getItemCount() - 2);
		assertEquals("Phase 1", phase1.getLabel());
		Ui.onEdt(new Runnable() { public void run() { phase1.dispatchEvent(new ItemEvent(phase1, ItemEvent.ITEM_STATE_CHANGED, "Phase 1", ItemEvent.SELECTED)); } });
		assertEquals(0, ce.currentPhase);
		Ui.click(ce, 60, 100);
		// The slider with maximum 100 sets the selected object's completion as a fraction, so 40
		// gives 0.4.
		final javax.swing.JSlider percentDrawn = Ui.slider(ce, 100);
		Ui.onEdt(new Runnable() { public void run() { percentDrawn.setValue(40); } });
		assertEquals(0.4f, at(ce, 1).getCompletion(), 0.001f);
		// A release with click count 2 on the phase list ghosts phase 0.
		Ui.dispatch(ce.list, new MouseEvent(ce.list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false));
		assertTrue(ce.ghostManager.isPhaseGhosted(0));
		// Removing the phase also clears it from the ghosted phases.
		Ui.command(ce, "Remove Phase");
		assertEquals(1, ce.obj.length);
		assertEquals(0, ce.ghostManager.getGhostedPhases().length);
		// No assertion follows, so this passes as long as painting after the removal throws
		// nothing.
		ce.cartoon.paint(new BufferedImage(500, 350, BufferedImage.TYPE_INT_RGB).getGraphics(), 0, 0, 1f, null, false, null);
	}
}
