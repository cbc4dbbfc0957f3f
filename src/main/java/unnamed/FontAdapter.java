package unnamed;

import javax.microedition.lcdui.Font;

/** 
 * Font adapter for a config reader.
 */

public class FontAdapter implements ConfigReader {

    Font font;

    public FontAdapter(Font font) {
        this.font = font;
    }

    /**
     * Returns the font height in pixels, not a count of entries.
     */
    public int getCount() {
        return font.getHeight();
    }

    /**
     * The key is measured as text: the result is its width in pixels in this font.
     */
    public int getIntValue(String key) {
        return font.stringWidth(key);
    }

    public Font getFont() {
        return font;
    }

    /**
     * Width in pixels of length characters of key, starting at index start.
     */
    public int getBoundedValue(String key, int start, int length) {
        return font.substringWidth(key, start, length);
    }
}
