/*
 * Answers questions about the device and seeds two shared tables from it. It checks whether the
 * platform property contains "nokian" followed by a digit, whether the Mobile Media API classes
 * load and can play a bundled WAV, and whether any supported protocol mentions RTSP. It also
 * copies the descriptor's Profile attribute into Settings and, when KeyMapper reports a space key,
 * rewrites the 0 key in both KeyTables maps. Only loadProfile and applyKeyDefaults use the MIDlet
 * given to the constructor.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Tiny class. Checks the platform type.
 *
 */

public class DeviceCheck {
    private MIDlet midlet;

    public DeviceCheck(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * A missing platform property gives false.
     */
    public boolean isNokiaPlatform() {
        String platform = System.getProperty("microedition.platform");

        if (platform == null) return false;

        // Case-insensitive search for "nokian" followed by a digit and one more character.
        int state = 1;

        // A character that breaks the match sends the scan back to state 1 without being tested
        // again as a starting 'n'. For example, "NNokiaN95" fails, because the second 'N' only
        // resets the state.
        for (int i = 0; i < platform.length(); i++) {
            char c = platform.charAt(i);

            switch (state) {
            case 1 :
                if ((c == 'n') || (c == 'N')) {
                    state = 2;

                    break;
                }

                break;

            case 2 :

                if ((c == 'o') || (c == 'O')) {
                    state = 3;
                } else {
                    state = 1;
                }

                break;

            case 3 :

                if ((c == 'k') || (c == 'K')) {
                    state = 4;
                } else {
                    state = 1;
                }

                break;

            case 4 :

                if ((c == 'i') || (c == 'I')) {
                    state = 5;
                } else {
                    state = 1;
                }

                break;

            case 5 :

                if ((c == 'a') || (c == 'A')) {
                    state = 6;
                } else {
                    state = 1;
                }

                break;

            case 6 :

                if ((c == 'n') || (c == 'N')) {
                    state = 7;
                } else if (((c < '0') && (c > '9')) || ((c < 'A') && (c > 'Z')) || ((c < 'a') && (c > 'z'))) {
                    state = 6;
                } else {
                    state = 1;
                }

                break;

            case 7 :

                if ((c >= '0') && (c <= '9')) {
                    state = 8;
                } else if (((c < 'A') && (c > 'Z')) || ((c < 'a') && (c > 'z'))) {
                    state = 7;
                } else {
                    state = 1;
                }

                break;

            // True is returned only when a further character is read after the digit. "NokiaN95"
            // reaches state 8 on '9' and returns on '5', but "NokiaN9" ends in state 8 and falls
            // through to false.
            case 8 :
                return true;
            }
        }

        return false;
    }

    /**
     * The MMAPI classes are loaded by name first, so a device without the API gives false instead
     * of failing later in this method.
     */
    public boolean canPlayAudio() {
        try {
            Class.forName("javax.microedition.media.Manager");
            Class.forName("javax.microedition.media.MediaException");
            Class.forName("javax.microedition.media.Player");
        } catch (Exception e) {
            return false;
        }

        try {
            // Audio counts as playable only if the bundled /empty.wav starts and closes without an
            // exception. Any exception is logged through Logger.SILENT and gives false.
            InputStream resource = getClass().getResourceAsStream("/empty.wav");

            Player player = Manager.createPlayer(resource, "audio/wav");

            player.start();
            player.close();
            resource.close();
        } catch (IOException e) {
            Logger.SILENT.logWithMessage(e, "Exception while playing test wav file");

            return false;
        } catch (MediaException e) {
            Logger.SILENT.logWithMessage(e, "Exception while playing test wav file");

            return false;
        } catch (Exception e) {
            Logger.SILENT.logWithMessage(e, "Exception while playing test wav file");

            return false;
        }

        return true;
    }

    public void loadProfile() {
        // getAppProperty reads the attribute from the application descriptor or manifest. A
        // missing attribute leaves the stored Profile setting unchanged.
        String profile = midlet.getAppProperty("Profile");

        if (profile != null) {
            Settings.INSTANCE.put("Profile", profile);
        }
    }

    public void applyKeyDefaults() {
        if (KeyMapper.isSpaceKey(midlet)) {
            // Key code 48 is the 0 key (Canvas.KEY_NUM0). On these devices both the multi-tap and
            // the numeric table give a space before the digit, which replaces the defaults that
            // KeyTables sets up.
            KeyTables.multiTapChars.put(new Integer(48), " 0");
            KeyTables.numericChars.put(new Integer(48), " 0");
        }
    }

    public boolean isSupported() {
        return true;
    }

    public boolean supportsRtsp() {
        try {
            // A null argument asks for the protocols of every content type. Any exception from the
            // query counts as no RTSP support.
            String[] protocols = Manager.getSupportedProtocols(null);

            if (protocols == null) return false;

            for (int i = 0; i < protocols.length; i++)

                // Entries may be null
                if ((protocols[i] != null) && (protocols[i].toLowerCase().indexOf("rtsp") != -1)) return true;
        } catch (Exception e) {
        }

        return false;
    }
}
