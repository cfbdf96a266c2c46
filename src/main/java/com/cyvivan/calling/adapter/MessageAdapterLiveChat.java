/*
 * Binds chat messages to list rows under day headers and plays their audio clips. getView inflates
 * a received or sent layout by message type, then picks one content panel (image, video, audio,
 * map link, contact card or plain text) from the lowercased path extension or a text prefix.
 * getHeaderId and getHeaderView group rows by calendar day and label each group through
 * buildStringDate. A single shared MediaPlayer plays audio; mVar holds the position of the row
 * last started, each row's play button pauses, resumes or restarts it, and onCompletion rewinds
 * that row's seek bar. Selected rows are tracked by position in a SparseBooleanArray and tinted on
 * every bind.
 */
package com.cyvivan.calling.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is the completion listener for mPlayer, registered in the constructor, so the end of
 * every clip comes back to onCompletion here.
 */
public class MessageAdapterLiveChat extends ArrayAdapter<Message> implements
		MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener, StickyListHeadersAdapter {

	/**
	 * Starts at 300 and is replaced by half the screen width in pixels on each getScreensWidh
	 * call; calculateWidth uses it as its spacing threshold.
	 */
	private int mWidth = 300;

	/**
	 * Keys are list positions, not message ids. Only true values are stored, because selectView
	 * deletes a key instead of storing false.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	/**
	 * Holds the last ddMMyyyy string computed by getHeaderId; the initial "1" is overwritten on
	 * the first call.
	 */
	private String mPreviousHeaderId = "1";
	private Context mContext = null;
	/**
	 * The 12-hour pattern with the default locale turns 14:05 into "02:05 PM"; it is used for
	 * every timestamp inside a row.
	 */
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("hh:mm a");


	private final SimpleDateFormat mDateFormat_header = new SimpleDateFormat(
			"dd/MMM/yyyy", Locale.getDefault());
	/**
	 * Formats the day only, so all messages of one calendar day share a header id. Because the day
	 * comes first, the numeric order of ids does not follow date order, but equality is all that
	 * grouping needs.
	 */
	private final SimpleDateFormat mDateFormat_headercheck = new SimpleDateFormat(
			"ddMMyyyy", Locale.getDefault());
	/**
	 * mMillisNow and mToday are set only when getView inflates a new row, so buildStringDate
	 * measures against the time of the latest inflation.
	 */
	private long mMillisNow;
	private int mToday;
	/**
	 * -1 means no row has started playback yet; real positions start at 0.
	 */
	private int mVar = -1;
	private boolean mIsPalying = false;
	/**
	 * Play resets this one player before loading a file, so starting a clip in any row stops the
	 * clip that was playing.
	 */
	public MediaPlayer mPlayer;
	/**
	 * These point at the views of the row whose play button was pressed last; onCompletion rewinds
	 * tempSeekBar.
	 */
	private SeekBar tempSeekBar;
	private TextView temAudioTimer;
	/**
	 * Runs posted tasks on the thread that built the adapter.
	 */
	private Handler mHandler = new Handler();
	/**
	 * When false, sent messages always show the single check, whatever their delivery or read
	 * state.
	 */
	boolean isChilly;

	/**
	 * textViewResourceId is only passed on to ArrayAdapter; getView inflates its own layouts. The
	 * context must be an Activity, since getView, getHeaderView and getScreensWidh cast it to one.
	 */
	public MessageAdapterLiveChat(Context context, int textViewResourceId, boolean isChilly) {
		super(context, textViewResourceId);
		mContext = context;
		this.isChilly = isChilly;
		mSelectedItemsIds = new SparseBooleanArray();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		Message message = getItem(position);
		HeaderViewHolder holder;
		// Throws ClassCastException when the adapter was built with a context that is not an
		// Activity.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// attachToRoot is false because the list attaches header views itself.
			convertView = inflater.inflate(R.layout.message_section, parent,
					false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// header text is the message day ("Today", "yesterday" or the date)
		String headerText = buildStringDate(message.getDate());
		holder.text.setText(headerText);

		return convertView;
	}

	/**
	 * Both branches leave mPreviousHeaderId equal to this item's formatted day, so the id depends
	 * only on the item at this position. Day 5, month 3 of year 2020 gives "05032020", parsed as
	 * 5032020.
	 */
	@Override
	public long getHeaderId(int position) {
		Message item = getItem(position);
		if (position == 0) {
			mPreviousHeaderId = mDateFormat_headercheck.format(item.getDate());
		} else {
			if (!mPreviousHeaderId.equals(mDateFormat_headercheck.format(item.getDate()))) {
				mPreviousHeaderId = mDateFormat_headercheck.format(item.getDate());
			}
		}
		// An eight-digit day string is at most 31129999, which fits in an int.
		return Integer.parseInt(mPreviousHeaderId);
	}

	/**
	 * Caches the views of one row. Fields missing from a layout stay null, and a received row
	 * never sets mMessageSameLine, so getView uses a null mMessageSameLine to tell received rows
	 * from sent ones.
	 */
	static class ViewHolder {

		TextView mMessageTimeReceived, messageTitle;
		ImageView mSameLineDoubleCheckwhite, mSameLineSingleCheck, mSameLineDoubleCheck;
		TextView mMessageSameLineTime;
		RelativeLayout mMessageSameLine;
		RelativeLayout mMessage_voice, mMessage_contact;
		SeekBar songProgressBar;

		TextView mMessage_send_time_image, message_image_text;
		TextView mMessage_send_time_vedio;
		TextView mMessageText;
		TextView mMessage_Contact_txt;
		ImageView mMessage_Profile;
		TextView mMessage_Contact_date;
		RelativeLayout mMessage_container;
		TextView mVoiceMessageDate;
		TextView mVoiceMessage_;
		TextView mVedioeMessagetime;
		TextView message_image_date;
		RelativeLayout mMessage_sharing_relative_layout,
				mMessage_file, mMessageImage;
		ImageView mShareImage;
		ImageButton mPlay;
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * New rows are inflated for their type and their views looked up; recycled rows reuse the
	 * cached holder but redo the type-specific lookups and tick states. Both then get a selection
	 * tint, one visible content panel and a fresh play-button listener.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final Message message = getItem(position);
		final ViewHolder viewHolder;
		String path = null;
		if (convertView == null) {
			// The clock is read only here, so rows rebound from recycled views do not move the
			// Today/yesterday reference time.
			Calendar cl = Calendar.getInstance();
			mMillisNow = cl.getTimeInMillis();
			mToday = cl.get(Calendar.DAY_OF_MONTH);
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();

			viewHolder = new ViewHolder();

			switch (message.getType()) {

				//If the message was received from the other user
				case MESSAGE_TYPE_RECEIVED:
					row = inflater.inflate(R.layout.row_received_message_layout_livechat, null);
					row.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.mMessageTimeReceived = (TextView) row
							.findViewById(R.id.message_time_received);

					// getTitle() must not be null here. The title view is looked up only for a
					// non-empty title, so for an empty one messageTitle stays null and the text
					// branch below skips it.
					if (!message.getTitle().equals("")) {
						viewHolder.messageTitle = (TextView) row
								.findViewById(R.id.message_title);
						Log.d("messageadapter ", " message adapter message title " + message.getTitle() + " message " + message.getText());
						viewHolder.messageTitle.setVisibility(View.VISIBLE);
					}
					break;

				//If the message is sent to the destination user
				case MESSAGE_TYPE_SENT:
					row = inflater.inflate(R.layout.row_sent_message_layout, null);
					row.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.mMessageSameLine = (RelativeLayout) row
							.findViewById(R.id.message_linear_layout_same_line);
					viewHolder.mMessageSameLineTime = (TextView) row
							.findViewById(R.id.message_time_same_line);
					viewHolder.mSameLineSingleCheck = (ImageView) row
							.findViewById(R.id.message_single_check_same_line);
					viewHolder.mSameLineDoubleCheck = (ImageView) row
							.findViewById(R.id.message_double_check_same_line);
					viewHolder.mSameLineDoubleCheckwhite = (ImageView) row
							.findViewById(R.id.message_double_check_white_same_line);
					viewHolder.mSameLineDoubleCheck.setTag(position);

					Log.d("SMACK", "Receipt received deliverystatus " + message.getDelivaryStatus() + " " + message.getId() + " " + position);

					// Delivery ticks are shown only when isChilly is true.
					// A read message shows the double check, a delivered
					// but unread one shows the white double check, and anything else shows the
					// single check.
					if (isChilly) {
						if (message.getDelivaryStatus() > 0) {
							if (message.getReadStatusSend() > 0) {
								viewHolder.mSameLineDoubleCheck.setVisibility(View.VISIBLE);
								viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
								viewHolder.mSameLineSingleCheck.setVisibility(View.GONE);
							} else {
								viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.VISIBLE);
								viewHolder.mSameLineDoubleCheck.setVisibility(View.GONE);
								viewHolder.mSameLineSingleCheck.setVisibility(View.GONE);
							}

						} else {
							viewHolder.mSameLineDoubleCheck.setVisibility(View.GONE);
							viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
							viewHolder.mSameLineSingleCheck.setVisibility(View.VISIBLE);
						}
					} else {
						viewHolder.mSameLineDoubleCheck.setVisibility(View.GONE);
						viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
						viewHolder.mSameLineSingleCheck.setVisibility(View.VISIBLE);
					}
					break;
			}

			// These ids are looked up in both layouts, and later code uses every one except
			// mMessageSameLine without a null check, so both layouts must contain them.
			viewHolder.mMessageText = (TextView) row
					.findViewById(R.id.message_text);
			viewHolder.mShareImage = (ImageView) row.findViewById(R.id.message_image_image);
			viewHolder.mMessage_send_time_image = (TextView) row
					.findViewById(R.id.message_send_time_image);
			viewHolder.mMessage_send_time_vedio = (TextView) row
					.findViewById(R.id.message_send_time);
			viewHolder.mMessage_Contact_txt = (TextView) row
					.findViewById(R.id.contact_message_text);
			viewHolder.mMessage_Profile = (ImageView) row
					.findViewById(R.id.contact_message_image);
			viewHolder.mMessage_Contact_date = (TextView) row
					.findViewById(R.id.contact_message_date);
			viewHolder.mVoiceMessageDate = (TextView) row
					.findViewById(R.id.voice_message_date);
			viewHolder.mVoiceMessage_ = (TextView) row
					.findViewById(R.id.void_message_);
			viewHolder.mVedioeMessagetime = (TextView) row
					.findViewById(R.id.message_total_time);
			viewHolder.message_image_text = (TextView) row
					.findViewById(R.id.message_image_text);
			viewHolder.mMessage_voice = (RelativeLayout) row
					.findViewById(R.id.voice_message_relative_layout);
			viewHolder.mMessage_contact = (RelativeLayout) row
					.findViewById(R.id.contact_message_relative_layout);
			viewHolder.mMessage_container = (RelativeLayout) row
					.findViewById(R.id.message_container);
			viewHolder.mMessage_file = (RelativeLayout) row
					.findViewById(R.id.message_file);

			viewHolder.mMessage_sharing_relative_layout = (RelativeLayout) row
					.findViewById(R.id.message_sharing_relative_layout);
			viewHolder.mMessageImage = (RelativeLayout) row
					.findViewById(R.id.message_image);
			viewHolder.mPlay = (ImageButton) row
					.findViewById(R.id.voice_message_play);
			viewHolder.songProgressBar = (SeekBar) row
					.findViewById(R.id.voice_message_seekbar);

			viewHolder.message_image_date = (TextView) row
					.findViewById(R.id.message_image_date);

			// The message text is selected as a whole when it receives focus.
			viewHolder.mMessageText.setSelectAllOnFocus(true);

			// Storing the holder lets a recycled row skip most findViewById calls.
			row.setTag(viewHolder);
		} else {
			// The list hands back a view of the same type, because getItemViewType is keyed on the
			// message type, so the cast and the type-specific ids match.
			viewHolder = (ViewHolder) convertView.getTag();
			switch (message.getType()) {

				case MESSAGE_TYPE_RECEIVED:

					viewHolder.mMessageTimeReceived = (TextView) convertView
							.findViewById(R.id.message_time_received);

					if (!message.getTitle().equals("")) {
						viewHolder.messageTitle = (TextView) convertView
								.findViewById(R.id.message_title);
						Log.d("messageadapter ", " message adapter message title els e part" + message.getTitle() + " message " + message.getText());
						viewHolder.messageTitle.setVisibility(View.VISIBLE);

					}

					break;
				case MESSAGE_TYPE_SENT:

					viewHolder.mMessageSameLine = (RelativeLayout) convertView
							.findViewById(R.id.message_linear_layout_same_line);
					viewHolder.mMessageSameLineTime = (TextView) convertView
							.findViewById(R.id.message_time_same_line);
					viewHolder.mSameLineSingleCheck = (ImageView) convertView
							.findViewById(R.id.message_single_check_same_line);
					viewHolder.mSameLineDoubleCheck = (ImageView) convertView
							.findViewById(R.id.message_double_check_same_line);
					viewHolder.mSameLineDoubleCheckwhite = (ImageView) convertView
							.findViewById(R.id.message_double_check_white_same_line);
					// The tag is refreshed because a recycled view may now show a different
					// position.
					viewHolder.mSameLineDoubleCheck.setTag(position);

					if (isChilly) {
						if (message.getDelivaryStatus() > 0) {
							if (message.getReadStatusSend() > 0) {
								viewHolder.mSameLineDoubleCheck.setVisibility(View.VISIBLE);
								viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
								viewHolder.mSameLineSingleCheck.setVisibility(View.GONE);
							} else {
								viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.VISIBLE);
								viewHolder.mSameLineDoubleCheck.setVisibility(View.GONE);
								viewHolder.mSameLineSingleCheck.setVisibility(View.GONE);
							}

						} else {
							viewHolder.mSameLineDoubleCheck.setVisibility(View.GONE);
							viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
							viewHolder.mSameLineSingleCheck.setVisibility(View.VISIBLE);
						}
					} else {
						viewHolder.mSameLineDoubleCheck.setVisibility(View.GONE);
						viewHolder.mSameLineDoubleCheckwhite.setVisibility(View.GONE);
						viewHolder.mSameLineSingleCheck.setVisibility(View.VISIBLE);
					}
					break;
			}
		}


		// Any exception while reading the highlight color falls back to a transparent background,
		// so the row is still drawn.
		try {
			if (mSelectedItemsIds.get(position) == true) {
				row.setBackgroundColor(mContext.getResources().getColor(
						R.color.selected_text_color));
			} else {
				row.setBackgroundColor(Color.TRANSPARENT);

			}
		} catch (Exception e) {

			row.setBackgroundColor(Color.TRANSPARENT);
			e.printStackTrace();
		}
		// Lowercasing makes ".JPG" match ".jpg". A null or empty path becomes " ", which matches
		// no extension, so the text-prefix checks decide instead.
		if (message.getPath() != null && message.getPath().length() > 0)
			path = message.getPath().toLowerCase();
		else
			path = " ";
		// Extension checks run before the text checks, so a message with an image path and
		// "CONTACT:" text is shown as an image.
		if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {

			viewHolder.mMessageText.setVisibility(View.GONE);
			viewHolder.mMessage_file.setVisibility(View.GONE);
			viewHolder.mMessageImage.setVisibility(View.VISIBLE);

			viewHolder.mMessage_sharing_relative_layout
					.setVisibility(View.GONE);
			viewHolder.mMessage_voice.setVisibility(View.GONE);
			viewHolder.mMessage_contact.setVisibility(View.GONE);

			// A non-null same-line layout marks a sent row; a received row hides its own timestamp
			// instead.
			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLine.setVisibility(View.GONE);
			else
				viewHolder.mMessageTimeReceived.setVisibility(View.GONE);

			// An empty caption is set explicitly so a recycled row does not keep the previous
			// caption.
			if (message.getTag() != null && message.getTag().length() > 0)
				viewHolder.message_image_text.setText(message.getTag());
			else
				viewHolder.message_image_text.setText("");
			viewHolder.mMessage_send_time_image.setText(mSimpleDateFormat.format(message.getDate()));
			viewHolder.message_image_date.setText(mSimpleDateFormat.format(message.getDate()));

		} else if (path.endsWith(".mp4") || path.endsWith(".mov") ||
				path.endsWith(".3gp") || path.endsWith(".wmv") || path.endsWith(".mkv")) {
			// Video rows show only the sharing layout, with the send time in its own label.
			Log.v("~~ adpt", path);
			viewHolder.mMessageText.setVisibility(View.GONE);
			viewHolder.mMessage_file.setVisibility(View.GONE);
			viewHolder.mMessageImage.setVisibility(View.GONE);
			viewHolder.mMessage_voice.setVisibility(View.GONE);
			viewHolder.mMessage_contact.setVisibility(View.GONE);

			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLine.setVisibility(View.GONE);
			else
				viewHolder.mMessageTimeReceived.setVisibility(View.GONE);

			viewHolder.mMessage_sharing_relative_layout
					.setVisibility(View.VISIBLE);

			viewHolder.mMessage_send_time_vedio.setText(mSimpleDateFormat.format(message.getDate()));

		} else if (path.endsWith(".aac") || path.endsWith(".mp3") || path.endsWith(".amr")) {

			// Audio rows show the voice panel; playback uses message.getText() as the file path,
			// not getPath().
			viewHolder.mMessageText.setVisibility(View.GONE);
			viewHolder.mMessage_file.setVisibility(View.GONE);
			viewHolder.mMessageImage.setVisibility(View.GONE);
			viewHolder.mMessage_voice.setVisibility(View.VISIBLE);
			viewHolder.mMessage_contact.setVisibility(View.GONE);

			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLine.setVisibility(View.GONE);
			else
				viewHolder.mMessageTimeReceived.setVisibility(View.GONE);

			viewHolder.mMessage_sharing_relative_layout
					.setVisibility(View.GONE);

			viewHolder.mVoiceMessageDate.setText(mSimpleDateFormat.format(message.getDate()));

		} else if (message.getText().startsWith("https://maps")) {

			// Map links reuse the image panel, but clear its caption and send time and show only
			// the date label.
			viewHolder.mMessageText.setVisibility(View.GONE);
			viewHolder.mMessage_file.setVisibility(View.GONE);
			viewHolder.mMessageImage.setVisibility(View.VISIBLE);

			viewHolder.mMessage_sharing_relative_layout
					.setVisibility(View.GONE);
			viewHolder.mMessage_voice.setVisibility(View.GONE);
			viewHolder.mMessage_contact.setVisibility(View.GONE);
			viewHolder.mMessage_send_time_image.setText("");
			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLine.setVisibility(View.GONE);
			else
				viewHolder.mMessageTimeReceived.setVisibility(View.GONE);
			viewHolder.message_image_text.setText("");
			viewHolder.message_image_date
					.setText(mSimpleDateFormat.format(message.getDate()));

		} else if (message.getText().startsWith("CONTACT:")) {

			// After the prefix the text is JSON with the keys "NAME" and "IMAGE"; optString yields
			// "" for a missing key, so a missing name shows an empty label.
			viewHolder.mMessageText.setVisibility(View.GONE);
			viewHolder.mMessage_file.setVisibility(View.GONE);
			viewHolder.mMessageImage.setVisibility(View.GONE);
			viewHolder.mMessage_sharing_relative_layout
					.setVisibility(View.GONE);

			viewHolder.mMessage_voice.setVisibility(View.GONE);
			viewHolder.mMessage_contact.setVisibility(View.VISIBLE);

			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLine.setVisibility(View.GONE);
			else
				viewHolder.mMessageTimeReceived.setVisibility(View.GONE);

			// replace removes every "CONTACT:" in the text, not only the leading one.
			String text = message.getText().replace("CONTACT:", "");
			try {
				JSONObject jRoot = new JSONObject(text);
				Bitmap bitmap = null;
				try {
					// The image URI is loaded synchronously during binding. An IO or permission
					// error leaves bitmap null, and the profile view is then left untouched.
					bitmap = android.provider.MediaStore.Images.Media
							.getBitmap(mContext.getContentResolver(), Uri.parse(jRoot.optString("IMAGE")));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}

				if (bitmap != null) {
					// The bitmap is scaled to 40 by 40 pixels without filtering, whatever its
					// aspect ratio.
					Bitmap resizedbitmap = Bitmap.createScaledBitmap(
							bitmap, 40, 40, false);
					viewHolder.mMessage_Profile
							.setImageBitmap(resizedbitmap);

				}
				viewHolder.mMessage_Contact_txt.setText(jRoot.optString("NAME"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			viewHolder.mMessage_Contact_date.setText(mSimpleDateFormat.format(message.getDate()));

		} else {

			// Plain text is the fallback for every message that matched no earlier case.
			viewHolder.mMessageText.setVisibility(View.VISIBLE);
			viewHolder.mMessage_file.setVisibility(View.GONE);
			viewHolder.mMessage_voice.setVisibility(View.GONE);
			viewHolder.mMessageImage.setVisibility(View.GONE);
			viewHolder.mMessage_contact.setVisibility(View.GONE);

			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLine.setVisibility(View.VISIBLE);
			else
				viewHolder.mMessageTimeReceived.setVisibility(View.VISIBLE);

			viewHolder.mMessage_sharing_relative_layout.setVisibility(View.GONE);
			if (viewHolder.messageTitle != null) {
				viewHolder.messageTitle.setText(message.getTitle());
			}

			viewHolder.mMessageText.setText(message.getText());

			// Sent rows put the time in the same-line layout, received rows in their own time
			// label.
			if (viewHolder.mMessageSameLine != null)
				viewHolder.mMessageSameLineTime
						.setText(mSimpleDateFormat.format(message.getDate()));
			else
				viewHolder.mMessageTimeReceived.setText(mSimpleDateFormat.format(message.getDate()));
		}

		// getText() must not be null here, since it is lowercased without a check.
		String text = message.getText().toLowerCase();
		if (text.endsWith(".aac") || text.endsWith(".mp3") || text.endsWith(".amr")) {
			if (position == mVar) {
				mPlayer.isPlaying();
			}
		}

		// A new listener is attached on every bind, capturing this call's position, message and
		// holder, so a recycled button always acts for the row it shows now.
		viewHolder.mPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


				// Records this row's views so onCompletion can rewind the bar that belongs to the
				// clip that ends.
				tempSeekBar = viewHolder.songProgressBar;
				temAudioTimer = viewHolder.mVoiceMessage_;

				// Same row as the last one started: pause if playing, otherwise restart or resume.
				if (position == mVar) {
					if (mPlayer.isPlaying()) {

						Pause(mPlayer);
						mHandler.removeCallbacks(mUpdateTimeTask);
					} else {

						// Progress 0 is taken as a clip that finished, and onCompletion has reset
						// the player to idle, where start alone would fail, so the file is loaded
						// again through Play.
						if (viewHolder.songProgressBar.getProgress() == 0) {

							Play(mPlayer, message.getText(), true);

							viewHolder.songProgressBar.setProgress(0);
							viewHolder.songProgressBar.setMax(100);

						} else {
							PlayResume(mPlayer);
						}

						updateProgressBar();
					}

				} else {

					// A different row becomes the current one; Play resets the player, which stops
					// whatever clip was running.
					mVar = position;

					Play(mPlayer, message.getText(), true);

					viewHolder.songProgressBar.setProgress(0);
					viewHolder.songProgressBar.setMax(100);

					updateProgressBar();


				}

				// Rebinds every visible row after the playback change.
				notifyDataSetChanged();
			}
		});
		return row;
	}

	/**
	 * reset, setDataSource, prepare and start must run in this order for MediaPlayer's state
	 * machine. prepare is synchronous and blocks the caller until the file is ready. Every
	 * exception is printed and swallowed, leaving the player unstarted.
	 */
	private void Play(MediaPlayer mPlayer, String path, boolean loop) {
		try {
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Continues a paused player from where it stopped; on a reset player start throws
	 * IllegalStateException, which is printed and ignored.
	 */
	private void PlayResume(MediaPlayer mPlayer) {
		try {
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses only while playing, so a call on an idle or paused player does nothing.
	 */
	public void Pause(MediaPlayer mPlayer) {
		try {

			if (mPlayer.isPlaying() && this.mPlayer != null) {
				mPlayer.pause();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a holder from a sent row, since only those set mMessageSameLineTime.
	 */
	public void addInfoSameLine(final ViewHolder viewHolder, String date) {
		viewHolder.mMessageSameLineTime.setText(date);
	}

	@Override
	public int getItemViewType(int position) {
		// The value must lie between 0 and getViewTypeCount() - 1 for the list to recycle views by
		// type.
		return getItem(position).getType().toInt();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per MessageType constant.
		return MessageType.values().length;
	}

	public void toggleSelection(int position) {
		// A missing key reads as false, so the first toggle of a position selects it and the
		// second removes it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	private void selectView(int position, boolean value) {
		if (value) {
			// Only selected positions stay in the array, so its size() equals the number of
			// selected rows.
			mSelectedItemsIds.put(position, value);

		} else {
			mSelectedItemsIds.delete(position);

		}

		notifyDataSetChanged();

	}

	public SparseBooleanArray getSelectedIds() {
		// Returns the live array; removeSelection swaps in a new instance, so an array obtained
		// earlier stops changing after that.
		return mSelectedItemsIds;
	}

	public void removeSelection() {
		// Replacing the array clears every selection in one step; the notify call then repaints
		// the rows without the tint.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Returns "Today" only when the message is under 86400000 ms (24 h) old and has the same
	 * day-of-month as mToday. It returns "yesterday" only when it is under 172800000 ms (48 h) old
	 * and its day is the day-of-month of the calendar day before mMillisNow. Otherwise it shows
	 * "dd/MM/yyyy". Any exception yields "".
	 */
	private String buildStringDate(Date date) {
		String r = "";
		try {
			long l = date.getTime();
			//date.getTime() returns the value in miliseconds, so an hour is 3600000
			Calendar cal = dateToCalendar(date);

			// For a date later than mMillisNow, dif is negative and passes the 24-hour test
			// whenever the day of month matches.
			long dif = mMillisNow - l;
			// Only the day of month is compared, and the 24 and 48 hour bounds keep it from
			// matching a day in another month.
			int day = dateToCalendar(date).get(Calendar.DAY_OF_MONTH);
			Calendar yesterday = Calendar.getInstance();
			yesterday.setTimeInMillis(mMillisNow);
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			// With mMillisNow at 10:00 on day 15, a message from 23:00 on day 14 is 11 hours old,
			// but day 14 is not 15, so it fails this test; the next one gives "yesterday".
			if (dif < 86400000 && mToday == day)
				r = "Today";
			else if (dif < 172800000 && day == yesterday.get(Calendar.DAY_OF_MONTH))
				r = "yesterday";
			else r = new SimpleDateFormat("dd/MM/yyyy").format(date);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return r;
	}

	/**
	 * Uses the default time zone, as do the date formats.
	 */
	private static Calendar dateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}


	/**
	 * Returns the full display width in pixels and, as a side effect, sets mWidth to half of it:
	 * 1080 gives 1080 and sets mWidth to 540.
	 */
	public int getScreensWidh() {
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		mWidth = point.x / 2;
		return point.x;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(View v,
													ViewTreeObserver.OnGlobalLayoutListener listener) {
		// API 16 renamed the method; older versions only have the deprecated name.
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * stop and reset leave the player idle, and the zero progress makes the next press of the same
	 * row load the file again through Play.
	 */
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.reset();
		if (tempSeekBar != null) {
			tempSeekBar.setProgress(0);
		}
		mHandler.removeCallbacks(mUpdateTimeTask);

		notifyDataSetChanged();

	}

	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Every progress change posts the update task again, 100 ms later.
		mHandler.postDelayed(mUpdateTimeTask, 100);

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

		mHandler.removeCallbacks(mUpdateTimeTask);

		int totalDuration = mPlayer.getDuration();

		// The seek bar's tag must hold an Integer; without one the unboxing throws.
		mVar = (Integer) seekBar.getTag();

		// Releasing the thumb makes the tagged row the current one and pauses playback.
		Pause(mPlayer);
		notifyDataSetChanged();


	}

	public void updateProgressBar() {
		// Posts the update task once, 100 ms from now.
		mHandler.postDelayed(mUpdateTimeTask, 100);

	}

	/**
	 * One shared Runnable instance lets each removeCallbacks call cancel every pending post of it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
		}
	};

	public RelativeLayout.LayoutParams calculateWidth(Layout labelLayout) {

		// Only the last line counts, because the label sits beside or under it.
		int n = labelLayout.getLineCount() - 1;
		float width = labelLayout.getLineWidth(n);
		int screen = getScreensWidh();
		// The first getScreensWidh call has already updated mWidth, so the comparisons below use
		// half the current screen width.
		int remainingwidth = getScreensWidh() - (int) width;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 20 px left and 5 px bottom margins are raw pixels, not dp.
		params.setMargins(20, 0, 0, 5);

		if (remainingwidth > mWidth) {
			if (screen - mWidth / 2 > width + mWidth && n == 0) {
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.message_text);

			} else {
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

		} else {
			params.addRule(RelativeLayout.BELOW, R.id.message_text);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.message_text);

		}
		return params;
	}

	/**
	 * Converts 200 dp to pixels for the current display density: a density of 2.0 gives 400. The
	 * cast truncates any fraction.
	 */
	public int convertDpPixels() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				200, mContext.getResources().getDisplayMetrics());
	}

	public String convertToHtml(String s) {
		// Wraps the text in a CDATA section.
		return "<![CDATA[" + s + "]]>";

	}

	/**
	 * Appends a plain space and eleven "&#160;" entities after the CDATA-wrapped text. These are
	 * literal entity text and only become non-breaking spaces if the string is later parsed as
	 * HTML.
	 */
	public String setSpace(String space) {
		StringBuilder b = new StringBuilder();
		b.append(convertToHtml(space));
		// The one plain space separates the wrapped text from the entity run.
		b.append(" ");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		b.append("&#160;");
		return b.toString();
	}


}
