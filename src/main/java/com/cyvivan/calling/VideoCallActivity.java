/*
 * Runs one SIP audio or video call screen, from ringing or dialling through to hang-up and the
 * call-log entry. onCreate reads the intent extras, picks the name to show, routes audio, and then
 * either starts an outgoing call or shows the incoming-call buttons and plays the ringtone. init
 * and init1 build a MediaClient, bind both renderers to its EGL context, and then answer the
 * offered SDP or dial the number. SofiaCallback and MediaClient callbacks switch to the UI thread
 * to update status text and timers, and they end through disconnectCall. The static instance,
 * listener and flags let other components reach the live call until onDestroy clears them and
 * writes the log row.
 */
package com.cyvivan.calling;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.RecentCallLogs.RecentModel;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.PercentFrameLayout;
import com.cyvivan.calling.common.api.Service.SIPManager;
import com.cyvivan.calling.common.api.Service.SIPService;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.listener.EarpieceIntentReceiver;
import com.cyvivan.calling.common.api.listener.SipIntermediator;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.views.Button_Lota_Heavy;
import com.cyvivan.calling.fragments.RecentCallsFragment;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.cyvivan.calling.utils.RippleBackground;
import com.solralix.media.MediaClient;
import com.solralix.media.PeerConnectionParameters;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;
import com.solralix.sip.SipResponse;
import com.solralix.sip.SofiaCallback;
import com.solralix.util.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public class VideoCallActivity extends AppCompatActivity implements View.OnClickListener, SipIntermediator,
		MediaClient.IStats, MediaClient.MediaListener, SofiaCallback.CallStateListener, SofiaCallback.DisconnectCallBackListener, SofiaCallback.HandshakingCallbackListener, RendererCommon.RendererEvents {

	/**
	 * Passed as the video codec name to PeerConnectionParameters in both init and init1.
	 */
	private final String VIDEO_CODEC_VP9 = "Vp8";
	private final String AUDIO_CODEC_OPUS = "opus";
	/**
	 * CONNECTING and RINGING are the only values StartCallerTune receives, and only RINGING opens
	 * a tone resource.
	 */
	private final int CONNECTING = 1;
	private final int RINGING = 2;
	/**
	 * Only Notification() writes these two fields, and nothing in this class reads them back.
	 */
	private int Notification_state;
	private String Notification__from;
	/**
	 * The call-type strings stored in each log row that CallLogs writes from onDestroy.
	 */
	public static final String CANCELED_CALL = "Cancelled Call";
	public static final String MISSED_CALL = "Missed Call";
	public static final String INCOMING_CALL = "Incoming Call";
	public static final String OUTGOING_CALL = "Outgoing Call";
	/**
	 * Static handles that onCreate sets and onDestroy clears, so they are null whenever no call
	 * screen is alive.
	 */
	private static VideoCallActivity mInstance;
	private static SipIntermediator mSipListener;
	/**
	 * onDestroy reads these two flags for incoming calls. A call that was neither answered nor
	 * rejected is logged as missed. mIsCallRejected is set only when mAudioHangOut is pressed
	 * before answering.
	 */
	private boolean mIsCallAnswered = false;
	private boolean mIsCallRejected = false;
	public final String AUDIO = "audio";
	public final String VIDEO = "video";
	/**
	 * Percent coordinates passed to PercentFrameLayout.setPosition. While connecting, the local
	 * preview covers 0,0 at 100x100. Once connected it shrinks to a 23x23 box at 72,63, so its
	 * right edge sits at 95% and its bottom at 86%.
	 */
	private final int LOCAL_X_CONNECTING = 0;
	private final int LOCAL_Y_CONNECTING = 0;
	private final int LOCAL_WIDTH_CONNECTING = 100;
	private final int LOCAL_HEIGHT_CONNECTING = 100;
	private final int LOCAL_X_CONNECTED = 72;
	private final int LOCAL_Y_CONNECTED = 63;
	private final int LOCAL_WIDTH_CONNECTED = 23;
	private final int LOCAL_HEIGHT_CONNECTED = 23;
	/**
	 * The remote view always fills the whole layout, at 0,0 with size 100x100.
	 */
	private final int REMOTE_X = 0;
	private final int REMOTE_Y = 0;
	private final int REMOTE_WIDTH = 100;
	private final int REMOTE_HEIGHT = 100;
	/**
	 * The HD frame size, 1280x720, that init and init1 pass into PeerConnectionParameters.
	 */
	private final int HD_VIDEO_WIDTH = 1280;
	private final int HD_VIDEO_HEIGHT = 720;
	private final int MAX_VIDEO_WIDTH = 1280;
	private final int MAX_VIDEO_HEIGHT = 1280;
	/**
	 * Request codes that onRequestPermissionsResult matches to choose what to resume.
	 */
	private final int MY_PERMISSIONS_REQUEST_CAMERA = 145;
	/**
	 * Static flag set true only by the outgoing reInvite. onCreate, disconnectCall and onDestroy
	 * reset it.
	 */
	public static boolean reInvite_flag;
	public boolean reInvite_incoming = false;
	private String reInviteSdp = null;
	private String reInviteToNumber;
	private String reInviteCallType;
	private boolean reIviteVideoEnabled;
	private final int REQUEST_CALL = 200;
	public boolean mPSDN = false;
	/**
	 * When true, StartTimer keeps the elapsed call time instead of restarting the chronometers
	 * from 00:01.
	 */
	public boolean reInviteInProgress = false;
	private Button_Lota_Heavy mContactNameOnCall;
	private String tlsString;
	private String dynamicString;
	private Chronometer mCallDurationVideo;
	private Chronometer mCallDurationAudio;
	EditText mEditTextDailpad;

	RelativeLayout mIncomingCallAudioInprogress;
	private RelativeLayout mVideoCall;
	private ImageButton mCloseButton, mMuteButton, mVideoCallAudio, mCameraOnOff, mAudioHangOut;
	private ImageButton mInComingAttendAudio, mInComingAttendAudio1, mInCommingAttendVideo,
			mInCommingAttendVideo1, mInCommingCallClose;
	private ImageButton not_answered_mute, not_answered_speaker;
	private TextView mScreenTitle, mContactName;
	private ImageView mContactImage;
	private Button mBtn_Speaker, mBtn_Mic, mBtn_AddCall, mBtn_Dialpad;
	private LinearLayout mDisplaySpace;
	private EarpieceIntentReceiver myReceiver;
	private boolean iceConnected;
	private boolean mIsFrontCam = false;
	private String TAG = VideoCallActivity.class.getSimpleName();
	private SurfaceViewRenderer localRender, remoteRender;
	private PercentFrameLayout localRenderLayout, remoteRenderLayout;
	private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
	/**
	 * mMute is inverted: true means the microphone is live, and a click while true mutes it.
	 * mSpeakerOnVideo starts true, so an outgoing video call uses the loudspeaker unless a wired
	 * headset is in.
	 */
	private Boolean mCameraIsFront = true, mMute = true,
			mCameraIsOn = true, mSpeakerOn = false,
			mSpeakerOnVideo = true, mDialPad = false;
	private MediaClient client;

	private AudioManager mAudioManager;
	private boolean isVideoEnabled = true;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private ImageView mImage_close;
	private RelativeLayout mDtmfDialpad;
	private Ringtone mRingtone;
	private AudioManager.OnAudioFocusChangeListener mFocusChangeListener;
	private PackageManager mPackageManager;
	private int mDuration = 0;
	private LinearLayout mIncomingCallAudioInit;
	private Uri mContactUri;
	/**
	 * Row id returned by the most recent AddCallLog, or -1 before any row is written.
	 */
	private int mLastRowId = -1;
	private String mToContactName = null, mTempName = null, mTempId, toName;
	private String mFromNumber = null, mdevicetype = null, mToNumber = null, mSdp = null, mCallType = null;
	private ContentResolver mResolver;
	private Contact mContactDetails;
	private RecentCallDatabase mCallDatabase;
	private long mTimer = -1;
	private MediaPlayer mPlayer;
	private LinearLayout mOptionsLayout;
	private boolean ismIsCallAnsweredMute = false;
	private RippleBackground rippleBackground;
	private RelativeLayout mIncomingCallAudioOption;
	private boolean toggleCall = true;
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

	/**
	 * Static connection flag. reInvite does nothing while it is false. onCreate sets it true after
	 * registering the listeners, and every hang-up path sets it false before tearing down.
	 */
	public static boolean _isConnected = false;

	public VideoCallActivity() {
	}

	/**
	 * Returns this activity as the SIP callback target while a call screen is live, and null
	 * otherwise.
	 */
	public static SipIntermediator getListener() {
		return mSipListener;
	}

	public static VideoCallActivity getInstance() {
		return mInstance;
	}

	/**
	 * True only when a MediaClient exists and that client reports a peer connection.
	 */
	public boolean IsVidioClientConnectionExist() {
		return client != null && client.IsPeerConnectionExist();
	}

	/**
	 * Only the "video" key is stored; any other key is ignored without a log line.
	 */
	public void SetReinviteBoolData(String key, boolean value) {
		if (key.equals(VIDEO)) {
			Log.i("VideoActivity", "SetReinviteData for incoming call: video ....");
			reIviteVideoEnabled = value;
		}
	}
	/**
	 * Both chronometer texts are overwritten, but the chronometers are not stopped here as they
	 * are in NetworkStateChanged. A running one therefore replaces this text on its next tick.
	 */
	public void SetReconnectingText(){


		mCallDurationVideo.setText("Reconnecting...");
		mCallDurationAudio.setText("Reconnecting...");
	}

	/**
	 * Starts a locally initiated re-invite only when the call is connected and a client exists.
	 * The flags mark it as outgoing and in progress, so the next onCallStateActive keeps the
	 * elapsed time.
	 */
	public void reInvite() {
		if (_isConnected) {
			if (client != null) {
				reInvite_flag = true;
				reInviteInProgress = true;
				reInvite_incoming = false;
				this.client.reInvite();
			}
		}
	}

	/**
	 * Collects the parts of an incoming re-invite one key per call. "CALL_TYPE", "sdp" and "from"
	 * are kept, and any other key is only logged. "sdp" must arrive before IncomingCallReinvite
	 * runs.
	 */
	public void SetReinviteData(String key, String value) {

		if (key.equals("CALL_TYPE")) {
			Log.i("ViedoActivity", "SetReinviteData CALL_TYPE ....");
			reInviteCallType = value;
		} else if (key.equals("sdp")) {
			Log.i("ViedoActivity", "SetReinviteData for incoming call: sdp ....");
			reInviteSdp = value;
		} else if (key.equals("from")) {
			Log.i("ViedoActivity", "SetReinviteData for incoming call: from ....");
			reInviteToNumber = value;
		}
		Log.i("ViedoActivity", "onIncomingCall :" + value);

	}

	/**
	 * Uses the SDP stored by SetReinviteData. The in-progress flags are set even when no SDP was
	 * stored, in which case reinvitewithsdp does nothing.
	 */
	public void IncomingCallReinvite() {
		Log.v("onCallStateActive", "IncomingCallReinvite ....");
		String sdp = reInviteSdp;
		reInvite_incoming = true;
		reInviteInProgress = true;
		reinvitewithsdp(sdp);
	}

	/**
	 * Does nothing when the client or the SDP is null. Otherwise it hands the remote SDP to the
	 * client before telling the client the re-invite is incoming.
	 */
	public void reinvitewithsdp(String sdp) {
		Log.i("ViedoActivity", "reinvitewithsdp ....");
		if (this.client != null && sdp != null) {
			this.client.setReinviteremoteSdp(sdp);
			this.client.setIncomingReinvite();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared first and set true again further down, once the SIP listeners are registered.
		_isConnected = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mToNumber = "";
		// Each flag is a distinct single bit, so adding them gives the same value as OR-ing them.
		// The flags let the call show over the lock screen, turn the screen on and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD +
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON + WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(
				// Hide the nav bar and the status bar
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						// When the nav bar or status bar reappears, they will fade in and out
						// They will stay "partly" translucent.
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// requestWindowFeature has to run before setContentView, so it comes ahead of both
		// super.onCreate and the layout inflation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call_new);
		mCallDurationAudio = (Chronometer) findViewById(R.id.activity_receiving_calls_time);
		mCallDurationAudio.setText("Connected");
		mCallDatabase = new RecentCallDatabase(this);
		// Registers for SIP disconnect, handshake and call-state callbacks, and publishes this
		// instance so the SIP side can reach the screen.
		SofiaCallback.setDisconnectCallBackListener(this);
		SofiaCallback.setHandshakingCallbackListener(this);
		SofiaCallback.setCallStateListener(this);
		mSipListener = this;
		mInstance = this;
		_isConnected = true;
		reInvite_flag = false;
		reInviteInProgress = false;
		// SetTimerForDIsconnectall tears the call down only if this flag has turned false by the
		// time its timer fires.
		MediaClient.callConnecting = true;
		try {
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The proximity wake lock blanks the screen while the phone is held to the ear.
				// disconnectCall releases it.
				mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
				if (null != mWakeLock && !mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mPackageManager = getPackageManager();
			// init and init1 branch on this value, but both branches build the same MediaClient.
			mIsFrontCam = (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.Print(TAG, e.getMessage());
		}
		myReceiver = new EarpieceIntentReceiver();
		// RingTone in Background
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Log.e(" ~ ~ ~ VOL2", "OOOO " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " " + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Each call replaces the previous one, so STREAM_VOICE_CALL, set last, is the stream the
		// activity's volume control follows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setVolumeControlStream(AudioManager.STREAM_RING);
		setVolumeControlStream(AudioManager.STREAM_ALARM);
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		try {
			if (mAudioManager.isBluetoothScoOn()) {
				mAudioManager.setBluetoothScoOn(true);
			}
			// Bluetooth SCO is started only when no wired headset is plugged in and the device
			// reports SCO available off-call.
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			if (!mAudioManager.isWiredHeadsetOn() && mAudioManager.isBluetoothScoAvailableOffCall()) {
				mAudioManager.startBluetoothSco();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		mAudioManager.setSpeakerphoneOn(false);
		mAudioManager.setMicrophoneMute(false);
		mOptionsLayout = (LinearLayout) findViewById(R.id.options_layout);
		not_answered_mute = (ImageButton) findViewById(R.id.activity_not_receiving_calls_mute);
		not_answered_speaker = (ImageButton) findViewById(R.id.activity_not_receiving_calls_speaker);
		mVideoCallAudio = (ImageButton) findViewById(R.id.activity_video_calls_speaker);
		mCameraOnOff = (ImageButton) findViewById(R.id.activity_video_calls_video);
		mIncomingCallAudioOption = (RelativeLayout) findViewById(R.id.activity_video_calls_incoming_call_content);
		mIncomingCallAudioInprogress = (RelativeLayout) findViewById(R.id.activity_receiving_calls_hang_up_mode_relative_layout);
		mAudioHangOut = (ImageButton) findViewById(R.id.activity_vid_calls_hang_up_button);
		mEditTextDailpad=(EditText)findViewById(R.id.text_dialedNumber);
		mBtn_Speaker = (Button) findViewById(R.id.activity_receiving_calls_speaker);
		mBtn_AddCall = (Button) findViewById(R.id.addcalll_button);
		mBtn_Dialpad = (Button) findViewById(R.id.activity_receiving_calls_dialpad);
		mBtn_Mic = (Button) findViewById(R.id.activity_receiving_calls_mute);
		mDtmfDialpad = (RelativeLayout) findViewById(R.id.content_dialpad_root);
		mImage_close = (ImageView) findViewById(R.id.image_close);
		mImage_close.setOnClickListener(this);
		mDisplaySpace = (LinearLayout) findViewById(R.id.activity_video_calls_display);
		mVideoCall = (RelativeLayout) findViewById(R.id.activity_video_calls_on);
		mIncomingCallAudioInit = (LinearLayout) findViewById(R.id.activity_video_incoming_call_linear_layout);
		mScreenTitle = (TextView) findViewById(R.id.activity_video_incoming_call);
		mInComingAttendAudio = (ImageButton) findViewById(R.id.activity_vid_calls_attend_up_button);
		mInComingAttendAudio1 = (ImageButton) findViewById(R.id.activity_video_calls_coming_call_image_view1);
		mInCommingAttendVideo = (ImageButton) findViewById(R.id.activity_video_calls_video_button);
		mInCommingAttendVideo1 = (ImageButton) findViewById(R.id.activity_video_calls_video_button1);
		mInCommingCallClose = (ImageButton) findViewById(R.id.activity_video_calls_hang_up_image_view);
		mCloseButton = (ImageButton) findViewById(R.id.activity_video_calls_hang_up_button);
		mMuteButton = (ImageButton) findViewById(R.id.activity_video_calls_mute);
		mContactImage = (ImageView) findViewById(R.id.contact_image);
		mContactName = (TextView) findViewById(R.id.activity_video_calls_name);
		mContactNameOnCall = (Button_Lota_Heavy) findViewById(R.id.activity_video_calls_name_in_call);
		mCallDurationVideo = (Chronometer) findViewById(R.id.activity_video_calls_time_in_call);
		mCallDurationVideo.setText("Connected");
		localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
		localRender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
		remoteRender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		localRenderLayout = (PercentFrameLayout) findViewById(R.id.local_video_layout);
		remoteRenderLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);
		// Extras default to null, except "video", which defaults to true, and "pstn", which
		// defaults to false.
		if (getIntent() != null) {
			mSdp = getIntent().getStringExtra("sdp");
			mToNumber = getIntent().getStringExtra("to");
			mToContactName = getIntent().getStringExtra("contactName");
			mCallType = getIntent().getStringExtra("CALL_TYPE");
			isVideoEnabled = getIntent().getBooleanExtra("video", true);
			mdevicetype = getIntent().getStringExtra("devicetype");
			mFromNumber = getIntent().getStringExtra("from");
			mPSDN = getIntent().getBooleanExtra("pstn", false);
			toName = getIntent().getStringExtra("toName");
			Log.d(TAG, mToContactName + " mToContactName");
		}
		mResolver = getContentResolver();
		// Strips the double quotes from the caller number and turns null into "". A later "+" +
		// mFromNumber then gives "+" rather than "+null". For example, "\"4412\"" becomes 4412 and
		// is shown as +4412.
		mFromNumber = mFromNumber != null ? mFromNumber.replaceAll("\"", "") : "";
		// The contact is looked up by the toName extra, not by the caller number. mTempId is null
		// when the phone lookup finds no row.
		mTempId = contact_Exists_getname(this, toName);
		try {
			if (null != mTempId) {
				mContactDetails = ContactsManager.getContact(mTempId, mResolver);
				if (mContactDetails != null) {
					mTempName = mContactDetails.getName();
					if (null != mTempName) {
						// A contactName passed in the intent wins over the stored contact's name.
						if (mToContactName != null) {
							mContactName.setText(mToContactName);
							mContactNameOnCall.setText(mToContactName);
						} else {
							mContactName.setText(mTempName);
							mContactNameOnCall.setText(mTempName);
						}
					} else {
						mContactName.setText(mTempName);
						mContactNameOnCall.setText(mTempName);
					}
					mContactUri = mContactDetails.getPhotoUri();
					if (mContactUri != null) {
						mContactImage.setImageURI(mContactUri);
					} else {
						mContactImage.setBackgroundResource(R.drawable.contact_call_image);
					}
				}
				else {
					mContactName.setText("+"+mFromNumber);
					mContactNameOnCall.setText(mFromNumber);
					mContactImage.setBackgroundResource(R.drawable.contact_call_image);
				}
			} else {
				mContactName.setText("+"+mFromNumber);
				mContactNameOnCall.setText(mFromNumber);
				mContactImage.setBackgroundResource(R.drawable.contact_call_image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Initializing UI To accept/Reject the Call
		not_answered_speaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSpeakerOn) {
					mSpeakerOn = true;
					not_answered_speaker.setBackgroundResource(R.drawable.loud_speaker_active);
					mAudioManager.setSpeakerphoneOn(true);
				} else {
					mSpeakerOn = false;
					not_answered_speaker.setBackgroundResource(R.drawable.loud_speaker_inactive);
					mAudioManager.setSpeakerphoneOn(false);
				}
			}
		});
		// Pre-answer mute toggle. Unlike the in-call buttons, it keeps its own flag, where true
		// means muted.
		not_answered_mute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ismIsCallAnsweredMute) {
					ismIsCallAnsweredMute = true;
					not_answered_mute.setBackgroundResource(R.drawable.mute_active_img);
					mAudioManager.setMicrophoneMute(true);
				} else {
					ismIsCallAnsweredMute = false;
					not_answered_mute.setBackgroundResource(R.drawable.mute_inactive_img);
					mAudioManager.setMicrophoneMute(false);
				}
			}
		});
		// Only CALL_TYPE "OUT" takes the outgoing path; any other value, including null, is
		// handled as an incoming call.
		if (mCallType != null && mCallType.equals("OUT")) {
			mInComingAttendAudio.setVisibility(View.GONE);
			mInComingAttendAudio1.setVisibility(View.GONE);
			mInCommingAttendVideo1.setVisibility(View.GONE);
			// With CONNECTING the tune method creates no player, so the caller hears nothing until
			// onOutgoingResponse reports ringing.
			StartCallerTune(CONNECTING);
			mScreenTitle.setText("Outgoing call");
			// For outgoing video, the loudspeaker is used unless a wired headset is present, in
			// which case the speaker flag is cleared. callMode then builds the client and dials.
			if (isVideoEnabled) {
				if (!mAudioManager.isWiredHeadsetOn()) {
					if (mSpeakerOnVideo) {
						mVideoCallAudio.setImageResource(R.drawable.video_speaker_off);
						mAudioManager.setSpeakerphoneOn(true);
					}
				} else {
					mSpeakerOnVideo = false;
					mVideoCallAudio.setImageResource(R.drawable.speaker);
					mAudioManager.setSpeakerphoneOn(false);
				}
				mAudioManager.setMicrophoneMute(false);

				Notification(12, (mTempName == null) ? mFromNumber : mTempName);
				callMode();
			} else {
				// For outgoing audio, the screen switches to the in-progress layout, and init
				// creates the client and dials mToNumber.
				Notification(7, (mTempName == null) ? mFromNumber : mTempName);
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setMicrophoneMute(false);
				mIncomingCallAudioOption.setVisibility(View.GONE);
				mIncomingCallAudioInprogress.setVisibility(View.VISIBLE);
				not_answered_speaker.setVisibility(View.VISIBLE);
				not_answered_mute.setVisibility(View.VISIBLE);
				mCallDurationAudio.setVisibility(View.VISIBLE);
				mSpeakerOn = false;
				try {
					init();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mCallDurationVideo.setText("Calling...");
			mCallDurationAudio.setText("Calling...");
			// For PSTN calls, the same status text is set again and the microphone is unmuted.
			if(mPSDN) {
				Log.e("onOutgoingResponse", "It's ringing");
				mCallDurationVideo.setText("Calling...");
				mCallDurationAudio.setText("Calling...");
				mAudioManager.setMicrophoneMute(false);
			}
		} else {
			// Incoming calls show the stored contact name, or else the raw number without the "+"
			// prefix used above.
			if (mTempName != null) {
				mContactName.setText(mTempName);
				mContactNameOnCall.setText(mTempName);
			} else {
				mContactName.setText(mFromNumber);
				mContactNameOnCall.setText(mFromNumber);
			}
			mInCommingAttendVideo1.setVisibility(View.VISIBLE);
			mScreenTitle.setText("Incoming call");
			mInComingAttendAudio.setVisibility(View.VISIBLE);
			not_answered_mute.setVisibility(View.GONE);
			not_answered_speaker.setVisibility(View.GONE);
			// For incoming audio, init1 creates the client and answers mSdp at once. The user's
			// choice is signalled later through sendCallAcceptance.
			if (!isVideoEnabled) {
				init1();
				mInCommingAttendVideo.setVisibility(View.GONE);
				mAudioManager.setMicrophoneMute(false);
				Notification(11, (mTempName == null) ? mFromNumber : mTempName);
			} else {
				// Incoming video needs CAMERA. Without it, setup is deferred to
				// onRequestPermissionsResult, which runs the same four steps once the permission
				// is granted.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {

					// Permission is not granted

					ActivityCompat.requestPermissions(this,

							new String[]{Manifest.permission.CAMERA},

							MY_PERMISSIONS_REQUEST_CAMERA);

				}
				else {
					incomingCallMode();
					mCallDurationVideo.setVisibility(View.VISIBLE);
					mAudioManager.setMicrophoneMute(false);
					mCallDurationVideo.setText("Incoming Call");
					Notification(8, (mTempName == null) ? mFromNumber : mTempName);
				}
			}
			// The ringtone plays for every incoming call, whatever the camera permission outcome.
			PlayRingTone();
		}

		// If CALL_PHONE is not yet granted, onCreate returns here. The click listeners are then
		// wired only when onRequestPermissionsResult sees every requested permission granted, and
		// the ripple animation never starts.
		if (!mayRequestCall()) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
			return;
		}
		setOnClickListener();

		rippleBackground=(RippleBackground)findViewById(R.id.content);
		ImageView imageView=(ImageView)findViewById(R.id.contact_image);
		rippleBackground.startRippleAnimation();
	}

	/**
	 * Saves an Account built from AppPreferences, starts SIPService, and records in preferences
	 * that SIP was started.
	 */
	public void startSIPService(){
		Account mAccount = setUpAccount();
		Log.d(TAG, "numberVoucher .getMobileNumber()  " + AppPreferences.instance().getMobileNumber());
		new SipPreference(this).saveAccount(mAccount);
		Intent startService = new Intent(this, SIPService.class);
		this.startService(startService);
		AppPreferences.instance().setIsSIPStarted(true);
	}

	/**
	 * The username comes from the account id, while the caller ID and chat user both use the
	 * stored mobile number.
	 */
	private Account setUpAccount() {
		Account account = new Account();
		Log.d(TAG, "account.setUsername   " + AppPreferences.instance().getLoginMssIdn());
		Log.d(TAG, "account.setPassword");
		account.setUsername(AppPreferences.instance().getAccountId());
		account.setPassword(AppPreferences.instance().getSipPassword());
		account.setCallerID(AppPreferences.instance().getMobileNumber());
		account.setChatUser(AppPreferences.instance().getMobileNumber());
		account.setTlsOrNonTls(tlsString);
		account.setDynamicDomian(dynamicString);
		return account;
	}



	/**
	 * Most buttons are routed to onClick, which switches on the view id. The answer and hang-up
	 * buttons get their own listeners below.
	 */
	private void setOnClickListener() {
		mBtn_Speaker.setOnClickListener(this);
		mBtn_AddCall.setOnClickListener(this);
		mBtn_Dialpad.setOnClickListener(this);
		mBtn_Mic.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		mMuteButton.setOnClickListener(this);
		mVideoCallAudio.setOnClickListener(this);
		mCameraOnOff.setOnClickListener(this);
		// Answers with the main button. A video call is accepted through acceptVideoCall when a
		// client exists, or else callMode creates one. An audio call stops the ringtone, switches
		// to the in-progress layout and sends acceptance 0.
		mInComingAttendAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVideoEnabled) {
					mIsCallAnswered = true;
					if (Singleton.getInstance().getSipNDK() != null) {
						if (!isVideoEnabled) {
							mIncomingCallAudioInit.setVisibility(View.GONE);
							mVideoCall.setVisibility(View.VISIBLE);
							Log.d(TAG, "incoming call audio on click mInComingAttendAudio isVideoEnabled");
						}
						Log.d(TAG, "incoming call audio on click mInComingAttendAudio not isVideoEnabled");
						if (client != null) {
							acceptVideoCall(v);
						} else {
							callMode();
						}
					}
				} else {
					mIsCallAnswered = true;
					mCallDurationAudio.setVisibility(View.VISIBLE);
					if (mRingtone != null && mRingtone.isPlaying()) {
						mRingtone.stop();
					}
					mInComingAttendAudio.setVisibility(View.GONE);
					mIncomingCallAudioOption.setVisibility(View.GONE);
					mIncomingCallAudioInprogress.setVisibility(View.VISIBLE);
					Log.d(TAG, "incoming call audio on click mInComingAttendAudio btn");

					if (client != null) {
						// sendCallAcceptance runs on a new worker thread rather than the UI
						// thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								client.sendCallAcceptance(0);
							}
						}).start();
					} else {
						Log.v(TAG, "Media Client Null - - - 1");
					}
					mAudioManager.setSpeakerphoneOn(false);
				}
			}
		});
		// The alternate answer button. For a video call it drops the video layout, shows the audio
		// in-progress layout and sends acceptance 0. For an audio call it waits for the client and
		// sends acceptance 1.
		mInComingAttendAudio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVideoEnabled) {
					mVideoCall.setVisibility(View.GONE);
					mIncomingCallAudioOption.setVisibility(View.GONE);
					mInComingAttendAudio1.setVisibility(View.GONE);
					mInCommingAttendVideo1.setVisibility(View.GONE);
					mIncomingCallAudioInprogress.setVisibility(View.VISIBLE);
					mCallDurationAudio.setVisibility(View.VISIBLE);
					if (mRingtone != null && mRingtone.isPlaying()) {
						mRingtone.stop();
					}
					mAudioManager.setSpeakerphoneOn(false);
					Log.d(TAG, "incoming call audio on click mInComingAttendAudio1 this is isVideoEnabled");

					mIncomingCallAudioInit.setVisibility(View.VISIBLE);
					if (Singleton.getInstance().getSipNDK() != null) {
						if (client != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {

									client.sendCallAcceptance(0);

								}
							}).start();
						} else {
							Log.v(TAG, "Media Client Null - - - 2");
						}
					}
				} else {
					if (mRingtone != null && mRingtone.isPlaying()) {
						mRingtone.stop();
					}
					mAudioManager.setSpeakerphoneOn(false);
					Log.d(TAG, "incoming call audio on click mInComingAttendAudio1 btn");
					mInComingAttendAudio1.setVisibility(View.GONE);
					mIncomingCallAudioOption.setVisibility(View.GONE);
					mIncomingCallAudioInprogress.setVisibility(View.VISIBLE);
					mCallDurationAudio.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Keeps looping until the UI-thread setup has assigned client, then
							// falls through to send the acceptance.
							while (null == client) {
								Log.e(TAG, "MediaClient object waiting to create");
							}

							if (client != null) {
								client.sendCallAcceptance(1);
							} else {
								Log.v(TAG, "Media Client Null - - - 3");
							}
						}
					}).start();
				}
			}
		});
		// Rejects the incoming call from the ringing screen and sends the SIP disconnect.
		mInCommingCallClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_isConnected = false;
				disconnectCall(true);
			}
		});
		// Pressing hang-up before answering marks the call as rejected, so onDestroy writes no
		// missed-call row for an incoming video call.
		mAudioHangOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_isConnected = false;
				if (!mIsCallAnswered) {
					mIsCallRejected = true;
				}
				disconnectCall(true);
			}
		});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (null != mRingtone && mRingtone.isPlaying()) {
					mRingtone.stop();
				}
				try {
					if (String.valueOf(mCallDurationVideo.getText()).trim().length() == 5) {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
								AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (null != mRingtone && mRingtone.isPlaying()) {
					mRingtone.stop();
				}
				try {
					if (String.valueOf(mCallDurationVideo.getText()).trim().length() == 5) {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
								AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case KeyEvent.KEYCODE_POWER:
				if (null != mRingtone && mRingtone.isPlaying()) {
					mRingtone.stop();
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Builds the MediaClient with this activity as media listener, enables stats, marks the call
	 * active, and binds both renderers to the client's EGL context. Only the remote renderer
	 * reports frame events back here. Unlike init, this leaves the ringtone playing and checks
	 * mToNumber for null.
	 */
	private void init1() {
		Point displaySize = new Point();
		getWindowManager().getDefaultDisplay().getSize(displaySize);
		PeerConnectionParameters params = new PeerConnectionParameters(
				isVideoEnabled, false, HD_VIDEO_WIDTH, HD_VIDEO_HEIGHT, 30, 1,
				VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);
		if (mIsFrontCam) {
			client = new MediaClient(this, params, this, mPSDN, mdevicetype);
		} else {
			client = new MediaClient(this, params, this, mPSDN, mdevicetype);
		}
		client.setStatsListener(this);
		client.setIsStats(true);
		client.setCallActive(true);
		localRender.init(client.getEglBaseContext(), null);
		remoteRender.init(client.getEglBaseContext(), this);
		localRender.setZOrderMediaOverlay(true);
		// With an offered SDP the call is answered. Otherwise the number is dialled after a
		// leading "00" is dropped, so "0044123" becomes "44123".
		if (mSdp != null) {
			answerCall(mSdp);
		} else {
			Log.e(TAG, "To:" + mToNumber);
			if (mToNumber != null && mToNumber.startsWith("00")) {
				mToNumber = mToNumber.substring(2);
			}
			Log.e(TAG, "To: New " + mToNumber);
			client.callToNumber(mToNumber);
		}
	}

	/**
	 * Same setup as init1, except that the ringtone is stopped first. Dialling requires a non-null
	 * mToNumber whenever mSdp is null.
	 */
	private void init() {
		if (null != mRingtone && mRingtone.isPlaying()) {
			mRingtone.stop();
		}
		Point displaySize = new Point();
		getWindowManager().getDefaultDisplay().getSize(displaySize);
		PeerConnectionParameters params = new PeerConnectionParameters(
				isVideoEnabled, false, HD_VIDEO_WIDTH, HD_VIDEO_HEIGHT, 30, 1,
				VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);
		if (mIsFrontCam) {
			client = new MediaClient(this, params, this, mPSDN, mdevicetype);
		} else {
			client = new MediaClient(this, params, this, mPSDN, mdevicetype);
		}
		client.setStatsListener(this);
		client.setIsStats(true);
		client.setCallActive(true);
		localRender.init(client.getEglBaseContext(), null);
		remoteRender.init(client.getEglBaseContext(), this);
		localRender.setZOrderMediaOverlay(true);
		if (mSdp != null) {
			answerCall(mSdp);
		} else {
			Log.e(TAG, "To:" + mToNumber);
			if (mToNumber.startsWith("00")) {
				mToNumber = mToNumber.substring(2);
			}
			Log.e(TAG, "To: New " + mToNumber);
			client.callToNumber(mToNumber);
		}
	}

	/**
	 * Positions the views by ICE state. The remote view is always full screen and not mirrored.
	 * The local view is mirrored and becomes a small corner box once ICE has connected.
	 */
	private void updateVideoView() {
		remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
		remoteRender.setMirror(false);
		Log.d(TAG, remoteRender.getRotation() + " " + remoteRender.getRotationX() + " " + remoteRender.getRotationY());
		if (iceConnected) {
			localRenderLayout.setPosition(
					LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
			localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		} else {
			localRenderLayout.setPosition(
					LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
			localRender.setScalingType(scalingType);
		}
		localRender.setMirror(true);
		localRender.requestLayout();
		remoteRender.requestLayout();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_receiving_calls_mute:
				if (mMute) {
					mMute = false;
					mBtn_Mic.setBackgroundResource(R.drawable.mute_active_img);
					mAudioManager.setMicrophoneMute(true);
				} else {
					mMute = true;
					mBtn_Mic.setBackgroundResource(R.drawable.mute_inactive_img);
					mAudioManager.setMicrophoneMute(false);
				}
				break;

			case R.id.activity_receiving_calls_speaker:
				if (!mSpeakerOn) {
					mSpeakerOn = true;
					mBtn_Speaker.setBackgroundResource(R.drawable.loud_speaker_active);
					mAudioManager.setSpeakerphoneOn(true);
				} else {
					mSpeakerOn = false;
					mBtn_Speaker.setBackgroundResource(R.drawable.loud_speaker_inactive);
					mAudioManager.setSpeakerphoneOn(false);
				}
				break;

			case R.id.activity_video_calls_hang_up_button:
				_isConnected = false;
				disconnectCall(true);
				break;
			case R.id.activity_video_calls_mute:
				if (mMute) {
					mMute = false;
					mMuteButton.setImageDrawable(ResourcesCompat.
							getDrawable(getResources(), R.drawable.video_mute_off, null));
					mAudioManager.setMicrophoneMute(true);

				} else {
					mMute = true;
					mMuteButton.setImageDrawable(ResourcesCompat
							.getDrawable(getResources(), R.drawable.mute, null));
					mAudioManager.setMicrophoneMute(false);

				}
				break;
			case R.id.activity_video_calls_speaker:
				if (!mSpeakerOnVideo) {
					mSpeakerOnVideo = true;
					mVideoCallAudio.setImageResource(R.drawable.video_speaker_off);
					mAudioManager.setSpeakerphoneOn(true);
				} else {
					mSpeakerOnVideo = false;
					mVideoCallAudio.setImageResource(R.drawable.speaker);
					mAudioManager.setSpeakerphoneOn(false);
				}
				break;

			case R.id.activity_video_calls_video:
				if (mCameraIsOn) {
					mCameraIsOn = false;
					mCameraOnOff.setImageDrawable(ResourcesCompat.
							getDrawable(getResources(), R.mipmap.ic_launcher, null));
					if (client != null) {
						client.stopCamera();
					}
					// A width and height of 0 collapse the local preview while the camera is off.
					VideoRendererGui.update(localRender, 0, 0, 0, 0, scalingType, false);
				} else {
					mCameraIsOn = true;
					mCameraOnOff.setImageDrawable(ResourcesCompat
							.getDrawable(getResources(), R.mipmap.ic_launcher, null));
					if (client != null) {
						client.restartCamera();
					}
					VideoRendererGui.update(localRender, LOCAL_X_CONNECTED,
							LOCAL_Y_CONNECTED, 23,
							23, scalingType, false);
				}
				break;
			case R.id.activity_receiving_calls_dialpad:
				mDtmfDialpad.setVisibility(View.VISIBLE);
				mDialPad = true;
				break;
			case R.id.image_close:
				// Closing the dialpad restores the video layout for video calls or the audio
				// layout otherwise.
				mDtmfDialpad.setVisibility(View.GONE);
				mDialPad = false;
				mBtn_Dialpad.setBackgroundResource(R.mipmap.ic_launcher);
				if (isVideoEnabled) {
					mVideoCall.setVisibility(View.VISIBLE);
				} else {
					mIncomingCallAudioInit.setVisibility(View.VISIBLE);
				}
				break;
        }
	}

	/**
	 * Shows the video layout, looks up the renderer views again, and answers or dials through
	 * init1. Any exception from init1 reaches the caller.
	 */
	public void incomingCallMode() {
		mIncomingCallAudioInit.setVisibility(View.GONE);
		mVideoCall.setVisibility(View.VISIBLE);
		localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
		remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
		localRenderLayout = (PercentFrameLayout) findViewById(R.id.local_video_layout);
		remoteRenderLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);
		init1();
	}

	/**
	 * Same as incomingCallMode, but it goes through init, which stops the ringtone, and it catches
	 * and logs any exception from setup.
	 */
	public void callMode() {
		mIncomingCallAudioInit.setVisibility(View.GONE);
		mVideoCall.setVisibility(View.VISIBLE);
		localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
		remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);
		localRenderLayout = (PercentFrameLayout) findViewById(R.id.local_video_layout);
		remoteRenderLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);

		try {
			init();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a player that is actually playing is stopped, released and cleared. A player that
	 * exists but is not playing is kept, and StartCallerTune then returns early.
	 */
	private void StopCallerTune() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays one ringback loop at a time on the voice-call stream. setVolume(0, 0.1f) sets the left
	 * channel silent and the right channel to 0.1. Any failure is logged and leaves the tune off.
	 */
	private void StartCallerTune(int i) {
		try {
			if (mPlayer != null) {
				return;
			}
			Resources r = getResources();
			AssetFileDescriptor afd = null;
			if (i == RINGING) {
				afd = r.openRawResourceFd(R.raw.ringbacktone);
			}
			// No tune for other states; leave mPlayer unset so the ringback can start later
			if (afd == null) {
				return;
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.prepare();
			mPlayer.setVolume(0, 0.1f);
			mPlayer.setLooping(true);
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks notification-policy access first, then requests transient audio focus on
	 * STREAM_SYSTEM. The default ringtone plays on the loudspeaker only if focus is granted. The
	 * listener is kept so disconnectCall can abandon the focus.
	 */
	private void PlayRingTone() {

		AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
			}
		};


		checkPermissionForN();
		mFocusChangeListener = afChangeListener;
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Request audio focus for playback
		int result = am.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_SYSTEM,
				// Request transient focus.
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// Sets STREAM_SYSTEM to its own current volume, so the level does not change.
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, am.
				getStreamVolume(AudioManager.STREAM_SYSTEM), 0);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.e("Audio focus", "Request granted");
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

				Logger.debug("RingtoneUri", notification + "");

				mRingtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
				mRingtone.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
			am.setSpeakerphoneOn(true);
		}

	}

	/**
	 * On API 24 and later, opens the notification-policy access settings screen when access is not
	 * granted. The ringtone path continues without waiting for the user.
	 */
	private void checkPermissionForN() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Log.i("Nougat 7 Version ", "solved");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			if (!notificationManager.isNotificationPolicyAccessGranted()) {
				Log.i("Nougat Version ", "solved");
				Intent intent = new Intent(android.provider.Settings
						.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				startActivity(intent);
			}
		}
	}

	/**
	 * Switches to the in-call controls and starts both chronometers. A fresh start sets the base
	 * to now - 1000, so the display begins at 00:01.
	 */
	private void StartTimer() {
		Log.e(TAG, "Timer started");
		try {
			mOptionsLayout.setVisibility(View.VISIBLE);
			not_answered_mute.setVisibility(View.GONE);
			not_answered_speaker.setVisibility(View.GONE);
			mMuteButton.setVisibility(View.GONE);
			rippleBackground.stopRippleAnimation();
			rippleBackground.setEnabled(false);
			if(!reInviteInProgress) {
				mCallDurationVideo.setBase(SystemClock.elapsedRealtime() - 1000);
				mCallDurationAudio.setBase(SystemClock.elapsedRealtime() - 1000);
				Log.d("systemclock", " "+(SystemClock.elapsedRealtime() - 1000));
			}
			else {
				// During a re-invite, offset = base - now is the negative elapsed time, and the
				// new base is now + offset - 1000, one second earlier. For example, base 10000 and
				// now 70000 give offset -60000 and a new base of 9000, so the display reads 01:01.
				long timetostart =  mCallDurationVideo.getBase() - SystemClock.elapsedRealtime();
				mCallDurationVideo.setBase(SystemClock.elapsedRealtime() + timetostart - 1000);
				long timetostartfromsystemclock =  mCallDurationAudio.getBase() - SystemClock.elapsedRealtime();
				mCallDurationAudio.setBase(SystemClock.elapsedRealtime() + timetostartfromsystemclock - 1000);
				Log.d("systemclock timestopped", " " + timetostartfromsystemclock);
			}
			mCallDurationVideo.start();
			mCallDurationAudio.start();
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * After 35000 ms, the call is torn down and the screen finished if MediaClient.callConnecting
	 * is false by then. The Handler binds to the calling thread's Looper, so this must be called
	 * from a thread that has one.
	 */
	public void SetTimerForDIsconnectall() {
		Log.d("network reciever", "call disconnected timer handler");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Log.d("network reciever", "call disconnected no response " + MediaClient.callConnecting);
				if (!MediaClient.callConnecting) {
					Log.d("call disconect", "call disconnected no response " + MediaClient.callConnecting);
					disconnectCallManual();
					finish();
				}
			}
		}, 35000);
	}

	/**
	 * Requires client to be set; it is called only from init and init1 after the client is built.
	 */
	public void answerCall(String sdp) {
		client.answerCall(sdp);
	}

	/**
	 * Switches the SIP stack out of sleep mode when no MainActivity is alive. The SIP disconnect
	 * is sent only when isConnected is true. The method then tears down the media client,
	 * notification, ringtone, audio focus and wake lock. On a repeat call, client is already null,
	 * so that step is skipped.
	 */
	public void disconnectCall(boolean isConnected) {
		if (MainActivity.getInstance() == null && Singleton.getInstance().getSipNDK() != null) {
			Log.d("Sipservice", " ~ ~ ~ onStop ~ ~ ~ Sip Status Changed  ");
			Singleton.getInstance().getSipNDK().appSleepModeEnabled(false);
		}
		try {
			StopCallerTune();
			//disconnects from the remote side when isConnected is true
			if (isConnected) {
				if (Singleton.getInstance().getSipNDK() != null) {
					Singleton.getInstance().getSipNDK().disConnectCall();
					Log.v("disconnectCall", "sip call disconnect");
				}
			}
			if (client != null) {
				Log.v("disconnectCall", "Callient not NULL , so Destroy");
				client.setCallActive(false);
				client.onDestroy();
				client = null;
			}
			RemoveNotification_Call();
			if (mRingtone != null && mRingtone.isPlaying()) {
				mRingtone.stop();
			}
			if (mFocusChangeListener != null) {
				mAudioManager.abandonAudioFocus(mFocusChangeListener);
				mFocusChangeListener = null;
			}
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			// finish() does not return early, so the re-invite flags below are still reset.
			finish();
			Log.d("disconnectCall", "Videocall Finished");
			reInvite_incoming = false;
			reInvite_flag = false;
			reInviteInProgress = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallDisconnect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("Video call dis", "Call disconnected through on calldisconnect()");
							_isConnected = false;
							disconnectCall(true);
						}
					}, 1700);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStatusChanged(final String newStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newStatus.equals("DISCONNECTED");
			}
		});
	}

	@Override
	public void onLocalStream(MediaStream localStream) {
		if (isVideoEnabled && !localStream.videoTracks.isEmpty()) {
			localStream.videoTracks.get(0).addRenderer(new VideoRenderer(localRender));
		}
	}

	@Override
	public void onAddRemoteStream(MediaStream remoteStream) {
		if (isVideoEnabled) {
			if (remoteStream.videoTracks == null || remoteStream.videoTracks.size() <= 0)
				return;
			remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
		}
	}

	@Override
	public void onRemoveRemoteStream() {
		if (isVideoEnabled) {
		}
		Log.i("remotestrean", "on removeremotestream called");
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onIceCandidateConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iceConnected = true;
				updateVideoView();
			}
		});
	}

	@Override
	public void onOutgoingResponse(final int response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (response == SipResponse.RINGING) {
					StopCallerTune();
					Log.e("onOutgoingResponse", "It's ringing");
					mCallDurationVideo.setText("Ringing...");
					mCallDurationAudio.setText("Ringing...");
					if (!mPSDN) {
						StartCallerTune(RINGING);
					}
				} else if (response == SipResponse.NOT_AVAILABLE) {
					Log.e("onOutgoingResponse", "It's Not available");
					StopCallerTune();
					disconnectCallManual();
				} else if (response == SipResponse.USER_BUSY) {
					Log.e("onOutgoingResponse", "User Busy");
					mCallDurationVideo.setText("User Busy...");
					mCallDurationAudio.setText("User Busy...");
					StopCallerTune();
					disconnectCallManual();
				}
			}
		});
	}

	@Override
	public void onCallSetupError(Boolean error) {
		if (!error) {
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(VideoCallActivity.this);
					mDialogBuilder.setCancelable(false);
					mDialogBuilder.setTitle(getResources().getString(R.string.alert))
							.setMessage(getResources().getString(R.string.network_error));
					mDialogBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@TargetApi(Build.VERSION_CODES.M)
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					AlertDialog mDialog = mDialogBuilder.create();
					mDialog.show();
				}
			});
		}
	}

	/**
	 * java.util.Timer runs the task on its own background thread after 500 ms, so disconnectCall
	 * then runs off the UI thread.
	 */
	private void disconnectCallManual() {
		try {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						_isConnected = false;
						disconnectCall(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHandshakeCall(String sdp) {
		Log.e("onHandshakeCall", "It's connected - OnVideoCall Activity");
		for (String line : sdp.split("\n")) {
			Log.e(TAG + "sdp line", line);
		}
	}

	@Override
	public void onCallStateActive() {
		Log.v("onCallStateActive", "onCallStateActive");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					StopCallerTune();
					StartTimer();
					if (mAudioManager.isSpeakerphoneOn()) {
						mSpeakerOn = true;
						mBtn_Speaker.setBackgroundResource(R.drawable.loud_speaker_active);
					}
					if (isVideoEnabled) {
						Notification(9, (mTempName != null) ? mTempName : mFromNumber);
					} else {
						Notification(10, (mTempName != null) ? mTempName : mFromNumber);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFirstFrameRendered() {

	}
	@Override
	public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
		Log.d(TAG, videoWidth + "" + videoHeight + "" + rotation);
		if (rotation == 90 || rotation == 270) {
			remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		} else {
			remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(myReceiver);
		try {
			if (client != null) {
				client.onPause();
			}
			if (SIPService.isReady() && null != SIPService.getmInstance()) {
			}
			mDialPad = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.closeKeyBoard(VideoCallActivity.this, getCurrentFocus());
		SIPManager.reInviteFlag = false;
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(myReceiver, filter);
		try {
			if (client != null) {
				client.onResume();
			}
			RemoveNotification_Call();
			Log.v(TAG, "~~~~~~~~~~~~~ DTMF STATUS ~~~~~~~~~~~onResume");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPeerConnectionStatsReady(StatsReport[] reports) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSipListener = null;
		mInstance = null;
		try {
			if (client != null) {
				client.setCallActive(false);
				client.onDestroy();
			}
			if (localRender != null) {
				localRender.release();
				localRender = null;
			}
			if (remoteRender != null) {
				remoteRender.release();
				remoteRender = null;
			}
			RemoveNotification_Call();
			_isConnected = false;
			disconnectCall(true);
			client = null;
			mDialPad = false;
			reInvite_incoming = false;
			reInvite_flag = false;
			reInviteInProgress = false;

			String videoCallDuration = (String) mCallDurationVideo.getText();
			String audioCallDuration = (String) mCallDurationAudio.getText();
			Logger.debug("videoCallDuration", videoCallDuration);
			Logger.debug("audioCallDuration", audioCallDuration);

			// Outgoing calls, with CALL_TYPE "OUT" or null, are always logged as outgoing, using
			// the audio or video chronometer text to match the call type.
			if (mCallType == null || mCallType.equals("OUT")) {
				if (!isVideoEnabled) {
					CallLogs(mFromNumber, mToNumber, OUTGOING_CALL, mPSDN, mContactDetails != null ? mContactDetails.getID() : "",
							AUDIO, !(audioCallDuration.contains(":")) ? "00:00" : audioCallDuration);
				} else {
					CallLogs(mFromNumber, mToNumber, OUTGOING_CALL, mPSDN, mContactDetails != null ? mContactDetails.getID() : "",
							VIDEO, !(videoCallDuration.contains(":")) ? "00:00" : videoCallDuration);
				}
			} else {
				// For incoming audio, any call that was answered or rejected is logged as
				// incoming. A call with neither flag is logged as missed, raises the badge count
				// by one and posts a missed-call notification.
				if (!isVideoEnabled) {
					if (!mIsCallAnswered && !mIsCallRejected) {
						if (!mIsCallAnswered && !mIsCallRejected) {
							AppPreferences.instance().saveNotificationCount(AppPreferences.instance().getNotificationCount() + 1);
							ShortcutBadger.applyCount(this, AppPreferences.instance().getNotificationCount());
							CallLogs(mFromNumber, "", MISSED_CALL, false, mContactDetails != null ? mContactDetails.getID() : "",
									AUDIO, (!(audioCallDuration.contains(":"))) ? "00:00" : audioCallDuration);
							if (mContactDetails != null) {
								showNotification(mContactDetails.getName());
							} else {
								showNotification(mFromNumber);
							}
						}
					} else {
						CallLogs(mFromNumber, "", INCOMING_CALL, false, mContactDetails != null ? mContactDetails.getID() : "",
								AUDIO, (!(audioCallDuration.contains(":"))) ? "00:00" : audioCallDuration);
					}
				} else {
					// For incoming video, an answered call is logged as incoming. A call that was
					// neither answered nor rejected is missed, and a rejected one gets no row.
					if (mIsCallAnswered) {
						CallLogs(mFromNumber, "", INCOMING_CALL, false, mContactDetails != null ? mContactDetails.getID() : "",
								VIDEO, (!videoCallDuration.contains(":") ? "00:00" : videoCallDuration));
					} else if (!mIsCallAnswered && !mIsCallRejected) {
						AppPreferences.instance().saveNotificationCount(AppPreferences.instance().getNotificationCount() + 1);
						ShortcutBadger.applyCount(this, AppPreferences.instance().getNotificationCount());
						CallLogs(mFromNumber, "", MISSED_CALL, false, mContactDetails != null ? mContactDetails.getID() : "",
								VIDEO, (!videoCallDuration.contains(":") ? "00:00" : videoCallDuration));
						if (mContactDetails != null) {
							showNotification(mContactDetails.getName());
						} else {
							showNotification(mFromNumber);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Refreshes the recent-calls list, if it is showing, so the new row appears.
		if (RecentCallsFragment.mInstance != null) {
			RecentCallsFragment.mInstance.RefreshList();
		}
		mInstance = null;
	}

	/**
	 * The parameter shadows the field of the same name. The text comes from the argument, which
	 * may be a contact name rather than a number.
	 */
	private void showNotification(String mFromNumber) {
		SIPManager.NotifyOfferMessages(VideoCallActivity.this, "Missed call: " + mFromNumber);
	}

	/**
	 * When a headset is reported, speaker routing is turned off. The video flag is checked first,
	 * so at most one of the two flags is cleared per event.
	 */
	public void handleEarpieceEvent(Boolean isConnectedtoPC) {
		if (isConnectedtoPC) {
			if (mSpeakerOn || mSpeakerOnVideo) {
				Log.v(TAG, "~~~~~~~~~~~~~ Earpiece Inserted ~~~~~~~~~~~");
				if (mSpeakerOnVideo) {
					mSpeakerOnVideo = false;
					mAudioManager.setSpeakerphoneOn(false);
				} else if (mSpeakerOn) {
					mSpeakerOn = false;
					mBtn_Speaker.setBackgroundResource(R.drawable.loud_speaker_inactive);
					mAudioManager.setSpeakerphoneOn(false);
					Log.d(TAG, "Speaker is turned OFF");
				}
			} else {
				Log.v(TAG, "~~~~~~~~~~~~~ Earpiece Inserted, but mSpeakerOn / mSpeakerOnVideo is false ~~~~~~~~~~~");
			}
		}
	}

	/**
	 * Only records the state and the display name in fields; no notification is posted here.
	 */
	private void Notification(int state, String from) {
		Notification_state = state;
		Notification__from = from;
	}

	/**
	 * Delegates to SIPService only when the service is ready and its instance exists.
	 */
	private void RemoveNotification_Call() {
		if (SIPService.isReady() && null != SIPService.getmInstance()) {
			SIPService.getmInstance().RemoveNotification_Call();
		}

	}

	/**
	 * Shows a toast, removes the call notification, and freezes both chronometers on
	 * "Reconnecting...".
	 */
	public void NetworkStateChanged(boolean isNetworkFound, String reason) {
		Logger.ShowToast(isNetworkFound + " - " + reason);
		RemoveNotification_Call();
		mCallDurationVideo.stop();
		mCallDurationVideo.setText("Reconnecting...");
		mCallDurationAudio.stop();
		mCallDurationAudio.setText("Reconnecting...");
	}

	/**
	 * isJungo is "true" for non-PSTN calls. The caller always gets a "+" prefix. The callee gets
	 * one unless the call is PSTN, so an incoming call with to "" is stored as "+". Durations
	 * without ":" become "00:00"; for example, "Ringing..." becomes 00:00.
	 */
	public void CallLogs(String from, String to, String type, boolean isPSDN, String id, String callsubtype, String duration) {
		String isJungo;
		if (isPSDN) {
			isJungo = "false";
		} else {
			isJungo = "true";
		}

		if (!(duration.contains(":"))) {
			duration = "00:00";
		}

		mLastRowId = mCallDatabase.AddCallLog(new RecentModel("id", "", "+" + from, id, isJungo, isPSDN ? "" : "+" + to,
				type, callsubtype, mCallDatabase.GetCurrentDateTime(),
				duration, 0, NetworkDetailsProvider.instance().getNetworkTypeVerbose()));
		Logger.Print(TAG + " - - mLast Row Id", String.valueOf(mLastRowId) + " mFromNumber " + from + " mToNumber "+to);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CALL) {
			int grantCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					grantCount++;
				}
			}
			if (grantResults.length == grantCount) {
				setOnClickListener();
			} else {
				mayRequestCall();
			}
		} else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				incomingCallMode();
				mCallDurationVideo.setVisibility(View.VISIBLE);
				mAudioManager.setMicrophoneMute(false);
				mCallDurationVideo.setText("Incoming Call");
				Notification(8, (mTempName == null) ? mFromNumber : mTempName);
			}
		}
	}

	/**
	 * Always true below API 23. Otherwise it returns true only when CALL_PHONE is granted. When it
	 * is not, it returns false and first shows a rationale dialog if the system says one is due
	 * for RECORD_AUDIO or CALL_PHONE.
	 */
	private boolean mayRequestCall() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		checkSelfPermission(Manifest.permission.RECORD_AUDIO);
		String[] permissions = new String[]{Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE};
		int mCallPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
		StringBuffer strings = new StringBuffer();
		List<String> callrequestList = new ArrayList<String>();
		if (mCallPhone != PackageManager.PERMISSION_GRANTED) {
			callrequestList.add(Manifest.permission.CALL_PHONE);
			strings.append("Call Phone,");
		}

		if (!callrequestList.isEmpty()) {

			if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
					|| shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
				final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
				mDialogBuilder.setCancelable(false);
				mDialogBuilder.setTitle(getResources().getString(R.string.permission_rationale_title))
						.setMessage(getResources().getString(R.string.permission_rationale_call));
				mDialogBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog mDialog = mDialogBuilder.create();
				mDialog.show();
				return false;
			}
		} else {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	public void acceptVideoCall(View view) {
		Log.i(TAG, "Inside acceptVideoCall()");
		mIsCallAnswered = true;

		if (Singleton.getInstance().getSipNDK() != null) {
			mInComingAttendAudio1.setVisibility(View.GONE);
			mInCommingAttendVideo1.setVisibility(View.GONE);
			mCallDurationVideo.setVisibility(View.VISIBLE);
			if (mRingtone != null && mRingtone.isPlaying()) {
				mRingtone.stop();
			}
			if (mSpeakerOnVideo) {
				mVideoCallAudio.setBackgroundResource(R.drawable.speaker);
				mAudioManager.setSpeakerphoneOn(true);

			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					while (null == client) {
						Log.e(TAG, "MediaClient object waiting to create");
					}
					if (client != null) {
						client.sendCallAcceptance(1);
					} else {
						Log.v(TAG, "Media Client Null - - - 4");
					}
				}
			}).start();

		}
	}

	/**
	 * Each dialpad handler only appends its character to the text field; none of them sends
	 * anything over the call.
	 */
	public void clickOne(View view) {
		mEditTextDailpad.append("1");
	}
	public void clickTwo(View view) {
		mEditTextDailpad.append("2");
	}
	public void clickThree(View view) {
		mEditTextDailpad.append("3");
	}
	public void clickFour(View view) {
		mEditTextDailpad.append("4");
	}
	public void clickFive(View view) {
		mEditTextDailpad.append("5");
	}
	public void clickSix(View view) {
		mEditTextDailpad.append("6");
	}
	public void clickSeven(View view) {
		mEditTextDailpad.append("7");
	}
	public void clickEight(View view) {
		mEditTextDailpad.append("8");
	}
	public void clickNine(View view) {
		mEditTextDailpad.append("9");
	}
	public void clickAsterisk(View view) {
		mEditTextDailpad.append("*");
	}
	public void clickZero(View view) {
		mEditTextDailpad.append("0");
	}
	/**
	 * Despite its name, this handler appends "#" and does not start a call.
	 */
	public void clickDial(View view) {
		mEditTextDailpad.append("#");
	}
	/**
	 * Looks up the string as a phone number through ContactsContract.PhoneLookup and returns the
	 * _ID of the first matching row. It returns null when the cursor is null or empty, and the
	 * cursor is always closed in the finally block.
	 */
	public String contact_Exists_getname(Context context, String string) {

		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(string));

		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME };

		Cursor cur = context.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		String contactId = null;

		if (cur == null)
			return null;
		try {
			if (cur.moveToFirst()) {
				contactId = cur.getString(0);
			}
		} finally {
			cur.close();
		}
		return contactId;

	}
}
