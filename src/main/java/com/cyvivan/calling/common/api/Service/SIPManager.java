/*
 * Connects the Sofia SIP native layer to the app's calls, chats and notifications. Construction
 * creates the native stack, publishes it through Singleton, installs this object as the Sofia
 * callback and message listener, and registers SIPReceiver for BROADCAST, so incoming calls travel
 * callback, broadcast, receiver, VideoCallActivity. Static helpers take incoming chat text,
 * normalise the sender number, and either refresh an open chat or store the message and post an
 * inbox notification. A 503 on an outgoing call triggers re-registration and sets reInviteFlag,
 * which the next onRegister consumes. The statics share ctx, reInviteFlag and the native stack, so
 * a manager must have been constructed before they run.
 */
package com.cyvivan.calling.common.api.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyvivan.calling.App2AppChatActivity;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.MainActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.VideoCallActivity;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;
import com.cyvivan.calling.utils.RegistrationListener;
import com.solralix.sip.SipPreference;
import com.solralix.sip.SofiaCallback;
import com.solralix.sip.SofiaSigNDK;
import com.solralix.util.Singleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SIPManager implements SofiaCallback.MessageListener, SofiaCallback.SofiaCallbackListener {
    /**
     * Serves both as the action SIPReceiver is registered for and as the action of the
     * incoming-call intent built in onIncomingCall.
     */
    public static final String BROADCAST = "com.solralix.callingcard.android.action.sipbroadcast";
    /**
     * A fixed id, so each offline-message notification replaces the previous one; chat
     * notifications use 101 and offer notifications use time-based ids.
     */
    public static final int Offline_Notify_Id = 102;
    /**
     * Receives the raw status of every onRegister callback; a null listener is skipped.
     */
    public static RegistrationListener mRegistrationListener;
    /**
     * Set by the constructor and read by the static helpers for intents, strings and system
     * services; only AppFrontactivity falls back to the application context when it is null.
     */
    public static Context ctx;
    /**
     * Set when an outgoing call gets 503; the next onRegister, success or failure, reports a call
     * setup error and clears it.
     */
    public static Boolean reInviteFlag = false;
    public static SIPManager instance = null;
    public static SIPReceiver mReceivers;
    /**
     * Application context captured at field initialisation; receiver registration and the
     * incoming-call broadcast go through it rather than through the constructor argument.
     */
    Context mService = AppController.getAppContext();
    private SofiaSigNDK sip;


    /**
     * The native stack is created and stored in Singleton before the callbacks are installed,
     * because later code, including Fresh_SIP_Registeration, reads it back through
     * Singleton.getInstance().getSipNDK().
     */
    SIPManager(Context c) {

        ctx = c;

        sip = new SofiaSigNDK(c);

        Singleton.getInstance().setSipNDK(sip);

        mReceivers = new SIPReceiver();

        SofiaCallback.setSofiaCallbackListener(this);

        SofiaCallback.setMessageListener(this);

        IntentFilter filters = new IntentFilter(BROADCAST);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; onIncomingCall sets the package
        // on its intent so it still reaches this receiver.
        ContextCompat.registerReceiver(mService, mReceivers, filters, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    ;

    /**
     * Builds a new manager on every call and overwrites instance, so the native stack, callbacks
     * and receiver registration are set up again each time.
     */
    public static SIPManager getInstance(Context c) {

        instance = new SIPManager(c);

        return instance;
    }

    /**
     * Normalises the sender, counts the message per number, then either hands it to the open chat
     * screen or routes it to NotifactionMessage for storage and notification.
     */
    public static void IncomingMessage(String from, String content, boolean messageNotify) {
        Log.d("Chat State", " chat state participants from messenger activity incoming message sipmanager" + from + " " + content);
        // The three prefix checks run in sequence, so several can apply: "+0049170@host" becomes
        // "+0049170", then "0049170", then "49170"; "000123" loses "00" and then "0", giving
        // "123".
        String number = from.split("@")[0];

        if (number.startsWith("+")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("00")) {
            number = number.substring(2, number.length());
        }
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }

        // Received-message counter keyed by "Recived" plus the normalised number, read and then
        // written back one higher.
        int sent_itmes = AppPreferences.instance().getChatSentCount("Recived" + number);
        int newVal = sent_itmes + 1;
        Log.d("set chatcount", "chat count " + number + " tfrom" + number + " " + messageNotify);
        AppPreferences.instance().setChatSentCount("Recived" + number, newVal);

        // Only when the top activity's class name contains App2AppChatActivity, its instance
        // exists and it has a non-empty currentNumber does the message go straight to the chat
        // screen; every other path goes to NotifactionMessage.
        if (AppFrontactivity().contains("App2AppChatActivity") && App2AppChatActivity.getInstance() != null) {
            if (App2AppChatActivity.getInstance().currentNumber != null && App2AppChatActivity.getInstance().currentNumber.length() > 0) {
                // A substring match, so a currentNumber of "0049170" matches the normalised
                // "49170"; on a match this method neither stores the message nor notifies, it only
                // calls the screen's listener.
                if (App2AppChatActivity.getInstance().currentNumber.contains(number)) {

                    Log.d("~~onIncomingMessage", "onIncomingMessage statusMessengerActivity " + App2AppChatActivity.getInstance().currentNumber + " from " + number + " Msg " + content + " " + messageNotify);

                    if (App2AppChatActivity.getInstance().getMessageListener() != null) {
                        App2AppChatActivity.getInstance().getMessageListener().onMessageRefress(number, content);
                    }
                } else {


                    Log.d("~~onIncomingMessage", "onIncomingMessage notification " + number + " Msg " + content);
                    NotifactionMessage(number, number, content, ctx, messageNotify);
                }

            } else {

                NotifactionMessage(number, number, content, ctx, messageNotify);

                Log.d("~~onIncomingMessage", "onIncomingMessage not number" + number + " Msg " + content + " offline " + messageNotify);
            }
        } else {

            NotifactionMessage(number, number, content, ctx, messageNotify);

            Log.d("~~onIncomingMessage", "onIncomingMessage not activity" + number + " Msg " + content + " offline " + messageNotify);
        }

    }

    /**
     * Resolves a display name by looking up the number as given, then its decodeLocalCountryCode
     * form; if neither matches a contact, the number is saved to the contacts table and used as
     * the name.
     */
    public static void NotifactionMessage(String from, String teleNumber, String content, Context mContext, boolean messageNotify) {

        String text;
        String number = from;
        Contact contact = Utils.getContactDetails(null, number, mContext);
        Log.d("Sipservice", "server Response from notification sent notification created " + number);
        if (contact != null) {
            text = contact.getName();
        } else {

            contact = Utils.getContactDetails(null, Utils.decodeLocalCountryCode(number), mContext);

            if (contact != null) {
                text = contact.getName();
            } else {

                // The insert is skipped when no context is passed, but the number still becomes
                // the display name.
                if (mContext != null) {
                    DataBaseHelper.getInstanceUsingDoubleLocking().InsertOrUpdateChilliContacts(mContext, number, number);
                }
                text = number;
            }
        }
        // contact may still be null here; the next method then builds the message without a chat
        // id.
        prepareNotificationStoreInDb(contact, number, content, messageNotify, text);
    }

    /**
     * Stores the received message, updates or creates its chat-list entry and, unless
     * messageNotify is true, posts one inbox-style notification listing every received message the
     * database returns.
     */
    public static void prepareNotificationStoreInDb(Contact contact, String from, String content, boolean messageNotify, String name) {
        Message message = null;
        List<String> chatListNumber = DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(from, from);
        String finalno = "";
        if (chatListNumber != null && chatListNumber.size() > 0) {
            // When the number already has a chat entry, the element at index 1 of the returned
            // list is used as the chat's number key for storing and for the notification intent.
            finalno = chatListNumber.get(1);
        } else {
            finalno = from;
        }
        // A known contact attaches its ID as the chat id; otherwise the message carries the same
        // fields without one.
        if (contact != null) {
            message = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED)
                    .date(new Date())
                    .chtId(contact.getID())
                    .imagepath("")
                    .path("")
                    .audiopath("")
                    .mappath("")
                    .tag("")
                    .text(content)
                    .delivaryStatus(0)
                    .readStatus(0)
                    .build();

        } else {

            message = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED)
                    .date(new Date())
                    .imagepath("")
                    .path("")
                    .audiopath("")
                    .mappath("")
                    .tag("")
                    .text(content)
                    .delivaryStatus(0)
                    .readStatus(0)
                    .build();
        }
        // An existing chat gets its last text and date updated; otherwise a new entry is created
        // with from as both numbers, 0 and an empty last field.
        if (chatListNumber != null && chatListNumber.size() > 0) {
            DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(chatListNumber.get(1), message.getText(), message.getDate());
            finalno = chatListNumber.get(1);
        } else {
            DataBaseHelper.getInstanceUsingDoubleLocking().insertMessageList(from, from, 0, message.getText(), message.getDate(), "");
        }
        // Stored under the resolved chat number and the sender, with the received-type code and
        // this device's mobile number.
        DataBaseHelper.getInstanceUsingDoubleLocking().insertMessage(message, finalno, from, MessageType.MESSAGE_TYPE_RECEIVED.toInt(), AppPreferences.instance().getMobileNumber());
        // Counts are read after the insert, so they include this message.
        int totalMessageCount = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadTotlaCount();
        int chatcount = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadCountUser();
        ArrayList<Message> arMessages = DataBaseHelper.getInstanceUsingDoubleLocking().retriveRecivedMessage();

        // messageNotify true stores the message silently; false also posts a notification.
        if (!messageNotify) {
            PendingIntent pi;
            Intent intent = null;
            // Unread messages in more than one chat open MainActivity, with a "share" extra when
            // no MainActivity instance exists; otherwise the notification opens that single chat
            // with its name and number.
            if (chatcount > 1) {
                if (MainActivity.getInstance() != null) {
                    intent = new Intent(ctx, MainActivity.class);
                } else {
                    intent = new Intent(ctx, MainActivity.class).putExtra("share", true);

                }
            } else {

                intent = new Intent(ctx, App2AppChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("ContactName", name);
                intent.putExtra("ContactNo", finalno);
                intent.putExtra("from", "recents");
                intent.putExtra("Notify", true);
            }

            if (intent != null) {
                // Both branches assign an intent, so "loadoffline" is always added.
                intent.putExtra("loadoffline", true);
            }
            // The request code is the current time in milliseconds cast to int, which keeps
            // successive PendingIntents distinct rather than updating one another.
            pi = PendingIntent.getActivity(ctx, (int) Calendar.getInstance().getTimeInMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.InboxStyle notiStyle = new NotificationCompat.InboxStyle();
            notiStyle.setBigContentTitle("Delight New Messages");
            if (arMessages != null && arMessages.size() > 0) {
                // One inbox line per received message; a contact name that is null or the literal
                // string "null" falls back to the stored number.
                for (Message message1 : arMessages) {
                    String dpNameFromNumber = ContactsManager.GetDPNameFromNumber(ctx.getContentResolver(), message1.getToNumber());
                    Log.d("sip manager", "incoming message" + dpNameFromNumber);
                    if (dpNameFromNumber != null && !dpNameFromNumber.equals("null")) {
                        notiStyle.addLine(message1.getText() + " from " + dpNameFromNumber);
                    } else {
                        notiStyle.addLine(message1.getText() + " from " + message1.getToNumber());
                    }
                }
            }
            // Example: 5 unread messages across 2 chats gives "5 messages from 2 chats"; with one
            // chat it gives "5 new message".
            if (chatcount > 1) {
                notiStyle.setSummaryText(totalMessageCount + " messages from " + chatcount + " chats");
            } else {
                notiStyle.setSummaryText(totalMessageCount + " new message");
            }
            String strtitle = ctx.getString(R.string.app_name);
            String channel_push = "channel_push";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channel_push)
                    .setSmallIcon(R.drawable.delight_icon)
                    .setContentTitle("Delight Calling")
                    .setContentText("Message")
                    .setContentIntent(pi)
                    .setStyle(notiStyle);
            Notification notification = builder.build();
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Vibration and sound defaults are OR'ed into the built notification after build().
            notification.defaults |= Notification.DEFAULT_SOUND;
            NotificationManager mNotificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later the channel must exist before notify; creating one with an
            // existing id is allowed and keeps the existing importance.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channel_push, strtitle, importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // Fixed id 101, so each new chat notification replaces the previous one.
            mNotificationManager.notify(101, notification);
        }

    }

    /**
     * Requests re-registration at once, then one second later on the main thread resets the stored
     * status to 0 and registers again if an account is configured; any exception in that step is
     * printed and swallowed.
     */
    public static void Fresh_SIP_Registeration() {

        Singleton.getInstance().getSipNDK().reRegisterToSipServer();
        Runnable r;

        r = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Sipservice", "SipService Register SIP ACTIVE - FROM SERVICE = = =  ");


                    // 0 marks the state as not registered until onRegister stores the server's
                    // code.
                    AppPreferences.instance().setSipStatus(0);

                    // Built from the running SIPService instance; a failure here lands in the
                    // catch below.
                    SipPreference mSipPreference = new SipPreference(SIPService.getmInstance());

                    if (mSipPreference.isAccountAvailable()) {
                        Singleton.getInstance().getSipNDK().registerToSipServer();
                        Log.d("Sipservice", "SipService Register SIP ACTIVE - Calling registertosipserver ");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(r, 1000);

    }

    /**
     * Posts an offer notification that opens MainActivity with "loadoffer", the offer id and type;
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
     */
    public static void NotifyOfferMessages(Context conext, String titile, String message, String offerId, String type) {

        Intent intent = new Intent(conext, MainActivity.class);
        String strtitle = conext.getString(R.string.app_name);
        intent.putExtra("loadoffer", true);
        intent.putExtra("offer_id", offerId);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // UPDATE_CURRENT replaces the extras of any matching PendingIntent; IMMUTABLE prevents
        // senders from changing them.
        PendingIntent pi = PendingIntent.getActivity(conext, (int) Calendar.getInstance().getTimeInMillis(), intent, PendingIntent
        .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channel_push = "my_channel_push";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(conext, channel_push);
        builder.setContentTitle(titile).setContentText(message).setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setPriority(Notification.PRIORITY_MAX).build();
        Notification noti = builder.build();
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager =
                (NotificationManager) conext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channel_push, strtitle, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // A time-based id, so offer notifications accumulate instead of replacing each other.
        mNotificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), noti);

        Logger.debug("inBackground", "" + AppPreferences.instance().isInBackground());
        // The badge count only grows while the app is in the background; the stored total is
        // pushed to the launcher icon through ShortcutBadger.
        if (AppPreferences.instance().isInBackground()) {
            int notificationCount = AppPreferences.instance().getNotificationCount();
            AppPreferences.instance().saveNotificationCount(notificationCount + 1);
            Logger.debug("notification count", String.valueOf(AppPreferences.instance().getNotificationCount()));
            ShortcutBadger.applyCount(conext, AppPreferences.instance().getNotificationCount());
        }
        Log.d("SipManager", "Offer Notification displayed");

    }

    /**
     * Simpler offer notification with a fixed title, "loadoffer" only, no offer id or type and no
     * badge update.
     */
    public static void NotifyOfferMessages(Context conext, String message) {

        Intent intent = null;

        if (MainActivity.getInstance() != null) {
            intent = new Intent(conext, MainActivity.class);
        } else {
            intent = new Intent(conext, MainActivity.class);
        }
        String strtitle = conext.getString(R.string.app_name);
        intent.putExtra("loadoffer", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(conext, (int) Calendar.getInstance().getTimeInMillis(), intent, PendingIntent.FLAG_IMMUTABLE);

        String channel_push = "my_channel_push";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(conext, channel_push);
        builder.setContentTitle("Delight").setContentText(message).setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setPriority(Notification.PRIORITY_MAX).build();
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager =
                (NotificationManager) conext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Used as the notification id on both SDK branches, so each offer gets its own entry.
        long time_msg = Calendar.getInstance().getTimeInMillis();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channel_push, strtitle, importance);
            mNotificationManager.createNotificationChannel(mChannel);

            mNotificationManager.notify((int) time_msg, notification);
        } else {
            mNotificationManager.notify((int) time_msg, notification);
        }

        Log.d("Sipservice", "server Response from offer notification sent ");
    }

    /**
     * With messageNotify false only the raw user part of from is looked up; with true the
     * decodeLocalCountryCode form is tried, and that decoded number is what reaches
     * prepareNotification.
     */
    public static void NotifyOfflineMessages(String from, String content, final boolean messageNotify) {
        String number = from.split("@")[0];
        String text;
        Log.d("Sipservice", "server Response from notification sent notification created " + number);
        Contact contact = Utils.getContactDetails(null, number, SIPManager.ctx);
        if (contact != null) {
            text = contact.getName();
        } else {

            if (!messageNotify) {
                text = number;
            } else {
                number = Utils.decodeLocalCountryCode(number);
                contact = Utils.getContactDetails(null, number, SIPManager.ctx);
                if (contact != null) {
                    text = contact.getName();

                } else {
                    // This fallback name is the raw user part of from, not the decoded number held
                    // in number.
                    text = from.split("@")[0];

                    Log.d("sip manager", "response from server for number from sipid locally" + from.split("@")[0]);
                }
            }

        }
        // messageadded is false, so the summary line shows the resolved name.
        prepareNotification(number, messageNotify, from, content, text, false);
    }

    /**
     * Posts a single-summary inbox notification that opens MainActivity, reading "content from
     * number" when messageadded is true and "content from name" otherwise, always under
     * Offline_Notify_Id.
     */
    public static void prepareNotification(String mobileNumbers, boolean messageNotify, String from, String content, String name, boolean messageadded) {

        PendingIntent pi = PendingIntent.getActivity(ctx, (int) Calendar.getInstance().getTimeInMillis(), new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.InboxStyle notiStyle = new NotificationCompat.InboxStyle();
        notiStyle.setBigContentTitle("Delight Calling New Messages");
        if (messageadded) {
            notiStyle.setSummaryText(content + " from " + mobileNumbers);
        } else {
            notiStyle.setSummaryText(content + " from " + name);
        }
        String strtitle = ctx.getString(R.string.app_name);
        String channel_push1 = "channel_push1";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channel_push1)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Delight Calling")
                .setContentText("Message")
                .setContentIntent(pi)
                .setStyle(notiStyle);

        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(Offline_Notify_Id, notification);
        Log.d("Sipservice", "server Response from notification sent ");
    }

    /**
     * Returns the class name of the top activity in the app's first task, or an empty string when
     * no task is reported.
     */
    public static String AppFrontactivity() {
        if (ctx == null) {
            ctx = AppController.getAppContext();

        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = "";
        // The first in the list of RunningTasks is always the foreground task.
        if (Build.VERSION.SDK_INT > 23) {
            if (am.getAppTasks().size() > 0) {
                ActivityManager.RecentTaskInfo ar = am.getAppTasks().get(0).getTaskInfo();
                runningActivity = ar.topActivity.getClassName();
            }
        } else {
            if (am.getRunningTasks(1).size() > 0) {
                ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0);
                runningActivity = ar.topActivity.getClassName();
            }
        }
        return runningActivity;
    }

    @Override
    public void onOutgoingResponse(int status) {
        // 503: re-register and retry the call once registration completes
        if (status == 503) {
            Fresh_SIP_Registeration();
            reInviteFlag = true;

        } else {
            if (VideoCallActivity.getListener() != null) {
                VideoCallActivity.getListener().onOutgoingResponse(status);
            }
        }

    }

    @Override
    public String getLocalSDP() {
        return null;
    }

    @Override
    public void onRegister(int status) {
        Log.d(" setrvice onRegister", "SipService Register  status" + status);
        if (mRegistrationListener != null) {
            mRegistrationListener.registrationResponse(status);

        }

        if (ctx != null) {
            // SIPService is stopped after every registration response, whatever the status.
            ctx.stopService(new Intent(ctx, SIPService.class));
        }

        if (status == 200) {
            Singleton.getInstance().getSipNDK().appSleepModeEnabled(true);
            Log.d("Sip Manager", "Sip Registration Successful");
            AppPreferences.instance().setSipStatus(status);
            Log.d("Sipservice", "SipService Register SIP Manager SUCCESS APP Pref Done= = =  ");

            // A call waiting on a 503 re-registration is told through onCallSetupError(true);
            // clearing the flag means one 503 yields one such report.
            if (reInviteFlag) {

                if (VideoCallActivity.getInstance() != null) {
                    VideoCallActivity.getInstance().onCallSetupError(true);
                }
                reInviteFlag = false;
            }
        } else {
            AppPreferences.instance().setSipStatus(status);
            Log.d("Sipservice", "SipService Register SIP Manager FAILURE APP Pref Done= = =");

            // Failure consumes a pending flag the same way, so a call waiting on re-registration
            // is not left hanging.
            if (reInviteFlag) {

                if (VideoCallActivity.getInstance() != null) {
                    VideoCallActivity.getInstance().onCallSetupError(true);
                }
                reInviteFlag = false;
            }
        }
    }

    @Override
    public void onUnRegister(int status) {

    }

    @Override
    public void onIncomingCall(String from, String deviceType, String sdp) {
        Log.e("~~onIncomingCall", "Resgister status" + from);
        Intent broadcastIntent = new Intent(BROADCAST);
        Bundle extras = new Bundle();
        extras.putString("CALL_TYPE", "IN");
        extras.putString("sdp", sdp);
        extras.putString("from", from);
        extras.putString("devicetype", deviceType);

        // a BUNDLE group line with three tokens carries both audio and video
        String[] mSdp = extras.getString("sdp").split("\r\n");
        // Example: "a=group:BUNDLE 0 1" splits on spaces into 3 tokens, so video is true;
        // "a=group:BUNDLE 0" gives 2, so false. With several BUNDLE lines the last one wins; with
        // none no video extra is set and the receiver reads false.
        for (int i = 0; i < mSdp.length; i++) {

            if (mSdp[i].contains("BUNDLE")) {
                System.out.print("~~~~~mSdp~~~~~~~~~" + mSdp[i]);
                String[] audio_video = mSdp[i].split(" ");
                if (audio_video.length == 3) {
                    extras.putBoolean("video", true);
                } else {
                    extras.putBoolean("video", false);
                }
            }
        }


        broadcastIntent.putExtras(extras);
        // Limiting the broadcast to this package matches the non-exported registration in the
        // constructor.
        broadcastIntent.setPackage(mService.getPackageName());
        mService.sendBroadcast(broadcastIntent);


    }

    @Override
    public void onIncomingMessage(String from, String content) {

    }
}
