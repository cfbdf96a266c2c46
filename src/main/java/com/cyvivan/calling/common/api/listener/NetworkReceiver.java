/*
 * Responds to connectivity broadcasts by updating shared network state and the call screen. When
 * connected, it clears the status notification and records whether the link is Wi-Fi, along with
 * the device IP. Half a second later it starts a fresh SIP registration if SIPService is ready,
 * unless an idle call screen is open. When disconnected, it tells any open call screen and resets
 * the stored SIP status to 0. Helpers post or cancel a notification under the fixed id 123, and
 * start or stop SIPService while recording that in preferences.
 */
package com.cyvivan.calling.common.api.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cyvivan.calling.R;
import com.cyvivan.calling.VideoCallActivity;
import com.cyvivan.calling.common.api.DeviceInfoProvider;
import com.cyvivan.calling.common.api.Service.SIPManager;
import com.cyvivan.calling.common.api.Service.SIPService;
import com.cyvivan.calling.common.api.calling_support.Version;
import com.cyvivan.calling.common.api.calling_support.compatibility.Compatibility;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.solralix.media.MediaClient;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;

public class NetworkReceiver extends BroadcastReceiver {
	private Context mContext;	
	private Notification mNotif;
	private NotificationManager mNotificationManager;
	private NetworkDetailsProvider mNetworkDetailsProvider;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Fields are set on each broadcast, so sendNotification and removeNotification only have a
		// context and manager on this instance after onReceive has run.
		mContext=context;
		mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNetworkDetailsProvider=new NetworkDetailsProvider();
		Log.d("network reciever","~ ~ ~ ~ ~  isConnectingToInternet on recieve= = = > FALSE "+intent.getAction());
		if(mNetworkDetailsProvider.isConnectingToInternet()){
			Log.d("internet status","Connected");
			removeNotification();
			// A separate provider instance answers here; its result sets the static isWifi flag on
			// NetworkDetailsProvider.
			if(new NetworkDetailsProvider().getNetworkTypeVerbose().equalsIgnoreCase(NetworkDetailsProvider.TYPE_WIFI)){
				NetworkDetailsProvider.isWifi =  true;
			}
			else {
				NetworkDetailsProvider.isWifi =  false;
			}

			// Even in the connected branch, a verbose type of "No Internet" reports the call
			// screen as disconnected; the code still stores the IP and schedules the delayed
			// check.
			if(mNetworkDetailsProvider.getNetworkTypeVerbose().equals("No Internet")){
				Log.d("network reciever","~ ~ ~ ~ ~ Not Connected ");
				if(VideoCallActivity.getInstance() != null) {
					VideoCallActivity.getInstance().NetworkStateChanged(false, "No Internet");
				}
			}



			// The IP is refreshed in preferences on every broadcast that finds connectivity.
			AppPreferences.instance().setIp(DeviceInfoProvider.getIP(true));
			Log.d("network reciever", "~ ~ ~ ~ ~  isConnectingToInternet = = = > TRUE ");
			// Handle the network change after a short delay
		        new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						// Evaluated 500 ms after the broadcast on the Handler's looper, so the
						// flags reflect state at that moment. If a call screen is present and no
						// call setup, re-invite or mPSDN is in progress, only a Wi-Fi log line may
						// be written. Otherwise, a ready SIPService triggers a new registration.
						if (VideoCallActivity.getInstance() != null && !MediaClient.callConnecting && !MediaClient.isReInvite && !VideoCallActivity.getInstance().mPSDN) {
							if(new NetworkDetailsProvider().getNetworkTypeVerbose().equalsIgnoreCase(NetworkDetailsProvider.TYPE_WIFI)){
								Log.d("network reciever", "~ ~ ~ ~ ~  Going for Reinvite == = = > ");
							}
						} else if (SIPService.isReady()) {
							Log.d("network reciever","~ ~ ~ ~ ~  Going for Register == = = > ");
							SIPManager.Fresh_SIP_Registeration();
						}
					}

				}, 500);

		}
		else{
			Log.d("network reciever","~ ~ ~ ~ ~  isConnectingToInternet = = = > FALSE ");
			if(VideoCallActivity.getInstance() != null){
				Log.d("network reciever","~ ~ ~ ~ ~  incomingCall = = = > NetworkStateChanged with false ,NotConnected");
				VideoCallActivity.getInstance().NetworkStateChanged(false,"NotConnected");
			}
			// Status 0 is stored on loss of connectivity whether or not a call screen is open.
			AppPreferences.instance().setSipStatus(0);
		}

	}

	/**
	 * Both SDK branches build the same notification; below 16 mNotif keeps its previous value,
	 * which notifyWrapper skips if null. The given id goes to the builder, but posting uses 123 so
	 * removeNotification can cancel it.
	 */
	public synchronized void sendNotification(int id, String notificationText)
	{

		Intent contactsIntent = new Intent();


		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, contactsIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (Version.sdkAboveOrEqual(21)) {
			mNotif = Compatibility.createNotification(mContext, "Delight Calling",
					notificationText, R.mipmap.ic_launcher, id,
					null, contentIntent, true, 5);

		} else if (Version.sdkAboveOrEqual(16)) {
			mNotif = Compatibility.createNotification(mContext, "Delight Calling",
					notificationText, R.mipmap.ic_launcher, id,
					null, contentIntent, true, 5);
		}
		notifyWrapper(123,mNotif);
	}

	/**
	 * A null notification is silently not posted.
	 */
	private void notifyWrapper(final int id, final Notification notif) {

			if (notif != null){
				mNotificationManager.notify(id, notif);
			}
	}
	
	/**
	 * Does nothing until onReceive has set the notification manager.
	 */
	public void removeNotification(){
		if (mNotificationManager != null){
			mNotificationManager.cancel(123);
		}
		
	}
	/**
	 * Saves credentials from preferences into SipPreference only when both account id and password
	 * are non-empty. Either way, it then starts SIPService and marks it started.
	 */
	public void StartService(Context context){
		
		String accountId =  AppPreferences.instance().getAccountId();		
		String SipPassword = AppPreferences.instance().getSipPassword();
		String  Mobile     = AppPreferences.instance().getMobileNumber();
		if( (accountId.length() > 0) && (SipPassword.length() > 0) ){
			Account account = new Account();
			account.setUsername(accountId);
			account.setPassword(SipPassword);
			account.setCallerID(Mobile);

			SipPreference sipPreference = new SipPreference(context);
			sipPreference.saveAccount(account);					
		}
		context.startService(new Intent(context, SIPService.class));		
		AppPreferences.instance().setIsSIPStarted(true);
	}
	
	/**
	 * The started flag is cleared right after the stop request, without waiting for the service to
	 * finish.
	 */
	public void StopService(Context context){
		
		Intent intent = new Intent(context, SIPService.class);
		context.stopService(intent);
		AppPreferences.instance().setIsSIPStarted(false);
	}

}
