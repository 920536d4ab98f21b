/*
 * Runs on OkHttp's thread when a JsonPoster request ends, and turns either outcome into one
 * onResult call, so callers get a transport failure and an HTTP reply through the same method.
 */
package app.ads.max;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands a JsonPoster reply to its ResultCallback: the HTTP code and the body as a JSON object (null
 * where it is none), or FAILURE and null when no reply came.
 */
public class HttpCallback implements Callback {

    public static final int FAILURE = -1;

    private final JsonPoster.ResultCallback callback;

    public HttpCallback(JsonPoster.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        OverseaSdk.log("debug", "request fail: " + e);
        callback.onResult(FAILURE, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        JSONObject json = null;
        // The try closes the body and frees the connection, even when parsing throws.
        try (ResponseBody body = response.body()) {
            json = JSON.parseObject(body.string());
        } catch (IOException | JSONException e) {
            OverseaSdk.log("debug", "response body is no JSON object: " + e);
        }
        // Any status is passed on as it is, so a 500 with a JSON body still arrives with its JSON;
        // the callback has to check the code.
        callback.onResult(response.code(), json);
    }
}
