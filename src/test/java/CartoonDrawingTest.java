/*
 * JUnit tests drive a CartoonEditor's drawing tools, text editing and inspector panels through
 * commands, clicks, drags and keys, then check the shapes, character attributes and paints that
 * result. Short helpers do the setup: last returns the newest object in the current phase, picture
 * writes a small image with one red pixel, textSelected types "abcdef" and selects a span, and
 * panel opens an inspector panel and returns its main panel. Most tests read the cartoon straight
 * from ce.obj, indexed by phase and then by object. CartoonTextTransform.applyIndividually is a
 * static flag, so the test that sets it also resets it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;

import org.junit.Test;

public class CartoonDrawingTest
{	static CartoonObject last(CartoonEditor ce)
	{	return ce.obj[ce.currentPhase][ce.obj[0].length - 1].getObject();
	}

	/**
	 * The image is 30 x 20 and black apart from pixel (3, 4), which is red. It is written in the
	 * given ImageIO format to a temporary file with that suffix.
	 */
	static File picture(String type) throws Exception
	{	BufferedImage bi = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		bi.setRGB(3, 4, 0xff0000);
		File f = File.createTempFile("picture", "." + type);
		ImageIO.write(bi, type, f);
		return f;
	}

	@Test public void newShapeIsDrawnPointByPoint() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "New Shape");
		Ui.click(ce, 100, 100);
		// Dragging from the second point is expected to give it a symmetric handle: dx2 nonzero
		// and equal to dx1.
		Ui.drag(ce, 200, 100, 230, 130);
		Ui.click(ce, 200, 200);
		// Clicking the first point again closes the shape instead of adding a point, so npoints
		// stays 3.
		Ui.click(ce, 100, 100);
		Curve c = (Curve) last(ce);
		assertEquals(3, c.npoints);
		assertTrue(c.isClosed());
		assertEquals(200, c.xpoints[1]);
		assertTrue(c.joint[1].dx2 != 0 && c.joint[1].dx1 == c.joint[1].dx2);
	}

	@Test public void specialShapesArePlacedWhereClicked() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "Create a Star");
		Ui.click(ce, 200, 150);
		Curve star = (Curve) last(ce);
		assertEquals(10, star.npoints);
		assertEquals(200, (int) star.getBounds().getCenterX());
		// The star's vertical centre is allowed to be off by 1, because its points do not sit
		// symmetrically about the click.
		assertEquals(150, (int) star.getBounds().getCenterY(), 1);
		Ui.command(ce, "Create a Circle");
		Ui.click(ce, 50, 50);
		assertTrue(last(ce) instanceof Oval);
		// Three objects in phase 0: the one at index 0, which a later test names the canvas, plus
		// the star and the circle.
		assertEquals(3, ce.obj[0].length);
	}

	@Test public void newPictureTakesImagesOfAnyTypeAndImportsCartoons() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.chooseFile(picture("png"));
		Ui.command(ce, "New Picture");
		// A new picture is expected at (20, 20) with the image's own 30 x 20 size.
		assertEquals(new Rectangle(20, 20, 30, 20), last(ce).getBounds());
		for (String type : new String[] {"bmp", "pict"})
		{	Ui.chooseFile(picture(type));
			Ui.command(ce, "New Picture");
			BufferedImage drawn = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
			drawn.getGraphics().drawImage(((CartoonImage) last(ce)).getImage(), 0, 0, null);
			assertEquals(0xff0000, drawn.getRGB(3, 4) & 0xffffff);
		}
		Ui.chooseFile(StartTest.savedCartoon());
		// A saved cartoon chosen as a picture brings in its objects rather than one image, taking
		// the count from 4 to 6, the last of them a four-point curve.
		Ui.command(ce, "New Picture");
		assertEquals(6, ce.obj[0].length);
		assertEquals(4, ((Curve) last(ce)).npoints);
		File lost = picture("bmp"), found = new File(lost.getPath() + ".bmp");
		assertTrue(lost.renameTo(found));
		// The bmp is renamed and the old and new paths are entered in Cartoon.lostFiles; loading
		// by the old path is then expected to find the 30-wide image through that map.
		Cartoon.lostFiles.put(lost, found);
		assertEquals(30, Cartoon.loadImage(lost.getPath(), null, false, null).getWidth(null));
	}

	@Test public void newTextTakesTypingCaretMovesAndDeletes() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "New Text");
		Ui.click(ce, 100, 100);
		for (char c : "abcdef".toCharArray()) Ui.key(ce, KeyEvent.VK_UNDEFINED, c, 0);
		CartoonText t = (CartoonText) last(ce);
		assertEquals("abcdef", t.text);
		Ui.key(ce, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
		// Two lefts put the caret between d and e, so backspace removes d.
		Ui.key(ce, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
		Ui.key(ce, KeyEvent.VK_BACK_SPACE, '\b', 0);
		assertEquals("abcef", t.text);
		Ui.key(ce, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
		// The caret is after c in "abcef", so two shift-lefts select "bc", and typing X replaces
		// the selection.
		Ui.key(ce, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
		Ui.key(ce, KeyEvent.VK_UNDEFINED, 'X', 0);
		Ui.key(ce, KeyEvent.VK_UNDEFINED, 'Y', 0);
		assertEquals("aXYef", t.text);
		Rectangle r = t.getBounds();
		// A click just inside the box's right edge is expected to put the caret at the end, so W
		// is appended.
		Ui.click(ce, r.x + r.width - 3, r.y + r.height / 2);
		Ui.key(ce, KeyEvent.VK_UNDEFINED, 'W', 0);
		assertEquals("aXYefW", t.text);
	}

	@Test public void textIsFramedWhereItIsDrawnAndWrapsToItsBox() throws Exception
	{	CartoonText t = new CartoonText();
		t.text = "\u05d0\u05d1\u05d2";
		t.setBounds(new Rectangle(0, 0, 300, 60));
		t.frame = Color.red;
		BufferedImage page = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
		t.paint(page.getGraphics());
		int left = 300;
		// The leftmost red pixel marks where the frame starts. These three characters are expected
		// to be drawn, framed, in the right third of the 300-wide box.
		for (int x = 0; x < 300; x++) for (int y = 0; y < 60; y++) if (page.getRGB(x, y) == 0xffff0000) left = Math.min(left, x);
		assertTrue("the frame starts at " + left, left > 200 && left < 300);
		t.text = "abc def ghi jkl";
		t.setBounds(new Rectangle(0, 0, 40, 200));
		int narrow = t.getLayouts(page.createGraphics()).length;
		t.setBounds(new Rectangle(0, 0, 400, 200));
		// The same words wrap onto more layouts in a 40-wide box than in a 400-wide one.
		assertTrue(t.getLayouts(page.createGraphics()).length < narrow);
	}

	/** A text box typed "abcdef" whose characters from up to to are selected left to right. */
	static CartoonText textSelected(CartoonEditor ce, int from, int to) throws Exception
	{	Ui.command(ce, "New Text");
		Ui.click(ce, 100, 100);
		for (char c : "abcdef".toCharArray()) Ui.key(ce, KeyEvent.VK_UNDEFINED, c, 0);
		// The caret starts after the sixth character. Moving left 6 - from times puts it at from,
		// and to - from shift-rights then select from up to to; for example (2, 4) selects "cd".
		for (int i = 6; i > from; i--) Ui.key(ce, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, 0);
		for (int i = from; i < to; i++) Ui.key(ce, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
		return (CartoonText) last(ce);
	}

	static EditingPanel panel(CartoonEditor ce, String command)
	{	Ui.command(ce, command);
		// Returns the main panel of the PublicAccess the inspector was last given, whichever
		// command set it.
		return ce.editor.inspector.getAccess().getMainPanel();
	}

	/**
	 * Rotation of character i's own transform, in degrees.
	 */
	static double degrees(CartoonText t, int i) { return Math.toDegrees(t.attributes.getTransform(i).getRotation()); }

	@Test public void aRotatedTextBoxMovesTheWayItIsDragged() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		CartoonText t = textSelected(ce, 0, 0);
		Ui.click(ce, 400, 300);
		t.getCartoonTransform().getAnchor(t);
		t.getCartoonTransform().setRotation(Math.PI / 2);
		Rectangle r = t.getBounds();
		// The centre is passed through the object's transform, so the drag starts on the box as
		// drawn, which is turned a quarter turn.
		java.awt.Point before = Cartoon.getTransformedPoint(new java.awt.Point((int) r.getCenterX(), (int) r.getCenterY()), t);
		Ui.drag(ce, before.x, before.y, before.x + 100, before.y);
		r = t.getBounds();
		java.awt.Point after = Cartoon.getTransformedPoint(new java.awt.Point((int) r.getCenterX(), (int) r.getCenterY()), t);
		// A drag 100 to the right must move the drawn centre 100 to the right on screen, within 1,
		// and not along the rotated axis.
		assertEquals(before.x + 100, after.x, 1);
		assertEquals(before.y, after.y, 1);
	}

	@Test public void fontsAndColorsKeepTheCharactersRotationAndOpeningAPanelChangesNothing() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		CartoonText t = textSelected(ce, 2, 4);
		panel(ce, "AffineTransforms");
		Ui.press(Ui.find(ce.editor.inspector.getContentPane(), "+10\u00b0"));
		final FontPanel fonts = (FontPanel) panel(ce, "Fonts");
		Ui.onEdt(new Runnable() { public void run() { fonts.sizeList.setSelectedValue("36", false); } });
		// Opening each panel again must not write anything back to the characters.
		for (String command : new String[] {"Colors", "AffineTransforms", "Fonts"}) panel(ce, command);
		for (int i = 2; i < 4; i++)
		{	assertEquals(10, degrees(t, i), 0.01);
			assertEquals(36, t.attributes.getFont(i).getSize2D(), 0f);
			assertEquals(t.attributes.getFont(4).getName(), t.attributes.getFont(i).getName());
		}
		// Character 4 lay outside the selection: it keeps size 18. The selected characters keep
		// its font name and change only in size.
		assertEquals(18, t.attributes.getFont(4).getSize2D(), 0f);
	}

	@Test public void aChosenStyleBecomesTheFont() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		CartoonText t = textSelected(ce, 2, 4);
		final FontPanel fonts = (FontPanel) panel(ce, "Fonts");
		final String[] face = new String[1];
		Ui.onEdt(new Runnable() { public void run()
		{	for (int i = 0; face[0] == null || !new java.awt.Font(face[0], 0, 14).getFamily().equals(face[0]); i++)
			{	fonts.fontList.setSelectedIndex(i);
				face[0] = fonts.fontList.getSelectedValue() + " " + fonts.style.getItemAt(fonts.style.getItemCount() - 1);
			}
			fonts.style.setSelectedIndex(fonts.style.getItemCount() - 1);
		} });
		// The panel is opened again first, and only then is character 2 expected to carry that
		// full face name.
		panel(ce, "Fonts");
		assertEquals(face[0], t.attributes.getFont(2).getName());
	}

	@Test public void theOffsetKeepsItsDirectionWhenTransformsReopen() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		CartoonText t = textSelected(ce, 2, 4);
		final CartoonTextTransformPanel transforms = (CartoonTextTransformPanel) panel(ce, "AffineTransforms");
		Ui.onEdt(new Runnable() { public void run()
		{	transforms.direction.angle = (float) (Math.PI / 2);
			// With direction.angle at a quarter turn and offset 10, the test asserts the
			// translation as (10, 0).
			transforms.offset.setValue(10);
		} });
		panel(ce, "Colors");
		panel(ce, "AffineTransforms");
		// Changing the x scaling after the panel reopens must leave that (10, 0) translation
		// untouched.
		Ui.onEdt(new Runnable() { public void run() { transforms.xscaling.setValue(150); } });
		assertEquals(10, t.attributes.getTransform(2).getXTranslation(), 0.01);
		assertEquals(0, t.attributes.getTransform(2).getYTranslation(), 0.01);
	}

	@Test public void applyIndividuallyTurnsEverySelectedCharacter() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		CartoonText t = textSelected(ce, 2, 5);
		final CartoonTextTransformPanel transforms = (CartoonTextTransformPanel) panel(ce, "AffineTransforms");
		Ui.onEdt(new Runnable() { public void run() { transforms.applyIndividually.doClick(); } });
		Ui.press(Ui.find(ce.editor.inspector.getContentPane(), "+10\u00b0"));
		// The flag is static, so it is cleared before the assertions; a failed assertion then
		// cannot leave it on for later tests.
		CartoonTextTransform.applyIndividually = false;
		for (int i = 2; i < 5; i++) assertEquals(10, degrees(t, i), 0.01);
	}

	/** The colour character i is painted in. */
	static Color colorAt(CartoonText t, int i)
	{	java.text.AttributedCharacterIterator it = t.attributes.createAttributedString(t.text, 0).getIterator();
		it.setIndex(i);
		Color c = (Color) it.getAttribute(java.awt.font.TextAttribute.FOREGROUND);
		// A character with no FOREGROUND attribute counts as black.
		return c == null ? Color.black : c;
	}

	@Test public void textEditsKeepEveryCharactersStyle()
	{	for (int edit = 0; edit < 4; edit++)
		{	CartoonText t = new CartoonText();
			t.text = "abcdef";
			t.assignAttributes(0, 6, null, Color.black, null);
			t.assignAttributes(2, 4, null, Color.red, null);
			// The four edits delete, replace and delete ranges in "abcdef", in which c and d are
			// red.
			if (edit == 0) t.delete(4);
			else if (edit == 1) t.delete(1, 3);
			else if (edit == 2) t.replace(0, 2, 'X');
			else t.delete(1, 5);
			for (int i = 0; i < t.text.length(); i++)
			{	char ch = t.text.charAt(i);
				assertEquals(t.text + " at " + i, colorAt(t, i), t.attributes.getFill(i));
				// Every character's foreground must match its stored fill, and each original
				// letter keeps its colour. The inserted X is checked only against its fill.
				if (ch != 'X') assertEquals(t.text + " at " + i, ch == 'c' || ch == 'd' ? Color.red : Color.black, colorAt(t, i));
			}
		}
	}

	@Test public void aCurvesBoundsFollowItsPointsAndHandlesAndItsTextureBlendsAtTheCorner() throws Exception
	{	Curve c = new Curve();
		c.addPoint(0, 0);
		c.addPoint(100, 0);
		// Two points on y = 0 give a box under 5 high. A handle of 150 on joint 0 must bulge the
		// curve past 10, and points at y 100 and then y 200 must stretch it past 90 and 190.
		assertTrue(c.getBounds().height < 5);
		c.setJoint(0, 0f, 0f, 0f, 150f);
		assertTrue(c.getBounds().height > 10);
		c.addPoint(100, 100);
		assertTrue(c.getBounds().height > 90);
		c.setPoint(2, 100, 200);
		assertTrue(c.getBounds().height > 190);
		c.setStrokeWidth(4f);
		c.fill = new TexturePaint(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), new Rectangle(2, 2));
		Curve other = new Curve(c);
		other.fill = Color.red;
		// Painting blends the texture-filled curve halfway toward a red copy, twice; nothing is
		// asserted, so the test passes if painting completes.
		for (int i = 0; i < 2; i++) c.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics(), other, 0.5f);
	}

	static CurveEditor placedSquare(CartoonEditor ce) throws Exception
	{	Ui.command(ce, "Create a Square");
		Ui.click(ce, 100, 100);
		// The square is placed at (100, 100), and its editor is read from the current phase's last
		// slot.
		return (CurveEditor) ce.obj[ce.currentPhase][ce.obj[0].length - 1];
	}

	@Test public void objectsAreSelectedMovedScaledAndRotated() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Rectangle r = placedSquare(ce).getObject().getBounds();
		Ui.command(ce, "Duplicate Phase");
		// After Duplicate Phase, a drag of (30, 10) from the square must move its bounds by
		// exactly that amount.
		Ui.drag(ce, 100, 100, 130, 110);
		Rectangle moved = last(ce).getBounds();
		assertEquals(r.x + 30, moved.x);
		assertEquals(r.y + 10, moved.y);
		Ui.click(ce, 100, 100);
		Ui.doubleClick(ce, 110, 110);
		// The drag starts 4 pixels beyond the bottom-right corner and goes 40 further out, so the
		// width must grow by more than 20.
		Ui.drag(ce, moved.x + moved.width + 4, moved.y + moved.height + 4, moved.x + moved.width + 44, moved.y + moved.height + 44);
		assertTrue(last(ce).getBounds().width > moved.width + 20);
		Ui.command(ce, "Rotate");
		AbstractButton plus10 = Ui.find(ce.editor.inspector.getContentPane(), "+10\u00b0");
		Ui.press(plus10);
		assertEquals(10, Math.toDegrees(last(ce).getCartoonTransform().getRotation()), 0.01);
		// Without all phases, rotation changes only the current phase's square.
		assertEquals(0, ce.obj[0][1].getObject().getCartoonTransform().getRotation(), 0);
		final javax.swing.JCheckBox allPhases = ce.editor.inspector.allPhases;
		Ui.onEdt(new Runnable() { public void run() { allPhases.doClick(); } });
		Ui.press(plus10);
		// With all phases on, a second +10° is expected to leave phase 0's square at 20°, the new
		// angle of the rotated square, though it was at 0° just before.
		assertEquals(20, Math.toDegrees(ce.obj[0][1].getObject().getCartoonTransform().getRotation()), 0.01);
	}

	@Test public void shapeFillAndPenChangeThroughTheInspector() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		placedSquare(ce);
		Curve c = (Curve) last(ce);
		Ui.command(ce, "Color");
		((ColorPanel) ce.editor.inspector.getAccess().getMainPanel()).setColor(Color.red, true);
		assertEquals(Color.red.getRGB(), ((Color) c.fill).getRGB());
		Ui.command(ce, "Gradient");
		assertTrue(c.fill instanceof GradientPaint);
		Ui.command(ce, "Pattern");
		final TexturePaintPanel pattern = (TexturePaintPanel) ce.editor.inspector.getAccess().getMainPanel();
		Runnable fromFile = new Runnable() { public void run()
		{	pattern.actionPerformed(new java.awt.event.ActionEvent(pattern.reselect, 0, "Select"));
		} };
		// A null file choice must leave the gradient in place; a real picture then makes a texture
		// as wide as the picture, 30.
		Ui.choosingFile(null, fromFile);
		assertTrue(c.fill instanceof GradientPaint);
		Ui.choosingFile(picture("png"), fromFile);
		assertEquals(30, ((TexturePaint) c.fill).getImage().getWidth());
		Ui.command(ce, "Pen");
		final javax.swing.JSlider pen = Ui.slider(ce.editor.inspector.getContentPane(), 300);
		Ui.onEdt(new Runnable() { public void run() { pen.setValue(pen.getValue() + 30); } });
		float width = c.getStrokeWidth().get();
		assertTrue(width > 1);
		Ui.command(ce, "Create a Triangle");
		Ui.click(ce, 300, 200);
		Curve triangle = (Curve) last(ce);
		// A triangle created after the pen change must take the same stroke width.
		assertEquals(width, triangle.getStrokeWidth().get(), 0f);
	}

	@Test public void aColorForAllPhasesKeepsAnotherPhasesGradient() throws Exception
	{	final CartoonEditor ce = Ui.newCartoon();
		placedSquare(ce);
		Ui.command(ce, "Duplicate Phase");
		Ui.command(ce, "Gradient");
		Ui.onEdt(new Runnable() { public void run() { ce.list.setSelectedIndex(0); } });
		Ui.click(ce, 100, 100);
		Ui.command(ce, "Color");
		final javax.swing.JCheckBox allPhases = ce.editor.inspector.allPhases;
		Ui.onEdt(new Runnable() { public void run() { allPhases.doClick(); } });
		((ColorPanel) ce.editor.inspector.getAccess().getMainPanel()).setColor(Color.red, true);
		// With all phases on, red replaces phase 0's plain colour, while phase 1 keeps its
		// gradient and only its first colour turns red.
		assertEquals(Color.red.getRGB(), ((Color) ((Curve) ce.obj[0][1].getObject()).fill).getRGB());
		assertEquals(Color.red.getRGB(), ((GradientPaint) ((Curve) ce.obj[1][1].getObject()).fill).getColor1().getRGB());
	}

	@Test public void theColorPanelOpensOnEachShapesOwnColorAndOpacity() throws Exception
	{	CartoonEditor ce = CartoonEditingTest.squares(2);
		for (int x : new int[] {160, 60})
		{	Ui.click(ce, x, 100);
			Ui.command(ce, "Color");
			((ColorPanel) ce.editor.inspector.getAccess().getMainPanel()).setColor(Color.red, true);
		}
		final ColorPanel panel = (ColorPanel) ce.editor.inspector.getAccess().getMainPanel();
		Ui.onEdt(new Runnable() { public void run() { panel.opacity.doClick(); } });
		Ui.click(ce, 160, 100);
		// Both squares were made red, and opacity was switched on. The square at 160 is then
		// selected, put in handle mode and stretched by its right handle.
		Ui.doubleClick(ce, 160, 100);
		Rectangle r = last(ce).getBounds();
		Ui.drag(ce, r.x + r.width + 4, r.y + r.height / 2, r.x + r.width + 30, r.y + r.height / 2);
		Ui.command(ce, "Color");
		// Reopening Color must show that square's own red and opacity instead of resetting the
		// panel.
		assertTrue(panel.opacity.isSelected());
		assertEquals(Color.red.getRGB(), panel.getColor().getRGB());
	}

	@Test public void textToolbarOpensFontsColorsAndTransformsAndKeepsOutlineWidths() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "New Text");
		Ui.click(ce, 100, 100);
		Ui.key(ce, KeyEvent.VK_UNDEFINED, 'a', 0);
		Inspector inspector = ce.editor.inspector;
		CartoonText t = (CartoonText) last(ce);
		t.boxFill = new Color(0, 0, 255, 128);
		Ui.command(ce, "Fonts");
		assertTrue(inspector.getAccess().getMainPanel() instanceof FontPanel);
		Ui.command(ce, "AffineTransforms");
		assertTrue(inspector.getAccess().getMainPanel() instanceof CartoonTextTransformPanel);
		Ui.command(ce, "Colors");
		// Text colours do not offer the all-phases option, so the checkbox is disabled.
		assertTrue(!inspector.allPhases.isEnabled());
		CartoonTextColorPanel colors = (CartoonTextColorPanel) inspector.getAccess().getMainPanel();
		colors.choices.setSelectedIndex(1);
		colors.width.setValue(10);
		colors.choices.setSelectedIndex(3);
		colors.width.setValue(40);
		colors.choices.setSelectedIndex(1);
		// Each choice keeps its own width: choice 1 comes back showing 10, not 40.
		assertEquals(10, colors.width.getValue());
		colors.savePanel();
		assertEquals(2f, t.frameWidth, 0f);
		// Slider values are saved as one fifth: 10 becomes 2 and 40 becomes 8.
		assertEquals(8f, t.boxFrameWidth, 0f);
		for (int i : new int[] {2, 0, 2}) colors.choices.setSelectedIndex(i);
		colors.colorPanel.setColor(Color.green, true);
		// Setting green on the box fill keeps the box fill's alpha of 128.
		assertEquals(new Color(0, 255, 0, 128), t.boxFill);
	}

	/** A 60 x 10 picture, to change a 30 x 20 one to. */
	static File widePicture() throws Exception
	{	File f = File.createTempFile("wide", ".png");
		ImageIO.write(new BufferedImage(60, 10, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	@Test public void pictureToolbarChangesFileAndShowsFileView() throws Exception
	{	final CartoonEditor ce = Ui.newCartoon();
		Ui.chooseFile(picture("png"));
		Ui.command(ce, "New Picture");
		Ui.click(ce, 30, 25);
		File f = widePicture();
		Ui.choosingFile(f, new Runnable() { public void run() { Ui.command(ce, "Change File"); } });
		assertEquals(60, ((CartoonImage) last(ce)).getImage().getWidth(null));
		// The test passes if File View completes inside Ui.answering with "OK"; nothing is
		// asserted.
		Ui.answering("OK", new Runnable() { public void run() { Ui.command(ce, "File View"); } });
	}

	@Test public void aSecondWindowsPictureToolbarChangesItsOwnPicture() throws Exception
	{	CartoonEditor first = Ui.newCartoon(), second = Ui.newCartoon();
		Ui.chooseFile(picture("png"));
		Ui.command(first, "New Picture");
		Ui.command(second, "New Picture");
		Ui.click(first, 30, 25);
		Ui.click(second, 30, 25);
		// The button is found only inside the second window, by its action name, so only the
		// second window's picture may change.
		final AbstractButton changeFile = (AbstractButton) Ui.first(second.editor, k -> k instanceof AbstractButton
			&& ((AbstractButton) k).getAction() != null && "Change File".equals(((AbstractButton) k).getAction().getValue(javax.swing.Action.NAME)));
		File f = widePicture();
		Ui.choosingFile(f, new Runnable() { public void run() { Ui.onEdt(new Runnable() { public void run() { changeFile.doClick(); } }); } });
		assertEquals(60, ((CartoonImage) last(second)).getImage().getWidth(null));
		assertEquals(30, ((CartoonImage) last(first)).getImage().getWidth(null));
	}

	@Test public void aCircleResizedByItsHandleKeepsTheSizeItIsGiven() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.command(ce, "Create a Circle");
		Ui.click(ce, 100, 100);
		Rectangle r = last(ce).getBounds();
		Ui.click(ce, 100, 100);
		Ui.doubleClick(ce, 100, 100);
		int y = r.y + r.height / 2, right = r.x + r.width;
		Ui.drag(ce, right + 4, y, right + 40, y);
		// The handle is dragged out 36 and then back 44, to the original right edge, so the bounds
		// must equal the original ones.
		Ui.drag(ce, right + 44, y, right, y);
		assertEquals(r, last(ce).getBounds());
	}

	@Test public void canvasTakesFillResizesByItsHandleAndPans() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.chooseFile(picture("png"));
		Ui.command(ce, "New Picture");
		Ui.command(ce, "New Picture");
		// Clicking just past the right edge, at x 504, selects the object at index 0, which then
		// takes the blue fill.
		Ui.click(ce, 504, 100);
		Ui.command(ce, "Color");
		((ColorPanel) ce.editor.inspector.getAccess().getMainPanel()).setColor(Color.blue, true);
		assertEquals(Color.blue.getRGB(), ((Color) ((Curve) ce.obj[0][0].getObject()).fill).getRGB());
		// Dragging from (504, 354) resizes the cartoon to 600 x 400.
		Ui.drag(ce, 504, 354, 600, 400);
		assertEquals(new java.awt.Dimension(600, 400), ce.cartoon.size);
		// The first picture is moved 50 down so that it no longer coincides with the second.
		ce.obj[0][1].getObject().translate(0, 50);
		assertNotEquals(ce.obj[0][1].getObject().getBounds(), ce.obj[0][2].getObject().getBounds());
		Rectangle before = ce.obj[0][1].getObject().getBounds();
		Ui.drag(ce, 604, 100, 614, 100);
		Ui.drag(ce, 604, 150, 614, 150);
		assertEquals(before.x + 20, ce.obj[0][1].getObject().getBounds().x);
		// Two 10-pixel drags from x 604, the new right edge plus 4, must shift that picture 20 to
		// the right in all, with y unchanged.
		assertEquals(before.y, ce.obj[0][1].getObject().getBounds().y);
	}

	@Test public void aGradientEndDraggedWithShiftKeepsToItsAngle() throws Exception
	{	CartoonEditor ce = Ui.newCartoon();
		Ui.click(ce, 504, 100);
		Ui.command(ce, "Gradient");
		Curve canvas = (Curve) ce.obj[0][0].getObject();
		GradientPaint g = (GradientPaint) canvas.fill;
		int x2 = (int) g.getPoint2().getX(), y2 = (int) g.getPoint2().getY();
		double away = Math.atan2(g.getPoint1().getY() - y2, g.getPoint1().getX() - x2);
		// The press lands 4 pixels beyond the gradient's first end, on the side away from the
		// second end.
		int x = (int) (g.getPoint1().getX() + 4 * Math.cos(away)), y = (int) (g.getPoint1().getY() + 4 * Math.sin(away));
		Ui.mouse(ce, java.awt.event.MouseEvent.MOUSE_MOVED, x, y, 0);
		Ui.mouse(ce, java.awt.event.MouseEvent.MOUSE_PRESSED, x, y, 1);
		Ui.mouse(ce, java.awt.event.MouseEvent.MOUSE_DRAGGED, x + 350, y, 1, java.awt.event.InputEvent.BUTTON1_MASK | java.awt.event.InputEvent.SHIFT_MASK);
		Ui.mouse(ce, java.awt.event.MouseEvent.MOUSE_RELEASED, x + 350, y, 1);
		// After a shift-drag 350 to the right, the first end is expected to sit at the second
		// end's x, within 1.
		assertEquals(x2, ((GradientPaint) canvas.fill).getPoint1().getX(), 1);
	}
}
