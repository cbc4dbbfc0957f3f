package unnamed;

import java.util.Vector;

public interface DisplayScreen
extends PlaybackListener {
    public Icon getItemByName(String name);

    public Icon getItemBySource(ByteSlice source);

    public ConfigReader getFocus();

    public void setSelection(int index);

    public ConfigReader getViewAt(int index);

    public int getWidth();

    public int getHeight();

    public int getSelection();

    public boolean isMenuVisible();

    public void setVisible(boolean visible);

    public ElementList getMenu();

    public ElementList getMenuAt(int index, AdSettings settings);

    public int getCount();

    public int getIndex();

    public boolean handlePointerPress(int x, int y);

    public boolean handlePointerRelease(int x, int y);

    public boolean isBusy();

    public boolean isLoading();

    public boolean isEmpty();

    public boolean isActive();

    public boolean hasFocus();

    public boolean isPaused();

    public boolean isFullscreen();

    public String getKeyName(int keyCode);

    public PlayerController getTimer();

    public ColorTheme getCurrentTask();

    public void repaint();

    public void showMessage(String message);

    public int getMaxScroll();

    public int getScrollPosition();

    public void setItems(Vector items, int selected);
}
