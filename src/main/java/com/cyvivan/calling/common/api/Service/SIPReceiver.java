/*
 * Turns the incoming-call broadcast into call handling. When VideoCallActivity is running with a
 * live client connection, the new SDP, caller, call type and video flag are handed to it as a
 * re-invite. Otherwise VideoCallActivity starts in a new task with those values and the device
 * type.
 */
package com.cyvivan.calling.common.api.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvivan.calling.VideoCallActivity;

public class SIPReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras is ignored.
        if (extras != null) {
            Intent incomingCallIntent = new Intent(context, VideoCallActivity.class);
            incomingCallIntent.putExtra("CALL_TYPE", extras.getString("CALL_TYPE"));
            incomingCallIntent.putExtra("sdp", extras.getString("sdp"));
            incomingCallIntent.putExtra("from", extras.getString("from"));
            incomingCallIntent.putExtra("video", extras.getBoolean("video"));
            incomingCallIntent.putExtra("devicetype", extras.getString("devicetype"));
            // NEW_TASK is required to start an activity from a receiver's non-activity context;
            // EXCLUDE_FROM_RECENTS keeps the call screen out of recent tasks.
            incomingCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Log.i("SIPReceiver", "SIPReceiver: ");
            Log.i("InComing", "Got remotesdp ..............");
            // With an existing connection the intent built above is never started; the activity
            // shows reconnecting text, takes each value and then runs IncomingCallReinvite.
            if (VideoCallActivity.getInstance() != null && VideoCallActivity.getInstance().IsVidioClientConnectionExist()) {
                Log.i("InComing", "Going for Reinvite so Set data ..............");
                VideoCallActivity.getInstance().SetReconnectingText();

                VideoCallActivity.getInstance().SetReinviteData("CALL_TYPE", extras.getString("CALL_TYPE"));
                VideoCallActivity.getInstance().SetReinviteData("sdp", extras.getString("sdp"));
                VideoCallActivity.getInstance().SetReinviteData("from", extras.getString("from"));
                incomingCallIntent.putExtra("devicetype", extras.getString("devicetype"));
                VideoCallActivity.getInstance().SetReinviteBoolData("video", extras.getBoolean("video"));
                VideoCallActivity.getInstance().IncomingCallReinvite();
            } else {
                Log.i("Incoming ", "VideoActivity will start ..............");
                context.startActivity(incomingCallIntent);
            }
        }
    }

}
