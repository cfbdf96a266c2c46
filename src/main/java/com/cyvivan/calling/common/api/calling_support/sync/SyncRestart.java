/*
 * A broadcast receiver whose onReceive is empty, so any broadcast it receives has no effect.
 */
package com.cyvivan.calling.common.api.calling_support.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncRestart extends BroadcastReceiver {
    public SyncRestart() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
