/*
 * Runs the client's login against a JDK HttpServer on a loopback port. The handler decrypts each
 * request's encrypt field with AES and records path, plain body and Cookie header in seen. It then
 * answers with the status and body the test set, by default reply wrapped as an AES-encrypted
 * result field, and adds a Set-Cookie. Constants.HOST points the app at this server, and
 * Taps.loginAnswer drives the app's own Request. One test checks the parsed user, the stored user
 * and the returned cookie; the other maps server failures to result codes.
 */
package com.ixsatro.gameshow.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.Taps;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AES;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** The client side on its own: Request → GameShowRequest → ResponseListener against an in-test handler. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private Host host;
    private HttpServer server;
    /** What the handler answers next: status and body (null: an AES envelope of reply). */
    private volatile int status = 200;
    private volatile String body;
    private volatile String reply;
    /**
     * The handler appends under a lock; the test reads an entry only after the matching login
     * answer has arrived.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Host.start(); // a fresh process; the answers below come from this test's own handler
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // so it hears only these requests
        // Port 0 lets the system pick a free port, and backlog 0 asks for the default queue
        // length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String form = read(ex.getRequestBody());
            // indexOf plus 8 skips the eight characters "encrypt=" and keeps the rest of the form,
            // so "a=1&encrypt=xyz" gives "xyz"; a field after encrypt would be taken along.
            String encrypt = URLDecoder.decode(form.substring(form.indexOf("encrypt=") + 8), "UTF-8");
            synchronized (seen) {
                seen.add(ex.getRequestURI().getPath() + " " + AES.decrypt(KEY, encrypt)
                        + " Cookie=" + ex.getRequestHeaders().getFirst("Cookie"));
            }
            // A null body means a normal reply: reply encrypted into the result field.
            String out = body != null ? body : "{\"result\":\"" + AES.encrypt(KEY, reply) + "\"}";
            byte[] bytes = out.getBytes("UTF-8");
            ex.getResponseHeaders().add("Set-Cookie", "sid=s42; Path=/");
            // -1 tells HttpServer there is no body; passing 0 would mean a chunked body of unknown
            // length.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // The host is read from this static field, so it must be set before any request.
        Constants.HOST = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        host.stop();
    }

    @Test
    public void loginRoundTripParsesTheUserAndSendsTheCookieBack() {
        reply = "{\"result_code\":1,\"result_data\":{\"uid\":1001,\"nick\":\"玩家\",\"mobile\":\"13800000001\"}}";
        UserResult result = login("13800000001", "123456");
        assertTrue(result.isSuccess());
        assertEquals(1001, result.getUser().getUid());
        assertEquals("玩家", result.getUser().getNick());
        // the login is stored as the app's user before the caller is told
        assertEquals(1001, Controller.getInstance(GameShowApp.getInstance()).getUser().getUid());
        String first = seen.get(0);
        assertTrue(first, first.startsWith("/user/login {"));
        assertTrue(first, first.contains("\"mobile\": \"13800000001\"") && first.contains("\"userpwd\": \"123456\""));
        // The first request has no cookie yet.
        assertTrue(first, first.endsWith("Cookie=null"));
        // the Set-Cookie of the first reply goes out with the next request
        login("gamer", "123456");
        String second = seen.get(1);
        // The sid from the first reply's Set-Cookie comes back with the second request.
        assertTrue(second, second.contains("\"username\": \"gamer\"") && second.endsWith("Cookie=sid=s42"));
    }

    @Test
    public void failuresGiveTheDocumentedCodes() {
        // An HTTP error status comes back as its own code, 500.
        status = 500;
        body = "oops";
        assertEquals(500, login("13800000001", "123456").getResult_code());
        status = 200;
        // An empty body and a result that is not valid cipher text both give 9999.
        body = "";
        assertEquals(9999, login("13800000001", "123456").getResult_code());
        body = "{\"result\":\"not the cipher\"}";
        assertEquals(9999, login("13800000001", "123456").getResult_code());
        // closedPort binds a free port and releases it, so nothing listens there and the request
        // cannot connect.
        Constants.HOST = "http://127.0.0.1:" + closedPort();
        UserResult result = login("13800000001", "123456");
        assertEquals(99999, result.getResult_code());
        assertTrue(result.isNetworkErr());
    }

    private UserResult login(String name, String password) {
        User user = new User();
        user.setUsername(name);
        user.setUserpwd(password);
        return Taps.loginAnswer(host, user);
    }

    private static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
