package unnamed;

import java.util.Calendar;
import java.util.Stack;
import java.util.Vector;

public class PlaybackController implements ResultListener, MessageListener { 

        /**
         * The browser helper object.
         */
        private StreamHandler view;

        /**
         * The search helper object.
         */
        private Session2 search;

        /**
         * The current browser <tt>ResultList</tt>.
         */
        private Session resultList;

        /**
         * The settings state object.
         */
        private SettingsStore state;

        /**
         * The media controller for this <tt>PlaybackController</tt>.
         */
        private MediaController player;

        /**
         * The cached loader used for loading images.
         */
        private CachedLoader imageCache;

        /**
         * The current color theme in use.
         */
        private ColorTheme skin;

        /**
         * The <tt>ItemDetails</tt> object for this client.
         */
        private ItemDetails device;

        /**
         * The <tt>PlayerController</tt> for this <tt>PlaybackController</tt>.
         */
        private PlayerController screen;

        /**
         * The thread lock object.
         */
        private Object lock;

        /**
         * The <tt>PendingTask</tt> saved when a media item is opened.
         */
        private PendingTask pendingRequest;

        /**
         * The <tt>ResultsView</tt> to update once a query completes.
         */
        private ResultsView pendingPosition;

        /**
         * The history <tt>Stack</tt> to update once a query completes.
         */
        private Stack pendingStack;

        /**
         * The "fc" value of the opened item, handed to the input once
         * the query completes.
         */
        private String pendingFormat;

        /**
         * Flag used to indicate if a quit has been started.
         */
        private boolean closing;

        /* Most lines an expanded item may take, passed to the cursor when laying out a page. */

        public static int maxExpandedLines = 0;

	/** All supported playback types */

	private static Vector playbackTypes = new Vector();

        /**
         * Class constructor.
         * @param view the <tt>StreamHandler</tt> displaying results.
         * @param device the <tt>ItemDetails</tt> for this client.
         */
        public PlaybackController(StreamHandler view, ItemDetails device) {
                this.view = view;
                this.device = device;

                resultList = null;
                state = new SettingsStore();

                lock = new Object();
                screen = null;
                closing = false;
        }

        /**
         * Prepares this <tt>PlaybackController</tt> to conduct a new
         * search.  This includes such tasks as loading the user's settings,
         * parameterizing the <tt>Session2</tt> that will conduct the
         * search, and applying the current color theme.
         */
        public void init() {
                state.loadSettings(Settings.INSTANCE);
                state.readColorTable();
                setLocale(Settings.INSTANCE.getInt("locale"));
                search = new Session2(this, device);
                skin = new ColorTheme(Settings.INSTANCE.getInt("color_scheme"));
                ensureSettingsUid();
                player = new MediaController(view, this);
        }

        /**
         * Cleans up the state of any custom settings that have been modified
         * by the display of search results.  Also cleans up and restores
         * the state of persistent resources used by this object.
         */
        public void restore() {
                // Save the user's color customizations.
                if (closing) {
                        // When closing, the stored settings are deleted rather than having the
                        // colors saved.
                        state.deleteAll();
                }
                else {
                        state.saveColors(getSkin());
                        state.close();
                }

                // Stop search activities.
                if (search != null) {
                        search.closeChannel();
                }
                player.stop();
                releaseImageCache();
        }

        // Javadoc inherited from ResultListener.
        public void onResult(Session session, int code) {
                // Results without a session or without an item list are ignored.
                if (session == null) {
                        return;
                }
                else if (session.getItems() == null) {
                        return;
                }

                switch (code) {
                        // Code 2 replaces the whole view through showPage; every other code is
                        // rendered as the result of the pending query.
                        case 2:        showPage(session);      break;
                        default:                                                             renderResult(session, true, null);
                }
        }

        // Javadoc inherited from ResultListener.
        public void onProgress(int code) {
                switch (code) {
                case 1:
                        initSkins();
                        view.showSearch();
                        break;
                case 2:
                        view.showDialog(Localizer.translate("Network Error"), code);
                        break;
                case 3:
                        // Testing details are added to the scanning message only when network
                        // testing is turned on.
                        String testInfo = Settings.INSTANCE.getBoolean("network.do_testing") ? (" " + search.getTestCount()) : "";
                        screen.getCanvas().showMessage(
                        Localizer.translate("Scanning Network") +testInfo);
                        view.refreshScreen(true);
                        break;
                case 4:
                        view.showDialog(Localizer.translate("Settings Error"), code);
                        break;
                case 5:
                        view.showDialog(Localizer.translate("Query Timeout"), code);
                        break;
                case 6:
                        initSkins();
                        view.showDialog(Localizer.translate("Upgrade Text"), code);
                }
        }

        // Javadoc inherited from ResultListener.
        public void onComplete() {
        }

