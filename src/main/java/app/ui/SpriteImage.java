package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage {
	
	/**
	 * Create a new sprite image from a region of this image.
	 * @param startX
	 * @param startY
	 * @param width
	 * @param height
	 * @return a SpriteImage object containing the image data of the region.
	 */
	public SpriteImage subImage(int startX, int startY, int width, int height) {
		// The new image is mutable and exactly the region's size; drawing the source at the
		// negated offset places pixel (startX, startY) at (0, 0), and everything outside the
		// region is clipped away.
		Image v = Image.createImage(width, height);
		Graphics g = v.getGraphics();
		g.drawImage(image, -startX, -startY, Graphics.TOP | Graphics.LEFT);
		System.gc();
		return new SpriteImage(v);
	}
	
	Graphics graphics;
	public Image image;
	
	/**
	 * Wraps an existing image.
	 * @param image
	 */
	protected SpriteImage(Image image) {
		this.image = image;
		// getGraphics only works on mutable images, so passing an immutable image throws
		// IllegalStateException here.
		graphics = this.image.getGraphics();
	}

	/**
	 * Creates a new sprite image using the given resource name.  The image data
	 * is copied into a new mutable image.
	 * @param fileName
	 */
	public SpriteImage(String fileName) {
		try {
			System.gc();
			Image v = Image.createImage("/"+fileName);
			// The resource image is immutable, so it is copied onto a blank mutable image of the
			// same size so that callers can draw on it through graphics.
			image = Image.createImage(v.getWidth(), v.getHeight());
			graphics = image.getGraphics();
			graphics.drawImage(v, 0, 0, 0);
			v = null;
			System.gc();
		} catch (Exception e) {
			// On failure image and graphics stay null, and later use of this sprite image throws.
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Creates a new sprite image using the given resource name.  The image data
	 * will get loaded as-is.
	 * @param fileName
	 * @param doLoad - dummy value to differentiate between constructors.
	 */
	public SpriteImage(String fileName, boolean doLoad) {
		try {
			// This image is immutable, so getGraphics on the next line throws and is caught below,
			// leaving graphics null while image is set.
			image = Image.createImage("/"+fileName);
			graphics = image.getGraphics();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
}
