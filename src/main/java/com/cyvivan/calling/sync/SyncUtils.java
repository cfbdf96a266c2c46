package com.cyvivan.calling.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Entry points for the contacts sync of the app's sync account. Account creation is done by
 * common.api.calling_support.sync.SyncUtils.
 */
public class SyncUtils {

    public static void CreateSyncAccount(Context context) {
        com.cyvivan.calling.common.api.calling_support.sync.SyncUtils.CreateSyncAccount(context);
    }

    /**
     * Asks the system for an immediate contacts sync of the sync account, outside the daily
     * schedule.
     */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(GenericAccountService.GetAccount(),
                com.cyvivan.calling.common.api.calling_support.sync.SyncUtils.CONTENT_AUTHORITY, b);
    }
}
