/*
 * Shows the call history for one phone number passed in the launching intent: a header with the
 * contact's photo, name or number and a label for the last call time, a list of that number's
 * calls grouped under per-day headers, and buttons to chat, place an audio call, share an invite,
 * or add the number to contacts. onCreate wires the views and reads the intent extras. onResume
 * loads a fresh cursor from RecentCallDatabase into the nested adapter, and onPostResume posts the
 * number to a server lookup whose reply decides whether the invite row stays visible. The adapter
 * and the date helpers all read timestamps in the yyyy/MM/dd HH:mm:ss form.
 */
package com.cyvivan.calling;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.common.api.views.TextView_Lota_Regular;
import com.cyvivan.calling.utils.InviteLink;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogDetailsActivity extends AppCompatActivity {
    private static final String TAG = CallLogDetailsActivity.class.getName();
    private StickyListHeadersListView mListView;
    private CallDetailsAdapter callDetailsAdapter;
    /**
     * Captured once in onCreate, so the Today and Yesterday labels compare against the moment the
     * screen opened, not the current time.
     */
    private long mMillisNow;
    private int mToday;
    private TextView mNameTv, mNumberTv, contact_flagtext;
    private String contactname;
    private String contactnumber;
    private String mInvitationLink;
    private LinearLayout layoutforunsavednumbers;
    private TextView_Lota_Regular mTextviewAddcontact;
    private TextView_Lota_Regular mCallContact;
    private TextView_Lota_Regular getmTextviewMessage;
    /**
     * Last call timestamp from the lastcalltime extra, expected as yyyy/MM/dd HH:mm:ss;
     * buildStringDate parses it.
     */
    String callTime;
    private String contactId;
    private ImageView mContactIv;
    private LinearLayout relativeLayout;

    /**
     * Wraps a Date in a default-zone Calendar so day-of-month style fields can be read from it.
     */
    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21, and the draws-system-bar-backgrounds flag must be set
        // for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));

        }
        setContentView(R.layout.activity_call_log_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTvTitle = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        mTvTitle.setText(getString(R.string.call_details));
        mTvTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // mMillisNow and mToday must be set before buildStringDate runs further down, because it
        // compares the last call time against them.
        Calendar calendar = Calendar.getInstance();
        mMillisNow = calendar.getTimeInMillis();
        mToday = calendar.get(Calendar.DAY_OF_MONTH);
        mListView = (StickyListHeadersListView) findViewById(R.id.call_details_lv);
        mContactIv = (ImageView) findViewById(R.id.activity_contact_contact_image_empty);
        relativeLayout = (LinearLayout) findViewById(R.id.fragment_recent_item_name1);
        mNameTv = (TextView) findViewById(R.id.contacttextView);
        mNumberTv = (TextView) findViewById(R.id.contact_no);
        contact_flagtext = (TextView) findViewById(R.id.contact_flagtext);
        layoutforunsavednumbers = (LinearLayout) findViewById(R.id.list_item_unsaved_contact_details);
        mTextviewAddcontact = (TextView_Lota_Regular) findViewById(R.id.list_item_activity_contact_text2);
        mCallContact = (TextView_Lota_Regular) findViewById(R.id.list_item_activity_contact_text);
        getmTextviewMessage = (TextView_Lota_Regular) findViewById(R.id.list_item_activity_contact_text1);
        // contactnumber drives the database query, the server lookup and the call and chat
        // actions; contactId and the number are both passed to the contact lookup.
        contactname = getIntent().getStringExtra("contactname");
        contactnumber = getIntent().getStringExtra("contactnumber");
        contactId = getIntent().getStringExtra("contactId");
        // Headers scroll away with the list instead of pinning at the top.
        mListView.setAreHeadersSticky(false);
        // The progress dialog stays up until the invite link callback fires; until then
        // mInvitationLink is still null.
        Logger.showProgressDialog(this);
        InviteLink.getInvitationLink(new InviteLink.InvitationLinkGenerationListener() {
            @Override
            public void getGeneratedInvitationLink(String mInvitationLink1) {
                Logger.closeProgressDialog();
                mInvitationLink = mInvitationLink1;
            }
        });

        findViewById(R.id.invite_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Delight Calling");
                // The shared text is the localized invite message, a newline, then the link
                // delivered by the callback above.
                String sAux = getString(R.string.invite_content) + "\n" + mInvitationLink;
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "choose one"));
            }
        });
        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat requires a connection; without one only the no-internet notice appears and
                // this screen stays open.
                if (!NetworkDetailsProvider.instance().isConnectingToInternet()) {
                    Logger.NoInternet(CallLogDetailsActivity.this);
                } else {
                    Intent intent = new Intent(CallLogDetailsActivity.this, App2AppChatActivity.class);
                    intent.putExtra("ContactName", contactname);
                    intent.putExtra("from", "calldetails");
                    intent.putExtra("ContactNo", contactnumber);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack once the chat screen
                    // has started.
                    finish();
                }
            }
        });
        callTime = getIntent().getStringExtra("lastcalltime");
        mNameTv.setText(contactname);
        // buildStringDate turns the lastcalltime extra into a clock time, Yesterday, or a date;
        // its argument is not read.
        contact_flagtext.setText(buildStringDate(1));
        // A non-null Contact means the number is saved: the add-contact link and the
        // unsaved-number layout are hidden and the stored name replaces the one from the intent.
        // Otherwise only the number is shown, with the default avatar.
        Contact contact = Utils.getContactDetails(contactId, contactnumber, CallLogDetailsActivity.this);
        if (contact != null) {
            mTextviewAddcontact.setVisibility(View.GONE);
            if (contact.getThumbnailUri() != null) {
                mContactIv.setImageURI(contact.getThumbnailUri());
            } else {
                mContactIv.setImageResource(R.drawable.user);
            }
            mNameTv.setText(contact.getName());
            mNumberTv.setText(contactnumber);
            layoutforunsavednumbers.setVisibility(View.GONE);
        } else {
            mContactIv.setImageResource(R.drawable.user);
            mNumberTv.setText(contactnumber);
            mNameTv.setVisibility(View.GONE);
        }
        mTextviewAddcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = contactnumber;
                AddContact(address);
                finish();
            }
        });
        findViewById(R.id.audiocall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkDetailsProvider.instance().isConnectingToInternet()) {
                    Logger.NoInternet(CallLogDetailsActivity.this);
                } else {
                    try {
                        // The call goes through the MainActivity instance when one exists; this
                        // screen finishes whether or not one exists, unless callAction throws.
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().callAction(contactnumber, false, false, "", contactname, CallLogDetailsActivity.this, contactnumber);
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The adapter starts without a cursor, so getCount reports 0 until onResume supplies one.
        callDetailsAdapter = new CallDetailsAdapter(getApplicationContext());
        mListView.setAdapter(callDetailsAdapter);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs each time the activity returns to the foreground, so the invite row's visibility is
        // refreshed on every visit.
        UserSearchApiCall(contactnumber);
    }

    /**
     * Sends accountid, the number as phoneno_list, and processby in a JSON body. The JSON array
     * reply goes to ParseResponse, while errors are only logged.
     */
    private void UserSearchApiCall(String mContactNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountid", AppPreferences.instance().getAccountId());
            jsonObject.put("phoneno_list", mContactNumber);
            jsonObject.put("processby", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.calling.example/v1/user/" + AppPreferences.instance().getAccessToken() + "/Delightcallappgetdialercontactinfo";
        // the access token is left out of the logged url
        Logger.debug(TAG, "sync adapter url https://api.calling.example/v1/user/***/Delightcallappgetdialercontactinfo");
        JsonArrayRequest contactsReq = new JsonArrayRequest(url, jsonObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Logger.debug(TAG, " sync adapter response " + response.toString());
                ParseResponse(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(TAG, "sync adapter Error:bundlePurchase " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.GetHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        AppController.getInstance().addToRequestQueue(contactsReq, TAG);
        // A 50 second timeout with zero retries, using the default backoff multiplier.
        contactsReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(contactsReq);


    }

    //extract the response and update ui contact delight or not.
    private void ParseResponse(String response) {
        // Every array element writes the same invite row, so the last element decides it. errcode
        // 0 with a non-empty phone_no hides the row; errcode 0 with an empty phone_no, or any
        // nonzero errcode, shows it. A JSONException stops the loop and leaves the row as last
        // set.
        try {
            if (response == null || response.length() == 0) {
                Logger.Print(TAG, "NULL Response");
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                        String phoneNumber = jsonObject.getString("phone_no");
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            findViewById(R.id.invite_layout).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.invite_layout).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.invite_layout).setVisibility(View.VISIBLE);
                        Logger.Print(TAG, jsonObject.getString("errcode") + " - - - " + jsonObject.getString("errmsg"));

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sync adapter Sip to address is  =  completed");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new cursor is queried on every resume, and changeCursor closes the previous one, so
        // calls made while the screen was away show up.
        Cursor cursor = new RecentCallDatabase(CallLogDetailsActivity.this).GetCallDetails(contactnumber);
        callDetailsAdapter.changeCursor(cursor);
    }

    @Override
    protected void onDestroy() {
        // Passing null closes the adapter's current cursor before the activity is torn down.
        callDetailsAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Labels callTime relative to mMillisNow. Under 24 hours old and on today's day-of-month gives
     * the hh:mm a time; under 48 hours old and on yesterday's day-of-month gives Yesterday;
     * anything else gives dd/MM/yyyy. Example: with now at 10:00 on the 5th, a call at 22:00 on
     * the 4th is 12 hours old, but 4 is not 5, so the second test applies and yields Yesterday. A
     * parse failure returns an empty string.
     */
    private String buildStringDate(int what) {
        String result = "";
        SimpleDateFormat simpledateformat;
        simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        try {
            java.util.Date date = simpledateformat.parse(callTime);
            long dateMillis = date.getTime();
            int weekInMonth = dateToCalendar(date).get(Calendar.DAY_OF_WEEK_IN_MONTH);
            StringBuilder builder = new StringBuilder();
            long difference = mMillisNow - dateMillis;
            int day = dateToCalendar(date).get(Calendar.DAY_OF_MONTH);
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(mMillisNow);
            // Calendar.add also rolls back the month, so on the 1st, yesterday's day-of-month is
            // the previous month's last day.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            if (difference < DateUtils.DAY_IN_MILLIS && mToday == day) {
                result = (String) new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
            } else if (difference < 2 * DateUtils.DAY_IN_MILLIS && day == yesterday.get(Calendar.DAY_OF_MONTH)) {
                result = "Yesterday";
            } else {
                result = (String) new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds RecentCallDatabase rows to list items and supplies per-day headers through the
     * StickyListHeadersAdapter methods. Column 8 of each row holds the call timestamp, which is
     * used for both the item time and its header.
     */
    private class CallDetailsAdapter extends CursorAdapter implements
            StickyListHeadersAdapter {
        private LayoutInflater mInflater;
        Cursor cursor;
        /**
         * Day key from the most recent getHeaderId call, in ddMMyyyy form.
         */
        private String previousHeaderId = "1";

        private CallDetailsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
        }


        /**
         * Inflates an item and caches its four child views in a ViewHolder tag, so bindView skips
         * the view lookups.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.call_details_item, parent,
                    false);
            ViewHolder holder = new ViewHolder();
            holder.mCallDurationTv = (TextView) view.findViewById(R.id.call_duration);
            holder.mCallNetworkType = (ImageView) view.findViewById(R.id.call_network_type);
            holder.mCallTimeTv = (TextView) view.findViewById(R.id.call_time);
            holder.mCallTypeTv = (TextView) view.findViewById(R.id.call_type);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Column 6 text fills the type view, and column 8 is shown as a time through
            // getDateOrTime with mode 2.
            holder.mCallTypeTv.setText(cursor.getString(6));
            holder.mCallTimeTv.setText(getDateOrTime(2, cursor.getString(8), CallLogDetailsActivity.this));
            // An empty or missing column 9 value shows a blank duration.
            if (TextUtils.isEmpty(cursor.getString(9))) {
                holder.mCallDurationTv.setText("");
            } else {
                holder.mCallDurationTv.setText(cursor.getString(9));
            }

            Logger.debug("network type",cursor.getString(10)+"..");
            // The icon is cleared first because item views are recycled; otherwise a row without a
            // network value would keep another row's icon.
            holder.mCallNetworkType.setImageDrawable(null);
            if (!TextUtils.isEmpty(cursor.getString(10))) {

                // Only the mobile and Wi-Fi constants map to an icon; any other value leaves it
                // blank.
                if (cursor.getString(10).equals(NetworkDetailsProvider.TYPE_MOBILE)) {
                    holder.mCallNetworkType.setImageResource(R.drawable.mobile_data);
                } else if (cursor.getString(10).equals(NetworkDetailsProvider.TYPE_WIFI)) {
                    holder.mCallNetworkType.setImageResource(R.drawable.wifi);
                }
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            cursor = (Cursor) getItem(position);
            while (cursor == null) {
                cursor = (Cursor) getItem(position);
            }
            // Header views are recycled through a HeaderViewHolder tag, just like item views.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.call_details_header,
                        parent, false);
                holder.mCallDateTv = (TextView) convertView
                        .findViewById(R.id.call_details_day_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // The header shows the long form from getDateOrTime mode 1: day name, month name, day
            // of month and year.
            String day = getDateOrTime(1, cursor.getString(8), CallLogDetailsActivity.this);
            holder.mCallDateTv.setText(day);
            return convertView;
        }

        /**
         * Rows on the same calendar day get the same id because the id is the row's date as
         * ddMMyyyy read as an integer. For example, day 07 of month 11 gives the digits 0711
         * followed by the year, and the leading zero drops when parsed.
         */
        @Override
        public long getHeaderId(int position) {
            java.util.Date date = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "ddMMyyyy", Locale.getDefault());
            try {
                date = format.parse(((Cursor) getItem(position)).getString(8));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both branches leave previousHeaderId equal to this row's own key, so the returned id
            // depends only on the row's date.
            if (position == 0) {
                previousHeaderId = simpleDateFormat.format(date);
            } else {
                if (!previousHeaderId.equals(simpleDateFormat.format(date))) {
                    // here we are checking if previous is not same as the
                    // current, then only do the update, else not
                    previousHeaderId = simpleDateFormat.format(date);
                }
            }
            return Integer.parseInt(previousHeaderId);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            return super.swapCursor(newCursor);
        }

        /**
         * Returns 0 while no cursor is set, as before the first onResume or after onDestroy.
         */
        @Override
        public int getCount() {
            if (getCursor() == null)
                return 0;
            else
                return super.getCount();
        }

        class HeaderViewHolder {
            TextView mCallDateTv;
        }

        private class ViewHolder {
            TextView mCallDurationTv, mCallTimeTv, mCallTypeTv;
            ImageView mCallNetworkType;
        }
    }

    /**
     * Opens the system insert-contact screen with the number prefilled; the click handler finishes
     * this activity right after.
     */
    private void AddContact(String p) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, p);
        startActivity(intent);
    }

    /**
     * Shows a message dialog that can't be cancelled by touching outside it or pressing back, and
     * closes only through its OK button.
     */
    public void alertBox(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mess)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Parses a yyyy/MM/dd HH:mm:ss string. Mode 1 returns day name, month name, day and year; any
     * other mode returns the time formatted by Logger.getCurrentTimeFormat. If parsing fails,
     * every part stays empty, so mode 1 returns only separators and other modes return an empty
     * string.
     */
    private String getDateOrTime(int i, String date, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date d = null;
        String time = "", day = "", year = "", month = "", date1 = "";
        try {
            d = format.parse(date);
            time = Logger.getCurrentTimeFormat(context).format(d);
            day = new SimpleDateFormat("EEEE").format(d);
            year = new SimpleDateFormat("yyyy").format(d);
            date1 = new SimpleDateFormat("dd").format(d);
            month = new SimpleDateFormat("MMMM").format(d);
            Logger.debug("time format...", date1 + " " + month + " " + year + " " + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //1- date 2-time
        if (i == 1) {
            return day + ", " + month + " " + date1 + ", " + year;
        } else if (i == 2) {
            return time;
        } else {
            return time;
        }

    }
}
