/*
 * Stand-in for the com.sun.image.codec.jpeg codec, which no current Java has: the encoding
 * settings that JPEGImageEncoder passes on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{	float quality = 0.75f;

	/** quality runs from 0 to 1; the baseline flag has no counterpart in javax.imageio. */
	public void setQuality(float quality, boolean forceBaseline)
	{	this.quality = quality;
	}
}
