package unnamed;

/**
 * Width and height of the screen, equal to another of the same size.
 */
public class ScreenSize {
    private int width;
    private int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ScreenSize)) {
            return false;
        }
        ScreenSize s = (ScreenSize) o;
        return s.width == width && s.height == height;
    }
}
