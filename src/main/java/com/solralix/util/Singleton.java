package com.solralix.util;

import com.solralix.sip.SofiaSigNDK;

/**
 * Process-wide holder of the one SofiaSigNDK in use, so that the SIP manager, the push service,
 * the media client and the call screen all talk to the same native session.
 */
public class Singleton {
    private static Singleton sInstance;
    private SofiaSigNDK mSipNDK;

    private Singleton() {
    }

    public static synchronized Singleton getInstance() {
        if (sInstance == null) {
            sInstance = new Singleton();
        }
        return sInstance;
    }

    /**
     * Null until setSipNDK has been called; a later call replaces the held instance.
     */
    public SofiaSigNDK getSipNDK() {
        return mSipNDK;
    }

    public void setSipNDK(SofiaSigNDK sipNDK) {
        this.mSipNDK = sipNDK;
    }
}
