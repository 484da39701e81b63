package talravo.smsPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs ApiClient against a local server under the IP lookup's host name (see src/test/resources/hosts). */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static final String HOST = "http://int.dpool.sina.com.cn";

    private static HttpServer server;
    /**
     * Counts every request to /fail in the class, so the expected totals run 3, 6, 9.
     */
    private static final AtomicInteger failures = new AtomicInteger();
    /**
     * Set when a write fails because the client stopped reading.
     */
    private static final AtomicBoolean streamCut = new AtomicBoolean();
    /**
     * Released when the stream handler ends, whether it was cut or not.
     */
    private static final CountDownLatch streamDone = new CountDownLatch(1);
    /**
     * Set by the test before each lookup and read on a server thread.
     */
    private static volatile String cityAnswer;

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // A fixed Content-Length taken from the body, e.g. 1234 for /file, which getNetFileSize
        // can read.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
        // Joins method, raw query and body with spaces, so a GET with no body ends in a space and
        // a POST with no query shows "null".
        server.createContext("/echo", exchange -> answer(exchange, 200, (exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getRawQuery() + " " + new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/fail", exchange -> {
            failures.incrementAndGet();
            answer(exchange, 500, new byte[0]);
        });
        server.createContext("/file", exchange -> answer(exchange, 200, new byte[1234]));
        server.createContext("/image.png", exchange -> answer(exchange, 200,
                Files.readAllBytes(Paths.get("src/main/res/drawable/lcwx_next.png"))));
        server.createContext("/stream", exchange -> {
            // A length of 0 makes HttpServer send a chunked body with no length set in advance.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // 100000 blocks of 1024 bytes, far beyond the limit, so only the client's closing
                // can stop the writes early.
                for (int i = 0; i < 100000; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                }
            } catch (IOException e) {
                streamCut.set(true);
            }
            streamDone.countDown();
        });
        server.createContext("/iplookup/iplookup.php", exchange -> answer(exchange, 200,
                cityAnswer.getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAppendsParamsAndPostSendsForm() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("a", 1);
        params.put("b", "x");
        // Parameters follow the map's insertion order, hence the LinkedHashMap.
        assertEquals("GET a=1&b=x ", ApiClient.http_get(HOST + "/echo", params));
        // Parameters are appended after an existing query with "&", and c=3 stays first.
        assertEquals("GET c=3&a=1&b=x ", ApiClient.http_get(HOST + "/echo?c=3", params));
        params.put("name", "张 三");
        // The form body is UTF-8 URL-encoded, with the space sent as "+".
        assertEquals("POST null a=1&b=x&name=%E5%BC%A0+%E4%B8%89", ApiClient.http_post(HOST + "/echo", params, null));
    }

    @Test
    public void failingRequestIsTriedThreeTimesThenThrown() {
        try {
            ApiClient.http_get(HOST + "/fail", null);
            fail("no AppException");
        } catch (AppException e) {
            // Each failing call makes three tries, so GET, POST and the size request each add
            // three to the count.
            assertEquals(3, failures.get());
        }
        try {
            ApiClient.http_post(HOST + "/fail", null, null);
            fail("no AppException from POST");
        } catch (AppException e) {
            assertEquals(6, failures.get());
        }
        try {
            ApiClient.getNetFileSize(HOST + "/fail");
            fail("no AppException for the file size");
        } catch (AppException e) {
            assertEquals(9, failures.get());
        }
        try {
            // A URL without a scheme also ends in AppException.
            ApiClient.http_get("int.dpool.sina.com.cn/q", null);
            fail("no AppException for a URL without its scheme");
        } catch (AppException e) {
        }
    }

    @Test
    public void downloadStopsPastLimitAndSizesAreRead() throws InterruptedException {
        // The limit is 4096 bytes; once the client stops reading, the handler's writes fail.
        ApiClient.http_get_download(RuntimeEnvironment.getApplication(), HOST + "/stream", 4096, null);
        // Waits up to 20 s for the stream handler to finish.
        assertTrue(streamDone.await(20, TimeUnit.SECONDS));
        assertTrue(streamCut.get());
        assertEquals(1234, ApiClient.getNetFileSize(HOST + "/file"));
        Bitmap bitmap = ApiClient.getNetBitmap(HOST + "/image.png");
        // The PNG decodes to a bitmap 32 pixels wide.
        assertEquals(32, bitmap.getWidth());
    }

    @Test
    public void cityByIpNeedsRetOneWithProvinceAndCity() throws Exception {
        // ret 1 with province and city gives back the object, while ret -1 gives null.
        cityAnswer = "{\"ret\":1,\"province\":\"广东\",\"city\":\"深圳\"}";
        JSONObject city = ApiClient.getCityByIp(RuntimeEnvironment.getApplication());
        assertEquals("深圳", city.getString("city"));
        cityAnswer = "{\"ret\":-1}";
        assertNull(ApiClient.getCityByIp(RuntimeEnvironment.getApplication()));
    }
}
