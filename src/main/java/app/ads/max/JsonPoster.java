/*
 * Posts a JSON string asynchronously over HTTP, with extra headers taken from OverseaSdk.info and
 * OverseaSdk.getYcId(). postJson builds the request, creates one shared OkHttpClient on first use,
 * and enqueues the call with an HttpCallback that wraps the caller's ResultCallback. The client
 * chains two interceptors. An application interceptor reissues unsuccessful responses. A network
 * interceptor writes each attempt it sees as one JSON record through OverseaSdk.log.
 */
package app.ads.max;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class JsonPoster {

    /**
     * Shared by every postJson call; it stays null until the first call builds it.
     */
    public static OkHttpClient httpClient;

    public static class RetryInterceptor implements Interceptor {
        // 参数未使用，重试上限固定为 2
        public RetryInterceptor(int maxRetry) {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            //已重试次数，最多重试 2 次
            int retryCount = 0;

            Response response = chain.proceed(request);
            // response 不成功，进入重试次数判断
            while (!response.isSuccessful() && retryCount < 2) {
                retryCount++;
                // Closing the discarded response releases its body and connection before the next
                // attempt.
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }

    /**
     * Registered as a network interceptor, so each attempt made by RetryInterceptor is logged as
     * its own record.
     */
    public static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            JSONObject log = new JSONObject();
            // start is taken before proceed, so "times" covers this attempt's full round trip.
            long start = Calendar.getInstance().getTimeInMillis();
            Request request = chain.request();
            Response response = chain.proceed(request);

            Date date = start == 0 ? new Date() : new Date(start);
            log.put("start", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));

            long end = Calendar.getInstance().getTimeInMillis();
            log.put("times", (end - start) + "ms");
            log.put("method", request.method());

            JSONObject requestHeaders = new JSONObject();
            Headers reqHeaders = request.headers();
            for (String key : reqHeaders.names()) {
                // request.header(key) returns only the last value for a name, so a repeated header
                // such as the two "source" entries appears once.
                requestHeaders.put(key, request.header(key));
            }
            log.put("request_header", requestHeaders);
            log.put("query", request.url().uri().getQuery());

            log.put("url", request.url().url().getProtocol() + "://" + request.url().url().getHost() + request.url().url().getPath());

            if (request.body() != null) {
                Buffer requestBuffer = new Buffer();
                // Writing the body into a separate buffer copies it for the log; the request
                // itself has already been sent by proceed.
                request.body().writeTo(requestBuffer);
                log.put("request_body", requestBuffer.readString(StandardCharsets.UTF_8));
            }

            log.put("response_code", response.code());

            JSONObject responseHeaders = new JSONObject();
            Headers resHeaders = response.headers();
            for (String key : resHeaders.names()) {
                responseHeaders.put(key, resHeaders.get(key));
            }
            log.put("response_header", responseHeaders);


            // 读取完整响应体，克隆缓冲区以免消耗原响应
            if (response.body() != null) {
                BufferedSource source = response.body().source();
                // Requesting Long.MAX_VALUE bytes makes the source buffer the whole body. Reading
                // from a clone leaves the original buffer unread, so the body is still there for
                // the callback.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                log.put("response_body", new String(buffer.clone().readByteArray(), StandardCharsets.UTF_8));
            }

            OverseaSdk.log("debug", "request = " + log.toJSONString());

            return response;
        }
    }

    public static void postJson(String url, String json, ResultCallback callback) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        String ycId = OverseaSdk.getYcId();
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", (OverseaSdk.info == null ? null : OverseaSdk.info.simCountry) == null ? "" : OverseaSdk.info.simCountry)
                .addHeader("source", (OverseaSdk.info == null ? null : OverseaSdk.info.osBuildId) == null ? "" : OverseaSdk.info.osBuildId)
                .addHeader("pkg", (OverseaSdk.info == null ? null : OverseaSdk.info.appVersionName) == null ? "" : OverseaSdk.info.appVersionName)
                .addHeader("yc_id", ycId == null ? "" : ycId)
                .addHeader("source", (OverseaSdk.info == null ? null : OverseaSdk.info.osBuildId) == null ? "" : OverseaSdk.info.osBuildId)
                .addHeader("vn", (OverseaSdk.info == null ? null : OverseaSdk.info.installSource) == null ? "" : OverseaSdk.info.installSource)
                .post(body)
                .build();


        if (httpClient == null) {
            synchronized (JsonPoster.class) {
                // Checked again inside the lock so that threads racing on the first call build
                // only one client.
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(false)
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .addNetworkInterceptor(new LoggingInterceptor())
                            .addInterceptor(new RetryInterceptor(2))
                            .build();
                }
            }
        }

        Call call = httpClient.newCall(request);

        // enqueue returns at once; the response reaches HttpCallback later on an OkHttp worker
        // thread.
        call.enqueue(new HttpCallback(callback));
    }

    public interface ResultCallback {
        void onResult(int responseCode, JSONObject json);
    }

}