        /**
         * Handles an image that has just been loaded from the cache or
         * an internal exception message to communicate with the user.
         */
        public void wakeUp(Object message) {
                if (message instanceof Holder) {
                        synchronized (lock) {
                                Holder holder = (Holder) message;
                                ByteSlice slice = (ByteSlice) holder.getValue();
                                try {
                                        // The clipped image replaces the raw slice in the holder;
                                        // any failure is treated as a format that cannot be
                                        // decoded.
                                        holder.setValue(screen.clipForSegment(slice));

                                        // Force a refresh if the image is on screen.
                                        if (isCurrentImage(holder)) {
                                                view.refreshScreen(true);
                                        }

                                }
                                catch (Exception exception) {
                                        // Fall back to PNG images and request the image again.
                                        setSetting("image.format", "png");
                                        if (imageCache != null) {
                                                imageCache.setBaseUrl(buildImageServerUrl());
                                        }
                                        loadImage((RequestKey) holder.getRequest());
                                }
                        }
                }

                else if (message instanceof VideoTask) {
                        setImageCachePaused(true);
                }

                else if (message instanceof String) {
                        screen.setStatus((String) message);
                }

                else if (message instanceof Exception) {
                        // A failure report makes the player drop the current playback type and
                        // move on to the next one.
                        advancePlaybackType();
                }
        }

        /**
         * Sets the user's preferred locale.
         * <p>
         * If <code>locale</code> is a valid index and the locale was modified,
         * that language is loaded.  Otherwise, the handset's default locale is
         * used and the configuration version is reset if the locale changed.
         * </p>
         * @param locale the index of the user's preferred locale.
         */
        public void setLocale(int locale) {
                // The stored index is used only if it is in range and the user has changed the
                // locale on purpose; otherwise the handset locale is loaded.
                if (locale >= 0 && locale < Localizer.languages.length && Settings.INSTANCE.getBoolean("locale.modified")) {
                        Localizer.loadLanguage(Localizer.languages[locale][1]);
                }
                else {
                        int previous = locale;
                        locale = Localizer.loadLanguage(System.getProperty("microedition.locale"));
                        if (locale != previous) {
                                // Clearing "cfgver" when the locale changes invalidates the stored
                                // configuration version.
                                setSetting("cfgver", "");
                        }
                }
                setSetting("locale", Integer.toString(locale));
        }

        /**
         * Marks this <tt>PlaybackController</tt> as closing.  This has the effect
         * of causing restore() to revert the state of the <tt>SettingsStore</tt>
         * rather than save customizable colors.
         */
        public void markClosing() {
                closing = true;
        }

        /**
         * Indicates if the search has a data channel, so that queries can be sent.
         * @return true if the search has a data channel.
         */
        public boolean isConnected() {
                return search.hasDataChannel();
        }

        /**
         * Fires a new query from the initial {@link StreamHandler} state.
         * @param fresh true to force a new query to be run.
         */
        public void runQuery(boolean fresh) {
                search.setPageSize(screen.getCanvas().getLinesPerPage());
                screen.resetScreen(false);

                if (fresh) {
                        Logger.VERBOSE.forward("Fire Query\n");
                        searchFor(screen.getInput().getText(), null);
                }
        }

        /**
         * Starts the network test against the settings URL, which supersedes the ongoing search
         * query, and shows the status screen (mode 3).
         */
        public void stopQuery() {
                search.startTest();
                screen.setMode(3);
        }

        /**
         * Notifies the current <tt>Session2</tt> about any settings changes.
         * @param startHistory <tt>true</tt> to begin a history.
         * @param refilter <tt>true</tt> to indicate that the result list
         *         needs to be re-filtered.
         * @param imageUpdate <tt>true</tt> to indicate the image settings
         *         have changed.
         * @param reconnect <tt>true</tt> to indicate the connection type has
         *        changed.
         * @param setURL <tt>true</tt> to tell the search to handle a URL change.
         */
        public void handleNavigation(boolean startHistory, boolean refilter,
          boolean imageUpdate, boolean reconnect, boolean setURL) {
                // Set the screen up again while the list, the URL or the connection is changing.
                if (refilter || setURL || reconnect) {
                        screen.resetScreen(true);
                }

                if (isConnected()) {
                        if (setURL || reconnect) {
                                if (search.connect(
                                  screen.currentItem(),
                                  screen.getCanvas().getLinesPerPage())) {
                                        // The server name is saved only when connect reports
                                        // that it changed.
                                        state.saveSetting(Settings.INSTANCE, "http.server_name");
                                }
                        }
                        else if (refilter) {
                                search.setPageSize(screen.getCanvas().getLinesPerPage());
                        }

                        if (imageUpdate || setURL || reconnect) {
                                initImageCache();
                        }
                }

                if (reconnect) {
                        player.setKeepAlive(
                          Settings.INSTANCE.getBoolean("http.search_use_socket"));
                }

                // isConnected is checked again because the steps above may have changed the search
                // state.
                if (isConnected()) {
                        if (startHistory) {
                                beginSearch();
                        }
                        else {
                                searchFor(screen.getInput().getText(), null);
                        }
                }
        }

