package com.vallaria.support.utils.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A server on this machine that answers the SDK's requests with the given HTTP codes and bodies in
 * turn, the last one again after that. While it is open every request goes to it, in place of the
 * base_url setting.
 */
public final class Replies implements HttpHandler, Closeable {

    private final HttpServer server;
    private final List<Object[]> replies = new ArrayList<>();
    private int count;

    /** Codes and bodies in pairs, e.g. (500, "", 200, "{...}"). */
    public static Replies open(Object... codesAndBodies) throws Exception {
        return new Replies(codesAndBodies);
    }

    private Replies(Object... codesAndBodies) throws Exception {
        // Arguments must come in pairs: an odd count throws at the last code, and none at all
        // makes handle throw on the first request.
        for (int i = 0; i < codesAndBodies.length; i += 2) {
            replies.add(new Object[]{codesAndBodies[i], codesAndBodies[i + 1]});
        }
        // Port 0 lets the system pick a free port; url() reads back the one bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        server.start();
        baseUrl(url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many requests it has answered. */
    public synchronized int count() {
        return count;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        synchronized (this) {
            count++;
            // Each reply is used once, except the last, which stays and answers every later
            // request.
            reply = replies.size() > 1 ? replies.remove(0) : replies.get(0);
        }
        byte[] body = ((String) reply[1]).getBytes(Charset.forName("UTF-8"));
        // -1 tells HttpServer no body follows; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Stops the server; later requests go where base_url points again. */
    @Override
    public void close() {
        server.stop(0);
        baseUrl(null);
    }

    private static void baseUrl(String url) {
        try {
            // The static field HttpRequestExector reads; null, set by close, lets base_url apply
            // again.
            Field field = HttpRequestExector.class.getDeclaredField("hackUrl");
            field.setAccessible(true);
            field.set(null, url);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
