/*
 * Loads images from resource paths and caches each one by name, returning them as Icon wrappers;
 * failed loads are cached too.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {
	
	private Hashtable cache;
	
	public ImageCache () {
		cache = new Hashtable();
	}
	
	public Icon getImage(String name) {
		Icon img = (Icon)cache.get(name);
		return (img == null) ? loadImage(name) : img;
	}
	
	// A failed load is cached as a wrapper around a null image
	private Icon loadImage(String name) {
		Image img = null;
		try {
			// Resource paths are absolute, so the name "a.png" loads "/a.png".
			img = Image.createImage("/" + name);
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		}
		ImageWrapper imgw = new ImageWrapper(img);
		cache.put(name, imgw);
		return imgw;
	}
}
