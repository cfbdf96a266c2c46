/*
 * Shows a conversation with one contact number and sends text messages to that number. onCreate
 * reads the intent extras and builds the toolbar, input field and message list, then starts cursor
 * loader 3. The loader's rows are turned into Message objects on a worker thread and added to the
 * adapter on the UI thread. Tapping the send area checks connectivity and balance, normalizes the
 * number and fetches a token before the send request. A successful response stores the message in
 * the database, refreshes the main message list and switches to the chat screen, which finishes
 * this activity. The static instance and listener let other code push incoming messages and status
 * reloads into the open screen.
 */
package com.cyvivan.calling;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.MessageAdapter;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.FontUtils;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.MediaConstant;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.DatabaseConstant;
import com.cyvivan.calling.database.DelightContentProvider;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.solralix.chat.SolralixXMPP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own cursor loader callback and as the message refresh listener. onCreate stores this
 * instance in the static fields so other code can reach it.
 */
public class MessengerActivity extends AppCompatActivity
                                 implements ComponentCallbacks2, LoaderManager.LoaderCallbacks<Cursor>,
                                 API_Constant,MessageRefressLisener{


    /**
     * Only onCreate assigns this, so it holds the most recently created instance of the screen.
     */
    private static MessengerActivity mInstance;
    /**
     * Set to this activity in onCreate. It receives onMessageRefress and onMessageStatusRefress
     * calls from whoever fetches it through getMessageListener.
     */
    private static MessageRefressLisener iMessaheRefress;

    /**
     * Both branches yield mInstance, so this returns null only before any onCreate has run.
     */
    public static final MessengerActivity getInstance() {
        if (mInstance != null)
            return mInstance;

        return null;
    }

    /**
     * Returns the listener registered in onCreate, or null if no instance has been created yet.
     */
    public static MessageRefressLisener getMessageListener(){
        return iMessaheRefress;
    }



    private String mMessageTitle;
    /**
     * Copy of the contact number from the extras. It is the recipient that the send path
     * normalizes, and it is the second key for the chat list lookup after a delete.
     */
    String mValideNumber;
    private MessageAdapter mMessageAdapter;
    public static String currentNumber;
    private NetworkDetailsProvider mNetworkDetailsProvider;
    String smsrate = "0.0";
    String callrate_sym = "";
    private EditText mEditTextMessage;
    private ImageView emojiButton;
    private StickyListHeadersListView mList_conversation;
    /**
     * Row id of a draft that the loader found after the last sent or received row. A send deletes
     * that row first so the draft does not survive next to the sent text.
     */
    private String mDraftId;
    private ImageView mTakePic;

    private RelativeLayout mScrollDelete;
    private RelativeLayout mEditLayout;
    private ViewGroup mRemoveMessageRoot;
    private RelativeLayout mRemoveVoiceMessage;
    private RelativeLayout.LayoutParams mLayoutParams;
    private Chronometer mCallDuration;
    /**
     * Set in onCreate to 6/10 of the screen width in pixels, e.g. 648 on a 1080-pixel-wide
     * display.
     */
    private int mHalfWidth;
    private TextView mSend;
    private boolean loadoffline;
    private ProgressDialog progress;
    /**
     * Contact number taken from the "ContactNo" extra. When it is null, onCreate finishes the
     * screen before any other setup.
     */
    private String mMessageNumber;
    boolean mContactScreeen = false;
    boolean isVectone = false;
    private RelativeLayout mAttachRelativeLayout;
    int smscount = 0;
    /**
     * Paths of the files shared into this screen, read only when the "share" extra is true.
     */
    private ArrayList<String> mImageUrls;
    String tag;
    boolean share;
    private boolean loadonce = false;
    private boolean useractive = false;
    /**
     * Used as the id of each stored text message and incremented per send. onCreateLoader resets
     * it to 0, and onLoadFinished sets it to the adapter count before the adapter is cleared.
     */
    private int totalMsg = 0;
    private boolean firsttime = true;
    /**
     * Receipt id attached to stored text messages; in this class it is only ever the empty string.
     */
    private String dId = "";
    LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * The contact number without a leading "+", e.g. "+441234" becomes "441234". It is the
     * database key for messages and the chat list, and the peer for composing notices.
     */
    private String to_sip;
    private Boolean mCloseAttach = false;
    private Boolean mVoiceFlage = false;
    private int updatedrow = 0;
    /**
     * Count of rows checked in the list's selection mode; it is reset to 0 when the action mode
     * closes.
     */
    private int mCheckedCount = 0;
    /**
     * Blocks a second send while one is in flight. See the comment inside the send touch handler
     * for where it is cleared.
     */
    private boolean mClickFlage = false;
    RelativeLayout mEmtyView;
    private int mRightVoice;
    /**
     * True while a send is in progress. It is set back to false on success, on failure and in
     * StoreMessage.
     */
    private boolean mSendFlage = false;
    boolean notifyFlage;
    /**
     * Gate for onLoadFinished, so only the first cursor after a start or a reload is processed.
     */
    private boolean dataloaded = false;
    private int mInitPositionLeftMargin;
    private int mInitPositionRightMargin;

    private int mInitPositionBottomMargin;
    private boolean iscomposed = false;

    private int mDuration = 0;
    private String onlineStatus = "";

    /**
     * Draws the bitmap as a disk and rings it with a white stroke. The canvas grows by borderWidth
     * in total, not on each side. For a 100x80 bitmap with border 4, the canvas is 104x84 and the
     * radius is 42, centered at (52,42). The stroke circle has radius 40 and width 4, so it covers
     * radii 38 to 42. The CLAMP shader anchors the image at the top-left and stretches its edge
     * pixels into the extra strip. Returns null for a null or recycled bitmap.
     */
    public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap, int borderWidth)
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            return null;
        }

        final int width = bitmap.getWidth() + borderWidth;
        final int height = bitmap.getHeight() + borderWidth;

        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(canvasBitmap);
        float radius = width > height ? ((float) height) / 2f : ((float) width) / 2f;
        canvas.drawCircle(width / 2, height / 2, radius, paint);

        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(width / 2, height / 2, radius - borderWidth / 2, paint);
        return canvasBitmap;
    }


    /**
     * Encodes the text in the given charset, then checks whether those bytes decode as valid
     * UTF-8. It returns false if a character cannot be encoded or if the bytes are not valid
     * UTF-8. Encoders and decoders from newEncoder and newDecoder report errors instead of
     * replacing characters, so either failure lands in a catch. Example: "Ã©" in Windows-1252
     * gives the bytes C3 A9, which are valid UTF-8, so the result is true. Plain ASCII also
     * returns true, because ASCII bytes are valid UTF-8.
     */
    private static boolean isUTF8MisInterpreted( String input, String encoding){

        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
        CharsetEncoder encoder = Charset.forName(encoding).newEncoder();

        ByteBuffer tmp;
        try {
            tmp = encoder.encode(CharBuffer.wrap(input));
        } catch(CharacterCodingException e) {
            return false;
        }

        try {
            decoder.decode(tmp);
            return true;
        } catch(CharacterCodingException e){
            return false;
        }
    }

    /**
     * Applies the two-argument check with Windows-1252 as the suspected wrong charset.
     */
    public static boolean isUTF8MisInterpreted(String input){
        return isUTF8MisInterpreted(input, "Windows-1252");
    }

    /**
     * The intent must carry extras: getExtras returns null otherwise, and the first getBoolean
     * call would throw. Setup order matters, because the adapter must exist before the loader
     * starts and before onPause runs.
     */
    @SuppressLint({ "DefaultLocale", "ClickableViewAccessibility" })
    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        setContentView(R.layout.activity_messenger_layout);

        // Registration happens before the number check below, so the static getters return this
        // instance even when it finishes at once.
        mInstance = this;
        iMessaheRefress=this;

        mTakePic = (ImageView) findViewById(R.id.activity_messenger_layout_take_pic);
        mScrollDelete = (RelativeLayout) findViewById(R.id.activity_message_scroll_delete);
        mSend = (TextView) findViewById(R.id.activity_messenger_remove_image_view);
        mEditLayout = (RelativeLayout) findViewById(R.id.activity_message_main_edit_layout);
        mRemoveMessageRoot = (RelativeLayout) findViewById(R.id.activity_messenger_remove_voice_message_root);
        mRemoveVoiceMessage = (RelativeLayout) findViewById(R.id.activity_messenger_remove_relative_layout_inside);
        mAttachRelativeLayout = (RelativeLayout) findViewById(R.id.activity_messenger_attach);
        mCallDuration = (Chronometer) findViewById(R.id.activity_message_recording_time);
        mEmtyView = (RelativeLayout) findViewById(R.id.fragment_message_list_recycler_empty_view);
        emojiButton = (ImageView)findViewById(R.id.activity_messenger_layout_emotions);



        // Records the send area's starting margins from its layout params.
        mLayoutParams = (RelativeLayout.LayoutParams) mRemoveVoiceMessage.getLayoutParams();
        mRightVoice = mLayoutParams.rightMargin - 60;
        mInitPositionLeftMargin = mLayoutParams.leftMargin;
        mInitPositionRightMargin = mLayoutParams.rightMargin;
        mInitPositionBottomMargin = mLayoutParams.bottomMargin;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer math: width * 6 / 10, e.g. 720 * 6 / 10 = 432.
        mHalfWidth = displayMetrics.widthPixels * 6 / 10;
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        // The dialog cannot be cancelled. It is dismissed when the message load ends, a send
        // response arrives or the send fails.
        progress.show();
        loadonce = false;
        firsttime = true;
        Bundle bundle = getIntent().getExtras();
        // A missing key yields the given default of false, so a plain launch is neither a share
        // nor a notification.
        share = bundle.getBoolean("share", false);
        notifyFlage = bundle.getBoolean("Notify", false);
        mContactScreeen = bundle.getBoolean("ContactScreeen", false);
        // Files shared into this screen
        if (share) {
            mImageUrls = bundle.getStringArrayList("SelectedFiles");
            tag = bundle.getString("tage");
        }
        mMessageNumber = bundle.getString("ContactNo");
        mMessageTitle = bundle.getString("ContactName");
        Log.d("messenger","messenger activity on create from messenger activity called "+mMessageNumber);
        try {

            // A missing "loadoffline" key reads as false.
            loadoffline = bundle.getBoolean("loadoffline");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.getString("Accountid");
        bundle.getString("accountpin");
        // Without a contact number, setup stops here: the spinner is closed and the screen finishes.
        // Finishing in onCreate skips onPause, which needs the list adapter that is never set up.
        if (mMessageNumber == null) {
            progress.dismiss();
            finish();
            return;
        }
        mValideNumber = mMessageNumber;

        Utils.getContactDetails("", mMessageNumber, this);

        String mNumberNumber = mMessageNumber;
        // Only a leading "+" is removed here; the "00" and "0" forms are handled when a message is
        // sent.
        to_sip = mNumberNumber.startsWith("+") ? mNumberNumber.substring(1, mNumberNumber.length()) : mNumberNumber;
        isVectone = false;



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //toolbar title
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(mMessageTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextMessage = (EditText) findViewById(R.id.editTextMessage);
        mEditTextMessage.setTypeface(FontUtils.LotoRegular());
        // Enables the send control only when the text holds a non-whitespace character. For
        // example, "   " leaves it disabled and gray.
        mEditTextMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0 && !mEditTextMessage.getText().toString().trim().equals("")) {
                    mSend.setEnabled(true);
                    mSend.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    mSend.setEnabled(false);
                    mSend.setTextColor(getResources().getColor(R.color.Color_Gray));
                }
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
        mList_conversation.setVisibility(View.GONE);
        mMessageAdapter = new MessageAdapter(this, 0, isVectone);

        mList_conversation.setDrawingListUnderStickyHeader(false);
        mList_conversation.setAreHeadersSticky(false);
        mList_conversation.setDivider(null);
        // When the message list loads, we want to be at the bottom of the
        // list
        mList_conversation.setAdapter(mMessageAdapter);
        mList_conversation.setSelection(mMessageAdapter.getCount() - 1);

        mCallbacks = this;
        // Loader id 3 is the same id that RefressMessageStatus restarts, so a reload replaces this
        // loader.
        getSupportLoaderManager().initLoader(3, null, mCallbacks);

        // Each shared path is stored as a file message with the shared tag. StoreMessage also
        // moves to the chat screen, as its closing comment describes.
        if (share) {
            for (String imageurl : mImageUrls) {
                StoreMessage(false, true, imageurl, tag);
            }
        }



        // A long press starts an action mode with the delete menu, and each further tap toggles a
        // row.
        mList_conversation.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mList_conversation.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.delete_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu inflated in onCreateActionMode is left as it is.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                if (item.getItemId() == R.id.item_delete) {
                    mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                    SparseBooleanArray selected = mMessageAdapter.getSelectedIds();
                    Delete_ClipboardAction(selected, mode);
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's own selection, so a later action mode starts empty.
                mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                mMessageAdapter.removeSelection();
                mCheckedCount = 0;

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {

                // The list tracks the count while the adapter tracks which positions are checked.
                // The delete dialog reads the adapter's ids, so both must toggle together.
                mCheckedCount = mList_conversation.getCheckedItemCount();

                // For example, "2 Selected" after two rows are checked.
                mode.setTitle(mCheckedCount + " Selected");
                mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                mMessageAdapter.toggleSelection(position);
                mode.invalidate();

            }

        });
        mList_conversation.setFocusable(true);

        // Sends when a finger lifts off the send area, but only while the field holds
        // non-whitespace text. The listener returns true either way, so it consumes every touch on
        // this view.
        mRemoveVoiceMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mEditTextMessage.getText().length() > 0 && !mEditTextMessage.getText().toString().trim().equals("")) {
                    // ACTION_MASK drops the pointer index bits, so an up event from any finger
                    // counts.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:

                            // Stops a second tap from sending the same text twice. The flag is
                            // cleared when the server answers, the send fails, the balance check
                            // stops it or there is no connection.
                            if (!mClickFlage) {
                                mClickFlage = true;
                                if (mNetworkDetailsProvider.isConnectingToInternet()) {
                                    if(mDraftId!=null && mDraftId.length()>0){
                                        DeleteMessage(new String[]{mDraftId});
                                        mDraftId = null;
                                    }
                                    mSendFlage = true;
                                    invalidateOptionsMenu();

                                    Log.d("messenger ", "api request for pstn message");
                                    // Turns the number into international form without a prefix.
                                    // "+44…" loses the "+", and "0044…" loses the "00". "07123"
                                    // with country code "44" becomes "447123", and a number under
                                    // 10 digits gets the country code in front. The "00" test must
                                    // come before the "0" test, or "0044…" would become the
                                    // country code plus "044…".
                                    String to = mValideNumber;

                                    if (to.startsWith("+")) {
                                        to = to.substring(1);
                                    } else if (to.startsWith("00")) {
                                        to = to.substring(2);
                                    } else if (to.startsWith("0")) {
                                        to = AppPreferences.instance().getCountryCode()+to.substring(1, to.length());
                                    } else if(to.length()<10) {
                                        to = AppPreferences.instance().getCountryCode() + to ;
                                    }


                                    // A negative balance stops the send. So does a balance that
                                    // cannot be parsed, including null, which ends in the catch. A
                                    // balance of exactly 0 is allowed through.
                                    try {
                                        Log.d("messenger activity ","messenger activity send money balance "+Double.parseDouble(AppPreferences.instance().getBalanceInfo()));
                                        if (Double.parseDouble(AppPreferences.instance().getBalanceInfo()) < 0) {
                                            mClickFlage = false;
                                            AlertDialog("No Balance");
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        mClickFlage = false;
                                        AlertDialog("No Balance");
                                        e.printStackTrace();
                                        return true;
                                    }


                                    progress.show();
                                    // Copied into a final local so the token callback can read it.
                                    final String tempNumber = to;
                                    GetAccessToken.getAccessToken(new IAccessToken() {

                                        @Override
                                        public void onTokenRecieved(String token) {
                                            // The text is read when the token arrives, not at the
                                            // tap, so edits made in between are what gets sent.
                                            API_Request.instance().Message_Sent(mEditTextMessage.getText().toString(), tempNumber, new API_Response() {

                                                @Override
                                                public void ErrorResponse(int id, VolleyError error) {
                                                    progress.dismiss();
                                                    mClickFlage = false;
                                                    mSendFlage = false;
                                                    Logger.displayVolleyError(error, MessengerActivity.this);

                                                }

                                                @Override
                                                public void HandleResponseArray(int id, JSONArray jsonArray) {
                                                    // The send result arrives as a JSON array, which
                                                    // ParseResponse checks.
                                                    ParseResponse(id, jsonArray);
                                                }

                                                @Override
                                                public void HandleResponse(int id, JSONObject jsonObject) {

                                                }
                                            });
                                        }
                                    });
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

    }

    /**
     * Asks for confirmation, then deletes each checked message. It removes the database row, the
     * file if it sits in the app's album folder, and the adapter entry. The loop runs from the
     * highest key down so that removing a row does not shift positions still to be read. With rows
     * 2 and 5 selected, 5 goes first; removing 2 first would make position 5 point at the old row
     * 6.
     */
    private void Delete_ClipboardAction(SparseBooleanArray selected,
                                        ActionMode mode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.deletemessage_title)
                .setMessage(R.string.deletemessage_msg)
                .setPositiveButton(R.string.alert_delete,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {


                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    // A SparseBooleanArray can hold unchecked entries as false,
                                    // and those are skipped.
                                    if (selected.valueAt(i)) {
                                        mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                                        Message selecteditem = mMessageAdapter
                                                .getItem(selected.keyAt(i));

                                        DeleteMessage(new String[]{String.valueOf(selecteditem.getId())});
                                        File mediaStorageDir = new File(selecteditem.getPath());
                                        // Only a file in the app's own folder is deleted; a picked
                                        // original stays.
                                        if (new MediaConstant(MessengerActivity.this).isInAlbumDir(mediaStorageDir)) mediaStorageDir.delete();
                                        // Remove selected items following the ids
                                        mMessageAdapter.remove(selecteditem);
                                        mMessageAdapter.notifyDataSetChanged();
                                        // Element 1 of the returned list is used as the chat list
                                        // row id, as StoreMessage also does.
                                        List<String> lastMessage = DataBaseHelper.getInstanceUsingDoubleLocking()
                                                .GetChatListWithNumber(to_sip, mValideNumber);
                                        String id = null;
                                        if (lastMessage != null && lastMessage.size() > 0) {
                                            id = lastMessage.get(1);
                                        }

                                        mMessageAdapter = (MessageAdapter) mList_conversation.getAdapter();
                                        // After each deletion, the chat list preview shows the
                                        // adapter's new last message. When none are left, it is
                                        // set to empty text and a null date.
                                        if (mMessageAdapter.getCount() > 0) {
                                            Message msg = mMessageAdapter.getItem(mMessageAdapter.getCount() - 1);
                                            DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(id, msg.getText(), msg.getDate());
                                        } else {
                                            DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(id, "", null);
                                        }
                                    }
                                }
                                // Close CAB
                                mode.finish();
                                // mode.finish above ends the action mode, and onDestroyActionMode
                                // then clears the adapter selection.
                                arg0.dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.alert_CANCEL,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });

        alert.create().show();

    }


    /**
     * Only the first object of the array is read. On errcode 0, StoreMessage runs before the field
     * is cleared, because it stores the current field text. Any other code shows the server's
     * "errmsg" text. A parse error, such as an empty array or a missing key, is only logged.
     */
    private void ParseResponse(int id, JSONArray jsonArray) {
        progress.dismiss();
        try {
            JSONObject jObjvalideMobileNumber = jsonArray.getJSONObject(0);
            int errcode = jObjvalideMobileNumber.getInt("errcode");
            if (errcode == 0) {
                StoreMessage(false, false, null, null);
                mClickFlage = false;
                mSendFlage = false;
                mEditTextMessage.setText("");
            } else {
                mClickFlage = false;
                mSendFlage = false;
                AlertDialog(jObjvalideMobileNumber.getString("errmsg"));
            }
        } catch (Exception e) {
            Logger.Print("MessengerScreen", e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the invalidateOptionsMenu calls rebuild an empty
        // menu.
        return true;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }

    public void shareLocation(View v) {
    }

    /**
     * Opens an audio picker with request code 4 and hides the attach panel.
     */
    public void attachAudio(View v) {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 4);
        goOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Opens the contacts picker with request code 6 and hides the attach panel.
     */
    public void shareContact(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 6);
        goOut();
    }

    /**
     * Hides the attach panel and marks it closed.
     */
    public void goOut() {
        mCloseAttach = false;
        mAttachRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // Sends a composing notice for to_sip when an XMPP chat client exists, pauses the
        // adapter's player and hides the keyboard.
        super.onPause();

        if(SolralixXMPP.getXMPPChat()!=null){
            SolralixXMPP.getXMPPChat().sendComposing(to_sip,false,true, "im01.example");
        }

        mMessageAdapter.Pause(mMessageAdapter.mPlayer);
        Logger.closeKeyBoard(this, this.getCurrentFocus());

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void StoreMessage(boolean isDraft, boolean isFile, String fileName, String tag) {
        // Put the message into the database
        MessageType type;

        if (isDraft == false)
            type = MessageType.MESSAGE_TYPE_SENT;
        else
            type = MessageType.MESSAGE_TYPE_DRAFT;

        Message message = null;

        if (isFile) {

            String imagepath = "", audiopath = "", mappath = "";
            // Only the comparison is lowercased; the stored text and paths keep the name as given.
            String lowerName = fileName.toLowerCase();
            if (lowerName.endsWith(".aac") || lowerName.endsWith(".mp3") || lowerName.endsWith(".amr")) {
                audiopath = fileName;
            } else if (lowerName.startsWith("https://maps")) {
                mappath = fileName;
            } else if (lowerName.startsWith("contact:")) {
                // shared contacts carry no image path
            } else {
                imagepath = fileName;
            }
            message = new Message.MessageBuilder(type)
                    .date(new Date())
                    .text(fileName)
                    .tag(tag)
                    .imagepath(imagepath)
                    .path(fileName)
                    .audiopath(audiopath)
                    .mappath(mappath)
                    .delivaryStatus(0)
                    .readStatus(0)
                    .build();
        } else {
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
        // to_sip is passed for both the recipient and the peer column, together with the type code
        // and the user's own mobile number.
        DataBaseHelper.getInstanceUsingDoubleLocking().insertMessage(message, to_sip, to_sip, type.toInt(),AppPreferences.instance().getMobileNumber());

        List<String> lastMessage = DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(to_sip, to_sip);
        Log.v("~~", "Id " + lastMessage.toString());
        // If a chat list row exists for this number, its preview and date change; otherwise a new
        // row is created with count 0.
        if (lastMessage != null && lastMessage.size() > 0) {
            DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(lastMessage.get(1), message.getText(), message.getDate());
        } else {
            DataBaseHelper.getInstanceUsingDoubleLocking().insertMessageList(to_sip, to_sip, 0, message.getText(), message.getDate(),  "");
        }

        // Refreshes the main screen's conversation list only when that screen exists and has a
        // listener set.
        if (MainActivity.getInstance() != null){
            if(MainActivity.getInstance().getMessageListRefressLisener() != null){
                MainActivity.getInstance().getMessageListRefressLisener().onMessagelistRefress();
            }
        }
        mEditTextMessage.setText("");
        mSendFlage = false;
        invalidateOptionsMenu();

        // Storing ends by switching to the chat screen, which finishes this activity. Of several
        // shared files only the first switches; the others are stored while this one finishes.
        if (!isFile || !isFinishing()) {
            goToChat();
        }
    }

    public void goToChat(){
        // Opens the chat screen without animation, passing the contact name and the original
        // number, and then finishes this screen.
        Intent bintent = new Intent(this, App2AppChatActivity.class);
        bintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        String to_sip = this.to_sip;
        if(to_sip.startsWith("+")){
            to_sip = to_sip.substring(1, to_sip.length());
        }else if (to_sip.startsWith("00")) {
            to_sip = to_sip.substring(2, to_sip.length());
        }else if (to_sip.startsWith("0")) {
            to_sip = AppPreferences.instance().getCountryCode() + to_sip.substring(1, to_sip.length());
        }else if(to_sip.length()<=10){
            to_sip = AppPreferences.instance().getCountryCode()+to_sip;
        }

        bintent.putExtra("ContactName", mMessageTitle);
        bintent.putExtra("ContactNo", mMessageNumber);
        startActivity(bintent);
        finish();
    }

    private void DeleteMessage(String[] rowId) {
        // Deletes the message rows with the given row ids.
        DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageWithRowId(rowId);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Logger.debug("--", "message loading oncreateloader load");
        totalMsg = 0;
        return new CursorLoader(this, DelightContentProvider.CONTENT_MESSAGEURI,
                null, "_to = ? OR _to_id = ?",
                new String[]{to_sip, to_sip}, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Only the first cursor delivered after the screen opens or RefressMessageStatus restarts
        // the loader is processed. Later deliveries return here.
        if (dataloaded) {
            return;
        }
        // On a first load the adapter is empty, so this is 0. After a reload it is the previous
        // row count, and new text ids continue from there.
        totalMsg = mMessageAdapter.getCount();
        mMessageAdapter.clear();
        Log.v("--", "message loading onLoadFinished load " + data.getCount()
                + " " + loader.getId() + " " + totalMsg + " " + data.getPosition()
        );

        // Reading the cursor runs off the UI thread. Each add is posted to the main thread in
        // cursor order, so the adapter fills in the same order. The column positions are fixed: 0
        // id, 5 date, 6 text, 7 to 11 paths and tag, 12 type, 13 delivery, 14 read, 20 read-sent
        // flag.
        new Thread(new Runnable() {
            String messageDraft = null;

            @Override
            public void run() {

                try {
                    if (data.moveToFirst()) {
                        do {
                            // A null or non-numeric type column throws here. The catch then ends
                            // the walk, and rows already posted stay in the list.
                            int msg_type = Integer.parseInt(data.getString(12));

                            // Type 3 marks a draft. It is kept out of the list and remembered for
                            // the input field.
                            if (msg_type == 3) {
                                mDraftId = data.getString(0);
                                messageDraft = data.getString(6);

                                continue;
                            }

                            MessageType type;

                            // Only show ones that are either sent or received - not drafts
                            if (msg_type == 1)
                                type = MessageType.MESSAGE_TYPE_RECEIVED;
                            else
                                type = MessageType.MESSAGE_TYPE_SENT;

                            // Any later row cancels an earlier draft, so only a draft after the
                            // last shown message is restored.
                            mDraftId = null;
                            messageDraft = null;
                            final Message mMessage = new Message.MessageBuilder(type)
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

                            MessengerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMessageAdapter.add(mMessage);
                                }
                            });

                        } while (data.moveToNext());

                        MessengerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        // Runs only when the cursor had at least one row, and marks this number's
                        // messages as read.
                        DataBaseHelper.getInstanceUsingDoubleLocking().updateMessageReadStatusWithNumber(new String[]{to_sip});
                    }

                }catch (Exception e){
                    e.getStackTrace();
                }finally {
                    if (data != null) {
                        data.close();
                    }
                }

                // Posted after all the adds, so it runs once the list is complete. It restores the
                // draft with the cursor at its end, hides the empty view and scrolls to the last
                // message.
                MessengerActivity.this.runOnUiThread(new Runnable() {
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
                });

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }).start();


        // Set on the UI thread right after the worker starts, so a cursor delivered while the
        // worker runs is ignored.
        dataloaded = true;


    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter when the loader's data is released.
        mMessageAdapter.clear();
    }

    /**
     * Shows a one-button dialog with the given text; OK only closes it.
     */
    private void AlertDialog(String str) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(str).setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        dialog.dismiss();

                    }
                });
        alert.create().show();

    }

    /**
     * Returns null when the stream cannot be opened. The stream is closed after decoding;
     * decodeStream itself returns null for data it cannot decode.
     */
    public Bitmap getContactBitmapFromURI(Uri uri) {
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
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
     * Paints an opaque circle, then draws the bitmap with SRC_IN so only its pixels inside the
     * circle stay. The radius comes from the width alone. For a 100x60 bitmap, a radius-50 circle
     * centered at (50,30) is cut off at top and bottom, and the corners outside it become
     * transparent.
     */
    public Bitmap createCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's full alpha matters: SRC_IN keeps the source pixels where the
        // destination is opaque.
        int ccolor = 0xff424242;
        paint.setColor(ccolor);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * Can be called from any thread, since the work is posted to the UI thread. Clearing
     * dataloaded lets the next cursor through, and restartLoader calls onCreateLoader again, which
     * resets totalMsg.
     */
    public void RefressMessageStatus() {
        MessengerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            dataloaded = false;
            getSupportLoaderManager().restartLoader(3, null, mCallbacks);
            }
        });
    }

    @Override
    public void onMessageRefress(final String from,final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Message mMessage = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED)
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
                Log.v("~~"," from "+from+" mValideNumber "+mValideNumber);
                mMessageAdapter.add(mMessage);
                mMessageAdapter.notifyDataSetChanged();
                mList_conversation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mList_conversation.setSelection(mMessageAdapter.getCount() - 1);
                    }
                }, 100);
                List<String> lastMessage = DataBaseHelper.getInstanceUsingDoubleLocking().GetChatListWithNumber(to_sip, from);
                if (lastMessage != null && lastMessage.size() > 0) {
                    DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageList(lastMessage.get(1), mMessage.getText(), mMessage.getDate());

                } else {
                    DataBaseHelper.getInstanceUsingDoubleLocking().insertMessageList(to_sip, from, 0, mMessage.getText(), mMessage.getDate(), "");
                }
                DataBaseHelper.getInstanceUsingDoubleLocking().insertMessage(mMessage, to_sip, from, MessageType.MESSAGE_TYPE_RECEIVED.toInt(),AppPreferences.instance().getMobileNumber());
            }
        });

    }

    @Override
    public void onMessageStatusRefress() {
        RefressMessageStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.closeKeyBoard(this, this.getCurrentFocus());
    }

    /**
     * Returns count + 1 when i is 0 and count otherwise, e.g. (0,4) gives 5 and (2,4) gives 4.
     * Assigning to the parameter has no effect outside the method.
     */
    public static int checkMsgCount(int i, int count) {
        if (i == 0)
            return count = count + 1;
        return count;
    }

}
