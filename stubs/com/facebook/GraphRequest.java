// Stand-in for the Facebook Android SDK: only the members this project calls.
// There is no Graph server here: a request answers, on the main thread, with the object set for its
// path through setResponse (what the server would have sent), or else with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private static final Map<String, JSONObject> responses = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private String version;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** Sets what the Graph server answers for a path ("me", "/{id}/picture", ...). */
    public static synchronized void setResponse(String graphPath, JSONObject response) {
        // "/me" and "me" share one entry, because the leading slash is stripped both here and on
        // lookup.
        responses.put(normalize(graphPath), response);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public String getVersion() {
        return version;
    }

    public String getGraphPath() {
        return graphPath;
    }

    /**
     * The access token, method and parameters play no part, so the answer depends only on the
     * path; the SDK sends all of them to the Graph API.
     */
    public void executeAsync() {
        final JSONObject answer;
        synchronized (GraphRequest.class) {
            answer = responses.get(normalize(graphPath));
        }
        final GraphResponse response = answer != null
                ? new GraphResponse(this, answer, null)
                : new GraphResponse(this, null, new FacebookRequestError("no Graph server answered " + graphPath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private static String normalize(String path) {
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }
}
