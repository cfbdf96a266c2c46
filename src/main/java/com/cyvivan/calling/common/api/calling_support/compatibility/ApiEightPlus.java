/*
 * Returns the AudioManager broadcast action for SCO audio state changes, kept in a class marked
 * for API level 8.
 */
package com.cyvivan.calling.common.api.calling_support.compatibility;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(8)
public class ApiEightPlus {
	public static String getAudioManagerEventForBluetoothConnectionStateChangedEvent() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
	} 
}
