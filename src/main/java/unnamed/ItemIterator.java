/*
 * Steps through a sequence of objects with hasNext and next.
 */
package unnamed;

public interface ItemIterator {
	public boolean hasNext();
	public Object next();
}
