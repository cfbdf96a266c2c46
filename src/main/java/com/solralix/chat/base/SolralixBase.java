/*
 * Gives subclasses the running XMPPService, the shared SolralixXMPP and the saved Account. The
 * constructor throws NullPointerException if the service has not yet handled a start command,
 * because getXMPPService throws in that case.
 */
package com.solralix.chat.base;

import com.solralix.SolralixRTCApp;
import com.solralix.chat.SolralixXMPP;
import com.solralix.chat.service.XMPPService;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;

public class SolralixBase {
    protected XMPPService xmppService;
    protected SolralixXMPP solralixXMPP;
    public Account account;

    public SolralixBase() {
        xmppService = XMPPService.getXMPPService();
        solralixXMPP = XMPPService.getSolralixXmppConfig();
        account = new SipPreference(SolralixRTCApp.getAppContext()).getAccount();
    }

    protected void ensureConnection() {
    }
}
