/*
 * HeapCache entry holding a key, a replaceable value, a timestamp in clock milliseconds and an int
 * slot that only setSlot changes. The constructor calls touch, so the timestamp starts at creation
 * time, and each later touch moves it to the current time.
 */
package unnamed;

import java.util.Calendar;

class StampedPair {
    private Object key;
    private Object value;
    private long timestamp;
    private int slot;
    private final HeapCache owner;

    protected StampedPair(HeapCache heapCache, Object key, Object value) {
        this.owner = heapCache;
        this.key = key;
        this.value = value;
        this.touch();
    }

    protected Object getKey() {
        return this.key;
    }

    protected Object getValue() {
        return this.value;
    }

    protected void setValue(Object value) {
        this.value = value;
    }

    protected long getTimestamp() {
        return this.timestamp;
    }

    protected void touch() {
        this.timestamp = Calendar.getInstance().getTime().getTime();
    }

    protected int getSlot() {
        return this.slot;
    }

    protected void setSlot(int slot) {
        this.slot = slot;
    }
}
