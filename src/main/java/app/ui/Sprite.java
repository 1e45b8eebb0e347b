package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	/**
	 * Creates a new Sprite from a region of this sprite's image.
	 * @param startX the left edge of the region
	 * @param startY the top edge of the region
	 * @param width the width of the region
	 * @param height the height of the region
	 */
	public Sprite subImage(int startX, int startY, int width, int height)
	{
		// The region is copied into a new mutable image of the requested size. The source is drawn
		// at (-startX, -startY) so the region's corner lands at the origin.
		// A local Graphics is used, so this sprite keeps its own graphics for getGraphics and fill.
		Image v = Image.createImage(width, height);
		Graphics g = v.getGraphics();
		g.drawImage(image, -startX, -startY, Graphics.TOP | Graphics.LEFT);
		System.gc();
		return new Sprite(v);
	}

	
	Image image;
	Graphics graphics;
	int state;
	
	/**
	 * Draw a sprite
	 * @param g the graphics area to draw into
	 * @param xSrc the X location of the sprite
	 * @param ySrc the Y location fo the sprite
	 */
	public void draw(Graphics g, int xSrc, int ySrc)
	{
		g.drawImage(image, xSrc, ySrc, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Creates a new empty sprite image of the given size.
	 * @param cx the width
	 * @param cy the height
	 */
	public Sprite(int cx, int cy, boolean created)
	{
		image = Image.createImage(cx, cy);
		graphics = image.getGraphics();
	}
	
	/**
	 * Creates a new sprite image of the given size filled with the given color.
	 * @param cx the width
	 * @param cy the height
	 * @param color the fill color
	 */
	public Sprite(int cx, int cy, int color)
	{
		image = Image.createImage(cx, cy);
		graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, cx, cy);
	}

	
	
	/**
	 * Creates a new sprite from an existing image.
	 * Internal use only.
	 * @param v the Image to create the sprite from.
	 */
	protected Sprite(Image v)
	{
		image = v;
		// This throws IllegalStateException if v is immutable, because only mutable images provide
		// a Graphics.
		graphics = image.getGraphics();
	}

	
	/**
	 * Creates a new sprite image using the given resource name.  The image data
	 * is copied into a new mutable image.
	 * @param strName the resource name to load the image from
	 */
	public Sprite(String strName)
	{
		try
		{
			System.gc();
			Image v = Image.createImage("/"+strName);
			// The immutable resource is copied onto a mutable image of the same size so that it
			// can be drawn on through graphics and fill.
			image = Image.createImage(v.getWidth(), v.getHeight());
			graphics = image.getGraphics();
			graphics.drawImage(v, 0, 0, 0);
			v = null;
			System.gc();
		}
		catch (Exception e)
		{
			// On a load failure image stays null, and draw, getWidth and getHeight then throw.
			System.out.println(e.toString());
		}
	}

	
	
	/**
	 * Creates a new sprite image using the given resource name.  The image data
	 * will get loaded as-is.
	 * @param strName the resource name  to load the image from
	 * @param b a dummy value to differentiate between constructors
	 */
	public Sprite(String strName, boolean b)
	{
		try
		{
			// Because this image is immutable, getGraphics throws and the catch leaves graphics
			// null; draw still works, but fill does not.
			image = Image.createImage("/"+strName);
			graphics = image.getGraphics();
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * getPixels - not supported, always returns null.
	 */
	public short[] getPixels()
	{
return null;
	}
	
	
	/***
	 * setPixels - doesn't do anything yet.
	 * @param value
	 */
	public void setPixels(short value[])
	{
	}
	
	/** 
	 * Get the graphics context of the image.
	 * 
	 */ 
	public Graphics getGraphics()
	{
		return graphics;
	}
	
	

	public void copyFrom(SpriteImage source, short[] pixels)
	{
		// The image and its graphics are taken from source; pixels is ignored.
		image = source.image;
		graphics = source.graphics;
	}
	

	/** Returns the raw image implementation
	 */
	public Image getImage()
	{
		return image;
	}
	
	/** Fills the whole image with the given color, using
	 * getGraphics().setColor() and getGraphics().fillRect()
	 */
	public void fill(int theColor)
	{
		graphics.setColor(theColor);
		// This fills the whole current image, but it relies on graphics still belonging to that
		// image.
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
	}
	
	public int getHeight()
	{
		return image.getHeight();
	}
	
	public int getWidth()
	{
		return image.getWidth();
	}
	
}
