/*
 * Contract for the main screen that the rest of the program drives. It gives icons (named or
 * decoded from bytes), fonts chosen by index, sizes, insets, and paging figures. It also gives
 * menus, key and menu-navigation handlers that return whether they acted, the controller and color
 * theme, and repaint, message and item-list updates. It also receives playback events through
 * PlaybackListener.
 */
package unnamed;

import java.util.Vector;

public interface DisplayScreen
extends PlaybackListener {
    public Icon getIcon(String name);

    public Icon createIcon(ByteSlice data);

    public ConfigReader getCurrentFont();

    public void setFontIndex(int index);

    public ConfigReader getFontAt(int index);

    public int getWidth();

    public int getHeight();

    public int getMaxExpandedLines();

    public boolean handleClearKey();

    public void updateLayout(boolean resizeOnly);

    public ElementList getMenu();

    public ElementList getMenuAt(int index, AdSettings settings);

    public int getLinesPerPage();

    public int getFooterHeight();

    public boolean consumeKey(int key, int keyCode);

    public boolean passKeyToView(int key, int keyCode);

    public boolean handleMenuUp();

    public boolean handleMenuDown();

    public boolean handleMenuLeft();

    public boolean handleMenuRight();

    public boolean handleMenuSelect();

    public boolean handleMenuBack();

    public boolean toggleMenu();

    public String getKeyName(int keyCode);

    public PlayerController getController();

    public ColorTheme getColorTheme();

    public void repaint();

    public void showMessage(String message);

    public int getTopInset();

    public int getBottomInset();

    public void setItems(Vector items, int selected);
}
