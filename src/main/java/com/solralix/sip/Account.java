/*
 * Mutable holder for the SIP login, caller ID, category, chat login, domain and transport setting.
 * SipPreference writes these fields to preferences and rebuilds them from there; every field has
 * one getter and one setter. Nothing is validated here, so any field may be null or the preference
 * default.
 */
package com.solralix.sip;

public class Account {

    private String username = null;
    private String password = null;
    private String callerID = null;
    private String xcategory = null;
    /**
     * The chat user and password are read by XMPPService, which connects only when both are
     * non-empty.
     */
    private String chatUser;
    private String chatPwd;
    /**
     * SofiaSigNDK passes this value to the native register as its ip argument.
     */
    private String dynamicDomian = null;
    /**
     * This value goes to the native register as its last argument, portno.
     */
    private String tls = null;

    public String getxcategory() {
        return xcategory;
    }

    public void setxcategory(String xcategory) {
        this.xcategory = xcategory;
    }

    public String getCallerID() {
        return callerID;
    }

    public void setCallerID(String callerID) {
        this.callerID = callerID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDynamicDomian() {
        return dynamicDomian;
    }

    public void setDynamicDomian(String dynamicDomian) {
        this.dynamicDomian = dynamicDomian;
    }

    public String getTlsOrNonTls() {
        return tls;
    }

    public void setTlsOrNonTls(String tls) {
        this.tls = tls;
    }

    public String getChatPwd() {
        return chatPwd;
    }

    public void setChatPwd(String chatPwd) {
        this.chatPwd = chatPwd;
    }

    public String getChatUser() {
        return chatUser;
    }

    public void setChatUser(String chatUser) {
        this.chatUser = chatUser;
    }
}
