package com.cyvivan.calling.utils;

import android.util.Log;

import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

/**
 * Builds the user's referral link through Branch. The link carries the referrer's account id
 * (AppPreferences ref enc) as its canonical identifier and "referral" as its channel; a new user
 * who opens it gets both back in SplashScreen as $canonical_identifier and ~channel, which become
 * the ref id and ref type sent at registration.
 */
public class InviteLink {
    private static final String TAG = "InviteLink";
    private static final String CHANNEL = "referral";

    public interface InvitationLinkGenerationListener {
        /**
         * The generated link, or "" when no link could be made.
         */
        void getGeneratedInvitationLink(String link);
    }

    public static void getInvitationLink(final InvitationLinkGenerationListener listener) {
        BranchUniversalObject universalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(AppPreferences.instance().getRefEnc())
                .setTitle("Delight Calling");
        LinkProperties linkProperties = new LinkProperties()
                .setChannel(CHANNEL)
                .setFeature("invite");
        universalObject.generateShortUrl(AppController.getAppContext(), linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        if (error != null) {
                            Log.d(TAG, "invitation link not created: " + error.getMessage());
                        }
                        listener.getGeneratedInvitationLink(url != null ? url : "");
                    }
                });
    }
}
