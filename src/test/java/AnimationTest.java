/*
 * JUnit tests build a small cartoon, animate it, and check the animation editor's sequence
 * handling and each export format against the frames the animation paints itself. Most tests start
 * from movingSquare, which saves a two-phase cartoon, and animation, which wraps it in a 500 ms
 * CartoonAnimation. frame renders one frame to RGB pixels so that exported images and movie
 * samples can be compared pixel by pixel. root makes a fresh output path before each export, and
 * the tests then read the result back from that path. The tests share static state such as
 * WindowManager.frames, whose last entry is taken as the newest window.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import quicktime.app.QTFactory;
import quicktime.app.players.MoviePlayer;
import quicktime.io.QTFile;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;

public class AnimationTest
{	/** A saved cartoon whose square moves 100 to the right from phase 1 to phase 2. */
	static CartoonEditor movingSquare() throws Exception
	{	CartoonEditor ce = CartoonEditingTest.squares(1);
		Ui.command(ce, "Duplicate Phase");
		Ui.drag(ce, 60, 100, 160, 100);
		// Each call saves into a new temporary directory, so tests that call movingSquare never
		// share one walk.ctn.
		ce.cartoon.f = new File(Files.createTempDirectory("anim").toFile(), "walk.ctn");
		Ui.command(ce, "Save");
		return ce;
	}

	/** Half a second from phase 1 to phase 2 at 10 frames a second: 6 frames. */
	static CartoonAnimation animation(Cartoon c)
	{	Sequence s = new Sequence();
		s.end = 1;
		s.forMillis = 500;
		// At 10 frames a second, 500 ms is 5 periods of 100 ms; the GIF test expects the frame
		// delays to add up to 50 hundredths of a second.
		return new CartoonAnimation(10, s, c, "walk.seq");
	}

	/**
	 * The image has the animation's size, and getRGB returns its pixels row by row, so pixel (x,
	 * y) is at index y * width + x; the GIF test reads (80, 100) at index 100 * width + 80.
	 */
	static int[] frame(Animation a, int i)
	{	BufferedImage bi = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
		a.paint(bi.getGraphics(), i);
		return bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
	}

	/**
	 * Each call gets its own temporary directory with a base path named out; the frame test reads
	 * numbered files built from it, such as out1.jpg.
	 */
	static File root() throws Exception
	{	File f = new File(Files.createTempDirectory("export").toFile(), "out");
		Ui.chooseFile(f);
		return f;
	}

	@Test public void newAnimationAnimatesTheWindowsCartoon() throws Exception
	{	CartoonEditor ce = movingSquare();
		Ui.command(ce, "New Animation");
		// The Editor that the command opened is taken to be the newest entry in
		// WindowManager.frames.
		Editor e = (Editor) WindowManager.frames.lastElement();
		assertSame(ce.cartoon, e.animationEditor.cartoon);
		assertSame(e, e.animationEditor.editor);
	}

	@Test public void sequencesAreEditedStepByStep() throws Exception
	{	final AnimationEditor ae = new Editor(null, null, new AnimationEditor(movingSquare().cartoon, null)).animationEditor;
		// All the clicks run together on the event thread, in order; toField is set before toTime
		// is clicked, so the end time is fixed at 1500.
		Ui.withoutMessage(new Runnable() { public void run() { Ui.onEdt(new Runnable() { public void run()
		{	ae.toTime.doClick();
			ae.forTime.doClick();
			ae.forField.setText("700");
			ae.endAt.setSelectedIndex(1);
			ae.next.doClick();
			ae.toField.setText("1500");
			ae.toTime.doClick();
			ae.prev.doClick();
		} }); } });
		assertTrue(ae.forField.isEnabled());
		assertEquals(700, ae.sequence.forMillis);
		// The first sequence lasts 700 ms and the next one ends at 1500 ms, so the next one's own
		// length is expected to be 1500 - 700 = 800, starting at phase 1 where endAt left the
		// first sequence.
		assertEquals(800, ae.sequence.nextSeq.forMillis);
		assertEquals(1, ae.sequence.nextSeq.begin);
		// Clicking prev made the first sequence current, so delete removes it.
		Ui.onEdt(new Runnable() { public void run() { ae.delete.doClick(); } });
		// The former second sequence is left with no predecessor, and its fixed end time is
		// expected to stretch its length from 800 to the full 1500.
		assertNull(ae.sequence.prevSeq);
		assertEquals(1500, ae.sequence.forMillis);
		Ui.cancellingQuit(new Runnable() { public void run()
		{	Ui.onEdt(new Runnable() { public void run() { ae.actionPerformed(new java.awt.event.ActionEvent(ae, 0, "Quit")); } });
		} });
	}

	@Test public void animationSaveErrorsReachTheUser() throws Exception
	{	final AnimationEditor ae = new Editor(null, null, new AnimationEditor(Ui.newCartoon().cartoon, null)).animationEditor;
		Ui.chooseFile(new File(Files.createTempDirectory("seq.d").toFile(), "walk.seq"));
		Ui.answering("OK", new Runnable() { public void run() { Ui.onEdt(new Runnable() { public void run()
		{	ae.actionPerformed(new java.awt.event.ActionEvent(ae, 0, "Save Animation"));
		} }); } });
	}

	@Test public void anAnimationIsNamedByItsFileWithoutTheSuffix() throws Exception
	{	Cartoon c = new Cartoon(null);
		// getName is expected to drop both the directories and the .seq suffix, and to return a
		// name without a dot unchanged.
		assertEquals("walk", new CartoonAnimation(10, new Sequence(), c, File.separator + "x" + File.separator + "walk.seq").getName());
		assertEquals("abc", new CartoonAnimation(10, new Sequence(), c, "abc").getName());
	}

	@Test public void saveAsWritesASequenceThatReopensTheSame() throws Exception
	{	final AnimationEditor ae = new Editor(null, null, new AnimationEditor(movingSquare().cartoon, null)).animationEditor;
		// The sequence gets an end phase and a second sequence, so the round trip checks a chain
		// of two and not a lone default.
		ae.sequence.end = 1;
		ae.sequence.add(new Sequence());
		File dir = Files.createTempDirectory("seq.d").toFile();
		// The chosen name ends in .txt, but the save is expected to land on walk.seq in the same
		// directory and to set fileName to that path.
		Ui.chooseFile(new File(dir, "walk.txt"));
		Ui.onEdt(new Runnable() { public void run() { ae.actionPerformed(new java.awt.event.ActionEvent(ae, 0, "Save Animation As")); } });
		File saved = new File(dir, "walk.seq");
		assertEquals(saved.getPath(), ae.fileName);
		Editor.openFile(saved);
		AnimationEditor back = ((Editor) WindowManager.frames.lastElement()).animationEditor;
		// The saved side is read from getRoot and its nextSeq, and the reopened editor's sequence
		// is expected to be the first of the chain.
		assertEquals(ae.sequence.getRoot().toString(), back.sequence.toString());
		assertEquals(ae.sequence.getRoot().nextSeq.toString(), back.sequence.nextSeq.toString());
	}

	@Test public void animatedGifHoldsEveryFrameWithItsDelay() throws Exception
	{	CartoonAnimation a = animation(movingSquare().cartoon);
		File f = root();
		GifAnimationExport gif = new GifAnimationExport();
		gif.grays.setSelected(true);
		gif.loopForever.setSelected(true);
		// Every export call in these tests expects null on success.
		assertNull(gif.export(a, null));
		ImageReader r = (ImageReader) ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(f));
		// Passing true lets the reader scan the whole file, so getNumImages returns the actual
		// frame count.
		int frames = r.getNumImages(true), delays = 0;
		for (int i = 0; i < frames; i++)
		{	IIOMetadataNode root = (IIOMetadataNode) r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			// The GIF delayTime is in hundredths of a second, so the 500 ms animation must add up
			// to 50, however many frames it is split into.
			delays += Integer.parseInt(((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
		}
		assertTrue(frames > 1);
		assertEquals(50, delays);
		BufferedImage first = r.read(0);
		assertEquals(a.getWidth(), first.getWidth());
		int[] expected = frame(a, 0);
		// Only the low (blue) byte is compared, with a tolerance of 40 for the gray conversion and
		// the palette.
		assertEquals(first.getRGB(80, 100) & 0xff, (expected[100 * a.getWidth() + 80] & 0xff), 40);
	}

	@Test public void minimalBoundingPlacesEachChangeAtItsFramesOffset() throws Exception
	{	net.jmge.gif.Gif89Encoder gif = new net.jmge.gif.Gif89Encoder(new java.awt.image.IndexColorModel(8, 2, new byte[2], new byte[2], new byte[2]));
		gif.addFrame(new net.jmge.gif.IndexGif89Frame(4, 4, new byte[16]));
		byte[] changed = new byte[16];
		changed[1 + 1 * 4] = 1;
		net.jmge.gif.IndexGif89Frame offset = new net.jmge.gif.IndexGif89Frame(4, 4, changed);
		offset.setPosition(new java.awt.Point(2, 2));
		gif.addFrame(offset);
		net.jmge.gif.Gif89Frame update = GifMBCompressor.compress(gif).getFrameAt(1);
		// The compressed update is expected to be cut down to that one pixel at (2 + 1, 2 + 1) =
		// (3, 3), 1 wide.
		assertEquals(new java.awt.Point(3, 3), update.getPosition(null));
		assertEquals(1, update.getWidth());
	}

	@Test public void anOptimizedPaletteOfEightKeepsTheCartoonsColors() throws Exception
	{	CartoonEditor ce = movingSquare();
		((Curve) ce.obj[0][1].getObject()).fill = java.awt.Color.red;
		((Curve) ce.obj[1][1].getObject()).fill = java.awt.Color.blue;
		CartoonAnimation a = animation(ce.cartoon);
		File f = root();
		GifAnimationExport gif = new GifAnimationExport();
		// Only 8 colours are allowed, yet red from phase 1 and blue from phase 2 must both
		// survive, along with the black and white checked below.
		gif.colorSlider.setValue(8);
		assertNull(gif.export(a, null));
		ImageReader r = (ImageReader) ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(f));
		BufferedImage first = r.read(0);
		assertEquals(0xffff0000, first.getRGB(60, 100));
		assertEquals(0xff000000, first.getRGB(10, 100));
		assertEquals(0xffffffff, first.getRGB(200, 300));
		java.awt.image.IndexColorModel palette = (java.awt.image.IndexColorModel) first.getColorModel();
		// getDataElements picks the palette index closest to pure blue, which must map back to
		// exactly blue even though frame 0 shows only the red square.
		assertEquals(0xff0000ff, palette.getRGB(((byte[]) palette.getDataElements(0xff0000ff, null))[0] & 0xff));
	}

	@Test public void aLongAnimationsWhitePageStaysWhiteInTheOptimizedPalette() throws Exception
	{	BufferedImage page = new BufferedImage(500, 350, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = page.getGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, 500, 350);
		g.setColor(java.awt.Color.red);
		g.fillRect(50, 50, 40, 40);
		ColorReducer reducer = new ColorReducer();
		// Sixty identical frames weight the colour counts heavily toward white, and the small 40 x
		// 40 red square must still get an exact entry among the 8.
		for (int frame = 0; frame < 60; frame++) reducer.addImage(page);
		reducer.reduceTo(8, null);
		java.awt.image.IndexColorModel palette = reducer.getIndexColorModel();
		int[] rgb = new int[palette.getMapSize()];
		palette.getRGBs(rgb);
		assertTrue(java.util.Arrays.stream(rgb).anyMatch(c -> c == 0xffffffff));
		assertTrue(java.util.Arrays.stream(rgb).anyMatch(c -> c == 0xffff0000));
	}

	@Test public void framesAreWrittenInEveryFormat() throws Exception
	{	CartoonAnimation a = animation(movingSquare().cartoon);
		FrameAnimationExport panel = new FrameAnimationExport();
		javax.swing.JRadioButton[] types = {panel.jpg, panel.gif, panel.bmp, panel.pict, panel.psd};
		String[] suffix = {".jpg", ".gif", ".bmp", ".pict", ".psd"};
		// Files are named base + frame number + suffix, numbered from 1. Pixels are compared
		// exactly only from index 2 on (bmp, pict, psd), because jpg is lossy and gif is limited
		// to a palette.
		for (int t = 0; t < types.length; t++)
		{	File f = root();
			types[t].setSelected(true);
			assertNull(panel.export(a, null));
			for (int i = 1; i <= a.getFrameCount(); i++)
			{	BufferedImage bi = ImageIO.read(new File(f.getPath() + i + suffix[t]));
				assertEquals(a.getWidth(), bi.getWidth());
				if (t >= 2) assertArrayEquals(frame(a, i - 1), bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth()));
			}
		}
	}

	@Test public void moviesHoldEveryFrameItsDurationAndTheSoundtrack() throws Exception
	{	CartoonAnimation a = animation(movingSquare().cartoon);
		MovieAnimationExport panel = new MovieAnimationExport();
		ProgressMonitor monitor = new ProgressMonitor("Export", 0, 100);
		File f = root();
		assertNull(panel.export(a, monitor));
		// The file is read back through the quicktime classes; its type code is asserted as given
		// and is expected to change after .AVI is chosen.
		Movie movie = ((MoviePlayer) QTFactory.makeDrawable(new QTFile(f))).getMovie();
		assertEquals(0x4d6f6f56, movie.type);
		Media video = ((Track) movie.tracks.get(0)).media;
		assertEquals(a.getFrameCount(), video.samples.size());
		for (int i = 0; i < a.getFrameCount(); i++)
		{	Media.Sample s = (Media.Sample) video.samples.get(i);
			// Each sample must last as long as its frame in the video track's time scale, but
			// never less than 1, so even a very short frame keeps a duration.
			assertEquals(Math.max(1, a.getFrameLength(i, video.timeScale)), s.durationPerSample);
			assertEquals(a.getWidth(), ((ImageDescription) s.description).width);
			int[] pixels = new int[s.data.length / 4];
			// ByteBuffer reads big-endian by default. Alpha is forced to 0xff because getRGB on a
			// TYPE_INT_RGB image always reports an opaque alpha.
			ByteBuffer.wrap(s.data).asIntBuffer().get(pixels);
			int[] expected = frame(a, i);
			for (int k = 0; k < pixels.length; k++) pixels[k] |= 0xff000000;
			assertArrayEquals(expected, pixels);
		}
		byte[] sound = new byte[16000];
		for (int i = 0; i < sound.length; i++) sound[i] = (byte) (i * 7);
		File aiff = File.createTempFile("sound", ".aiff");
		// 16000 bytes of 16-bit stereo take 4 bytes per sample frame, so the stream is declared as
		// 4000 frames at 8000 Hz.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), new AudioFormat(8000f, 16, 2, true, true), 4000), AudioFileFormat.Type.AIFF, aiff);
		Ui.chooseFile(aiff);
		Ui.find(panel, "Change Soundtrack").doClick();
		// The AIFF is chosen first and null second; the track check below expects the null choice
		// to keep the AIFF as the soundtrack.
		Ui.chooseFile(null);
		Ui.find(panel, "Change Soundtrack").doClick();
		Ui.find(panel, ".AVI").doClick();
		f = root();
		assertNull(panel.export(a, monitor));
		movie = ((MoviePlayer) QTFactory.makeDrawable(new QTFile(f))).getMovie();
		assertEquals(0x56665720, movie.type);
		// Track 1 must hold the sound as a single sample with the raw bytes and all 4000 sample
		// frames.
		Media.Sample s = (Media.Sample) ((Track) movie.tracks.get(1)).media.samples.get(0);
		assertArrayEquals(sound, s.data);
		assertEquals(4000, s.numberOfSamples);
		root();
		// The monitor is aborted before the export starts, so the export must return the cancel
		// message instead of null.
		monitor.abort();
		assertEquals("User cancelled.", panel.export(a, monitor));
	}
}
