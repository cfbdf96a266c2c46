/*
 * The sync runs on the sync thread: it reads every phone number in the address book, asks the
 * server synchronously through askAppUsers, and records each returned number. It then walks the
 * app-user table to tag matching contacts and save their ids. askAppUsers signals a failed request
 * only through the sync's I/O error count, which onPerformSync compares before and after the call.
 * That comparison decides whether the saved numbers string and the sync time are replaced. The
 * returned users are inserted before the table is read, so numbers learned in this run are tagged
 * in the same run.
 */
package com.cyvivan.calling.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.DatabaseConstant;
import com.cyvivan.calling.database.DelightContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Contacts sync of the app's sync account. The address book's numbers go to the server
 * (Delightcallappgetdialercontactinfo), which answers which of them use the app; those join the
 * numbers known as app users (the SIPContacts table). Their contacts are tagged in the address book
 * with the app's profile row and kept as the app-user contacts (AppPreferences), so the contact
 * lists can show them as app users. The time of the sync is stored as seconds since the epoch.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Also the Volley request tag of the app-user request.
     */
    private static final String TAG = "SyncAdapter";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        List<String> numbers = new ArrayList<String>();
        // Each phone row gives one entry, so a number stored on several contacts appears several
        // times; a null cursor leaves the list empty.
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                numbers.add(phones.getString(0));
            }
            phones.close();
        }
        long ioErrors = syncResult.stats.numIoExceptions;
        List<String> users = askAppUsers(numbers, syncResult);
        // For example, a count of 0 before the call that is 1 after a failed request makes
        // answered false.
        boolean answered = syncResult.stats.numIoExceptions == ioErrors;
        for (String user : users) {
            // Done before the table is read below, so new app users are tagged in this same sync.
            DataBaseHelper.getInstanceUsingDoubleLocking().InsertOrUpdateChilliContacts(context, user, user);
        }
        // The address book's own forms of the app users' numbers, which ShareBalanceActivity looks for.
        List<String> userNumbers = new ArrayList<String>();
        for (String number : numbers) {
            // An address-book number matches when, after Logger.removeSpecialChars and removing
            // "+", it equals a returned number exactly.
            if (users.contains(Logger.removeSpecialChars(number).replace("+", ""))) {
                userNumbers.add(number);
            }
        }
        Set<String> userContacts = new HashSet<String>();
        // Reads the whole table, not just this run's answers, so users known from earlier syncs
        // stay tagged even when the request failed.
        Cursor cursor = resolver.query(DelightContentProvider.CONTENT_SIPURI,
                new String[]{DatabaseConstant.SIP_CONTACT_VALIDNUMBER}, null, null, null);
        int tagged = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null || number.trim().length() == 0) {
                    continue;
                }
                // A failure on one number is counted as a skipped entry and the loop goes on with
                // the rest.
                try {
                    String contactId = ContactsManager.GetIdFromNewNumber(resolver, number);
                    if (contactId != null) {
                        ContactsManager.CheckAndAddTag(context, contactId, number, resolver);
                        // A set, so a contact with several app-user numbers is stored once, while
                        // tagged counts each number.
                        userContacts.add(contactId);
                        tagged++;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "tagging " + number + " failed", e);
                    syncResult.stats.numSkippedEntries++;
                }
            }
            cursor.close();
        }
        // Saved even when the request failed, since it comes from the table, not from the reply.
        AppPreferences.instance().setDelightContactIdSet(userContacts);
        // On a failed request the previous numbers string and sync time are kept.
        if (answered) {
            AppPreferences.instance().saveDelightNumbersString(TextUtils.join(",", userNumbers));
            DataBaseHelper.getInstanceUsingDoubleLocking().InsertOrUpdateSyncUpdate(context,
                    String.valueOf(System.currentTimeMillis() / 1000));
        }
        Log.d(TAG, "contacts sync done, " + tagged + " app users in the address book");
    }

    /**
     * The numbers (digits only, as the server answers them) that belong to app users. The sync
     * thread waits for the reply; a failed request counts as an I/O error of the sync and gives
     * none.
     */
    private List<String> askAppUsers(List<String> numbers, SyncResult syncResult) {
        List<String> users = new ArrayList<String>();
        // Returns without counting an error, so an empty address book still counts as answered and
        // saves an empty numbers string.
        if (numbers.isEmpty()) {
            return users;
        }
        List<String> list = new ArrayList<String>();
        for (String number : numbers) {
            list.add(Logger.removeSpecialChars(number));
        }
        JSONObject body = new JSONObject();
        // If a put fails, the error is logged and the request goes out with the fields put so far.
        try {
            body.put("accountid", AppPreferences.instance().getAccountId());
            body.put("phoneno_list", TextUtils.join(",", list));
            body.put("processby", "Android");
        } catch (JSONException e) {
            Log.e(TAG, "request body", e);
        }
        String url = "https://api.calling.example/v1/user/" + AppPreferences.instance().getAccessToken()
                + "/Delightcallappgetdialercontactinfo";
        // The future is both listener and error listener, so get returns the array or throws with
        // the Volley error.
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest request = new JsonArrayRequest(url, body, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // 50 s timeout with no retries; get below waits up to 60 s, longer than that timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, TAG);
        try {
            // Blocks the sync thread until the reply, the error or the wait limit.
            JSONArray reply = future.get(60, TimeUnit.SECONDS);
            for (int i = 0; i < reply.length(); i++) {
                JSONObject row = reply.getJSONObject(i);
                String phone = row.optString("phone_no");
                // errcode is compared as text, so both 0 and "0" pass; for example
                // {"errcode":0,"phone_no":"4412345"} adds "4412345", and a row with an empty
                // phone_no is skipped.
                if ("0".equals(row.optString("errcode")) && !TextUtils.isEmpty(phone)) {
                    users.add(phone);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "app users request failed", e);
            syncResult.stats.numIoExceptions++;
        }
        return users;
    }
}
