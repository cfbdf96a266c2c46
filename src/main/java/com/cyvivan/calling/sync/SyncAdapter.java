package com.cyvivan.calling.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.DatabaseConstant;
import com.cyvivan.calling.database.DelightContentProvider;

/**
 * Contacts sync of the app's sync account. The numbers known as app users (the SIPContacts
 * table) are tagged in the address book with the app's profile row, so the contact lists can show
 * them as app users. The time of the sync is stored as seconds since the epoch.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DelightContentProvider.CONTENT_SIPURI,
                new String[]{DatabaseConstant.SIP_CONTACT_VALIDNUMBER}, null, null, null);
        int tagged = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null || number.trim().length() == 0) {
                    continue;
                }
                try {
                    String contactId = ContactsManager.GetIdFromNewNumber(resolver, number);
                    if (contactId != null) {
                        ContactsManager.CheckAndAddTag(context, contactId, number, resolver);
                        tagged++;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "tagging " + number + " failed", e);
                    syncResult.stats.numSkippedEntries++;
                }
            }
            cursor.close();
        }
        DataBaseHelper.getInstanceUsingDoubleLocking().InsertOrUpdateSyncUpdate(context,
                String.valueOf(System.currentTimeMillis() / 1000));
        Log.d(TAG, "contacts sync done, " + tagged + " app users in the address book");
    }
}
