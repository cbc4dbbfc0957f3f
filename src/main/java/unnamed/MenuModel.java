package unnamed;

import java.util.Vector;

/**
 * Model for the history and selection menus.
 *
 */
public class MenuModel {

    /**
     * These flags are global and decide which "sl:", "sau:" and "fl:" entries isAllowed keeps.
     */
    public static boolean allowSlow = false;
    public static boolean allowSau = false;
    public static boolean allowFlash = false;

    private int count;
    private int[] indexes;
    private String[] tooltips;

    private String[] labels;
    private String[] iconNames;
    private String[] commands;

    private DisplayScreen source;
    private Rect[] itemBounds;

    /**
     * Creates a new model.
     *
     * @param count number of items this model can hold.
     */
    public MenuModel(int count, DisplayScreen source) {
        this.count = count;
        this.source = source;
        this.indexes = new int[count];
        this.tooltips = new String[count];

        this.labels = new String[count];
        this.iconNames = new String[count];
        this.commands = new String[count];

        this.itemBounds = new Rect[count];

        // -1 marks an entry that does not come from the new-articles list.
        for (int i = 0; i < count; i++) {
            indexes[i] = -1;
        }
    }

    /**
     * Returns number of items in the model.
     *
     * @return number of items.
     */
    public int size() {
        return count;
    }

    /**
     * Returns the label of an option.
     *
     * @param number the option number.
     *
     * @return the label, or {@code null} if the option doesn't exist.
     */
    public String getLabel(int number) {
        return (number >= 0 && number < count) ? labels[number] : null;
    }

    /**
     * Returns the icon name of an option.
     *
     * @param number the option number.
     *
     * @return the icon name, or {@code null} if the option doesn't exist.
     */
    public String getIconName(int number) {
        return (number >= 0 && number < count) ? iconNames[number] : null;
    }

    /**
     * returns the index of an option.
     *
     * @param number the option number.
     *
     * @return the index, or {@code -1} if the option doesn't exist.
     */
    public int getIndex(int number) {
        return (number >= 0 && number < count) ? indexes[number] : -1;
    }

    /**
     * Returns the command of an option.
     *
     * @param number the option number.
     *
     * @return the command, or {@code null} if the option doesn't exist.
     */
    public String getCommand(int number) {
        return (number >= 0 && number < count) ? commands[number] : null;
    }

    /**
     * Returns the tooltip of an option.
     *
     * @param number the option number.
     *
     * @return the tooltip, or {@code null} if the option doesn't exist.
     */
    public String getTooltip(int number) {
        return (number >= 0 && number < count) ? tooltips[number] : null;
    }

    /**
     * Sets the bounds of an item.
     *
     * @param number the number of the item.
     * @param bounds this item's bounds on the screen.
     */
    public void setItemBounds(int number, Rect bounds) {
        if (number >= 0 && number < count) {
            itemBounds[number] = bounds;
        }
    }

    /**
     * Returns all the bounds given to the model in {@code setItemBounds()}.
     *
     * @return bounds of all items. This may contain {@code null} values.
     */
    public Rect[] getItemBounds() {
        return itemBounds;
    }

    /**
     * Loads entries for the selection menu.
     *
     * @param entries     the entries to be copied from.
     * @param newArticles the available new articles.
     */
    public void loadEntries(ElementList entries, ElementList newArticles) {
        // Arrays are never resized, so the sum of entries, new articles and site items must not go
        // beyond the size given to the constructor.
        count = 0;

        for (int i = 0; i < entries.size(); i++) {
            Vector fields = new Vector();
            // A rejected entry still fills slot count, and the next entry overwrites it because
            // count does not advance.
            indexes[count] = -1;

            tooltips[count] = ResultCache2.expandTemplate(true,
                                                        (String) ((PropertyMap) entries.elementAt(i)).get("uh"), fields);
            labels[count] = iconNames[count] = (fields.size() > 0) ? (String) fields.elementAt(0) : "";
            commands[count] = ResultCache2.expandTemplate(false,
                                                      (String) ((PropertyMap) entries.elementAt(i)).get("os"), null);

            if (isAllowed(commands[count])) {
                count++;
            }
        }

        for (int i = 0; i < newArticles.size(); i++) {
            Vector fields = new Vector();
            // New articles keep their position in newArticles as the index and skip the isAllowed
            // filter.
            indexes[count] = i;
            tooltips[count] = ResultCache2.expandTemplate(true, (String)((PropertyMap) newArticles.elementAt(i)).get("uh"), fields);
            labels[count] = iconNames[count] = (fields.size() > 0) ? (String) fields.elementAt(0) : "";
            commands[count] = ResultCache2.expandTemplate(false, (String)((PropertyMap) newArticles.elementAt(i)).get("os"), null);
            count++;
        }

        // Site menu items are added only when at least one entry or article was loaded.
        if (count > 0) {
            ElementList site = source.getMenu();

            for (int i = 0; i < site.size(); i++) {
                indexes[count] = -1;
                tooltips[count] = ((PropertyMap)site.elementAt(i)).get("os").toString();
                labels[count] = iconNames[count] = ((PropertyMap)site.elementAt(i)).get("uh").toString();
                commands[count] = ((PropertyMap)site.elementAt(i)).get("os").toString();
                count++;
            }
        }
    }

    /**
     * Loads entries for the history menu.
     *
     * @param history the history entries.
     */
    public void loadHistory(AdSettings settings, ElementList history) {
        // The settings parameter is not read here.
        count = 0;

        for (int i = 0; i < history.size(); i++) {
            indexes[count] = -1;
            tooltips[count] = ((PropertyMap) history.elementAt(i)).get("hh").toString();
            labels[count] = iconNames[count] = ((PropertyMap) history.elementAt(i)).get("uh").toString();
            commands[count] = ((PropertyMap)history.elementAt(i)).get("os").toString();
            count++;
        }
    }

    /**
     * Entries with a disabled prefix are dropped; for example, with allowFlash false, "fl:abc" is
     * rejected.
     */
    private boolean isAllowed(String cmd) {
        if (!allowSlow && cmd.startsWith("sl:", 0)) {
            return false;
        }

        if (!allowSau && cmd.startsWith("sau:", 0)) {
            return false;
        }

        if (!allowFlash && cmd.startsWith("fl:", 0)) {
            return false;
        }

        return true;
    }
}
