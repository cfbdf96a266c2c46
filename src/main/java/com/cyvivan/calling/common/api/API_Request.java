/*
 * Builds and queues the app's backend HTTP calls with Volley, one public method per endpoint, all
 * reached through one lazily created shared instance. Each method builds a body from its arguments
 * and from values read from AppPreferences at call time, and builds a URL that for most endpoints
 * embeds the stored access token. It attaches headers from AppController and hands the request to
 * AppController's queue, then returns at once. The outcome arrives later: the success listener
 * passes the parsed JSONObject, JSONArray or string to the caller's handler with an integer code,
 * and the error listener passes the VolleyError with a code. getAccessTokenID sends no token in
 * its path, while the token-bearing calls depend on one being stored first.
 */
package com.cyvivan.calling.common.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.AddCreditActivity;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.ContactActivity;
import com.cyvivan.calling.MoneyActivity;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.views.API_Response1;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the product-code fields and the params map, the instance keeps no state between
 * calls. Each method is a self-contained builder that queues one request and returns before any
 * reply, so a handler passed in must stay usable until its callback fires. Callers tell replies
 * apart by the integer code each method passes to the handler. Several codes are shared by more
 * than one method, so a handler used for two such calls needs another way to know which one
 * answered.
 */
public class API_Request implements API_Constant {
    /**
     * Reassigned to a new map by both card-payment builders and by the getParams overrides of the
     * two form-encoded requests. Because there is one shared instance, the field holds whichever
     * map was assigned most recently.
     */
    private Map<String, String> mParams;
    /**
     * Zero padding picked by PaymentProcess_Step_1 and PaymentProcess_Step_2 from the trimmed
     * length of the amount: "000", "00", "0" or "". It is kept on the shared instance, and the
     * longer-amount branch leaves it as it was.
     */
    String mProductCodePrefix = "";
    /**
     * Last product code built by a payment step, for example "AND005" for amount "5". The step
     * logs read it after the try block, so if parsing fails before it is assigned they print the
     * code from an earlier call.
     */
    String mProductCode = "";
    /**
     * Serves as the log tag and as the tag passed with most requests to
     * AppController.addToRequestQueue.
     */
    private String TAG = API_Request.class.getSimpleName();
    private static API_Request mInstance;

    /**
     * Creates the single instance on first use. The method is synchronized, so two threads calling
     * together cannot each create one. Every caller gets the same object, which is why the
     * product-code fields and the params map are shared across all callers.
     */
    public static synchronized API_Request instance() {
        if (mInstance == null) {
            mInstance = new API_Request();
        }
        return mInstance;
    }

    private String mCalledby = "";

