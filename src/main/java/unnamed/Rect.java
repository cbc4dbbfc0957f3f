/*
 * Fixed rectangle given by its corner and size. contains includes the left and top edges and
 * excludes the right and bottom ones.
 */
package unnamed;

public class Rect {
    private int x;
    private int y;
    private int width;
    private int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public boolean contains(int x, int y) {
        // Half-open ranges: Rect(10, 10, 5, 5) contains (10, 10) and (14, 14) but not (15, 10).
        return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    }
}
