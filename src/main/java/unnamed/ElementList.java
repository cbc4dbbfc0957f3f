/*
 * Indexed access to a sequence: its element count and the element at a position.
 */
package unnamed;

public interface ElementList {
	
	int size();
	
	Object elementAt(int index);

}
