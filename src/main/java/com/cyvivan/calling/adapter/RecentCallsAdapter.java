/*
 * Binds call-log entries (RecentModel) into list rows. Each row shows the contact name or number
 * with a repeat count, an image chosen from the number, a call-mode icon and label, a call time
 * and a profile picture. getView looks up the contact by id and number on every bind. It then
 * picks the icon and label from the call mode, the isChilli string and the call type string. The
 * time label depends on mMillisNow and mToday, which are captured when a row is inflated and read
 * by buildStringDate. Clicks on the flag and its container are forwarded to the enclosing ListView
 * as item clicks.
 */
package com.cyvivan.calling.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivan.calling.R;
import com.cyvivan.calling.RecentCallLogs.RecentModel;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.utils.ImageLoader;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.fragments.DialFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecentCallsAdapter extends BaseAdapter {

	private List<RecentModel> mRecentPojoList = null;
	/**
	 * Shared holder field, reassigned to the row being bound on each getView call.
	 */
	private ViewHolder holder = new ViewHolder();
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater l_Inflater;
	/**
	 * Reference time for the date labels. It is refreshed only when a new row is inflated, so rows
	 * bound from recycled views compare against the time of the last inflation.
	 */
	private long mMillisNow;
	private int mToday;

	public RecentCallsAdapter(Context context, List<RecentModel> recentPojoList, ImageLoader imageLoader) {
		mContext = context;
		l_Inflater = LayoutInflater.from(mContext);
		mRecentPojoList = recentPojoList;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mRecentPojoList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mRecentPojoList.get(pos);
	}

	@SuppressLint("ResourceType")
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		if (view == null) {
			Calendar calendarNow = Calendar.getInstance();
			mMillisNow = calendarNow.getTimeInMillis();
			mToday = calendarNow.get(Calendar.DATE);
			view = l_Inflater.inflate(R.layout.fragment_recent_items, parent, false);
			// each row needs its own holder, otherwise recycled rows bind into another row's views
			holder = new ViewHolder();
			holder.mProfileImage = (ImageView) view.findViewById(R.id.contact_profile_picture);
			holder.mOnlineStatus = (ImageView) view.findViewById(R.id.image_online_status);
			holder.mOnlineStatus.setVisibility(View.VISIBLE);
			holder.mCallMode = (ImageView) view.findViewById(R.id.image_callmode);
			holder.mCountrFlag = (ImageView) view.findViewById(R.id.contact_flag);
			holder.relativeLayout = (LinearLayout) view.findViewById(R.id.fragment_recent_item_flag_relative_layout);
			holder.mContatctName = (TextView) view.findViewById(R.id.text_contact_name);
			holder.mCallType = (TextView) view.findViewById(R.id.call_type);
			holder.mCallTime = (TextView) view.findViewById(R.id.text_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Listeners are set on every bind so the captured position is the row's current one. Each
		// forwards to the list's item-click handling with that position and id 0, which requires
		// the parent to be a ListView.
		holder.mCountrFlag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("recentcalls", "contact Id recents recent calls adapter " + position);
				((ListView) parent).performItemClick(v, position, 0);
			}
		});
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("recentcalls", "contact Id recents recent calls adapter " + position);
				((ListView) parent).performItemClick(v, position, 0);
			}
		});
		Contact contactFound = Utils.getContactDetails(mRecentPojoList.get(position)._contact_id,
				mRecentPojoList.get(position).getcontact_number(), mContext);
		Log.d("recentcalls", "recent calls adapter " + position);

		// The image resource comes from DialFragment, chosen by the entry's contact number.
		holder.mOnlineStatus.setImageResource(DialFragment.GetCountryFlag_International_((mRecentPojoList.get(position)
				.getcontact_number())));
		// The contact's name is used only when a contact is found with a non-empty name; otherwise
		// the number is shown. A count other than 0 or 1 is appended, e.g. count 3 gives "Name
		// (3)".
		if (contactFound != null && contactFound.getName().length() != 0) {
			if (mRecentPojoList.get(position).getcount() != 0 && mRecentPojoList.get(position).getcount() != 1) {
				holder.mContatctName.setText(contactFound.getName() + " (" + mRecentPojoList.get(position).getcount()
						+ ")");
			} else {
				holder.mContatctName.setText(contactFound.getName());
			}
		} else {
			if (mRecentPojoList.get(position).getcount() != 0 && mRecentPojoList.get(position).getcount() != 1) {
				holder.mContatctName.setText(mRecentPojoList.get(position).getcontact_number() + " ("
						+ mRecentPojoList.get(position).getcount() + ")");
			} else {
				holder.mContatctName.setText(mRecentPojoList.get(position).getcontact_number());
			}
		}

		System.out.println("call mode..." + position + "..." + mRecentPojoList.get(position)._callmode);
		System.out.println("call sip_id..." + position + "..." + mRecentPojoList.get(position).getisChilli());

		// Three branches: audio with isChilli "true", video whatever the flag, and audio with
		// "false". Cancelled calls get the incoming label and icon, and missed calls turn the type
		// and name red.
		if (mRecentPojoList.get(position).getcallmode().equals("audio")
				&& mRecentPojoList.get(position).getisChilli().equals("true")) {
			if (mRecentPojoList.get(position).getcalltype().equals("Incoming Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_app_incoming);
				holder.mCallType.setText(mContext.getString(R.string.incoming));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Outgoing Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_psdn_outgoing);
				holder.mCallType.setText(mContext.getString(R.string.outging));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Cancelled Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_app_incoming);
				holder.mCallType.setText(mContext.getString(R.string.incoming));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Missed Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_app_missedcall);
				holder.mCallType.setText(mContext.getString(R.string.missed));
				holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				holder.mContatctName.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
			}
		} else if (mRecentPojoList.get(position).getcallmode().equals("video")) {
			// The icon is set before the type check, so incoming, outgoing and cancelled video
			// calls share it, and only a missed call replaces it.
			holder.mCallMode.setImageResource(R.drawable.videocall_icon);
			if (mRecentPojoList.get(position).getcalltype().equals("Incoming Call")) {
				holder.mCallType.setText(mContext.getString(R.string.incoming));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Outgoing Call")) {
				holder.mCallMode.setImageResource(R.drawable.videocall_icon);
				holder.mCallType.setText(mContext.getString(R.string.outging));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Cancelled Call")) {
				holder.mCallType.setText(mContext.getString(R.string.incoming));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Missed Call")) {
				holder.mCallMode.setImageResource(R.drawable.video_missedcall);
				holder.mCallType.setText(mContext.getString(R.string.missed));
				holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				holder.mContatctName.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
			}
		} else if (mRecentPojoList.get(position).getcallmode().equals("audio")
				&& mRecentPojoList.get(position).getisChilli().equals("false")) {
			if (mRecentPojoList.get(position).getcalltype().equals("Incoming Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_psdn_incoming);
				holder.mCallType.setText(mContext.getString(R.string.incoming));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Outgoing Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_psdn_outgoing);
				holder.mCallType.setText(mContext.getString(R.string.outging));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Cancelled Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_psdn_incoming);
				holder.mCallType.setText(mContext.getString(R.string.incoming));
			} else if (mRecentPojoList.get(position).getcalltype().equals("Missed Call")) {
				holder.mCallMode.setImageResource(R.drawable.app_to_psdn_missedcall);
				holder.mCallType.setText(mContext.getString(R.string.missed));
				holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
				holder.mContatctName.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
			}
		}

		// Resets the colours to black for every call that is not missed, because a recycled row
		// may still be red from a missed call.
		if (!mRecentPojoList.get(position).getcalltype().equals("Missed Call")) {
			holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.black));
			holder.mCallType.setTextColor(mContext.getResources().getColor(android.R.color.black));
			holder.mContatctName.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}

		holder.mCallTime.setText(buildStringDate(position));

		// Without a contact, the default picture is loaded. The thumbnail is decoded synchronously;
		// on IOException, the view keeps its previous image.
		if (contactFound != null) {
			Log.v("", "mIdNum " + contactFound.getID());

			if (contactFound.getThumbnailUri() != null) {

				try {

					holder.mProfileImage.setImageBitmap(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), contactFound.getThumbnailUri()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mImageLoader.loadImage("", holder.mProfileImage);
			}
		} else {
			mImageLoader.loadImage("", holder.mProfileImage);
		}

		return view;
	}

	/**
	 * Parses the entry's date_time with the pattern yyyy/MM/dd HH:mm:ss in the default locale and
	 * time zone, then picks one of three forms. A call under 24 hours before mMillisNow on the
	 * same day of the month shows as a time in Logger's format. A call under 48 hours before it on
	 * yesterday's day of the month shows "Yesterday", and anything else shows dd/MM/yyyy. Example:
	 * with the reference at 10:00, a call at 08:00 shows its time and one at 20:00 the day before
	 * shows Yesterday. An unparseable string returns "".
	 */
	private String buildStringDate(int pos) {

		String dateTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try {

			Date date = sdf.parse(mRecentPojoList.get(pos).getdate_time());
			long callTimeMillis = date.getTime();

			dateToCalendar(date).get(Calendar.DAY_OF_WEEK_IN_MONTH);
			String dateFormat = "";
			// Only the day of the month is compared, so the 24 and 48 hour limits are what stop a
			// call from another month with the same day number from matching.
			int callDate = dateToCalendar(date).get(Calendar.DATE);
			long timeDifferenceMillis = mMillisNow - callTimeMillis;
			// Yesterday is derived from mMillisNow, not the current clock, so both labels use the
			// same reference time.
			Calendar yesterday = Calendar.getInstance();
			yesterday.setTimeInMillis(mMillisNow);
			yesterday.add(Calendar.DATE, -1);
			if (timeDifferenceMillis < 24 * 3600 * 1000 && mToday == callDate) {
				dateTime = Logger.getCurrentTimeFormat(mContext).format(date);
			}

			else if (timeDifferenceMillis < 48 * 3600 * 1000 && callDate == yesterday.get(Calendar.DATE)) {
				dateTime = "Yesterday";
			} else {
				dateFormat = "dd/MM/yyyy";
				SimpleDateFormat mdformat = new SimpleDateFormat(dateFormat);
				dateTime = mdformat.format(date);

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateTime;
	}

	/**
	 * Returns a Calendar in the default time zone, set to the given date.
	 */
	public static Calendar dateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	@Override
	public long getItemId(int pos) {
		return pos;

	}

	/**
	 * Views of one row, looked up once at inflation and kept as the row's tag so that rebinding
	 * skips findViewById.
	 */
	private class ViewHolder {

		private ImageView mProfileImage, mOnlineStatus, mCallMode, mCountrFlag;
		private TextView mContatctName;
		private TextView mCallType;
		private TextView mCallTime;
		private LinearLayout relativeLayout;
	}

}
