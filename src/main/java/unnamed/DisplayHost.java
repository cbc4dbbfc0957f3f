/*
 * Lists what a screen needs from its host: the Display, a way to show a Displayable, a return to
 * the list, URL opening and the color scheme.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A provider of display related capabilities.
 *
 */

public interface DisplayHost {
    public Display getDisplay();
    public void setScreen(Displayable d);
    public void returnToList();
    public void openUrl(String url) throws ConnectionNotFoundException;
    public ColorTheme getColorScheme();
}
