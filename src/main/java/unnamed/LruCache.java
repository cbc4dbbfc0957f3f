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
   * keyQueue is null afterwards, so put() fails after reset().
   */
  public void reset()
  {
    clear();

    if (keyQueue != null) {
      keyQueue.start();
    }
    keyQueue = null;
  }

  public synchronized Object get(Object key) {
    return super.get(key);
  }

  public synchronized Object put(Object key, Object value) {
    // Putting a key that already exists still evicts and queues it again, so the queue can hold
    // stale duplicates.
    while (size() >= capacity) {
      LinkedNode victim = keyQueue.pop();
      Object oldKey = victim.getValue();
      remove(oldKey);
    }

    Object result = super.put(key, value);

    keyQueue.push(new LinkedNode(key));

    return result;
  }

  private int capacity;
  private DisplayStack keyQueue;
}
