/*
 * Each test builds a fresh Session2 with page size 3, a Listener that queues every callback, and a
 * Device that keeps the saved network config in memory. The back end is started once for the
 * class. Settings and the shared ResultCache are reset before each test, and settings again after
 * it. Tests call Session2 and consume the queue in order through progress, report and result, each
 * of which waits up to 20 s per event. Some tests point http.search_port at a local ServerSocket
 * to see the raw request or to hold back the reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search back end through Session2, called as PlaybackController calls it, against
 * stubs/backend.py on port 80.
 */
public class SearchSessionTest {
    /** What PlaybackController receives, in order; a result notes its rows and whether its reply was still being read. */
    static class Listener implements ResultListener {
        /**
         * Holds Integer progress codes and Object[] reports laid out as {session, code, loading
         * flag, row count}, consumed by the helpers below.
         */
        final LinkedBlockingQueue events = new LinkedBlockingQueue();

        /**
         * The loading flag and row count are copied at call time because the same session object
         * keeps growing as more rows arrive, so reading them later would give the final state.
         */
        public void onResult(Session session, int code) {
            events.add(new Object[] { session, new Integer(code), new Boolean(session.isLoading()),
                    new Integer(session.getItems().size()) });
        }

        public void onProgress(int code) {
            events.add(new Integer(code));
        }

        public void onComplete() {
        }

        /** Next progress code, skipping "scanning" (3). */
        int progress() throws InterruptedException {
            while (true) {
                // A 20 s silence gives -1, which fails the caller's assertEquals. Reports met
                // while waiting are taken off the queue and dropped.
                Object e = events.poll(20, TimeUnit.SECONDS);
                if (e == null) {
                    return -1;
                }
                if (e instanceof Integer && ((Integer) e).intValue() != 3) {
                    return ((Integer) e).intValue();
                }
            }
        }

        /** The next report with this code, or null when none comes. */
        Object[] report(int code) throws InterruptedException {
            // Progress codes and reports with other codes are consumed and lost. Null comes only
            // after 20 s with no event at all.
            for (Object e; (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
                if (e instanceof Object[] && ((Integer) ((Object[]) e)[1]).intValue() == code) {
                    return (Object[]) e;
                }
            }
            return null;
        }

        /** The set of the next report made once a whole reply was read (reports also come per group). */
        SearchResultSet result(int code, int rows) throws InterruptedException {
            while (true) {
                Object e = events.poll(20, TimeUnit.SECONDS);
                if (e == null) {
                    return null;
                }
                // Reports with the loading flag set are skipped. The first finished report with
                // this code must have exactly rows rows, so the paging test can ask for 6 and then
                // 9 in turn.
                if (e instanceof Object[] && ((Integer) ((Object[]) e)[1]).intValue() == code
                        && !((Boolean) ((Object[]) e)[2]).booleanValue()) {
                    assertEquals(rows, ((Integer) ((Object[]) e)[3]).intValue());
                    return (SearchResultSet) ((Object[]) e)[0];
                }
            }
        }
    }

    /** The RevealApp side: JAD values and the stored config. */
    static class Device implements ItemDetails {
        /**
         * Starts null in every test because connect builds a new Device each time.
         */
        byte[] stored;

        public String getSettingsUrl() { return "http://127.0.0.1/cgi-bin/settings.cgi?"; }
        public String getDeviceType() { return "midp"; }
        public String getPlatform() { return "test"; }
        public String getClientVersion() { return "1.0"; }
        public String getSettingsConfig() { return "midp"; }
        public String getUserId() { return "midp_test"; }
        public String getVendor() { return null; }
        public String getLocaleName() { return "en"; }
        public byte[] loadNetworkConfig() { return stored; }
        /**
         * Copies only the first size bytes, so a larger buffer passed in is not kept.
         */
        public void saveNetworkConfig(byte[] data, int size) {
            stored = new byte[size];
            System.arraycopy(data, 0, stored, 0, size);
        }
    }

    private Listener listener;
    private Session2 search;

    @BeforeClass
    public static void startBackend() throws Exception {
        Harness.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        Harness.stopBackend();
    }

