/*
 * Runs a live support chat over XMPP, keeping every message in this screen's list adapter.
 * onCreate builds the list, the text box with its emoji popup and the touch-to-send control, then
 * shows a local greeting. The chat event listener, registered in onResume, turns agent messages,
 * chat states and delivery receipts into adapter updates on the UI thread. Text typed before an
 * agent is known is saved in preferences and sent when the first message arrives from a sender
 * whose id before "@" has four characters. Camera, gallery, audio, contact and recording results
 * all reach the adapter through SendMedia and StoreMessage.
 */
package com.cyvivan.calling;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.cyvivan.calling.adapter.MessageAdapterLiveChat;
import com.cyvivan.calling.common.api.GallerySelectedItems;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.MediaConstant;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;
import com.cyvivan.calling.utils.FileUtils;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.google.gson.Gson;
import com.solralix.chat.ChatErrorConstant;
import com.solralix.chat.SolralixXMPP;
import com.solralix.chat.XMPPChat;
import com.solralix.chat.beans.ChilliMessage;
import com.solralix.chat.service.XMPPService;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatMessengerActivity extends AppCompatActivity implements ComponentCallbacks2, API_Constant, MessageRefressLisener, GallerySelectedItems {


    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to that activity, so an
     * older instance being destroyed late cannot wipe a newer one's registration.
     */
    private static LiveChatMessengerActivity mInstance;
    public static String currentNumber;
    String smsrate = "0.0";
    String callrate_sym = "";
    private ImageView emojiButton;
    boolean mContactScreeen = false;
    boolean isVectone = false;
    String mValideNumber;
    int smscount = 0;
    private NetworkDetailsProvider mNetworkDetailsProvider;
    private RelativeLayout.LayoutParams mLayoutParams;
    private int mRightVoice;
    private StickyListHeadersListView mList_conversation;
    private EditText mEditTextMessage;
    private TextView mSend;
    private ImageView mTakePic;
    private RelativeLayout mScrollDelete;
    private RelativeLayout mEditLayout;
    private MessageAdapterLiveChat mMessageAdapterLiveChat;
    private String mCurrentPhotoPath;
    private String mCurrentVedioPath;
    private TextView mSmsCount;
    private TextView mSmsCost;
    private float smsRate = 0;
    private ViewGroup mRemoveMessageRoot;

    private RelativeLayout mRemoveVoiceMessage;
    /**
     * These three margins are captured in onCreate before any drag moves the send control, so
     * finishAnimation can put it back exactly where the layout placed it.
     */
    private int mInitPositionLeftMargin;
    private int mInitPositionRightMargin;
    private int mInitPositionBottomMargin;
    /**
     * Holds 60 percent of the screen width in pixels, computed once in onCreate; on a
     * 1080-pixel-wide display it is 1080 * 6 / 10 = 648.
     */
    private int mHalfWidth;
    private Bitmap mImageBitmap;
    private boolean loadonce = false;
    private boolean firsttime = true;
    /**
     * Only RefressMessageStatus reads this, and it restarts loader 3 only when the field is
     * non-null.
     */
    LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private Chronometer mCallDuration;
    private int totalMsg = 0;
    private String mMessageNumber;
    /**
     * These two static fields point at the running activity between onCreate and onDestroy, and
     * are returned by getListener and getMessageListener, which give null at any other time.
     */
    private static GallerySelectedItems iSelectedItems;
    private static MessageRefressLisener iMessaheRefress;
    private MediaRecorder mMediaRecorder;
    private String mFileName;
    /**
     * When non-empty at send time, the row with this id is deleted from the database first and the
     * field is cleared, so it is removed at most once.
     */
    private String mDraftId;
    private RelativeLayout mAttachRelativeLayout;
    private Boolean mCloseAttach = false;
    private Boolean mVoiceFlage = false;
    private Uri mAudioUri;
    private String mCurrentAudioPath;
    /**
     * Holds the agent id: the part before "@" of the latest incoming sender whose part has four
     * characters. Until then it is null, and each typed message is also queued in preferences.
     */
    private String to_sip;
    private ProgressDialog progress;
    /**
     * Row count returned by the last delivered-status database update in onReceiptReceived.
     */
    private int updatedrow = 0;
    private int mCheckedCount = 0;
    /**
     * Set on the first touch-up that starts a send and cleared on every exit path, so a second
     * touch-up during the same send is ignored.
     */
    private boolean mClickFlage = false;
    RelativeLayout mEmtyView;
    MediaConstant mMediaConstant;
    private boolean mSendFlage = false;
    private boolean dataloaded = false;
    private boolean iscomposed = false;
    private int mDuration = 0;
    /**
     * True while the agent's latest chat state is anything other than paused; getCurrInd marks a
     * delivered message as read only while this is true.
     */
    private boolean useractive = false;
    private String onlineStatus = "";
    /**
     * Id returned by sendMessage for the latest outgoing text; StoreMessage saves it as the
     * message's receipt id so getCurrInd can match a later delivery receipt to the right row.
     */
    private String dId = "";

    private TextView chat_status;


    public static final LiveChatMessengerActivity getInstance() {
        // Returns the registered activity, which is null before the first onCreate and after the
        // registered instance is destroyed.
        return (mInstance) != null ? mInstance : null;
    }

    public static GallerySelectedItems getListener() {
        return iSelectedItems;
    }

    public static MessageRefressLisener getMessageListener() {
        return iMessaheRefress;
    }

    /**
     * Returns a new bitmap enlarged by borderWidth on each axis, with the source painted inside a
     * circle and a white ring drawn on it; null or recycled input gives null. For a 100x80 bitmap
     * and border 4 the canvas is 104x84, the radius is min(104, 84) / 2 = 42 and the centre is
     * (52, 42).
     */
    public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap, int borderWidth) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        final int width = bitmap.getWidth() + borderWidth;
        final int height = bitmap.getHeight() + borderWidth;
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The shader is not offset, so the source stays anchored at the top-left corner and CLAMP
        // repeats its edge pixels across the extra borderWidth strip on the right and bottom.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        Canvas canvas = new Canvas(canvasBitmap);
        float radius = (width > height ? (float) height : width) / 2.0F;
        // width / 2 is integer division before the float conversion, so an odd width such as 105
        // gives a centre of 52, not 52.5.
        float centerX = width / 2;
        float centerY = height / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);
        // draw the white border around the circular image
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(borderWidth);
        // The stroke is centred on its path, so shrinking the radius by half the border keeps the
        // whole ring inside the filled circle. borderWidth / 2 is integer division, so a border of
        // 5 moves it in by 2.
        canvas.drawCircle(centerX, centerY, radius - borderWidth / 2, paint);
        return canvasBitmap;
    }

    /**
     * Builds the whole screen in one pass. setContentView must come before every findViewById, and
     * the static registration follows at once so other classes can reach the activity while the
     * rest is set up. The last step posts the greeting as a received message.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the guard. The colour shows only when
        // the window draws its own system bar backgrounds and the status bar is not translucent,
        // which is why both flags are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.activity_messenger_layout_livechat);
        mInstance = this;
        iSelectedItems = this;
        iMessaheRefress = this;

        chat_status = (TextView) findViewById(R.id.chat_status);
        mTakePic = (ImageView) findViewById(R.id.activity_messenger_layout_take_pic);
        mScrollDelete = (RelativeLayout) findViewById(R.id.activity_message_scroll_delete);
        mSend = (TextView) findViewById(R.id.activity_messenger_remove_image_view);
        mEditLayout = (RelativeLayout) findViewById(R.id.activity_message_main_edit_layout);
        mRemoveMessageRoot = (RelativeLayout) findViewById(R.id.activity_messenger_remove_voice_message_root);
        mRemoveVoiceMessage = (RelativeLayout) findViewById(R.id.activity_messenger_remove_relative_layout_inside);
        mAttachRelativeLayout = (RelativeLayout) findViewById(R.id.activity_messenger_attach);
        mCallDuration = (Chronometer) findViewById(R.id.activity_message_recording_time);

        mEmtyView = (RelativeLayout) findViewById(R.id.fragment_message_list_recycler_empty_view);
        mSmsCount = (TextView) findViewById(R.id.fragment_message_list_characters);
        mSmsCost = (TextView) findViewById(R.id.fragment_message_list_cost);
        emojiButton = (ImageView) findViewById(R.id.activity_messenger_layout_emotions);

        // The send control's margins are edited in place by finishAnimation, so this same
        // LayoutParams object is kept and its original margins are saved below.
        mLayoutParams = (RelativeLayout.LayoutParams) mRemoveVoiceMessage.getLayoutParams();
        mRightVoice = mLayoutParams.rightMargin - 60;
        mInitPositionLeftMargin = mLayoutParams.leftMargin; //save initial margin
        mInitPositionRightMargin = mLayoutParams.rightMargin; //save initial margin
        mInitPositionBottomMargin = mLayoutParams.bottomMargin; //save initial margin



        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer arithmetic, with the multiplication done before the division so fractional
        // widths are not lost early; 720 pixels gives 432.
        mHalfWidth = metrics.widthPixels * 6 / 10;
        // smsRate is multiplied by zero, so the label reads the currency symbol followed by 0.00
        // and the SMS text. String.format uses the default locale, so the separator may be a
        // comma, and the view is hidden a few lines later.
        mSmsCost.setText(callrate_sym + " " + String.format("%.2f", (smsRate * 0.0F)) + getResources().getString(R.string.activity_contact_sms));
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setIndeterminate(true);
        loadonce = false;
        firsttime = true;
        Intent i = this.getIntent();
        Bundle b = i.getExtras();
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_messenger_layout_toolbar);
        TextView btitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        btitle.setText("Live Chat");
        btitle.setVisibility(View.VISIBLE);
        btitle.setTextColor(this.getResources().getColor(R.color.colorText));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        mMediaConstant = new MediaConstant(this);
        mEditTextMessage = (EditText) findViewById(R.id.editTextMessage);
        mAttachRelativeLayout = (RelativeLayout) findViewById(R.id.activity_messenger_attach);

        mSmsCount.setVisibility(View.GONE);
        mSmsCost.setVisibility(View.GONE);
        mTakePic.setVisibility(View.GONE);
        mEditTextMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mNetworkDetailsProvider = new NetworkDetailsProvider();
        mList_conversation = (StickyListHeadersListView) findViewById(R.id.messageListView);
        mMessageAdapterLiveChat = new MessageAdapterLiveChat(this, 0, isVectone);
        mList_conversation.setDrawingListUnderStickyHeader(false);
        mList_conversation.setAreHeadersSticky(false);
        mList_conversation.setDivider(null);
        mList_conversation.setAdapter(mMessageAdapterLiveChat);
        mList_conversation.setSelection(mMessageAdapterLiveChat.getCount() - 1);
        // Multiple-modal choice makes a long press start the contextual action mode whose
        // callbacks are set just below, instead of a plain click.
        mList_conversation.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mList_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks one action from the message path, checked in order: an image extension
                // opens an image viewer, a video extension opens a video player, a static-map URL
                // opens a geo intent, and otherwise text starting with CONTACT: opens
                // ContactActivity. Plain text messages have an empty path, so only the contact
                // check can match them.
                Message message = (Message) mMessageAdapterLiveChat.getItem(position);
                // The path is lowercased only for the extension checks; the file is opened by its
                // original path.
                String str = message.getPath().toLowerCase();
                if (str.endsWith(".jpg") || str.endsWith(".png") || str.endsWith(".jpeg")) {
                    File file = new File(message.getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);
                } else if (str.endsWith(".mp4") || str.endsWith(".mov") || str.endsWith(".3gp") || str.endsWith(".wmv") || str.endsWith(".mkv")) {
                    Intent intent_ = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    intent_.setDataAndType(Uri.parse(str), "video/*");
                    startActivity(intent_);
                } else if (message.getPath().startsWith("https://maps")) {
                    // Keeps only the map centre. A path ending "center=51.5,-0.12&zoom=15..."
                    // becomes "51.5,-0.12", which gives geo:51.5,-0.12?q=51.5%2C-0.12&z=16,
                    // because Uri.encode escapes the comma. The centre must be followed by "&zoom"
                    // and hold a comma, or the substring and split steps throw.
                    String getdata = message.getPath().replace("https://maps.googleapis.com/maps/api/staticmap?center=", "");
                    getdata = getdata.substring(0, getdata.indexOf("&zoom"));
                    String[] mainstring = getdata.split(",");
                    String uri = "geo:" + mainstring[0] + "," + mainstring[1];
                    Uri gmmIntentUri = Uri.parse(uri + "?q=" + Uri.encode(mainstring[0] + "," + mainstring[1]) + "&z=16");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                } else if (message.getText().startsWith("CONTACT:")) {
                    String getdata = "";
                    Intent i = new Intent(LiveChatMessengerActivity.this,ContactActivity.class);
                    Bundle b = new Bundle();
                    // The payload is the JSON that readContacts builds. Only its "ID" value is
                    // used here, to reload the contact from the device's contacts before it is
                    // handed on under "Contact" inside the "ContactBase" bundle. Malformed JSON is
                    // only logged and nothing opens.
                    getdata = message.getText().replace("CONTACT:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(getdata);
                        Contact contact = ContactsManager.getContact(jsonObject.optString("ID"), LiveChatMessengerActivity.this.getContentResolver());
                        contact.refresh(LiveChatMessengerActivity.this.getContentResolver());
                        b.putSerializable("Contact",contact);
                        i.putExtra("ContactBase",b);
                        startActivity(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Selection state lives in two places: the list's checked items drive the title count, and
        // the adapter's own selected ids drive deletion. Each check change toggles one adapter
        // position, and onDestroyActionMode clears the adapter side.
        mList_conversation.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                getMenuInflater().inflate(R.menu.delete_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.item_delete:
                        mMessageAdapterLiveChat = (MessageAdapterLiveChat) mList_conversation.getAdapter();
                        SparseBooleanArray selected = mMessageAdapterLiveChat.getSelectedIds();
                        Delete_ClipboardAction(selected, actionMode);
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                mMessageAdapterLiveChat = (MessageAdapterLiveChat) mList_conversation.getAdapter();
                mMessageAdapterLiveChat.removeSelection();
                mCheckedCount = 0;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // Reads the list's total rather than adding or subtracting one, so the title, for
                // example "3 Selected", always matches the checked items.
                mCheckedCount = mList_conversation.getCheckedItemCount();
                actionMode.setTitle(mCheckedCount + " Selected");
                mMessageAdapterLiveChat = (MessageAdapterLiveChat) mList_conversation.getAdapter();
                // Flips the adapter's flag for the one position whose state just changed, which
                // keeps it in step with the list as long as every change passes through this
                // callback.
                mMessageAdapterLiveChat.toggleSelection(i);
                actionMode.invalidate();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu inflated in onCreateActionMode
                // needs no update.
                return false;
            }
        });
        mTakePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent(1);
            }
        });

        mList_conversation.setFocusable(true);

        // Acts as the send button. Only a touch-up counts, and only when the text box holds
        // something other than whitespace. True is returned for every event, so touches are
        // consumed even when the box is empty.
        mRemoveVoiceMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The length test runs before trim so an empty box is rejected cheaply; a box of
                // spaces then fails the trim check and nothing is sent.
                if (mEditTextMessage.getText().length() > 0 && !mEditTextMessage.getText().toString().trim().equals("")) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_UP:
                            if (!mClickFlage) {
                                mClickFlage = true;
                                if (mNetworkDetailsProvider.isConnectingToInternet()) {
                                    // A pending draft row is removed before the real message goes
                                    // out, so the conversation does not show both.
                                    if (mDraftId != null && mDraftId.length() > 0) {
                                        DeleteMessage(new String[]{mDraftId});
                                        mDraftId = null;
                                    }
                                    mSendFlage = true;
                                    invalidateOptionsMenu();
                                    try {
                                        // no agent yet: keep the message to send once an agent joins
                                        if (to_sip == null || to_sip.length() != 4) {
                                            // The text is added to a Set, so typing the same
                                            // message twice before an agent joins queues it only
                                            // once. It is still passed to sendMessage below with
                                            // the current to_sip.
                                            Set<String> live_chat = AppPreferences.instance().getLiveChatSavedMessage();
                                            live_chat.add(mEditTextMessage.getText().toString());
                                            AppPreferences.instance().setLiveChatSavedMessage(live_chat);
                                        }
                                        ChilliMessage mesg = new ChilliMessage(to_sip, mEditTextMessage.getText().toString(), false, "im04.chat-server.example");
                                        iscomposed = false;
                                        // The returned id goes into dId before StoreMessage runs
                                        // below, so the stored message carries the receipt id that
                                        // a later delivery receipt will match.
                                        dId = SolralixXMPP.getXMPPChat().sendMessage(mesg);
                                        Logger.debug("Chat State", " chat state participants from messenger activity +send message" + mValideNumber + " to_sip " + to_sip);
                                    } catch (Exception e) {
                                        // If sending throws, the message is neither stored nor
                                        // cleared, so the text stays in the box for another try,
                                        // and the guard is released.
                                        Logger.debug("livechat", "chat state participants from messenger activity " + e.toString());
                                        mClickFlage = false;
                                        return true;
                                    }

                                    // Adds the sent text to the adapter as a non-draft with a
                                    // fresh negative id. The box is cleared only after this,
                                    // because StoreMessage reads its text from the box.
                                    StoreMessage(false, false, null, null);
                                    mEditTextMessage.setText("");
                                    mSendFlage = false;
                                    invalidateOptionsMenu();
                                    mClickFlage = false;
                                } else {
                                    mClickFlage = false;
                                    AlertDialog("No Internet");
                                }
                            }
                            break;


                    }
                }
                return true;
            }
        });

        // The popup is anchored to the edit layout, and the listeners below keep the emoji button
        // icon in step with whether the popup or the soft keyboard is showing.
        final EmojiconsPopup popup = new EmojiconsPopup(mEditLayout, this);

        //Will automatically set size according to the soft keyboard size
        popup.setSizeForSoftKeyboard();

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(emojiButton, R.drawable.emoticons);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (mEditTextMessage == null || emojicon == null) {
                    return;
                }

                // With a selection, the emoji replaces it: start 7 and end 3 replace characters 3
                // to 7, with min and max handling a backwards selection. With no cursor,
                // getSelectionStart returns a negative value and the emoji is appended.
                int start = mEditTextMessage.getSelectionStart();
                int end = mEditTextMessage.getSelectionEnd();
                if (start < 0) {
                    mEditTextMessage.append(emojicon.getEmoji());
                } else {
                    mEditTextMessage.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        //To toggle between text keyboard and emoji keyboard keyboard(Popup)
        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //If popup is not showing => emoji keyboard is not visible, we need to show it
                if (!popup.isShowing()) {

                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }

                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else {
                        mEditTextMessage.setFocusableInTouchMode(true);
                        mEditTextMessage.requestFocus();
                        // The pending show waits for the keyboard opened on the next lines, so the
                        // popup can take the keyboard's height before it appears.
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(mEditTextMessage, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                }

                //If popup is showing, simply dismiss it to show the undelying text keyboard
                else {
                    popup.dismiss();
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Sends only a key-down for KEYCODE_DEL, which the text box handles as one
                // backspace at the cursor, so emoji made of several characters are removed the
                // same way the soft keyboard removes them.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
                mEditTextMessage.dispatchKeyEvent(event);
            }
        });
        // The greeting is built locally from the saved user name and shown as a received message
        // through onMessageRefress. It is never sent over the chat.
        String message_Text = "Hi " + AppPreferences.instance().getLiveChatUserName() + "\nThank you for getting in touch.\nOne of our representatives will be with you shortly.";
        onMessageRefress("12345678",message_Text);
    }

    /**
     * Registered with the chat client in onResume through setMessageChatListener. onDestroy
     * detaches it only if it is still the registered listener.
     */
    private XMPPChat.IChatEvent ichateventListnet = new XMPPChat.IChatEvent() {

        @Override
        public void onStateChanged(final String state, String participant) {
            // The status label shows the raw state text for every participant. The branch below
            // adds behaviour only for the current agent, so a null to_sip never matches.
            Logger.debug("Chat State", " chat state participants from messenger activity on state changed first time " + state);
            chat_status.setVisibility(View.VISIBLE);
            chat_status.setText(state);

            if (participant.equals(to_sip)) {
                // A paused state hides the label and re-arms firsttime. Any other state from the
                // agent marks the agent active and shows the state as the toolbar subtitle.
                if (state.contains("paused")) {
                    chat_status.setVisibility(View.GONE);
                    useractive = false;
                    firsttime = true;
                } else {
                    useractive = true;
                    setSubTitle(state);
                }
                // Marks everything read once per active period. States composing, active, active
                // call setAllMessageRead only on the first; a paused state then re-arms it for the
                // next active one. onResume re-arms it as well.
                if (firsttime && useractive) {
                    setAllMessageRead();
                    firsttime = false;
                }

            }
        }

        @Override
        public void onIncomingMessage(final String from, final String message, boolean offlineMessage) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Messages from senders whose part before "@" is not four characters are
                    // dropped. Each accepted one updates to_sip, so the latest agent to write
                    // becomes the reply target.
                    if (from.split("@")[0].length() == 4) {
                        Set<String> live_chat;
                        to_sip = from.split("@")[0];
                        // send the messages kept while waiting for an agent
                        List<String> strings1 = new ArrayList<String>();
                        // The queue is copied into a list before sending, then replaced with an
                        // empty set only when something was sent, so later agent messages find
                        // nothing to resend.
                        strings1.addAll(AppPreferences.instance().getLiveChatSavedMessage());
                        if (strings1.size() > 0) {
                            for (int i = 0; i < strings1.size(); i++) {
                                ChilliMessage mesg = new ChilliMessage(to_sip, strings1.get(i), false, "im04.chat-server.example");
                                iscomposed = false;
                                dId = SolralixXMPP.getXMPPChat().sendMessage(mesg);
                            }
                            live_chat = new HashSet<String>();
                            AppPreferences.instance().setLiveChatSavedMessage(live_chat);
                        }
                        // The "...bye..." marker, the same text the Leave button sends, ends the
                        // chat: the dialog shown has no cancel and does not send bye back, and its
                        // Leave button just finishes the activity.
                        if (message.equals("...bye...")) {
                            showDialogwithcancel(LiveChatMessengerActivity.this,"Live chat","Thank you for contacting us.", false, false, true);

                        } else {
                            onMessageRefress(from, message);

                        }
                    }
                }
            });
        }

        @Override
        public void onReceiptReceived(String from, String receiptId, boolean isVectoneID) {
            // The database is updated only when isVectoneID is false, but the on-screen row is
            // updated in every case by getCurrInd.
            if (!isVectoneID) {
                try {
                    updatedrow = DataBaseHelper.getInstanceUsingDoubleLocking().updateMessageDelivered(new String[]{receiptId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getCurrInd(receiptId);
        }

        // Scans the adapter from the top for the first message whose receipt id matches and stops
        // there, marking it delivered and, if the agent is active, also read.
        private void getCurrInd(final String receiptid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mMessageAdapterLiveChat.getCount(); i++) {
                        Message currMess = (Message) mMessageAdapterLiveChat.getItem(i);
                        if (currMess.getReceipt_id().equals(receiptid)) {
                            ((Message) mMessageAdapterLiveChat.getItem(i)).setDelivaryStatus(1);
                            if (useractive) {
                                ((Message) mMessageAdapterLiveChat.getItem(i)).setReadStatusSend(1);
                            }
                            mMessageAdapterLiveChat.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onError(ChatErrorConstant errorTitle, String errorCode, String errorMessage, String detailsMessage) {
            // Errors are only logged; the screen does not change.
            Logger.debug("SMACK", errorTitle.name() + ":" + errorCode + ":" + errorMessage + ":" + detailsMessage);
        }

        @Override
        public void onStatusChanged(final String newmode,final  String from) {

            Logger.debug("SMACK", "inside presenceChanged on status changed new mode messenger activity" + newmode+" "+from);
        }
    };

    /**
     * Posts to the UI thread so chat-state callbacks can call it from any thread.
     */
    private void setSubTitle(final String userstatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setSubtitle(" " + userstatus);
            }
        });
    }

    private void setMessageChatListener() {
        SolralixXMPP.getXMPPChat().setIChatEventListener(ichateventListnet);
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Asks before deleting. On confirmation it walks the selected positions from highest to
     * lowest, because SparseBooleanArray keys are sorted ascending. With positions 2 and 5
     * selected, 5 is removed first and 2 still names the same message. Entries toggled back to
     * false are skipped.
     */
    private void Delete_ClipboardAction(SparseBooleanArray selected, ActionMode actionMode) {

        final SparseBooleanArray sparseBooleanArray = selected;
        final ActionMode mode = actionMode;
        AlertDialog.Builder dialog = new AlertDialog.Builder(LiveChatMessengerActivity.this);
        dialog.setTitle(R.string.deletemessage_title).setMessage(R.string.deletemessage_msg).setPositiveButton(R.string.alert_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = sparseBooleanArray.size() - 1; i >= 0; i--) {
                    if (sparseBooleanArray.valueAt(i)) {
                        mMessageAdapterLiveChat = (MessageAdapterLiveChat) mList_conversation.getAdapter();
                        Message message = (Message) mMessageAdapterLiveChat.getItem(sparseBooleanArray.keyAt(i));
                        DeleteMessage(new String[]{String.valueOf(message.getId())});
                        File f = new File(message.getPath());
                        // Only a file in the app's own folder is deleted; a picked original stays.
                        if (mMediaConstant.isInAlbumDir(f)) f.delete();
                        mMessageAdapterLiveChat.remove(message);
                        mMessageAdapterLiveChat.notifyDataSetChanged();
                        // After each removal the chat list summary is rewritten: element 1 of the
                        // list returned for this number is used as its id, and the summary takes
                        // the text and date of the last message left, or empty values when none
                        // remain.
                        List<String> checkLastMessageisImage = DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(mMessageNumber, mValideNumber);
                        String id = null;
                        if (checkLastMessageisImage != null && checkLastMessageisImage.size() > 0) {
                            id = checkLastMessageisImage.get(1);
                        }
                        mMessageAdapterLiveChat = (MessageAdapterLiveChat) mList_conversation.getAdapter();
                        if (mMessageAdapterLiveChat.getCount() > 0) {
                            message = (Message) mMessageAdapterLiveChat.getItem(mMessageAdapterLiveChat.getCount() - 1);
                            DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(id, message.getText(), message.getDate());
                        } else {
                            DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(id, "", null);
                        }
                    }
                }
                // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                // selection and resets the checked count.
                mode.finish();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.alert_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Inflates the shared messenger menu and hides its attach, statistics and clear-chat items for
     * this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messenger_menu, menu);
        MenuItem attachmenu = menu.findItem(R.id.messenger_menu_action_attach);
        attachmenu.setVisible(false);
        MenuItem item = menu.findItem(R.id.messenger_menu_action_statistics);
        MenuItem cleachat = menu.findItem(R.id.messenger_menu_action_clear_chat);
        cleachat.setVisible(false);

        item.setVisible(false);
        if (isVectone) {
            item.setVisible(false);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also asks for confirmation
        // before leaving. Every item reports as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Stops and releases the recorder, drops the reference and stops the timer. When type is false
     * the file in mFileName is stored as a media message; true discards it. If the recorder is
     * null or not recording, the exception is caught and nothing is stored.
     */
    private void AudioStopRec(boolean type) {


        try {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            StopTimer();

            if (!type) {
                StoreMessage(false, true, mFileName, null);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StopTimer() {
        try {
            mCallDuration.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the attach panel.
     */
    public void attachFromGallery(View v) {
        goOut();
    }

    /**
     * Each attach action starts its picker with its own request code (1 photo, 3 video, 4 audio, 6
     * contact), which onActivityResult uses to route the result, and then hides the attach panel.
     */
    public void attachPhoto(View v) {
        dispatchTakePictureIntent(1);
        goOut();
    }

    public void attachVideo(View v) {
        dispatchTakeVideoIntent();
        goOut();
    }

    public void attachAudio(View v) {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 4);
        goOut();
    }

    public void shareContact(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 6);
        goOut();
    }

    public void shareLocation(View v) {
    }

    public void goOut() {
        mCloseAttach = false;
        mAttachRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * For code 1 a target file is created through MediaConstant and passed as EXTRA_OUTPUT, so the
     * camera writes the full-size photo there and mCurrentPhotoPath remembers it. If the file
     * can't be made the path is cleared, and onActivityResult then ignores the result because case
     * 1 needs a non-null path.
     */
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (actionCode == 1) {
            File f = null;
            try {
                f = mMediaConstant.setUpPhotoFile(mCurrentPhotoPath, 1);
                mCurrentPhotoPath = f.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            } catch (IOException e) {
                e.printStackTrace();
                f = null;
                mCurrentPhotoPath = null;
            }
        }
        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Same pattern as photos, using file type 3 and mCurrentVedioPath; a null path makes
     * onActivityResult ignore the capture.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File f = null;
        try {
            f = mMediaConstant.setUpPhotoFile(mCurrentVedioPath, 3);
            mCurrentVedioPath = f.getAbsolutePath();
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } catch (IOException e) {
            e.printStackTrace();
            f = null;
            mCurrentVedioPath = null;
        }
        startActivityForResult(takeVideoIntent, 3);
    }

    /**
     * Sends the captured photo, resets the composer state and clears the path so the same file is
     * not sent again by a later result.
     */
    private void handleBigCameraPhoto() {
        if (mCurrentPhotoPath != null) {
            Log.v("~~mCurrentPhotoPath 1 ", "" + mCurrentPhotoPath);
            SendMedia(mCurrentPhotoPath, null);
            mEditTextMessage.setText("");
            mSendFlage = false;
            invalidateOptionsMenu();
            mClickFlage = false;
            mCurrentPhotoPath = null;
        }
    }

    private void handleCameraVideo(Intent intent) {
        Log.v("~~ mCurrentVedioPath", "" + mCurrentVedioPath);
        mImageBitmap = null;
        if (mCurrentVedioPath != null) {
            SendMedia(mCurrentVedioPath, null);
            mEditTextMessage.setText("");
            mSendFlage = false;
            invalidateOptionsMenu();
        }

    }

    /**
     * Resolves the picked content Uri to a file path through FileUtils, registers it with the
     * media scanner through MediaConstant and sends it. The path is resolved twice, once for
     * scanning and once for sending.
     */
    private void handleAudio(Intent data) {
        mAudioUri = data.getData();
        mCurrentAudioPath = FileUtils.getPath(this, mAudioUri);
        mMediaConstant.galleryAddPic(mCurrentAudioPath);
        mImageBitmap = null;
        SendMedia(FileUtils.getPath(this, mAudioUri), null);
    }

    /**
     * Routes results by request code. Cancelled results are dropped, and codes 1 and 3 also need
     * the output path prepared before the capture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
                    mMediaConstant.galleryAddPic(mCurrentPhotoPath);
                    handleBigCameraPhoto();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && mCurrentVedioPath != null) {
                    mMediaConstant.galleryAddPic(mCurrentVedioPath);
                    handleCameraVideo(data);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    handleAudio(data);
                }
                break;
            case 6:

                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    readContacts(contactData);
                }
                break;
        }
    }

    /**
     * Turns the first row of the picked contact into JSON with ID, NAME, IMAGE, a PHONE list of
     * NUMBER/TYPE maps and a MAIL list of EMAIL/TYPE maps, then sends it as text prefixed with
     * CONTACT:. StoreMessage keeps it out of every media path and onItemClick reads its ID back.
     */
    public void readContacts(Uri uri) {
        String contactId = "";
        String contactName = "";
        String imageUri = "";
        StringBuffer sb = new StringBuffer();
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(uri, null, null, null, null);

        Gson gson = new Gson();
        if (c.getCount() > 0) {
            c.moveToFirst();
            contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            HashMap m = new HashMap();
            imageUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            m.put("ID", contactId);
            m.put("NAME", contactName);
            m.put("IMAGE", imageUri);
            ArrayList phoneNumberVector = new ArrayList();
            // HAS_PHONE_NUMBER is stored as a numeric string, so it is parsed; with "0" the phone
            // query is skipped and PHONE is an empty list.
            if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (pCur.moveToNext()) {
                    HashMap p = new HashMap();
                    String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String type_2 = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    // getTypeLabel gives the localized name for a standard type such as mobile,
                    // and the row's own LABEL when the type is custom.
                    String type_1 = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, type_2);
                    p.put("NUMBER", phoneNo);
                    p.put("TYPE", type_1);
                    phoneNumberVector.add(p);
                }
                pCur.close();
            }

            m.put("PHONE", phoneNumberVector);
            Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
            ArrayList emailVector = new ArrayList();
            while (emailCur.moveToNext()) {
                HashMap p = new HashMap();
                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                int type = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                String type_2 = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                String type_1 = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), type, type_2);

                p.put("EMAIL", email);
                p.put("TYPE", type_1);
                emailVector.add(p);
            }
            m.put("MAIL", emailVector);
            emailCur.close();
            String json = gson.toJson(m);
            Log.v("~~", "" + json);
            SendMedia(sb.append("CONTACT:"+json).toString(), null);
        }
        c.close();
    }

    /**
     * Hides the keyboard, sends a composing-state update to the agent through sendComposing when a
     * chat client exists, and pauses any clip playing in the adapter's player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.closeKeyBoard(this, getCurrentFocus());
        if(SolralixXMPP.getXMPPChat() != null)
            SolralixXMPP.getXMPPChat().sendComposing(to_sip, false, true, "im04.chat-server.example");
        mMessageAdapterLiveChat.Pause(mMessageAdapterLiveChat.mPlayer);
    }

    /**
     * Clearing firsttime here means the first active state from the agent after returning marks
     * all messages read again. Notifications 102 and 101 are cancelled, and the listener is
     * re-registered, since the chat client may hold a different one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dataloaded = false;
        firsttime = true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(102);
        notificationManager.cancel(101);
        try {
            setMessageChatListener();
        } catch (Exception e) {
        e.printStackTrace();
        }
    }

    /**
     * When the whole UI is hidden the XMPP service is stopped; onRestart starts it again with the
     * fixed chat domain when the user comes back.
     */
    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                stopXmppService();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XMPPService.getXMPPService().start("im04.chat-server.example", "chillitalksdk_android");
    }

    private void stopXmppService() {
        try {
            XMPPService.getXMPPService().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back always asks first. Confirming with Leave sends the bye marker to the agent, if one is
     * known, before finishing.
     */
    @Override
    public void onBackPressed() {
        showDialogwithcancel(LiveChatMessengerActivity.this, "Live chat", "Are you sure you want to exit\nthis chat.", true, true, false);
    }


    /**
     * The dialog can't be dismissed by back or an outside touch. show adds a cancel button. Leave
     * always finishes the activity, and when bye is set and an agent is known it first sends
     * "...bye...", empties the saved queue and stops the XMPP service.
     */
    public void showDialogwithcancel(Context context, String title, String message, boolean show, final boolean bye, final boolean rateing) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            if (show) {
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // performing cancel action
                        dialog.dismiss();
                    }
                });
            }
            builder.setPositiveButton("Leave", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (to_sip != null && bye) {
                        ChilliMessage mesg = new ChilliMessage(to_sip, "...bye...", false, "im04.chat-server.example");
                        iscomposed = false;
                        dId = SolralixXMPP.getXMPPChat().sendMessage(mesg);
                        AppPreferences.instance().setLiveChatSavedMessage(new HashSet<String>());
                        stopXmppService();
                    }

                    finish();
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Message and, unless it is a draft, appends it to the adapter and scrolls to it; a
     * draft is built and then dropped. Media input is sorted by its string: "clip.AAC" becomes an
     * audio path, a static-map URL a map path, "CONTACT:..." only text and path, and anything
     * else, photos and videos included, an image path.
     */
    private void StoreMessage(boolean drafts, boolean Media, String datas, String imagesss) {

        MessageType type = MessageType.MESSAGE_TYPE_SENT;
        if (!drafts) {
            type = MessageType.MESSAGE_TYPE_SENT;
        } else {
            type = MessageType.MESSAGE_TYPE_DRAFT;
        }

        Message message = null;
        if (Media) {
            String image = "";
            String imagepath = "";
            String audiopath = "";
            String mappath = "";

            // The extension and prefix checks run on a lowercased copy, so "REC.MP3" and
            // "Contact:" are matched as well.
            if (!datas.toLowerCase().endsWith(".aac") && !datas.toLowerCase().endsWith(".mp3") && !datas.toLowerCase().endsWith(".amr")) {
                if (!datas.toLowerCase().startsWith("https://maps")) {
                    if (!datas.toLowerCase().startsWith("contact:")) {
                        imagepath = datas;
                    }
                } else {
                    imagepath = "";
                    mappath = datas;
                }
            } else {
                imagepath = image;
                audiopath = datas;
            }

            message = new Message.MessageBuilder(type).date(new Date()).text(datas).tag(imagesss).imagepath(imagepath).path(datas).audiopath(audiopath).mappath(mappath).delivaryStatus(0).readStatus(0).build();
        } else {
            // Live chat messages are never stored, so their ids count down from -1 and can never
            // name a stored row (those start at 1) when DeleteMessage is given one.
            message = new Message.MessageBuilder(type).id(--totalMsg).date(new Date()).imagepath("").path("").audiopath("").mappath("").tag("").text(mEditTextMessage.getText().toString()).delivaryStatus(0).readStatus(0).readstatussend(0).receiptId(dId).build();
        }
        if (!drafts) {
            mMessageAdapterLiveChat = (MessageAdapterLiveChat) mList_conversation.getAdapter();
            mMessageAdapterLiveChat.add(message);
            mMessageAdapterLiveChat.notifyDataSetChanged();
            // Scrolling waits 100 ms so the selection is applied after the list has taken in the
            // new row count, which brings the added message into view.
            mList_conversation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mList_conversation.setSelection(mMessageAdapterLiveChat.getCount() - 1);
                }
            }, 100);
        }
    }

    /**
     * Deletes the database rows whose ids are given, through the shared DataBaseHelper instance.
     */
    private void DeleteMessage(String[] args) {
        DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageWithRowId(args);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the registered instance clears the statics. The chat listener is detached only if
        // it is still this activity's, so a newer activity's listener stays in place.
        if (mInstance == this) {
            mInstance = null;
            iSelectedItems = null;
            iMessaheRefress = null;
            if (SolralixXMPP.getXMPPChat() != null && SolralixXMPP.getXMPPChat().getIChatEventListener() == ichateventListnet)
                SolralixXMPP.getXMPPChat().setIChatEventListener(null);
        }
        System.gc();
    }

    /**
     * The method has the same name as android.app.AlertDialog. Java keeps method and type names
     * apart, so AlertDialog.Builder below still refers to the class.
     */
    private void AlertDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(LiveChatMessengerActivity.this);
        builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each chosen file is copied into a new file from MediaConstant, using type 1 for photos and
     * type 3 otherwise. The message itself refers to that copy, so deleting it leaves s alone.
     */
    @Override
    public void SelectedGalleryItems(int actionCode, List<String> paths, String bucket) {
        String filepath = null;
        for (String s : paths) {
            try {
                if (actionCode == 1) {
                    // Each selected file gets its own new target from MediaConstant: type 1 when
                    // the action code is 1, type 3 otherwise.
                    filepath = mMediaConstant.setUpPhotoFile(mCurrentPhotoPath, 1).getAbsolutePath();
                } else {
                    filepath = mMediaConstant.setUpPhotoFile(mCurrentVedioPath, 3).getAbsolutePath();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            File sourceFile = new File(s);
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            try {
                outputChannel = new FileOutputStream(filepath).getChannel();
                inputChannel = new FileInputStream(sourceFile).getChannel();
                // Copies the whole source, from position 0 for inputChannel.size() bytes, into the
                // new file. The finally block closes both channels whether or not the copy
                // succeeded.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputChannel != null) try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (outputChannel != null)
                    try {
                        outputChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            // The original gallery file is registered with the media scanner, while the message
            // sent refers to the copy.
            mMediaConstant.galleryAddPic(s);
            SendMedia(filepath, bucket);

        }
    }

    /**
     * Resets the recording UI: the send icon returns, the swipe-delete strip hides, the editor
     * shows again and the control goes back to the margins saved in onCreate. Recording then
     * stops, keeping the file only when type is false.
     */
    public void finishAnimation(boolean type) {
        mSend.setBackgroundResource(R.drawable.send);
        mScrollDelete.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        mLayoutParams.leftMargin = mInitPositionLeftMargin;
        mLayoutParams.rightMargin = mInitPositionRightMargin;
        mLayoutParams.bottomMargin = mInitPositionBottomMargin;
        mRemoveVoiceMessage.setLayoutParams(mLayoutParams);
        AudioStopRec(type);
    }

    public void SendMedia(String s, String imageName) {
        // Raises the sent counter stored under "Sent" plus the number, from 4 to 5 for example,
        // before storing the item as a non-draft media message.
        int msgCount = AppPreferences.instance().getChatSentCount("Sent" + mValideNumber) + 1;
        AppPreferences.instance().setChatSentCount("Sent" + mValideNumber, msgCount);


        StoreMessage(false, true, s, imageName);
    }

    /**
     * Returns null when the Uri can't be opened; decodeStream also returns null when the data
     * isn't an image. The stream is closed after decoding.
     */
    public Bitmap getContactBitmapFromURI(Uri uri) {
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (input == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Makes a circular copy. An opaque circle is drawn first, then SRC_IN paints the bitmap only
     * where that circle has coverage. The radius is half the width, so for a 120x100 image the
     * circle at (60, 50) with radius 60 is cut off at the top and bottom.
     */
    public Bitmap createCircleBitmap(Bitmap scaleBitmapImage) {
        Bitmap output = Bitmap.createBitmap(scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight());
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);

        // Fills the new bitmap with fully transparent pixels so everything outside the circle
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);

        canvas.drawCircle(scaleBitmapImage.getWidth() / 2, scaleBitmapImage.getHeight() / 2, scaleBitmapImage.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
        return output;
    }

    /**
     * Runs on the UI thread because loaders must be restarted there. Without callbacks it does
     * nothing.
     */
    public void RefressMessageStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    getSupportLoaderManager().restartLoader(3, null, mCallbacks);
                }
            }
        });
    }

    /**
     * Appends a received message marked read. It is not saved to the database, and from is only
     * logged. Both the greeting and agent messages arrive through here.
     */
    @Override
    public void onMessageRefress(final String from, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message message1 = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED).date(new Date()).imagepath("").path("").audiopath("").mappath("").tag("").text(message).delivaryStatus(0).readStatus(1).build();
                Log.v("~~"," from "+from+" mValideNumber "+mValideNumber);
                mMessageAdapterLiveChat.add(message1);
                mMessageAdapterLiveChat.notifyDataSetChanged();
                mList_conversation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mList_conversation.setSelection(mMessageAdapterLiveChat.getCount() - 1);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onMessageStatusRefress() {
        RefressMessageStatus();
    }

    public void Notifaction() {
        // Collects the unread totals and messages from the database into an inbox-style summary;
        // each line reads the recipient number, "@", then the text.
        int total_count = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadTotlaCount();
        int usercount = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadCountUser();
        ArrayList<Message> messageListUnseen = DataBaseHelper.getInstanceUsingDoubleLocking().retriveRecivedMessage();
        Intent intent = new Intent(this, LiveChatMessengerActivity.class);
        // The current time in milliseconds, narrowed to int, serves as the request code, and
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        PendingIntent pi = PendingIntent.getActivity(this, (int) Calendar.getInstance().getTimeInMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("Chatterly");
        if (messageListUnseen != null && messageListUnseen.size() > 0) {
            for (Message m : messageListUnseen) {
                String mesgs = m.getToNumber() + "@" + m.getText();
                inboxStyle.addLine(mesgs);
            }
        }
        // With 5 unread messages across 2 chats the summary is "5 messageS from 2 chats"; with one
        // chat it is "5 new message".
        if (usercount > 1) {
            inboxStyle.setSummaryText(total_count + " messageS from " + usercount + " chats");
        } else {
            inboxStyle.setSummaryText(total_count + " new message");
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    /**
     * Marks this number's messages as read in the database, ignoring any failure, then sets the
     * read flag on every message in the adapter on the UI thread. onStateChanged calls it once per
     * active period.
     */
    private void setAllMessageRead() {
        int row;
        try {
            row = DataBaseHelper.getInstanceUsingDoubleLocking().updateMessageReadSend(new String[]{mMessageNumber});
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMessageAdapterLiveChat.getCount(); i++) {
                    Message message = (Message) mMessageAdapterLiveChat.getItem(i);
                    message.setReadStatusSend(1);
                    Logger.debug("Chat State", " chat state participants from messenger activity on state changed first time " + message.getText());
                }
                mMessageAdapterLiveChat.notifyDataSetChanged();

            }
        });
    }

    /**
     * Adds one to msgCount only when actionCountMsg is 0: (0, 3) gives 4 and (2, 3) gives 3.
     */
    public static int checkMsgCount(int actionCountMsg, int msgCount) {
        if (actionCountMsg == 0) {
            return ++msgCount;
        }
        return msgCount;
    }
}
