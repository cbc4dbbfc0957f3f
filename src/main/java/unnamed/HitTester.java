/*
 * Decides whether the point (x, y) counts as a hit on the given widget.
 */
package unnamed;

public interface HitTester {
	
	boolean hitTest(int x, int y, Widget owner);

}
