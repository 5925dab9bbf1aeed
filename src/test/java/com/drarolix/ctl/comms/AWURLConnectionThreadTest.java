/*
 * Checks AWURLConnectionThread against a JDK HttpServer on the loopback address, with a fresh port
 * for each test. A request is built with createRequest, optionally given headers, started with
 * sendRequest, and joined. The test then reads getError and either getReplyData or the download
 * file. The error tests cover a URL without a scheme, a 404 reply, a chunked reply cut off
 * mid-chunk, and a port with nothing accepting.
 */
package com.drarolix.ctl.comms;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** HTTP requests that the engine makes, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AWURLConnectionThreadTest
{
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The reply echoes the X-Found header, so the test proves that a property added after
        // createRequest is still sent. Without the header the body would end in "null".
        server.createContext("/words", exchange -> reply(exchange, 200, ("CAT DOG " + exchange.getRequestHeaders().getFirst("X-Found")).getBytes()));
        server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestBody().readAllBytes()));
        server.createContext("/missing", exchange -> reply(exchange, 404, "no such page".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void http() throws Exception
    {
        AWURLConnectionThread get = new AWURLConnectionThread();
        assertTrue(get.createRequest(base + "/words", "GET", null, null));
        get.addRequestProperty("X-Found", "OWL");
        assertTrue(get.sendRequest());
        // join(5000) bounds the wait. With no download path, the reply is kept in memory.
        get.join(5000);
        assertEquals(0, get.getError());
        assertEquals("CAT DOG OWL", new String(get.getReplyData(), "UTF-8"));

        File download = File.createTempFile("reply", ".txt");
        AWURLConnectionThread post = new AWURLConnectionThread();
        // Giving a file path sends the reply to that file, so getReplyData returns null.
        assertTrue(post.createRequest(base + "/echo", "POST", "found=12".getBytes(), download.getPath()));
        assertTrue(post.sendRequest());
        post.join(5000);
        assertEquals(0, post.getError());
        assertNull(post.getReplyData());
        assertEquals("found=12", new String(Files.readAllBytes(download.toPath()), "UTF-8"));
    }

    @Test
    public void errorCodes() throws Exception
    {
        AWURLConnectionThread badUrl = new AWURLConnectionThread();
        // A URL with no scheme fails in createRequest, sets error 2, and leaves sendRequest
        // refusing to run.
        assertFalse(badUrl.createRequest("no-scheme/words", "GET", null, null));
        assertEquals(2, badUrl.getError());
        assertFalse(badUrl.sendRequest());

        assertEquals(4, finished(base + "/missing").getError());
        assertEquals(8, finished("http://127.0.0.1:" + brokenReplyServer() + "/words").getError());

        int closedPort;
        // Binds a free loopback port and closes it right away, so later connections there find no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + closedPort + "/words";
        // A GET to the closed port passes createRequest and sendRequest and fails only on the
        // thread, with error 14. A POST to the same port already fails inside createRequest, with
        // error 4.
        assertEquals(14, finished(closed).getError());
        AWURLConnectionThread post = new AWURLConnectionThread();
        assertFalse(post.createRequest(closed, "POST", "x".getBytes(), null));
        assertEquals(4, post.getError());
    }

    private static AWURLConnectionThread finished(String url) throws Exception
    {
        AWURLConnectionThread thread = new AWURLConnectionThread();
        assertTrue(thread.createRequest(url, "GET", null, null));
        assertTrue(thread.sendRequest());
        thread.join(5000);
        // Checking that the thread has ended turns a hang into a failure instead of a read of
        // half-done results.
        assertFalse(thread.isAlive());
        return thread;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        // The JDK server treats a length of 0 as a chunked reply, so an empty body would be sent
        // chunked.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** A server on 127.0.0.1 that answers one request with a chunked reply broken off in its first chunk. */
    private static int brokenReplyServer() throws IOException
    {
        // Bound before the thread starts, so a client that connects before accept runs waits in
        // the backlog.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both the listener and the accepted socket close when the block ends, so the server
            // answers one request only.
            try (ServerSocket closing = listener; Socket socket = listener.accept())
            {
                InputStream in = socket.getInputStream();
                int matched = 0;
                while (matched < 4)
                {
                    int c = in.read();
                    if (c < 0)
                        return;
                    // Counts how much of the blank line that ends the headers has been read. A
                    // stray '\r' restarts the count at 1. For example, "\r\n\r\r\n\r\n" resets to
                    // 1 at the fourth character and then completes.
                    matched = (c == "\r\n\r\n".charAt(matched)) ? matched + 1 : (c == '\r' ? 1 : 0);
                }
                // The chunk header declares 0x10, or 16 bytes, but only the 5 bytes "CAT D"
                // follow.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nCAT D".getBytes());
                // Half-closes the socket so the client sees end of stream mid-chunk. Draining the
                // input afterwards keeps the socket open until the client closes it.
                socket.shutdownOutput();
                while (in.read() >= 0)
                {
                }
            }
            catch (IOException e)
            {
            }
        }).start();
        return listener.getLocalPort();
    }
}
