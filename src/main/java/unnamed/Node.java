package unnamed;

import java.util.Hashtable;

/**
 * Property map backed by a Hashtable.
 */
public class Node extends Hashtable implements PropertyMap {

    /**
     * {@inheritDoc}
     */
    public Object get(String key) {
        // Missing keys give null, as Hashtable.get does.
        return super.get(key);
    }
}
