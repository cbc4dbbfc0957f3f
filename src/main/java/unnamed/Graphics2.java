package unnamed;

/**
 * This interface abstracts graphics functions.
 *
 */
public interface Graphics2 {
    /**
     * Set color.
     *
     * @param color color value.
     */
    void setColor(int color);

    /**
     * Get font.
     *
     * @return font.
     */
    ConfigReader getFont();
    
    /**
     * Set font.
     *
     * @param font The font to use.
     */
    void setFont(ConfigReader font);
    
    /**
     * Get clip x.
     *
     * @return clip x.
     */
    int getClipX();
    
    /**
     * Get clip y.
     *
     * @return clip y.
     */
    int getClipY();
    
    /**
     * Get clip height.
     *
     * @return clip height.
     */
    int getClipHeight();

    /**
     * Get clip width.
     *
     * @return clip width.
     */
    int getClipWidth();
    
   /**
    * Set clip rectangle.
    *
    * @param x x coordinate.
    * @param y y coordinate.
    * @param w width.
    * @param h height.
    */
    void setClip(int x, int y, int w, int h);
    
    /**
    * Fill rectangle.
    *
    * @param x x coordinate.
    * @param y y coordinate.
    * @param w width.
    * @param h height.
    */
    void fillRect(int x, int y, int w, int h);
    
   /**
    * Fill triangle.
    *
    * @param x1 x coordinate of 1st point.
    * @param y1 y coordinate of 1st point.
    * @param x2 x coordinate of 2nd point.
    * @param y2 y coordinate of 2nd point.
    * @param x3 x coordinate of 3rd point.
    * @param y3 y coordinate of 3rd point.
    */    
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
    
   /**
    * Draw rectangle.
    *
    * @param x x coordinate.
    * @param y y coordinate.
    * @param w width.
    * @param h height.
    */
    void drawRect(int x, int y, int w, int h);
    
   /**
    * Fill rounded rectangle.
    *
    * @param x x coordinate.
    * @param y y coordinate.
    * @param w width.
    * @param h height.
    * @param arcWidth arc width.
    * @param arcHeight arc height.
    */
    void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight);
    
    /**
    * Draw rounded rectangle.
    *
    * @param x x coordinate.
    * @param y y coordinate.
    * @param w width.
    * @param h height.
    * @param arcWidth arc width.
    * @param arcHeight arc height.
    */
    void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight);
    
    /**
    * Draw line.
    *
    * @param x1 x coordinate of 1st point.
    * @param y1 y coordinate of 1st point.
    * @param x2 x coordinate of 2nd point.
    * @param y2 y coordinate of 2nd point.
    */
    void drawLine(int x1, int y1, int x2, int y2);
    
    /**
     * Draw image.
     *
     * @param img Image to draw.
     * @param x x coordinate of the anchor point.
     * @param y y coordinate of the anchor point.
     * @param anchor The anchor position.
     */
    void drawImage(Icon img, int x, int y, int anchor);
    /**
     * Draw string.
     *
     * @param s String to draw.
     * @param x x coordinate of the anchor point.
     * @param y y coordinate of the anchor point.
     * @param anchor The anchor position.
     */    
    void drawString(String s, int x, int y, int anchor);
}