        /**
         * Tears down the {@link ResultList} associated with the
         * current search and fires off a new one.
         * @see #searchFor(String,String)
         */
        public void beginSearch() {
                DisplayScreen display = screen.getCanvas();
                ResultsView cursor = new ResultsView(display.getLinesPerPage(), display);
                Stack stack = new Stack();

                screen.resetScreen(false);
                pendingPosition = cursor;
                pendingStack = stack;
                screen.setBusy(true);
                search.sendHomeQuery();
        }

        /**
         * Fires off a new search for the specified title and MIME type.
         * @param title the title to find.
         * @param mimeType the MIME type to find.
         */
        public void searchFor(String title, String mimeType) {
                DisplayScreen display = screen.getCanvas();
                ResultsView cursor = new ResultsView(display.getLinesPerPage(), display);
                cursor.setDepth(screen.getCursor().getDepth());
                Stack stack = new Stack();

                screen.getInput().setText(title);
                screen.getInput().setMimeType(mimeType);
                pendingPosition = cursor;
                pendingStack = stack;
                screen.setBusy(true);
                search.sendSearchQuery(title == null ? "" : title, mimeType == null ? "" : mimeType);
        }

        /**
         * Jumps to the specified page and layout line in the current
         * {@link ResultList} displayed by the screen.
         * @param page the page offset to jump to.
         * @param index the layout line index to jump to.
         * @param prefetch <tt>true</tt> to read the page ahead only; when
         *        <tt>false</tt> the current view is marked active.
         * @param pushHistory <tt>true</tt> to push the current offset onto the history.
         */
        public void moveToPage(int page, int index, boolean prefetch, boolean pushHistory) {
                ResultsView current = screen.getCursor();
                Stack stack = screen.getHistory();
                DisplayScreen display = screen.getCanvas();
                ResultsView next = new ResultsView(display.getLinesPerPage(), display);
                next.setInstallMode(prefetch ? 4 : 3);
                next.setState(1);
                next.setOffset(page);
                next.setLineIndex(index);
                next.setDepth(current.getDepth());
                int end = page + display.getLinesPerPage() - 1;

                // If the page hasn't been cached.
                if (end >= resultList.getItems().size() && (resultList.hasMore() || page >= resultList.getItems().size())) {
                        // If no other noninterruptable task is active.
                        if (!screen.isBusy() && resultList.hasMore()) {
                                if (pushHistory) {
                                        stack.push(new Integer(current.getOffset()));
                                }

                                pendingPosition = next;
                                if (!prefetch) {
                                        current.setActive(true);
                                }
                                if (page < resultList.getItems().size()) {
                                        renderResult(resultList, false, pendingPosition);
                                }

                                screen.setBusy(true);
                                // Asks the search to continue so that it covers the line index
                                // "end"; pendingPosition will be applied when that query
                                // completes.
                                search.requestMore(end);
                        }
                        else if (screen.isBusy() && page < resultList.getItems().size()) {
                                if (pushHistory) {
                                        stack.push(new Integer(current.getOffset()));
                                }
                                if (!prefetch) {
                                        current.setActive(true);
                                }
                                renderResult(resultList, false, next);
                        }
                }
                                // If the page has been cached.
                else {
                        if (pushHistory) {
                                stack.push(new Integer(current.getOffset()));
                        }
                        if (!prefetch) {
                                current.setActive(true);
                        }
                        renderResult(resultList, false, next);
                }
        }

        /**
         * Opens the specified item of the current result list by querying
         * it, saving the current screen state so it can be restored later.
         * @param index the index of the item in the current result list, or a
         *        negative value for none.
         * @param url the URL to query, or <tt>null</tt> to query the item itself.
         * @param option the option passed to the item query, or a negative value
         *        for none.
         */
        public void openMedia(int index, String url, int option) {
                // Hand off everything to next screen.
                KeyHandler input = screen.getInput();
                ResultsView cursor = screen.getCursor();
                DisplayScreen display = screen.getCanvas();
                pendingRequest = new PendingTask();
                pendingRequest.title = input.getText();
                pendingRequest.url = input.getUrl();
                pendingRequest.mimeType = input.getMimeType();
                pendingRequest.body = input.getBody();

                pendingRequest.position = cursor;
                pendingRequest.history = screen.getHistory();
                pendingRequest.screenSize = new ScreenSize(display.getWidth(), display.getHeight());
                pendingRequest.collapsedPageEnd = screen.getCollapsedPageEnd();
                pendingRequest.listTop = screen.getListTop();

                // Initialize new cursor and history.
                ResultsView next = new ResultsView(display.getLinesPerPage(), display);
                next.setInstallMode(1);
                // The new view is one level below the opening cursor; install mode 1 makes
                // renderResult install the new cursor, history and input body.
                next.setDepth(cursor.getDepth() + 1);
                Stack stack = new Stack();
                pendingPosition = next;
                pendingStack = stack;
                pendingFormat = null;

                screen.setBusy(true);
                ItemSource item = null;
                if (index >= 0) {
                        // A negative index leaves item null; the branches without a URL
                        // dereference item, so they need index >= 0.
                        item = (ItemSource) resultList.getItems().elementAt(index);
                }

                if (url != null) {
                        search.send(item, url, pendingRequest);
                }
                else if (option < 0) {
                        pendingFormat = (String) item.getRoot().get("fc");
                        search.send(item, pendingRequest);
                }
                else {
                        pendingFormat = (String) item.getRoot().get("fc");
                        search.send(item, option, pendingRequest);
                }
        }

