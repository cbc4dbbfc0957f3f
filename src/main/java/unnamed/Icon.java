package unnamed;

/**
 * A decoded picture with its size.
 */
public interface Icon {
    public int getWidth();

    public int getHeight();

    /**
     * The platform's image, typed Object; callers cast it.
     */
    public Object getImage();
}
