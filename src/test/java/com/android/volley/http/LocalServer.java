/*
 * Test HTTP server and helpers for the Volley tests, built on the JDK's HttpServer on a free
 * loopback port. Tests set the public fields before a request. handle reads those fields for each
 * request, records the request in seen and keeps its headers, and a pool thread serves it. tls
 * builds a self-signed HTTPS context with keytool. tunnel adds a CONNECT proxy whose sockets
 * close() tears down along with the server. await drives Robolectric's paused main looper so
 * posted callbacks run. Rec collects listener calls as strings for exact comparison.
 */
package com.android.volley.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test server on 127.0.0.1: answers every path with status and body after delay ms, a
 * "Range: bytes=a-b" request with 206 and that slice. seen holds "METHOD uri body" of each request.
 * Given an SSLContext, it speaks HTTPS.
 */
public class LocalServer implements HttpHandler {
    /**
     * Volatile because tests write these fields on the test thread while pool threads read them.
     */
    public volatile int status = 200;
    public volatile long delay;
    public volatile byte[] body = new byte[0];
    /**
     * Replaced by each request as handle starts.
     */
    public volatile Headers headers;
    /**
     * Copy-on-write list, since pool threads append while the test thread reads.
     */
    public final List<String> seen = new CopyOnWriteArrayList<String>();
    /**
     * The cached pool grows as needed, so a delayed request blocks no other, and tunnel's accept
     * loop and pipes each get a thread.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final List<Closeable> sockets = new CopyOnWriteArrayList<Closeable>();

    public LocalServer() throws IOException {
        this(null);
    }

    public LocalServer(SSLContext tls) throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        // Backlog 0 asks for the system default.
        server = tls == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
        if (tls != null) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
        }
        // The root context receives every path.
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port() + path;
    }

    /** A self-signed key for updates.example and 127.0.0.1, made by keytool, that it also trusts. */
    public static SSLContext tls() throws Exception {
        // A fresh temp folder per call, so keytool never finds an existing keystore.
        File store = new File(Files.createTempDirectory("tls").toFile(), "key.p12");
        char[] pass = "secret".toCharArray();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=updates.example", "-ext", "san=dns:updates.example,ip:127.0.0.1",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start().waitFor();
        // This overload detects the keystore type from the file.
        KeyStore keys = KeyStore.getInstance(store, pass);
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, pass);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using the same store as trust material makes clients built from this context accept the
        // server's own certificate.
        tm.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // null selects the default SecureRandom.
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return tls;
    }

    /** Starts a proxy on 127.0.0.1 that answers CONNECT by piping the tunnel here; returns its port. */
    public int tunnel() throws IOException {
        // Backlog 50, bound to loopback only.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Tracked so close() can unblock accept and end the loop.
        sockets.add(proxy);
        pool.execute(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    // Every tunnel leads to this server, whatever host the CONNECT names.
                    Socket target = new Socket("127.0.0.1", port());
                    InputStream in = client.getInputStream();
                    String head = "";
                    // Reads the CONNECT head one byte at a time up to the blank line, so no
                    // tunneled bytes are consumed. The head itself is discarded.
                    for (int b; !head.endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                        head += (char) b;
                    }
                    // After this reply the client starts its HTTP or TLS exchange through the
                    // tunnel.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                    // One pipe per direction.
                    pool.execute(() -> pipe(client, target));
                    pool.execute(() -> pipe(target, client));
                }
            } catch (IOException closed) {
            }
        });
        return proxy.getLocalPort();
    }

    private void pipe(Socket from, Socket to) {
        // Only the source socket is recorded here; the opposite pipe records the other one.
        sockets.add(from);
        // Closing both sockets when one direction ends also makes the reverse pipe's read fail, so
        // both threads exit.
        try (from; to) {
            // Copies until end of stream.
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
        }
    }

    public void close() {
        // Sockets close first, so blocked accept and read calls fail and their loops exit.
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        // stop(0) does not wait for open exchanges. shutdownNow then interrupts pool threads, such
        // as one sleeping in handle.
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Headers in = headers = ex.getRequestHeaders();
        // The body is read fully even when it is unused.
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        // Trimmed so a request with no body records as GET /g?a=1&b=2, without a trailing space.
        seen.add((ex.getRequestMethod() + " " + ex.getRequestURI() + " " + text).trim());
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // An interrupt from close() drops the exchange without a reply.
            return;
        }
        // Local copies, so a test changing the fields mid-request can't mix two settings in one
        // reply.
        byte[] out = body;
        int code = status;
        String range = in.getFirst("Range");
        // Only a 200 is sliced; a set error status wins over Range.
        if (range != null && code == 200) {
            // Handles only the form bytes=a-b with both ends given. The slice is inclusive:
            // bytes=4-7 of a 10-byte body returns bytes 4 through 7, four in all.
            String[] ab = range.substring("bytes=".length()).split("-");
            out = Arrays.copyOfRange(out, Integer.parseInt(ab[0]), Integer.parseInt(ab[1]) + 1);
            code = 206;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // -1 tells HttpServer there is no body, whereas 0 would mean chunked. A positive length is
        // sent as Content-Length.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Runs the paused main looper until done holds or ms pass; returns done. */
    public static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        // Time is checked between rounds, so a round may run slightly past ms.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs every task queued on the main looper so far, which delivers callbacks
            // posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives network threads time to progress between rounds.
            Thread.sleep(10);
        }
        // Checked once more so a condition met in the last round still counts.
        return done.getAsBoolean();
    }

    /** Records the listener calls in order: request, success, "code msg", timeout, cancel. */
    public static class Rec<T> extends RequestManager.RequestListener<T> {
        /**
         * Strings follow the listed formats, so tests compare calls.toString() with text such as
         * [request, cancel].
         */
        public final List<String> calls = new ArrayList<String>();
        public T response;

        @Override
        public void onSuccess(T response, String url, Map<String, String> requestBody) {
            this.response = response;
            calls.add("success");
        }

        @Override
        public void onError(String errorMsg, int errorCode) {
            // Code before message, as in -1 Server Response Error (500).
            calls.add(errorCode + " " + errorMsg);
        }

        @Override
        public void onRequest() {
            calls.add("request");
        }

        @Override
        public void onTimeout() {
            calls.add("timeout");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }
}