        /**
         * Resumes an asynchronous {@link Session2} task started through
         * <tt>openMedia()</tt>.
         * @return <tt>false</tt> if the result carries no pending task.
         */
        public boolean resumePending() {
                // Held as key handling holds it: the reply to the fetch below waits until the
                // pending position and the busy flag are set.
                synchronized (search) {
                        screen.setMode(0);
                        Result taskResult = (Result) search.goBack();
                        // Returns true when there is no result, as well as when a task is resumed; false
                        // comes only from a result that carries no task.
                        if (!taskResult.isEnabled()) {
                                return true;
                        }

                        pendingRequest = (PendingTask) taskResult.getPayload();
                        if (pendingRequest == null) {
                                return false;
                        }
                        // If the screen size has changed since the task was saved, the saved cursor and
                        // history no longer match the layout and are reset.
                        if (!pendingRequest.screenSize.equals(new ScreenSize(
                          screen.getCanvas().getWidth(),
                          screen.getCanvas().getHeight()))) {
                                pendingRequest.position.reset();
                                pendingRequest.history.removeAllElements();
                        }

                        pendingPosition = pendingRequest.position;
                        pendingStack = pendingRequest.history;
                        screen.setListTop(pendingRequest.listTop);
                        screen.setCollapsedPageEnd(pendingRequest.collapsedPageEnd);
                        // Install mode 2 makes renderResult restore the saved input fields and check that
                        // the cursor fits.
                        pendingPosition.setInstallMode(2);
                        screen.setBusy(true);
                        return true;
                }
        }

        /**
         * Displays a clipped view of the specified {@link ResultList}.
         * @param session the <tt>Result</tt> that was returned by the query.
         * @param complete <code>true</code> if this is the result of the
         *        pending query.
         * @param backup a static state to use for screen states after a
         *        state change has been completed.  This can be specifed as
         *        <tt>null</tt>.
         */
        public void renderResult(Session session, boolean complete, ResultsView backup) {
                if (screen.getMode() == 3) {
                        Logger.VERBOSE.forward("First Render Call Seen\n");
                        screen.setMode(0);
                }

                else if (screen.getMode() == 1) {
                        screen.setMode(0);
                }

                else if (screen.getMode() == 5) {
                        // In mode 5 a completed result only clears the busy flag and is not drawn;
                        // non-complete renders carry on below.
                        if (complete) {
                                if (!session.isLoading()) {
                                        screen.setBusy(false);
                                }
                                return;
                        }
                }

                synchronized (lock) {
                        resultList = session;
                        KeyHandler input = screen.getInput();
                        ResultsView suggested = null;
                        if (complete) {
                                suggested = pendingPosition;
                        }
                        else {
                                suggested = backup;
                        }

                        if (suggested != null) {
                                switch (suggested.getInstallMode()) {
                                case 3:
                                        // Reaching this check means the requested page lies beyond
                                        // the loaded results, so nothing is rendered; otherwise
                                        // control deliberately falls through into case 4.
                                        if (session.getItems().size() <= suggested.getOffset()) {
                                                return;
                                        }
                                case 4:
                                        // Cases 3 and 4 replace the cursor only while the current
                                        // cursor is active; moveToPage sets that flag when it is
                                        // called with prefetch false.
                                        if (screen.getCursor().isActive()) {
                                                screen.setCursor(suggested);
                                        }
                                        break;
                                case 1:
                                        screen.setCursor(suggested);
                                        screen.setHistory(pendingStack);
                                        input.reset(false);
                                        input.reset();
                                        // pendingFormat is the "fc" value captured by openMedia,
                                        // or null when a URL was opened.
                                        input.setBody(pendingFormat);
                                        input.readHint(resultList);
                                        break;
                                case 2:
                                        if (pendingRequest != null) {
                                                input.setUrl(pendingRequest.url);
                                                input.setText(pendingRequest.title);
                                                input.setMimeType(pendingRequest.mimeType);
                                                input.setBody(pendingRequest.body);
                                        }
                                        screen.setCursor(suggested);
                                        screen.setHistory(pendingStack);
                                        // Reinitialize cursor if the suggested one
                                        // doesn't fit in the new page.
                                        if (!suggested.canFit(session)) {
                                                screen.getCursor().reset();
                                                screen.getHistory().removeAllElements();
                                        }
                                        input.startTimer();
                                        break;
                                case 0:
                                        screen.setCursor(suggested);
                                        screen.setHistory(pendingStack);
                                        input.reset();
                                        break;
                                default:
                                        // An unknown install mode leaves the view, the cursor and
                                        // pendingPosition untouched.
                                        return;
                                }

                                screen.getView().clear();
                        }

                        // Only a completed query uses up the pending position; backup renders keep
                        // it for the result still to come.
                        if (complete) {
                                pendingPosition = null;
                        }

                        // With results.
                        DisplayScreen display = screen.getCanvas();

                        if (session instanceof ResultList) {
                                screen.getCursor().layoutPage((ResultList)session, display.getWidth() - LayoutDefaults.DEFAULTS.getInt("left.pad") - LayoutDefaults.DEFAULTS.getInt("ds.rght.pad"), display.getCurrentFont(), maxExpandedLines);
                        }
                        else {
                                screen.getCursor().layoutPage(session, display.getWidth() - LayoutDefaults.DEFAULTS.getInt("left.pad"), display.getCurrentFont(), maxExpandedLines);
                        }

                        // A session still loading leaves the screen busy, because more results
                        // are still expected.
                        if (complete && !session.isLoading()) {
                                screen.setBusy(false);
                        }

                        screen.getCanvas().repaint();
                }
        }

