package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import net.briravex.ui.standard.RevealApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running MIDlet's local HTTP server on port 8888, driven as a page in the handset's browser
 * drives it.
 */
public class LocalHttpServerTest {
    private static RevealApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = LocalStreamingTest.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        LocalStreamingTest.stop();
    }

    static String get(int port, String target) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        OutputStream out = s.getOutputStream();
        out.write(("GET " + target + " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n").getBytes());
        out.flush();
        byte[] reply = LocalStreamingTest.readAll(s.getInputStream());
        s.close();
        return new String(reply, "ISO-8859-1");
    }

    @Test
    public void anOsRequestPlaysTheClipByTheCurrentPlaybackType() throws Exception {
        LocalStreamingTest.useType(1);
        LocalStreamingTest.platform.clear();
        String reply = get(8888, "/?os=fl:g:v25~v25~0&from=page");
        assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK"));
        // type 1 (Media Player) hands the clip's RTSP URL to the platform
        String url = LocalStreamingTest.platform.poll(10, TimeUnit.SECONDS);
        assertTrue(url, url != null && url.startsWith("rtsp://") && url.contains("&gid=v25&"));
    }

    @Test
    public void aRequestWithoutOsOnlyRerunsTheHomeQuery() throws Exception {
        LocalStreamingTest.useType(1);
        LocalStreamingTest.platform.clear();
        ResultsView before = app.getNavigator().getController().getCursor();
        assertTrue(get(8888, "/?from=page").startsWith("HTTP/1.0 200 OK"));
        for (int i = 0; i < 100 && app.getNavigator().getController().getCursor() == before; i++) {
            Thread.sleep(100);
        }
        assertNotSame(before, app.getNavigator().getController().getCursor());
        assertNull(LocalStreamingTest.platform.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void haltFreesThePort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        LocalHttpServer server = new LocalHttpServer("socket://:" + port, false);
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        server.halt();
        server.join(5000);
        new ServerSocket(port).close();
    }
}
