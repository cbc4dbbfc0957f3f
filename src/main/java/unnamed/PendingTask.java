/*
 * A plain holder of public fields for a page to be loaded: text, URL, type, body, list position
 * and history.
 */
package unnamed;

import java.util.Stack;

public class PendingTask {
    public String title;
    public String url;
    public String mimeType;
    public String body;
    public ResultsView position;
    public Stack history;
    public ScreenSize screenSize;
    public int listTop;
    public int collapsedPageEnd;
}
