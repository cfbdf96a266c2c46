/*
 * Binds a cursor of conversation rows to swipeable list items, one per number, showing the
 * contact's name and photo (or the raw number and a default picture), an unread badge, a short
 * preview of the last message and a relative date. Each bind reads cursor columns 1, 3, 4 and 5,
 * looks the number up in the device contacts and the app database, and wires three click targets:
 * the row surface opens the chat screen, Hide toggles the hidden flag, and Delete removes the
 * number's messages. Click handlers reposition the shared cursor before reading it, and date text
 * depends on mMillisNow and mToday, which each bind refreshes just before formatting.
 */
package com.cyvivan.calling.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.cyvivan.calling.App2AppChatActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.utils.ImageLoader;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.DatabaseConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageListSwipeCursoreAdapter extends FavoriteCursorRecyclerAdpater<MessageListSwipeCursoreAdapter.SimpleViewHolder> {

    private Context mContext;
    /**
     * Day of month of the current time, refreshed on every bind; compared with the message's day
     * of month to tell today from yesterday.
     */
    private int mToday;

    /**
     * Current time in milliseconds, captured once per bind so buildStringDate measures every
     * difference for a row from the same instant.
     */
    private long mMillisNow;
    private String mUri;
    private boolean mShareFlage;
    private Activity act;
    private int type;
    private ArrayList<Uri> mUriList;

    ImageLoader mImageLoader;

    /**
     * The context is cast to Activity, so any other kind of Context throws ClassCastException
     * here; super(null) starts the adapter without a cursor.
     */
    public MessageListSwipeCursoreAdapter(Context context, ImageLoader mImageLoader) {
        super(null);
        this.mContext = context;
        this.act = (Activity) mContext;
        this.mImageLoader = mImageLoader;
    }

    public void setShareMedia(String mfilepath, boolean mFlage) {
        this.mUri = mfilepath;
        this.mShareFlage = mFlage;
    }

    public void setShareMediaList(ArrayList<Uri> mfilepath, boolean mFlage, int pos) {
        this.type = pos;
        this.mUriList = mfilepath;
        this.mShareFlage = mFlage;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false);
        SimpleViewHolder viewHolder = new SimpleViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolderCursor(final SimpleViewHolder holder1, final int position, Cursor cursor) {
        // column 1 holds the mobile number
        final String number = cursor.getString(1);
        Log.v("~~", "mIdNum" +cursor.getString(6));

        // The contact lookup key is the stored number with a '+' prepended, e.g. '4412345' is
        // searched as '+4412345'.
        String mIdNum = "+"+cursor.getString(1);


        final String name;
        // A null result means no matching contact, and the else branch then shows the raw number
        // instead of a name.
        Contact mContact = ContactsManager.getContact(Logger.contact_Exists_getId(mContext,mIdNum), mContext.getContentResolver());
        if (mContact != null) {
            name = mContact.getName();
            Log.v("","mIdNum "+mContact.getID());

            mContact.isChilli();

                // With no thumbnail the default image also goes through Glide, so a pending Glide
                // load for this recycled view is replaced instead of finishing over it.
                if (mContact.getThumbnailUri() != null) {
                    Glide
                            .with(mContext)
                            .load(mContact.getThumbnailUri())
                            .into(holder1.mProfilePic);
                }else {

                    Glide
                            .with(mContext)
                            .load(R.drawable.user)
                            .into(holder1.mProfilePic);

                }
            }
         else {

            // Without a contact the name falls back to the number from column 1.
            name = cursor.getString(1);

            // Set explicitly so a recycled row does not keep the previous contact's photo.
            holder1.mProfilePic.setImageResource(R.drawable.user);
        }


        // A value of 1 in column 3 marks a hidden conversation, so the swipe action offers UnHide;
        // any other value offers Hide.
        if (cursor.getInt(3) == 1)
            holder1.mHide.setText("UnHide");
        else
            holder1.mHide.setText("Hide");

        // A result of 0 means no flag drawable; the image is then cleared so a recycled row drops
        // any earlier flag.
        if(GetContryFlag_International_(number) != 0) {
            try {
                holder1.mFlag.setImageResource(GetContryFlag_International_(number));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder1.mFlag.setImageDrawable(null);
        }
        boolean isGroupFlag = checkIsGroupChat(number);
        // Each row counts the unread received messages of its own number.
        int countofunreadmessage = DataBaseHelper.getInstanceUsingDoubleLocking().getMessageUnReadCountWithNumber(number);
        // A count of 0 hides the badge; any other count shows it with that number as text.
        if(countofunreadmessage != 0)
            holder1.message_unread_count.setVisibility(View.VISIBLE);
        else
            holder1.message_unread_count.setVisibility(View.GONE);

        holder1.message_unread_count.setText(String.valueOf(countofunreadmessage));


        holder1.mName.setText(name);
        // The text is lower-cased only for matching, so 'Photo.JPG' still counts as an image;
        // tests run in order and the first match wins. When nothing matches, column 4 is read
        // again so the preview keeps its original case. A NULL column 4 makes toLowerCase throw
        // NullPointerException.
        String message = cursor.getString(4).toLowerCase();
        if (message.endsWith(".jpg") || message.endsWith(".png") || message.endsWith(".jpeg"))
            message = getEmijoByUnicode(0x1F4F7) + "Image";
        else if (message.endsWith(".mp4") || message.endsWith(".mov") || message.endsWith(".3gp") || message.endsWith(".wmv") || message.endsWith(".mkv"))
            message = getEmijoByUnicode(0x1F4F9) + "Video";
        else if (message.endsWith(".aac") || message.endsWith(".mp3") || message.endsWith(".amr"))
            message = getEmijoByUnicode(0x1F399) + "Audio";
        else if (message.startsWith("https://maps"))
            message = getEmijoByUnicode(0x1F4CD) + "Location";
       else if (message.startsWith("contact:"))
            message = getEmijoByUnicode(0x1F464) + "Contact";
        else

            message = cursor.getString(4);

        holder1.mText.setText(message);


        // Now is captured here, just before buildStringDate reads mMillisNow and mToday for this
        // row.
        Calendar mNowTime = Calendar.getInstance();
        mMillisNow = mNowTime.getTimeInMillis();
        mToday = mNowTime.get(Calendar.DATE);
        Date myDate = DatabaseConstant.StringToDate(cursor.getString(5));
        holder1.mDate.setText(buildStringDate(myDate));
        // PullOut slides the surface aside while the bottom_wrapper actions come in from the right
        // edge.
        holder1.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder1.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder1.swipeLayout.findViewById(R.id.bottom_wrapper));

        // A holder is reused across rows, so the listener from its previous bind is removed first;
        // otherwise listeners would pile up on the same SwipeLayout.
        if (holder1.swipeListener != null)
            holder1.swipeLayout.removeSwipeListener(holder1.swipeListener);
        holder1.swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                //when the SurfaceView totally cover the BottomView.

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                //you are swiping.
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                //when the BottomView totally show.

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                //when user's hand released.

            }
        };
        holder1.swipeLayout.addSwipeListener(holder1.swipeListener);

        // position and cursor are captured at bind time, and binding other rows leaves the cursor
        // elsewhere, so each handler moves it back to position before reading.
        holder1.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    cursor.moveToPosition(position);
                    String mcontactno = cursor.getString(1);
                    boolean isGroupFlag = checkIsGroupChat(mcontactno);
                    Logger.debug("messageswipe","mcontactno from messagelist "+mcontactno +" " +cursor.getString(4)+" "+isGroupFlag);

                // The badge is hidden at once on tap, without waiting for the list to be rebound.
                holder1.message_unread_count.setVisibility(View.GONE);

                    // The chat screen gets the displayed name, the source 'recents' and the number
                    // from column 1.
                    Intent mIntent = new Intent(mContext, App2AppChatActivity.class);
                    mIntent.putExtra("ContactName", name);
                    mIntent.putExtra("from", "recents");
                    mIntent.putExtra("ContactNo", cursor.getString(1));

                    mContext.startActivity(mIntent);
            }
        });

        // The row's hidden flag (column 3) is toggled: Hide writes 1, UnHide writes 0.
        holder1.mHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the removal, shifts later rows and closes open swipe panels before the
                // cursor is repositioned and the flag read.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, cursor.getCount());
                mItemManger.closeAllItems();
                cursor.moveToPosition(position);
                // The current flag comes from the cursor at click time, not from the button label.
                int isShowHide = cursor.getInt(3);
                DataBaseHelper.getInstanceUsingDoubleLocking().UpdateMessageHideStatusList(cursor.getString(1), isShowHide == 1 ? 0 : 1);
            }
        });

        holder1.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open swipe layout is dropped first, the database delete is keyed by the
                // number in column 1, and only then is the row's removal announced.
                mItemManger.removeShownLayouts(holder1.swipeLayout);
                cursor.moveToPosition(position);
                String[] whereArgsw = new String[]{cursor.getString(1)};
                DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageListWithNumber(whereArgsw);
                notifyItemRemoved(position);
                mItemManger.closeAllItems();
            }
        });

        // Registers the row with the swipe item manager so its open or closed state follows this
        // position.
        mItemManger.bindView(holder1.itemView, position);
    }

    // A number (optionally with "00" or "+" prefix) is a one-to-one chat; anything else is a group
    private boolean checkIsGroupChat(String number) {
        Logger.debug("groupchat", "chieck is groupchat " + number);
        if (number.startsWith("00")) {
            number = number.substring(2, number.length());
        }
        if (number.startsWith("+")) {
            number = number.substring(1, number.length());
        }
        if (number.matches("^[0-9]*$")) {
            Logger.debug("groupchat", "chieck is groupchat " + number + " false");
            return false;
        }
        return true;
    }

    /**
     * Looks each row view up once by id; swipeListener keeps the last listener added so the next
     * bind can remove it.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        TextView mName, mHide, mDelete, mText, mDate;
        ImageView mDraf, mFlag, mProfilePic;
        private TextView message_unread_count;
        private SwipeLayout.SwipeListener swipeListener;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            mName = (TextView) itemView.findViewById(R.id.adapter_message_list_item_name);
            mText = (TextView) itemView.findViewById(R.id.adapter_message_list_item_message);
            mDate = (TextView) itemView.findViewById(R.id.adapter_message_list_item_date);
            mDraf = (ImageView) itemView.findViewById(R.id.adapter_message_list_item_draft_text_view);
            mFlag = (ImageView) itemView.findViewById(R.id.adapter_message_list_item_image_online_statu);
            mDelete = (TextView) itemView.findViewById(R.id.adapter_message_list_Delete);
            mHide = (TextView) itemView.findViewById(R.id.adapter_message_list_hide);
            mProfilePic = (ImageView) itemView.findViewById(R.id.adapter_message_list_item_profile_picture);
            message_unread_count = (TextView) itemView.findViewById(R.id.message_unread_count);
        }
    }

    /**
     * Decides by both elapsed time and day of month: same day within 24 hours shows a clock time
     * in the app's format, yesterday's date within 48 hours shows 'yesterday', anything else 'dd
     * MMM yyyy'. Example: now 10 Mar 09:00, sent 9 Mar 22:00; diff is 11 hours but day 9 is not
     * 10, so the second test matches and 'yesterday' is returned. A null date throws inside the
     * try and yields an empty string.
     */
    private String buildStringDate(Date date) {
        String dateString = "";
        try {
            long givenDateMillis = date.getTime();

            dateToCalendar(date).get(Calendar.DAY_OF_WEEK_IN_MONTH);
            long diff = mMillisNow - givenDateMillis;
            int date1 = dateToCalendar(date).get(Calendar.DATE);
            Calendar yesterday = dateToCalendar(new Date(mMillisNow));
            yesterday.add(Calendar.DATE, -1);

            if (diff < DateUtils.DAY_IN_MILLIS && mToday == date1) {
                dateString = Logger.getCurrentTimeFormat(mContext).format(date);
            } else if (diff < 2 * DateUtils.DAY_IN_MILLIS && date1 == yesterday.get(Calendar.DATE))
                return "yesterday";
            else dateString = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Each call builds a new Calendar in the default time zone, so callers may change the result
     * freely.
     */
    private static Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Character.toChars gives a surrogate pair for code points above 0xFFFF, such as those passed
     * here, so the String holds two chars forming one symbol.
     */
    public String getEmijoByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Same id that SimpleViewHolder looks up, so the swipe handling and the holder refer to the
     * same SwipeLayout in each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Returns 0 for every number; the caller treats 0 as no flag drawable.
     */
    private int GetContryFlag_International_(String mNo) {
        int mDrawble = 0;
        return mDrawble;
    }
}
