/*
 * Callback pair keyed by request code: response text on success, the Volley error on failure.
 */
package com.cyvivan.calling.common.api.views;

import com.android.volley.VolleyError;

public interface API_Response1 {

     void HandleResponse(int REQ_Code,String REQ_data);

     void handleError(int REQ_Code, VolleyError error);
}
