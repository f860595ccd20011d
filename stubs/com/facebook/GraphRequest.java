/*
 * Stand-in for the Facebook SDK's login and Graph API (obfuscated names as the app calls them);
 * sign-in services are not rebuilt. Login starts Facebook's login activity for a result; the
 * result that the host hands back carries the account as extras (id, name, picture) and makes a
 * signed-in account when an id is there, an error otherwise, or a cancel when cancelled. Graph
 * "me" answers the id, name and picture (data.url) of the token's account. No network.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A Graph request: a(params) sets its parameters, j() runs it and answers on the main looper. */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The callback still comes on the main looper, as with the SDK, but no request is sent: the
     * answer is built from the token.
     */
    public void j() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError("no access token")));
                    return;
                }
                try {
                    JSONObject me = me();
                    callback.onCompleted(me, new GraphResponse(me, null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(e.getMessage())));
                }
            }
        });
    }

    /** The token's account with the fields asked for; id and name when none are. */
    private JSONObject me() throws JSONException {
        // Fields are split on bare commas, so "id, name" drops name; any field other than id, name
        // or picture is silently left out of the answer.
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            if (field.equals("id")) {
                me.put("id", token.userId);
            } else if (field.equals("name")) {
                me.put("name", token.name);
            } else if (field.equals("picture")) {
                // Only the url is nested under data, whereas Graph's picture data also carries its
                // size and silhouette flag.
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", token.pictureUrl)));
            }
        }
        return me;
    }
}
