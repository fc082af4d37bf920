package com.android.volley.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Test server on 127.0.0.1: answers every path with status and body after delay ms, a
 * "Range: bytes=a-b" request with 206 and that slice. seen holds "METHOD uri body" of each request.
 */
public class LocalServer implements HttpHandler {
    public volatile int status = 200;
    public volatile long delay;
    public volatile byte[] body = new byte[0];
    public volatile Headers headers;
    public final List<String> seen = new CopyOnWriteArrayList<String>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Headers in = headers = ex.getRequestHeaders();
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        seen.add((ex.getRequestMethod() + " " + ex.getRequestURI() + " " + text).trim());
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        byte[] out = body;
        int code = status;
        String range = in.getFirst("Range");
        if (range != null && code == 200) {
            String[] ab = range.substring("bytes=".length()).split("-");
            out = Arrays.copyOfRange(out, Integer.parseInt(ab[0]), Integer.parseInt(ab[1]) + 1);
            code = 206;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Runs the paused main looper until done holds or ms pass; returns done. */
    public static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Records the listener calls in order: request, success, "code msg", timeout, cancel. */
    public static class Rec<T> extends RequestManager.RequestListener<T> {
        public final List<String> calls = new ArrayList<String>();
        public T response;

        @Override
        public void onSuccess(T response, String url, Map<String, String> requestBody) {
            this.response = response;
            calls.add("success");
        }

        @Override
        public void onError(String errorMsg, int errorCode) {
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
