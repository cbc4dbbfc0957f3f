package unnamed;

import java.util.Vector;

/**
 * Widgets laid out on pages of one area's height. Up/Down move among the enabled widgets of the
 * page, or turn the page when there is none to move to; Fire hands the selected widget to its
 * HitTester.
 */
public class PagedMenu {

  protected int x;
  protected int y;
  protected int width;
  protected int height;

  private Vector items = new Vector();
  private int page = 0;
  /**
   * One page by default; Down never turns past maxPage - 1.
   */
  private int maxPage = 1;
  private int selected = -1;

  public PagedMenu(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    width = w;
    height = h;
  }

  public void addItem(Widget item) {
    items.addElement(item);
  }

  public void setMaxPage(int pages) {
    maxPage = pages;
  }

  /** selects the first enabled widget */
  public void selectEnabled() {
    for (int i = 0; i < items.size(); i++) {
      if (((Widget) items.elementAt(i)).isEnabled()) {
        select(i);
        return;
      }
    }
  }

  /** paints the widgets shifted up to the current page */
  public void paint(Graphics2 g, int offset) {
    // Example: offset 0, page 2, height 100 paints everything 200 higher, showing the third page.
    int scrollTop = offset - page * height;
    for (int i = 0; i < items.size(); i++) {
      ((Widget) items.elementAt(i)).paint(g, scrollTop);
    }
  }

  public void handleKey(int keyCode, int gameAction) {
    // A page turns only when no enabled widget lies that way on the current page.
    if (keyCode == 257) {
      if (!moveSelection(-1) && page > 0) {
        page--;
      }
    } else if (keyCode == 258) {
      if (!moveSelection(1) && page < maxPage - 1) {
        page++;
      }
    } else if (keyCode == 261 && selected >= 0) {
      Widget item = (Widget) items.elementAt(selected);
      // The widget's own top-left corner is passed as the hit point.
      item.dispatchEvent(item.left, item.top);
    }
  }

  public void close() {
    items.removeAllElements();
    selected = -1;
    page = 0;
  }

  /** moves to the next enabled widget in the direction on the current page */
  private boolean moveSelection(int step) {
    // With nothing selected the loop never runs, so Up and Down only turn pages.
    for (int i = selected + step; selected >= 0 && i >= 0 && i < items.size(); i += step) {
      Widget item = (Widget) items.elementAt(i);
      // A widget's page is its offset from y divided by the page height: y 20, height 100, top 250
      // is page 2.
      if (item.isEnabled() && (item.top - y) / height == page) {
        select(i);
        return true;
      }
    }
    return false;
  }

  private void select(int index) {
    if (selected >= 0) {
      ((Widget) items.elementAt(selected)).setSelected(false);
    }
    selected = index;
    ((Widget) items.elementAt(selected)).setSelected(true);
  }
}
