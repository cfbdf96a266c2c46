/*
 * Stores one Account as string entries in a named preference file through the PreferenceManager
 * base class. It also keeps a separate PSTN domain entry and a boolean flag recording that an
 * account has been saved; SofiaSigNDK reads that flag before registering.
 */
package com.solralix.sip;

import android.content.Context;

import com.solralix.util.PreferenceManager;

public class SipPreference extends PreferenceManager {
    static String CALLER_ID = "caller_id";
    static String X_CATEGORY = "isCategory";
    static String CHAT_USER = "chat_user";
    static String CHAT_PWD = "chat_pwd";
    static String USERNAME = "username";
    static String PASSWORD = "password";
    static String DOMAIN = "dy_Domain";
    static String ACCOUNT_AVAILABLE = "isAvailable";
    static String APP_TLS = "tls_non_tls";
    /**
     * This is the four-letter text "null", not a null reference, and every read in this class
     * passes it as the default.
     */
    static String DEFAULT_VALUE = "null";
    String prefName = "com.solralix.sip.prefName";

    public SipPreference(Context context) {
        super(context);
        // Instance field initializers run after super returns, so prefName is already set here.
        init(prefName);
    }

    public void saveAccount(Account account) {
        writeString(USERNAME, account.getUsername());
        writeString(PASSWORD, account.getPassword());
        writeString(CALLER_ID, account.getCallerID());
        writeString(X_CATEGORY, account.getxcategory());
        writeString(CHAT_USER, account.getChatUser());
        writeString(CHAT_PWD, account.getChatPwd());
        writeString(DOMAIN, account.getDynamicDomian());
        writeString(APP_TLS, account.getTlsOrNonTls());
        // The availability flag is written only after all eight account fields, and
        // SofiaSigNDK.init depends on it.
        setAccountIsAvailable(true);
    }

    public Account getAccount() {
        // Always builds a fresh Account; a key that was never saved comes back as whatever
        // readString yields for DEFAULT_VALUE.
        Account account = new Account();
        account.setUsername(readString(USERNAME, DEFAULT_VALUE));
        account.setPassword(readString(PASSWORD, DEFAULT_VALUE));
        account.setCallerID(readString(CALLER_ID, DEFAULT_VALUE));
        account.setxcategory(readString(X_CATEGORY, DEFAULT_VALUE));
        account.setChatUser(readString(CHAT_USER, DEFAULT_VALUE));
        account.setChatPwd(readString(CHAT_PWD, DEFAULT_VALUE));
        account.setDynamicDomian(readString(DOMAIN, DEFAULT_VALUE));
        account.setTlsOrNonTls(readString(APP_TLS, DEFAULT_VALUE));
        return account;
    }

    public void savePstnDomain(String value) {
        // This key is a literal outside the account constants, so saveAccount neither writes nor
        // clears it.
        writeString("pstn_domain_name", value);
    }

    public String getPstnDomain() {
        return readString("pstn_domain_name", DEFAULT_VALUE);
    }

    public boolean isAccountAvailable() {
        return readBoolean(ACCOUNT_AVAILABLE, false);
    }

    public void setAccountIsAvailable(boolean value) {
        writeBoolean(ACCOUNT_AVAILABLE, value);
    }
}
