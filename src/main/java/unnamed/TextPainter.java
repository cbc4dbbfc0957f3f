package unnamed;

public class TextPainter {
	
	public static void drawCenteredText(Graphics2 g, int x, int y, int w, int h,
			DisplayScreen display, String text) {
		// Clears the whole box to black before drawing, so earlier content never shows behind the
		// icon and text.
		g.setColor(0);
		g.fillRect(x, y, w, h);
		Icon icon = display.getIcon("vtap_64x64.png");
		display.setFontIndex(1);
		int oldFontSize = Settings.INSTANCE.getInt("ui.font_size");
		ConfigReader oldFont = g.getFont();
		// The font size setting is forced to 3 only while the current font is fetched, then put back
		// along with the original font.
		Settings.INSTANCE.put("ui.font_size", "3");
		g.setFont(display.getCurrentFont());
		int padding = 30;
		g.setColor(0xffffff);
		// Total block height is icon, 30 px gap and the font's line height, so both pieces center
		// together in the box.
		int textHeight = icon.getHeight() + padding + g.getFont().getHeight();
		g.drawImage(icon, x + w / 2 - icon.getWidth() / 2, y + (h - textHeight) / 2,
					0);
		g.drawString(text, x + w / 2, y + (h + textHeight) / 2, 0x21);
		Settings.INSTANCE.put("ui.font_size", "" + oldFontSize);
		g.setFont(oldFont);
	}

}
