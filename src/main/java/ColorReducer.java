import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

public class ColorReducer {
  public ColorReducer() {
  }

  public ColorReducer(IndexColorModel icm) {
    for (int i = 0; i < icm.getMapSize(); i++) {
      addColor(icm.getRed(i), icm.getGreen(i), icm.getBlue(i));
    }
  }

  /**
   * Scratch buffer shared by all instances. It only grows, to 3 ints per pixel, so the lock is
   * the class, which is never replaced.
   */
  public static int[] scrapArray = new int[0];
  public void addImage(BufferedImage src) {
    synchronized(ColorReducer.class) {
      int w = src.getWidth();
      int h = src.getHeight();
      try {
        if (src.getType() == BufferedImage.TYPE_INT_RGB) {
          if (scrapArray.length < w*h*3) scrapArray = new int[w*h*3];
          scrapArray = src.getRaster().getPixels(0, 0, w, h, scrapArray);
        }
        throw new Exception("Must do manually.");
      } catch (Exception e) {
        if (scrapArray.length < w*h*3) scrapArray = new int[w*h*3];
        // Pixels are stored row by row. In a 4-wide image, column 1, row 2 starts at
        // (1 + 2*4)*3 = 27.
        for (int x=0; x<w; x++)
          for (int y=0; y<h; y++) {
            int px = src.getRGB(x,y);
            // Masking and dividing pulls out red, green and blue; alpha is dropped.
            scrapArray[(x+y*w)*3 + 0] = (px&0x00ff0000)/0x00010000;
            scrapArray[(x+y*w)*3 + 1] = (px&0x0000ff00)/0x00000100;
            scrapArray[(x+y*w)*3 + 2] = (px&0x000000ff)/0x00000001;
          }
        addColors(scrapArray, w*h);
      }
    }
  }
  /*
   * The form of the array is: r,g,b,r,g,b,r,g,b
   * the numEntries is the number of r,g,b triples
   * that are accounted for in the array. This can be:
   * WIDTH*HEIGHT.
   */
  private void addColors(int[] rgb, int numEntries) {
    for (int i = 0; i < numEntries; ++i) {
      addColor(rgb[i * 3 + 0], rgb[i * 3 + 1], rgb[i * 3 + 2]);
    }
  }


  private Octree root = new Octree(0, 255, 0, 255, 0, 255, 0, null);
  private void addColor(int r, int g, int b) {
    try {
      root.addColor(r, g, b);
    } catch (Exception ex) {
      // A color the tree rejects is logged and skipped, and the rest are still added.
      ex.printStackTrace();
    }
  }

  public void reduceTo(int amountColors, ProgressMonitor progress) throws Exception {
    root.reduceTo(amountColors, progress);
  }

  public IndexColorModel getIndexColorModel() {
    return root.getIndexColorModel();
  }

  public Color[] getColors() {
    return root.getColors();
  }
}
