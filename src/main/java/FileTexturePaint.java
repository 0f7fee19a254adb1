import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/** Provides a unique TexturePaint that contains information about what file this
 texture paint is from.
*/

public class FileTexturePaint extends TexturePaint
{
	private String fileName;

	public FileTexturePaint(BufferedImage txtr, Rectangle2D anchor)
	{
		super(txtr, anchor);
	}

	public FileTexturePaint(Color c)
	{
		// A 2x2 tile of one colour, so the paint fills with that colour alone.
		super(bufferedImageFromColor(c), new Rectangle(0,0,2,2));
	}


	public static BufferedImage bufferedImageFromColor(Color c)
	{

		BufferedImage i = new BufferedImage(2,2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)i.getGraphics();

		g.setColor(c);
		g.fillRect(0,0,2,2);

		return i;
	}

	public static FileTexturePaint fromFile(String s)
		throws Exception
	{
		// An empty or null name returns null rather than throwing.
		if(s==null || s.equals(""))
			return null;

		Image i = Cartoon.loadImage(s, null, false, null);
		if(i==null) throw new Exception("The image could not be loaded.");
		BufferedImage bi;

		if(i instanceof BufferedImage)
			bi = (BufferedImage)i;
		else
		{
			// Any image type that is not buffered is copied into an ARGB buffer.
			bi = new BufferedImage(i.getWidth(null), i.getHeight(null),
									BufferedImage.TYPE_INT_ARGB);
			((Graphics2D) bi.getGraphics()).drawImage(i, 0,0,null);
			i.flush();
		}

		// The anchor starts at the origin at the image's own size, so tiles repeat at native
		// resolution.
		FileTexturePaint ftp = new FileTexturePaint(bi,new Rectangle(
							bi.getWidth(), bi.getHeight()));
		ftp.fileName = s;

		return ftp;

	}

	/** Return the name of the file this texture paint came from,
		or null when it was made from a color.
	*/

	public String getName()
	{
		return fileName;
	}
}
