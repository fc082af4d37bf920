/*
 * Runs HttpClient against a local HTTPS server: a LocalServer with a shared test TLS context,
 * reached through the https proxy properties so that requests to other hosts arrive at it. The
 * server's body, status and delay fields set what it answers, and seen lists the request paths.
 * Callbacks come from other threads, so each test waits with await for the expected calls before
 * asserting. After each test the system TLS factory and the proxy properties are restored, since
 * both are JVM-wide.
 */
package com.valrora.app.preventionsis.net;

import static com.android.volley.http.LocalServer.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.http.LocalServer;
import com.android.volley.http.LocalServer.Rec;
import com.android.volley.http.RequestManager;
import com.app.tianwan.tianwanframe.http.HttpCallBack;
import com.valrora.app.preventionsis.bean.CheckUpdateData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Records each download callback as a string: start, fileSize/downloaded, success with the
     * file name, or failure.
     */
    static class Cb implements HttpCallBack {
        final List<String> calls = new ArrayList<String>();

        public void onPreStart() {
            calls.add("start");
        }

        public void onLoading(int fileSize, int downloaded) {
            calls.add(fileSize + "/" + downloaded);
        }

        public void onSuccess(File file) {
            calls.add("success " + file.getName());
        }

        public void onFailure(Exception exception, int errorCode, String msg) {
            calls.add("failure");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpClient client = new HttpClient(context);
    private final Cb cb = new Cb();
    /**
     * Static, so the TLS material is built once for all tests in the class.
     */
    private static SSLContext tls;
    /**
     * The JVM default, saved so stop() can put it back.
     */
    private final SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LocalServer server;

    /** An HTTPS server that HttpsURLConnection trusts; https://updates.example reaches it through a tunnel. */
    @Before
    public void start() throws Exception {
        if (tls == null) {
            tls = LocalServer.tls();
        }
        server = new LocalServer(tls);
        // The default factory is JVM-wide, so every HttpsURLConnection made after this trusts the
        // test server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The proxy port is the server's tunnel, so HTTPS connections are tunneled to the local
        // server.
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel()));
    }

    @After
    public void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        server.close();
    }

    @Test
    public void checkUpdateParsesDates() throws Exception {
        server.body = ("{\"lastVersion\":\"2.1\",\"lastVersionDesc\":\"\u66f4\u65b0\",\"lastVersionTime\":"
                + "\"2024-03-05 14:30:15\",\"resLastVersionTime\":\"2024-03-06 08:00:00\"}").getBytes(UTF_8);
        Rec<CheckUpdateData> rec = new Rec<CheckUpdateData>();
        client.checkUpdate(rec);
        // Waits up to 5 s for both callbacks; the order must be the request callback, then
        // success.
        assertTrue(await(() -> rec.calls.size() == 2, 5000));
        assertEquals("[request, success]", rec.calls.toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Expected dates are parsed with this pattern in the default time zone, so the response
        // must yield the same instants.
        assertEquals(format.parse("2024-03-05 14:30:15"), rec.response.getLastVersionTime());
        assertEquals(format.parse("2024-03-06 08:00:00"), rec.response.getResLastVersionTime());
        assertEquals("\u66f4\u65b0", rec.response.getLastVersionDesc());
        assertTrue(server.seen.get(0).endsWith("/update.dat"));
    }

    @Test
    public void lateAnswerGoesToOnTimeoutNotOnError() throws Exception {
        server.delay = 3000;
        // 200 ms is far under the 3000 ms delay. The timeout is reset in finally so
        // RequestManager's setting does not carry into later tests; the test relies on the 200 ms
        // being taken when checkUpdate queues the request, since it is restored before any answer
        // arrives.
        RequestManager.getInstance(context).setTimeoutCount(200);
        Rec<CheckUpdateData> rec = new Rec<CheckUpdateData>();
        try {
            client.checkUpdate(rec);
        } finally {
            RequestManager.getInstance(context).setTimeoutCount(10 * 1000);
        }
        assertTrue(await(() -> rec.calls.size() == 2, 5000));
        // A late answer must end in the timeout callback, not in an error callback.
        assertEquals("[request, timeout]", rec.calls.toString());
    }

    @Test
    public void downloadInPartsWritesTheFile() throws Exception {
        byte[] data = new byte[100000];
        // A fixed seed gives the same 100000 bytes on each run, compared byte for byte after the
        // download.
        new Random(1).nextBytes(data);
        server.body = data;
        String url = server.url("/d.bin");
        File file = new File(context.getCacheDir(), "d.bin");
        client.download(url, file, cb);
        // The download is registered before download returns, so it counts as in progress at once.
        assertTrue(client.isDownloading(url));
        assertTrue(await(() -> cb.calls.contains("success d.bin"), 10000));
        assertFalse(client.isDownloading(url));
        assertEquals("start", cb.calls.get(0));
        // The last progress call reports the full size just before success.
        assertEquals("100000/100000", cb.calls.get(cb.calls.size() - 2));
        assertEquals("success d.bin", cb.calls.get(cb.calls.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(4, server.seen.size()); // size probe + 3 parts
    }

    @Test
    public void stopDownloadReportsNoSuccess() throws Exception {
        server.body = new byte[30000];
        // A 300 ms delay on each answer keeps the download running long enough to be stopped after
        // it starts.
        server.delay = 300;
        String url = server.url("/s.bin");
        client.download(url, new File(context.getCacheDir(), "s.bin"), cb);
        assertTrue(await(() -> cb.calls.contains("start"), 5000));
        client.stopDownload(url);
        assertFalse(client.isDownloading(url));
        // await must time out: within 1.5 s no progress, success or failure follows the stop.
        assertFalse(await(() -> cb.calls.size() > 1, 1500));
    }

    @Test
    public void missingFileFailsTheDownload() throws Exception {
        // A 404 must fail before onPreStart, so failure is the only callback, and the url is no
        // longer tracked.
        server.status = 404;
        String url = server.url("/none");
        client.download(url, new File(context.getCacheDir(), "none"), cb);
        assertTrue(await(() -> !cb.calls.isEmpty(), 5000));
        assertEquals("[failure]", cb.calls.toString());
        assertFalse(client.isDownloading(url));
    }
}
