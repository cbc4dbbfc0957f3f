/*
 * Drives the Options form through the app's own keys and checks what Save and Discard leave
 * behind. Each test starts from the home screen, opens the form from the right soft key menu, and
 * waits until the display shows it. It then changes choice groups found by their labels and runs a
 * form command the way a user would. Results are checked both in stored settings and in what the
 * app shows afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

import net.briravex.ui.standard.RevealApp;

import org.junit.Before;
import org.junit.Test;

/** Tools > Options: Save stores and applies the changed values, Discard leaves them. */
public class OptionsTest extends Harness.AgainstBackEnd {
    RevealApp app;
    OptionsForm form;

    @Before
    public void openOptions() throws Exception {
        app = StartUpTest.acceptedAndHome();
        Harness.press(app, Harness.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            Harness.press(app, Harness.DOWN);
        }
        Harness.press(app, Harness.FIRE);
        // await returns false on timeout, so a menu that reaches another screen fails here instead
        // of at the cast.
        assertTrue(Harness.await(app, () -> Display.getDisplay(app).getCurrent() instanceof OptionsForm));
        form = (OptionsForm) Display.getDisplay(app).getCurrent();
    }

    ChoiceGroup group(String label) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (label.equals(item.getLabel())) {
                return (ChoiceGroup) item;
            }
        }
        // An unknown label fails the test with that label as its message.
        throw new AssertionError(label);
    }

    /** The user picks one of the commands the form offers. */
    void choose(String name) throws Exception {
        Field f = OptionsForm.class.getDeclaredField(name);
        f.setAccessible(true);
        // The form's offered commands are read reflectively from Displayable.
        Method offered = Displayable.class.getDeclaredMethod("getCommands");
        offered.setAccessible(true);
        // The command must be among those offered. A field the form holds but never adds fails
        // here rather than being run directly.
        assertTrue(name, ((Vector) offered.invoke(form)).contains(f.get(form)));
        form.commandAction((Command) f.get(form), form);
    }

    boolean backOnTheList() throws Exception {
        return Harness.await(app, () -> Display.getDisplay(app).getCurrent() == app.getNavigator());
    }

    @Test
    public void saveStoresAndAppliesTheChangedValues() throws Exception {
        // Recorded before the change, so that a larger font can be seen to fit fewer lines.
        int lines = app.getNavigator().getLinesPerPage();
        // Index 2 is stored as "3": the stored font size is one more than the selected index.
        group("Font Size").setSelectedIndex(2, true);
        group("Input Mode").setSelectedIndex(0, false);
        choose("saveCommand");
        assertEquals("3", ToolsMenuTest.stored("ui.font_size"));
        assertEquals("TTAP", ToolsMenuTest.stored("ui.tap_mode"));
        assertTrue(backOnTheList());
        assertTrue(Harness.await(app, () -> app.getNavigator().getLinesPerPage() < lines));
    }

    @Test
    public void discardLeavesThemAsTheyWere() throws Exception {
        group("Font Size").setSelectedIndex(2, true);
        choose("discardCommand");
        // After Discard the live value stays "1" and nothing is stored.
        assertEquals("1", Settings.INSTANCE.getString("ui.font_size"));
        assertEquals(null, ToolsMenuTest.stored("ui.font_size"));
        assertTrue(backOnTheList());
    }

    @Test
    public void advancedOptionsChooseThePlaybackType() throws Exception {
        choose("advancedOptionsCommand");
        // The choice's position is looked up, since a playback type's index in the group need not
        // equal the type.
        group("Playback").setSelectedIndex(PlaybackController.indexOfPlaybackType(1), true);
        choose("saveCommand");
        assertEquals("1", ToolsMenuTest.stored("playback.type"));
        assertTrue(backOnTheList());
    }
}