        /**
         * Opens the default client homepage in the user's browser.
         */
        public void openHomepage() {
                openUrl("http://m.portal.example/");
        }

        /**
         * Loads the specified URL in the user's browser.
         * @param url the URL to load.
         */
        public void openUrl(String url) {
                try {
                        view.openUrl(url);
                }
                catch (Exception exception) {}
        }

        /**
         * Displays the specified alert message to the user.
         * @param message the message to display.
         */
        public void showMessage(String message) {
                view.onMessage(message);
        }

        /**
         * Shares the specified watch link in a message.
         * @param link the watch link to share.
         */
        public void shareLink(String link) {
                view.shareLink(link);
        }

        /**
         * Plays the pronunciation at the specified URL to the user.
         * @param url the URL of the sound to play.
         */
        public void playPronunciation(String url) {
                view.playPronunciation(url);
        }

	/** Attempt to play the specified media with the user's preferred player */
        public void startPlayback(int index, String url, String title, String durationText, long duration) {
                // Extract the part between the '~' separators.
                String groupId = url.substring("fl:g:".length());
                int offset = groupId.indexOf("~");

                if (offset >= 0) {
                        groupId = groupId.substring(offset + "~".length());
                        offset = groupId.indexOf("~");
                        if (offset >= 0) {
                                groupId = groupId.substring(0, offset);
                        }
                }

                boolean fail = false;

		// build MediaTask and prepare server
                VideoTask task = player.prepareRequest();
                if (task != null) {
                        task.setGroupId(groupId);
                        task.setTitle(title);
                        task.setDuration(duration);

                        // Preparing local streaming media service.
                        if (task.isRunning()) {
                                task.start();
                                screen.getView().clear();

                                // Show video placeholder.
                                updateCanvasBounds();
                                screen.getView().setText(title, durationText);
                                screen.setMode(6);

                                // Indicate that we are still waiting for local
                                // streaming to be ready.
                                screen.getCanvas().repaint();

                                openMedia(index, url, 0);
                        }

                        // Hands the clip URL to the platform player.
                        else {
                                try {
                                        task.play();
                                }
                                catch (SecurityException se) {}
                                catch (Exception exception) {
                                        fail = true;
                                }
                        }
                }

		// Enforce embedded or RTSP streaming
                if (Settings.INSTANCE.getInt("playback.type") != 0 && (!fail || Settings.INSTANCE.getInt("playback.embed_supported") != 1)) {
                        // Display the download screen if there's an error
                        if (fail) {
                                screen.playDownload();
                        }
                }
	       	// Show loading screen and play the media
                else {
                        screen.getView().clear();
                        updateCanvasBounds();
                        screen.getView().setText(title, durationText);
                        openMedia(index, url, 0);
                        screen.setMode(2);
                        view.startStream(groupId, title, duration);
                }
        }

        /**
         * Returns the name of the user's selected locale.
         * @return the name of the user's selected locale.
         */
        public String getLocaleName() {
                return Localizer.languages[Settings.INSTANCE.getInt("locale")][1];
        }

        /**
         * Returns the current list of search results.
         * @return the current list of search results.
         */
        public Session getResultList() {
                return resultList;
        }

        /**
         * Returns the current color theme.
         * @return the current color theme.
         */
        public ColorTheme getSkin() {
                return skin;
        }

        /**
         * Sets the current color theme.
         * @param skin the preferred color theme to use.
         */
        public void setSkin(ColorTheme skin) {
                this.skin = skin;
        }

        /**
         * Sets the <tt>PlayerController</tt> to be paired with this
         * <tt>PlaybackController</tt>.
         * @param screen the specified <tt>PlayerController</tt>.
         */
        public void setScreen(PlayerController screen) {
                this.screen = screen;
        }

        /*
         * Returns the current search helper.
         * @return the current search helper.
         */
        public Object getSearch() {
                return search;
        }

