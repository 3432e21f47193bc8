package com.evvador.http.api;

import org.json.JSONObject;

/**
 * One call of the API: its HTTP method, its path and its parameters.
 */
public class ApiFulleAppsRequest {

    public final String method;
    public final String path;
    public final JSONObject params;

    public ApiFulleAppsRequest(String method, String path, JSONObject params) {
        this.method = method;
        this.path = path;
        this.params = params;
    }
}
