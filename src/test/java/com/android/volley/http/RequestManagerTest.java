/*
 * Robolectric tests of RequestManager's Gson calls against a LocalServer that is started fresh
 * before each test and closed after. Each test sends requests through the manager and waits with
 * await until the expected listener calls or server records appear. It then checks the exact call
 * sequence, the parsed object or what the server received. The get helper wraps gsonGet with a new
 * Rec so the calls can be read back.
 */
package com.android.volley.http;

import static com.android.volley.http.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.http.LocalServer.Rec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    static class Item {
        String name;
    }

    private final RequestManager rm = RequestManager.getInstance(RuntimeEnvironment.getApplication());
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // Every test starts with a body that parses to an Item named x.
        server.body = "{\"name\":\"x\"}".getBytes();
    }

    @After
    public void stop() {
        server.close();
    }

    private Rec<Item> get(Object tag, String path, Map<String, String> params, RequestManager.RetListener ret) {
        Rec<Item> rec = new Rec<Item>();
        rm.gsonGet(tag, Item.class, server.url(path), params, rec, ret, null);
        return rec;
    }

    @Test
    public void serverErrorAndBadJsonGiveTheirCodes() throws Exception {
        server.status = 500;
        Rec<Item> failed = get(null, "/e", null, null);
        // Two calls are expected: onRequest, then the error.
        assertTrue(await(() -> failed.calls.size() == 2, 5000));
        // A 500 maps to code -1, with the status in the message.
        assertEquals("[request, -1 Server Response Error (500)]", failed.calls.toString());

        server.status = 200;
        server.body = "not json".getBytes();
        Rec<Item> bad = get(null, "/b", null, null);
        assertTrue(await(() -> bad.calls.size() == 2, 5000));
        // Only the -3 code is fixed. The message text is not compared and is shown if the check
        // fails.
        assertTrue(bad.calls.get(1), bad.calls.get(1).startsWith("-3 "));
    }

    @Test
    public void retListenerReturningTrueSwallowsSuccess() throws Exception {
        List<Object> handled = new ArrayList<Object>();
        // handled::add serves as the RetListener: it records the object and returns true from
        // List.add, which claims the result, so no onSuccess follows.
        Rec<Item> rec = get(null, "/r", null, handled::add);
        assertTrue(await(() -> !handled.isEmpty(), 5000));
        assertEquals("x", ((Item) handled.get(0)).name);
        // Only onRequest is recorded, since the RetListener took the success.
        assertEquals("[request]", rec.calls.toString());
    }

    @Test
    public void paramsBodiesAndHeadersReachTheServer() throws Exception {
        rm.addHttpHeader(Map.of("X-Token", "t1"));
        try {
            get(null, "/g", new TreeMap<String, String>(Map.of("a", "1", "b", "2")), null);
            rm.gsonPost(Item.class, server.url("/m"), new TreeMap<String, String>(Map.of("a", "1", "b", "x y")), new Rec<Item>());
            rm.gsonPost(Item.class, server.url("/s"), "{\"k\":1}", new Rec<Item>(), null, null);
            // Waits on the server's records rather than the listeners, since only what arrived is
            // checked.
            assertTrue(await(() -> server.seen.size() == 3, 5000));
        } finally {
            // In finally, so this call runs even when the wait fails.
            rm.addHttpHeader(Map.<String, String>of());
        }
        // containsAll ignores order, since the three requests may arrive in any order. The form
        // body shows the space as + and ends with &.
        assertTrue(server.seen.toString(), server.seen.containsAll(List.of("GET /g?a=1&b=2", "POST /m a=1&b=x+y&", "POST /s {\"k\":1}")));
        // headers holds the last request to arrive, and all three carry the token.
        assertEquals("t1", server.headers.getFirst("X-Token"));
    }

    @Test
    public void cancelAllCallsOnCancel() {
        Object tag = new Object();
        Rec<Item> rec = get(tag, "/c", null, null);
        // The check right after has no await, so onCancel is expected to be recorded during this
        // call.
        rm.cancelAll(tag);
        assertEquals("[request, cancel]", rec.calls.toString());
    }
}
