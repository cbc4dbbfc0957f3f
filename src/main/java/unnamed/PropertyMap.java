package unnamed;

/**
 * Values looked up by name.
 */
public interface PropertyMap {
    /**
     * Callers cast the result to the type they stored.
     */
    public Object get(String key);
}
