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
        while (this.entries.size() >= Settings.INSTANCE.getInt("search.max_cache")) {
            long l = Long.MAX_VALUE;
            Object object = null;
            Enumeration enumeration = this.entries.keys();
            while (enumeration.hasMoreElements()) {
                Object key = enumeration.nextElement();
                SearchResultSet set1 = (SearchResultSet) this.entries.get(key);
                if (set1.getResultCount() == 0) {
                    object = key;
                    break;
                }
                if (((CacheKey) key).isPersistent() && Settings.INSTANCE.getInt("search.max_cache") > 1
                        || set1.getTimestamp() >= l)
                    continue;
                l = set1.getTimestamp();
                object = key;
            }
            if (object != null) {
                ((SearchResultSet) this.entries.get(object)).getResults().removeAllElements();
                this.entries.remove((CacheKey) object);
            } else {
                // Every entry left is a kept home list: the new set goes in over the limit.
                break;
            }
        }
        this.entries.put(cacheKey, searchResultSet);
    }

    public void clear() {
        instance.entries.clear();
        instance = null;
    }

    public void trim() {
        long l = Long.MIN_VALUE;
        Object object = null;
        Enumeration enumeration = this.entries.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            SearchResultSet set = (SearchResultSet) this.entries.get(key);
            if (set.getResultCount() == 0 || set.getTimestamp() <= l)
                continue;
            l = set.getTimestamp();
            object = key;
        }
        enumeration = this.entries.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            CacheKey cacheKey = (CacheKey) key;
            if (key == object)
                continue;
            ((SearchResultSet) this.entries.get(key)).getResults().removeAllElements();
            this.entries.remove((CacheKey) key);
        }
    }
}
