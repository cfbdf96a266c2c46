/*
 * Holds static helpers for normalising phone numbers, looking up device contacts, building dialogs
 * and checking the SDK level, plus a singleton instance that carries the caller-id selection
 * state. getPurchasedCallerIds fills mAccessNumbersList with the user's own mobile number followed
 * by the purchased access numbers. getCurrentCallerId then fetches the default CLI into mCallerId
 * and opens the bottom-sheet picker only when the list holds more than one entry, so it depends on
 * the list having been loaded first. Tapping a row calls setCallerId, which posts the choice,
 * dismisses the sheet and notifies mUtilsListener. getRates separately downloads the country rate
 * table and batch-inserts it into the local database.
 */
package com.cyvivan.calling.common.api.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.data.CountryRates;
import com.cyvivan.calling.database.DataBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * The caller-id sheet most recently built by showCallerIdsDialog; setCallerId dismisses it on
     * both the response and the error path.
     */
    private Dialog mBottomSheetDialog;
    /**
     * Lazily created by getInstance; every caller-id and rates field below lives on this one
     * shared instance.
     */
    private static Utils mUtils;
    private RecyclerView numbersRecyclerView;
    /**
     * Default CLI returned by the server when its errcode is 0; the adapter compares each row's
     * number to it with equals to decide which row shows the check mark.
     */
    private String mCallerId;
    /**
     * A single static slot shared by every caller, so setting it replaces any earlier listener;
     * setCallerId calls it after both success and error.
     */
    public static UtilsListener mUtilsListener;

    private Utils() {
    }

    /**
     * Queries contacts whose filter matches the number, loads each one through ContactsManager,
     * refreshes it and reports whether any of them is flagged isChilli.
     */
    public static boolean isDelightContact(String ContactNumber, Context context) {

        boolean LocalContact = false;
        // The number is trimmed before encoding so surrounding whitespace does not change the
        // filter match.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(ContactNumber.trim()));
        Cursor cursor = context.getContentResolver().query(contactUri, new String[]{
                        ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts._ID + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {

                String objId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                Contact c = ContactsManager.getContact(objId, context.getContentResolver());
                c.refresh(context.getContentResolver());

                // LocalContact is only ever assigned true here, so one flagged match among several
                // is enough to return true.
                if (c.isChilli())
                    LocalContact = c.isChilli();
            }
        }
        cursor.close();

        return LocalContact;
    }

    /**
     * Synchronized so two threads calling at once cannot each create their own instance and split
     * the shared caller-id state.
     */
    public static synchronized Utils getInstance() {
        if (mUtils == null)
            mUtils = new Utils();
        return mUtils;
    }

    /**
     * Logs every detected thread and VM violation; on Honeycomb and later, thread-policy
     * violations also flash the screen.
     */
    @TargetApi(11)
    public static void enableStrictMode() {
        if (Utils.hasGingerbread()) {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder =
                    new StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog();

            if (Utils.hasHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
            }
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    /**
     * Converts a dialled number to international form. Examples: "+4420…" is left as is, "0044…"
     * becomes "+44…", "07911…" becomes the stored country code followed by "7911…", and "7911…"
     * gets the stored code prepended unchanged. Trimming happens only after these prefix checks.
     */
    public static String getLocalCountryCode(String localContact) {
        if (!localContact.startsWith("+")) {
            if (localContact.startsWith("00")) {
                localContact = "+" + localContact.substring(2);
            } else if (localContact.startsWith("0")) {
                localContact = AppPreferences.instance().getCountryCode() + localContact.substring(1);
            } else {
                localContact = AppPreferences.instance().getCountryCode() + localContact;
            }
        }
        return localContact.trim();
    }

    /**
     * Drops the first two characters when the string is longer than two and returns the result
     * trimmed, so "91987" gives "987"; a string of length two or less is returned trimmed but
     * otherwise unchanged.
     */
    public static String decodeLocalCountryCode(String contactdetail) {
        try {
            if (contactdetail.length() > 2)
                contactdetail = contactdetail.substring(2, contactdetail.length());
        } catch (StringIndexOutOfBoundsException exe) {
            exe.printStackTrace();
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        return contactdetail.trim();
    }

    /**
     * Shows a non-cancelable alert titled with the wrong-PIN string and the given message; its
     * only button is OK.
     */
    public static void InvalidDialog(String Message, Context ctx) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);
        alert.setCancelable(false);
        alert.setTitle(ctx.getString(R.string.activity_pin_number_title_wrong_pin_dialog));
        alert.setMessage(Message);
        // The listener does nothing, so tapping OK only triggers the AlertDialog's default
        // dismissal.
        alert.setNegativeButton(ctx.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        android.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Checks if the device supports Gingerbread (v2.3) or above.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Checks if the device supports Honeycomb (v3.0) or above.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Checks if the device supports Honeycomb MR1 (v3.1) or above.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Checks if the device supports Ice Cream Sandwich (v4.0) or above.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * When ContactId is non-empty, the contact is loaded directly by id. Otherwise the device
     * contacts are filtered by the whole remoteContact string and the first hit by ascending _ID
     * is returned. The method returns null when nothing matches, and any exception is logged and
     * also yields null.
     */
    public static Contact getContactDetails(String ContactId, String remoteContact, Context mContext) {
        try {
            // For a non-null string, split always returns at least one element, even for "", so
            // the else-if branch runs whenever ContactId is null or empty.
            String cont[] = remoteContact.split(",");
            if (ContactId != null && ContactId.length() > 0) {
                Contact contact = ContactsManager.getContact(ContactId, mContext.getContentResolver());
                contact.refresh(mContext.getContentResolver());
                return contact;
            } else if (cont != null && cont.length > 0) {
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(remoteContact));
                Cursor cursor = mContext.getContentResolver().query(contactUri, new String[]{
                                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                        null, null, ContactsContract.Contacts._ID + " ASC");
                ArrayList<String> contacts_id_list = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String objId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        contacts_id_list.add(objId);
                    }
                }
                cursor.close();
                // Because the query is sorted by _ID ascending, index 0 is the contact with the
                // lowest id among the matches.
                if (contacts_id_list.size() > 0) {
                    Contact contact = ContactsManager.getContact(contacts_id_list.get(0), mContext.getContentResolver());
                    contact.refresh(mContext.getContentResolver());
                    return contact;
                }
            }
        } catch (Exception e) {
            Logger.Print("GetContact Details Err - - - ", e.toString());
            return null;
        }
        return null;
    }

    /**
     * getIdentifier returns 0 when the platform has no resource by that name, and in that case the
     * height is reported as 0.
     */
    public static int getStatusBarHeight(Context ctx) {
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return (resourceId > 0) ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Shared across calls and overwritten by each alert_view_dialog call; the show listener below
     * reads this field rather than a local variable.
     */
    private static AlertDialog alert;

    /**
     * Builds and immediately shows an alert with the given message, a positive and a negative
     * button and a cancelable flag, then returns it so the caller can dismiss it later.
     */
    public static AlertDialog alert_view_dialog(final Context mContext, String Title, String message, String postive, String negative, Boolean cancancel, DialogInterface.OnClickListener onClickposi, DialogInterface.OnClickListener onClickneg, String dismiss) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setCancelable(cancancel);
        builder.setMessage(message);

        builder.setPositiveButton(postive, onClickposi).setNegativeButton(negative, onClickneg);
        alert = builder.create();

        // Button colours are applied in onShow because AlertDialog.getButton returns null until
        // the dialog has been created and shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (alert != null) {
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.black));
                }
            }
        });
        alert.show();
        return alert;
    }

    /**
     * A buffer reused on every storeRatesInDb run; it is cleared first so rows from an earlier
     * download are not inserted again.
     */
    private ArrayList<CountryRates> mCountryRatesArrayList = new ArrayList<>();
    /**
     * 0 until a rates run completes; 1 when the database reports as many inserted rows as the
     * server sent, and -1 on a count mismatch or a parse error.
     */
    private int mInsertionStatus = 0;
    private ArrayList<String> mAccessNumbersList = new ArrayList<>();

    /**
     * Parses each array element into a CountryRates and accumulates them, then inserts the whole
     * batch in one call when it reaches the last index. For example, 200 elements with 200
     * insertions give status 1, while 199 insertions give -1. If the last element fails to parse,
     * the batch insert is never reached.
     */
    private void storeRatesInDb(JSONArray response, Context context) {
        if (mCountryRatesArrayList.size() > 0)
            mCountryRatesArrayList.clear();

        DataBase dataBase = DataBase.getInstance(context);
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonobject = response.getJSONObject(i);

                Logger.debug("cdetails....",
                        jsonobject.getString("country_code")
                                + " : " + jsonobject.getString("cuntry_name")
                                + " : " + jsonobject.getString("mobile"));

                CountryRates countryRates = new CountryRates(
                        jsonobject.getString("country_code"),
                        jsonobject.getString("cuntry_name"),
                        jsonobject.getString("phonecode"),
                        jsonobject.getString("mobile"),
                        jsonobject.getString("fixed"),
                        jsonobject.getString("SMS")
                );

                mCountryRatesArrayList.add(countryRates);
                // The insert runs only on the final index, so the database call happens once per
                // response rather than once per row.
                if (i == (response.length() - 1)) {
                    int insertionCount = dataBase.insertCountriesRateValues(mCountryRatesArrayList);
                    Log.d("rates array length ", String.valueOf(response.length()));
                    Log.d("rates insertions count ", String.valueOf(insertionCount));
                    // The insert count is compared with the response length rather than the list
                    // size, so any element skipped by a JSONException makes the status -1 even if
                    // every parsed row was inserted.
                    if (insertionCount == response.length()) {
                        Log.d("rates insertion ", "success");
                        mInsertionStatus = 1;
                    } else {
                        mInsertionStatus = -1;
                        Log.d("rates insertion ", "failed");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mInsertionStatus = -1;
            } finally {
                // The finally block runs after every element, not once per response; the batch
                // insert uses the reference obtained before the loop.
                DataBase.killInstance();
            }
        }
    }

    /**
     * Requests rates for every country ("ALL") and stores a non-empty array reply; object replies
     * are ignored and errors are only logged.
     */
    public void getRates(final Context context) {
        API_Request.instance().ratesbycountry("ALL", new API_Response() {
            @Override
            public void HandleResponse(int requestId, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestId, JSONArray response) {
                if (response != null && response.length() > 0) {
                    storeRatesInDb(response, context);
                }
            }

            @Override
            public void ErrorResponse(int requestId, VolleyError error) {
                Log.d("rates ", "" + error);
            }

        });
    }

    /**
     * Reuses the call-log detail layout as a bottom sheet, hiding its call lists and showing only
     * the title and a RecyclerView of mAccessNumbersList. The window is set to full width and
     * anchored to the bottom of the screen.
     */
    public void showCallerIdsDialog(Context mContext, String name, String number) {
        final View bottomSheetDialog = LayoutInflater.from(mContext).inflate(R.layout.activity_call_log_inner_detail, null);
        mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        numbersRecyclerView = bottomSheetDialog.findViewById(R.id.recyclerView);
        numbersRecyclerView.setVisibility(View.VISIBLE);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        bottomSheetDialog.findViewById(R.id.recent_calls_list_empty).setVisibility(View.GONE);
        bottomSheetDialog.findViewById(R.id.recent_calls_list).setVisibility(View.GONE);
        title.setText("Select Caller Id");
        mBottomSheetDialog.setContentView(bottomSheetDialog);
        numbersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives the same list instance, so a later getPurchasedCallerIds reply
        // changes what the adapter reads.
        AccessNumberAdapter accessNumberAdapter = new AccessNumberAdapter(mAccessNumbersList, mContext, numbersRecyclerView, name, number);
        numbersRecyclerView.setAdapter(accessNumberAdapter);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

    }

    /**
     * Rebuilds mAccessNumbersList with the user's own mobile number at index 0, followed by the
     * access_number of each entry whose errcode is not -1.
     */
    public void getPurchasedCallerIds() {
        API_Request.instance().myAccountlocalnumber("2", new API_Response() {
            @Override
            public void HandleResponse(int requestId, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestId, JSONArray response) {
                Log.d("caller id Response", "" + response);
                // A null or empty reply leaves the previous list untouched.
                if (response != null && response.length() != 0) {
                    JSONObject JO;
                    try {
                        // If a JSONException occurs partway through the loop, the list keeps the
                        // own number and whichever access numbers were added before the failure.
                        if (response.length() > 0 && mAccessNumbersList.size() > 0)
                            mAccessNumbersList.clear();
                        mAccessNumbersList.add(AppPreferences.instance().getMobileNumber());
                        for (int i = 0; i < response.length(); i++) {
                            JO = response.getJSONObject(i);
                            if (JO.getInt("errcode") != -1) {
                                mAccessNumbersList.add(response.getJSONObject(i).getString("access_number"));

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int requestId, VolleyError error) {
                Log.d("caller id error      ", "" + error);
            }
        });
    }

    /**
     * Fetches the default CLI for the given direction and stores it when errcode is 0, then opens
     * the picker. The type argument is used only in the log tag.
     */
    public void getCurrentCallerId(String direction, final int type, final Context context, final String name, final String number) {
        API_Request.instance().getDefaultCli(direction, new API_Response() {
            @Override
            public void HandleResponse(int requestId, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestId, JSONArray response) {
                Log.d("cli number  " + type, "" + response);
                JSONObject JO;
                if (response.length() > 0) {
                    try {
                        JO = response.getJSONObject(0);
                        if (JO.getInt("errcode") == 0) {
                            mCallerId = JO.getString("default_cli");
                        }
                        // Index 0 is always the user's own number once the list is populated, so a
                        // size above one means at least one purchased number exists to choose
                        // from. With no such number, no sheet is shown.
                        if (mAccessNumbersList.size() > 1)
                            showCallerIdsDialog(context, name, number);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int requestId, VolleyError error) {

            }
        });
    }

    /**
     * Posts the chosen CLI together with name and number. On an array reply it closes the sheet,
     * toasts the errmsg of the first element and notifies the listener; on an error it closes the
     * sheet and notifies the listener without a toast.
     */
    private void setCallerId(String callerId, String name, String number, final Context context) {
        API_Request.instance().setDefaultCli(callerId, name, number, new API_Response() {
            @Override
            public void HandleResponse(int requestId, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestId, JSONArray response) {
                closeCallerIdsDialog(mBottomSheetDialog);
                if (response != null) {
                    try {
                        Toast.makeText(context, response.getJSONObject(0).getString("errmsg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mUtilsListener != null)
                    mUtilsListener.actionComplete();
            }

            @Override
            public void ErrorResponse(int requestId, VolleyError error) {
                closeCallerIdsDialog(mBottomSheetDialog);
                if (mUtilsListener != null)
                    mUtilsListener.actionComplete();
            }
        });
    }

    /**
     * The null check covers the case where no sheet has been built yet, since mBottomSheetDialog
     * is set only by showCallerIdsDialog.
     */
    private void closeCallerIdsDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A non-static inner class, so every row reads mCallerId and calls setCallerId on the
     * enclosing Utils instance.
     */
    class AccessNumberAdapter extends RecyclerView.Adapter<AccessNumberAdapter.AdapterViewHolder> {
        private ArrayList<String> mItemsList;
        private Context mContext;
        private RecyclerView numbersRecyclerView;
        private String mName, mNumber;

        AccessNumberAdapter(ArrayList<String> list, Context context, RecyclerView listView, String name, String number) {
            mItemsList = list;
            mContext = context;
            mName = name;
            mNumber = number;
            numbersRecyclerView = listView;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.access_no_item, null);
            AdapterViewHolder adapterViewHolder = new AdapterViewHolder(view);
            return adapterViewHolder;
        }

        @Override
        public void onBindViewHolder(final AdapterViewHolder adapterViewHolder, final int position) {
            // position is captured as final so the click listener below sends the number of the
            // row that was bound.
            adapterViewHolder.mItemName.setText(mItemsList.get(position));

            adapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the check mark on every row currently attached before marking the
                    // tapped row. This keeps a single row marked among those on screen.
                    for (int j = 0; j < numbersRecyclerView.getChildCount(); j++) {
                        AdapterViewHolder holder = (AdapterViewHolder) numbersRecyclerView.getChildViewHolder(numbersRecyclerView.getChildAt(j));
                        holder.mItemClickImg.setImageDrawable(null);
                    }
                    adapterViewHolder.mItemClickImg.setImageResource(R.drawable.checked);
                    // The sheet is not closed here; it is dismissed in setCallerId's response or
                    // error handler.
                    setCallerId(mItemsList.get(position), mName, mNumber, mContext);
                }
            });

            // Both branches are needed because holders are recycled: without the else, a reused
            // view could keep a check mark from an earlier row. A tap does not change mCallerId,
            // so a rebind marks rows by the server value.
            if (mItemsList.get(position).equals(mCallerId)) {
                adapterViewHolder.mItemClickImg.setImageResource(R.drawable.checked);
            } else {
                adapterViewHolder.mItemClickImg.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return mItemsList.size();
        }

        /**
         * Caches the row's name text, its check-mark image and a flag image, looked up once per
         * inflated row.
         */
        class AdapterViewHolder extends RecyclerView.ViewHolder {
            TextView mItemName;
            ImageView mCountryFlag;
            ImageView mItemClickImg;

            public AdapterViewHolder(View itemView) {
                super(itemView);
                mItemName = itemView.findViewById(R.id.itemname);
                mItemClickImg = itemView.findViewById(R.id.item_click_iv);
                mCountryFlag = itemView.findViewById(R.id.country_flag);
            }
        }
    }

    /**
     * Normalises "00" and "0" prefixes in the same way as getLocalCountryCode, but a bare number
     * without either prefix is left unchanged. If the result starts with "+", it returns the digit
     * of the first country, in list order, whose code is a prefix of the number, so a shorter code
     * listed earlier wins. Otherwise it returns the digit of the country matching the stored code.
     * It returns "" when nothing matches.
     */
    public String GetCountryCodeDigit_International_(String number) {

        if (number.startsWith("00")) {

            number = "+" + number.substring(2);

        } else if (number.startsWith("0")) {

            // After this branch the number starts with "+" only if the stored country code itself
            // does, which decides which of the two searches below runs.
            number = AppPreferences.instance().getCountryCode() + number.substring(1);

        }

        List<FlagModel> mcountryList = AppController.getInstance().getCountryList();

        if (number.startsWith("+")) {
            for (int i = 0; i < mcountryList.size(); i++) {
                if (number.startsWith(mcountryList.get(i).getCountryCode())) {
                    return mcountryList.get(i).getCountryCodeDigit();
                }
            }
        } else {
            for (int i = 0; i < mcountryList.size(); i++) {
                if (mcountryList.get(i).getCountryCode().equals(AppPreferences.instance().getCountryCode())) {
                    return mcountryList.get(i).getCountryCodeDigit();
                }
            }
        }
        return "";
    }

    /**
     * Looks the number up through PhoneLookup and returns the display name of the first match, or
     * null when there is no match or the query returns no cursor.
     */
    public static String contact_Exists_getname(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // Column index 2 refers to DISPLAY_NAME, because of the order of the projection above.
            String name = cursor.moveToFirst() ? cursor.getString(2) : null;
            cursor.close();
            return name;
        } else
            return null;
    }

    /**
     * Callback invoked once a setCallerId request finishes, whether it succeeded or failed.
     */
    public interface UtilsListener {
        void actionComplete();
    }

    public static final String SERVICE_PACKAGE = "com.cyvivan.myapplication";

    public static final String ACTIVITY_ACTION = "com.cyvivan.myapplication.Activity_Action";
}
