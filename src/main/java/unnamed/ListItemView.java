/*
 * Shows one result as a title, an optional image and a description stacked vertically inside a
 * rectangle, with key-driven vertical scrolling. setResult or setText supplies the text, and
 * layoutText wraps it into line ranges for the current width. paint draws those ranges and records
 * whether the description runs past the visible area, and handleKey reads that flag to decide
 * whether scrolling down is allowed.
 */
package unnamed;

import java.util.Vector;

public class ListItemView {
    private String titleText;
    private Vector titleLines;
    private ConfigReader titleFont;
    private String descriptionText;
    private Vector descriptionLines;
    private ConfigReader descriptionFont;
    private RequestKey imageKey;
    private PlaybackController controller;
    private DisplayScreen display;
    private Rect bounds;
    private int scrollOffset;
    private boolean overflowing;
    private int innerOffset;
    private KeyValueListener callback = null;

    public ListItemView(PlaybackController controller, DisplayScreen display) {
        this.controller = controller;
        this.display = display;
        clear();
    }

    public ListItemView(PlaybackController controller, DisplayScreen display,
                        KeyValueListener callback) {
        this(controller, display);
        this.callback = callback;
    }

    /**
     * Resets the content and scroll state; the controller, display and callback set by the
     * constructors are kept.
     */
    public synchronized void clear() {
        titleText = null;
        titleLines = null;
        titleFont = null;
        descriptionText = null;
        descriptionLines = null;
        descriptionFont = null;
        imageKey = null;
        bounds = null;
        scrollOffset = 0;
        overflowing = false;
        innerOffset = 0;
    }

    /**
     * Only the first element of the session's item list is shown. An empty list leaves the current content
     * unchanged and does not call the callback.
     */
    public void setResult(Session session) {
        if (session.getItems().size() == 0) {
            return;  // nothing to show
        }
        ItemSource item = (ItemSource)
                                        session.getItems().elementAt(0);
        PropertyMap itemDetails = item.getRoot();

        // Title and description come from the first item's root map; if either is null, layoutText
        // skips wrapping it and paintLines skips drawing it.
        titleText = (String) itemDetails.get("uh");
        descriptionText = (String) itemDetails.get("hh");
        layoutText();

        imageKey = RequestKey.create((String) itemDetails.get("G"),
                                 Settings.INSTANCE.getInt("image.moreinfo_width"),
                                 Settings.INSTANCE.getInt("image.moreinfo_height"),
                                 1,
                                 session, 0);

        // The callback hears about new text only after wrapping, and only from setResult; setText
        // never calls it.
        if (callback != null) {
            callback.onPair(titleText, descriptionText);
        }
    }

    public void setText(String title, String description) {
        titleText = title;
        descriptionText = description;
        imageKey = null;
        this.layoutText();
    }

    /**
     * bounds must be set before this runs, because wrapping uses its width. Title and description
     * take their fonts from indexes 1 and 0 of the display.
     */
    public void layoutText() {
        // A part is rewrapped only when it is present. A null part keeps its old lines, but
        // paintLines skips it because its text is null. setFontIndex also changes the display's
        // current font.
        if (titleText != null) {
            display.setFontIndex(1);
            titleFont = display.getCurrentFont();
            titleLines = TextWrapper.wrapLines(titleText, titleFont, bounds.getWidth());
        }
        if (descriptionText != null) {
            display.setFontIndex(0);
            descriptionFont = display.getCurrentFont();
            descriptionLines = TextWrapper.wrapLines(descriptionText,
                                                descriptionFont,
                                                bounds.getWidth());
        }
    }

    /**
     * Returns true for the three key values handled here even when nothing moves; any other key
     * returns false.
     */
    public boolean handleKey(int key, int keyCode) {
        boolean eventHandled = false;

        switch (key) {
        // Scrolls down 10 pixels only if the last paint found the description overflowing, so each
        // press depends on the frame drawn before it.
        case 258:
            if (overflowing) {
                scrollOffset += 10;
                display.repaintAll();
            }
            eventHandled = true;
            break;
        case 257:
            // Scrolls up while the offset is above 1; since steps of 10 start at 0, the offset
            // goes 20, 10, 0 and stops at 0.
            if (scrollOffset > 1) {
                scrollOffset -= 10;
                display.repaintAll();
            }
            eventHandled = true;
            break;
        case 265:
            controller.resumePending();
            eventHandled = true;
            break;
        }

        return eventHandled;
    }

    public void paint(Graphics2 g) {
        try {
            if (bounds == null) {
                return;
            }
            // innerOffset trims the bottom of the visible area: a height of 200 with innerOffset
            // 30 leaves 170 pixels.
            int clipHeight = bounds.getHeight() - innerOffset;
            Rect oldClip = new Rect(g.getClipX(),
                                            g.getClipY(),
                                            g.getClipWidth(),
                                            g.getClipHeight());

            g.setClip(bounds.getX(),
                          bounds.getY(),
                          bounds.getWidth(),
                          clipHeight);

            g.setColor(display.getColorTheme().normalResultTextColor);
            // Content starts scrollOffset pixels above the top edge, so with an offset of 20 the
            // title is drawn 20 pixels higher.
            int y = bounds.getY() - scrollOffset;
            y += paintLines(g,
                                   titleText,
                                   titleLines,
                                   titleFont,
                                   y,
                                   LayoutDefaults.DEFAULTS.
                                   getInt("line.top.pad"));
            // paintImage returns 0 when there is no icon, so the description then starts right
            // under the title.
            y += paintImage(g, bounds.getX(), y);

            // set when the description runs past the bottom of the clip
            if (y + paintLines(g, descriptionText, descriptionLines,
                                      descriptionFont, y,
                                      LayoutDefaults.DEFAULTS.
                                      getInt("desc.top.pad"))
                > bounds.getY() + clipHeight) {
                overflowing = true;
            } else {
                overflowing = false;
            }
            g.setClip(oldClip.getX(), oldClip.getY(),
                          oldClip.getWidth(), oldClip.getHeight());
        } catch (Exception e) {
            Logger.SILENT.logWithMessage(e, "Exception while painting ");
        }
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setInnerOffset(int innerOffset) {
        this.innerOffset = innerOffset;
    }

    private int paintLines(Graphics2 g, String text, Vector lines,
                                ConfigReader font, int paintAt, int top) {
        // Lines are placed below the top pad: with top 4 and font height 12, three lines are drawn
        // at paintAt+4, +16 and +28, and 40 is returned, pad included. Missing text returns 0,
        // with no pad.
        int currentLine = top;

        if ((text == null) || (lines == null) || (font == null)) {
            return 0;
        }
        g.setFont(font);
        for (int index = 0; index < lines.size(); index++) {
            int[] line = (int[]) lines.elementAt(index);

            // Each element holds start and end indexes into text, so the substring is one wrapped
            // line.
            g.drawString(text.substring(line[0], line[1]),
                             bounds.getX(),
                             paintAt + currentLine,
                             0);
            currentLine += font.getHeight();
        }
        return currentLine;
    }

    private int paintImage(Graphics2 g, int x, int y) {
        int height = 0;
        Icon icon = controller.loadImage(imageKey);

        if (icon != null) {
            height = icon.getHeight();
            g.drawImage(icon, x, y,
                           0);
        }
        return height;
    }
}