        /**
         * Returns the thread lock for this <tt>PlaybackController</tt>.
         * @return the thread lock for this <tt>PlaybackController</tt>.
         */
        public Object getLock() {
                return lock;
        }

        /**
         * Returns the current settings state.
         * @return the current settings state.
         */
        public SettingsStore getState() {
                return state;
        }

        /**
         * Stores the specified keyed value to the current settings state.
         * @param key the key of the value to store.
         * @param value the value to store.
         */
        public void setSetting(String key, String value) {
                Settings.INSTANCE.put(key, value);
                state.putRecord(key, value);
        }

        /**
         * Returns the media controller for this <tt>PlaybackController</tt>.
         * @return the media controller for this <tt>PlaybackController</tt>.
         */
        public MediaController getPlayer() {
                return player;
        }

        /**
         * Returns an <tt>Icon</tt> representing the specified <tt>RequestKey</tt>.
         * @param request the desired icon.
         * @return the desired icon, or <tt>null</tt> if the request fails.
         */
        public Icon loadImage(RequestKey request) {
                if (imageCache == null || request == null) {
                        return null;
                }
                // Passing false resumes the cache worker before the fetch; a VideoTask message
                // later passes true, which pauses it.
                setImageCachePaused(false);
                Object result = imageCache.fetch(request.getKey(), request, this);

                return result instanceof Icon ? (Icon) result : null;
        }

        /**
         * Pauses or resumes the image cache worker.  Nothing is done if
         * there is no image cache or local image loading is disabled.
         *
         * @param paused <tt>true</tt> to pause the worker, <tt>false</tt>
         *         to resume it.
         */
        public void setImageCachePaused(boolean paused) {
                if (imageCache == null || !Settings.INSTANCE.getBoolean("image.local_enabled"))
                        return;

                if (paused)
                        imageCache.pauseWorker();
                else
                        imageCache.resumeWorker();
        }

        /**
         * Returns the <tt>StreamHandler</tt> implementation for this
         * <tt>PlaybackController</tt>.
         * @return the <tt>StreamHandler</tt> implementation for this
         *         <tt>PlaybackController</tt>.
         */
        public StreamHandler getView() {
                return view;
        }

        /**
         * Refreshes the current browser view.  This includes resetting
         * the layout state, repainting any active videos, and updating all
         * necessary internal bounds.
         */
        public void refreshView() {
                // In mode 0 the layout is rebuilt from the top; other modes only resize the media
                // area.
                if (screen.getMode() == 0) {
                        screen.getCursor().reset();
                        screen.getHistory().removeAllElements();
                        renderResult(resultList, false, screen.getCursor());
                }
                else {
                        updateCanvasBounds();
                }
                screen.getView().layoutText();
                search.setPageSize(screen.getCanvas().getLinesPerPage());
        }

        /**
         * Marks the client as having been started since download,
         * clearing the <tt>EULA</tt> screen.
         */
        public void markLicenseDone() {
                if (!Settings.INSTANCE.getBoolean("license.done")) {
                        setSetting("license.done", (new Boolean(true)).toString());
                }
        }

        /**
         * Displays a usage guide to the user.
         */
        public void openHowTo() {
                openUrl(Settings.INSTANCE.getString("howto.url"));
        }

        /**
         * Displays a Frequently Asked Questions (FAQ) page to the user.
         */
        public void openFaq() {
                openUrl(Settings.INSTANCE.getString("faq.url"));
        }

        /**
         * Displays the feedback page to the user.
         * @param details the <tt>ItemDetails</tt> object of this client.
         */
        public void openFeedback(ItemDetails details) {
                StringBuffer query = new StringBuffer();
                query.append(Settings.INSTANCE.getString("feedback.url"));
                query.append("?midpver=2.0&");
                query.append("dt=");
                query.append(details.getDeviceType());
                query.append("&platform=");
                query.append(details.getPlatform());
                query.append("&clientver=");
                query.append(details.getClientVersion());
                openUrl(query.toString());
        }

        /**
         * Ensures that the current user has had a settings UID assigned to them.
         * The UID is a concatenation of the configured settings name, the
         * current date and the current time.
         */
        public void ensureSettingsUid() {
                // A UID is built only once; an existing value is kept.
                if (!ByteUtil.isNotEmpty(Settings.INSTANCE.getString("settings.uid"))) {
                        Calendar calendar = Calendar.getInstance();
                        String id = Settings.INSTANCE.getString("settings.cfg") + "_";
                        id += padNumber(calendar.get(Calendar.YEAR), 4);
                        // Calendar.MONTH counts from zero, so January is written as "00".
                        id += padNumber(calendar.get(Calendar.MONTH), 2);
                        id += padNumber(calendar.get(Calendar.DATE), 2);
                        // The date part ends with the epoch time in milliseconds, which is not
                        // zero-padded.
                        id += calendar.getTime().getTime();
                        setSetting("settings.uid", id);
                }
        }

	/** Adjusts the playback type */
	public void applyPlaybackType() {
		switch(Settings.INSTANCE.getInt("playback.type")) {
			case 1: 
				player.setMode(3); 
			break;
			case 2: 
				player.setMode(4); 
			break;
			default:
				player.setMode(0);
		}
	}

