/*
 * Runs JsonPoster.postJson against a local MockWebServer. It checks what reaches the
 * ResultCallback, the body and headers sent, the retry count and a refused connection. The
 * callback runs on an OkHttp thread, so results come back through a blocking queue.
 */
package app.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.youcai.base.oversea.YcSdkOversea;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonPosterTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Posts and answers what ResultCallback got: the code and the JSON. */
    private Object[] post(String url) throws InterruptedException {
        JsonPoster.postJson(url, "{\"a\":1}", (code, json) -> results.add(new Object[]{code, json}));
        // poll waits up to 20 seconds and gives null on timeout, which then fails the test with a
        // NullPointerException.
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void aJsonReplyReachesTheCallbackAndTheRequestCarriesTheAppHeaders() throws Exception {
        // Set directly, with no init, to pin which Info field lands in which header.
        OverseaSdk.info = new OverseaSdk.Info();
        OverseaSdk.info.simCountry = "us";
        OverseaSdk.info.osBuildId = "build-1";
        OverseaSdk.info.appVersionName = "1.2";
        OverseaSdk.info.installSource = "store";
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));

        Object[] result = post(server.url("/post").toString());
        assertEquals(200, result[0]);
        assertEquals(true, ((JSONObject) result[1]).getBoolean("ok"));
        RecordedRequest request = server.takeRequest();
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        Headers headers = request.getHeaders();
        // The headers as sent: User-Agent carries simCountry, two "source" headers carry
        // osBuildId, pkg carries appVersionName and vn carries installSource.
        assertEquals("us", headers.get("User-Agent"));
        assertEquals(List.of("build-1", "build-1"), headers.values("source"));
        assertEquals("1.2", headers.get("pkg"));
        assertEquals(YcSdkOversea.getInstance().getYcId(), headers.get("yc_id"));
        assertEquals("store", headers.get("vn"));
    }

    @Test
    public void eachRequestGetsUpToThreeAttempts() throws Exception {
        // Five replies are queued. The first post takes three 500s, the three attempts allowed,
        // and answers 500; the second post takes the fourth 500 and then the 200, for five
        // requests in all.
        for (int code : new int[]{500, 500, 500, 500, 200}) {
            server.enqueue(new MockResponse().setResponseCode(code).setBody("no json"));
        }
        assertEquals(500, post(server.url("/").toString())[0]);
        assertEquals(3, server.getRequestCount());

        Object[] second = post(server.url("/").toString());
        assertEquals(200, second[0]);
        // A body that is not JSON gives null JSON, even with code 200.
        assertNull(second[1]);
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void aRefusedConnectionReachesTheCallbackAsAFailure() throws Exception {
        // The URL is taken before shutdown, so the post meets a refused connection and onFailure
        // answers FAILURE, which is -1.
        String url = server.url("/").toString();
        server.shutdown();
        Object[] result = post(url);
        assertEquals(HttpCallback.FAILURE, result[0]);
        assertNull(result[1]);
    }
}
