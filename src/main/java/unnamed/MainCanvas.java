/*
 * Draws the player's main screen and turns key and touch input into logical key codes for the
 * player. The screen has a header with an input field and server name, a results or content area
 * whose painting depends on the controller's numeric mode, a footer with soft-key labels and
 * scroll arrows, and a popup menu. The constructor builds the menus and a PlayerController tied to
 * the app's playback controller. updateLayout then sizes the header, footer and page and starts
 * that controller. paint reads the screen regions it draws back into rectangle fields, which
 * pointerPressed uses for hit testing. Menu choices come back through onMenuItem, which matches
 * items by their names.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.briravex.ui.standard.RevealApp;

/**
 * The constructor passes this instance twice to PlayerController and to every Menu, so it serves
 * in more than one of the implemented roles.
 */
public class MainCanvas extends Canvas implements DisplayScreen, ResultScreen, ActionHandler
{
    private static int inputRightInset = 5;
    private static boolean licenseShown = false;
    /**
     * Set in the constructor to the InfoForm that receives verbose log output.
     */
    public static InfoForm debugForm;
    public int offset = 0;
    /**
     * Off-screen image that paint copies to the screen at the end of a frame when the platform
     * does not double buffer.
     */
    public Image buffer = null;
    public ColorTheme theme;
    /**
     * Computed by updateLayout from the plain font height and zero before that. The top half holds
     * the title bar and the bottom half holds the input field.
     */
    public int headerHeight;
    public int footerHeight;
    private RevealApp app;
    private PlayerController controller;
    /**
     * Number of result lines that fit between the header and the footer, rounded up, so the last
     * line may be partly hidden.
     */
    private int linesPerPage;
    private ImageCache imageCache;
    private Menu mainMenu;
    private Menu qualityMenu;
    private Menu helpMenu;
    /**
     * Taken once in the constructor from Canvas.isDoubleBuffered. It decides whether paint copies
     * buffer to the screen.
     */
    private boolean doubleBuffered;
    private boolean redrawPending;
    /**
     * Screen size recorded by the last updateLayout. paint compares it with the current size to
     * detect a resize.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Shown centered on the screen in mode 3. It starts as the translated "Loading" and is
     * replaced by showMessage.
     */
    private String statusText;
    // Pronounce mode
    private boolean pronouncing;
    /**
     * Selects the font that getCurrentFont returns: 0 plain, 1 bold, 2 italic, 3 bold italic.
     */
    private int fontIndex = 0;
    /**
     * Set by handleClearKey and cleared by keyPressed. While set, keyRepeated ignores repeats.
     */
    private boolean keyHeld = false;
    /**
     * The hit rectangles are recorded while painting and read by pointerPressed and
     * handleSoftKeyPress. They stay null until first drawn, and a soft-key rectangle is null while
     * its label is empty.
     */
    private Rect topBarRect;
    private Rect leftSoftRect;
    private Rect rightSoftRect;
    private Rect scrollUpRect;
    private Rect scrollDownRect;
    /**
     * The menu item chosen by the last pointer press, or -1. pointerReleased sends it as a key.
     */
    private int pressedKey;
    Command backCommand = null;

    /**
     * The menus are built before the controller. setScreen hands the new controller to the app's
     * playback controller, so the two refer to each other.
     */
    public MainCanvas(RevealApp app)
    {
        this.app = app;
        this.doubleBuffered = isDoubleBuffered();
        theme = app.getPlaybackController().getSkin();
        initMenus();
        this.controller = new PlayerController(app.getPlaybackController(), this, this);
        app.getPlaybackController().setScreen(this.controller);
        this.imageCache = new ImageCache();
        backCommand = new Command("Back", Command.BACK, 2);

        // From here on verbose log output goes to an InfoForm. The form is its own command
        // listener, which includes the Back command added to it.
        Logger.VERBOSE.sink = new InfoForm(this, "startup debug");
        debugForm = (InfoForm) Logger.VERBOSE.sink;
        debugForm.addCommand(backCommand);
        debugForm.setCommandListener(debugForm);

        statusText = Localizer.translate("Loading");
    }

    /**
     * Worked example: with a 12 px font, headerHeight = 2*(12+3)+6 = 36 and footerHeight = 15.
     * With pads of 1 and 1 the line height is 14, so a 320 px screen gives (320-36-15+13)/14 = 20
     * lines, which is 269/14 rounded up.
     */
    public void updateLayout(boolean resizeOnly)
    {
        lastWidth = getWidth();
        lastHeight = getHeight();

        // Font index 0 makes getCurrentFont() measure with the plain font. The header, footer and
        // page sizes below are all derived from that height.
        setFontIndex(0);

        headerHeight = 2*(getCurrentFont().getHeight() + 3) + 6;
        footerHeight = getCurrentFont().getHeight() + 3;
        int totalLineHeight = (LayoutDefaults.DEFAULTS.getInt("line.top.pad") + getCurrentFont().getHeight() + LayoutDefaults.DEFAULTS.getInt("line.bottom.pad"));
        linesPerPage = (getHeight() - headerHeight - footerHeight + totalLineHeight - 1) / (totalLineHeight);

        // The controller only starts on the call with resizeOnly false. When resizeOnly is true,
        // only the sizes and the expanded line limit are recomputed.
        if(!resizeOnly) controller.start(linesPerPage);

        // The expanded title and description lines are capped at two fewer than a page. For
        // example, 3 + 4 = 7 wanted lines on a 6-line page gives 4.
        if (LayoutDefaults.DEFAULTS.getInt("max.title.lines.expand") + LayoutDefaults.DEFAULTS.getInt("max.desc.lines.expand") > linesPerPage - 2)
        {
            PlaybackController.maxExpandedLines = linesPerPage - 2;
        }
        else
        {
            PlaybackController.maxExpandedLines = (LayoutDefaults.DEFAULTS.getInt("max.title.lines.expand") + LayoutDefaults.DEFAULTS.getInt("max.desc.lines.expand"));
        }

        // The result list starts right below the header.
        controller.setListTop(headerHeight);
    }

