package unnamed;

/**
 * The Help button of the player's error dialog: opens the how-to page on configuring the media
 * player, after which the user can retry.
 */
class RetryAction implements HitTester {

    private final Resources owner;

    RetryAction(Resources owner) {
        this.owner = owner;
    }

    public boolean hitTest(int x, int y, Widget button) {
        try {
            Resources.getNavigator(owner).openUrl(Settings.INSTANCE.getString("howto.url"));
        } catch (Exception e) {
            Logger.SILENT.logWithMessage(e, "Exception opening help");
        }
        // True even when the page cannot be opened, so the tap counts as handled.
        return true;
    }
}
