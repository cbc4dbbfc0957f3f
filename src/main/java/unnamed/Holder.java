package unnamed;

/**
 * Holds two objects, a MessageListener and a value.
 *
 */

public class Holder {
    /**
     * first, second and listener are set once in the constructor; only value changes afterwards.
     */
    private Object first;
    private Object second;
    private MessageListener listener;
    private Object value;

    public Holder(Object first, Object second, MessageListener listener) {
        this.first = first;
        this.second = second;
        this.listener = listener;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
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
