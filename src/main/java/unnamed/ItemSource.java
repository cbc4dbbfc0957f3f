/*
 * Supplies a root property map and two menu lists.
 */
package unnamed;

public interface ItemSource {
    public PropertyMap getRoot();

    public ElementList getLeftMenu();

    public ElementList getRightMenu();
}
