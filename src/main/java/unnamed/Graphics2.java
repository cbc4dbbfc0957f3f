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
     * Get width.
     *
     * @return width.
     */
    int getWidth();
    
    /**
     * Get height.
     *
     * @return height.
     */
    int getHeight();
    
    /**
     * Get color.
     *
     * @return color.
     */
    int getColor();

    /**
     * Get clip width.
     *
     * @return clip width.
     */
    int getClipWidth();
    
   /**
    * Clear rectangle.
    *
    * @param x x coordinate.
    * @param y y coordinate.
    * @param w width.
    * @param h height.
    */
    void clearRect(int x, int y, int w, int h);
    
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
    * Fill polygon.
    *
    * @param x1 x coordinate of 1st point.
    * @param y1 y coordinate of 1st point.
    * @param x2 x coordinate of 2nd point.
    * @param y2 y coordinate of 2nd point.
    * @param x3 x coordinate of 3rd point.
    * @param y3 y coordinate of 3rd point.
    */
    void fillPolygon(int x1, int y1, int x2, int y2, int x3, int y3);
    
    /**
    * Draw polygon.
    *
    * @param x1 x coordinate of 1st point.
    * @param y1 y coordinate of 1st point.
    * @param x2 x coordinate of 2nd point.
    * @param y2 y coordinate of 2nd point.
    * @param x3 x coordinate of 3rd point.
    * @param y3 y coordinate of 3rd point.
    */
    void drawPolygon(int x1, int y1, int x2, int y2, int x3, int y3);
    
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
     * @param x1 x coordinate of 1st point.
     * @param y1 y coordinate of 1st point.
     * @param pos The anchor position.
     */
    void drawImage(Icon img, int x1, int y1, int pos);
    /**
     * Draw string.
     *
     * @param s String to draw.
     * @param x1 x coordinate of 1st point.
     * @param y1 y coordinate of 1st point.
     * @param pos The anchor position.
     */    
    void drawString(String s, int x1, int y1, int pos);
}
