package com.evvador.http;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Blocking client of the back-office API, called from worker threads. Every call answers the
 * server's JSON object, or null when the server can't be reached, answers an HTTP error or no
 * JSON object. GET parameters go in the query string, those of other methods in a JSON body.
 */
public class MyHttpConnection {

    public static final String TAG = "MyHttpConnection";

    /**
     * Preference holding the API's base URL. Unset, the calls go to the account's server.
     */
    public static final String API_URL = "API_URL";
    public static final String DEFAULT_API_URL = "https://api.backend.example";

    private static final int DEFAULT_TIMEOUT = 30;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context ctx;
    private final OkHttpClient client;

    public MyHttpConnection(Context ctx) {
        this(ctx, DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout seconds allowed to connect, and again to read the answer
     */
    public MyHttpConnection(Context ctx, int timeout) {
        this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Calls the API as the registered device: the account's key (the login) and the device
     * number, signed over the body.
     */
    public JSONObject apiFulleApps(Context context, String method, String path, Object params) {
        String login = MyApplication.getInstance().getLogin();
        String device = String.valueOf(LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1));
        Request.Builder request = request(method, path, params);
        String body = params == null ? "" : params.toString();
        request.header("X-Device", device)
                .header("X-Signature", getToken(login + ":" + device + ":" + method + ":" + path + ":" + body));
        return execute(request.header("Authorization", "Bearer " + login).build());
    }

    /**
     * Calls the API with the account's key alone, before this device is registered.
     */
    public JSONObject apiFulleAppsNOSECURE(String userKey, String method, String path, Object params) {
        return execute(request(method, path, params).header("Authorization", "Bearer " + userKey).build());
    }

    /**
     * Multipart upload of a file to an upload URL, with its type.
     */
    public JSONObject apiFulleAppsUpload(Context context, String url, String mimeType, File file, String type) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse(mimeType)))
                .build();
        return execute(new Request.Builder().url(onServer(url)).post(body).build());
    }

    /**
     * GET of an absolute URL, the values added to its query string.
     */
    public JSONObject launchURLRequest(String url, ContentValues values) {
        HttpUrl.Builder builder = HttpUrl.get(onServer(url)).newBuilder();
        if (values != null) {
            for (String key : values.keySet()) {
                builder.addQueryParameter(key, values.getAsString(key));
            }
        }
        return execute(new Request.Builder().url(builder.build()).build());
    }

    /**
     * Request to the payment bridge, at the address its settings give.
     */
    public JSONObject launchPaybridgeURLRequest(String url, RequestBody body, String method) {
        return execute(new Request.Builder().url(url).method(method, body).build());
    }

    /**
     * URL-safe Base64 of the SHA-256 of the text: the token the server checks a value against.
     */
    public static String getToken(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }
    }

    private String baseUrl() {
        String url = LocalPreferenceManager.getInstance(ctx).getString(API_URL, "");
        return url.isEmpty() ? DEFAULT_API_URL : url;
    }

    /**
     * The absolute URLs of the vendor's hosts go to the API's host once the setting names one.
     */
    private String onServer(String url) {
        String base = LocalPreferenceManager.getInstance(ctx).getString(API_URL, "");
        if (base.isEmpty()) return url;
        HttpUrl absolute = HttpUrl.get(url);
        String query = absolute.encodedQuery();
        return base + absolute.encodedPath() + (query == null ? "" : "?" + query);
    }

    private Request.Builder request(String method, String path, Object params) {
        StringBuilder url = new StringBuilder(baseUrl()).append(path);
        Request.Builder request = new Request.Builder();
        if ("GET".equals(method)) {
            String query = query(params);
            if (!query.isEmpty()) url.append(path.contains("?") ? "&" : "?").append(query);
            request.get();
        } else {
            request.method(method, RequestBody.create(params == null ? "{}" : params.toString(), JSON));
        }
        return request.url(url.toString());
    }

    /**
     * The members of a JSON object as key=value pairs; nested objects and arrays as their JSON.
     */
    private static String query(Object params) {
        StringBuilder query = new StringBuilder();
        try {
            JSONObject object = params == null ? new JSONObject() : new JSONObject(params.toString());
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(object.get(key)), "UTF-8"));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return query.toString();
    }

    private JSONObject execute(Request request) {
        Debug.d(TAG, request.method() + " " + request.url());
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                Debug.e(TAG, "HTTP " + response.code() + " " + body);
                return null;
            }
            return new JSONObject(body);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return null;
        }
    }
}
