/*
 * Starts the back end and an accepted app once for the class and keeps its PlaybackController. The
 * first tests ask loadImage repeatedly, as paints do, and check three cases. A clip with an image
 * yields a real icon; a missing clip yields the icon from clipForSegment(null); a body that does
 * not decode switches image.format to png. The later tests drive HeapCache and CachedLoader
 * directly against local servers. They check the order in which pending requests go, that a hung
 * download is retried, that an https server gets TLS, and that a reply ending at connection close
 * is read whole.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.briravex.ui.standard.RevealApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Thumbnails from the image server (stubs/images.py behind stubs/backend.py), asked for by
 * PlaybackController.loadImage as the list and the detail page ask on each paint.
 */
public class ThumbnailTest {

    /**
     * Shared by every test through one image cache, which is why each test uses its own clip id
     * (v05, no-such-clip, v07).
     */
    private static RevealApp app;
    private static PlaybackController controller;

    @BeforeClass
    public static void startApp() throws Exception {
        Harness.startBackend();
        app = StartUpTest.acceptedAndHome();
        controller = RevealApp.controllerOf(app);
    }

    @AfterClass
    public static void stopApp() throws Exception {
        Harness.stopApp();
        Harness.stopBackend();
    }

    /** The key the detail page builds for a clip id. */
    private static RequestKey detailKey(String clipId) {
        // Width and height come from the image.moreinfo settings, and the remaining arguments are
        // passed as the detail page passes them.
        return RequestKey.create(clipId, Settings.INSTANCE.getInt("image.moreinfo_width"),
                Settings.INSTANCE.getInt("image.moreinfo_height"), 1, controller.getResultList(), 0);
    }

    /** Paints frames, each asking again as a paint does, until the icon is there. */
    private static Icon iconOnALaterPaint(final RequestKey key) throws Exception {
        // The one-element array lets the lambda keep the icon it saw. Harness.await repeats the
        // call, so each poll asks again as a paint would.
        final Icon[] icon = new Icon[1];
        assertTrue(Harness.await(app, () -> (icon[0] = controller.loadImage(key)) != null));
        return icon[0];
    }

    @Test
    public void theFirstAskQueuesAndALaterOneGetsTheDecodedThumbnail() throws Exception {
        RequestKey key = detailKey("v05");
        // Nothing is cached yet, so the first ask returns null and only queues the request.
        assertNull(controller.loadImage(key));
        Icon icon = iconOnALaterPaint(key);
        assertEquals(120, icon.getWidth());
        assertEquals(90, icon.getHeight());
        // The real thumbnail must be a different object from the icon clipForSegment(null)
        // returns.
        assertNotSame(app.getNavigator().getController().clipForSegment(null), icon);
    }

    @Test
    public void aClipTheServerHasNoImageForGetsTheDeadClip() throws Exception {
        RequestKey key = detailKey("no-such-clip");
        assertNull(controller.loadImage(key));
        assertSame(app.getNavigator().getController().clipForSegment(null), iconOnALaterPaint(key));
    }

    @Test
    public void aBodyThatDoesNotDecodeMakesTheClientAskAgainForPng() throws Exception {
        RequestKey key = detailKey("v07");
        // image.format starts unset. A Holder with the 23-byte HTML body, the full length of that
        // string, is handed to wakeUp as a finished download. Failing to decode it must set
        // image.format to "png", after which a later paint gets a real icon.
        assertNull(Settings.INSTANCE.getString("image.format"));
        Holder reply = new Holder(key.getKey(), key, controller);
        reply.setValue(new ByteSlice("<html>no picture</html>".getBytes(), 0, 23));
        controller.wakeUp(reply);

        assertEquals("png", Settings.INSTANCE.getString("image.format"));
        Icon icon = iconOnALaterPaint(key);
        assertEquals(120, icon.getWidth());
        assertNotSame(app.getNavigator().getController().clipForSegment(null), icon);
    }

    /**
     * CachedLoader's pending requests as its worker takes them (peek) and delivers them (remove):
     * the first is delivered after six newer ones were asked for, which then go newest first.
     */
    @Test
    public void pendingRequestsGoNewestFirstAfterAnEarlierOneIsDelivered() throws Exception {
        HeapCache pending = new HeapCache(20);
        for (int i = 0; i < 7; i++) {
            pending.put("v0" + i, "request " + i);
            // Puts are spaced 5 ms apart so each entry is newer than the one before.
            Thread.sleep(5);
        }
        // v00, the oldest, is delivered first. The rest must then come out newest first, request 6
        // down to request 1.
        pending.remove("v00");
        for (int i = 6; i > 0; i--) {
            assertEquals("request " + i, pending.peek());
            pending.remove("v0" + i);
        }
        assertTrue(pending.isEmpty());
    }

