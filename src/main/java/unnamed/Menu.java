/*
 * Keeps a popup menu of ServerEndpoint items split into numbered groups, moves its selection from
 * key events or pointer taps, and draws it with Graphics2, including any nested submenu. addItem
 * keeps the groups in ascending number order, and onKey and handlePointer move the selection
 * through them. A chosen leaf item goes to the ActionHandler. paint must run before handlePointer,
 * because only paint records the menu rectangle and each item's hit rectangle. Each item with a
 * submenu owns another Menu. While that submenu is active, keys and taps go to it first, and paint
 * draws it beside this one.
 */
package unnamed;

import java.util.Vector;

public class Menu {

    private DisplayScreen context;
    private ActionHandler handler;
    /**
     * Vector of SortedEntryList kept in ascending group-number order by addItem, with no two
     * groups sharing a number.
     */
    private Vector groups;
    /**
     * Area the menu may occupy. It stays null until setBounds, and paint draws nothing while it is
     * null.
     */
    private Rect bounds;
    private boolean active;
    private int minY;

    /**
     * groupIndex and scrollOffset enter only the height sum in paint. Here they are only ever
     * reset to 0, so every group counts in full.
     */
    private int groupIndex;

    private int scrollOffset;

    private int selGroup;
    private int selItem;
    /**
     * Rectangle of the last paint, used by handlePointer to tell a tap inside the menu from one
     * outside it.
     */
    private Rect lastBounds;

    public Menu(DisplayScreen context, ActionHandler handler) {
        this.context = context;
        this.handler = handler;

        groups = new Vector();
        bounds = null;
        active = false;

        groupIndex = 0;

        scrollOffset = 0;

        selGroup = 0;
        selItem = 0;

        minY = 0;
    }

    /**
     * Returns whatever SortedEntryList.insertInto reports. Example with groups [1,5] and an item
     * in group 3: the 3 is not below 1 and not equal to it, so lastGroup becomes 1. At index 1 the
     * test 1 < 3 < 5 holds, giving groups [1,3,5].
     */
    public boolean addItem(ServerEndpoint item) {
        int lastGroup = -1;
        for (int j = 0; j < groups.size(); j++) {
            SortedEntryList group = (SortedEntryList) groups.elementAt(j);
            // Groups stay sorted by ascending number. A number that lies between the previous group's
            // id and this one gets a new group inserted here, so ordering survives without a sort.
            if ((item.getGroup() > lastGroup) && (item.getGroup() < SortedEntryList.idOf(group))) {
                SortedEntryList newGroup = new SortedEntryList(this, item.getGroup());
                groups.insertElementAt(newGroup, j);
                return SortedEntryList.insertInto(newGroup, item);
            }
            // An existing group with the same number takes the item, so two groups never share a
            // number.
            if (item.getGroup() == SortedEntryList.idOf(group)) {
                return SortedEntryList.insertInto(group, item);
            }
            lastGroup = SortedEntryList.idOf(group);
        }
        // The number is larger than every group id, or the list is empty, so the new group goes at
        // the end.
        SortedEntryList newGroup = new SortedEntryList(this, item.getGroup());
        groups.addElement(newGroup);
        return SortedEntryList.insertInto(newGroup, item);
    }

