package unnamed;

/**
 * A font, measured in pixels.
 *
 */

public interface ConfigReader {
    /**
     * Height of a line of text in this font.
     */
    public int getHeight();

    public int stringWidth(String text);

    /**
     * Width of length characters of text, starting at index start.
     */
    public int substringWidth(String text, int start, int length);


}
