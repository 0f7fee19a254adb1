/*
 * Shrinks an animated GIF by replacing each frame after the first with the smallest rectangle of
 * pixels that differ from the composite image built from all earlier frames. It tracks a byte
 * canvas as large as the farthest frame edge and writes each frame's changes into it. When a frame
 * changes nothing, its delay is added to the last emitted frame instead. Only IndexGif89Frame
 * frames are accepted; any other frame type raises an exception.
 */
import java.awt.Point;

import net.jmge.gif.Gif89Encoder;
import net.jmge.gif.IndexGif89Frame;

public class GifMBCompressor
{
    public static Gif89Encoder compress( Gif89Encoder gif ) throws Exception
    {
        Gif89Encoder compressed = new Gif89Encoder( gif );
        
        // calculate width and height of entire gif
        int width = 0;
        int height = 0;
        // The canvas reaches the far edge of the farthest frame, offsets included.
        for ( int i = 0; i < gif.getFrameCount(); i++ )
        {
            if ( !(gif.getFrameAt( i ) instanceof IndexGif89Frame) )
                throw new Exception( "This version of Minimal Bounding compression only supports " +
                    "IndexGif89Frames." );
            // For example, a 10-pixel-wide frame placed at x = 5 makes the canvas at least 15
            // pixels wide.
            width = Math.max( width, gif.getFrameAt(i).getPosition(null).x + gif.getFrameAt(i).getWidth() );
            height = Math.max( height, gif.getFrameAt(i).getPosition(null).y + gif.getFrameAt(i).getHeight() );
        }
        
        byte[] image = new byte[width * height];
        IndexGif89Frame frame, prevFrame;
        
        //first frame is always a special case, since it will always reference an image.
        frame = (IndexGif89Frame) gif.getFrameAt( 0 );
        prevFrame = frame;
        byte[] pixels = (byte[]) frame.getPixelSource();
        Point pos = new Point( );
        
        //paint the frame onto the previous image
        for ( int i = 0; i < frame.getHeight(); i++ )
        {
            // Copies the first frame row by row into the canvas at its own offset. Each source row
            // starts at i*frameWidth, and each canvas row starts at (row + y offset) * canvas
            // width.
            System.arraycopy( pixels, i*frame.getWidth(), image,
                ( i + frame.getPosition(pos).y)*width + frame.getPosition(pos).x, frame.getWidth() );
        }
        
        //add it to the Encoder
        compressed.addFrame( frame );
        
        // remaining frames
        for ( int i = 1; i < gif.getFrameCount(); i++ )
        {
            frame = (IndexGif89Frame) gif.getFrameAt( i );
            pixels = (byte[]) frame.getPixelSource();
            
            int frameWidth = frame.getWidth();
            int frameHeight = frame.getHeight();
            pos = frame.getPosition( pos );
            // The bounds start out of range: left and top above any valid index, right and bottom
            // at -1. This way the first differing pixel sets all four.
            int left = frameWidth + 1;
            int top = frameHeight + 1;
            int right = -1;
            int bottom = -1;
            
            for ( int y = 0; y < frameHeight; y++)
            {
                for ( int x = 0; x < frameWidth; x++)
                {
                    // Each differing pixel is also written into the canvas, so the next frame is
                    // compared against the picture as shown so far.
                    if ( image[pos.x+x+(pos.y+y)*width] != pixels[x+y*frameWidth] )
                    {
                        left = Math.min( left, x );
                        top = Math.min( top, y );
                        right = Math.max( right, x );
                        bottom = Math.max( bottom, y );
                        image[pos.x+x+(pos.y+y)*width] = pixels[x+y*frameWidth];
                    }
                }
            }
            
            
            // Example: changes at (3,2) and (7,5) produce a 5×4 frame placed at (3,2) from the
            // frame's own position.
            if ( right != -1 )
            {
                // create another frame
                int newWidth = right-left+1;
                int newHeight = bottom-top+1;
                byte[] newData = new byte[newWidth*newHeight];
                for ( int y = top; y <= bottom; y++ )
                {
                    for ( int x = left; x <= right; x++ )
                    {
                        newData[x-left+(y-top)*newWidth] = pixels[x+y*frameWidth];
                    }
                }
                IndexGif89Frame newFrame =
                    new IndexGif89Frame( newWidth, newHeight, newData );
                // The crop offset is relative to the source frame, so the frame's own position is
                // added to place it on the canvas.
                newFrame.setPosition( new Point( pos.x + left, pos.y + top ) );
                
                newFrame.setDelay( frame.getDelay() );
                compressed.addFrame( newFrame );
                prevFrame = newFrame;
            }
            else
            {
                // no change, just increase delay and continue
                int delay = frame.getDelay();
                // For example, if a frame with delay 10 is followed by an identical frame with
                // delay 10, no frame is added and the earlier frame's delay becomes 20.
                prevFrame.setDelay( delay + prevFrame.getDelay() );
            }
        }
        return compressed;
    }
}