    /**
     * Each item is built from a name, a group and an id. In mainMenu, group 1 is left free for the
     * data-set entries that setItems adds and resetSelection removes. Fixed entries use groups 2,
     * 3 and 4.
     */
    public void initMenus()
    {
        this.mainMenu = new Menu(this, this);


        qualityMenu = new Menu(this, this);
        qualityMenu.addItem(new ServerEndpoint("Audio Only", 2, 3));
        qualityMenu.addItem(new ServerEndpoint("Low", 1, 0));
        qualityMenu.addItem(new ServerEndpoint("Medium", 1, 1));
        qualityMenu.addItem(new ServerEndpoint("High", 1, 2));
        // The stored quality is looked up first among group 1 items (Low 0, Medium 1, High 2) and
        // then in group 2, so a value of 3 checks "Audio Only". A value matching neither leaves
        // nothing checked.
        ServerEndpoint item = qualityMenu.findItem(1, Settings.INSTANCE.getInt("media.quality"));
        if (item == null) item = qualityMenu.findItem(2, Settings.INSTANCE.getInt("media.quality"));
        if (item != null) item.setChecked(true);
        item = new ServerEndpoint("Media", 2, 1);
        item.setSubmenu(this.qualityMenu);
        mainMenu.addItem(item);
        mainMenu.addItem(new ServerEndpoint("Options", 3, 1));
        // The "Log" entry exists only when the "Profile" setting is "dev".
        if (Settings.INSTANCE.getString("Profile").equals("dev"))
        {
            mainMenu.addItem(new ServerEndpoint("Log", 4, 0));
        }
        mainMenu.addItem(new ServerEndpoint("Home", 4, 1));
        this.helpMenu = new Menu(this, this);
        helpMenu.addItem(new ServerEndpoint("How To", 1, 0));
        helpMenu.addItem(new ServerEndpoint("FAQ", 1, 1));
        helpMenu.addItem(new ServerEndpoint("Feedback", 1, 2));
        helpMenu.addItem(new ServerEndpoint("About vTap", 1, 3));
        item = new ServerEndpoint("Help", 4, 2);
        item.setSubmenu(this.helpMenu);
        mainMenu.addItem(item);

        mainMenu.addItem(new ServerEndpoint("Exit", 4, 3));
    }

    /**
     * Dispatch goes by item name before group or id. A data-set entry whose name equals a fixed
     * item's name is therefore handled as that fixed item.
     */
    public void onMenuItem(ServerEndpoint item)
    {
        PlaybackController playback = this.app.getPlaybackController();

        if (item.getName().equals("Options"))
        {
            mainMenu.dismiss();
            app.showOptions();
        }
        else
        if (item.getName().equals("Log"))
        {
            mainMenu.dismiss();
            app.showLogForm();
        }
        else
        if (item.getName().equals("Home"))
        {
            mainMenu.dismiss();

            if (playback.isConnected())
            {
                playback.beginSearch();
            }
        }
        else
        if (item.getName().equals("Exit"))
        {
            mainMenu.dismiss();
            app.exit();
        }
        else
        if (item.getName().equals("How To"))
        {
            mainMenu.dismiss();
            playback.openHowTo();
        }
        else
        if (item.getName().equals("FAQ"))
        {
            mainMenu.dismiss();
            playback.openFaq();
        }
        else
        if (item.getName().equals("Feedback"))
        {
            mainMenu.dismiss();
            playback.openFeedback(app);
        }
        else
        if (item.getName().equals("About vTap"))
        {
            mainMenu.dismiss();
            controller.showMenu(8);
        }
        else
        if (item.getName().equals("Audio Only") || item.getName().equals("Low") || item.getName().equals("Medium") || item.getName().equals("High"))
        {
            // Picking the quality already in effect does nothing, and the menu stays open.
            // Otherwise the old check mark is found with the same group 1 then group 2 lookup as
            // initMenus and is cleared.
            if (Settings.INSTANCE.getInt("media.quality") != item.getId())
            {
                mainMenu.dismiss();
                ServerEndpoint found = qualityMenu.findItem(1, Settings.INSTANCE.getInt("media.quality"));
                if (found == null) found = qualityMenu.findItem(2, Settings.INSTANCE.getInt("media.quality"));
                if (found != null) found.setChecked(false);
                item.setChecked(true);
                // The value is written as a string through setSetting. The player's quality is
                // then read back from Settings.INSTANCE.
                playback.setSetting("media.quality", new Integer(item.getId()).toString());
                playback.getPlayer().setQuality(Settings.INSTANCE.getInt("media.quality"));
            }
        }
        else
        {
            // Any other group 1 item is a data set added by setItems. Its id holds the index
            // it was added with.
            if (item.getGroup() == 1 && item.getId() != controller.getDataIndex())
            {
                mainMenu.dismiss();
                ServerEndpoint found = mainMenu.findItem(1, controller.getDataIndex());
                if (found != null) found.setChecked(false);
                item.setChecked(true);
                controller.setDataIndex(item.getId());

                playback.handleNavigation(false, false, false, false, true);
            }
        }
    }

    public void repaintAll()
    {
        this.repaint();
    }

    public void repaintRegion(int x, int y, int w, int h)
    {
        this.repaint(x, y, w, h);
    }

