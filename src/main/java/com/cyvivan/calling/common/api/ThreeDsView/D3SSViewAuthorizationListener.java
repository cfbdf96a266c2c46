package com.cyvivan.calling.common.api.ThreeDsView;

/**
 * Progress and outcome of a 3-D Secure authorization run in a D3SView.
 */
public interface D3SSViewAuthorizationListener {
    /**
     * The form has been posted to the card issuer's ACS.
     */
    void onAuthorizationStarted(D3SView view);

    void onAuthorizationWebPageLoadingProgressChanged(int progress);

    /**
     * The ACS returned its result to the postback URL: the MD sent with the request and the
     * PaRes to hand to the payment server.
     */
    void onAuthorizationCompleted(String md, String paRes);

    void onAuthorizationWebPageLoadingError(int errorCode, String description, String failingUrl);

    /**
     * Completion of a stacked (multi-step) authorization. D3SView runs single-step
     * authorizations and does not call it.
     */
    void onAuthorizationCompletedInStackedMode(String html);

    /**
     * The authorization ended without a result; message says why.
     */
    void onCustomErrorMessage(String message);
}
