/*
 * A Form that serves as a LogTarget by appending each line as a string item. The parent
 * MainCanvas's back command returns the app to its main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements LogTarget, CommandListener {
    private final MainCanvas parent;

    InfoForm(MainCanvas parent, String localizedTitle) {
        super(localizedTitle);
        this.parent = parent;
    }

    public void appendLine(String line) {
        append(line);
    }

    public void commandAction(Command command, Displayable d) {
        if (command == parent.backCommand) {
            MainCanvas.getApp(parent).showMain();
        }
    }
}
