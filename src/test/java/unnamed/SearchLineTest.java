/*
 * Drives the search line through key presses against the back end, checking the text in the
 * controller's input and the ui.tap_mode setting. Each test sets the mode it needs first, and the
 * @After hook puts VTAP back. In VTAP, digits are appended as typed. In TTAP, presses of one key
 * cycle its letters, and another key or a pause fixes the letter. The press with -6 deletes one
 * character, or keeps deleting while held until a long press empties the line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SearchLineTest extends Harness.AgainstBackEnd {

    private final ResultsScreen s = new ResultsScreen();

    /**
     * Settings.INSTANCE is shared across tests, and the multi-tap test leaves TTAP behind, so the
     * mode is reset after each test.
     */
    @After
    public void numericTapAgain() {
        Settings.INSTANCE.put("ui.tap_mode", "VTAP");
    }

    /**
     * Sends one press per character, in order, each with code 262 and the character itself as the
     * second argument.
     */
    private void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            s.press(262, digits.charAt(i));
        }
    }

    private String text() {
        return s.controller.getInput().getText();
    }

    @Test
    public void numericTapAppendsAndTheModeKeySwitchesToMultiTap() {
        Settings.INSTANCE.put("ui.tap_mode", "VTAP");
        type("223");
        assertEquals("223", text());
        // The next line checks that this press moved the mode from VTAP to TTAP.
        s.press(268, 0);
        assertEquals("TTAP", Settings.INSTANCE.getString("ui.tap_mode"));
    }

    @Test
    public void multiTapCyclesAndFixesTheLetterOnAnotherKeyOrTheTimeout() throws Exception {
        Settings.INSTANCE.put("ui.tap_mode", "TTAP");
        type("2");
        // The results for "a" arrive within the cycle; the next press still cycles.
        for (int i = 0; i < 100 && s.controller.isBusy(); i++) {
            Thread.sleep(50);
        }
        // Polls up to 100 times at 50 ms (about 5 s) and fails if the controller is still busy, so
        // the second press of 2 starts with nothing pending.
        assertFalse(s.controller.isBusy());
        type("2");
        assertEquals("b", text());
        type("3");
        assertEquals("bd", text());
        // The 1.8 s pause must fix the pending "d", so the next 3 appends a new "d" ("bdd")
        // instead of cycling to "e".
        Thread.sleep(1800);
        type("3");
        assertEquals("bdd", text());
    }

    @Test
    public void clearDeletesOneAndHeldItRepeatsUntilTheLongPressClears() throws Exception {
        Settings.INSTANCE.put("ui.tap_mode", "VTAP");
        type("123456789");
        s.press(265, -6);
        // Stopping the repeat right away allows only one deletion, "123456789" to "12345678", and
        // the 700 ms wait checks that nothing more goes.
        s.controller.getInput().stopRepeat();
        assertEquals("12345678", text());
        Thread.sleep(700);
        assertEquals("12345678", text());

        // This press is left repeating, and the loop below watches "1234567" shrink.
        s.press(265, -6);
        assertEquals("1234567", text());
        // Held: one character at a time, then the long press empties what is left at once.
        String before = text();
        boolean stepped = false;
        long until = System.currentTimeMillis() + 3000;
        String now;
        // Polls every 10 ms for up to 3 s. stepped records any one-character drop, and before
        // keeps the last non-empty text, so before.length() > 1 proves the final step removed
        // several characters at once.
        while ((now = text()).length() > 0 && System.currentTimeMillis() < until) {
            stepped |= now.length() == before.length() - 1;
            before = now;
            Thread.sleep(10);
        }
        assertEquals("", text());
        assertTrue(stepped);
        assertTrue(before.length() > 1);
        // Ends the repeat so it cannot keep running into the next test.
        s.controller.getInput().stopRepeat();
    }
}
