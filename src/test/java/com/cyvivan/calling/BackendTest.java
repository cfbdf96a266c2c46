package com.cyvivan.calling;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** API_Request's own calls through AppController's queue to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private BackendStandIn backend;
    private Object reply;

    @Before
    public void setUp() throws Exception {
        backend = StartHelper.startHosts();
    }

    /** Records the one reply, or the error, the call gets. */
    private final API_Response handler = new API_Response() {
        @Override
        public void HandleResponse(int requestCode, JSONObject response) {
            reply = response;
        }

        @Override
        public void HandleResponseArray(int requestCode, JSONArray response) {
            reply = response;
        }

        @Override
        public void ErrorResponse(int requestCode, VolleyError error) {
            reply = error;
        }
    };

    private Object await() throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply != null;
            }
        }, 20000);
        Object r = reply;
        reply = null;
        return r;
    }

    @Test
    public void tokenVerifyCodeAndBalanceReadAsTheCallersReadThem() throws Exception {
        API_Request.instance().getAccessTokenID(handler);
        JSONObject token = (JSONObject) await();
        assertEquals(0, token.getInt("errcode"));
        AppPreferences.instance().setAccessToken(token.getJSONObject("tokenlist").getString("AccessTokenID"));

        API_Request.instance().loginAlreadyRegisterUser("447700900123", handler);
        JSONObject login = ((JSONArray) await()).getJSONObject(0);
        assertEquals(0, Integer.parseInt(login.getString("errcode")));
        assertNotNull(backend.getLastVerifyCode());
        assertEquals(backend.getLastVerifyCode(), login.getString("verify_code"));

        API_Request.instance().getMasterBalance("100234", handler);
        JSONObject balance = ((JSONArray) await()).getJSONObject(0);
        assertEquals(0, Integer.parseInt(balance.getString("errcode")));
        assertEquals("12.50", balance.getString("current_balance"));
        assertEquals("2.00", balance.getString("number_cost"));

        API_Request.instance().getMasterBalance("", handler);
        JSONObject missing = ((JSONArray) await()).getJSONObject(0);
        assertFalse("0".equals(missing.getString("errcode")));
        assertEquals("Please provide accountid", missing.getString("errmsg"));
    }

    @Test
    public void staleTokenIsRefusedAndTheCallerRepeatsAfterGetAccessToken() throws Exception {
        AppPreferences.instance().setAccessToken("stale-token");
        AppPreferences.instance().setAccountId("100234");
        Robolectric.buildActivity(FreeRoamingActivity.class).setup();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12.50".equals(AppPreferences.instance().getBalanceInfo());
            }
        }, 20000);
        assertFalse("stale-token".equals(AppPreferences.instance().getAccessToken()));
        assertEquals("2.00", AppPreferences.instance().getAccessNumberCost());
    }
}
