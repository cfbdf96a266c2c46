/*
 * Runs a single chat conversation. It resolves the contact number from the launching intent, loads
 * that number's rows from the message provider through loader 3 into a MessageAdapter, and keeps
 * the list, the draft text and the database chat-list row in step as messages are sent, received
 * or deleted. Typed text goes out through API_Request and is stored only when the response reports
 * errcode 0; media, shared contacts and recordings are stored straight away by StoreMessage. An
 * XMPPChat listener drives the toolbar subtitle, delivery ticks and read marks.
 * setMessageChatListener must fill to_sip before the loader starts or any message is stored,
 * because the query and the inserts are keyed by it.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.MessageAdapter;
import com.cyvivan.calling.database.DatabaseConstant;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.FontUtils;
import com.cyvivan.calling.common.api.GallerySelectedItems;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.MediaConstant;
import com.cyvivan.calling.common.api.NumberValidationLogic;
import com.cyvivan.calling.common.api.Service.SIPManager;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.DelightContentProvider;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;
import com.cyvivan.calling.utils.FileUtils;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.google.gson.Gson;
import com.solralix.chat.ChatErrorConstant;
import com.solralix.chat.SolralixXMPP;
import com.solralix.chat.XMPPChat;
import com.solralix.chat.service.XMPPService;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own loader callbacks, gallery-selection sink and message-refresh listener.
 * The static accessors below hand those roles to code that holds no reference to the activity.
 */
