/*
 * Lets the user edit stored settings in two layouts, basic and advanced. Each ChoiceGroup is built
 * once from Settings in the constructor. layoutItems then appends the groups of the current
 * layout, and the two option commands swap the layout. On Save, each group is compared with
 * Settings and changes are written through the owner's PlaybackController; flags collected along
 * the way decide whether the navigation is reset or reapplied before the main screen returns.
 * Discard returns without writing anything.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A form that is used to choose various options.
 *
 */
public class OptionsForm extends Form implements CommandListener {
    /**
     * A single checkbox: checked stores tap mode tapModeItems[0] (VTAP), unchecked stores
     * tapModeItems[1] (TTAP).
     */
    private static final String[] numberModeItems = { "Number Mode" };
    /**
     * Choice i is stored as ui.font_size i + 1, so the stored sizes are 1 to 3.
     */
    private static final String[] fontSizeItems = { "Small", "Medium", "Large" };
    /**
     * Choice 0 (Socket) stands for http.search_use_socket = true, and choice 1 (Http) for false.
     */
    private static final String[] connectionTypeItems = { "Socket", "Http" };
    /**
     * A single Reset checkbox. When it is checked on save, the navigation selection is reset and
     * the query stopped instead of reapplying the other changes.
     */
    private static final String[] networkItems = { "Reset" };
    private static final String[] tapModeItems = { "VTAP", "TTAP" };

    private Command discardCommand;
    private Command saveCommand;
    private Command basicOptionsCommand;
    private Command advancedOptionsCommand;

    /**
     * Starts at 0, so the constructor always adds the Advanced Options command. After that the two
     * option commands swap each other and set this field.
     */
    private int mode = 0;	/*	0	=	basic	1	=	advanced	*/

    private ChoiceGroup inputModeGroup;
    private ChoiceGroup fontSizeGroup;
    private ChoiceGroup colorSchemeGroup;
    private ChoiceGroup showImagesGroup;
    private ChoiceGroup safeSearchGroup;
    private ChoiceGroup fullScreenGroup;
    private ChoiceGroup languageGroup;
    private ChoiceGroup wordCompleteGroup;
    /**
     * Null when PlaybackController reports no playback types. Each use checks for null first.
     */
    private ChoiceGroup playbackGroup;
    private ChoiceGroup networkGroup;
    private ChoiceGroup connectionTypeGroup;

    private AppScreen owner;