    @Test
    public void aDownloadThatHangsIsDroppedAndAFreshWorkerFetchesAgain() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The first request is held until the latch is released or 30 s pass, and later
                // ones are answered at once with "reply n".
                int n = requests.incrementAndGet();
                if (n == 1) {
                    try {
                        release.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                byte[] body = ("reply " + n).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // A cached pool lets the second request be served while the first handler is still
        // blocked.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        final LinkedBlockingQueue arrived = new LinkedBlockingQueue();
        CachedLoader loader = new CachedLoader(20, 300, false,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/irslv?");
        try {
            RequestKey key = RequestKey.create("v01", 60, 44, 0, null, 0);
            // Nothing is cached, so fetch returns null and the body arrives later through wakeUp.
            assertNull(loader.fetch(key.getKey(), key, new MessageListener() {
                public void wakeUp(Object source) {
                    arrived.add(source);
                }
            }));

            // The first reply is held back until the end: only a new worker can bring one.
            Holder holder = (Holder) arrived.poll(10, TimeUnit.SECONDS);
            assertNotNull(holder);
            ByteSlice body = (ByteSlice) holder.getValue();
            assertEquals("reply 2", new String(body.getBytes(), body.getOffset(), body.getEnd() - body.getOffset()));
            // Exactly two requests means the hung one was given up once and fetched again.
            assertEquals(2, requests.get());
        } finally {
            // Releasing the latch lets the held handler finish so server.stop does not wait on it.
            release.countDown();
            loader.release();
            server.stop(0);
        }
    }

    @Test
    public void anHttpsImageServerIsAskedOverTlsWithOrWithoutTheSocketClient() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 10 s, so a loader that never connects fails the test instead of
        // hanging it.
        server.setSoTimeout(10000);
        try {
            for (boolean socketClient : new boolean[] { false, true }) {
                CachedLoader loader = new CachedLoader(20, 5000, socketClient,
                        "https://127.0.0.1:" + server.getLocalPort() + "/irslv?");
                try {
                    RequestKey key = RequestKey.create("v01", 60, 44, 0, null, 0);
                    loader.fetch(key.getKey(), key, new MessageListener() {
                        public void wakeUp(Object source) {
                        }
                    });
                    Socket client = server.accept();
                    client.setSoTimeout(10000);
                    // a TLS handshake record, not the "GET" of plain HTTP
                    assertEquals(0x16, client.getInputStream().read());
                    // The client is closed after one byte, with no handshake done. Only the start
                    // of TLS is checked, once for each socketClient value.
                    client.close();
                } finally {
                    loader.release();
                }
            }
        } finally {
            server.close();
        }
    }

    @Test
    public void aReplyThatEndsWhenTheServerClosesIsReadWhole() throws Exception {
        // HTTP/1.1 with neither a length nor chunks, over the socket client
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket client = server.accept();
                        InputStream in = client.getInputStream();
                        // Keeps the last four bytes in last and stops at CR LF CR LF (0x0d0a0d0a),
                        // the end of the request headers, or at end of stream.
                        for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0;) {
                            last = (last << 8) | c;
                        }
                        // The reply has no Content-Length and no chunks, so closing the socket is
                        // the only end of the body.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nwhole reply".getBytes());
                        client.close();
                    }
                } catch (IOException closed) {
                }
            }
        };
        serving.start();
        final LinkedBlockingQueue arrived = new LinkedBlockingQueue();
        CachedLoader loader = new CachedLoader(20, 5000, true, "http://127.0.0.1:" + server.getLocalPort() + "/irslv?");
        try {
            RequestKey key = RequestKey.create("v01", 60, 44, 0, null, 0);
            loader.fetch(key.getKey(), key, new MessageListener() {
                public void wakeUp(Object source) {
                    arrived.add(source);
                }
            });
            Holder holder = (Holder) arrived.poll(10, TimeUnit.SECONDS);
            assertNotNull(holder);
            ByteSlice body = (ByteSlice) holder.getValue();
            // The body must be the full "whole reply", read until the server closed.
            assertEquals("whole reply", new String(body.getBytes(), body.getOffset(), body.getEnd() - body.getOffset()));
        } finally {
            loader.release();
            server.close();
        }
    }
}