    /**
     * Sets the mode and then repaints the whole canvas, because paint chooses what to draw from
     * the mode.
     */
    public void switchMode(int mode)
    {
        this.controller.setMode(mode);
        this.repaintAll();
    }

    /**
     * The clip is exactly headerHeight tall. paint therefore takes its header-only path and, in
     * mode 0, redraws only the top bar.
     */
    public void repaintHeader()
    {
        this.repaintRegion(0, 0, this.getWidth(), this.headerHeight);
    }

    /**
     * The clip starts at the footer top. paint then redraws the soft keys, but only in mode 0.
     */
    public void repaintFooter()
    {
        this.repaintRegion(0, this.getHeight() - this.footerHeight, this.getWidth(), this.footerHeight);
    }

    /**
     * Entries are appended after any already in the menu. Only the entry at index is checked, so
     * an index outside the list checks none.
     */
    public void setItems(Vector items, int index)
    {
        for (int ii = 0; ii < items.size(); ii++)
        {
            // Each entry's id holds its list index, which onMenuItem compares with the
            // controller's data index.
            ServerEndpoint item = new ServerEndpoint((String) items.elementAt(ii), 1, ii);
            if (ii == index) item.setChecked(true);
            mainMenu.addItem(item);
        }
    }

    public void resetSelection()
    {
        mainMenu.removeGroup(1);
    }

    public int getLinesPerPage()
    {
        return this.linesPerPage;
    }

    public int getFooterHeight()
    {
        return this.footerHeight;
    }

    /**
     * Returns footerHeight, the same value as getFooterHeight.
     */
    public int getBottomInset()
    {
        return this.footerHeight;
    }

    /**
     * Height of the title bar. For example, a 36 px header gives 36/2 - 5 = 13.
     */
    public int getTopInset()
    {
        return (this.headerHeight / 2) - 2 - 3;
    }

    /**
     * Only stores the text and does not repaint.
     */
    public void showMessage(String message)
    {
        this.statusText = message;
    }

    public boolean isPronouncing()
    {
        return pronouncing;
    }

    public void setPronouncing(boolean pronounce)
    {
        this.pronouncing = pronounce;
    }

    /**
     * Landscape needs both platform_type 1 and a width greater than the height. In landscape the
     * drawing code moves the right label into the header and the mode label into the footer.
     */
    public boolean isLandscape()
    {
        if (Settings.INSTANCE.getInt("platform_type") == 1 && getWidth() > getHeight())
        {
            return true;
        }
        return false;
    }



    /**
     * Returns empty while the resources report state 4, and "Fetching" while the controller is
     * busy. Mode 0 shows "123" in VTAP tap mode and "abc" otherwise. All other cases are empty.
     */
    private String getModeLabel()
    {
        if (app.getResources() != null && app.getResources().getState() == 4)
        {
            return "";
        }
        if (controller.isBusy())
        {
            return Localizer.translate("Fetching");
        }

        if (controller.getMode() == 0)
        {
            return Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP") ? "123" : "abc";
        }

        return ("");
    }

