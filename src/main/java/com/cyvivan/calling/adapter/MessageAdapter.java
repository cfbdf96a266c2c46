/*
 * Feeds a sticky-header chat list. Each Message is drawn as a received or sent row, and messages
 * of the same calendar day share a header that reads Today, yesterday or a dd/MM/yyyy date.
 * getView inflates a row per message type and caches its views in a ViewHolder. For sent rows it
 * picks the delivery tick from isChilly, the delivery status and the read status. Positions chosen
 * through toggleSelection are kept in a SparseBooleanArray, and they repaint the row background on
 * the next notifyDataSetChanged. Header labels are measured against mMillisNow and mToday, which
 * getView records whenever it inflates a new row.
 */
package com.cyvivan.calling.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Layout;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The type Message adapter.
 */
public class MessageAdapter extends ArrayAdapter<Message> implements
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
        StickyListHeadersAdapter
{
    /**
     * Created in the constructor with this adapter registered as its completion listener.
     */
    public MediaPlayer mPlayer;
    /**
     * Set back to zero in onCompletion when it is non-null.
     */
    private SeekBar tempSeekBar;
    /**
     * Overwritten with half the screen width each time getScreensWidh runs, and calculateWidth
     * calls that before reading it.
     */
    private int mWidth = 300;
    /**
     * Last ddMMyyyy day string produced by getHeaderId. It is shared across calls, so its value
     * depends on which position was asked for last.
     */
    private String mPreviousHeaderId = "1";

    private Context mContext = null;
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "hh:mm a");
    private final SimpleDateFormat mDateFormat_header = new SimpleDateFormat(
            "yyyy/MM/dd", Locale.getDefault());
    private final SimpleDateFormat mDateFormat_headercheck = new SimpleDateFormat(
            "ddMMyyyy", Locale.getDefault());

    /**
     * Current time and day of month, captured in getView each time a new row is inflated.
     * buildStringDate measures header dates against them, so headers use the clock of the last
     * inflation rather than the moment they are drawn.
     */
    private long mMillisNow;
    private int mToday;
    private int mVar = -1;
    private boolean mIsPalying = false;
    /**
     * Keyed by list position. It holds entries only for selected positions, because deselecting
     * deletes the key.
     */
    private SparseBooleanArray mSelectedItemsIds;

    /**
     * When false, sent rows never show a delivery tick.
     */
    boolean isChilly=false;
    /**
     * Message adapter
     */
    public MessageAdapter(final Context context, int textViewResourceId,boolean isChillyPeperMesage)
    {
        // No list is passed to ArrayAdapter, so the adapter starts empty and the ArrayAdapter base
        // holds its items.
        super(context, textViewResourceId);
        mContext = context;
        this.isChilly=isChillyPeperMesage;
        mSelectedItemsIds = new SparseBooleanArray();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(MessageAdapter.this);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        final Message item = getItem(position);
        // The adapter's context is cast to Activity to get its inflater, so the adapter must be
        // built with an Activity context.
        final LayoutInflater inf = ((Activity) this.getContext())
                .getLayoutInflater();
        HeaderViewHolder holder = null;
        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView = inf.inflate(R.layout.message_section, parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.text.setText(buildStringDate(item.getDate()));

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        final Message item = getItem(position);
        // Both branches store this item's formatted date, so after the call mPreviousHeaderId
        // always holds this item's day.
        if (position == 0)
        {
            mPreviousHeaderId = mDateFormat_headercheck.format(item.getDate());
        }
        else if (!mPreviousHeaderId.equals(mDateFormat_headercheck.format(item
                .getDate())))
        {
            mPreviousHeaderId = mDateFormat_headercheck.format(item.getDate());
        }
        // The id is the ddMMyyyy string read as a number, so messages of one day share an id. The
        // leading zero of a single-digit day is dropped, giving seven digits instead of eight, and
        // the largest value stays well inside int range.
        return Integer.parseInt(mPreviousHeaderId);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        final Message item = getItem(position);

        // Only a fresh inflation refreshes the captured clock; recycled rows leave mMillisNow and
        // mToday as they were.
        if (convertView == null)
        {
            final Calendar calendar = Calendar.getInstance();
            mMillisNow = calendar.getTimeInMillis();
            mToday = calendar.get(Calendar.DAY_OF_MONTH);

            final LayoutInflater inf = ((Activity) this.getContext())
                    .getLayoutInflater();
            holder = new ViewHolder();

            // Only the RECEIVED and SENT types are given a layout here.
            switch (item.getType())
            {
                case MESSAGE_TYPE_RECEIVED:
                    convertView = inf.inflate(
                            R.layout.row_received_message_layout, null);
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    holder.mMessageTimeReceived = (TextView) convertView.findViewById(R.id.message_time_received);

                    // The title view is looked up and shown only when the title is non-empty.
                    // Otherwise a new holder's messageTitle stays null, and the title text is not
                    // set further down.
                    if (!item.getTitle().equals(""))
                    {
                        holder.messageTitle = (TextView) convertView
                                .findViewById(R.id.message_title);
                        holder.messageTitle.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_TYPE_SENT:
                    convertView = inf
                            .inflate(R.layout.row_sent_message_layout, null);
                    // This background is replaced below by the selection step with either the
                    // highlight colour or transparent.
                    convertView.setBackgroundColor(Color.WHITE);
                    holder.mMessageSameLine = (RelativeLayout) convertView
                            .findViewById(R.id.message_linear_layout_same_line);
                    holder.mMessageSameLineTime = (TextView) convertView
                            .findViewById(R.id.message_time_same_line);
                    holder.mSameLineSingleCheck = (ImageView) convertView
                            .findViewById(R.id.message_single_check_same_line);
                    holder.mSameLineDoubleCheck = (ImageView) convertView
                            .findViewById(R.id.message_double_check_same_line);
                    holder.mSameLineDoubleCheckwhite = (ImageView) convertView
                            .findViewById(R.id.message_double_check_white_same_line);
                    holder.mSameLineDoubleCheck.setTag(position);

                    // Ticks appear only when isChilly is set and the delivery status is positive.
                    // A positive read status picks the plain double check, otherwise the white one.
                    if (isChilly) {
                        if (item.getDelivaryStatus() > 0) {
                            if (item.getReadStatusSend() > 0) {
                                holder.mSameLineDoubleCheck
                                        .setVisibility(View.VISIBLE);
                                holder.mSameLineDoubleCheckwhite
                                        .setVisibility(View.GONE);
                                holder.mSameLineSingleCheck
                                        .setVisibility(View.GONE);
                            } else {
                                holder.mSameLineDoubleCheckwhite
                                        .setVisibility(View.VISIBLE);
                                holder.mSameLineDoubleCheck
                                        .setVisibility(View.GONE);
                                holder.mSameLineSingleCheck
                                        .setVisibility(View.GONE);
                            }
                        } else {
                            holder.mSameLineDoubleCheck
                                    .setVisibility(View.GONE);
                            holder.mSameLineDoubleCheckwhite
                                    .setVisibility(View.GONE);
                            holder.mSameLineSingleCheck
                                    .setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.mSameLineDoubleCheck.setVisibility(View.GONE);
                        holder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
                        holder.mSameLineSingleCheck.setVisibility(View.GONE);


                    }

                    break;
            }

            // These views are looked up for both row types, and mMessageText is used below without
            // a null check, so both layouts need a message_text view.
            holder.mMessageText = (TextView) convertView
                    .findViewById(R.id.message_text);

            holder.mShareImage = (ImageView) convertView
                    .findViewById(R.id.message_image_image);

            holder.mMessage_send_time_image = (TextView) convertView
                    .findViewById(R.id.message_send_time_image);

            holder.mMessageText.setSelectAllOnFocus(true);

            convertView.setTag(holder);
        }
        else
        {
            // getItemViewType makes the list hand back only a view inflated for the same type. So
            // the cached holder is reused, and only the type-specific views are looked up again
            // and the ticks recomputed for this item.
            holder = (ViewHolder) convertView.getTag();
            switch (item.getType())
            {
                case MESSAGE_TYPE_RECEIVED:
                    holder.mMessageTimeReceived = (TextView) convertView.findViewById(R.id.message_time_received);
                    if (!item.getTitle().equals(""))
                    {
                        holder.messageTitle = (TextView) convertView
                                .findViewById(R.id.message_title);
                        holder.messageTitle.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_TYPE_SENT:
                    holder.mMessageSameLine = (RelativeLayout) convertView
                            .findViewById(R.id.message_linear_layout_same_line);
                    holder.mMessageSameLineTime = (TextView) convertView
                            .findViewById(R.id.message_time_same_line);
                    holder.mSameLineSingleCheck = (ImageView) convertView
                            .findViewById(R.id.message_single_check_same_line);
                    holder.mSameLineDoubleCheck = (ImageView) convertView
                            .findViewById(R.id.message_double_check_same_line);
                    holder.mSameLineDoubleCheckwhite = (ImageView) convertView
                            .findViewById(R.id.message_double_check_white_same_line);
                    holder.mSameLineDoubleCheck.setTag(position);

                    // The same tick choice as for a new row, except that the single check's
                    // visibility is left unchanged when the delivery status is not positive or
                    // isChilly is false.
                    if (isChilly) {
                        if (item.getDelivaryStatus() > 0) {
                            if (item.getReadStatusSend() > 0) {
                                holder.mSameLineDoubleCheck
                                        .setVisibility(View.VISIBLE);
                                holder.mSameLineDoubleCheckwhite
                                        .setVisibility(View.GONE);
                                holder.mSameLineSingleCheck
                                        .setVisibility(View.GONE);
                            } else {
                                holder.mSameLineDoubleCheckwhite
                                        .setVisibility(View.VISIBLE);
                                holder.mSameLineDoubleCheck
                                        .setVisibility(View.GONE);
                                holder.mSameLineSingleCheck
                                        .setVisibility(View.GONE);
                            }
                        } else {
                            holder.mSameLineDoubleCheck
                                    .setVisibility(View.GONE);
                            holder.mSameLineDoubleCheckwhite
                                    .setVisibility(View.GONE);

                        }
                    }
                    else
                    {
                        holder.mSameLineDoubleCheck.setVisibility(View.GONE);
                        holder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);

                    }
                    break;
            }

        }
        try
        {
            // SparseBooleanArray.get returns false for a missing key, so unselected positions get
            // a transparent background. If looking up the highlight colour throws, the row also
            // falls back to transparent.
            if (mSelectedItemsIds.get(position))
            {
                convertView.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.highlight_listitem));
            }
            else
            {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (item.getPath() != null && item.getPath().length() > 0)
        {
            item.getPath().toLowerCase();
        }

        holder.mMessageText.setVisibility(View.VISIBLE);

        // mMessageSameLine is assigned only for sent rows, so its presence decides where the time
        // goes: the same-line time view of a sent row or the received time view.
        if (holder.mMessageSameLine != null)
        {
            holder.mMessageSameLine.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mMessageTimeReceived.setVisibility(View.VISIBLE);
        }


        if (holder.messageTitle != null)
        {
            holder.messageTitle.setText(item.getTitle());
        }

        holder.mMessageText.setText(item.getText());
        // Formatted with the pattern that Logger.getCurrentTimeFormat returns for this context.
        final String dateStr = Logger.getCurrentTimeFormat(mContext).format(item.getDate());
        if (holder.mMessageSameLine != null)
        {
            holder.mMessageSameLineTime.setText(dateStr);
        }
        else
        {
            holder.mMessageTimeReceived.setText(dateStr);
        }

        return convertView;
    }

    /**
     * Pause.
     *
     * @param player the player
     */
    public void Pause(MediaPlayer player)
    {
        try
        {
            // Pauses the given player only while it is playing. Exceptions from these calls are
            // printed and swallowed, so a player in a bad state leaves no error for the caller.
            if (player.isPlaying() && mPlayer != null)
            {
                player.pause();

            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position)
    {
        // The type's int lets ListView recycle rows only within the same type. ListView requires
        // it to lie between zero and getViewTypeCount minus one, and that count covers every
        // MessageType value.
        return getItem(position).getType().toInt();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount()
    {
        return MessageType.values().length;
    }

    /**
     * Toggle selection
     */
    public void toggleSelection(int position)
    {
        // Flips the stored state: an unselected position becomes selected, and a selected one is
        // removed.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Select view
     */
    @SuppressLint("NewApi")
    private void selectView(int position, boolean value)
    {
        if (value)
        {
            // Deselecting deletes the key rather than storing false, so getSelectedIds holds only
            // selected positions and its size is the number selected.
            mSelectedItemsIds.put(position, value);
        }
        else
        {
            mSelectedItemsIds.delete(position);
        }
        // Redraws the list so getView repaints each row's highlight.
        notifyDataSetChanged();
    }

    /**
     * Get selected ids
     */
    public SparseBooleanArray getSelectedIds()
    {
        // Returns the live array. removeSelection replaces the field, so a reference taken earlier
        // keeps the old selection.
        return mSelectedItemsIds;
    }

    /**
     * Remove selection
     */
    public void removeSelection()
    {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    private String buildStringDate(final Date dateSentReceived)
    {
        String dateStr = "";
        try
        {
            final long mDate = dateSentReceived.getTime();

            final long difference = mMillisNow - mDate;
            // Milliseconds in 24 hours.
            final long dayInMilis = 86400000;
            final long twoDayInMilis = dayInMilis * 2;
            final int day = dateToCalendar(dateSentReceived).get(
                    Calendar.DAY_OF_MONTH);

            // Say the clock was captured at 10:00 on the 15th. A message from 08:00 that day is 2
            // hours old and falls on day 15, so it gets Today. One from 20:00 on the 14th is 14
            // hours old but falls on day 14, so it fails this test. It then matches the day of now
            // minus 24 hours and gets yesterday. Only the day of month is compared, not the month
            // or year.
            if (difference < dayInMilis && mToday == day)
			{
				dateStr = "Today";
			}
            else if (difference < twoDayInMilis && day == dateToCalendar(
                    new Date(mMillisNow - dayInMilis)).get(Calendar.DAY_OF_MONTH))
			{
				dateStr = "yesterday";
			}
            else
            {
                dateStr = new SimpleDateFormat("dd/MM/yyyy").format(dateSentReceived);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a null date, is printed, and the header text is left empty.
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Uses Calendar.getInstance, so day boundaries follow the device's default time zone.
     */
    private static Calendar dateToCalendar(final Date date)
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Calculate screen width
     */
    public int getScreensWidh()
    {
        // Reached through the Activity's window manager, so the context must be an Activity.
        Display display = ((Activity) this.getContext()).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // As a side effect, half the width is stored in mWidth; a 1080-pixel screen gives 540.
        mWidth = size.x / 2;
        return size.x;
    }

    /**
     * Remove on global layout listener
     */
    @TargetApi(16)
    public static void removeOnGlobalLayoutListener(View control,
                                                    ViewTreeObserver.OnGlobalLayoutListener uiOnGlobalLayoutListener)
    {
        // Below API 16 only the older method name exists.
        if (Build.VERSION.SDK_INT < 16)
        {
            control.getViewTreeObserver().removeGlobalOnLayoutListener(
                    uiOnGlobalLayoutListener);
        }
        else
        {
            control.getViewTreeObserver().removeOnGlobalLayoutListener(
                    uiOnGlobalLayoutListener);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media
     * .MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        // Stopping and then resetting returns the player to its idle state, so a new data source
        // can be set. The seek bar goes back to zero, and the list redraws.
        player.stop();
        player.reset();

        if (tempSeekBar != null)
        {
            tempSeekBar.setProgress(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Calculate width
     */
    public RelativeLayout.LayoutParams calculateWidth(Layout layout)
    {
        // Placement is decided from the width of the last line of the text layout.
        final int linesCount = layout.getLineCount() - 1;
        final float lineWidth = layout.getLineWidth(linesCount);
        final int screensWidh = getScreensWidh();
        // getScreensWidh is called a second time here, and each call also refreshes mWidth.
        final int available_width = getScreensWidh() - (int) lineWidth;

        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp.
        lp.setMargins(20, 0, 0, 5);
        if (available_width > mWidth)
        {
            if ((screensWidh - mWidth / 2) > lineWidth + mWidth
                    && linesCount == 0)
            {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.message_text);
            }
            else
            {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

        }
        else
        {
            lp.addRule(RelativeLayout.BELOW, R.id.message_text);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.message_text);
        }
        return lp;
    }

    /**
     * Convert dp pixels
     */
    public int convertDpPixels()
    {
        // Converts 200 dp to pixels using the display density, truncated to int; a density of 2.0
        // gives 400.
        final int pixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, mContext.getResources()
                        .getDisplayMetrics());
        return pixels;
    }

    /**
     * Convert to html
     */
    public String convertToHtml(String string)
    {
        // The string is inserted unchanged between the CDATA markers.
        return "<![CDATA[" + string + "]]>";
    }

    /**
     * Set space
     */
    public String setSpace(String string)
    {
        // Appends a space and eleven &#160; entities after the CDATA section, outside it, so they
        // are read as non-breaking spaces.
        return convertToHtml(string)
                + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;";
    }

    public void addInfoSameLine(ViewHolder holder, String result)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
     * .widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    public void updateProgressBar()
    {
    }

    /**
     * Caches a row's views. Fields for the other row type stay null, and getView relies on that to
     * tell sent holders from received ones.
     */
    static class ViewHolder
    {

        TextView mMessageText;
        TextView mMessageTimeReceived;
        ImageView mSameLineSingleCheck;
        ImageView mSameLineDoubleCheck;
        ImageView mSameLineDoubleCheckwhite;
        TextView messageTitle;
        RelativeLayout mMessageSameLine;
        TextView mMessageSameLineTime;
        ImageView mShareImage;
        TextView mMessage_send_time_image;
    }

    /**
     * Holds the header's single text view, so recycled headers skip findViewById.
     */
    class HeaderViewHolder
    {
        TextView text;
    }
}