	/** Get playback count */
	public static int getPlaybackTypeCount() {
		return playbackTypes.size();
	}

	/** Adds a playback type */
	public static void addPlaybackType(int type) {
		playbackTypes.addElement(new Integer(type));
	}

	/** Get a specific playback type */
	public static int getPlaybackType(int position) {
		try {
			// Auto-unboxing the cast needs a Java 5 compiler; an out-of-range position returns -1.
			return (Integer) playbackTypes.elementAt(position);
		} catch(Exception e) {
			return -1;
		}
	}

	/** Get the name of a specific playback type */
	public static String getPlaybackTypeName(int position) {
		switch(getPlaybackType(position)) {
			case 0:
				return "Embed Player";
			case 1:
				return "Media Player";
			case 2:
				return "Local Streaming";
		}
		// An unknown type, including -1 from a bad position, has no name.
		return null;
	}

	/** Get the index of a playback type */
	public static int indexOfPlaybackType(int playback) {
		for(int i = 0; i < playbackTypes.size(); i++) {
			if(((Integer) playbackTypes.elementAt(i)).intValue() == playback) {
				return i;
			}
		}
		return -1;
	}

	/** Removes a playback type and returns the type that takes its position */
	private static int removePlaybackType(int playback) {
		try {
			int i = indexOfPlaybackType(playback);
			playbackTypes.removeElementAt(i);
			// Removal shifts the following types down one slot, so index i now holds the
			// successor; the modulo wraps to the first entry when the last one was removed.
			// Example: types [0,1,2], removing 2 leaves [0,1], and 2 % 2 = 0 returns type 0. If
			// the type is absent or the list becomes empty, the exception path returns -1.
			return getPlaybackType(i % playbackTypes.size());
		} catch(Exception e) {
			return -1;
		}
	}

	/** Advances to the next playback type */
	private void advancePlaybackType() {
		int next = -1;

		switch(player.getMode()) {
			case 3:
				// In mode 3 both types 2 and 1 are dropped; only the successor of type 1 is used
				// as the next playback type.
				removePlaybackType(2);
				next = removePlaybackType(1);
			break;
			case 4:
				next = removePlaybackType(2);
			break;
		}
		// A valid successor is persisted through setSetting; -1 goes only into the in-memory
		// settings and is never written to the settings state.
		if(next >= 0) {
                        setSetting("playback.type", Integer.toString(next));
                }
                else {
                        Settings.INSTANCE.put("playback.type", Integer.toString(next));
                }

		// With "playback.type" at -1, applyPlaybackType falls through to its default and selects
		// player mode 0.
		applyPlaybackType();
	}

        /**
         * Returns the specified integer as a <tt>String</tt> left
         * padded with zeroes to match the specified length.
         * @param number the number to pad.
         * @param width the expected width of the padded number.
         * @return the specified integer as a <tt>String</tt>.
         */
        private String padNumber(int number, int width) {
                // A number already as wide as width, or wider, is returned unchanged. Example:
                // padNumber(7, 2) returns "07".
                String value = "" + number;
                for (int i = value.length(); i < width; i++) {
                        value = "0" + value;
                }
                return value;
        }

        /**
         * Updates the canvas bounds for the screen.  The canvas bounds
         * should only include the area of the screen that is reserved for
         * browser display.
         */
        private void updateCanvasBounds() {
                int x = LayoutDefaults.DEFAULTS.getInt("left.pad");
                int y = screen.getCanvas().getFooterHeight();
                int width = screen.getCanvas().getWidth() - x;
                // The top offset y is removed at both the top and the bottom; mode 2 removes one
                // more y. Example: height 320 with y 20 gives 280, or 260 in mode 2.
                int height = screen.getCanvas().getHeight() - 2 * y;
                if (screen.getMode() == 2) {
                        height -= y;
                }

                screen.getView().setBounds(new Rect(x, y, width, height));
        }

        /**
         * Displays the specified <tt>Result</tt>.  Depending on how fast the
         * search was returned, the result could be a search form responding to
         * prefetching or an actual list of media items.
         *
         * @param result the <tt>Result</tt> to render to the screen.
         */
        private void showPage(Session result) {
                synchronized (lock) {
                        resultList = result;
                        pendingPosition = null;
                        screen.getView().clear();

                        updateCanvasBounds();
                        screen.getView().setResult(result);
                        screen.setBusy(false);

                        // Restore canvas.
                        if (screen.getMode() == 6) {
                                screen.getCanvas().repaint();
                        }
                        else if (screen.getMode() != 2) {
                                // Except in mode 2 the controller switches to mode 1, the item
                                // view, and repaints; mode 6 is only repainted.
                                screen.getCanvas().switchMode(1);
                        }
                }
        }