    @Before
    public void connect() throws Exception {
        // Also clears the shared cache, so a set cached by an earlier test cannot answer this
        // test's query.
        Harness.stopApp();
        Harness.resetSettings();
        ResultCache.getInstance().clear();
        listener = new Listener();
        search = new Session2(listener, new Device());
        // Page size 3 is why a first search reports 3 rows, and why paging grows a set by 3 at a
        // time.
        search.setPageSize(3);
    }

    @After
    public void close() {
        search.closeChannel();
        Harness.resetSettings();
    }

    /**
     * Waits for progress code 1 after startTest before searching, then returns the first finished
     * code-1 report, which must hold 3 rows.
     */
    private SearchResultSet fetchSettingsAndSearch(String keys) throws InterruptedException {
        search.startTest();
        assertEquals(1, listener.progress());
        search.sendSearchQuery(keys, "");
        return listener.result(1, 3);
    }

    private static String title(Session set, int row) {
        // Reads the "uh" entry of the row's root, where the back end's matches come wrapped in
        // <em> tags.
        return (String) ((ItemSource) set.getItems().elementAt(row)).getRoot().get("uh");
    }

    @Test
    public void typedKeypadDigitsGiveTheMatchingClips() throws Exception {
        SearchResultSet set = fetchSettingsAndSearch("7827");
        // The search server comes from the settings fetched by startTest.
        assertEquals("127.0.0.1", Settings.INSTANCE.getString("http.search_server"));
        assertEquals("<em>Star</em> Voyage trailer", title(set, 0));
        assertEquals("Sourdough <em>star</em>ter", title(set, 2));
    }

    @Test
    public void rowsPastTheLoadedOnesArePagedIntoTheSameSet() throws Exception {
        search.startTest();
        assertEquals(1, listener.progress());
        search.sendHomeQuery();
        SearchResultSet home = listener.result(1, 3);
        assertTrue(home.hasMore());
        // Asking for row 8 takes two more pages of 3: the same set is reported at 6 rows and then
        // at 9, so row index 8 is the last one loaded.
        search.requestMore(8);
        assertSame(home, listener.result(1, 6));
        SearchResultSet more = listener.result(1, 9);
        assertSame(home, more);
        assertEquals("More in Trailers", title(more, 0));
        assertEquals("Desert Storm Rising", title(more, 8));
    }

    @Test
    public void backShowsEachEarlierListWithItsSavedState() throws Exception {
        SearchResultSet found = fetchSettingsAndSearch("7827");
        // The third argument is saved with the list being left. goBack returns it in a Result, and
        // the listener is handed that earlier set object again.
        search.send((ItemSource) found.getItems().elementAt(0), 0, "found");
        SearchResultSet related = listener.result(1, 3);
        assertEquals("Starlight Express teaser", title(related, 0));
        search.send((ItemSource) related.getItems().elementAt(0), 0, "related");
        assertEquals("Star Voyage trailer", title(listener.result(1, 3), 0));

        assertEquals("related", ((Result) search.goBack()).getPayload());
        assertSame(related, listener.result(1, 3));
        assertEquals("found", ((Result) search.goBack()).getPayload());
        assertSame(found, listener.result(1, 3));
    }

