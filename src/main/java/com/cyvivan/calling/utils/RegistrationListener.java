package com.cyvivan.calling.utils;

/**
 * Told the result of a SIP registration: the status code the server answered (200 on success).
 */
public interface RegistrationListener {
    void registrationResponse(int status);
}
