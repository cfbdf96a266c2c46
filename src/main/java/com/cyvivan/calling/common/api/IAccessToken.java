package com.cyvivan.calling.common.api;

/**
 * Receives a fresh access token from GetAccessToken.
 */
public interface IAccessToken {

    void onTokenRecieved(String token);
}