    /**
     * Mode 4 comes first, then the modes that only go back. In the other modes, "Refresh" needs
     * empty input at depth 0, and non-empty input shows "Clear" at any depth. null is returned
     * only for empty input with a negative depth.
     */
    private String getLeftLabel()
    {
        if (controller.getMode() == 4)
        {
            return Localizer.translate("Reject");
        }
        else
        if (controller.getMode() == 1 || controller.getMode() == 6 || controller.getMode() == 7 || controller.getMode() == 8)
        {
            return Localizer.translate("Back");
        }
        else
        {
            if (controller.getInput().isEmpty() && controller.getCursor().getDepth() == 0)
            {
                return Localizer.translate("Refresh");
            }
            else
            if (!controller.getInput().isEmpty())
            {
                return Localizer.translate("Clear");
            }
            else
            if (controller.getCursor().getDepth() > 0)
            {
                return Localizer.translate("Back");
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * An open menu shows "Close" in every mode except 4. Mode 2 takes its label from the
     * resources, and modes 7 and 8 have no right label.
     */
    private String getRightLabel()
    {
        if (controller.getMode() == 4)
        {
            return Localizer.translate("Accept");
        }
        else if (mainMenu.isActive())
        {
            return Localizer.translate("Close");
        }
        else if (controller.getMode() == 2)
        {
            return Localizer.translate(app.getResources().getSoftKeyRight());
        }
        else
        if (controller.getMode() == 7 || controller.getMode() == 8)
        {
            return null;
        }
        else
        {
            return Localizer.translate("Tools");
        }
    }


    /**
     * Width of the widest translated soft-key label, which drawScrollArrows keeps free for the
     * right label.
     */
    private int maxLabelWidth(Font font)
    {
        int width = 0;
        width = Math.max(width, font.stringWidth(Localizer.translate("Tools")));
        width = Math.max(width, font.stringWidth(Localizer.translate("Close")));
        width = Math.max(width, font.stringWidth(Localizer.translate("Back")));
        width = Math.max(width, font.stringWidth(Localizer.translate("Clear")));
        width = Math.max(width, font.stringWidth(Localizer.translate("Refresh")));
        width = Math.max(width, font.stringWidth(Localizer.translate("Accept")));
        width = Math.max(width, font.stringWidth(Localizer.translate("Reject")));
        return width;
    }

    /**
     * Both labels are shrunk by about half the overflow, and a label that is wider than the other
     * by at least the overflow takes all of it. Example: widths 60 and 40 with excess 14 give
     * 60-14 = 46 and 40. Equal widths of 50 with excess 14 give 50-0-(1+14)/2 = 43 each. The text
     * is then cut at the end of its first wrapped line, and the last three characters are replaced
     * by "...".
     */
    private String truncateText(ConfigReader font, String text, int width, int otherWidth, int excess)
    {
        if (text == null) return null;

        int newWidth = width - (Math.max(0, Math.min(width - otherWidth, excess)) + (1 + excess - Math.min(Math.abs(width - otherWidth), excess)) / 2);
        if (newWidth < width)
        {
            Vector lines = TextWrapper.wrapLines(text, font, newWidth);

            // Text that yields no wrapped lines becomes an empty label.
            if (lines.size() <= 0)
            {
                return "";
            }
            int[] positions = (int[]) lines.elementAt(0);

            if (positions[1] < text.length())
            {
                // A first line of three characters or fewer is returned as is, because it has no
                // room for the ellipsis.
                if (positions[1] <= "...".length())
                {
                    return text.substring(0, positions[1]);
                }
                else
                {
                    return text.substring(0, positions[1] - "...".length()) + "...";
                }
            }
        }
        return text;
    }

    /**
     * Returns an array of two rectangles, the left and right label hit areas, each spanning the
     * full height of rect. A slot stays null when its label is empty. Both stay null when rect is
     * no wider than five gap widths.
     */
    public Rect[] drawTwoLabels(Graphics2 g, Rect rect, String left, String right)
    {
        Rect rects[] = new Rect[2];
        String gap = " ";
        ConfigReader font = g.getFont();
        int height = font.getHeight();
        int gapWidth = font.stringWidth(gap);
        int leftWidth = ByteUtil.isNotEmpty(left) ? font.stringWidth(left) : 0;
        int rightWidth = ByteUtil.isNotEmpty(right) ? font.stringWidth(right) : 0;

        if (gapWidth * 5 >= rect.getWidth())
        {
            return rects;
        }

        // excess is how many pixels the two labels and one gap overflow rect by. Truncation runs
        // only when excess is positive.
        int excess = leftWidth + gapWidth + rightWidth - rect.getWidth();
        if (leftWidth + gapWidth + rightWidth > rect.getWidth())
        {
            left = truncateText(font, left, leftWidth, rightWidth, excess);
            right = truncateText(font, right, rightWidth, leftWidth, excess);
        }

        if (ByteUtil.isNotEmpty(left))
        {
            leftWidth = font.stringWidth(left);
            rects[0] = new Rect(rect.getX(), rect.getY(), leftWidth, rect.getHeight());
            // Widths are measured again after truncation, so the hit rectangles match the drawn
            // text. The y value adds (rect height + font height)/2 to the top, for example 15 and
            // 12 give 13.
            g.drawString(left, rects[0].getX(), rects[0].getY() + (rect.getHeight() + height) / 2, 32);
        }

        if( ByteUtil.isNotEmpty(right))
        {
            rightWidth = font.stringWidth(right);
            rects[1] = new Rect(rect.getX() + rect.getWidth() - rightWidth, rect.getY(), rightWidth, rect.getHeight());
            g.drawString(right, rects[1].getX(), rects[1].getY() + (rect.getHeight() + height) / 2, 32);
        }
        return rects;
    }

    /**
     * The title bar is filled up to getTopInset. Drawing starts at x = 30, and a logo that loads
     * moves the text 3 px past it.
     */
    private void drawHeader(Graphics g)
    {
        int x = 30;
        int width = getWidth();
        int titleHeight = getTopInset();
        g.setColor(theme.titleBarColor);
        g.fillRect(0, 0, width, titleHeight);

        Icon icon = getIcon("briravex_small.png");
        Image logo = (Image) icon.getImage();
        if (logo != null)
        {
            g.drawImage(logo, x, titleHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            x += logo.getWidth() + 3;
        }

        // The server name shows only while the playback controller is connected.
        String text = app.getPlaybackController().isConnected() ? Settings.INSTANCE.getString("http.server_name") : "";
        String mode = !isLandscape() ? getModeLabel() : getRightLabel();

        g.setColor(this.theme.titleTextColor);

        Rect[] rects = drawTwoLabels(new GraphicsPainter(g), new Rect(x, 0, width - x, titleHeight), text, mode);
        // In landscape the header's right label is the right soft key, so its hit area is taken
        // from here. In portrait the rectangle recorded by drawSoftKeys is kept.
        rightSoftRect = !isLandscape() ? rightSoftRect : rects[1];
    }

    /**
     * The menu is laid out from the input-field top (header/2 - 3) down to the top of the given
     * rectangle in portrait, or down to its bottom in landscape. It is drawn in the small system
     * font, which is then restored. The plain UI font is set afterwards whether or not the menu is
     * open.
     */
    private void drawMenuArea(Graphics g, Rect rect)
    {
        if (mainMenu.isActive())
        {
            Font oldFont = g.getFont();
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int y = (headerHeight / 2) - (3);
            Rect menuRect = new Rect(rect.getX(), y, rect.getWidth() - 4, !isLandscape() ? rect.getY() - y : rect.getY() + rect.getHeight() - y);
            mainMenu.setMinY(!isLandscape() ? rect.getY() : y);
            mainMenu.setBounds(menuRect);
            mainMenu.paint(new GraphicsPainter(g));
            g.setFont(oldFont);
        }
        g.setFont(getFont(false));
    }

    public Font getFont(boolean bold)
    {
        return createFont(bold, false);
    }

    /**
     * ui.font_size 1, 2 and 3 select small, medium and large, and any other value falls back to
     * small. Italic is added to either weight.
     */
    public Font createFont(boolean bold, boolean italic)
    {
        int fontSize;

        switch (Settings.INSTANCE.getInt("ui.font_size"))
        {
        case 1:
            fontSize = Font.SIZE_SMALL;
            break;
        case 2:
            fontSize = Font.SIZE_MEDIUM;
            break;
        case 3:
            fontSize = Font.SIZE_LARGE;
            break;
        default:
            fontSize = Font.SIZE_SMALL;
            break;
        }

        if (bold)
        {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | (italic ? Font.STYLE_ITALIC : Font.STYLE_PLAIN), fontSize);
        }
        else
        {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN | (italic ? Font.STYLE_ITALIC : Font.STYLE_PLAIN), fontSize);
        }
    }

    /**
     * In mode 1 the footer gets no arrows. Both arrows are vertically centered in the footer, and
     * the down arrow's right edge is maxLabelWidth + 10 px from the screen edge.
     */
    private void drawScrollArrows(Graphics g)
    {
        if (controller.getMode() == 1)
            return;

        g.setFont(getFont(true));
        int maxLabelWidth = maxLabelWidth(g.getFont());

        Icon icon = getIcon("scroll_down.png");
        Image arrowDown = (Image) icon.getImage();
        Image arrowUp = (Image) getIcon("scroll_up.png").getImage();


        if (controller.hasNext())
        {
            scrollDownRect = new Rect(getWidth() - 0 - 10 - maxLabelWidth - arrowDown.getWidth(), getHeight() - footerHeight / 2 - arrowDown.getHeight() / 2, arrowDown.getWidth(), arrowDown.getHeight());
            g.drawImage(arrowDown, scrollDownRect.getX(), scrollDownRect.getY(), Graphics.TOP | Graphics.LEFT);
        }

        if (controller.hasPrevious())
        {
            // The up arrow sits directly left of where the down arrow is placed, even when the
            // down arrow is not drawn.
            scrollUpRect = new Rect(getWidth() - 0 - 10 - maxLabelWidth - arrowDown.getWidth() - arrowUp.getWidth(), getHeight() - footerHeight / 2 - arrowUp.getHeight() / 2, arrowUp.getWidth(), arrowUp.getHeight());
            g.drawImage(arrowUp, scrollUpRect.getX(), scrollUpRect.getY(), Graphics.TOP | Graphics.LEFT);
        }

        g.setFont(getFont(false));
    }

    private void drawPronounce(Graphics g)
    {
        if (this.isPronouncing())
        {
            Image pronounce = (Image) getIcon("pronounce.png").getImage();
            // The icon is centered both horizontally and within the footer.
            g.drawImage(pronounce, getWidth() / 2 - pronounce.getWidth() / 2, getHeight() - footerHeight / 2 - pronounce.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Portrait shows the left and right labels. Landscape shows the mode label on the left and the
     * left label on the right, so the left soft key's hit area is then rects[1]. When drawMenuOnly
     * is true, only the bar and labels are drawn, and the pronounce icon, arrows and menu are
     * skipped.
     */
    private void drawSoftKeys(Graphics g, boolean drawMenuOnly)
    {
        Rect bar = new Rect(0, getHeight() - footerHeight, getWidth(), footerHeight);
        g.setFont(getFont(true));

        g.setColor(theme.menuBarBg);
        g.fillRect(bar.getX(), bar.getY(), bar.getWidth(), bar.getHeight());
        g.setColor(theme.menuBarTopLine);
        g.drawLine(bar.getX(), bar.getY(), bar.getWidth(), bar.getY());
        Rect[] rects = drawTwoLabels(new GraphicsPainter(g), bar, !isLandscape() ? getLeftLabel() : getModeLabel(), !isLandscape() ? getRightLabel() : getLeftLabel());

        leftSoftRect = !isLandscape() ? rects[0] : rects[1];
        rightSoftRect = !isLandscape() ? rects[1] : rightSoftRect;

        if (drawMenuOnly)
        {
            return;
        }

        drawPronounce(g);

        drawScrollArrows(g);

        drawMenuArea(g, bar);
    }

    /**
     * The top half of the header is always filled. The color depends on whether the cursor state
     * is 0.
     */
    private void drawTopBar(Graphics g)
    {
        ResultsView view = controller.getCursor();
        KeyHandler input = controller.getInput();
        int inputArea = (headerHeight/ 2) - (3);
        int shelfGap = 5;
        // Draw background color
        if (view.getState() == 0)
        {
            g.setColor(theme.selectedResultBg);
        }
        else
        {
            g.setColor(theme.normalResultBgOdd);
        }
        g.fillRect(0,0,this.getWidth(), inputArea);

        if (controller.getMode() == 0)
        {
            // Only mode 0 shows the input field, and a line at headerHeight ends the header.
            // Example: a 36 px header puts the field at y 15 with height 21.
            g.fillRect(0, inputArea, getWidth(), headerHeight - inputArea); // Draw base of panel
            // The field is inset by shelfGap on the left and by inputRightInset pixels on the right.
            input.setBounds(new Rect(shelfGap, inputArea, getWidth() - shelfGap - inputRightInset, inputArea + 6));
            input.paint(new GraphicsPainter(g));
            g.setColor(this.theme.shelfTopEndLine);
            g.drawLine(0, headerHeight, getWidth(), headerHeight);
        }
        // The hit area covers the whole header in every mode. drawHeader then paints the title bar
        // over the top part.
        topBarRect = new Rect(0,0,this.getWidth(), headerHeight);
        drawHeader(g);
    }

    /**
     * Each line gets spacing pixels above and below. Example: spacing 1 with a 12 px font steps y
     * through 1, 15 and 29. The loop stops once y reaches the rect height, but the line started
     * last can reach past it.
     */
    private void drawWrappedText(Graphics2 g, String text, Vector lines, ConfigReader font, Rect rect, int indent, int spacing)
    {
        if (text == null) return;
        if (lines == null) return;
        if (font == null) return;
        if (rect == null) return;

        int y = 0;
        g.setFont(font);

        for (int ii = 0; ii < lines.size() && y < rect.getHeight(); ii++)
        {
            y += spacing;
            int[] positions = (int[]) lines.elementAt(ii);
            g.drawString(text.substring(positions[0], positions[1]), rect.getX() + indent, rect.getY() + y, 0);
            y += font.getHeight() + spacing;
        }
    }

    /**
     * Used by paint for a header-only repaint, and draws only the top bar.
     */
    public void draw(Graphics graphics)
    {
        this.drawTopBar(graphics);
    }

    public synchronized void paint(Graphics g)
    {
        // A size change since updateLayout is reported to the app before drawing, so the layout can
        // be rebuilt.
        if (lastWidth != this.getWidth() || lastHeight != this.getHeight())
        {
            // This repeats on every paint until updateLayout records the new size.
            this.app.onSizeChanged(this.getWidth(), this.getHeight());
        }

        try
        {
            // Without platform double buffering, the drawing goes into this.buffer and is copied
            // to the screen at the end. Only the mode 0 header-only path below actually draws into
            // target.
            Graphics target = this.doubleBuffered ? g : this.buffer.getGraphics();
            // Any exception thrown while drawing is swallowed, so a failed frame is left partly
            // drawn.
            target.setFont(this.getFont(false));

            // Painting holds the controller's lock, so model updates do not change state mid-frame.
            synchronized (app.getPlaybackController().getLock())
            {
                // Modes 4, 7 and 8 let the controller paint its own content. Their footer has
                // labels only.
                if (controller.getMode() == 4 || controller.getMode() == 7 || controller.getMode() == 8)
                {
                    this.drawTopBar(g);
                    controller.paint(new GraphicsPainter(g));
                    this.drawSoftKeys(g, true);
                }
                else if (controller.getMode() == 3)
                {
                    // Mode 3 shows statusText centered on the whole screen. The menu may open down
                    // to the bottom edge.
                    this.drawTopBar(g);
                    TextPainter.drawCenteredText(new GraphicsPainter(g), 0, 0, this.getWidth(), this.getHeight(), this, this.statusText);
                    drawMenuArea(g, new Rect(0, this.getHeight(), this.getWidth(), 0));
                }
                else if (controller.getMode() == 2)
                {
                    // The white background and the top bar are drawn only until the resources
                    // report they are cleared. The font index is then switched to the bold font.
                    if(!app.getResources().fullScreen)
                    {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        drawTopBar(g);
                        this.setFontIndex(1);
                    }

                    // The view under the resources is painted only in resource state 3 or at
                    // media.quality 3. The resources are painted last, so they cover the view.
                    if (app.getResources().getState() == 3 || Settings.INSTANCE.getInt("media.quality") == 3)
                    {
                      controller.getView().paint(new GraphicsPainter(g));
                    }
                    app.getResources().paint(new GraphicsPainter(g));
                }
                else if (g.getClipY() >= getHeight() - footerHeight)
                {
                    if(controller.getMode() == 0 )
                        this.drawSoftKeys(g, false);
                }
                else
                {
                    // A clip taller than the header means a full redraw. Otherwise only the top
                    // bar is redrawn, which is the case for repaintHeader.
                    if (g.getClipHeight() > headerHeight)
                    {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        GraphicsPainter painter = new GraphicsPainter(g);

                        if(controller.getMode() == 1)
                        {
                            controller.getView().paint(painter);
                        }
                        else if(controller.getMode() == 6)
                        {
                            // The status text is wrapped to the full width and placed at the
                            // bottom of the view's bounds. The view's inner offset is set to the
                            // text height, for example 2 lines * (12 + 2) = 28.
                            String text = controller.getStatus();
                            if(text==null) text= Localizer.translate("Waiting");
                            ConfigReader font = new FontAdapter(this.getFont(true));
                            Vector lines = TextWrapper.wrapLines(text, font, getWidth());
                            if (lines != null && lines.size() > 0)
                            {
                                int spacing = 1;
                                int height = lines.size() * (font.getHeight() + (2 * spacing));

                                Rect rect = controller.getView().getBounds();
                                controller.getView().setInnerOffset(height);
                                Rect statusRect = new Rect(rect.getX(), rect.getY() + rect.getHeight() - height, rect.getWidth(), height);
                                g.setColor(theme.normalResultTextColor);
                                drawWrappedText(painter, text, lines, font, statusRect, 0, spacing);
                            }
                            controller.getView().paint(new GraphicsPainter(g));
                        }
                        else
                        {
                            // Results fill the area between the header and the footer. The top bar
                            // and soft keys are drawn afterwards, on top of it.
                            controller.getCursor().paintResults(painter, 0, headerHeight, this.getWidth(), getHeight() - headerHeight - footerHeight, theme);
                        }
                        this.drawTopBar(g);
                        this.drawSoftKeys(g, false);
                    }
                    else if (controller.getMode() == 0 )
                    {
                        this.draw(target);
                    }
                }
            }

            if (!this.doubleBuffered)
            {
                g.drawImage(this.buffer, 0, 0, 0);
            }
        }
        catch (Exception exception)
        {
        }

        // redrawPending is only ever cleared here.
        if (redrawPending)
        {
            redrawPending = false;
        }


        // licenseShown is static, so app.switchViewLater() runs once per VM after license.done is set.
        if (Settings.INSTANCE.getBoolean("license.done") && !licenseShown)
        {
            licenseShown = true;
            app.switchViewLater();
        }
    }

    /**
     * Releasing any key stops the input's auto repeat.
     */
    protected void keyReleased(int keyCode)
    {
        this.controller.getInput().stopRepeat();
    }

    protected synchronized void keyPressed(int keyCode)
    {
            // A new press clears the hold flag. handleClearKey sets it, which makes keyRepeated
            // ignore repeats from that key.
            keyHeld = false;
            try
            {
                // When a search object exists, the key is handled while holding its lock, so key
                // handling never runs during a section that holds the same lock.
                if (app.getPlaybackController().getSearch() != null)
                {
                    synchronized (app.getPlaybackController().getSearch())
                    {
                        handleKey(keyCode, false);
                    }
                }
                else
                {
                    this.handleKey(keyCode, false);
                }
            }
            catch (Exception ex)
            {  }
    }

    /**
     * Repeats follow the same path as presses, unless handleClearKey has set keyHeld since the
     * last press.
     */
    protected synchronized void keyRepeated(int keyCode)
    {
        if (keyHeld)
        {
            return;
        }

            try
            {
                if (app.getPlaybackController().getSearch() != null)
                {
                    synchronized (app.getPlaybackController().getSearch())
                    {
                        handleKey(keyCode, false);
                    }
                }
                else
                {
                    this.handleKey(keyCode, false);
                }
            }
            catch (Exception ex)
            {  }
    }

    /**
     * When pointer is true, keyCode is already a logical key. Otherwise KeyMapper translates the
     * device code. The logical codes used here are 257 up, 258 down, 259 left, 260 right, 261
     * select, 265 left soft and 266 right soft.
     */
    protected void handleKey(int keyCode, boolean pointer)
    {
        int key = pointer ? keyCode : KeyMapper.mapKeyCode(keyCode,this,this.app.getMidlet());
        if (this.controller.getMode() == 4 || this.controller.getMode() == 7 || controller.getMode() == 8)
        {
            this.controller.handlePointer(key, keyCode);
        }
        else if(this.controller.getMode() == 2)
        {
            if(!app.getResources().handleKey(key, keyCode))
            {
                controller.getView().handleKey(key, keyCode);
            }
        }
        else
        {
            // onKeyPress sees every key, even one that the open-menu filter below then drops.
            this.controller.onKeyPress(key);
            // while the menu is open only navigation and soft keys get through
            if (this.mainMenu.isActive() && key != 261 && key != 265 && key != 260 && key != 259 && key != 258 && key != 257 && key != 266)
            {
                return;
            }
            // VTAP uses the numeric table and TTAP the multi-tap table. Any other tap mode passes
            // a null mapping.
            Hashtable mapping = null;
            if (Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP"))
            {
                mapping = KeyTables.numericChars;
            }
            else if (Settings.INSTANCE.getString("ui.tap_mode").equals("TTAP"))
            {
                mapping = KeyTables.multiTapChars;
            }
            this.controller.handleKey(key, keyCode, mapping, !Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP") || keyCode == '0', 1);
        }
    }

    /**
     * The open menu handles the tap first. An index of 0 or more is kept in pressedKey and sent on
     * release, -1 only repaints, and other negative values fall through to the mode handling.
     */
    protected synchronized void pointerPressed(int x, int y)
    {
        this.pressedKey = -1;
        if (this.mainMenu.isActive())
        {
            int selected = this.mainMenu.handlePointer(x, y);
            if (selected >= 0)
            {
                this.pressedKey = selected;
                this.repaintAll();
                return;
            }
            else
            {
                if (selected == -1)
                {
                    this.repaintAll();
                    return;
                }
            }
        }
        switch (this.controller.getMode())
        {
            case 0:
                // In mode 0 the soft keys and arrows come first. A tap on the top bar returns the
                // cursor to state 0 and collapses it. A tap that the results accept acts as select
                // (261).
                if (handleSoftKeyPress(x, y)) return ;

                if (topBarRect.contains(x, y) )
                    {
                        ResultsView cursor = controller.getCursor();
                        cursor.setState(0);
                        cursor.setExpanded(false);
                    }
                else if (controller.getCursor().handleClick(x, y))
                    {
                        this.handleKey(261, true);
                    }
                this.repaintAll();

                break;
            case 1:
            case 4:
            case 7:
            case 8:
            	this.handleSoftKeyPress(x, y);
            	break;
            case 2:
                // In mode 2 the resources turn the point into a key. A negative value means no
                // hit.
                int key = (app.getResources().hitTest(x, y));
                if (key >= 0)
                    {
                        this.handleKey(key, true);
                    }
                break;
            case 3:
                // In mode 3 a tap anywhere acts as the right soft key.
                this.handleKey(266, true);
                break;
        }
    }

    protected void pointerReleased(int x, int y)
    {
        // pressedKey is not reset here, so a later release without a new press re-sends the same
        // item.
        if (this.pressedKey >= 0)
        {
            this.handleKey(this.pressedKey, true);
        }
    }

    /**
     * Checks the rectangles in order left soft, right soft, scroll down, scroll up, and the first
     * match wins.
     */
    private boolean handleSoftKeyPress(int x, int y)
    {
        if (leftSoftRect != null && leftSoftRect.contains(x, y))
            {
                this.handleKey(265, true);
                return true;
            }
        if (rightSoftRect != null && rightSoftRect.contains(x, y))
            {
                this.handleKey(266, true);
                return true;
            }
        if (scrollDownRect != null && scrollDownRect.contains(x, y))
            {
                this.handleKey(258, true);
                return true;
            }

        if (scrollUpRect != null && scrollUpRect.contains(x, y))
            {
                this.handleKey(257, true);
                return true;
            }
        return false;
    }

    /**
     * Setting keyHeld makes a held key act only once until it is pressed again.
     */
    public boolean handleClearKey()
    {
        ResultsView cursor = controller.getCursor();
        KeyHandler input = controller.getInput();
        keyHeld = true;
        if (input.isEmpty())
        {
            // With the input empty and the view below the first level, the result comes from
            // resumePending. At the first level it is always true.
            if (cursor.getDepth() > 0)
            {
                return this.app.getPlaybackController().resumePending();
            }
            return true;
        }
        else
        {
            // Non-empty input loses one character, and the cursor returns to state 0. The result
            // is then false.
            input.deleteChar();
            cursor.setState(0);
            return false;
        }
    }

    /**
     * Builds a new FontAdapter on each call from the setting-based size.
     */
    public ConfigReader getCurrentFont()
    {
        if (fontIndex == 0)
        {
            return new FontAdapter(this.getFont(false));
        }
        else
        if (fontIndex == 1)
        {
            return new FontAdapter(this.getFont(true));
        }
        else
        if (fontIndex == 2)
        {
            return new FontAdapter(this.createFont(false, true));
        }
        else
        if (fontIndex == 3)
        {
            return new FontAdapter(this.createFont(true, true));
        }

        return new FontAdapter(this.getFont(false));
    }

    public ConfigReader getFontAt(int index)
    {
        if (index == 0)
        {
            return new FontAdapter(this.getFont(false));
        }
        else
        if (index == 1)
        {
            return new FontAdapter(this.getFont(true));
        }
        else
        if (index == 2)
        {
            return new FontAdapter(this.createFont(false, true));
        }
        else
        if (index == 3)
        {
            return new FontAdapter(this.createFont(true, true));
        }
        // Indices outside 0 to 3 fall back to the font chosen by setFontIndex.
        return getCurrentFont();
    }

    /**
     * Values outside 0 to 3 are ignored, and the previous index stays.
     */
    public void setFontIndex(int index)
    {
        if (index >= 0 && index <= 3)
        {
            this.fontIndex = index;
        }
    }

    public Icon getIcon(String key)
    {
        return this.imageCache.getImage(key);
    }

    /**
     * Each call wraps the bytes in a new ImageWrapper, and nothing is cached.
     */
    public Icon createIcon(ByteSlice bytes)
    {
        return new ImageWrapper(bytes);
    }

    public int getMaxExpandedLines()
    {
        return PlaybackController.maxExpandedLines;
    }

    /**
     * While the menu is closed, the expanded result collapses and false is returned, so the caller
     * moves the cursor. While it is open, the key goes to the menu and true is returned. The menu
     * repaints only when onKey reports a change.
     */
    public boolean handleMenuDown()
    {
        if (!mainMenu.isActive())
        {
            controller.getCursor().setExpanded(false);
        }

        if (mainMenu.isActive())
        {
            if (mainMenu.onKey(258, 0))
            {
                this.repaintAll();
            }
            return true;
        }
        return false;
    }

    /**
     * Sends left (259) to the open menu. It returns false when the menu is closed.
     */
    public boolean handleMenuLeft()
    {
        if (mainMenu.isActive())
        {
            if (mainMenu.onKey(259, 0))
            {
                this.repaintAll();
            }
            return true;
        }
        return false;
    }

    /**
     * Sends right (260) to the open menu. It returns false when the menu is closed.
     */
    public boolean handleMenuRight()
    {
        if (mainMenu.isActive())
        {
            if (mainMenu.onKey(260, 0))
            {
                this.repaintAll();
            }
            return true;
        }
        return false;
    }

    /**
     * Sends select (261) to the open menu. It returns false when the menu is closed.
     */
    public boolean handleMenuSelect()
    {
        if (mainMenu.isActive())
        {
            if (mainMenu.onKey(261, 0))
            {
                this.repaintAll();
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the menu only if it is open. The result tells whether the key was used.
     */
    public boolean handleMenuBack()
    {
        if (mainMenu.isActive())
        {
            mainMenu.dismiss();
            this.repaintAll();
            return true;
        }
        return false;
    }

    /**
     * Opens or closes the menu and always returns true.
     */
    public boolean toggleMenu()
    {
        if (mainMenu.isActive())
        {
            mainMenu.dismiss();
        }
        else
        {
            mainMenu.setActive(true);
        }
        this.repaintAll();
        return true;
    }

    /**
     * Returns true only while the menu is closed. key and keyCode are not used.
     */
    public boolean consumeKey(int key, int keyCode)
    {
        if (!mainMenu.isActive())
        {
            return true;
        }
        return false;
    }

    /**
     * While the menu is closed, the key goes to the controller's view and true is returned. While
     * it is open, nothing happens and the result is false.
     */
    public boolean passKeyToView(int key, int keyCode)
    {
        if (!mainMenu.isActive())
        {
            controller.getView().handleKey(key, keyCode);
            return true;
        }
        return false;
    }

    /**
     * Same as handleMenuDown but with up (257).
     */
    public boolean handleMenuUp()
    {
        if (!mainMenu.isActive())
        {
            controller.getCursor().setExpanded(false);
        }

        if (mainMenu.isActive())
        {
            if (mainMenu.onKey(257, 0))
            {
                this.repaintAll();
            }
            return true;
        }
        return false;
    }

    static RevealApp getApp(MainCanvas canvas)
    {
        return canvas.app;
    }

    public PlayerController getController()
    {
        return this.controller;
    }

    /**
     * Each call returns a new ObjectVector. getMenuAt also ignores its arguments.
     */
    public ElementList getMenu()
    {
        return new ObjectVector();
    }

    public ElementList getMenuAt(int index, AdSettings settings)
    {
        return new ObjectVector();
    }

    public ColorTheme getColorTheme()
    {
        return theme;
    }
}