        /**
         * Initializes the application's color swatches.  This is done as a
         * results of receiving a welcome message.
         */
        private void initSkins() {
                loadNetworkSettings();
                loadMediaSettings();
                ConfigParser config = search.getConfigData();
                Logger.VERBOSE.forward("Loading Skins\n");
                ColorTheme.setThemes(config.getThemes(), config.getThemeNames());
                Logger.VERBOSE.forward("Loading Padding Values\n");
                LayoutDefaults.applyOverrides(config.getLayoutDefaults());
                if (config.getThemes().size() > 0) {
                        // A stored scheme index beyond the themes the server sent falls back to
                        // theme 0, and that choice is saved.
                        if (Settings.INSTANCE.getInt("color_scheme") < config.getThemes().size()) {
                                setSkin(new ColorTheme(Settings.INSTANCE.getInt("color_scheme")));
                                view.setTheme(getSkin());
                        }
                        else {
                                setSkin(new ColorTheme(0));
                                setSetting("color_scheme", Integer.toString(0));
                                view.setTheme(getSkin());
                        }
                }

                screen.setItems(search.getChannelList(), config.getStartIndex());
                initImageCache();
        }

        /**
         * Updates the <tt>PlaybackController</tt>'s network settings based
         * on information returned by the search server.
         */
        private void loadNetworkSettings() {
                state.saveSetting(Settings.INSTANCE, "network.is_testing_done");
                state.saveSetting(Settings.INSTANCE, "network.testing_port");
                state.saveSetting(Settings.INSTANCE, "http.search_use_socket");
        }

        /**
         * Applies the media settings to the <tt>MediaController</tt> and
         * persists the playback type.
         */
        private void loadMediaSettings() {
                player.setUrl(Settings.INSTANCE.getString("rtsp.url"));
                // The resolver base is set from "resolver_ip" and the user agent from "useragent".
                player.setResolverBase(Settings.INSTANCE.getString("resolver_ip"));
                player.setUserAgent(Settings.INSTANCE.getString("useragent"));
                player.setQuality(Settings.INSTANCE.getInt("media.quality"));

                player.setKeepAlive(Settings.INSTANCE.getBoolean("http.search_use_socket"));

		// Set the type of playback to be used
		applyPlaybackType();
                state.saveSetting(Settings.INSTANCE, "playback.type");
        }

        /**
         * Configures this <tt>PlaybackController</tt> to manage media thumbnails
         * for the current query.
         */
        private void initImageCache() {
                // A cache exists only while the search accepts the current item; otherwise it is
                // released and local images are turned off.
                if (search.isListed(screen.currentItem())) {
                        if (imageCache == null) {
                                imageCache = new CachedLoader(
                                  Settings.INSTANCE.getInt("image.cache_limit"),
                                  Settings.INSTANCE.getInt("image.download_timeout"),
                                  Settings.INSTANCE.getBoolean("http.search_use_socket"),
                                  buildImageServerUrl());
                        }
                        else {
                                imageCache.setKeepAlive(
                                  Settings.INSTANCE.getBoolean("http.search_use_socket"));
                        }

                        // Local loading follows "image.enabled" and is kept in memory only, not
                        // written to the settings state.
                        Settings.INSTANCE.put("image.local_enabled", Settings.INSTANCE.getString("image.enabled"));
                }
                else {
                        releaseImageCache();
                }
        }

        /**
         * Disposes of this <tt>PlaybackController</tt>'s image cache.
         */
        private void releaseImageCache() {
                if (imageCache != null) {
                        imageCache.release();
                        Settings.INSTANCE.put("image.local_enabled", (new Boolean(false)).toString());
                }

                imageCache = null;
        }

        /**
         * Indicates if the specified requested image is the logo icon for a current
         * <tt>Result</tt> or another image of a visible item in the current screen.
         * @param details the specified <tt>Holder</tt> containing the request details.
         * @return <tt>true</tt> if the specified request is for an active image.
         */
        private boolean isCurrentImage(Holder details) {
                RequestKey key = (RequestKey) details.getRequest();

                // Images requested for any list other than the current one never trigger a
                // refresh.
                if (key == null || key.getTarget() != resultList)
                         return false;

                switch (key.getType()) {
                case 0:
                        ResultsView cursor = screen.getCursor();
                        // Type 0 is current only when its item index equals the cursor's absolute
                        // line, offset plus line index.
                        return key.getItemIndex() == cursor.getOffset() + cursor.getLineIndex();
                case 1:
                        return true;
                default:
                        return false;
                }
        }

        /**
         * Builds a <tt>String</tt> URL representing the currently configured
         * image server and returns it.
         * @return a <tt>String</tt> URL representing the currently configured
         *         image server.
         */
        private String  buildImageServerUrl() {
                StringBuffer imageUrl = new StringBuffer();
                imageUrl.append(Settings.INSTANCE.getString("image.server"));
                imageUrl.append(UrlUtils.queryParam(
                        "ua", Settings.INSTANCE.getString("useragent")));
                imageUrl.append(UrlUtils.queryParam(
                        "f", Settings.INSTANCE.getString("image.format")));

                return imageUrl.toString();
        }
}
