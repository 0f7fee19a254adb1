/*
 * Turns a Cartoon and its chain of Sequences into a frame-by-frame Animation for export at a set
 * frames per second. The frame count and frame lengths are derived from the total time in
 * milliseconds. paint turns a frame number into a time, finds the sequence running at that time,
 * and draws the cartoon under an identity transform at that sequence's progress fraction. After
 * abortExport, the frame count is zero and paint returns no rectangles. A static buffer image is
 * shared by all instances and only ever grows.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Animation of a Cartoon
 */
public class CartoonAnimation extends Animation {
	// use this buffer instead of constantly declaring new ones
	static BufferedImage buffer;
	
	Cartoon cartoon;
	Sequence sequence;
	int fps;
	boolean abort = false;
   String name;
   long totalTime = 0, currentTime;

   /**
    * The buffer grows to the larger of its old and requested sizes: 400x300 followed by 200x500
    * gives 400x500. It is first made as TYPE_INT_ARGB, and any regrown buffer is TYPE_INT_RGB.
    */
   public static Image getBuffer(Dimension d) {
   	if (buffer == null) {
   		buffer = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
   	} else {
   		if (buffer.getWidth() < d.width || buffer.getHeight() < d.height) {
   			int oldWidth = buffer.getWidth();
   			int oldHeight = buffer.getHeight();
   			buffer.flush();
   			buffer = new BufferedImage( Math.max(oldWidth, d.width),
   				Math.max(oldHeight, d.height), BufferedImage.TYPE_INT_RGB);
   		}
   	}
   	return buffer;
   }   
   
   public Cartoon getCartoon() {
   	return cartoon;
   }
   
	public CartoonAnimation(int fps, Sequence seq, Cartoon cartoon, String name) {
		// start from the first sequence in the chain
		Sequence s;
		// Walks prevSeq back to the head of the chain, and getRoot is then taken from that head.
		for (s = seq; s.prevSeq != null; s = s.prevSeq) {}

		this.cartoon = cartoon;
      sequence = s.getRoot();
		this.fps = fps;
      this.name = name;
      // The total time comes from the sequence passed in, not from the head found above.
      totalTime = seq.getTotalTime();
	}

	public void abortExport() {
		abort = true;
	}

	public int getWidth() { return cartoon.size.width; }
	public int getHeight() { return cartoon.size.height; }
   public String getName() {
      // A null name is replaced permanently, so later calls see "Untitled".
      if (name == null) name = "Untitled";
      String n = name;
      // Strips the ".seq" suffix and any directory parts, so "shows/walk.seq" with '/' as
      // separator becomes "walk".
      if (n.endsWith(".seq")) {
         n = n.substring(0, n.length()-4);
      }
      while (n.indexOf(File.separatorChar) >= 0) {
         n = n.substring(n.indexOf(File.separatorChar)+1);
      }

      // The literal text "null" is also shown as untitled.
      if (n.equals("null")) return "Untitled";
      
      return n; }
	public int getFrameCount() {
		if (abort) return 0;
      // Example: 12 fps and 2500 ms give 12 * 2500 / 1000 = 30, plus 1, for 31 frames.
      return (int)(fps * sequence.getTotalTime() / 1000) + 1;
	}
	public int getFrameLength(int which, int denominator) {
      // Frame boundaries fall at which * denominator / fps units. With fps 12 and denominator 600,
      // each frame is 50 units. With 31 frames and 2500 ms, frame 29 starts at 1450 and is
      // stretched to end at 1500. The last frame, 30, has length 0.
      int prevFrameEndingTime = (int)(which * ((float)denominator / fps));
      if (which == getFrameCount()-2) {
         long scaledTotalTime = totalTime * denominator / 1000;
         return (int)(scaledTotalTime - prevFrameEndingTime);
      } else if (which == getFrameCount()-1) {
         return 0;
      } else {
         int thisFrameEndingTime = (int)((which+1) * ((float)denominator / fps));
         return thisFrameEndingTime - prevFrameEndingTime;
      }
   }
	public int getPreferredTimeScale() { return fps; }
   
   private void setCurrentFrame(int f) {
      // The last frame is pinned to the total time, so the final pose is shown exactly.
      if (f >= getFrameCount() - 1) {
         currentTime = totalTime;
      } else {
         // Example: at 12 fps, frame 6 maps to 1000 * 6 / 12 = 500 ms.
         currentTime = 1000 * f / fps;
      }
   }
   
   private Rectangle[] mostRecent = null;
   private Rectangle bounds;

   private static final Rectangle[] emptyArray = new Rectangle[0];
   
   
	public Rectangle[] paint(Graphics g, int frame) {
		if (abort) return emptyArray;
      
      setCurrentFrame(frame);
      
      if (bounds == null) {
         bounds = new Rectangle(0, 0, cartoon.size.width, cartoon.size.height);
      }
   
      Sequence s = sequence.getSequenceAtTime(currentTime);
      // Progress within the current sequence, clamped to 1 on the next line.
      float percent = (float) (currentTime - s.getPrevTime()) / s.forMillis;

      percent = Math.min(1.0f, percent);  // pause at the end of this sequence.

      // draw frame
      AffineTransform oldTransform = cartoon.transform;
      // The cartoon's own transform is swapped out while drawing and put back before the method
      // returns.
      cartoon.transform = Cartoon.identity_transform;
      Rectangle[] current = cartoon.paint(g, s.begin, s.end, percent, null, false, null);
      // forcibly draw the entire thing
      if (currentTime >= 0) {
         Rectangle[] r = new Rectangle[1];
         r[0] = new Rectangle(0,0,cartoon.size.width, cartoon.size.height);
         cartoon.transform = oldTransform;
         return r;
      }

      // calculate all areas of change
      if (mostRecent == null) {
         mostRecent = current;
         return current; 
      } else {
         Rectangle[] changed = new Rectangle[current.length];  
         for (int i = 0; i < current.length; i++) {
            // Each changed area is the union of an object's old and new rectangles, grown by one
            // pixel on every side and clipped to the cartoon's bounds.
            changed[i] = current[i].union(mostRecent[i]);   // find the union of the two
            changed[i].x--;
            changed[i].y--;
            changed[i].width += 2;
            changed[i].height += 2;
            changed[i] = bounds.intersection(changed[i]); // make sure it don't get too huge
         }
         mostRecent = current;
         cartoon.transform = oldTransform;
         return changed;
      }
	}

   public boolean canAdjustFps() { return true; }
   public void setFps(int i) {
      fps = i;
   }
}
