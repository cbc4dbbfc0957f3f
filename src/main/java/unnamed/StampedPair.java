package unnamed;

import java.util.Calendar;

class StampedPair {
    private Object first;
    private Object second;
    private long timestamp;
    private int flags;
    private final HeapCache owner;

    protected StampedPair(HeapCache heapCache, Object object, Object object2) {
        this.owner = heapCache;
        this.first = object;
        this.second = object2;
        this.touch();
    }

    protected Object getFirst() {
        return this.first;
    }

    protected Object getSecond() {
        return this.second;
    }

    protected void setSecond(Object object) {
        this.second = object;
    }

    protected long getTimestamp() {
        return this.timestamp;
    }

    protected void touch() {
        this.timestamp = Calendar.getInstance().getTime().getTime();
    }

    protected int getFlags() {
        return this.flags;
    }

    protected void setFlags(int n) {
        this.flags = n;
    }
}
