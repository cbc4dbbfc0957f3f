package unnamed;

/**
 * Holds two objects, a MessageListener and a value.
 *
 */

public class Holder {
    /**
     * key, request and listener are set once in the constructor; only value changes afterwards.
     */
    private Object key;
    private Object request;
    private MessageListener listener;
    private Object value;

    public Holder(Object key, Object request, MessageListener listener) {
        this.key = key;
        this.request = request;
        this.listener = listener;
    }

    public Object getKey() {
        return key;
    }

    public Object getRequest() {
        return request;
    }

    /**
     * value is read and written under the holder's lock, so it can be handed between threads.
     */
    public synchronized Object getValue() {
        return value;
    }

    public synchronized void setValue(Object value) {
        this.value = value;
    }

    protected MessageListener getListener() {
        return listener;
    }
}