    /**
     * Requests an access token. Unlike the other app-api calls, its path carries no token and its
     * headers come from AppController.GetHeadersAcessToken. Every other app-api method reads
     * AppPreferences.getAccessToken() into its URL while it builds the request, so those calls
     * depend on a token already being stored. The reply object goes to HandleResponse with code 1,
     * and failures go to ErrorResponse with code 1. Send_Fcm_Device_Token and Get_Tls_or_Non_Tls
     * also use code 1.
     */
    public void getAccessTokenID(final API_Response mHandler) {
        Log.d(TAG, "url getAccessToken " + "https://app-api.example/v1/user/Gocheapappapiinserttokenmaster");

        JSONObject jsonObject = new JSONObject();
        try {
            // The body holds only a fixed Proj_ID. If put threw, the body would stay empty, but
            // the request below is still built and sent.
            jsonObject.put("Proj_ID", "YOUR_PROJECT_ID");

            Logger.debug(TAG, "access token request" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // With a non-null body, this Volley JsonObjectRequest constructor sends a POST. Passing
        // null instead would make it a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "https://app-api.example/v1/user/Gocheapappapiinserttokenmaster",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "Access token response " + response.toString());
                        try {
                            // A handler exception is caught and printed here, so it does not
                            // propagate out of Volley's delivery callback.
                            mHandler.HandleResponse(1, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "Access token Error: " + error.getMessage());
                        // Volley delivers timeouts, connection failures and non-2xx statuses here.
                        // A body that fails to parse as a JSON object also arrives here as a parse
                        // error.
                        mHandler.ErrorResponse(1, error);
                        boolean networkDown = error instanceof NoConnectionError;
                        boolean hostLossInternet = error.getCause() instanceof UnknownHostException;
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeadersAcessToken();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Queued under TAG. Volley runs the request asynchronously, and this method returns before
        // any reply.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }


    /**
     * Signs in with a PIN. It posts the pin together with the stored device id and a fixed
     * process_by value, and expects a JSON array in reply. The array goes to HandleResponseArray
     * with code 2, and failures go to ErrorResponse with code 2. The token in the URL is read when
     * this method runs, so a token stored later has no effect on a request already queued.
     */
    public void verificationLogin(String pinNumber, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("pincode", pinNumber);
            // If getDeviceId returns null, Android's JSONObject.put removes the key. The body then
            // lacks device_id instead of carrying a JSON null, and the same holds for every put of
            // a stored value in this class.
            jsonObjectSend.put("device_id", AppPreferences.instance().getDeviceId());
            jsonObjectSend.put("process_by", "Android");
            Log.d("loginVoucher input ", "sent");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "loginVoucher url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Callingcardappsigninprocess");

        // The reply must parse as a JSON array, which is why success is routed to
        // HandleResponseArray rather than HandleResponse.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Callingcardappsigninprocess",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " login", response.toString());
                        try {
                            // Exceptions from the handler are caught here, so one failing handler
                            // cannot break Volley's delivery of other responses.
                            mHandler.HandleResponseArray(2, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        // A reply that is not a JSON array also reaches this listener, as a parse
                        // error, and is reported as code 2 like a network failure.
                        mHandler.ErrorResponse(2, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Registers a push token with the subscription endpoint. The Device_id argument, fixed
     * application and devicetype values, and the SIP password read from AppPreferences go in the
     * body. The reply object goes to HandleResponse with code 1, the same code getAccessTokenID
     * reports.
     */
    public void Send_Fcm_Device_Token(final String Device_id, String Fcm_Device_token, final API_Response mHandler) {

        Log.d(TAG, "url Send_Fcm_Device_Token " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/gcsubscription");


        JSONObject jsonObjectSend = new JSONObject();

        try {
            // The same token string fills both message_token and voip_token.
            // connectivityChangeApp2AppReg does the same with the chat host.
            jsonObjectSend.put("message_token", Fcm_Device_token);
            jsonObjectSend.put("voip_token", Fcm_Device_token);
            jsonObjectSend.put("device_id", Device_id);
            jsonObjectSend.put("application", "gocheapappapi");
            jsonObjectSend.put("devicetype", "Android");
            // Read from AppPreferences at call time. If it is null, the password key is dropped
            // from the body.
            jsonObjectSend.put("password", AppPreferences.instance().getSipPassword());
            Log.d("Apirequest", "url Send_Fcm_Device_Token  jsonobjetc sending");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/gcsubscription",
                jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("TAG", " url Send_Fcm_Device_Token response " + response.toString());

                        try {
                            // Code 1 is shared with getAccessTokenID, so a handler serving both
                            // cannot tell them apart by code.
                            mHandler.HandleResponse(1, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: response " + error.getMessage());
                        mHandler.ErrorResponse(1, error);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }


    /**
     * Asks the verification-code endpoint to generate a code. The deviceid argument is sent under
     * mobileno, together with a fixed process_by and the DoSMSRetriever flag. Both outcomes use
     * code 12, which Message_For_Referral and sendOTPtocustomer also report.
     */
    public void loginAlreadyRegisterUser(String deviceid, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            // Whatever string the caller passes as deviceid is sent as the mobile number.
            jsonObjectSend.put("mobileno", deviceid);
            jsonObjectSend.put("process_by", "Android");
            // Put as a Java boolean, so the JSON carries true rather than the string "true".
            jsonObjectSend.put("DoSMSRetriever", true);

            Logger.debug(TAG, "json object login already registeruser " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "login loginalreadyregisteruser url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgenerateverifcode");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgenerateverifcode",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " login", response.toString());
                        try {
                            mHandler.HandleResponseArray(12, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(12, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Sends an SMS through the backend, from the stored mobile number to destination_number, with
     * the given text. The array reply goes to HandleResponseArray with code 19, which
     * shareBalanceApi also uses.
     */
    public void Message_Sent(String sms_text, String destination_number, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            // The sender is always the stored mobile number. If it is null, the mobileno key is
            // omitted.
            jsonObjectSend.put("mobileno", AppPreferences.instance().getMobileNumber());
            jsonObjectSend.put("dest_numbers", destination_number);
            jsonObjectSend.put("SMSText", sms_text);
            // The identifier is the destination followed by the current epoch milliseconds. For
            // example, destination "123" at clock value 987 gives "123987". Two messages to one
            // number only share an identifier if both are built in the same millisecond.
            jsonObjectSend.put("sms_identifier", destination_number + System.currentTimeMillis());

            Log.d(TAG, "jsonobject login already registeruser " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "login login alreadyregister user url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappsendpstnsms");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappsendpstnsms",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, "api request for pstn message " + response.toString());
                        try {
                            mHandler.HandleResponseArray(19, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(19, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Creates a referral. The deviceid argument is sent under mobileno, with the stored account id
     * and a fixed create_by value. The array reply uses code 12, shared with
     * loginAlreadyRegisterUser and sendOTPtocustomer.
     */
    public void Message_For_Referral(String deviceid, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            // As in loginAlreadyRegisterUser, the parameter named deviceid is sent as the mobile
            // number.
            jsonObjectSend.put("mobileno", deviceid);
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("create_by", "ANDROID");
            Logger.debug(TAG, "json object login already register user " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "login loginalreadyregisteruser url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingcreatereferal");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingcreatereferal",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, "api request for pstn message " + response.toString());
                        try {
                            // Code 12 here means a referral reply, but the same code also carries
                            // verification-code replies.
                            mHandler.HandleResponseArray(12, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(12, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Calls the mobile-number validation endpoint. The body has exactly two keys, both taken from
     * the first two string arguments. The array reply and any failure use code 12.
     */
    public void sendOTPtocustomer(String mobileNumber_edittxt, String callingCodeSelected, boolean alternateOtp, final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {
            // The first argument goes out as validate_type and the second as mobileno. Callers
            // must pass them in that order, whatever the parameter names suggest.
            jsonObjectSend.put("validate_type", mobileNumber_edittxt);
            jsonObjectSend.put("mobileno", callingCodeSelected);

            Log.d("Apirequest", "jsonobjetc loginalreadyregisteruser " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "login loginalreadyregisteruser url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/callingcardappvalidatemobileno");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/callingcardappvalidatemobileno",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " login", response.toString());
                        try {
                            mHandler.HandleResponseArray(12, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(12, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Registers a new mobile number. Besides mobileNo, it fills device_id, imei, serialnumber, and
     * the referral account and source from AppPreferences, and adds a fixed process_by. Stored
     * values that come back null are dropped from the body by JSONObject.put. Both outcomes use
     * code 11.
     */
    public void loginNewNumberRegisterUser(String mobileNo, String deviceId, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("mobileno", mobileNo);
            // The second argument is sent under the country key, so callers must pass the country
            // value here even though the parameter is named deviceId.
            jsonObjectSend.put("country", deviceId);
            jsonObjectSend.put("device_id", AppPreferences.instance().getDeviceId());
            jsonObjectSend.put("imei", AppPreferences.instance().getImei());
            jsonObjectSend.put("serialnumber", AppPreferences.instance().getSerialNumber());
            // The referral id and source are forwarded as stored. If nothing was stored, both keys
            // are omitted rather than sent empty.
            jsonObjectSend.put("rfr_accountid", AppPreferences.instance().getRefId());
            jsonObjectSend.put("rfr_source", AppPreferences.instance().getRefType());
            jsonObjectSend.put("process_by", "Android");


            Logger.debug(TAG, "jsonobjetc loginalreadyregisteruser " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "loginNewNumberRegisterUser url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapregistermobileno");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapregistermobileno",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG + " loginNewNumberRegisterUser response", response.toString());
                        try {
                            mHandler.HandleResponseArray(11, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(11, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Logs the account out. The UserId argument is sent under app_accountid, and the array reply
     * comes back as code 3.
     */
    public void logout(String UserId, final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("app_accountid", UserId);

            Logger.debug(TAG, "logout  req " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built once and reused for both the log and the request, so the two always match. Most
        // other methods instead concatenate the URL twice.
        final String logoutUrl = "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/callingcardapplogoutprocess";
        Log.d(TAG, "logout url " + logoutUrl);


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                logoutUrl,
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Logger.debug(TAG + " logout response", response.toString());
                        try {
                            mHandler.HandleResponseArray(3, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(3, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Fetches the balance for the given account id. The array reply and failures use code 4, which
     * getPaymentDenomanation also reports. Nothing is logged on success.
     */
    public void getMasterBalance(String accountId, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("accountid", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is read when the method runs. If none is stored yet, the path segment is
        // whatever getAccessToken returns.
        String getMasterBalanceUrl = "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccmasterbalance";

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                getMasterBalanceUrl,
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            mHandler.HandleResponseArray(4, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:masterBalnce  " + error.getMessage());
                        mHandler.ErrorResponse(4, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }

    /**
     * Registers charging info for a call to did, sending the stored account id under
     * app_accountid. The array reply uses code 5. getCountrynameByCryCode and paySafeTopUpWithPin
     * also report code 5, but with objects through HandleResponse.
     */
    public void getContactCallingInfo(String did, final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("app_accountid", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("did", did);

            // pin_number is the stored mobile number when it is non-null and non-empty. Otherwise
            // it is the stored login identifier. For example, a stored number sends that number,
            // while an empty number falls back to getLoginMssIdn().
            if (AppPreferences.instance().getMobileNumber() != null && !AppPreferences.instance().getMobileNumber().equals("")) {
                Log.d("calls mobile  request", TAG);
                jsonObjectSend.put("pin_number", AppPreferences.instance().getMobileNumber());
            } else {
                Log.d("calls voucher request", TAG + AppPreferences.instance().getLoginMssIdn());
                jsonObjectSend.put("pin_number", AppPreferences.instance().getLoginMssIdn());
            }

            Log.d("Apirequest", "jsonobjetc sending contact callling" + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ContactActivity.ACCESSTOKENCALLING is read only for this log line. The request itself
        // takes its token from AppPreferences.
        Log.d(TAG, "Contactcalling url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Callingcardappregistercharginginfo" + "  " + ContactActivity.ACCESSTOKENCALLING);

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Callingcardappregistercharginginfo",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " calling card", response.toString());
                        try {
                            mHandler.HandleResponseArray(5, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:calling card  " + error.getMessage());
                        mHandler.ErrorResponse(5, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * First step of a card top-up. pre_msgList must be a JSON object string holding amount,
     * siteCode, appCode, the card, name and address fields, email and save_card. Each field is
     * read with getString, so a missing key throws JSONException, skips every later put, and the
     * partial body is still posted. Devicetoken is sent as productid, and the account, currency
     * and IP come from AppPreferences. The reply object reaches HandleResponse with code 101.
     */
    public void PaymentProcess_Step_1(String pre_msgList, String Devicetoken, final API_Response mHandler) {

        JSONObject jsonobject = new JSONObject();

        mParams = new HashMap<String, String>();
        try {


            // A malformed string throws here and jumps straight to the catch. jsonobject then
            // stays empty, and mProductCode keeps the value from the previous call.
            JSONObject jsonObject = new JSONObject(pre_msgList);


            // Product code is "AND" followed by the amount padded to four digits
            if (jsonObject.getString("amount").trim().length() <= 3) {

                // Padding by trimmed length. "" gives "AND000", "5" gives "AND005", "25" gives
                // "AND025" and "100" gives "AND100". Longer amounts such as "1500" take the else
                // branch and stay unpadded as "AND1500".
                if (jsonObject.getString("amount").trim().length() == 0) {
                    mProductCodePrefix = "000";
                } else if (jsonObject.getString("amount").trim().length() == 1) {
                    mProductCodePrefix = "00";
                } else if (jsonObject.getString("amount").trim().length() == 2) {
                    mProductCodePrefix = "0";
                } else if (jsonObject.getString("amount").trim().length() == 3) {
                    mProductCodePrefix = "";
                }
                mProductCode = "AND" + mProductCodePrefix + jsonObject.getString("amount");
            } else {
                mProductCode = "AND" + jsonObject.getString("amount");
            }
            // The amount is sent with ".0" appended, so "10" goes out as "10.0". Step 2 sends the
            // amount without this suffix.
            String amount = jsonObject.getString("amount") + ".0";

            jsonobject.put("productcode", mProductCode);
            // The Devicetoken argument is sent as productid. In step 2, the parameter of the same
            // name is sent as subscriptionId instead.
            jsonobject.put("productid", Devicetoken);
            jsonobject.put("siteCode", jsonObject.getString("siteCode"));
            jsonobject.put("appCode", jsonObject.getString("appCode"));
            jsonobject.put("paymentagent", "CCP");
            jsonobject.put("servicetype", "RES");
            jsonobject.put("paymentmode", "DEF");
            jsonobject.put("accountId", AppPreferences.instance().getAccountId());
            jsonobject.put("ccno", jsonObject.getString("ccno"));
            jsonobject.put("cctype", jsonObject.getString("cctype"));
            jsonobject.put("cvv", jsonObject.getString("cvv"));
            jsonobject.put("expDate", jsonObject.getString("expDate"));
            jsonobject.put("firstName", jsonObject.getString("firstName"));
            jsonobject.put("lastName", jsonObject.getString("lastName"));
            jsonobject.put("streetName", jsonObject.getString("streetName"));
            jsonobject.put("city", jsonObject.getString("city"));
            jsonobject.put("postcode", jsonObject.getString("postcode"));
            jsonobject.put("country", jsonObject.getString("country"));
            jsonobject.put("email", jsonObject.getString("email"));
            jsonobject.put("amount", amount);
            jsonobject.put("currency", AppPreferences.instance().getCurrencyCode());
            jsonobject.put("autotopup", "false");
            jsonobject.put("bypass3ds", "false");
            // These flags are sent as the strings "false" and "true", not as JSON booleans.
            jsonobject.put("force3DS", "true");
            jsonobject.put("ipaddr", AppPreferences.instance().getIp());
            jsonobject.put("save_card", jsonObject.getString("save_card"));
            jsonobject.put("calledby", "ANDROID");



        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Payment step1  request... " + mProductCode);
        Log.d(TAG, "Payment step1 url..." + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/GocheapappTopupStep1");

        // The POST method is given explicitly here. The result matches what the three-argument
        // form would pick for a non-null body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() +
                        "/GocheapappTopupStep1",
                jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG + " Payment step1 response...", response.toString());

                        try {
                            // Code 101 identifies step 1. Steps 2 and 3 report 102 and 8.
                            mHandler.HandleResponse(101, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Payment step1 error..." + error.getMessage());
                        mHandler.ErrorResponse(101, error);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

    }


    /**
     * Second card top-up step. It reads the same pre_msgList fields as step 1, plus
     * merchantrefcode and pares, and builds the product code the same way into the same shared
     * fields. Devicetoken is sent as subscriptionId, and amount is sent exactly as given, without
     * step 1's ".0". The reply object reaches HandleResponse with code 102.
     */
    public void PaymentProcess_Step_2(String pre_msgList, String Devicetoken, final API_Response mHandler) {

        JSONObject jsonobject = new JSONObject();

        mParams = new HashMap<String, String>();

        try {

            // Same parse rule as step 1: invalid JSON or any missing key skips the remaining puts,
            // but the request is still sent.
            JSONObject jsonObject = new JSONObject(pre_msgList);
            Logger.debug(TAG, "Payment Process Step_2 ");

            // Product code is "AND" followed by the amount padded to four digits
            if (jsonObject.getString("amount").trim().length() <= 3) {

                // Same padding table as step 1. For example, "50" becomes "AND050", and a
                // three-character amount such as "250" becomes "AND250".
                if (jsonObject.getString("amount").trim().length() == 0) {
                    mProductCodePrefix = "000";
                } else if (jsonObject.getString("amount").trim().length() == 1) {
                    mProductCodePrefix = "00";
                } else if (jsonObject.getString("amount").trim().length() == 2) {
                    mProductCodePrefix = "0";
                } else if (jsonObject.getString("amount").trim().length() == 3) {
                    mProductCodePrefix = "";
                }
                mProductCode = "AND" + mProductCodePrefix + jsonObject.getString("amount");
            } else {
                mProductCode = "AND" + jsonObject.getString("amount");
            }

            jsonobject.put("productcode", mProductCode);
            jsonobject.put("siteCode", jsonObject.getString("siteCode"));
            jsonobject.put("appCode", jsonObject.getString("appCode"));
            jsonobject.put("merchantrefcode", jsonObject.getString("merchantrefcode"));
            jsonobject.put("servicetype", "RES");
            jsonobject.put("paymentmode", "DEF");
            jsonobject.put("paymentagent", "CCP");
            jsonobject.put("accountId", AppPreferences.instance().getAccountId());
            jsonobject.put("ccno", jsonObject.getString("ccno"));
            jsonobject.put("cctype", jsonObject.getString("cctype"));
            jsonobject.put("cvv", jsonObject.getString("cvv"));
            jsonobject.put("expDate", jsonObject.getString("expDate"));
            jsonobject.put("firstName", jsonObject.getString("firstName"));
            jsonobject.put("lastName", jsonObject.getString("lastName"));
            jsonobject.put("streetName", jsonObject.getString("streetName"));
            jsonobject.put("city", jsonObject.getString("city"));
            jsonobject.put("postcode", jsonObject.getString("postcode"));
            jsonobject.put("country", jsonObject.getString("country"));
            // Step 2 receives the card subscription reference through this parameter.
            jsonobject.put("subscriptionId", Devicetoken);
            jsonobject.put("email", jsonObject.getString("email"));
            // Unlike step 1, the raw string is forwarded, so "10" stays "10".
            jsonobject.put("amount", jsonObject.getString("amount"));
            jsonobject.put("pares", jsonObject.getString("pares"));
            jsonobject.put("ipaddr", AppPreferences.instance().getIp());
            jsonobject.put("currency", AppPreferences.instance().getCurrencyCode());
            jsonobject.put("autotopup", "false");
            jsonobject.put("bypass3ds", "false");
            jsonobject.put("force3DS", "true");
            jsonobject.put("calledby", "ANDROID");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "Payment  step2 request..." + mProductCode);
        Logger.debug(TAG, "Payment  step2 url..." + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/GocheapappTopupStep2");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() +
                        "/GocheapappTopupStep2",
                jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG + " Payment step2 ", response.toString());
                        try {
                            mHandler.HandleResponse(102, response);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "Payment step2 error...." + error.getMessage());
                        mHandler.ErrorResponse(102, error);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

    }


    /**
     * Final top-up call. posValueCallBAck is sent as payment_ref and resultStatus under amount,
     * with the promo code, device id, account id and currency from AppPreferences. The array reply
     * uses code 8.
     */
    public void PaymentProcess_Step_3(String resultStatus, String posValueCallBAck, String paymentType, final API_Response mHandler) {

        JSONObject jsonobject = new JSONObject();

        Logger.debug(TAG, "Payment  step3 ref code " + posValueCallBAck);

        try {

            jsonobject.put("payment_ref", posValueCallBAck);
            // The first argument is forwarded as the amount, whatever its name suggests.
            jsonobject.put("amount", resultStatus);
            jsonobject.put("promocode", AppPreferences.instance().getPromoCode());
            jsonobject.put("device_id", AppPreferences.instance().getDeviceId());
            jsonobject.put("account_id", AppPreferences.instance().getAccountId());
            jsonobject.put("currency", AppPreferences.instance().getCurrencyCode());
            jsonobject.put("process_by", "Android");


            // Sent as the integer 1 when the stored auto-renew flag is true and 0 otherwise.
            // paypalSendingNonceToServer sends the same preference as the strings "1" and "0".
            if (AppPreferences.instance().getIsCheckboxAutorenewSucess()) {

                jsonobject.put("auto_topup", 1);

            } else {
                jsonobject.put("auto_topup", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, " Payment step3 request.." + jsonobject);

        Logger.debug(TAG, " Payment step3 url.." + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapccdctopupprocess");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapccdctopupprocess",
                jsonobject,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Logger.debug(TAG + "Payment step3 response...", response.toString());

                        try {
                            mHandler.HandleResponseArray(8, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "Payment step3 error..." + error.getMessage());
                        mHandler.ErrorResponse(8, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Fetches a client token. The reply object reaches HandleResponse with code 103, and failures
     * go to ErrorResponse with code 103.
     */
    public void GET_PAY_PAL_CLIENT_TOKEN(final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();

        Logger.debug(TAG, "Paypal ur..." + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/paypalclienttoken");

        Logger.debug(TAG, "Paypal  client token..." + "/paypalclienttoken");


        // The body is an empty JSONObject rather than null, so this constructor sends a POST whose
        // body is {}.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/paypalclienttoken",
                jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "Paypal response..." + response.toString());


                        try {
                            mHandler.HandleResponse(103, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "paypal Error..." + error.getMessage());
                        mHandler.ErrorResponse(103, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Executes a payment with a nonce obtained on the client. It sends the amount, nonce and email
     * arguments, the stored account id under mobileno and the stored currency. country,
     * account_type, the two ip fields, process_by and devicetype are fixed literals. The reply
     * object uses code 104.
     */
    public void paypalSendingNonceToServer(String amount, String nonce, String email, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {

            jsonObjectSend.put("amount", amount);
            jsonObjectSend.put("nonce", nonce);
            jsonObjectSend.put("country", "UK");
            // The key is mobileno, but the value is the stored account id.
            jsonObjectSend.put("mobileno", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("account_type", "6");
            jsonObjectSend.put("email", email);
            jsonObjectSend.put("currency", AppPreferences.instance().getCurrencyCode());
            jsonObjectSend.put("ip_payment_client", "192.168.13.75");
            jsonObjectSend.put("ip_payment_agent", "192.168.13.75");
            jsonObjectSend.put("process_by", "AND");
            jsonObjectSend.put("devicetype", "AND");
            // String flags "1" or "0" here, unlike the integer auto_topup in
            // PaymentProcess_Step_3.
            if (AppPreferences.instance().getIsCheckboxAutorenewSucess()) {

                jsonObjectSend.put("autotopup", "1");

            } else {
                jsonObjectSend.put("autotopup", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // MoneyActivity.ACCESSTOKENCALLING is read only for logging. The request uses the
        // AppPreferences token.
        Logger.debug(TAG, " Paypal url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/paypalexecutepayment" + "  " + MoneyActivity.ACCESSTOKENCALLING);

        Logger.debug(TAG, "Paypal url " + "/paypalexecutepayment");

        Logger.debug(TAG, "jsonobject sending paypal..." + jsonObjectSend);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/paypalexecutepayment",
                jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, " Paypal response..." + response.toString());


                        try {
                            mHandler.HandleResponse(104, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "paypal Error..." + error.getMessage());
                        mHandler.ErrorResponse(104, error);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }


    /**
     * Fetches bundle countries from a separate host as a form-encoded POST rather than JSON. The
     * handler type is API_Response1 and receives the raw reply text. Both outcomes call
     * HandleResponse with code 9, so the handler must check for the "ERR" prefix to recognise a
     * failure. A null handler is allowed, and the result is then dropped.
     */
    public void GetBundleCountrys(final API_Response1 mHandler) {

        // No access token in this path. The request is identified only by its form parameters and
        // headers.
        StringRequest req = new StringRequest(Request.Method.POST, "https://bundle-api.example/api/v1/Ctpappgetbundlecountry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.Print(TAG + " URL GetBundle ", "https://bundle-api.example/api/v1/Ctpappgetbundlecountry");
                        Logger.Print(TAG + " Response GetBundle", response);

                        if (null != mHandler) {
                            mHandler.HandleResponse(9, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mHandler) {
                            // A failure is turned into a string: "ERR" followed by the error's
                            // toString(). A successful body that happened to start with "ERR"
                            // would look the same to the handler.
                            mHandler.HandleResponse(9, "ERR" + error.toString());
                        }
                    }
                }) {

            // Volley calls this while building the body and form-encodes the map, giving something
            // like account_id=A1&currency=... The values are read at that moment, not when
            // GetBundleCountrys was called, and each call replaces the shared mParams.
            @Override
            protected Map<String, String> getParams() {

                mParams = new HashMap<String, String>();
                mParams.put("account_id", AppPreferences.instance().getAccountId());
                // This endpoint gets the stored currency symbol, while the JSON endpoints send
                // getCurrencyCode().
                mParams.put("currency", AppPreferences.instance().getCurrencySymbol());

                Log.d(TAG, "dest account_id currency mParams" + String.valueOf(mParams));

                return mParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This host uses its own header set from AppController instead of GetHeaders.
                return AppController.GetChilliHeaders();
            }
        };

        //---send the request---
        AppController.getInstance().addToRequestQueue(req, TAG);
    }


    /**
     * Requests access-number cities with a body of only a fixed currency code. The array reply and
     * failures use code 6, which voucherTopup also reports.
     */
    public void GET_COUNTRY_PURCHASE_NUMBER(String deviceIdsend, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {

            // The currency is a fixed literal here, whereas GET_CITIES_PURCHASE_NUMBER posts to
            // the same endpoint with the stored currency code.
            jsonObjectSend.put("curr_code", "GBP");
            Log.d("Apirequest", "jsonobjetc voucher: get country purchase number " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.d(TAG, "voucher url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercitybycountry");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercitybycountry",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " voucher ", response.toString());
                        try {
                            mHandler.HandleResponseArray(6, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "voucher Error: " + error.getMessage());
                        mHandler.ErrorResponse(6, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Lists access numbers for a country and city, with the stored currency code. Success reaches
     * HandleResponseArray with code 36. app2appReg also reports 36, but as an object through
     * HandleResponse.
     */
    public void GET_PURCHASE_NUMBER(String account_id,
                                    String full_mobile,
                                    final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {
            // account_id is sent as country and full_mobile as city, so callers pass a country and
            // a city despite these parameter names.
            jsonObjectSend.put("country", account_id);
            jsonObjectSend.put("curr_code", AppPreferences.instance().getCurrencyCode());
            jsonObjectSend.put("city", full_mobile);

            Log.d(TAG, "json object  get purchase number  " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "GET_PURCHASE_NUMBER url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumberbycountrywise");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumberbycountrywise",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " GET_PURCHASE_NUMBER response ", response.toString());
                        try {
                            mHandler.HandleResponseArray(36, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "GET_PURCHASE_NUMBER Error: " + error.getMessage());
                        mHandler.ErrorResponse(6, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Lists cities with access numbers for the country passed as account_id, using the stored
     * currency code. Success reaches HandleResponseArray with code 10.
     */
    public void GET_CITIES_PURCHASE_NUMBER(String account_id, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("country", account_id);
            jsonObjectSend.put("curr_code", AppPreferences.instance().getCurrencyCode());
            Logger.debug(TAG, "json object GET_CITIES_PURCHASE_NUMBER " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "GET_CITIES_PURCHASE_NUMBER url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercitybycountry");

        // The same endpoint serves GET_COUNTRY_PURCHASE_NUMBER and
        // getCitiesByCountryForAccessNumber. They differ only in their bodies: a fixed currency in
        // one, and an added number_type in the other.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercitybycountry",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Logger.debug(TAG + " voucher ", response.toString());
                        try {
                            mHandler.HandleResponseArray(10, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "GET_CITIES_PURCHASE_NUMBER Error: " + error.getMessage());
                        mHandler.ErrorResponse(6, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Fetches the access numbers held by the stored account. Both outcomes use code 13.
     */
    public void myAccountlocalnumber(String whole_number, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            // The whole_number argument is sent as number_type, so it should hold a number type
            // rather than a phone number.
            jsonObjectSend.put("number_type", whole_number);

            Logger.debug(TAG, "json object myAccountlocalnumber " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "myAccountlocalnumber url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumberbyaccountid");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumberbyaccountid",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Logger.debug(TAG + " myAccountlocalnumber ", response.toString());
                        try {
                            mHandler.HandleResponseArray(13, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "myAccountlocalnumber Error: " + error.getMessage());
                        mHandler.ErrorResponse(13, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Asks the backend to email a top-up confirmation. It sends the names, address, amount and
     * reference, plus credit figures derived from the stored balance. Parsing comes first, so a
     * null balance throws NullPointerException and a non-numeric one throws NumberFormatException.
     * Either way the exception leaves this method and nothing is queued. The array reply uses code
     * 14.
     */
    public void sendingEmailAfterSucessfulPayment(String first_name, String last_name, String email_id, int amount, String payment_ref, final API_Response mHandler) {

        // The stored balance is parsed as a float. For example, "12.75" becomes 12.75 and is sent
        // as previouscredit.
        float balanceFloat = Float.parseFloat(AppPreferences.instance().getBalanceInfo());
        // The cast truncates before adding. A balance of "12.75" with amount 10 gives
        // updatedcredit 22, and "9.99" with 5 gives 14, while previouscredit keeps the fraction.
        int total = ((int) balanceFloat + amount);

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("firstname", first_name);
            jsonObjectSend.put("laststname", last_name);
            jsonObjectSend.put("email_id", email_id);
            jsonObjectSend.put("email_type", "topup");
            jsonObjectSend.put("amount", amount);
            jsonObjectSend.put("referenceid", payment_ref);
            jsonObjectSend.put("previouscredit", balanceFloat);
            jsonObjectSend.put("updatedcredit", total);

            Logger.debug(TAG, "json object sendingEmailAfterSucessfulPayment " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "sendingEmailAfterSucessfulPayment url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Callingcardsendemail");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Callingcardsendemail",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Logger.debug(TAG + " sendingEmail ", response.toString());
                        try {
                            mHandler.HandleResponseArray(14, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "sending EmailAfterSucessfulPayment Error: " + error.getMessage());
                        mHandler.ErrorResponse(14, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Fetches top-up denominations for the stored currency code. The array reply uses code 4, the
     * same code getMasterBalance reports.
     */
    public void getPaymentDenomanation(final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {

            jsonObjectSend.put("curr_code", AppPreferences.instance().getCurrencyCode());
            Logger.debug(TAG, "AppPreferences.instance().getCurrencyCode()" + AppPreferences.instance().getCurrencyCode());
            Logger.debug(TAG, "jsonobjetc sending getPaymentDenomanation " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "denomination url " + "/Gocheapgettopupdenomination");

        // AddCreditActivity.ACCESSTOKENCALLING is read only for this log line.
        Logger.debug(TAG, "Contactcalling denomination url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgettopupdenomination" + "  " + AddCreditActivity.ACCESSTOKENCALLING);

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgettopupdenomination",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " denomination ", response.toString());
                        try {
                            mHandler.HandleResponseArray(4, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:denomination  " + error.getMessage());
                        mHandler.ErrorResponse(4, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Fetches access-number countries for the stored currency code. This endpoint answers with an
     * object, so success goes to HandleResponse with code 5.
     */
    public void getCountrynameByCryCode(final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {

            jsonObjectSend.put("curr_code", AppPreferences.instance().getCurrencyCode());
            Logger.debug(TAG, "AppPreferences.instance().getCurrencyCode()" + AppPreferences.instance().getCurrencyCode());
            Logger.debug(TAG, "jsonobjetc sending getlocalnumbercountries " + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "getlocalnumbercountries url " + "/Gocheapgetaccessnumbercountry");

        Logger.debug(TAG, "getlocalnumbercountries  url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercountry" + "  ");

        // getCountriesForAccessNumber posts to this same endpoint with an added number_type and
        // reports code 40.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercountry",
                jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Logger.debug(TAG + " localnumbercountries ", response.toString());
                        try {
                            mHandler.HandleResponse(5, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:getlocalnumbercountries  " + error.getMessage());
                        mHandler.ErrorResponse(5, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

    }

    /**
     * Redeems a voucher PIN against the stored account id. Both outcomes use code 6, shared with
     * GET_COUNTRY_PURCHASE_NUMBER.
     */
    public void voucherTopup(String pinNumber, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("pincode", pinNumber);
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());

            Log.d(TAG, "json object req voucherTopup sent");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "voucherTopup url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapvouchertopupprocess");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapvouchertopupprocess",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " voucherTopup ", response.toString());
                        try {
                            mHandler.HandleResponseArray(6, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "voucherTopup Error: " + error.getMessage());
                        mHandler.ErrorResponse(6, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Looks up the current country from the stored IP address. The array reply uses code 7.
     */
    public void CurrentCountryCode(final API_Response mHandler) {


        JSONObject jsonObjectSend = new JSONObject();
        try {

            // Only the stored IP is sent. If none is stored, the body is empty.
            jsonObjectSend.put("ip_add", AppPreferences.instance().getIp());
            Log.d("APi_Request", "AppPreferences.instance().getCurrencyCode()" + AppPreferences.instance().getCurrencyCode());
            Log.d("Apirequest", "jsonobjetc sending getlocalnumbercountries " + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getlocalnumbercountries url " + "/Delightcallappcurrentcountry");
        Log.d(TAG, "getlocalnumbercountries  url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappcurrentcountry" + "  ");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappcurrentcountry",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, " localnumbercountries " + response.toString());
                        // Unlike most success listeners here, this call is not wrapped in
                        // try/catch, so an exception thrown by the handler propagates out of
                        // onResponse.
                        mHandler.HandleResponseArray(7, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:getlocalnumbercountries  " + error.getMessage());
                        mHandler.ErrorResponse(7, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Fetches rate details for countryselected and the stored account id. Both outcomes use code
     * 15. ratesCompareDisplaycountry sends the same two fields to a different endpoint.
     */
    public void ratesbycountry(String countryselected, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {

            jsonObjectSend.put("country_code", countryselected);

            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            Log.d(TAG, "rates Api request" + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "rates  url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapratedetailsinfo");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapratedetailsinfo",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Logger.debug(TAG + " rates response ", response.toString());
                        try {
                            mHandler.HandleResponseArray(15, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "rates Error: " + error.getMessage());
                        mHandler.ErrorResponse(15, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Fetches store locations from a separate host as a form-encoded POST. Unlike
     * GetBundleCountrys, failures go to handleError with the VolleyError itself rather than a
     * prefixed string. Both outcomes use code 16, and a null handler is skipped.
     */
    public void voucherStoreListingApi(final API_Response1 mHandler) {

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://store-api.example/api/v1/Vectoneapptopuplocationinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.Print(TAG + " URL voucherStoreListingApi ", "https://store-api.example/api/v1/Vectoneapptopuplocationinfo");
                        Logger.Print(TAG + " Response voucherStoreListingApi", response);

                        if (null != mHandler) {
                            mHandler.HandleResponse(16, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mHandler) {
                            // The handler gets the real VolleyError here, so it can inspect status
                            // or cause directly.
                            mHandler.handleError(16, error);
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                mParams = new HashMap<String, String>();
                // Both parameters are fixed literals, rebuilt into a new map each time Volley asks
                // for the body.
                mParams.put("mobileno", "440000000000");
                mParams.put("lang_code", "EN");
                Log.d(TAG, "voucherStoreListingApi " + "mParams" + String.valueOf(mParams));

                return mParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header set is chosen by passing 16 to a separate AppController method.
                return AppController.GetHeaders_VECTONE(16);
            }
        };

        //---send the request---
        AppController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Executes a PIN-based payment of amount from the stored mobile number, with fixed appcode and
     * servicetype values. The reply object goes to HandleResponse with code 5.
     */
    public void paySafeTopUpWithPin(String pin, String amount, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("mobileno", AppPreferences.instance().getMobileNumber());
            jsonObjectSend.put("pin", pin);
            jsonObjectSend.put("amount", amount);
            jsonObjectSend.put("appcode", "GCM");
            jsonObjectSend.put("servicetype", "RES");
            Logger.debug(TAG, "AppPreferences.instance().getCurrencyCode()" + AppPreferences.instance().getCurrencyCode());
            Logger.debug(TAG, "json object req paySafeTopUpWithPin sent");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "paySafeTopUpWithPin " + " url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapapppaysafeexecutepayment" + "  ");

        // The reply must be a JSON object. A JSON array body would fail to parse and reach the
        // error listener.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapapppaysafeexecutepayment",
                jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG + " paySafeTopUpWithPin res ", response.toString());
                        try {
                            mHandler.HandleResponse(5, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:paySafeTopUpWithPin  " + error.getMessage());
                        mHandler.ErrorResponse(5, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }


    /**
     * Requests the user's PIN details again for number, with the DoSMSRetriever flag. Building and
     * queueing both sit inside the try, so a JSONException would leave nothing queued. Both
     * outcomes use code 17, which SendPromoCodeToApi also reports.
     */
    public void resendPin(String number, final API_Response mHandler) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileno", number);
            jsonObject.put("DoSMSRetriever", true);
            Log.d(TAG, "jsonobject req  resendPin " + jsonObject);

            Log.d(TAG, " resend url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/gocheapappgetuserpindetail");

            // Declared inside the try, unlike the earlier builders, which create their request
            // after the body's try block.
            final JsonArrayRequest jsonArrayRequest1 = new JsonArrayRequest(
                    "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/gocheapappgetuserpindetail",
                    jsonObject,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            Log.d(TAG + " login resend", response.toString());
                            try {
                                mHandler.HandleResponseArray(17, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Error: " + error.getMessage());
                            mHandler.ErrorResponse(17, error);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            // Reached only if every put above succeeded.
            AppController.getInstance().addToRequestQueue(jsonArrayRequest1, TAG);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Validates a promo code for the stored account id. Both outcomes use code 17, the same code
     * as resendPin.
     */
    public void SendPromoCodeToApi(String promocode, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("promocode", promocode);
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());

            Log.d(TAG, "jsonobject SendPromoCodeToApi req" + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "SendPromoCodeToApi url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Deligtcallappvalidatepromocode");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Deligtcallappvalidatepromocode",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, " SendPromoCodeToApi res" + response.toString());
                        try {
                            mHandler.HandleResponseArray(17, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        mHandler.ErrorResponse(17, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Fetches version info with a fixed device_type. Both outcomes use code 18.
     */
    public void versionCode(final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("device_type", "ANDROID");
            Log.d("Apirequest version", jsonObjectSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "version url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/gocheapappgetversioninfo");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/gocheapappgetversioninfo",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " version version", response.toString());
                        try {
                            mHandler.HandleResponseArray(18, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:version " + error.getMessage());
                        mHandler.ErrorResponse(18, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Transfers balance from the stored mobile number to the number passed as me_donor, which is
     * sent as receiver_number, with amout as the amount. Both outcomes use code 19, also used by
     * Message_Sent.
     */
    public void shareBalanceApi(String mobileNumber, String me_donor, String amout, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            // The donor is always the stored mobile number, not an argument.
            jsonObjectSend.put("donor_mobileno", AppPreferences.instance().getMobileNumber());
            jsonObjectSend.put("receiver_number", me_donor);
            jsonObjectSend.put("amount", amout);
            jsonObjectSend.put("calledy", "ANDROID");

            Log.d("Apirequest", "jsonobjetc shareBalanceApi " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "login shareBalanceApi shareBalanceApi url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallapptransferbalance");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallapptransferbalance",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, " shareBalanceApi shareBalanceApi" + response.toString());
                        try {
                            mHandler.HandleResponseArray(19, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:shareBalanceApi " + error.getMessage());
                        mHandler.ErrorResponse(19, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Enables auto top-up. Seven string arguments are forwarded under the endpoint's keys:
     * subscriberId as SubscriptionID, credit as TopupAmount, orderId as LastOrderID, currency as
     * TopupCurr, productId as ProductID, and topupType and processBy as given. The stored account
     * id is added. Both outcomes use code 20.
     */
    public void autoEnableCardPayment(String subscriberId, String credit, String orderId, String currency, String productId, String topupType, String processBy, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("SubscriptionID", subscriberId);
            jsonObjectSend.put("TopupAmount", credit);
            jsonObjectSend.put("LastOrderID", orderId);
            jsonObjectSend.put("TopupCurr", currency);
            jsonObjectSend.put("ProductID", productId);
            jsonObjectSend.put("topup_type", topupType);
            jsonObjectSend.put("processby", processBy);

            Log.d("autoenableApi", "jsonobject enableApiparams  " + jsonObjectSend + productId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "login autoenableApi autoEnableCardPayment url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingenableautotopup");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingenableautotopup",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, " autoenableApi autoEnableCardPayment" + response.toString());
                        try {
                            mHandler.HandleResponseArray(20, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:autoEnableCardPayment " + error.getMessage());
                        mHandler.ErrorResponse(20, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }


    /**
     * Lists bundles for a country. newversion is the string "1", whereas getBundlesNewApi sends
     * integer 0 to the v2 endpoint. Both outcomes use code 21, which SaveAcessNumber also reports.
     */
    public void bundlePurchase(String account_id, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            // The account_id argument is sent as country_code, while accountid itself comes from
            // AppPreferences.
            jsonObjectSend.put("country_code", account_id);
            jsonObjectSend.put("newversion", "1");

            Log.d("bundlePurchase", "jsonobjetc bundlePurchase " + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "bundlePurchase bundlePurchase bundlePurchase url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappgetbundles");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappgetbundles",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, " bundlePurchase bundlePurchase" + response.toString());
                        try {
                            mHandler.HandleResponseArray(21, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:bundlePurchase " + error.getMessage());
                        mHandler.ErrorResponse(21, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Saves a destination number against the stored local access number, sending the account id
     * and the stored mobile number as cli. Both outcomes use code 21, the same code as
     * bundlePurchase.
     */
    public void SaveAcessNumber(String destnos, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {

            // A null access number makes the substring call below throw NullPointerException. That
            // is not caught by the JSONException handler, so the method throws and nothing is
            // queued.
            String acess_number =  AppPreferences.instance().getAccessNumber();

            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("cli", AppPreferences.instance().getMobileNumber());
            // Drops the first character, so "X123" is sent as "123". An empty stored value throws
            // StringIndexOutOfBoundsException.
            jsonObjectSend.put("local_number", acess_number.substring(1, acess_number.length()));
            jsonObjectSend.put("dest_no", destnos);
            jsonObjectSend.put("calledby", "Android");
            Log.d("Apirequest ", "jsonobjetc bundlePurchase " + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "bundlePurchase bundlePurchase bundlePurchase url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappsavelocalnodest");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappsavelocalnodest",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, " bundlePurchase bundlePurchase" + response.toString());
                        try {
                            mHandler.HandleResponseArray(21, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:bundlePurchase " + error.getMessage());
                        mHandler.ErrorResponse(21, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }



    /**
     * Buys bundleId for the destination NumberPurchase with the given bundleType, for the stored
     * account. Both outcomes use code 22. validateBundlePurchase checks the same bundle id, type
     * and destination against another endpoint.
     */
    public void bundlePurchasePayment(String bundleId, String NumberPurchase, String bundleType, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();

        try {
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            // paymode is always "1" here, and no argument can change it.
            jsonObjectSend.put("paymode", "1");
            jsonObjectSend.put("bundleid", bundleId);
            jsonObjectSend.put("processby", "Android");
            jsonObjectSend.put("dest_msisdn", NumberPurchase);
            jsonObjectSend.put("bundle_type", bundleType);
            Log.d("bundlePurchase", "jsonobjetc bundlePurchase " + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "bundlePurchase bundlePurchase bundlePurchase url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallapppurchasebundle");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallapppurchasebundle",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG + " bundlePurchase bundlePurchase", response.toString());
                        try {
                            mHandler.HandleResponseArray(22, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:bundlePurchase " + error.getMessage());
                        mHandler.ErrorResponse(22, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /**
     * Registers the user for live chat with the given name and email, plus the mobile number,
     * account id and login country from AppPreferences. Both outcomes use code 23.
     */
    public void liveChatApi(String firstname, String email, final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("mobileno", AppPreferences.instance().getMobileNumber());
            jsonObjectSend.put("app_name", "Delight");
            jsonObjectSend.put("email_id", email);
            jsonObjectSend.put("username", firstname);
            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            // The login country name is sent as stored. If it is null, the key is omitted.
            jsonObjectSend.put("country", AppPreferences.instance().getLoginCountryName());
            jsonObjectSend.put("called_by", "ANDROID");
            Log.d("LIVECHAT_REG_TYPE", "jsonobjetc LIVECHAT_REGISTRATION_TYPE " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "LIVECHAT_REGISTRATION_TYPE LIVECHAT_REGISTRATION_TYPE LIVECHAT_REGISTRATION_TYPE url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallinglivechat");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallinglivechat",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " LIVECHAT_REGISTRATION_TYPE LIVECHAT_REGISTRATION_TYPE", response.toString());
                        try {
                            mHandler.HandleResponseArray(23, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:LIVECHAT_REGISTRATION_TYPE " + error.getMessage());
                        mHandler.ErrorResponse(23, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);


    }

    /*-------Registers the user with the XMPP chat server---*/

    public void xmppChatRegistration(final API_Response mHandler) {
        // Registers the stored mobile number with the chat server, using a password derived from
        // that number. The derivation happens before the try. A null number throws
        // NullPointerException, and a number shorter than six characters throws
        // StringIndexOutOfBoundsException. Both leave this method with nothing queued. Both
        // outcomes use code 24.
        JSONObject jsonObjectSend = new JSONObject();

        // Password is the four digits that follow the first two digits of the mobile number
        String xmppNumberPassword1 = AppPreferences.instance().getMobileNumber().substring(2);
        // For example, "1234567890" becomes "34567890" after substring(2), and then "3456".
        String xmppNumberPassword2 = xmppNumberPassword1.substring(0, 4);

        try {
            jsonObjectSend.put("UserName", AppPreferences.instance().getMobileNumber());
            jsonObjectSend.put("Password", xmppNumberPassword2);
            Log.d("XMPP_LIVECHAT_REG_TYPE", "jsonobjetc XMPPCHAT_LIVECHAT_REGISTRATION_TYPE sent");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "XMPPCHAT_LIVECHAT_REGISTRATION_TYPE  url " + "https://chat04.example/livechat/register.php");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(

                "https://chat04.example/livechat/register.php",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG, " XMPPCHAT_LIVECHAT_REGISTRATION_TYPE XMPPCHAT_LIVECHAT_REGISTRATION_TYPE" + response.toString());
                        try {
                            mHandler.HandleResponseArray(24, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:XMPPCHAT_LIVECHAT_REGISTRATION_TYPE " + error.getMessage());
                        mHandler.ErrorResponse(24, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Queued on AppController's separate chat queue rather than the main request queue.
        AppController.getInstance().addToEjabberdRequestQueue(jsonArrayRequest, TAG);

    }

    /**
     * Fetches offers for offerId and the stored account id. Both outcomes use code 25.
     */
    public void offersDisplay(String offerId,
                              final API_Response mHandler) {

        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("account_id", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("offer_id", offerId);

            Log.d("Apirequest offer_id", "jsonobjetc offer_id " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "offer_id  url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappgetoffers");


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappgetoffers",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG + " offer_id offer_id ", response.toString());
                        try {
                            mHandler.HandleResponseArray(25, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:offer_id " + error.getMessage());
                        mHandler.ErrorResponse(25, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /*-------------Method to Get Bundle Minutes----------*/


    public void getBundleMinutes(final API_Response mHandler) {


        // Lists the stored account's subscribed bundles. Both outcomes use code 26. Success is not
        // logged, and failures are logged before the handler is told.
        JSONObject jsonObjectSend = new JSONObject();
        try {

            jsonObjectSend.put("account_id", AppPreferences.instance().getAccountId());


        } catch (JSONException e) {
            e.printStackTrace();
        }


        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingsubscribedbundlelist",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            mHandler.HandleResponseArray(26, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:getBundleMinutes " + error.getMessage());
                        mHandler.ErrorResponse(26, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);
    }


    /*---Access Number Display----*/

    public void getLocalAccessnumberDisplay(final API_Response mHandler) {

        // Fetches the local access number for the stored account and currency code. Both outcomes
        // use code 27.
        JSONObject jsonObjectSend = new JSONObject();
        try {


            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            jsonObjectSend.put("currency", AppPreferences.instance().getCurrencyCode());

            Log.d("getLocal Accessnumber", "getLocalAccessnumberDisplay  " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.d(TAG, "getBundleMinutes  url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallinggetlocalaccessnumber");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallinggetlocalaccessnumber",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " getLocalAccessnumberDisplay ", response.toString());
                        try {
                            mHandler.HandleResponseArray(27, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error:getLocalAccessnumberDisplay " + error.getMessage());
                        mHandler.ErrorResponse(27, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }



    /*----------------Rates/compare display----*/


    public void ratesCompareDisplaycountry(String countryselected, final API_Response mHandler) {
        // Fetches comparison rates for countryselected and the stored account. The body matches
        // ratesbycountry, but the endpoint differs. Both outcomes use code 28.
        JSONObject jsonObjectSend = new JSONObject();

        try {

            jsonObjectSend.put("country_code", countryselected);

            jsonObjectSend.put("accountid", AppPreferences.instance().getAccountId());
            Log.d("Apirequest", "jsonobjetc URL_RATE_COMPARESION_DISPLAY_LIST " + jsonObjectSend);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "URL_RATE_COMPARESION_DISPLAY_LIST url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappratedetailsinfo");

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappratedetailsinfo",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(TAG + " URL_RATE_COMPARESION_DISPLAY_LIST ", response.toString());
                        try {
                            mHandler.HandleResponseArray(28, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "URL_RATE_COMPARESION_DISPLAY_LIST Error: " + error.getMessage());
                        mHandler.ErrorResponse(28, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

    }

    /*-----Fetches the saved cards of the account-----*/
    public void getSavedCards(final API_Response handler) {
        // Lists the saved cards for the stored account under the camel-case key accountId, which
        // deleteSavedCard also uses. URL building, logging and queueing all happen inside the try,
        // so a JSONException means nothing is sent. Both outcomes use code 29.
        JSONObject req = new JSONObject();
        try {
            req.put("accountId", AppPreferences.instance().getAccountId());
            req.put("calledby", "Android");

            String url = "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappgetsavedcard";

            Log.d("Saved Cards Url", url);
            Log.d("Saved Cards request", req.toString());

            JsonArrayRequest request = new JsonArrayRequest(
                    url,
                    req,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Not wrapped in try/catch, so an exception thrown by the handler
                            // leaves the Volley callback.
                            handler.HandleResponseArray(29, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.ErrorResponse(29, error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*-----TopUp amount with saved card-----*/
    public void topUpWithSavedCard(String last4Digits, String expiry, String cardType, String cvn,
                                   double amount, String currency, int productId, final API_Response handler) {
        // Pays amount in currency with a saved card identified by its digits, expiry and type,
        // plus the cvn and productId. Everything runs inside the try, so a failed put skips the
        // request. The reply object uses code 30.
        JSONObject req = new JSONObject();
        try {
            req.put("account_id", AppPreferences.instance().getAccountId());
            req.put("mobileno", AppPreferences.instance().getMobileNumber());
            // The last4Digits argument is sent under Last6digitsCC, the same key deleteSavedCard
            // fills from its last6Digits argument.
            req.put("Last6digitsCC", last4Digits);
            req.put("expirydate", expiry);
            req.put("card_type", cardType);
            req.put("calledby", "Android");
            // amount and productId are put as JSON numbers. A NaN or infinite amount makes put
            // throw JSONException, which skips the request entirely.
            req.put("amount", amount);
            req.put("cvn", cvn);
            req.put("currency", currency);
            req.put("productid", productId);

            String url = "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/DelightcallingappRxSavedCardPayment";

            Log.d("url pay with saved card", url);
            Log.d("req pay with saved card", "amount " + amount + " " + currency);

            JsonObjectRequest request = new JsonObjectRequest(
                    url,
                    req,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The handler runs before the log line, so if the handler throws, this
                            // response is never logged.
                            handler.HandleResponse(30, response);
                            Log.d("res pay with saved card", response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.ErrorResponse(30, error);
                            Log.d("err pay with saved card", "" + error.getMessage());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*-----Deletes a saved card-----*/
    public void deleteSavedCard(String last6Digits, final API_Response handler) {
        // Removes the saved card matching last6Digits for the stored account. Both outcomes use
        // code 31.
        JSONObject req = new JSONObject();
        try {
            req.put("accountId", AppPreferences.instance().getAccountId());
            req.put("Last6digitsCC", last6Digits);
            req.put("calledby", "Android");

            String url = "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappremovesavedcard";
            JsonArrayRequest request = new JsonArrayRequest(url, req,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            handler.HandleResponseArray(31, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.ErrorResponse(31, error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Queued with the one-argument addToRequestQueue, without TAG, as most of the methods
            // after this one are.
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*-----Payment history-----*/

    public void getPaymentHistory(final API_Response handler) {
        // Fetches the stored account's payment history. Building and queueing happen inside the
        // try. Both outcomes use code 32.
        JSONObject req = new JSONObject();
        try {
            req.put("account_id", AppPreferences.instance().getAccountId());

            Logger.Print("payment request obj", req.toString());
            Logger.Print("payment request url", "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingapppaymenthistorydetails");

            JsonArrayRequest request = new JsonArrayRequest(
                    "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingapppaymenthistorydetails", req,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            handler.HandleResponseArray(32, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.Print("Error payment history", error.getMessage());
                            handler.ErrorResponse(32, error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*------Upload profile details-----*/
    public void uploadProfileDetails(String fName, String lName, String email, boolean photoOnly, String photoInfo, boolean deleteImage, final API_Response handler) {
        // Updates the personal info for the stored account: names, email and photo_info. Both
        // outcomes use code 33.
        JSONObject req = new JSONObject();
        try {
            req.put("first_name", fName);
            req.put("last_name", lName);
            req.put("email", email);
            // photoOnly and deleteImage are put as JSON booleans under Photo_only and
            // Delete_image. A null photoInfo below removes that key from the body.
            req.put("Photo_only", photoOnly);
            req.put("Delete_image", deleteImage);
            req.put("account_id", AppPreferences.instance().getAccountId());
            req.put("photo_info", photoInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.Print("upload profile url", "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappupdatepersonalinfo");
        Logger.Print("upload profile request", req.toString());

        JsonArrayRequest request = new JsonArrayRequest("https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappupdatepersonalinfo", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        handler.HandleResponseArray(33, response);
                        Log.d("upload profile response", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(33, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }


    /*--------Fetches the SBC address for the country-----*/

    public void Get_Tls_or_Non_Tls(String country_code, final API_Response mHandler) {

        // Fetches the SBC address list for country_code, with a fixed device_type. The array reply
        // reaches HandleResponseArray with code 1, the code getAccessTokenID and
        // Send_Fcm_Device_Token report through HandleResponse.
        Log.d(TAG, "url get _ sbc ip addres token " + " " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappgetsbcipaddress");
        JSONObject jsonObjectSend = new JSONObject();

        try {

            jsonObjectSend.put("device_type", "Android");
            jsonObjectSend.put("CountryCode", country_code);

            Log.d(TAG, "url get _ sbc ip addres " + "  jsonobjetc sending " + jsonObjectSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonArrayRequest jsonArrayRequest1 = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappgetsbcipaddress",
                jsonObjectSend,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("TAG", "url get _ sbc ip addres response " + " " + response.toString());
                        try {
                            // Code 1 arrives here as an array, while the other code-1 calls
                            // deliver objects, so a shared handler sees the two through different
                            // callbacks.
                            mHandler.HandleResponseArray(1, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("TAG", "url get _ sbc ip addres Error: response " + error.getMessage());
                        mHandler.ErrorResponse(1, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrayRequest1, TAG);
    }


    //----Fetch User Profile details------
    public void getProfileDetails(final API_Response handler) {
        // Fetches the personal info of the stored account. Both outcomes use code 34.
        // uploadProfileDetails writes the same data under code 33.
        JSONObject req = new JSONObject();
        try {
            req.put("account_id", AppPreferences.instance().getAccountId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.Print(TAG, "get profile url  " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappgetpersonalinfo");
        Logger.Print(TAG, "profile request  " + req.toString());

        JsonArrayRequest request = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingappgetpersonalinfo", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        handler.HandleResponseArray(34, response);
                        Log.d("fetch profile response", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(34, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /*-------Fetches the auto top-up status----*/

    public void getAutoTopUpStatus(final API_Response handler) {
        // Fetches the auto top-up status for the stored account. Both outcomes use code 35, and
        // both are logged before the handler runs.
        JSONObject req = new JSONObject();
        try {
            req.put("accountid", AppPreferences.instance().getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallinggetautotopupstatus", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arr) {
                        Log.d("auto top up status", arr.toString());
                        handler.HandleResponseArray(35, arr);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("auto top up status", "" + error.toString());
                        handler.ErrorResponse(35, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /*----Registers the user with the app-to-app chat server----*/

    public void app2appReg(final API_Response handler) {
        // Registers on the chat host with the stored mobile number as UserName and the stored
        // password as Password. The reply object uses code 36, which GET_PURCHASE_NUMBER also uses
        // for its array success.
        JSONObject req = new JSONObject();
        try {
            req.put("UserName", AppPreferences.instance().getMobileNumber());
            req.put("Password", AppPreferences.instance().getPassword());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No access token in this path, yet the headers still come from GetHeaders.
        JsonObjectRequest request = new JsonObjectRequest(
                "https://chat01.example/register.php", req,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        handler.HandleResponse(36, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(36, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /*-----Registers the push tokens with the chat server----*/
    public void connectivityChangeApp2AppReg(String fcmToken, final API_Response handler) {
        // Registers a push token with the chat host for the stored mobile number, sent as user_id.
        // Both outcomes use code 37.
        JSONObject req = new JSONObject();
        try {
            req.put("user_id", AppPreferences.instance().getMobileNumber());
            // As in Send_Fcm_Device_Token, one token fills both message_token and voip_token, but
            // the application value differs.
            req.put("message_token", fcmToken);
            req.put("voip_token", fcmToken);
            req.put("application", "delightcalling");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                "https://chat01.example/mobileregister.php", req,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        handler.HandleResponse(37, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(37, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /*------------International TopUps----------
    Fetches the top-up products for a recipient */

    public void getIntlTopUpsList(String phoneNumber, final API_Response handler) {
        // Lists international top-up products for the recipient, with the stored mobile number as
        // donor. Both outcomes use code 38.
        JSONObject req = new JSONObject();
        try {
            req.put("recipient", phoneNumber);
            req.put("donor", AppPreferences.instance().getMobileNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, " intnl top ups req " + req);

        Logger.debug(TAG, " intnl top ups url " + "/Delightcallappairtimeproducts");

        JsonArrayRequest request = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappairtimeproducts", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("topups list", response.toString());
                        handler.HandleResponseArray(38, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("topups list error", "" + error.toString());
                        handler.ErrorResponse(38, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

      /*-----International top-up----*/

    public void makeInternationalTopUp(String receiverNumb, String productId, final API_Response handler) {
        // Sends an international top-up of productId from the stored mobile number to
        // receiverNumb. The reply object uses code 39.
        JSONObject req = new JSONObject();
        try {
            req.put("calledby", "AND");
            req.put("donor", AppPreferences.instance().getMobileNumber());
            req.put("productid", productId);
            req.put("recipient", receiverNumb);
            // A single space, not an empty string, is sent as recipientname.
            req.put("recipientname", " ");
            Logger.debug(TAG, " intl fetch topups url " + "/Delightcallappairtimetransfer");
            Logger.debug(TAG, " intl fetch topups request " + req.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappairtimetransfer", req,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, " intl fetch topups response " + response);
                        handler.HandleResponse(39, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(39, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
    /*----Country list for access number----*/
    public void getCountriesForAccessNumber(String accessNumberType, final API_Response handler) {

        // Lists access-number countries for the stored currency code and accessNumberType. It uses
        // the same endpoint as getCountrynameByCryCode, but reports code 40.
        JSONObject req = new JSONObject();
        try {
            req.put("curr_code", AppPreferences.instance().getCurrencyCode());
            req.put("number_type", accessNumberType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, " req  " + req);
        Logger.debug(TAG, "  Url  " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercountry");

        JsonObjectRequest request = new JsonObjectRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercountry", req,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "res " + response);
                        handler.HandleResponse(40, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(40, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

/*----Access number cities by country----*/
public void getCitiesByCountryForAccessNumber(String accessNumberType, String country, final API_Response handler) {
    // Lists cities with access numbers of accessNumberType in country, priced in the stored
    // currency. Both outcomes use code 41, shared with getNumbersForAccessNumber.
    JSONObject req = new JSONObject();
    try {
        req.put("curr_code", AppPreferences.instance().getCurrencyCode());
        req.put("country",  country);
        req.put("number_type",  accessNumberType);

    } catch (JSONException e) {
        e.printStackTrace();
    }

    JsonArrayRequest request = new JsonArrayRequest(
            "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumbercitybycountry"
            , req,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    handler.HandleResponseArray(41, response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.ErrorResponse(41, error);
                }
            }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return AppController.GetHeaders();
        }

        @Override
        public String getBodyContentType() {
            return "application/json";
        }
    };
    AppController.getInstance().addToRequestQueue(request);
}

    /*----Access number details----*/

public void getNumbersForAccessNumber(String country, String city, String accessNumberType, final API_Response handler) {
    // Lists access numbers of accessNumberType in the given country and city. Both outcomes use
    // code 41, the same code the city listing above reports.
    JSONObject req = new JSONObject();
    try {
        req.put("curr_code", AppPreferences.instance().getCurrencyCode());
        req.put("country",  country);
        req.put("city",  city);
        req.put("number_type",  accessNumberType);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    Log.d("Access numbers req ", req.toString());
    Log.d("url ", "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumberbycountrywise");


    JsonArrayRequest request = new JsonArrayRequest(
            "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheapgetaccessnumberbycountrywise", req,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d("Access numbers re ", "" + response);
                    handler.HandleResponseArray(41, response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.ErrorResponse(41, error);
                }
            }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return AppController.GetHeaders();
        }

        @Override
        public String getBodyContentType() {
            return "application/json";
        }
    };
    AppController.getInstance().addToRequestQueue(request);
}
/*----Purchase access number----*/
    public void purchaseNumber(String country, String accessNo, String price, String accessNumberType, final API_Response handler) {
        // Buys accessNo in country at price for the stored account, with the number type and a
        // fixed processby value. Both outcomes use code 42.
        JSONObject req = new JSONObject();
        try {
            req.put("accountid", AppPreferences.instance().getAccountId());
            req.put("country", country);
            req.put("access_number", accessNo);
            // The price is forwarded as the caller's string, not as a number.
            req.put("price", price);
            req.put("processby", "android");
            req.put("number_type", accessNumberType);
            Log.d("purchase req", req.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Purchase url", "/Gocheappurchaseaccessnumber");

        JsonArrayRequest request = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Gocheappurchaseaccessnumber", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Purchase response", "" + response);
                        handler.HandleResponseArray(42, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(42, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /*----Set default CLI----*/
    public void setDefaultCli(String clickedNum, String contactName, String contactNumber, final API_Response handler) {
        // Sets clickedNum as the default caller ID for one contact's name and number. Both
        // outcomes use code 43, which getDefaultCli also reports.
        JSONObject req = new JSONObject();
        try {
            req.put("accountid", AppPreferences.instance().getAccountId());
            req.put("default_cli", clickedNum);
            req.put("contact_name", contactName);
            req.put("contact_phone_no", contactNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("set default cli req ", req.toString());
        Log.d("set default cli url", "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingsetdefaultcli");

        JsonArrayRequest req1 = new JsonArrayRequest("https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingsetdefaultcli", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        handler.HandleResponseArray(43, response);
                        Log.d("set default cli res ", "" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(43, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(req1);
    }

    /*--Get default CLI--*/
    public void getDefaultCli( String contactNumber, final API_Response handler) {
        // Reads the default caller ID stored for contactNumber, for the stored account. Both
        // outcomes use code 43, the same code as setDefaultCli.
        JSONObject req = new JSONObject();
        try {
            req.put("accountid", AppPreferences.instance().getAccountId());
            req.put("contact_phone_no", contactNumber);
            req.put("device_name", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("get default cli req ", req.toString());
        Log.d("get default cli url", "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingclimgtgetdefaultcli");

        JsonArrayRequest req1 = new JsonArrayRequest("https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingclimgtgetdefaultcli", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        handler.HandleResponseArray(43, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(43, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(req1);
    }

      /*-----Bundle api new----*/

    public void getBundlesNewApi(String countryCode , final API_Response handler) {
    // Lists bundles from the v2 endpoint for countryCode and the stored account. Building and
    // queueing happen inside the try. Both outcomes use code 44.
    JSONObject req = new JSONObject();
    try {
        req.put("accountid", AppPreferences.instance().getAccountId());
        req.put("country_code", countryCode);
        // sp_bundle_flag 1 and newversion 0 are JSON integers, unlike the string newversion "1" in
        // bundlePurchase.
        req.put("sp_bundle_flag", 1);
        req.put("newversion", 0);

        Log.d("Bundles new api request", req.toString());
        Log.d("Bundles new api url ", "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappgetbundlesv2");
        JsonArrayRequest request = new JsonArrayRequest(
                "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappgetbundlesv2", req,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        handler.HandleResponseArray(44, response);
                        Log.d("Bundles new api response", response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.ErrorResponse(44, error);
                        Log.d("Bundles new api error", "" + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    } catch (JSONException e) {
        e.printStackTrace();
    }
}
    /*----Bundle purchase validation----*/

    public void validateBundlePurchase(String bundleId, String bundleType, String destNumber, final API_Response handler) {
        // Checks whether bundleId of bundleType can be bought for destNumber by the stored
        // account. Everything is inside the try. Both outcomes use code 45.
        JSONObject req = new JSONObject();
        try {
            req.put("account_id", AppPreferences.instance().getAccountId());
            req.put("bundleid",  bundleId);
            req.put("bundle_type", bundleType);
            req.put("dest_number",  destNumber);

            Log.d("Bundle Purchase req", "" + req);
            Log.d("Bundle Purchase url", "/Dcappvalidatebundlepurchase");

            JsonArrayRequest request = new JsonArrayRequest(
                    "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Dcappvalidatebundlepurchase", req,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            handler.HandleResponseArray(45, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.ErrorResponse(45, error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*---Disables auto top-up */
    public void disableAutoTopUp(final API_Response handler) {
        // Turns auto top-up off for the stored account. The request is queued under TAG from
        // inside the try. Success reaches HandleResponseArray with code 45.
        JSONObject req = new JSONObject();
        try {
            req.put("accountid", AppPreferences.instance().getAccountId());
            Logger.debug(TAG, " disable auto topup url " + "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingdisableautotopup");
            Logger.debug(TAG, " disable auto topup request " + req.toString());
            JsonArrayRequest request = new JsonArrayRequest(
                    "https://app-api.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallingdisableautotopup", req,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Logger.debug(TAG, " disable auto topup response   " + response.toString());
                            try {
                                // Wrapped in try/catch like the older builders, so a handler
                                // exception is printed rather than propagated.
                                handler.HandleResponseArray(45, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(TAG, " disable auto topup error " + error.getMessage());
                            handler.ErrorResponse(20, error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.GetHeaders();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };

            AppController.getInstance().addToRequestQueue(request, TAG);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