    /**
     * Only the first group with this number is removed. Since addItem never creates duplicates,
     * that is the only one.
     */
    public void removeGroup(int group) {
        for (int j = 0; j < groups.size(); j++) {
            if (SortedEntryList.idOf((SortedEntryList) groups.elementAt(j)) == group) {
                groups.removeElementAt(j);
                break;
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Scans for the group with this number, then for the item with this id inside it. It returns
     * null when either is absent.
     */
    public ServerEndpoint findItem(int group, int id) {
        for (int i = 0; i < groups.size(); i++) {
            SortedEntryList g = (SortedEntryList) groups.elementAt(i);
            if (SortedEntryList.idOf(g) == group) {
                for (int j = 0; j < SortedEntryList.sizeOf(g); j++) {
                    ServerEndpoint item = (ServerEndpoint) SortedEntryList.entriesOf(g).elementAt(j);
                    if (item.getId() == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends back actions until this menu
     * is no longer active.
     */
    public void dismiss() {
        // Each 259 either reaches an active submenu first or closes this menu. Nested menus
        // therefore close from the innermost out until this one is inactive. An empty menu also
        // ends, through the catch branch in onKey.
        while (isActive()) {
            this.onKey(259, 0);
        }
    }

    /**
     * Returns true when the event was consumed. An inactive menu consumes nothing, so its caller
     * can handle the key.
     */
    public boolean onKey(int event, int key) {
        if (isActive()) {
            SortedEntryList g = null;
            ServerEndpoint item = null;
            // When the selection indexes no item, for example in an empty menu, every event is
            // swallowed. Only 259 still closes the menu, so dismiss cannot spin forever.
            try {
                g = (SortedEntryList) groups.elementAt(selGroup);
                item = (ServerEndpoint) SortedEntryList.entriesOf(g).elementAt(selItem);
            } catch (RuntimeException ex) {
                if (event == 259) {
                    resetSelection();
                    setActive(false);
                }
                return true;
            }
            boolean handledKey = true;
            // An open submenu takes all keys, so navigation and back act on the deepest open menu
            // only.
            if ((item.getSubmenu() != null) && (item.getSubmenu().isActive())) {
                handledKey = item.getSubmenu().onKey(event, key);
            } else {
                switch (event) {
                    case 259: // back: close this menu
                        resetSelection();
                        setActive(false);
                        break;
                    case 258: // next item
                        if (selItem < SortedEntryList.sizeOf(g) - 1) {
                            selItem += 1;
                        } else {
                            // Skips empty groups and wraps past the last one. Example with sizes
                            // [2,0,3] and item 1 of group 0: group 1 fails because 0 >= 0, so the
                            // selection lands on group 2, item 0. The current group holds the
                            // selected item, so the loop always stops.
                            do {
                                selGroup = ((selGroup + 1) % groups.size());
                                selItem = 0;
                            } while (selItem >= SortedEntryList.sizeOf((SortedEntryList) groups.elementAt(selGroup)));
                        }
                        break;
                    case 257: // previous item
                        if (selItem > 0) {
                            selItem -= 1;
                        } else {
                            // This mirrors the forward case. It lands on the last item of the
                            // previous non-empty group, and an empty group gives selItem -1, which
                            // repeats the loop.
                            do {
                                selGroup = ((selGroup + groups.size() - 1) % groups.size());
                                selItem = SortedEntryList.sizeOf((SortedEntryList) groups.elementAt(selGroup)) - 1;
                            } while (selItem < 0);
                        }
                        break;
                    case 260: // open submenu
                        if (item.getSubmenu() != null) {
                            item.getSubmenu().resetSelection();
                            item.getSubmenu().setActive(true);
                        }
                        break;
                    case 261: // select item
                        if (item.getSubmenu() != null) {
                            item.getSubmenu().resetSelection();
                            item.getSubmenu().setActive(true);
                        } else {
                            handler.onMenuItem(item);
                        }
                        break;
                    default:
                        handledKey = false;
                        break;
                }
            }
            return handledKey;
        } else {
            return false;
        }
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setMinY(int y) {
        this.minY = y;
    }

    /**
     * Measures the menu, places it right-aligned within bounds, and draws groups with separators.
     * It then draws the selected item's active submenu to its left.
     */
    public void paint(Graphics2 g) {
        if ((bounds != null) && (isActive())) {
            ConfigReader font = g.getFont();
            final int fontHeight = font.getHeight();
            final int smallPadding = fontHeight / 4;
            final int padding = fontHeight / 2;
            final int arrowLength = 2 * smallPadding;
            final int arrowPadding = padding;

            //< Gets full menu height
            int menuHeight = 0;
            int maxWidth = 0;
            for (int j = 0; j < groups.size(); j++) {
                if (j == groupIndex) {
                    menuHeight += (SortedEntryList.sizeOf((SortedEntryList) groups.elementAt(j)) - scrollOffset) * (fontHeight + 4);
                } else if (j > groupIndex) {
                    menuHeight += 5;
                    menuHeight += SortedEntryList.sizeOf((SortedEntryList) groups.elementAt(j)) * (fontHeight + 4);
                }
                SortedEntryList group = (SortedEntryList) groups.elementAt(j);
                for (int i = 0; i < SortedEntryList.sizeOf(group); i++) {
                    ServerEndpoint item = (ServerEndpoint) SortedEntryList.entriesOf(group).elementAt(i);
                    final int itemTextWidth = font.stringWidth(Localizer.translate(item.getName()));
                    maxWidth = (itemTextWidth > maxWidth) ? itemTextWidth : maxWidth;
                }
            }
            // With groupIndex 0 the height matches what the drawing loop uses: 4 above the rows,
            // fontHeight+4 per row and 5 per separator. Example with fontHeight 12 and groups of 2
            // and 1 items: 32 + 5 + 16 + 4 = 57.
            menuHeight += 4; //< 4 px margin at the bottom
            //>

            int menuWidth = maxWidth + (16 + arrowLength + smallPadding);
            int x = 0;
            // The menu sits flush with the right edge of bounds. If it would start left of 0, it
            // starts at x 20 instead.
            if ((bounds.getX() + bounds.getWidth() - menuWidth) < 0) {
                x = 20;
            } else {
                x = bounds.getX() + bounds.getWidth() - menuWidth;
            }
            // minY holds the parent's selected-row y, so a submenu opens level with that row.
            // It is then pushed up so it fits above the bottom of bounds.
            int y = Math.max(minY, bounds.getY());
            if (y + menuHeight > bounds.getY() + bounds.getHeight()) {
                y = bounds.getY() + bounds.getHeight() - menuHeight;
            }

            ColorTheme appTheme = this.context.getColorTheme();
            // draws rectangle with outline for current menu screen
            g.setColor(appTheme.menuBg);
            g.fillRect(x, y, menuWidth + 1, menuHeight + 1);
            g.setColor(appTheme.menuOptionsBoundaryColor);
            g.drawRect(x - 1, y - 1, menuWidth + 2, menuHeight + 2);

            // Taken before the rows are drawn, so the item hit rectangles below span the full menu
            // width.
            lastBounds = new Rect(x, y, menuWidth, menuHeight);
            int rowY = y + 4;
            int innerX = x + 4;
            Menu selectedChild = null;
            int selectedRowY = -1;
            for (int j = 0; j < groups.size(); j++) {
                final SortedEntryList group = (SortedEntryList) groups.elementAt(j);
                if (j != 0) {
                    g.setColor(appTheme.normalMenuTextColor);
                    g.drawLine(x, rowY, x + menuWidth, rowY);
                    rowY += 5;
                }
                for (int i = 0; i < SortedEntryList.sizeOf(group); i++) {
                    ServerEndpoint item = (ServerEndpoint) SortedEntryList.entriesOf(group).elementAt(i);
                    if ((j == selGroup) && (i == selItem)) {
                        g.setColor(appTheme.selectedMenuBg);
                        g.fillRect(innerX - 1, rowY - 1, menuWidth - 8 + 2, fontHeight + 4 - 2);
                        g.setColor(appTheme.selectedMenuTextColor);
                        selectedChild = item.getSubmenu();
                        // Subtracting 4 lets the submenu's first row, drawn 4 below its top, line
                        // up with this selected row.
                        selectedRowY = rowY - 4;
                    } else {
                        g.setColor(appTheme.normalMenuTextColor);
                    }

                    // Each item's hit rectangle is refreshed while it is drawn. contains() in
                    // handlePointer therefore matches whatever is currently on screen.
                    item.setHitRect(new Rect(lastBounds.getX(), rowY - 1, lastBounds.getWidth(), fontHeight + 2));

                    // draws item name
                    g.drawString(Localizer.translate(item.getName()), (innerX == 0) ? 1 : innerX + 4 + arrowLength, rowY + fontHeight, 32);

                    // draws opened arrow if needed
                    if (item.isChecked()) {
                        // The two ticks are drawn one pixel apart vertically, giving a check mark
                        // two pixels thick.
                        drawArrow(g, innerX, rowY + arrowPadding + 0, arrowLength, arrowLength / 2);
                        drawArrow(g, innerX, rowY + arrowPadding - 1, arrowLength, arrowLength / 2);
                    }

                    // draws submenu arrow
                    if (item.getSubmenu() != null) {
                        // The triangle is placed against the right edge of bounds rather than of
                        // the menu. The two coincide unless the menu was moved to x 20.
                        drawTriangle(g, bounds.getX() + bounds.getWidth() - 4 - smallPadding, rowY + padding / 2, smallPadding, padding);
                    }

                    rowY += fontHeight + 4;
                }
            }
            if ((selectedChild != null) && (selectedChild.isActive())) {
                selectedChild.setMinY(selectedRowY);
                // The child's area ends where this menu starts, so the child paints to the left of
                // its parent.
                selectedChild.setBounds(new Rect(bounds.getX(), bounds.getY(), bounds.getWidth() - menuWidth, bounds.getHeight()));
                selectedChild.paint(g);
            }
        }
    }

    /**
     * Returns -2 when the point is outside the menu, -1 when it is inside
     * but hits no item, 261 when an item was selected.
     */
    public int handlePointer(int x, int y) {
        SortedEntryList selectedGroup = null;
        ServerEndpoint selectedItem = null;

        try {
            selectedItem = (ServerEndpoint) SortedEntryList.entriesOf((SortedEntryList) groups.elementAt(selGroup)).elementAt(selItem);
        } catch (Exception ex) {
            return -2;
        }

        // Taps go first to an open submenu. Any result other than -2 means the tap landed inside
        // that submenu and is returned unchanged.
        Menu child = selectedItem.getSubmenu();
        if ((child != null) && (child.isActive())) {
            int childResult = child.handlePointer(x, y);
            if (childResult != -2) {
                return childResult;
            }
            // A tap outside the open submenu closes it. If the tap hit the item that owns that
            // submenu, it only closes it and selects nothing.
            child.dismiss();
            if (selectedItem.contains(x, y)) {
                return -1;
            }
        }

        System.out.println(lastBounds.toString());
        // Hit testing uses lastBounds and the item rectangles set by the last paint, so it matches
        // what was last drawn.
        if (lastBounds.contains(x, y)) {
            for (int j = 0; j < groups.size(); j++) {
                selectedGroup = (SortedEntryList) groups.elementAt(j);
                for (int i = 0; i < SortedEntryList.sizeOf(selectedGroup); i++) {
                    selectedItem = (ServerEndpoint) SortedEntryList.entriesOf(selectedGroup).elementAt(i);
                    if (selectedItem.contains(x, y)) {
                        selGroup = j;
                        selItem = i;

                        // 261 equals the select event code in onKey. This method only moves the
                        // selection and does not call the handler.
                        return 261;
                    }
                }
            }
            return -1;
        } else {
            return -2;
        }
    }

    /**
     * Draws a check mark. The box is first forced to a 2:1 width-to-height ratio, so example w 6
     * and h 3 stay unchanged. The mark runs down from the left middle to the bottom at h/2, then
     * up to the top right.
     */
    private void drawArrow(Graphics2 g, int x, int y, int w, int h) {
        if (w / h < 2) {
            h = w / 2;
        } else {
            w = 2 * h;
        }
        g.drawLine(x, y + h / 2, x + h / 2, y + h);
        g.drawLine(x + h / 2, y + h, x + w - h / 2, y);
    }

    /**
     * Filled triangle pointing right, with its vertical side at x and its tip at x+w, half-way
     * down.
     */
    private void drawTriangle(Graphics2 g, int x, int y, int w, int h) {
        g.fillTriangle(x, y, x, y + h, x + w, y + h / 2);
    }

    /**
     * Puts the selection back on the first item of the first group, which is used both when
     * closing and when opening a menu.
     */
    private void resetSelection() {
        groupIndex = 0;
        scrollOffset = 0;
        this.selGroup = 0;
        this.selItem = 0;
    }
}
