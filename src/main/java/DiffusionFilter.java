import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Random;

public class DiffusionFilter
{	class DitherChance
	{	int rgb;
		int red;
		int green;
		int blue;
		double odds;
	}
	DitherChance[] list;	// a list of all values in the color model,
							// along with their probabilities of use
	double standard;		// standardizing factor for probabilities
	boolean dither;		// whether or not dithering is to be performed

	/**
	 * Holds one entry per palette index, so the odds can be recomputed for each pixel.
	 */
	public DiffusionFilter(IndexColorModel model, double standard, boolean dither)
	{	this.standard = standard;
		this.dither = dither;
		list = new DitherChance[model.getMapSize()];
		for (int i = 0; i < model.getMapSize(); ++i)
		{	list[i] = new DitherChance();
			list[i].red = model.getRed(i);
			list[i].green = model.getGreen(i);
			list[i].blue = model.getBlue(i);
			list[i].rgb = model.getRGB(i);
		}
	}

	public void diffuse(BufferedImage bi, BufferedImage dest)
	{	if (!dither)
		{	for (int y = 0; y < bi.getHeight(); ++y)
			for (int x = 0; x < bi.getWidth(); ++x)
				dest.setRGB(x, y, bi.getRGB(x, y));
			return;
		}
		Random random = new Random();
		for (int y = 0; y < bi.getHeight(); ++y)
		for (int x = 0; x < bi.getWidth(); )
		{	int c = bi.getRGB(x, y);
			boolean done = false;
			// Splits the ARGB value into 0-255 channels. Alpha is ignored.
			int pRed = (c & 0xFF0000)/0x10000;
			int pGreen = (c & 0x00FF00)/0x100;
			int pBlue = (c & 0x0000FF)/0x1;
			double biggestOdd = 0.0;
			for (int k = 0; k < list.length; ++k)
			{	int error = ((list[k].red - pRed) * (list[k].red - pRed))
						+ ((list[k].green - pGreen) * (list[k].green - pGreen))
						+ ((list[k].blue - pBlue) * (list[k].blue - pBlue));
				// An exact palette match is written directly and ends the search.
				if (error == 0)
				{	dest.setRGB(x, y, list[k].rgb);
					done = true;
					k = list.length;
				} else
				{	list[k].odds = 1.0/error;
					if (list[k].odds > biggestOdd) biggestOdd = list[k].odds;
				}
			}
			if (!done)
			{	// eliminate some colors that are too unlikely, while
				// totalling up the total chance
				double totalOdds = 0.0;
				for (int j = 0; j < list.length; ++j)
				{	if (list[j].odds < biggestOdd/standard) list[j].odds = 0.0;
					totalOdds += list[j].odds;
				}
				// now spin the roulette wheel to find a likely color
				double r = random.nextDouble()*totalOdds;
				double min = 0.0;
				for (int j = 0; j < list.length; ++j)
				if (list[j].odds != 0.0)
				{	if (r <= list[j].odds + min)
					{	dest.setRGB(x, y, list[j].rgb);
						done = true;
						j = list.length;	// help end the loop
					} else min += list[j].odds;
				}
			}
			++x;
		}
	}
}