    /**
     * Creates a new options form.
     */
    public OptionsForm(AppScreen owner) {
        super(Localizer.translate("Options"));

        this.owner = owner;

        discardCommand = new Command(Localizer.translate("Discard"), Command.ITEM, 0);
        saveCommand = new Command(Localizer.translate("Save"), Command.EXIT, 0);
        basicOptionsCommand = new Command("Basic Options", Command.ITEM, 0);
        advancedOptionsCommand = new Command("Advanced Options", Command.ITEM, 0);

        addCommand(discardCommand);
        addCommand(saveCommand);

        setCommandListener(this);

        if (mode == 0) {
            addCommand(advancedOptionsCommand);
        } else if (mode == 1) {
            addCommand(basicOptionsCommand);
        }

        // Each MULTIPLE group with a single "ON" element works as an on/off checkbox that mirrors
        // a boolean setting.
        wordCompleteGroup = new ChoiceGroup("Word Complete", ChoiceGroup.MULTIPLE);
        wordCompleteGroup.insert(0, "ON", null);
        if (Settings.INSTANCE.getBoolean("search.do_word_complete")) {
            wordCompleteGroup.setSelectedIndex(0, true);
        } else {
            wordCompleteGroup.setSelectedIndex(0, false);
        }
        
        fullScreenGroup = new ChoiceGroup(Localizer.translate("FullScreen Playback"), ChoiceGroup.MULTIPLE);
        fullScreenGroup.insert(0, Localizer.translate("ON"), null);
        if (Settings.INSTANCE.getBoolean("full_screen_support")){
        	fullScreenGroup.setSelectedIndex(0, true);
        } else {
        	fullScreenGroup.setSelectedIndex(0, false);
        }
        
        
        safeSearchGroup = new ChoiceGroup(Localizer.translate("Safe Search"), ChoiceGroup.MULTIPLE);
        safeSearchGroup.insert(0, Localizer.translate("ON"), null);
        if (Settings.INSTANCE.getBoolean("search.do_safe_search")) {
            safeSearchGroup.setSelectedIndex(0, true);
        } else {
            safeSearchGroup.setSelectedIndex(0, false);
        }

        showImagesGroup = new ChoiceGroup(Localizer.translate("Show Images"), ChoiceGroup.MULTIPLE);
        showImagesGroup.insert(0, Localizer.translate("ON"), null);

        if (Settings.INSTANCE.getBoolean("image.enabled")) {
            showImagesGroup.setSelectedIndex(0, true);
        } else {
            showImagesGroup.setSelectedIndex(0, false);
        }

        int playbackCount = PlaybackController.getPlaybackTypeCount();

        if (playbackCount > 0) {
            playbackGroup = new ChoiceGroup("Playback", ChoiceGroup.EXCLUSIVE);

            int i = 0;

            // If inserting a name throws, the exception is printed and the group keeps the entries
            // added so far.
            try {
                for (i = 0; i < playbackCount; i++) {
                    playbackGroup.insert(i, PlaybackController.getPlaybackTypeName(i), null);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                e.printStackTrace();
            }

            selectPlaybackItem();
        } else {
            playbackGroup = null;
        }

        inputModeGroup = new ChoiceGroup(Localizer.translate("Input Mode"), ChoiceGroup.MULTIPLE);

        for (int i = 0; i < numberModeItems.length; i++) {
            inputModeGroup.insert(i, Localizer.translate(numberModeItems[i]), null);
        }

        // If the stored tap mode is not in tapModeItems (or equals(null) fails on a null key),
        // indexOfOption returns 0 and the box starts checked. For example, "TTAP" gives 1, so the
        // box starts unchecked.
        int tapModeIndex = indexOfOption(tapModeItems, Settings.INSTANCE.getString("ui.tap_mode"));
        inputModeGroup.setSelectedIndex(0, tapModeIndex == 0);

        fontSizeGroup = new ChoiceGroup(Localizer.translate("Font Size"), ChoiceGroup.EXCLUSIVE);

        for (int i = 0; i < fontSizeItems.length; i++) {
            fontSizeGroup.insert(i, Localizer.translate(fontSizeItems[i]), null);
        }

        // Expects ui.font_size to be 1 to 3. A stored 2 selects index 1 (Medium).
        fontSizeGroup.setSelectedIndex(Settings.INSTANCE.getInt("ui.font_size") - 1, true);

        colorSchemeGroup = new ChoiceGroup("Color Scheme", ChoiceGroup.EXCLUSIVE);

        int colorThemeCount = ColorTheme.themeNames.length;

        for (int i = 0; i < colorThemeCount; i++) {
            colorSchemeGroup.insert(i, ColorTheme.themeNames[i], null);
        }

        // A theme index past the end of themeNames falls back to theme 0. With no themes, nothing
        // is selected, and the group is neither shown nor saved.
        if (colorThemeCount > 0) {
            if (owner.getPlaybackController().getSkin().themeIndex < colorThemeCount) {
                colorSchemeGroup.setSelectedIndex(owner.getPlaybackController().getSkin().themeIndex, true);
            } else {
                colorSchemeGroup.setSelectedIndex(0, true);
            }
        }

        // Network reset
        networkGroup = new ChoiceGroup("Network", ChoiceGroup.MULTIPLE);

        for (int i = 0; i < networkItems.length; i++) {
            networkGroup.insert(i, networkItems[i], null);
        }

        // Reset always starts unchecked, so a reset happens only if it is checked during this
        // visit to the form.
        networkGroup.setSelectedIndex(0, false);

        // Connection type (socket, http)
        connectionTypeGroup = new ChoiceGroup(Localizer.translate("Connection Type"), ChoiceGroup.EXCLUSIVE);

        for (int i = 0; i < connectionTypeItems.length; i++) {
            connectionTypeGroup.insert(i, Localizer.translate(connectionTypeItems[i]), null);
        }

        connectionTypeGroup.setSelectedIndex(Settings.INSTANCE.getBoolean("http.search_use_socket") ? 0 : 1, true);

        // Current language
        languageGroup = new ChoiceGroup(Localizer.translate("Language"), ChoiceGroup.EXCLUSIVE);

        for (int i = 0; i < Localizer.languages.length; i++) {
            languageGroup.insert(i, Localizer.languages[i][0], null);
        }

        // The stored locale is used directly as an index into Localizer.languages.
        languageGroup.setSelectedIndex(Settings.INSTANCE.getInt("locale"), true);

        // Called last because it appends the groups built above.
        layoutItems();
    }

    private void layoutItems() {
        // Clearing first means a switch of layout replaces the items instead of adding to them.
        // The groups are the same objects, so they keep their selections across switches.
        deleteAll();

        if (mode == 0) {
            append(inputModeGroup);
            append(fontSizeGroup);

            // While network testing is enabled, the Reset box takes the place of the connection
            // type choice.
            append(Settings.INSTANCE.getBoolean("network.do_testing") ? networkGroup : connectionTypeGroup);
            append(showImagesGroup);
            // Full-screen playback appears only when playback type 0 is among the available types.
            if ( PlaybackController.indexOfPlaybackType( 0 ) >= 0 ) {
                append(fullScreenGroup);
            }
            append(safeSearchGroup);
            append(languageGroup);
        } else if (mode == 1) {
            if (playbackGroup != null) {
                append(playbackGroup);
            }

            if (colorSchemeGroup.size() > 0) {
                append(colorSchemeGroup);
            }
            append(wordCompleteGroup);
        }
    }

    /**
     * Finds {@code key} in an array of possible options.
     *
     * @param options an array of options.
     * @param key     the searched option.
     *
     * @return index of the option in the array, or 0 if not found.
     */
    private int indexOfOption(String[] options, String key) {
        // Returns 0 both for a match at index 0 and for no match, so a missing key reads as the
        // first option.
        boolean found = false;
        int i;

        for (i = 0; i < options.length; i++) {
            if (options[i].equals(key)) {
                found = true;

                break;
            }
        }

        return (found) ? i : 0;
    }

    /**
     * Any exception inside is swallowed. A save that fails partway keeps the settings written
     * before the failure, and the form stays shown.
     */
    public synchronized void commandAction(Command cmd, Displayable d) {
        try {
            if (cmd == discardCommand) {
                owner.showMain();
            }

            if (cmd == saveCommand) {
                boolean needsReorder = false;
                boolean needsUrlApplication = false;
                boolean needsImageApplication = false;
                boolean needsNetworkReconnection = false;
                boolean needsLanguageApplication = false;
                boolean needsFullRestart = false;

                // Word complete
                if (wordCompleteGroup.isSelected(0) != Settings.INSTANCE.getBoolean("search.do_word_complete")) {
                    needsUrlApplication = true;
                    owner.getPlaybackController().setSetting("search.do_word_complete", new Boolean(wordCompleteGroup.isSelected(0)).toString());
                }
                
                //Safe Search
                if (safeSearchGroup.isSelected(0) != Settings.INSTANCE.getBoolean("search.do_safe_search")) {
                    owner.getPlaybackController().setSetting("search.do_safe_search", new Boolean(safeSearchGroup.isSelected(0)).toString());
                }
                
                // Full screen playback
                if (fullScreenGroup.isSelected(0) != Settings.INSTANCE.getBoolean("full_screen_support")) {
                    owner.getPlaybackController().setSetting("full_screen_support", new Boolean(fullScreenGroup.isSelected(0)).toString());
                }

                // Show images
                if (showImagesGroup.isSelected(0) != Settings.INSTANCE.getBoolean("image.enabled")) {
                    owner.getPlaybackController().setSetting("image.enabled", new Boolean(showImagesGroup.isSelected(0)).toString());
                    needsImageApplication = true;
                }

                // The selected playback type is applied on every save, whether or not it changed.
                if (playbackGroup != null) {
                    owner.setPlaybackType(PlaybackController.getPlaybackType(playbackGroup.getSelectedIndex()));
                }

                // TTAP
                if (((Settings.INSTANCE.getString("ui.tap_mode").equals(tapModeItems[0])) && (!inputModeGroup.isSelected(0))) ||
                        ((Settings.INSTANCE.getString("ui.tap_mode").equals(tapModeItems[1])) && (inputModeGroup.isSelected(0)))) {
                    needsReorder = true;
                    owner.getPlaybackController().setSetting("ui.tap_mode", tapModeItems[inputModeGroup.isSelected(0) ? 0 : 1]);
                }

                // Socket
                if (connectionTypeGroup.getSelectedIndex() != (Settings.INSTANCE.getBoolean("http.search_use_socket") ? 0 : 1)) {
                    // Until network testing is done, a change of connection type checks the Reset
                    // box, so the reset branch below runs instead of a reconnection.
                    if (!Settings.INSTANCE.getBoolean("network.is_testing_done")) {
                        networkGroup.setSelectedIndex(0, true);
                    } else {
                        needsNetworkReconnection = true;
                    }

                    owner.getPlaybackController().setSetting("http.search_use_socket", new Boolean(connectionTypeGroup.getSelectedIndex() == 0).toString());
                }

                // Font size
                if ((fontSizeGroup.getSelectedIndex() + 1) != Settings.INSTANCE.getInt("ui.font_size")) {
                    needsUrlApplication = true;
                    owner.getPlaybackController().setSetting("ui.font_size", Integer.toString(fontSizeGroup.getSelectedIndex() + 1));
                }

                // The color scheme is applied and saved on every save. The navigator's theme is
                // then pointed at the controller's new skin.
                if (colorSchemeGroup.size() > 0) {
                    owner.getPlaybackController().setSkin(new ColorTheme(colorSchemeGroup.getSelectedIndex()));
                    owner.getPlaybackController().setSetting("color_scheme",
                                         Integer.toString(colorSchemeGroup.getSelectedIndex()));
                    owner.getNavigator().theme = owner.getPlaybackController().getSkin();
                }

                // Language
                if (languageGroup.getSelectedIndex() != Settings.INSTANCE.getInt("locale")) {
                    needsLanguageApplication = true;

                    // locale.modified is written only the first time the language changes. The
                    // locale is then switched and cfgver cleared.
                    if (!Settings.INSTANCE.getBoolean("locale.modified")) {
                        owner.getPlaybackController().setSetting("locale.modified", (new Boolean(true)).toString());
                    }

                    owner.getPlaybackController().setLocale(languageGroup.getSelectedIndex());
                    owner.getPlaybackController().setSetting("cfgver", "");
                }

                if (needsFullRestart) {
                    owner.switchViewLater();

                    return;
                }

                // Reset or a new language takes precedence: the selection is reset and the query
                // stopped, and the reorder, URL, image and reconnection flags are not used.
                if (networkGroup.isSelected(0) || needsLanguageApplication) {
                    owner.getNavigator().resetSelection();
                    owner.getPlaybackController().stopQuery();
                } else {
                    // handleNavigation runs only if at least one flag is set; its last argument is
                    // always false here.
                    if (needsReorder || needsUrlApplication || needsImageApplication || needsNetworkReconnection) {
                        owner.getPlaybackController().handleNavigation(needsReorder, needsUrlApplication, needsImageApplication, needsNetworkReconnection, false);
                    }
                }

                owner.showMain();
            } else if (cmd == basicOptionsCommand) {
                // Both toggles remove the command just used, add the opposite one, set the mode
                // and rebuild the form.
                removeCommand(basicOptionsCommand);
                addCommand(advancedOptionsCommand);
                mode = 0;
                layoutItems();
            } else if (cmd == advancedOptionsCommand) {
                removeCommand(advancedOptionsCommand);
                addCommand(basicOptionsCommand);
                mode = 1;
                layoutItems();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Selects the configured playback type.
     */
    private void selectPlaybackItem() {
        // If the configured type is not found, the selection is left as it is. An EXCLUSIVE group
        // with elements always has one element selected, so one is still chosen.
        if (playbackGroup != null) {
            int index = PlaybackController.indexOfPlaybackType(Settings.INSTANCE.getInt("playback.type"));

            if (index >= 0) {
                playbackGroup.setSelectedIndex(index, true);
            }
        }
    }
}
