/*
 * Registers the app's sync account with the system account manager. When that account is newly
 * added, it makes the account syncable for the contacts authority with automatic and daily
 * periodic sync. It then records in default shared preferences that setup has run.
 */
package com.cyvivan.calling.common.api.calling_support.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyvivan.calling.sync.GenericAccountService;

public class SyncUtils {
	 public static final String PREF_SETUP_COMPLETE = "setup_complete";
	 public static final String CONTENT_AUTHORITY = "com.android.contacts";
	 public static void CreateSyncAccount(Context context) {
		 // Create account, if it's needed.
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 boolean newAccount = false;
		 boolean setupComplete = prefs.getBoolean(PREF_SETUP_COMPLETE, false);

		 // Create account and schedule a daily periodic sync
		 Account account = GenericAccountService.GetAccount();
		 AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		 
		 // addAccountExplicitly returns false when the account already exists, so the sync
		 // settings below are applied only when the account is first created, not on every call.
		 if (accountManager.addAccountExplicitly(account, null, null)) {
			 ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
			 ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
			 // 86400 seconds is 24 hours, so the account gets one periodic sync per day with an
			 // empty extras bundle.
			 ContentResolver.addPeriodicSync(account,CONTENT_AUTHORITY,new Bundle(),86400L);
			 newAccount = true;
			 
			 Log.d("syncutils","trigger refresh happening "+newAccount );
		 }

		 // Mark setup as complete when the account was just created or setup hasn't been completed yet
		 if (newAccount || !setupComplete) {
			 // Reached on a successful first add or whenever the flag is still false. Once the
			 // flag is true and the account exists, nothing is written. commit writes
			 // synchronously before returning.
			 PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_COMPLETE, true).commit();
			 Log.d("syncutils","trigger refresh happening");
		 }
	 }
}
