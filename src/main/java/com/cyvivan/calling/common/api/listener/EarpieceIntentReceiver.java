/*
 * Handles headset plug broadcasts. A plug-in event is forwarded to the running video call screen,
 * if one exists. Unplug and unknown states are only logged.
 */
package com.cyvivan.calling.common.api.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvivan.calling.VideoCallActivity;

public class EarpieceIntentReceiver extends BroadcastReceiver {
	private String TAG="EarpieceIntentReceiver";
	private Context mContext;
	
	@Override
	public void onReceive(Context c, Intent intent) {
		mContext=c;

		Log.d(TAG,"~ ~ ~ ~ ~  isConnectingToInternet on recieve= = = > FALSE "+intent.getAction());

		if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
		    // The state extra defaults to -1 when absent, which falls into the default branch and
		    // is only logged.
		    int headSetState = intent.getIntExtra("state", -1);

           switch (headSetState) {
            case 0:
                Log.d(TAG, "Headset is unplugged");
                break;
            case 1:
                Log.d(TAG, "Headset is plugged");
				// getInstance() is null when no call screen exists, and the event is then dropped.
				if(VideoCallActivity.getInstance() != null) {
					VideoCallActivity.getInstance().handleEarpieceEvent(true);
				}
                break;
            default:
                Log.d(TAG, "I have no idea what the headset state is");
          }

		 }
	}
		
	
	
	
}
