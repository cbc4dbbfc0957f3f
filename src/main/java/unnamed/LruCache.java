package unnamed;

import java.util.Hashtable;

/**
 * Hashtable capped at capacity that evicts keys in insertion order. Reads do not refresh a key's
 * place.
 */
public class LruCache extends Hashtable
{
  public LruCache(int capacity)
  {
    super(capacity);

    this.capacity = capacity;
    keyQueue = new DisplayStack();
  }

  /**
   * Empties the table and the key queue; the cache takes new entries afterwards.
   */
  public void reset()
  {
    clear();

    if (keyQueue != null) {
      keyQueue.release();
    }
    keyQueue = new DisplayStack();
  }

  public synchronized Object get(Object key) {
    return super.get(key);
  }

  public synchronized Object put(Object key, Object value) {
    // A key already held keeps its place in the queue and makes no room.
    while (size() >= capacity && !containsKey(key)) {
      LinkedNode victim = keyQueue.pop();
      Object oldKey = victim.getValue();
      remove(oldKey);
    }

    Object result = super.put(key, value);

    if (result == null) {
      keyQueue.push(new LinkedNode(key));
    }

    return result;
  }

  private int capacity;
  private DisplayStack keyQueue;
}
