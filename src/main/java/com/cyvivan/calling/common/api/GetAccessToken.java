package com.cyvivan.calling.common.api;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a new access token from the token endpoint, for callers whose request was refused
 * with an expired one.
 */
public class GetAccessToken {
    private static final String TAG = GetAccessToken.class.getSimpleName();

    /**
     * On an errcode of 0 the token in tokenlist.AccessTokenID is stored in preferences first and
     * then handed to the callback, so requests built inside the callback already carry it. Any
     * other errcode, a reply without the token, or a network error only logs: the callback is not
     * called, so a caller that retries on the callback cannot loop on a failing endpoint.
     */
    public static void getAccessToken(final IAccessToken callback) {
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {
                if (response == null) {
                    Logger.debug(TAG, "empty access token reply");
                    return;
                }
                String token = null;
                try {
                    // errcode may arrive as a number or as numeric text; getInt reads both.
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        token = response.getJSONObject("tokenlist").getString("AccessTokenID");
                    } else {
                        Logger.debug(TAG, "access token refused: " + response.optString("errmsg"));
                    }
                } catch (Exception e) {
                    Logger.Print(TAG, "access token reply not readable: " + e.getMessage());
                }
                if (token != null) {
                    AppPreferences.instance().setAccessToken(token);
                    if (callback != null) {
                        callback.onTokenRecieved(token);
                    }
                }
            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                Logger.debug(TAG, "access token request failed: " + error);
            }
        });
    }
}
