/*
 * Adapts the MIDP lcdui Graphics to the Graphics2 interface, forwarding drawing, colour and clip
 * calls unchanged. The Graphics is kept in a static field, so building any instance redirects
 * every instance to the newest Graphics. Fonts cross the interface wrapped in FontAdapter. Text
 * and image anchors are translated from the interface's nibble encoding by toMidpAnchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsPainter implements Graphics2 {
	
	public static Graphics graphics;
	
	public GraphicsPainter(Graphics graphics) {
		GraphicsPainter.graphics = graphics;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);

	}

	public void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRect (int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawString(String str, int x, int y, int anchor) {
		graphics.drawString(str, x, y, toMidpAnchor(anchor));
	}

	public void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2,
													 int x3, int y3) {
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		
	}

	public int getClipHeight() {
		return graphics.getClipHeight();
	}

	public int getClipWidth() {
		return graphics.getClipWidth();
	}

	public ConfigReader getFont() {
		return new FontAdapter(graphics.getFont());
	}

	public void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);

	}

	public void setColor(int color) {
		graphics.setColor(color);
	}

	/**
	 * Only accepts fonts that are FontAdapter instances, such as those returned by getFont; any
	 * other ConfigReader fails the cast.
	 */
	public void setFont(ConfigReader font) {
		graphics.setFont(((FontAdapter) font).getFont());
	}

	/**
	 * Any exception while drawing, including a getImage result that is not an lcdui Image, is
	 * logged and the draw is skipped.
	 */
	public void drawImage(Icon image, int x, int y, int anchor) {
		try {
			graphics.drawImage ((Image) image.getImage(), x, y, toMidpAnchor(anchor));
		} catch (Exception e) {
			Logger.SILENT.log("Exception in drawing Image");
		}
	}

	public int getClipX() {
		return graphics.getClipX();
	}

	public int getClipY() {
		return graphics.getClipY();
	}
	
	// Low nibble: 0 left, 1 center, 2 right; high nibble: 0 top, 16 baseline, 32 bottom
	private int toMidpAnchor(int anchor) {
		int midpAnchor = 0;
		// A nibble value outside the listed cases adds no flag for that axis; for example, 0x21
		// becomes HCENTER | BOTTOM.
		switch (anchor & 0x0F) {
			case 0:
				midpAnchor |= Graphics.LEFT;
				break;
				
			case 1:
				midpAnchor |= Graphics.HCENTER;
				break;
				
			case 2:
				midpAnchor |= Graphics.RIGHT;
				break;
		}
		
		switch (anchor & 0xF0) {
			case 0:
				midpAnchor |= Graphics.TOP;
				break;
				
			case 16:
				midpAnchor |= Graphics.BASELINE;
				break;
				
			case 32:
				midpAnchor |= Graphics.BOTTOM;
				break;
		}
		return midpAnchor;
	}
	
}
