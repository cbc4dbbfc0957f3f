/*
 * A Vector that also satisfies ElementList, adding no members.
 */
package unnamed;

import java.util.Vector;

public class ObjectVector extends Vector implements ElementList {
}
