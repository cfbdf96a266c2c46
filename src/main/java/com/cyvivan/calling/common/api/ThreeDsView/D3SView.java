/*
 * authorize clears the per-run state and posts the form to the ACS, and the WebViewClient then
 * follows each navigation. Every page other than TermUrl is scanned when it finishes, and any MD
 * and PaRes in its form are kept; the first such page start reports onAuthorizationStarted. When
 * navigation turns to TermUrl it is stopped, the page still in the view is scanned once more, and
 * complete reports either the result or an error, at most once per authorize. Load progress and
 * page errors go straight to the listener.
 */
package com.cyvivan.calling.common.api.ThreeDsView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvivan.calling.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView that runs a 3-D Secure (1.0) authorization: it posts PaReq, MD and TermUrl to the card
 * issuer's ACS and lets the user complete the issuer's pages. The ACS ends by posting MD and PaRes
 * to TermUrl; the view stops that navigation, reads MD and PaRes from the ACS page's form and
 * reports them to the D3SSViewAuthorizationListener.
 */
public class D3SView extends WebView {
    private static final String TAG = "D3SView";
    /**
     * TermUrl handed to the ACS. The navigation to it is stopped, so it is never loaded.
     */
    private static final String POSTBACK_URL = "https://app-api.example/3dsecure/postback";
    /**
     * Forms are parsed with regexes over the page HTML: INPUT_TAG finds each input tag, NAME_ATTR
     * reads its name with or without quotes, and VALUE_ATTR reads its value as double-quoted,
     * single-quoted or bare text in groups 1, 2 or 3.
     */
    private static final Pattern INPUT_TAG = Pattern.compile("<input[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME_ATTR = Pattern.compile("name\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern VALUE_ATTR = Pattern.compile("value\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
            Pattern.CASE_INSENSITIVE);

    private D3SSViewAuthorizationListener authorizationListener;
    private boolean debugMode = false;
    /**
     * Set by the first non-TermUrl page start of a run, so onAuthorizationStarted fires once per
     * authorize.
     */
    private boolean started = false;
    /**
     * Set by complete; after that, navigation events are ignored, so the listener hears the
     * outcome only once.
     */
    private boolean completed = false;
    /**
     * MD and PaRes last seen in a form of an ACS page.
     */
    private String formMd;
    private String formPaRes;

    public D3SView(Context context) {
        super(context);
        init();
    }

    public D3SView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public D3SView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // JavaScript must be on because readPage reads the page through evaluateJavascript.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                debug("page started " + url);
                if (completed) {
                    return;
                }
                // Stopping here keeps the ACS page in the view with its posted form still in the
                // DOM; readPage(true) scans it and then completes.
                if (isPostback(url)) {
                    view.stopLoading();
                    readPage(true);
                    return;
                }
                if (!started) {
                    started = true;
                    if (authorizationListener != null) {
                        authorizationListener.onAuthorizationStarted(D3SView.this);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                debug("page finished " + url);
                // Each finished ACS page is scanned without completing, so the form values survive
                // even if the page in view at TermUrl time no longer holds them.
                if (!completed && !isPostback(url)) {
                    readPage(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                debug("page error " + errorCode + " " + description + " " + failingUrl);
                // An error on TermUrl is not reported because that navigation is stopped on
                // purpose.
                if (!isPostback(failingUrl) && authorizationListener != null) {
                    authorizationListener.onAuthorizationWebPageLoadingError(errorCode, description, failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (authorizationListener != null) {
                    authorizationListener.onAuthorizationWebPageLoadingProgressChanged(newProgress);
                }
            }
        });
    }

    /**
     * Log messages of the view are written only in debug mode.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAuthorizationListener(D3SSViewAuthorizationListener authorizationListener) {
        this.authorizationListener = authorizationListener;
    }

    /**
     * Posts the authorization request to the ACS: md is the merchant reference, paReq the payer
     * authentication request of the payment server.
     */
    public void authorize(String acsUrl, String md, String paReq) {
        // Resetting the flags and the saved form values lets one view run several authorizations
        // in turn.
        started = false;
        completed = false;
        formMd = null;
        formPaRes = null;
        // The body is form-encoded: for example, md "a b" is sent as MD=a+b, and a null value is
        // sent empty.
        String body = "MD=" + encode(md) + "&TermUrl=" + encode(POSTBACK_URL) + "&PaReq=" + encode(paReq);
        debug("posting to ACS " + acsUrl);
        postUrl(acsUrl, body.getBytes());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }

    private static boolean isPostback(String url) {
        return url != null && url.startsWith(POSTBACK_URL);
    }

    /**
     * Reads the current page's HTML and keeps MD and PaRes when it holds them; when finishing,
     * then reports the outcome.
     */
    private void readPage(final boolean finishing) {
        // The callback runs later on the UI thread, so scanning and completing happen after this
        // method has returned.
        evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                scanForm(decodeJsString(value));
                if (finishing) {
                    complete();
                }
            }
        });
    }

    private static String decodeJsString(String value) {
        if (value == null) {
            return "";
        }
        try {
            // evaluateJavascript returns a JSON-encoded value, such as a quoted and escaped
            // string. Wrapping it in brackets makes a one-element JSON array whose element 0 is
            // the decoded HTML. Input that cannot be parsed gives "".
            return new JSONArray("[" + value + "]").optString(0, "");
        } catch (JSONException e) {
            return "";
        }
    }

    private void scanForm(String html) {
        String md = null;
        String paRes = null;
        // Every input tag is checked, so a later MD or PaRes input overrides an earlier one.
        Matcher input = INPUT_TAG.matcher(html);
        while (input.find()) {
            String tag = input.group();
            Matcher name = NAME_ATTR.matcher(tag);
            if (!name.find()) {
                continue;
            }
            Matcher value = VALUE_ATTR.matcher(tag);
            String text = "";
            // Example: <input name="PaRes" value='xyz'> gives name PaRes and value xyz from group
            // 2; a tag without a value attribute gives "".
            if (value.find()) {
                text = value.group(1) != null ? value.group(1) : (value.group(2) != null ? value.group(2) : value.group(3));
            }
            if (name.group(1).equalsIgnoreCase("PaRes")) {
                paRes = text;
            } else if (name.group(1).equalsIgnoreCase("MD")) {
                md = text;
            }
        }
        // Values are saved only when a PaRes input exists, so a page without the form leaves the
        // earlier values in place; a missing MD becomes "".
        if (paRes != null) {
            formPaRes = paRes;
            formMd = md != null ? md : "";
            debug("ACS result form found");
        }
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        if (authorizationListener == null) {
            return;
        }
        // An absent or empty PaRes counts as a failure and is reported with the svc_3ds_failed
        // string.
        if (formPaRes != null && formPaRes.length() > 0) {
            authorizationListener.onAuthorizationCompleted(formMd, formPaRes);
        } else {
            authorizationListener.onCustomErrorMessage(getContext().getString(R.string.svc_3ds_failed));
        }
    }

    private void debug(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
