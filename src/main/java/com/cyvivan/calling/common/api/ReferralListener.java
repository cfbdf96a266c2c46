/*
 * Receives a broadcast carrying a "referrer" extra in the form id:type, splits it on ":" and saves
 * both parts to AppPreferences.
 */
package com.cyvivan.calling.common.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvivan.calling.common.api.preferences.AppPreferences;

public class ReferralListener extends BroadcastReceiver {

   String TAG = ReferralListener.class.getSimpleName();
    String mRefId = null;
    String mRefType = null;
    String[] mData = null;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive:  Ref ID ");

        try {
            if (intent != null) {
                Log.d(TAG, "onReceive:  Ref ID " + intent.getStringExtra("referrer"));

                // A missing extra, or one without ":", throws before anything is saved, and the
                // empty catch swallows the error. Input like "a:b:c" keeps only the first two
                // parts.
                mData = intent.getStringExtra("referrer").split(":");

                mRefId = mData[0];
                mRefType = mData[1];
                AppPreferences.instance().setRefId(mRefId);
                AppPreferences.instance().setRefType(mRefType);

                Log.e(TAG, "onReceive:  Ref ID " + mRefId);
                Log.e(TAG, "onReceive:  Ref Type " + mRefType);
            }
            else {
                Log.e(TAG, "onReceive:  No Data Received ");
            }

        } catch (Exception e) {
        }
    }
}
