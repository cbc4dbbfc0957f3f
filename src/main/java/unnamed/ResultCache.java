/*
 * Holds search result sets by CacheKey in one instance, made on first getInstance without locking.
 * Its size is capped by the search.max_cache setting. put evicts until below the cap, then
 * inserts. trim keeps only the newest non-empty set. clear empties the cache and drops the
 * instance so a fresh one is built.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class ResultCache {
    private static ResultCache instance = null;
    private Hashtable entries;

    private ResultCache() {
        this.entries = new Hashtable();
    }

    public static ResultCache getInstance() {
        if (instance == null) {
            instance = new ResultCache();
        }
        return instance;
    }

    public SearchResultSet get(CacheKey cacheKey) {
        return (SearchResultSet) this.entries.get(cacheKey);
    }

    public void put(CacheKey cacheKey, SearchResultSet searchResultSet) {
        // Each pass removes one entry. An empty set is taken at once. Otherwise the oldest
        // timestamp wins among keys that are not persistent, but persistent keys are only spared
        // while the cap is above 1. For example, with a cap of 3 and A at time 5, persistent B at
        // 1 and C at 9, A is evicted.
        while (this.entries.size() >= Settings.INSTANCE.getInt("search.max_cache")) {
            long oldest = Long.MAX_VALUE;
            Object evicted = null;
            Enumeration enumeration = this.entries.keys();
            while (enumeration.hasMoreElements()) {
                Object key = enumeration.nextElement();
                SearchResultSet set = (SearchResultSet) this.entries.get(key);
                if (set.getResultCount() == 0) {
                    evicted = key;
                    break;
                }
                if (((CacheKey) key).isPersistent() && Settings.INSTANCE.getInt("search.max_cache") > 1
                        || set.getTimestamp() >= oldest)
                    continue;
                oldest = set.getTimestamp();
                evicted = key;
            }
            if (evicted != null) {
                ((SearchResultSet) this.entries.get(evicted)).getResults().removeAllElements();
                this.entries.remove(evicted);
            } else {
                // Every entry left is a kept home list: the new set goes in over the limit.
                break;
            }
        }
        this.entries.put(cacheKey, searchResultSet);
    }

    public void clear() {
        // Works on the static instance rather than this one, and nulls it, so the next getInstance
        // call starts an empty cache.
        instance.entries.clear();
        instance = null;
    }

    public void trim() {
        long newest = Long.MIN_VALUE;
        Object kept = null;
        Enumeration enumeration = this.entries.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            SearchResultSet set = (SearchResultSet) this.entries.get(key);
            // Picks the non-empty set with the greatest timestamp. If every set is empty, nothing
            // is kept and all entries are removed below.
            if (set.getResultCount() == 0 || set.getTimestamp() <= newest)
                continue;
            newest = set.getTimestamp();
            kept = key;
        }
        enumeration = this.entries.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            if (key == kept)
                continue;
            ((SearchResultSet) this.entries.get(key)).getResults().removeAllElements();
            this.entries.remove(key);
        }
    }
}
