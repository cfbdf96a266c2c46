/*
 * Single-method callback receiving an integer response code for an outgoing request.
 */
package com.cyvivan.calling.common.api.listener;

public interface SipIntermediator {
    public void onOutgoingResponse(int responseCode);
}
