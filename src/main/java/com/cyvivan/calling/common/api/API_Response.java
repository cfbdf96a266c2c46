package com.cyvivan.calling.common.api;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result callback of every API_Request call. The request code tells the caller which call
 * answered: object replies arrive in HandleResponse, array replies in HandleResponseArray, and
 * any Volley failure in ErrorResponse.
 */
public interface API_Response {

    void HandleResponse(int requestCode, JSONObject response);

    void HandleResponseArray(int requestCode, JSONArray response);

    void ErrorResponse(int requestCode, VolleyError error);
}
