/*
 * Walks the nodes of a LinkedQueue. It starts at end 1 when startElement is -1; otherwise it
 * starts at end 0 and steps startElement nodes along getPrev. Forward iteration follows getPrev
 * and backward iteration follows getNext.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class NodeEnumerator
  implements Enumeration
{
  public NodeEnumerator(LinkedQueue source, int startElement, boolean iterateForward)
  {
    owner = source;
    if (startElement == -1)
      current = LinkedQueue.getEnds(source)[1];
    else
    {
      current = LinkedQueue.getEnds(source)[0];
      int i = 0;
      // A start index past the end leaves current null, so the enumeration is empty.
      while ((i < startElement) && (current != null)) {
        current = current.getPrev();
        i++;
      }
    }
    forward = iterateForward;
  }

  public boolean hasMoreElements()
  {
    return current != null;
  }

  public Object nextElement()
  {
    if (current == null) {
      throw new NoSuchElementException();
    }
    Object answer = current.getValue();

    if (forward)
    {
      current = current.getPrev();
    }
    else
    {
      current = current.getNext();
    }

    return answer;
  }

  private boolean forward;
  private LinkedNode current;
  private final LinkedQueue owner;
}