public class App2AppChatActivity extends AppCompatActivity implements
        ComponentCallbacks2, LoaderManager.LoaderCallbacks<Cursor>,
        API_Constant, MessageRefressLisener, GallerySelectedItems {

    private final int sCorrectX = 60;
    private final int sCorrectY = 40;

    /**
     * Both listener fields point at this activity once onCreate has run. Before that, getListener
     * and getMessageListener return null.
     */
    private GallerySelectedItems iSelectedItems;

    private MessageRefressLisener iMessaheRefress;

    /**
     * Held weakly so that the static accessor does not keep a finished activity alive. onCreate
     * sets it, and onDestroy clears it and then sets the field itself to null.
     */
    public static WeakReference<App2AppChatActivity> mInstance;

    /**
     * mInstance is null before the first onCreate and after onDestroy, so calling this then throws
     * a NullPointerException. After the referent is collected it returns null. Callers may use it
     * only while a chat screen exists.
     */
    public static App2AppChatActivity getInstance() {
        return mInstance.get();
    }

    public GallerySelectedItems getListener() {
        return iSelectedItems;
    }


    public MessageRefressLisener getMessageListener() {
        return iMessaheRefress;
    }

    private MessageAdapter mMessageAdapter;
    /**
     * Several callbacks re-read the adapter from this view and cast it to MessageAdapter, so the
     * list must keep the adapter that onCreate sets on it.
     */
    private StickyListHeadersListView mList_conversation;
    // Photo
    private final int ACTION_TAKE_PHOTO_B = 1;
    private final int ACTION_TAKE_PHOTO_S = 2;
    //Video
    private final int ACTION_TAKE_VIDEO = 3;
    // Audio
    private final int ACTION_TAKE_AUDIO = 4;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. If two of
     * them shared a value, one result would be routed to the other's handler.
     */
    private final int REQUEST_PLACE_PICKER = 5;
    private final int RESULT_PICK_CONTACT = 6;

    /**
     * Target file of a pending camera photo. It is set before the camera launches and checked in
     * onActivityResult, and a null value there makes a returned photo be ignored.
     */
    private String mCurrentPhotoPath;
    private String mCurrentAudioPath;
    /**
     * Target file of a pending camera video. The same null check in onActivityResult applies.
     */
    private String mCurrentVedioPath;
    /**
     * The file AudioStopRec stores as a media message when a recording is kept.
     */
    private String mFileName;
    private Uri mAudioUri;

    /**
     * The same object as this activity. initLoader and restartLoader for loader 3 both pass it, so
     * each load reports back to this class.
     */
    LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    /**
     * Supplies capture files through setUpPhotoFile, and the album check that decides whether a
     * deleted message's file is removed from disk.
     */
    MediaConstant mMediaConstant;

    private RelativeLayout mScrollDelete;
    private RelativeLayout mAttachRelativeLayout;

    private TextView mSend;
    private EmojiconEditText mEditTextMessage;

    /**
     * The touch target whose ACTION_UP sends the typed text. Its starting margins are saved in
     * onCreate.
     */
    private RelativeLayout mRemoveVoiceMessage;
    private RelativeLayout mEditLayout;

    // Camera
    private Chronometer mCallDuration;
    private ImageView mTakePic;

    // Audio Recording
    private MediaRecorder mMediaRecorder;

    private ViewGroup mRemoveMessageRoot;

    /**
     * The layout params object of mRemoveVoiceMessage itself. finishAnimation writes the saved
     * margins back into this same object and reapplies it.
     */
    private RelativeLayout.LayoutParams mLayoutParams;
    private int mRightVoice;
    private int mInitPositionLeftMargin;
    private int mInitPositionRightMargin;
    private int mInitPositionBottomMargin;
    private int mHalfWidth;

    /**
     * Hidden by the loader's final UI step once the adapter holds at least one message.
     */
    RelativeLayout mEmtyView;
    private TextView mSmsCount ;

    /**
     * Title and raw number come from the ContactName and ContactNo extras. The raw number is
     * turned into mValideNumber before it is used as a key.
     */
    private String mMessageTitle, mMessageNumber;
    /**
     * The conversation key, copied from mValideNumber in setMessageChatListener. It is used as
     * both _to and _to_id in loader queries and inserts, and as the peer for XMPP composing
     * notices and receipts.
     */
    private String to_sip;
    /**
     * True when the launching intent carries files to send at once. mImageUrls and tag then hold
     * those paths and their shared tag.
     */
    boolean share;
    private ArrayList<String> mImageUrls;
    String tag;
    boolean mContactScreeen = false;

    /**
     * Dismissed by the loader thread at the end of its run, if one is showing.
     */
    private ProgressDialog progress;

    private ImageView emojiButton;

    String from;
    /**
     * Reset to false each time goOut hides the attach panel.
     */
    private Boolean mCloseAttach = false;



    /**
     * Row count returned by the most recent delivered-receipt update in onReceiptReceived.
     */
    private int updatedrow=0;
    /**
     * Number of list rows checked in the contextual action mode. It is reset to zero when the mode
     * ends.
     */
    private int mCheckedCount=0;
    boolean notifyFlage;

    /**
     * Set on the first send tap and cleared when the send finishes or fails.
     */
    private boolean mClickFlage = false;

    private NetworkDetailsProvider mNetworkDetailsProvider;


    /**
     * True while a text send started from the send touch waits for a response. The error paths,
     * ParseResponse and handleBigCameraPhoto clear it.
     */
    private boolean mSendFlage = false;
    /**
     * The normalised number used as this chat's database key, for the sent and received counters,
     * and for chat-list lookups.
     */
    String mValideNumber;

    /**
     * Row id of a stored draft. The loader thread sets it when the last rows read are drafts, and
     * the send path deletes that row before sending so the old draft does not come back on the
     * next load.
     */
    private String mDraftId;

    /**
     * Once true, onLoadFinished ignores further deliveries until onResume or RefressMessageStatus
     * resets it.
     */
    private boolean dataloaded = false;
    /**
     * Records whether a composing notice has gone out for the current text. Because of it, typing
     * sends one notice instead of one per keystroke.
     */
    private boolean iscomposed=false;

    /**
     * Public copy of mValideNumber, set once in onCreate.
     */
    public String currentNumber;


    /**
     * Wires the whole screen. mValideNumber is computed before setMessageChatListener copies it
     * into to_sip. That copy must happen before initLoader and the shared-file loop, which both
     * query or store rows keyed by to_sip.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21. On those devices the translucent flag is
        // cleared and the bar is drawn in the primary colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        setContentView(R.layout.activity_messenger_layout);
        // Published before any listener is registered, so callbacks arriving during the rest of
        // onCreate can already reach this instance.
        mInstance = new WeakReference<App2AppChatActivity>(this);
        iSelectedItems = this;
        iMessaheRefress = this;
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
        TextView mSmsCost = (TextView) findViewById(R.id.fragment_message_list_cost);
        emojiButton = (ImageView) findViewById(R.id.activity_messenger_layout_emotions);

        // Saves the send target's starting margins. finishAnimation uses them to put the view back
        // where it began after it was moved.
        mLayoutParams = (RelativeLayout.LayoutParams) mRemoveVoiceMessage.getLayoutParams();
        mRightVoice = mLayoutParams.rightMargin - 60;
        mInitPositionLeftMargin = mLayoutParams.leftMargin;
        mInitPositionRightMargin = mLayoutParams.rightMargin;
        mInitPositionBottomMargin = mLayoutParams.bottomMargin;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Holds 60 percent of the screen width in pixels. For example, a 1080-pixel-wide display
        // gives 6 * 1080 / 10 = 648.
        mHalfWidth = 6 * dm.widthPixels / 10;

        AppPreferences.instance().setLiveChatStatus(false);


        // getExtras is dereferenced directly below, so the activity must be started with an extras
        // bundle, or the getBoolean calls throw.
        Bundle extra = getIntent().getExtras();
        loadonce = false;


        // firsttime starts true, so the first active chat state received afterwards marks every
        // message in the list as read.
        firsttime=true;
        share = extra.getBoolean("share", false);
        notifyFlage = extra.getBoolean("Notify", false);
        mContactScreeen = extra.getBoolean("ContactScreeen", false);

        if (share) {
            mImageUrls = extra.getStringArrayList("SelectedFiles");
            tag = extra.getString("tage");
        }


        // The raw number may be in any format. Unless the intent comes from recents, it is
        // normalised before it becomes the conversation key.
        mMessageNumber = getIntent().getStringExtra("ContactNo");
        mMessageTitle = getIntent().getStringExtra("ContactName");
        // "from" is "recents" for a stored conversation; without it the number is normalised.
        from = getIntent().getStringExtra("from");


        Log.d("messenger","messenger activity on create from messenger activity called "+mMessageNumber);



        // Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title_tv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setText(mMessageTitle);

        // Looks up the device contact for this number. Only its thumbnail is used below, and a
        // missing contact is tolerated by the null check.
        Contact contact = Utils.getContactDetails("", mMessageNumber, this);


        if ("recents".equals(from)) {
            mValideNumber = mMessageNumber;
        } else {
            mValideNumber = NumberValidationLogic.ValidateNumber_by_CT_New(mMessageNumber);
        }
        currentNumber = mValideNumber;

        // A leading plus is dropped before the id lookup. The XMPP jid is then the returned id
        // with the chat.example domain appended.
        String nn = mValideNumber;
        if (nn.startsWith("+"))
            nn = nn.substring(1, mValideNumber.length());

        userid="";
        userid = (DataBaseHelper.getInstanceUsingDoubleLocking().getIdByNumber(this, nn)) + "@chat.example";
        Log.d("Smack ", "user status check userid  " + userid);

        Logger.debug("Smack ","user status check last seen messenger activity "+ userid);

        // Queries presence at once so that the subtitle shows a status on open. Later presence
        // changes arrive through onStatusChanged in the chat listener.
        checkLastSeenStatus(userid);
        // Registers the chat listener and, as a side effect, fills to_sip, which the loader and
        // every store call below depend on.
        setMessageChatListener();

        setSupportActionBar(toolbar);
        if (contact != null && contact.getThumbnailUri() != null) {
            Bitmap bitmap = getContactBitmapFromURI(contact.getThumbnailUri());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), getCircularBitmapWithWhiteBorder(bitmap, 4));
        }

        // Reapplies whatever status checkLastSeenStatus left in onlineStatus, now that the toolbar
        // has been made the support action bar.
        setSubTitle(onlineStatus);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMediaConstant = new MediaConstant(this);
        mEditTextMessage = (EmojiconEditText) findViewById(R.id.editTextMessage);

        mAttachRelativeLayout = (RelativeLayout) findViewById(R.id.activity_messenger_attach);


        if (!isVectone)
        {
            mTakePic.setVisibility(View.GONE);
        }
        else
        {
            mTakePic.setVisibility(View.GONE);
        }

        mEditTextMessage.setTypeface(FontUtils.LotoRegular());
        mEditTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only for text that is not blank after trimming. A field holding
                // only spaces keeps it disabled and grey.
                if (s.length() > 0 && !mEditTextMessage.getText().toString().trim().equals("")) {
                    mSend.setEnabled(true);
                    mSend.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    mSend.setEnabled(false);
                    mSend.setTextColor(getResources().getColor(R.color.Color_Gray));
                }

                // Send the composing state once when typing starts and once when the text is cleared
                if(!iscomposed&&count==1)
                {
                    Logger.debug("messenger","text changed on text changed event");

                    if(SolralixXMPP.getXMPPChat()!=null)
                    SolralixXMPP.getXMPPChat().sendComposing(to_sip,true, false,"chat.example");
                    iscomposed=true;
                }
                else if(iscomposed&&s.length()==0)
                {
                    Logger.debug("messenger","text changed on text changed event");
                    if(SolralixXMPP.getXMPPChat()!=null)
                    SolralixXMPP.getXMPPChat().sendComposing(to_sip,true, false,"chat.example");
                    iscomposed=false;
                }
            }



            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mNetworkDetailsProvider = new NetworkDetailsProvider();

        mList_conversation = (StickyListHeadersListView) findViewById(R.id.messageListView);

        // The adapter receives isVectone as it stands at this point, which is its initial true
        // value.
        mMessageAdapter = new MessageAdapter(this, 0, isVectone);

        mList_conversation.setDrawingListUnderStickyHeader(false);
        mList_conversation.setAreHeadersSticky(false);
        mList_conversation.setDivider(null);
        mList_conversation.setAdapter(mMessageAdapter);
        // Scrolls to the last row. The adapter is still empty here, and the loader's final UI step
        // repeats this once rows have arrived.
        mList_conversation.setSelection(mMessageAdapter.getCount() - 1);

        mCallbacks = this;
        // Loader id 3 is the one restarted by the clear-chat action and by RefressMessageStatus.
        // onCreateLoader builds its query from to_sip.
        getSupportLoaderManager().initLoader(3, null, mCallbacks);


        // Shared files are stored as sent media straight away, each with the tag from the intent.
        // to_sip is already set, so they land in this conversation.
        if (share) {
            for (String str : mImageUrls) {
                StoreMessage(false, true, str, tag);
            }
        }

        // A long press starts the contextual action mode handled by the listener below. A short
        // tap goes to the item click listener.
        mList_conversation.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mList_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is chosen from the lowercased path suffix. Text messages carry an
                // empty path, so they skip the file and map checks and reach the contact check on
                // their text.
                Message message = mMessageAdapter.getItem(position);
                String temp = message.getPath().toLowerCase();
                // Image paths are opened as file URIs, so the path must be a local file.
                if (temp.endsWith(".jpg") || temp.endsWith(".png") || temp.endsWith(".jpeg")) {
                    File uri = new File(message.getPath());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(uri), "image/*");
                    startActivity(intent);
                } else if (temp.endsWith(".mp4") || temp.endsWith(".mov") || temp.endsWith(".3gp") || temp.endsWith(".wmv") || temp.endsWith(".mkv")) {
                    Uri uri = Uri.parse(message.getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(Uri.parse(message.getPath()), "video/*");
                    startActivity(intent);
                } else if (message.getPath().startsWith("https://maps")) {
                    String locationString = message.getPath().replace("https://maps.googleapis.com/maps/api/staticmap?center=", "");
                    // indexOf returns -1 when the path has no &zoom, and substring then throws, so
                    // a maps path without it cannot be opened.
                    String location = locationString.substring(0, locationString.indexOf("&zoom"));
                    String[] parts = location.split(",");
                    String googleMapsUrl = "geo:" + parts[0] + "," + parts[1];
                    Uri gmmIntentUri = Uri.parse(googleMapsUrl + "?q=" + Uri.encode(parts[0] + "," + parts[1]) + "&z=" + 16);

                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                } else if (message.getText().startsWith("CONTACT:")) {
                    Intent intent = new Intent(App2AppChatActivity.this, ContactActivity.class);
                    Bundle bundle = new Bundle();
                    String contactJson = message.getText().replace("CONTACT:", "");
                    try {
                        JSONObject jsonObject = new JSONObject(contactJson);
                        // Only the ID field of the stored JSON is used. The contact is reloaded
                        // from the device's contacts and refreshed before it is passed to
                        // ContactActivity.
                        Contact contact = ContactsManager.getContact(jsonObject.optString("ID"), getContentResolver());
                        contact.refresh(getContentResolver());
                        bundle.putSerializable("Contact", contact);
                        intent.putExtra("ContactBase", bundle);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mList_conversation.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.delete_menu, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection marks and the counter when the contextual bar
                // closes, whether through Delete or through back.
                mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                mMessageAdapter.removeSelection();
                mCheckedCount=0;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // The title shows the list's own checked count. For example, three checked rows
                // give "3 Selected".
                mCheckedCount = mList_conversation.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(mCheckedCount + " Selected");
                // Calls toggleSelection method from ListViewAdapter Class
                mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                // Toggling keeps the adapter's selection map in step with the list's checked
                // state. Delete reads that map, not the list.
                mMessageAdapter.toggleSelection(position);
                mode.invalidate();
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.item_delete:

                        mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                        SparseBooleanArray selected = mMessageAdapter.getSelectedIds();
                        // Deletion waits for the user's confirmation in Delete_ClipboardAction.
                        // The action mode stays open until the user confirms.
                        Delete_ClipboardAction(selected, mode);
                        return true;
                    default:
                        return false;
                }
            }
        });

        mTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });

        mList_conversation.setFocusable(true);
        mRemoveVoiceMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is always consumed. Only an ACTION_UP while the field holds non-blank
                // text can start a send; other actions and a blank field do nothing.
                if (mEditTextMessage.getText().length() > 0 && !mEditTextMessage.getText().toString().trim().equals("")) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_UP:
                            // mClickFlage blocks repeat sends until ParseResponse, a send error,
                            // handleBigCameraPhoto or the no-internet branch clears it.
                            if(!mClickFlage)
                            {
                                mClickFlage = true;
                                if(mNetworkDetailsProvider.isConnectingToInternet())
                                {
                                    // A draft row loaded for this chat is deleted before sending,
                                    // so the text is not stored twice.
                                    if(mDraftId != null && mDraftId.length()>0)
                                    {
                                        DeleteMessage(new String[]{mDraftId});
                                        mDraftId = null;
                                    }
                                    mSendFlage = true;
                                    invalidateOptionsMenu();
                                    // The flag is cleared on each send attempt. The options menu
                                    // and the adapter keep what they read earlier.
                                    isVectone=false;
                                    String number = AppPreferences.instance().getMobileNumber();
                                    Logger.debug(TAG,"sender no. "+ number);
                                    Logger.debug(TAG,"Actual No. "+mValideNumber);
                                    // Captured in a final local so that the nested response
                                    // callbacks send to the number that was current when the user
                                    // tapped.
                                    final String tempNumber = mValideNumber;
                                    Logger.debug(TAG,"Receiver No. "+tempNumber);
                                    // The progress dialog is closed by the first response or
                                    // error. The retry path never reopens it.
                                    Logger.showProgressDialog(App2AppChatActivity.this);
                                    API_Request.instance().Message_Sent(mEditTextMessage.getText().toString(),tempNumber, new API_Response() {
                                        @Override
                                        public void ErrorResponse(int id, VolleyError error) {
                                            Logger.closeProgressDialog();
                                            // On an authentication failure a new token is fetched
                                            // and stored, and the send is retried once with it.
                                            if(error instanceof AuthFailureError)
                                            {
                                                GetAccessToken.getAccessToken(new IAccessToken() {
                                                    @Override
                                                    public void onTokenRecieved(String token) {
                                                        AppPreferences.instance().setAccessToken(token);
                                                        // The retry reads the field again when the token
                                                        // arrives, so it sends whatever the field holds at
                                                        // that moment.
                                                        API_Request.instance().Message_Sent(mEditTextMessage.getText().toString(),tempNumber, new API_Response() {
                                                            @Override
                                                            public void ErrorResponse(int id, VolleyError error) {
                                                                mSendFlage = false;
                                                                invalidateOptionsMenu();
                                                                mClickFlage = false;
                                                                // A second authentication failure only stores
                                                                // another fresh token. No further retry is made, and
                                                                // the user must tap again.
                                                                if(error instanceof AuthFailureError)
                                                                {
                                                                    GetAccessToken.getAccessToken(new IAccessToken() {
                                                                        @Override
                                                                        public void onTokenRecieved(String token) {
                                                                            AppPreferences.instance().setAccessToken(token);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                            @Override
                                                            public void HandleResponse(int id, JSONObject response) {

                                                            }

                                                            @Override
                                                            public void HandleResponseArray(int id, JSONArray response) {
                                                                try {
                                                                    // A retried success goes through ParseResponse too,
                                                                    // which stores the message and clears the send
                                                                    // flags.
                                                                    ParseResponse(id,response.getJSONObject(0));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                // Other errors clear the flags and leave the typed
                                                // text in the field, so the user can tap again.
                                                mSendFlage = false;
                                                invalidateOptionsMenu();
                                                mClickFlage = false;
                                            }
                                        }

                                        @Override
                                        public void HandleResponse(int id, JSONObject response) {

                                        }

                                        @Override
                                        public void HandleResponseArray(int id, JSONArray response) {
                                            Logger.closeProgressDialog();
                                            try {
                                                // Only the first element of the response array is
                                                // parsed. An empty array throws a JSONException,
                                                // which is only logged, and the flags then stay set.
                                                ParseResponse(id,response.getJSONObject(0));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    // Clearing the flag here lets the user tap again once
                                    // connectivity is back.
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

        // The emoji popup is anchored to the edit row and sized to the soft keyboard, so its
        // position follows the keyboard's height.
        final EmojiconsPopup popup = new EmojiconsPopup(mEditLayout, this);
        popup.setSizeForSoftKeyboard();

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Whenever the popup closes, the button goes back to the emoji icon. The toggle
                // below sets the keyboard icon while the popup is showing.
                changeEmojiKeyboardIcon(emojiButton, R.drawable.emoticons);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // The popup is sized for the keyboard area, so it is closed together with the
                // keyboard.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (mEditTextMessage == null || emojicon == null) {
                    return;
                }
                // A backward selection gives a start greater than the end, so min and max order
                // the range. With start 5 and end 2, characters 2 to 4 are replaced. A negative
                // start means there is no cursor, and the emoji is appended instead.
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
        // Toggle between the emoji popup and the soft keyboard
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the keyboard is up, the popup is shown over it straight away. Otherwise the
                // field takes focus, the popup is queued with showAtBottomPending and the soft
                // keyboard is requested.
                if (!popup.isShowing()) {
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    } else {
                        mEditTextMessage.setFocusableInTouchMode(true);
                        mEditTextMessage.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(mEditTextMessage, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                } else {
                    popup.dismiss();
                }
            }
        });
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Sends an ACTION_DOWN delete key event to the field, so the popup's backspace
                // removes text just as the keyboard's delete key would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                mEditTextMessage.dispatchKeyEvent(event);
            }
        });
    }



    /**
     * Acts only on presence changes for this chat's user. It compares the part of userid before
     * the @ with the reported user, then queries presence afresh through checkLastSeenStatus.
     */
    private void changeOnlineStatus(String user,String mode)
    {
        Logger.debug("SMACK","inside presenceChanged on status changed new mode messenger activity"+ userid + " "+ user + " "+mode  );
        String userNo = userid.split("@")[0];
        if(!userNo.equals(user))
        {
            return;
        }
        checkLastSeenStatus(userid);
    }

    /**
     * Posts through runOnUiThread so that callers need not be on the UI thread. The leading space
     * is part of the text that is shown.
     */
    private void setSubTitle(final String userstatus)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setSubtitle(" "+userstatus);
            }
        });

    }

    /**
     * The last status text built by checkLastSeenStatus. onCreate reads it to reapply the subtitle
     * once the action bar exists.
     */
    private String onlineStatus = "";

    /**
     * Builds the subtitle from roster presence and the server's last-activity value for jid. Any
     * failure, such as no XMPP connection or a null presence, is logged and leaves the subtitle
     * unchanged.
     */
    private void checkLastSeenStatus(String jid)
    {
        try{
            Roster roster = Roster.getInstanceFor(XMPPService.getSolralixXmppConfig().getXmpptcpConnection());
            // accept_all makes the roster accept subscription requests automatically, so presence
            // for this contact can be received.
            roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

            LastActivityManager lm = LastActivityManager.getInstanceFor(XMPPService.getSolralixXmppConfig().getXmpptcpConnection());
            Presence p = roster.getPresence(jid);

            Presence.Mode mode = p.getMode();
            // An available contact shows Online first. If the server then reports a nonzero idle
            // time, the code below replaces it with a last-seen text.
            if(p.isAvailable())
            {
                onlineStatus = "Online";
                setSubTitle(onlineStatus);

                Logger.debug("Smack ","user status check last seen onlineStatus "+ onlineStatus);
            }




            // lastActivity is an idle time in seconds, converted to milliseconds. For example, 300
            // becomes 300000.
            long seconds = lm.getLastActivity(jid).lastActivity;
            Long timeStamp = (seconds *1000);
            // An available contact with zero idle time keeps the Online subtitle, and no last-seen
            // text is built.
            if(timeStamp == 0 && p.isAvailable())
            {
                return;
            }
            else if(timeStamp == 0 && !p.isAvailable())
            {

                // An unavailable contact with zero idle time is treated as one second idle. Its
                // instant therefore falls on today, and it shows as last seen today at the current
                // time.
                timeStamp = (long) 1000;

                Logger.debug("Smack ","user status check last seen "+ timeStamp);



            }

            Long currentTime = timeStamp;
            // Moments on today's date are shown as a time of day; earlier ones as a dd-MM-yy date.
            // Converts the idle time back to a wall-clock instant. For example, 300000 ms idle
            // means now minus five minutes, and that instant is what gets formatted.
            seconds = (new java.util.Date().getTime()) - currentTime;


            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy");

            SimpleDateFormat timeFormat = Logger.getCurrentTimeFormat(this);

            // Dates are compared as dd-MM-yy strings. An instant on the same calendar day gives a
            // time of day, and any other day gives the date alone, such as "last seen 03-02-24".
            if(simpleDateFormat.format(new Date(seconds)).equals(simpleDateFormat.format(new Date()))) {
                onlineStatus = "last seen Today At "+timeFormat.format(new Date(seconds));
            }
            else {
                onlineStatus = "last seen "+simpleDateFormat.format(new Date(seconds));
            }


            setSubTitle(onlineStatus);




        }
        catch (Exception e)
        {
            Logger.debug("SMACK","inside presenceChanged on status changed new mode messenger activity coming in catch event "+e.toString());
        }


    }

    /**
     * Copies mValideNumber into to_sip and, when it is not empty, installs this screen's listener
     * on the shared XMPPChat. That replaces whatever listener was there.
     */
    private void setMessageChatListener()
    {
        to_sip = mValideNumber;
        try {

            // An empty number leaves to_sip empty and registers no listener, so this screen then
            // gets no chat events.
            if(to_sip != null && to_sip.length() > 0) {
                Logger.debug("Chat State"," chat state participants from messenger activity set message listener");
                if (SolralixXMPP.getXMPPChat() != null)
                SolralixXMPP.getXMPPChat().setIChatEventListener(ichateventListnet);

                if (SolralixXMPP.getXMPPChat() != null)
                {
                    Logger.debug("Chat State","Going to send message... calling sendComposing");
                    SolralixXMPP.getXMPPChat().sendComposing(to_sip, false, false, "chat.example");
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the emoji button's image between the emoji and keyboard drawables.
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }


    /**
     * Asks for confirmation, then removes each selected message from the database, from disk when
     * its file is in the app's album and from the adapter. Last, it updates or removes this
     * number's chat-list row.
     */
    private void Delete_ClipboardAction(final SparseBooleanArray selected, final ActionMode modes) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(App2AppChatActivity.this);
            alertDialog
                    .setTitle(R.string.deletemessage_title)
                    .setMessage(R.string.deletemessage_msg)
                    .setPositiveButton(R.string.alert_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Walks the selection from the highest position down. An item removed
                            // at a high position then does not shift the lower positions still to
                            // be read.
                            for (int i = (selected.size() - 1); i >= 0; i--) {

                                if (selected.valueAt(i)) {

                                    mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                                    // Each position comes from the selection map. The adapter
                                    // still holds the same item there, because only higher
                                    // positions were removed before it.
                                    Message selectedItems = (Message) mMessageAdapter.getItem(selected.keyAt(i));
                                    Logger.debug(TAG, "id to delete " + selectedItems.getId() + " : " + selectedItems.getText());
                                    DeleteMessage(new String[]{String.valueOf(selectedItems.getId())});

                                    File file = new File(selectedItems.getPath());
                                    // Only a file in the app's own folder is deleted; a picked
                                    // original stays.
                                    if (mMediaConstant.isInAlbumDir(file)) file.delete();
                                    // The chat-list lookup is read at index 1 to get the id that
                                    // UpdateMessageList rewrites.
                                    List<String> allDataList =
                                            DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(mValideNumber, mValideNumber);
                                    mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                                    Logger.debug("Adapter count", "" + mMessageAdapter.getCount());
                                    mMessageAdapter.remove(selectedItems);
                                    mMessageAdapter.notifyDataSetChanged();
                                    Logger.debug("Adapter count", "" + mMessageAdapter.getCount());
                                    String toID = null;
                                    if (allDataList != null && allDataList.size() > 0) {
                                        toID = allDataList.get(1);
                                    }

                                    // After each removal, the newest remaining message becomes the
                                    // chat-list preview. If none is left, the chat-list row for
                                    // this number is deleted.
                                    if (mMessageAdapter.getCount() > 0) {
                                        Message inbox_messages = mMessageAdapter.getItem(mMessageAdapter.getCount() - 1);
                                        Logger.debug(TAG, toID + " : " + inbox_messages.getText() + " : " + inbox_messages.getDate());
                                        DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(
                                                toID, inbox_messages.getText(), inbox_messages.getDate());
                                    } else {
                                        DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageListWithNumber(new String[]{mValideNumber});
                                    }

                                }
                            }
                            // Finishing the mode triggers onDestroyActionMode, which clears the
                            // adapter's selection and the counter.
                            modes.finish();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.alert_CANCEL,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
            alertDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String TAG = App2AppChatActivity.class.getName();
    /**
     * Both the attach item and the statistics item are hidden whatever value isVectone holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messenger_menu, menu);
        menu.findItem(R.id.messenger_menu_action_attach).setVisible(false);
        MenuItem item = menu.findItem(R.id.messenger_menu_action_statistics);
        if(isVectone)
            item.setVisible(false);
        else
            item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            // Resets both per-number counters and deletes the chat-list entries for this number.
            // It then restarts loader 3, hides the keyboard and closes the screen.
            case R.id.messenger_menu_action_clear_chat:
                Logger.debug("set chatcount", "chat count " + mMessageNumber + " " + mValideNumber);
                AppPreferences.instance().setChatSentCount("Sent" + mValideNumber, 0);
                AppPreferences.instance().setChatSentCount("Recived" + mValideNumber, 0);
                DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageListWithNumber(new String[]{mValideNumber});
                getSupportLoaderManager().restartLoader(3, null, mCallbacks);
                Log.e("delete message", "delete message should");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus must return a view here, since its window token is read without
                // a check.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Stops and releases the recorder, stops the timer and, unless isDelete is true, stores
     * mFileName as a media message. If no recorder is running, the exception is caught and nothing
     * is stored.
     */
    private void AudioStopRec(boolean isDelete) {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            StopTimer();
            if (!isDelete)
                StoreMessage(false, true, mFileName, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the saved margins and the normal edit row, then ends the recording. A true argument
     * discards the recording, and false sends it.
     */
    public void finishAnimation(boolean isSelectedDelte) {
        mSend.setBackgroundResource(R.drawable.voice);
        mScrollDelete.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        mLayoutParams.leftMargin = mInitPositionLeftMargin;
        mLayoutParams.rightMargin = mInitPositionRightMargin;
        mLayoutParams.bottomMargin = mInitPositionBottomMargin;
        mRemoveVoiceMessage.setLayoutParams(mLayoutParams);
        AudioStopRec(isSelectedDelte);
    }

    private void StopTimer() {
        try {
            mCallDuration.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the gallery without waiting for a result. This activity implements
     * GallerySelectedItems, whose SelectedGalleryItems copies and sends the picked files.
     */
    public void attachFromGallery(View view) {
        startActivity(new Intent(this, GalleryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        goOut();
    }

    public void attachPhoto(View view) {
        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
        goOut();
    }

    public void attachVideo(View view) {
        dispatchTakeVideoIntent();
        goOut();
    }

    /**
     * Any audio picker may answer. handleAudio resolves the returned content URI to a file path
     * before it is sent.
     */
    public void attachAudio(View view) {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, ACTION_TAKE_AUDIO);
        goOut();
    }

    /**
     * The picked contact's URI comes back under RESULT_PICK_CONTACT and is turned into a
     * shared-contact message by readContacts.
     */
    public void shareContact(View view) {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
        goOut();
    }

    /**
     * Every attach action calls this after launching its picker, so the attach panel closes
     * whatever the user chose.
     */
    public void goOut() {
        mCloseAttach = false;
        mAttachRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * For ACTION_TAKE_PHOTO_B, a target file is created and passed as EXTRA_OUTPUT, so the camera
     * writes the full-size image there. Its path is kept for onActivityResult.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        {
            switch (actionCode) {
                case ACTION_TAKE_PHOTO_B:
                    File f = null;
                    try {
                        f = mMediaConstant.setUpPhotoFile(mCurrentPhotoPath, ACTION_TAKE_PHOTO_B);
                        mCurrentPhotoPath = f.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    } catch (IOException e) {
                        e.printStackTrace();
                        f = null;
                        mCurrentPhotoPath = null;
                    }
                    break;

                default:
                    break;
            } // switch
        }
        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Same scheme as the photo path. The video file path is kept in mCurrentVedioPath, and an
     * IOException clears it so the result is ignored.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File f = null;
        try {
            f = mMediaConstant.setUpPhotoFile(mCurrentVedioPath, ACTION_TAKE_VIDEO);
            mCurrentVedioPath = f.getAbsolutePath();
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } catch (IOException e) {
            e.printStackTrace();
            f = null;
            mCurrentVedioPath = null;
        }

        startActivityForResult(takeVideoIntent, ACTION_TAKE_VIDEO);
    }


    /**
     * Sends the captured photo, clears the field and the send flags, and nulls the path so a
     * repeated result cannot send the same file again.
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


    /**
     * Sends the recorded video by its file path and clears the field and the send flag.
     * mClickFlage and the path are not touched.
     */
    private void handleCameraVideo(Intent intent) {
        Log.v("~~ mCurrentVedioPath", "" + mCurrentVedioPath);
        if (mCurrentVedioPath != null) {
            SendMedia(mCurrentVedioPath, null);
            mEditTextMessage.setText("");
            mSendFlage = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * The picker's data must carry a URI. FileUtils resolves it to a file path, which is scanned
     * and then sent.
     */
    private void handleAudio(Intent data) {
        mAudioUri = data.getData();
        mCurrentAudioPath = FileUtils.getPath(this, mAudioUri);
        mMediaConstant.galleryAddPic(mCurrentAudioPath);
        SendMedia(FileUtils.getPath(this, mAudioUri), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B:
                // RESULT_OK alone is not enough. A null path left by a failed file setup means
                // there is no photo to send.
                if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
                    mMediaConstant.galleryAddPic(mCurrentPhotoPath);
                    handleBigCameraPhoto();
                }
                break;

            case ACTION_TAKE_PHOTO_S: {
                // Small-photo results are accepted and dropped without action.
                break;
            }
            case ACTION_TAKE_VIDEO: {
                if (resultCode == RESULT_OK && mCurrentVedioPath != null) {
                    mMediaConstant.galleryAddPic(mCurrentVedioPath);
                    handleCameraVideo(data);
                }
                break;
            }

            case ACTION_TAKE_AUDIO: {
                if (resultCode == RESULT_OK) {
                    handleAudio(data);
                }
                break;
            }
            case RESULT_PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    readContacts(contactData);
                }
                break;

        } // switch
    }

    /**
     * Reads the picked contact's id, name, photo URI, phone numbers and email addresses,
     * serialises them with Gson as CONTACT: followed by JSON, and sends that text as a media
     * message.
     */
    public void readContacts(Uri uri) {

        StringBuffer strBuffur = new StringBuffer();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        Gson gson = new Gson();
        // A contact URI that matches no row sends nothing. The cursor is still closed afterwards.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String contactDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            Map<String, Object> StudentsMap = new HashMap<>();

            String photoURI = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

            StudentsMap.put("ID", contactId);
            StudentsMap.put("NAME", contactDisplayName);
            StudentsMap.put("IMAGE", photoURI);
            ArrayList<Map<String, String>> listPhone = new ArrayList<>();
            // HAS_PHONE_NUMBER is read as a string and parsed. The phone query runs only for a
            // value above zero, and otherwise PHONE is an empty list.
            int contactHasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            if (contactHasPhoneNumber > 0) {
                Cursor cursorDetails = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);

                while (cursorDetails.moveToNext()) {
                    Map<String, String> phone = new HashMap<>();
                    String number = cursorDetails.getString(cursorDetails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = cursorDetails.getInt(cursorDetails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String customLabel = cursorDetails.getString(cursorDetails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    // getTypeLabel returns the localised name of the type, or the custom label
                    // when the type is custom, for example "Mobile" or "Home".
                    String phoneType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, customLabel);
                    phone.put("NUMBER", number);
                    phone.put("TYPE", phoneType);
                    listPhone.add(phone);
                }
                cursorDetails.close();
            }
            StudentsMap.put("PHONE", listPhone);


            String emailContactId = contactId;
            String emailWhere = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
            String[] emailWhereParameters = new String[]{emailContactId};

            Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, emailWhere, emailWhereParameters, null);
            ArrayList<Map<String, String>> listMail = new ArrayList<>();
            while (emails.moveToNext()) {
                Map<String, String> email = new HashMap<>();
                String emailID = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int emailType = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                String emailCustomLabel = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                String mailType = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), emailType, emailCustomLabel);
                email.put("EMAIL", emailID);
                email.put("TYPE", mailType);
                listMail.add(email);
            }
            StudentsMap.put("MAIL", listMail);
            emails.close();
            // The map becomes an object with ID, NAME, IMAGE, PHONE and MAIL keys. PHONE and MAIL
            // are arrays of objects holding NUMBER or EMAIL together with TYPE.
            String json = gson.toJson(StudentsMap);
            Log.v("~~", "" + json);
            // The CONTACT: prefix is what StoreMessage and the item click test for. StoreMessage
            // tests it after lowercasing.
            strBuffur.append("CONTACT:" + json);

            SendMedia(strBuffur.toString(), null);
        }
        cursor.close();

    }

    /**
     * Leaving the screen sends a composing update to the peer, pauses the adapter's audio player
     * and closes the keyboard.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (SolralixXMPP.getXMPPChat() != null)
        SolralixXMPP.getXMPPChat().sendComposing(to_sip,false, true, "chat.example");
        mMessageAdapter.Pause(mMessageAdapter.mPlayer);
        Logger.closeKeyBoard(this,getCurrentFocus());
    }

    /**
     * Resets dataloaded so the next loader delivery refills the list, and resets firsttime so the
     * next active state marks messages read again. It also cancels notifications 102 and 101.
     */
    @Override
    protected void onResume() {
        super.onResume();

        dataloaded = false;
        firsttime=true;

        Log.d("messenger","messenger activity on resume from messenger activity called");


        final int notificationIdForPendingMessage = 102;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the id that Notifaction posts under.
        manager.cancel(notificationIdForPendingMessage );
        manager.cancel(101);
    }

    @Override
    protected void onRestart() {
        super.onRestart();


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a sent or draft message, inserts it keyed by to_sip, updates or creates the chat-list
     * row and, for non-drafts, adds it to the list. Media messages take the path as text; text
     * messages read the edit field. Any exception is logged and the message is not shown.
     */
    private void StoreMessage(boolean isFromDraft, boolean isMedia, String path, String tag) {
        try {
            Message message = null;
            MessageType type = null;
            if (!isFromDraft)
                type = MessageType.MESSAGE_TYPE_SENT;
            else
                type = MessageType.MESSAGE_TYPE_DRAFT;
            if (isMedia) {

                String text = path;
                String imagePath = "", audioPath = "", locationUrl = "";

                // The path is lowercased before the checks, so CONTACT: JSON matches the contact:
                // branch and is stored with neither an image nor an audio path.
                String temp = path.toLowerCase();
                // Only .aac, .mp3 and .amr count as audio. For example, song.MP3 lowercases to
                // song.mp3 and becomes an audio message.
                if (temp.endsWith(".aac") || temp.endsWith(".mp3") || temp.endsWith(".amr")) {
                    audioPath = text;
                } else if (temp.startsWith("https://maps")) {
                    locationUrl = path;
                } else if (temp.startsWith("contact:")) {
                    //Nothing to Do
                } else {
                    // Everything else, videos and other files included, is stored in the image
                    // path.
                    imagePath = text;
                }
                message = new Message.MessageBuilder(type)
                        .date(new Date())
                        .text(path)
                        .tag(tag)
                        .imagepath(imagePath)
                        .path(path)
                        .audiopath(audioPath)
                        .mappath(locationUrl)
                        .delivaryStatus(0)
                        .readStatus(0)
                        .build();
            } else {
                // A text message takes its id from totalMsg and then increments it. With five rows
                // loaded, the next text gets id 5 and totalMsg becomes 6.
                message = new Message.MessageBuilder(type)
                        .id(totalMsg++)
                        .date(new Date())
                        .imagepath("")
                        .path("")
                        .audiopath("")
                        .mappath("")
                        .tag("")
                        .text(mEditTextMessage.getText().toString())
                        .delivaryStatus(0)
                        .readStatus(0)
                        .readstatussend(0)
                        .receiptId(dId)
                        .build();
            }


            // to_sip is passed as both recipient columns, with this device's own number as the
            // final argument.
            DataBaseHelper.getInstanceUsingDoubleLocking().insertMessage(message,
                    to_sip,
                    to_sip,
                    type.toInt(),
                    AppPreferences.instance().getMobileNumber());


                List<String> allDataList =
                        DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(to_sip, to_sip);
                Log.v("~~", "Id " + allDataList.toString());
                // An existing chat-list row gets this message as its latest text and date.
                // Otherwise a new row is inserted for to_sip.
                if (allDataList != null && allDataList.size() > 0) {
                    DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(allDataList.get(1), message.getText(), message.getDate());
                } else {
                    DataBaseHelper.getInstanceUsingDoubleLocking().
                            insertMessageList(to_sip, to_sip, 0, message.getText(), message.getDate(), "");
                }

            if (!isFromDraft) {
                mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                mMessageAdapter.add(message);
                mMessageAdapter.notifyDataSetChanged();

                // The scroll is deferred by 100 ms so that the selection applies after the list
                // has processed the adapter change.
                mList_conversation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mList_conversation.setSelection(mMessageAdapter.getCount() - 1);
                    }
                }, 100);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes message rows by their row ids, given as strings.
     */
    private void DeleteMessage(String[] id)
    {
       DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageWithRowId(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEditTextMessage = null;
        // Clearing the static reference stops getInstance from handing out this destroyed
        // activity.
        mInstance.clear();
        mInstance = null;
        // The listener is removed only if it is still this screen's own. A newer chat screen that
        // replaced it keeps its registration.
        if (SolralixXMPP.getXMPPChat() != null && SolralixXMPP.getXMPPChat().getIChatEventListener() == ichateventListnet)
            SolralixXMPP.getXMPPChat().setIChatEventListener(null);
    }

    /**
     * Builds the message query for loader 3 and resets totalMsg, which onLoadFinished then sets
     * from the adapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        Log.v("--", "message loading oncreateloader load");

        totalMsg = 0;
        // Selects rows whose _to or _to_id equals to_sip, ordered by _id, so the list reads from
        // oldest inserted to newest.
        CursorLoader loaders = new CursorLoader(this, DelightContentProvider.CONTENT_MESSAGEURI, null, "_to = ?  OR _to_id = ?", new String[]{to_sip, to_sip}, "_id");
        return loaders;

    }

    /**
     * Only the first delivery after onCreate, onResume or RefressMessageStatus fills the list. Later deliveries, such as
     * those caused by provider changes, return early once dataloaded is true, but they still
     * update totalMsg to the adapter's current size.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {

        // totalMsg is updated even for deliveries ignored below, so text ids keep following the
        // adapter's current size.
        totalMsg=mMessageAdapter.getCount();
        if(dataloaded)
            return;
        // Clearing here, before the thread starts, means the background adds refill an empty list
        // instead of duplicating rows.
        mMessageAdapter.clear();
        Log.v("--", "message loading onLoadFinished load " + data.getCount() + " " + loader.getId() + " "+totalMsg+" "+data.getPosition());
        // Rows are read on a background thread, and each message is handed to the UI thread for
        // adding. The cursor is closed in finally whether reading succeeds or fails.
        new Thread(
                new Runnable() {
                    String messageDraft;

                    @Override
                    public void run() {
                        try {

                            if (data.moveToFirst()) {
                                do {
                                    // 3  - draft(Message Type)
                                    int typeInt = Integer.parseInt(data.getString(12));
                                    // A draft row is remembered instead of shown. Its text is
                                    // placed back in the edit field after the loop.
                                    if (typeInt == 3) {
                                        mDraftId = data.getString(0); // Row ID
                                        messageDraft = data.getString(6);

                                    } else {
                                        // 1 - receive // 2 - Send(Message Type)
                                        MessageType type = typeInt == 1 ? MessageType.MESSAGE_TYPE_RECEIVED : MessageType.MESSAGE_TYPE_SENT;
                                        // Any later non-draft row clears the remembered draft. A
                                        // draft survives only when it comes after the last sent or
                                        // received row in _id order.
                                        mDraftId = null;
                                        messageDraft = null;
                                        final Message message = new Message
                                                .MessageBuilder(type)
                                                .id(data.getInt(0))
                                                .imagepath(data.getString(8))
                                                .audiopath(data.getString(9))
                                                .mappath(data.getString(10))
                                                .tag(data.getString(11))
                                                .path(data.getString(7))
                                                .delivaryStatus(data.getInt(13))
                                                .date(DatabaseConstant.StringToDate(data.getString(5)))
                                                .readStatus(data.getInt(14))
                                                .text(data.getString(6))
                                                .readstatussend(data.getInt(20))
                                                .build();

                                        // Each add is posted separately, so the list fills on the
                                        // UI thread while the cursor is still being read.
                                        runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        mMessageAdapter.add(message);
                                                    }
                                                }
                                        );
                                    }
                                } while (data.moveToNext());

                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }
                                );

                                // After a full read, every row for this number is marked read in
                                // the database.
                                DataBaseHelper.getInstanceUsingDoubleLocking().updateMessageReadStatusWithNumber(new String[]{to_sip});



                            }
                        } catch (Exception e) {
                            // Any read error is swallowed. The rows added so far stay, and the
                            // final UI step still runs.
                            e.getStackTrace();
                        } finally {
                            if (data != null)
                                data.close();
                        }
                        // Restores a surviving draft into the field with the cursor at its end,
                        // hides the empty view and scrolls to the last row.
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (messageDraft != null && messageDraft.length() > 0) {
                                            mMessageAdapter.notifyDataSetChanged();
                                            mEditTextMessage.setText(messageDraft);
                                            mEditTextMessage.setSelection(mEditTextMessage.getText().length());
                                        }
                                        if (mMessageAdapter != null && mMessageAdapter.getCount() > 0) {
                                            mEmtyView.setVisibility(View.GONE);
                                            mList_conversation.setSelection(mMessageAdapter.getCount() - 1);

                                        }
                                    }
                                }
                        );

                        if (progress != null && progress.isShowing())
                            progress.dismiss();
                    }
                }
        ).start();


        // Set straight away on the calling thread, before the background read ends, so deliveries
        // that arrive meanwhile are ignored.
        dataloaded = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is emptied when the loader's data is reset, so no list row keeps referring
        // to a closed cursor.
        mMessageAdapter.clear();
    }

    /**
     * Handles the send response. For request id 19, an errcode of 0 stores the sent text and
     * clears the field, and any other code shows errmsg in a dialog. The send flags are cleared
     * for every id.
     */
    private void ParseResponse(int id, JSONObject response) {
        Logger.Print("MessengerScreen", " RESPONSE " + response);
        if (id == 19) {
            String error_msg = null;
            boolean isError =false;
            try {
                if(response !=null) {
                    error_msg = response.getString("errcode");
                    // errcode is parsed as an integer. A value such as "0" counts as success, and
                    // "5" shows errmsg.
                    int ERR_CODE =Integer.parseInt(response.getString("errcode"));
                    if(ERR_CODE==0) {
                        isError = false;
                    }
                    else {
                        isError = true;
                        Log.d("MessengerScreen","sms error errcode "+response.getString("errcode")+"\n"+response.getString("errmsg"));
                        Logger.Print("MessengerScreen", "\n" + response.getString("errcode") + "\n" + response.getString("errmsg"));

                    }
                    if(isError){
                        AlertDialog(response.getString("errmsg"));
                    }
                    else{
                        // StoreMessage reads the text from mEditTextMessage, so it must run before
                        // the field is cleared.
                        StoreMessage(false,false,null,null);
                        mEditTextMessage.setText("");

                    }
                }else {
                    Logger.Print("MessengerScreen", "NULL Response");
                }
            }
            catch (Exception e) {
                // A missing errcode leaves error_msg null, and the dialog then has no message. A
                // non-numeric errcode shows that raw code.
                AlertDialog(error_msg);
                Logger.Print("MessengerScreen", e.getMessage());
            }

        }

        // Runs for every response id, so a later tap can always start a new send.
        mSendFlage=false;
        invalidateOptionsMenu();
        mClickFlage = false;
    }

    /**
     * Shows msg in a dialog with a single OK button that only dismisses it.
     */
    private void AlertDialog(String msg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Copies each picked file into a fresh photo file (from == 1) or video file (any other value),
     * then scans the picked source path and sends the copy, so deleting the message leaves the
     * picked file alone.
     */
    @Override
    public void SelectedGalleryItems(int from, List<String> mPaths, String tag) {
        File destination = null;
        String destinationPath = null;

        FileInputStream fileInputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inc = null;
        FileChannel ouc = null;
        // Each path gets its own new destination file. Its whole content is copied with
        // FileChannel.transferTo from offset 0 for the file's size.
        for (String path : mPaths) {

            try {
                // from == 1 creates the copy as a photo file, and any other value creates a video
                // file.
                if (from == 1) {
                    destination = mMediaConstant.setUpPhotoFile(mCurrentPhotoPath, ACTION_TAKE_PHOTO_B);
                } else {
                    destination = mMediaConstant.setUpPhotoFile(mCurrentVedioPath, ACTION_TAKE_VIDEO);
                }


                destinationPath = destination.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File f = new File(path);
            try {
                outputStream = new FileOutputStream(destinationPath);
                ouc = outputStream.getChannel();
                fileInputStream = new FileInputStream(f);
                inc = fileInputStream.getChannel();
                inc.transferTo(0, inc.size(), ouc);
                inc.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inc != null) {
                    try {
                        inc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ouc != null) {
                    try {
                        ouc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The picked source path is scanned, and the copy is what gets sent.
            mMediaConstant.galleryAddPic(path);
            SendMedia(destinationPath, tag);
        }
    }

    /**
     * Increments this number's sent counter before storing. For example, a stored count of 4
     * becomes 5 under the key "Sent" followed by the number.
     */
    public void SendMedia(String path, String tag) {
        int sendCount = AppPreferences.instance().getChatSentCount("Sent" + mValideNumber);
        sendCount++;
        AppPreferences.instance().setChatSentCount("Sent" + mValideNumber, sendCount);
        StoreMessage(false, true, path, tag);
    }


    /**
     * Returns null when the URI cannot be opened. Otherwise it decodes the stream into a bitmap
     * and closes the stream afterwards.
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
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws an opaque circle, then draws the bitmap with SRC_IN so only the pixels inside the
     * circle remain. The radius is half the width, so for a 100 by 60 image the top and bottom of
     * the circle are clipped.
     */
    public Bitmap createCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns null for a missing or recycled bitmap. Otherwise the output is the bitmap's size
     * plus borderWidth, with the image drawn into a circle and a white ring drawn over its edge.
     */
    public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap,
                                                          int borderWidth) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        final int width = bitmap.getWidth() + borderWidth;
        final int height = bitmap.getHeight() + borderWidth;

        Bitmap canvasBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(canvasBitmap);
        // The radius is half the smaller side. A 100 by 80 bitmap with border 4 gives a 104 by 84
        // canvas and a radius of 42.
        float radius = width > height ? ((float) height) / 2f : ((float) width) / 2f;
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(borderWidth);
        // The ring is centred borderWidth / 2 inside the radius, so its outer edge meets the image
        // circle. With radius 42 and border 4, the stroke covers radius 38 to 42.
        canvas.drawCircle(width / 2, height / 2, radius - borderWidth / 2, paint);
        return canvasBitmap;
    }

    private String userid = "";
    private boolean loadonce = false;


    /**
     * True while the peer's last chat state was something other than userpaused. Receipts then
     * also set the read-sent flag.
     */
    private boolean useractive = false;

    /**
     * Lets setAllMessageRead run once per active period. It is reset by userpaused and by
     * onResume.
     */
    private boolean firsttime = true;

    /**
     * Receives chat events for the shared XMPPChat while this screen is registered. onDestroy
     * unregisters it only if it is still the registered one.
     */
    private XMPPChat.IChatEvent ichateventListnet = new XMPPChat.IChatEvent() {
        @Override
        public void onStateChanged(String state, String jid) {

            Logger.debug("Chat State", " chat state participants from messenger activity on state changed first time "+state);
            // Events for any other jid are ignored. to_sip holds the plain number, so the jid must
            // match it exactly.
            if (jid.equals(to_sip)) {
                // A pause marks the peer inactive and rearms firsttime. Any other state is shown
                // in the subtitle as received.
                if (state.equals("userpaused")) {
                    useractive = false;
                    firsttime=true;

                } else {
                    useractive = true;
                    setSubTitle(state);
                }

                // mark read
                    if (firsttime && useractive) {
                        setAllMessageRead();
                        firsttime=false;
                    }
            }
        }

        @Override
        public void onIncomingMessage(final String from, final String message, final boolean offlineMsg) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Chat State", " chat state participants from messenger activity incoming message ");
                    SIPManager.IncomingMessage(from, message, offlineMsg);
                }
            });
        }


        @Override
        public void onReceiptReceived(String from, String id, boolean read) {

           Logger.debug( "SMACK", "Receipt received " + from + ":" + id + ":" + read);
            // Only delivery receipts, where read is false, update the database. Both kinds then
            // update the matching row in the list.
            if (!read) {
                try {
                    updatedrow = DataBaseHelper.getInstanceUsingDoubleLocking().updateMessageDelivered(new String[]{id});

                } catch (Exception e) {

                    e.printStackTrace();

                    Logger.debug( "SMACK", "Receipt received error catch handler " + from + ":" + id + ":" + read);
                }
            }


            getCurrInd(id);
        }

        // Finds the first list item whose receipt id equals receiptid and marks it delivered, and
        // also read-sent while the peer is active. Only that item is updated, and the list is then
        // refreshed.
        private void getCurrInd(final String receiptid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < mMessageAdapter.getCount(); i++) {
                        if (mMessageAdapter.getItem(i)
                                .getReceipt_id()
                                .equals(receiptid)) {
                            Log.d("messenger", "mMessageAdapter.getCount() " + receiptid + " " + mMessageAdapter.getItem(i)
                                            .getReceipt_id() +" "+mMessageAdapter.getItem(i).getText()
                            );

                            mMessageAdapter.getItem(i)
                                    .setDelivaryStatus(1);
                            if (useractive){
                                mMessageAdapter.getItem(i)
                                        .setReadStatusSend(1);
                            }
                            mMessageAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            });
        }

        @Override
        public void onError(ChatErrorConstant code, String msg, String ridd, String jid) {
            Log.d("SMACK", code.name() + ":" + msg + ":" + ridd + ":" + jid);

        }

        @Override
        public void onStatusChanged(String user, String mode) {

            Log.d("SMACK","inside presenceChanged on status changed new mode messenger activity"+ user + " "+ mode  );
            changeOnlineStatus(user,mode);
        }
    };



    @Override
    public void onMessageRefress(final String from, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Message mesg = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED)

                        .date(new Date())
                        .imagepath("")
                        .path("")
                        .audiopath("")
                        .mappath("")
                        .tag("")
                        .text(message)
                        .delivaryStatus(0)
                        .readStatus(1)
                        .build();
                Log.v("~~", " from " + from + " mValideNumber " + mValideNumber);
                mMessageAdapter.add(mesg);
                mMessageAdapter.notifyDataSetChanged();

                mList_conversation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mList_conversation.setSelection(mMessageAdapter.getCount() - 1);
                    }
                }, 100);
                List<String> allDataList =
                        DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(to_sip, from);
                if (allDataList != null && allDataList.size() > 0) {

                    // An existing chat-list row gets the incoming text as its latest message and
                    // date.
                    DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(allDataList.get(1), mesg.getText(), mesg.getDate());
                } else {

                    DataBaseHelper.getInstanceUsingDoubleLocking().insertMessageList(to_sip, from, 0, mesg.getText(), mesg.getDate(), "");
                }

                DataBaseHelper.getInstanceUsingDoubleLocking().insertMessage(mesg,
                        to_sip,
                        from,
                        MessageType.MESSAGE_TYPE_RECEIVED.toInt(),
                        AppPreferences.instance().getMobileNumber());


            }
        });


    }


    /**
     * A status change reloads the whole list instead of patching single rows.
     */
    @Override
    public void onMessageStatusRefress() {
        RefressMessageStatus();

    }

    /**
     * restartLoader with id 3 creates a fresh loader, and dataloaded is reset so onLoadFinished
     * refills the list.
     */
    public void RefressMessageStatus() {
        runOnUiThread(new Runnable()

        {
            @Override
            public void run() {
                // LoaderManager calls belong on the main thread, which is why this runs through
                // runOnUiThread. Resetting dataloaded first lets the restarted load refill the
                // list.
                dataloaded = false;
                getSupportLoaderManager().restartLoader(3, null, mCallbacks);
            }
        });
    }

    /**
     * Posts an inbox-style notification under id 101, with one line per received message written
     * as the number, an @ and the text, and a summary built from the unread counts.
     */
    public void Notifaction() {
        int un_read_total = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadTotlaCount();
        int un_read_user = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadCountUser();
        ArrayList list = DataBaseHelper.getInstanceUsingDoubleLocking().retriveRecivedMessage();
        Intent intent = new Intent(this, App2AppChatActivity.class);
        // The current time in milliseconds, cast to int, gives each PendingIntent its own request
        // code.
        int requestID = (int) Calendar.getInstance().getTimeInMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("Messenger");
        if (list != null && list.size() > 0) {
            for (Message msg : (ArrayList<Message>) list) {
                inboxStyle.addLine(msg.getToNumber() + "@" + msg.getText());
            }
        }
        // More than one unread chat gives the multi-chat summary. For example, 3 unread from 2
        // chats shows both counts, while 1 chat shows only the unread total.
        if (un_read_user > 1)
            inboxStyle.setSummaryText(un_read_total + " messageS from " + un_read_user + " chats");
        else
            inboxStyle.setSummaryText(un_read_total + " new message");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.delight_icon)
                .setContentTitle("Messenger")
                .setContentText("Message.")
                .setStyle(inboxStyle);

        final int notificationIdForPendingMessage = 101;
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationIdForPendingMessage, mBuilder.build());

    }

    @Override
    public void onTrimMemory(final int level) {
    }

    /**
     * Increments sms_count only when msgType is 0. For example, (0, 4) returns 5 and (1, 4)
     * returns 4.
     */
    public static int checkMsgCount(int msgType, int sms_count) {
        if (msgType == 0)
            sms_count++;
        return sms_count;
    }

    /**
     * Starts true. The send path sets it to false on each text send attempt.
     */
    boolean isVectone = true;

    /**
     * Next id handed to a stored text message. onCreateLoader resets it, and onLoadFinished sets
     * it to the adapter's size.
     */
    private int totalMsg=0;
    /**
     * Receipt id given to every stored text message.
     */
    private String dId = "";

    /**
     * Marks every sent message as read, both in the database (keyed by to_sip) and
     * in the list. Database errors are ignored, and the list is updated anyway.
     */
    private void setAllMessageRead() {


        try {
            // Marks sent messages for this number as read in the database. Any error is swallowed,
            // and the list is still updated.
            DataBaseHelper.getInstanceUsingDoubleLocking().updateMessageReadSend(new String[]{to_sip});


        } catch (Exception e) {


        }
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The loop sets the read-sent flag on every item in the adapter, whatever
                        // its type.
                        for (int i = 0; i < mMessageAdapter.getCount(); i++) {
                            Message msg=(Message) mMessageAdapter.getItem(i);
                            msg.setReadStatusSend(1);
                            Log.d("Chat State"," chat state participants from messenger activity on state changed first time "+msg.getText());
                        }
                        mMessageAdapter.notifyDataSetChanged();

                    }
                }
        );
    }


    public void shareLocation(View view) {
    }
}
