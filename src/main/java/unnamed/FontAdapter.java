/*
 * Wraps a MIDP Font so height and string widths can be measured through ConfigReader; every method
 * forwards directly to the wrapped font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** 
 * Adapts a MIDP font to the font interface.
 */

public class FontAdapter implements ConfigReader {

    Font font;

    public FontAdapter(Font font) {
        this.font = font;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public Font getFont() {
        return font;
    }

    public int substringWidth(String text, int start, int length) {
        return font.substringWidth(text, start, length);
    }
}
