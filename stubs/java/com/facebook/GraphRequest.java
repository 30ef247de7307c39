// Stand-in for the Facebook SDK (see StandInAccount): answers the Graph paths the app asks for
// from the stand-in account: /me (id, name, email) and /me/accounts (its one page).
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        StandInAccount.deliver(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || !StandInAccount.TOKEN.equals(accessToken.getToken())
                || StandInAccount.getOutcome() == StandInAccount.Outcome.ERROR) {
            return new GraphResponse(null, new FacebookRequestError("not signed in"));
        }
        try {
            if ("/me".equals(graphPath)) {
                return new GraphResponse(new JSONObject().put("id", StandInAccount.USER_ID)
                        .put("name", StandInAccount.NAME).put("email", StandInAccount.EMAIL), null);
            }
            if ("/me/accounts".equals(graphPath)) {
                JSONObject page = new JSONObject().put("id", StandInAccount.PAGE_ID).put("name", StandInAccount.PAGE_NAME)
                        .put("category", "Community").put("access_token", StandInAccount.TOKEN + "-page")
                        .put("perms", new JSONArray().put("ADMINISTER").put("CREATE_CONTENT"));
                return new GraphResponse(new JSONObject().put("data", new JSONArray().put(page)), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("unknown path " + graphPath));
    }
}