    @Test
    public void silentServerTimesOutAndItsLateReplyIsDropped() throws Exception {
        search.startTest();
        assertEquals(1, listener.progress());
        // Port 0 picks a free port. The server accepts but stays silent past the 500 ms query
        // timeout, so progress 5 is expected before any reply is written.
        ServerSocket silent = new ServerSocket(0);
        Settings.INSTANCE.put("http.search_port", Integer.toString(silent.getLocalPort()));
        Settings.INSTANCE.put("http.query_timeout", "500");
        search.sendSearchQuery("7827", "");
        Socket client = silent.accept();
        assertEquals(5, listener.progress());

        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        // Reads the request headers up to the blank line, then sends a complete reply after the
        // timeout has already been reported.
        while (request.readLine().length() > 0) {
        }
        String body = "<VtvRsps><CI><uh>late</uh></CI></VtvRsps>";
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + body.length() + "\r\n\r\n" + body)
                .getBytes("ISO-8859-1"));
        out.flush();
        client.setSoTimeout(10000);
        while (request.read() >= 0) {
            // the client closes once it has parsed and reported the reply
        }
        client.close();
        silent.close();
        // No callback may follow the late reply within 500 ms.
        assertNull(listener.events.poll(500, TimeUnit.MILLISECONDS));
    }

    /** A key as SearchClient.submitQuery builds it for a search typed with the given text and filter. */
    private static CacheKey key(String text, String filter) {
        CacheKey key = new CacheKey();
        key.text = text;
        key.viewType = "VTAP";
        key.filter = filter;
        key.serverContext = "";
        key.selection = "";
        return key;
    }

    /**
     * search.max_cache is 2, and both slots hold sets for empty search text. The 10 s timeout
     * turns a put that never returns into a failure. The new set must be stored, and the home set
     * kept.
     */
    @Test(timeout = 10000)
    public void aCacheFullOfHomeListsStillTakesTheNextSearch() {
        Settings.INSTANCE.put("search.max_cache", "2");
        SearchResultSet home = new SearchResultSet();
        home.addResult(new PlatformGroup());
        SearchResultSet filtered = new SearchResultSet();
        filtered.addResult(new PlatformGroup());
        ResultCache.getInstance().put(key("", ""), home);
        ResultCache.getInstance().put(key("", "news"), filtered);

        SearchResultSet found = new SearchResultSet();
        ResultCache.getInstance().put(key("7827", ""), found);
        assertSame(found, ResultCache.getInstance().get(key("7827", "")));
        assertSame(home, ResultCache.getInstance().get(key("", "")));
    }

    @Test
    public void configNotSentAndNoneStoredIsASettingsError() throws Exception {
        // With cfgver 2 and no config stored on the Device, startTest must report progress 4 and
        // leave cfgver empty.
        Settings.INSTANCE.put("cfgver", "2");
        search.startTest();
        assertEquals(4, listener.progress());
        assertEquals("", Settings.INSTANCE.getString("cfgver"));
    }

    @Test
    public void aPageOpenedAfterAChannelSwitchIsShownThoughItsCountCameBefore() throws Exception {
        ItemSource row = (ItemSource) fetchSettingsAndSearch("7827").getItems().elementAt(0);
        search.send(row, "vp:rel:v01", "before");
        SearchResultSet related = (SearchResultSet) listener.report(2)[0];
        // Waits up to 10 s (200 × 50 ms) for the related set from report code 2 to finish loading.
        for (int i = 0; i < 200 && related.isLoading(); i++) {
            Thread.sleep(50);
        }
        // the switch starts the count again, so the same requests reach the same counts
        search.connect("Videos", 3);
        search.sendSearchQuery("7827", "");
        listener.result(1, 3);
        search.send(row, "vp:rel:v01", "after");
        // After connect and the repeated search, the same send must still yield a code-2 report.
        // Null comes only after 20 s with none.
        assertTrue(listener.report(2) != null);
    }

    @Test
    public void searchTextWithACommaOrABraceReachesTheServerAsOneField() throws Exception {
        search.startTest();
        assertEquals(1, listener.progress());
        ServerSocket server = new ServerSocket(0);
        Settings.INSTANCE.put("http.search_port", Integer.toString(server.getLocalPort()));
        search.sendSearchQuery("sun, sea {x}", "");
        Socket client = server.accept();
        client.setSoTimeout(10000);
        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        int length = 0;
        for (String line; (line = request.readLine()).length() > 0;) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:", so the rest of the line is the value.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        char[] body = new char[length];
        // read can return fewer chars than asked, so the offset advances by each count until
        // length chars are in.
        for (int n = 0; n < length; n += request.read(body, n, length - n)) {
        }
        client.close();
        server.close();
        // the body's fields are comma-separated: W runs to the next comma
        String w = new String(body).split(",W:")[1].split(",")[0];
        // Equality after decoding means the comma and braces were encoded inside the W field, so
        // splitting on commas did not cut it.
        assertEquals("sun, sea {x}", URLDecoder.decode(w, "ISO-8859-1"));
    }
}
