package unnamed;

import java.util.Vector;

class OwnedVector
extends Vector {
    private final PrefetchTask owner;

    private OwnedVector(PrefetchTask prefetchTask) {
        this.owner = prefetchTask;
    }

    /**
     * Not symmetric: [a, b] equals [a, b, c], but [a, b, c] does not equal [a, b].
     */
    public boolean equals(Object object) {
        if (object != null && object instanceof Vector) {
            int n;
            Vector vector = (Vector)object;
            for (n = 0; n < this.size() && n < vector.size(); ++n) {
                if (this.elementAt(n).equals(vector.elementAt(n))) continue;
                return false;
            }
            // Equal when the other vector begins with all of this one's elements.
            return n == this.size();
        }
        return false;
    }

    // Access constructor; the second argument is not used.
    OwnedVector(PrefetchTask prefetchTask, Object accessTag) {
        this(prefetchTask);
    }
}
