package com.cyvivan.calling;

import com.cyvivan.calling.common.api.Service.SIPService;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;
import com.solralix.sip.SofiaCallback;
import com.solralix.sip.SofiaSigNDK;
import com.solralix.util.Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The native SIP stand-in (stubs/sip) as the app's SIP classes drive it. */
@RunWith(RobolectricTestRunner.class)
public class SipStandInTest {

    private SofiaSigNDK sip;

    /** Saves the account as the app does and starts SIPService, which registers it. */
    @Before
    public void setUp() throws Exception {
        StartHelper.startHosts();
        Account account = new Account();
        account.setUsername("100234");
        account.setPassword("s1p-7c4e91");
        account.setCallerID("447700900123");
        account.setDynamicDomian("sip.voiceapp.example");
        account.setTlsOrNonTls("tls");
        new SipPreference(RuntimeEnvironment.getApplication()).saveAccount(account);
        Robolectric.buildService(SIPService.class).create().startCommand(0, 1);
        sip = Singleton.getInstance().getSipNDK();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.instance().getSipStatus() != 0;
            }
        }, 10000);
    }

    /** The call listeners are static: none is left to the next test. */
    @After
    public void tearDown() {
        SofiaCallback.setHandshakingCallbackListener(null);
        SofiaCallback.setCallStateListener(null);
        SofiaCallback.setDisconnectCallBackListener(null);
    }

    @Test
    public void registerAnswersRegisteredAndSipIsActive() {
        assertEquals(200, AppPreferences.instance().getSipStatus());
        assertTrue(sip.isSIPActive());
    }

    @Test
    public void messageIsSentAndACallIsAnsweredThroughTheListeners() throws Exception {
        sip.sendMessage("sip:447700900456@sip.voiceapp.example", "Hello");

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        SofiaCallback.setHandshakingCallbackListener(new SofiaCallback.HandshakingCallbackListener() {
            @Override
            public void onHandshakeCall(String sdp) {
                events.add(sdp);
            }
        });
        SofiaCallback.setCallStateListener(new SofiaCallback.CallStateListener() {
            @Override
            public void onCallStateActive() {
                events.add("active");
            }
        });
        SofiaCallback.setDisconnectCallBackListener(new SofiaCallback.DisconnectCallBackListener() {
            @Override
            public void onCallDisconnect() {
                events.add("disconnected");
            }
        });
        sip.call("447700900456", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=setup:actpass\r\n", "nopstn",
                "sip.voiceapp.example");
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= 2;
            }
        }, 10000);
        assertTrue(events.get(0).contains("a=setup:active"));
        assertEquals("active", events.get(1));

        sip.disConnectCall();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() == 3;
            }
        }, 10000);
        assertEquals("disconnected", events.get(2));
    }
}
