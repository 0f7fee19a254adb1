import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
* A simple JComponent that creates a preview for an Image
* the constructor that allows you to specify how big the
* component is always tries to scale the image at the same
* time, so there no squishing of one dimension of the image
* but no cutting it off too.
*/
class PreviewCanvas extends JPanel
{

    /**
    * The image to display.
    */
    private Image i = null;
    
    /**
    * The size of the preview canvas.
    */
    private int mWidth, mHeight;
    
    /**
    * Whether or not the dimension of the scaled image has been computed yet.
    */
    private boolean readjust = true;
    /**
    * The dimensions of the scaled image. (Automatically keeps same ratio of height and width as the
    * original image).
    */
    private Dimension d = null;
    
    /**
    * Whether the image is tiled over the whole canvas.
    */
    private boolean fill;
    
    /**
    * Creates a new instance of the canvas. Sets a preferred size for the canvas.
    *
    * @param maxWidth the maximum width of the canvas
    * @param maxHeight the maximum height of the canvas
    * @param fillAll whether to tile the image over the whole canvas
    */
    public PreviewCanvas(int maxWidth, int maxHeight, boolean fillAll) {
        mWidth = maxWidth;
        mHeight = maxHeight;
        setPreferredSize(new Dimension(mWidth, mHeight));
        fill = fillAll;
    }
    
    /**
    * @return the width of the image. the real width of the image, not of the canvas.
    */
    public int getImageWidth() {
        if(i == null)
            return 0;
        // Image reports -1 while its size is not yet known, so 0 is returned until it is.
        if(i.getWidth(null) != -1)
            return i.getWidth(null);
        return 0;
    }

    /**
    * @return the height of the image. the real height of the image, not of the canvas.
    */
    public int getImageHeight() {
        if(i == null)
            return 0;
        if (i.getHeight(null) != -1)
            return i.getHeight(null);
        return 0;
    }
    
    /**
    * Sets the image for the canvas to display. Calls readjust, because
    * the dimensions of the image have changed (and therefore the 
    * size and ratio of the scaled version)
    *
    * @param i the image to display on the canvas. null is ignored.
    */
    public void setImage(Image i) {
        if(i == null)
            return;
        this.i = i;
        readjust();
    }

    /**
    * Readjusts the scaled dimensions of the image. Compares the
    * dimensions of the image with the maximum sizes allotted.
    * The smallest ratio of the images' width and height fits
    * to the canvas is the ratio chosen to use and stored.
    */
    public void readjust() {
        if(i == null) {
            d = null;
            return;
        }
        int w = i.getWidth(null);
        int h = i.getHeight(null);
        if((w != -1) && (h != -1)) {
            // Images that already fit are shown at their own size and never enlarged.
            if((w <= mWidth) && (h <= mHeight)) {
                d = new Dimension(w,h);
            } else {
                double prop;
                // The larger overshoot ratio decides the scale so both sides fit. E.g. a 400x100
                // image on a 200x200 canvas gives prop 2 and 200x50.
                if(((double)w/mWidth) > ((double)h/mHeight)) {
                    prop = (double)w / (double)mWidth;
                } else {
                    prop = (double)h / (double)mHeight;
                }
                d = new Dimension((int)(w/prop), (int)(h/prop));
            }
            repaint();
        } else {
            // The size is not known yet, so d stays null and paint retries the computation later.
            d = null;
        }
    }
    
    /**
    * Paints the canvas. Computes the scaled size of the canvas if necessary
    * first. Creates a black border around the image, and the canvas
    * appears around this drawn image.
    */
    public void paint(Graphics g) {
        super.paint(g);
	    
	    // Retries sizing here because the image may have finished loading since setImage.
	    if(d == null)
	        readjust();
		
	    if(d != null)
	    {
            	if(fill && i instanceof BufferedImage && g instanceof Graphics2D)
            	{
            	    // The anchor rectangle has the scaled size, so each tile is the scaled image.
            	    TexturePaint tp = new TexturePaint((BufferedImage)i, new Rectangle(0,0,d.width,d.height));
            	    
            	    ((Graphics2D)g).setPaint(tp);
            	    
            	    Rectangle bounds = new Rectangle(0,0,getWidth(),getHeight());
            	    ((Graphics2D)g).fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
            	    
            	    g.setColor(Color.black);
                	    // drawRect covers width+1 pixels, so one is taken off to keep the border
                	    // inside the canvas.
                	    g.drawRect(bounds.x,bounds.y,bounds.width-1,bounds.height-1);
                	} else {
                	    // Centred. E.g. canvas width 200 and scaled width 50 give x = 75.
                	    g.drawImage(i, (mWidth-d.width)/2, (mHeight-d.height)/2, d.width, d.height, null, null);
                	    
                	    /**
                	    * The centered position of the image;
                	    * if the scaled value of the image is larger than the maximum dimension
                	    * it is indicated by making the rectangle's upper left corner 0, and
                	    * its dimension one less than the max.
                	    */
                	    g.setColor(Color.black);
                	    int x = 0, y = 0, w, h;
                	    // A scaled side that fills the canvas gets its border at the canvas edge,
                	    // shortened by one pixel so it stays visible.
                	    if(d.width >= mWidth) {
                    		w = mWidth-1;
                	    } else {
                    		x = (mWidth-d.width)/2;
                    		w = d.width;
                	    }
                	    if(d.height >= mHeight) {
                    		h = mHeight-1;
                	    } else {
                    		y = (mHeight-d.height)/2;
                    		h = d.height;
                	    }
                	    g.drawRect(x,y,w,h);
                	}
		}
	}
}
