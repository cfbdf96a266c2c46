/*
 * Lets the user choose which number shows as their caller ID, either for all contacts at once or
 * for one chosen contact. On each resume an access token is fetched and the all-contacts default
 * caller ID is looked up. The user's own mobile number and each valid access number are then
 * loaded into one shared list. The all-contacts option shows that list inline. The individual
 * option shows a contacts fragment, and a tapped contact triggers a lookup of that contact's
 * caller ID, then a bottom-sheet dialog over the same list. Three layouts share the screen, and
 * back and home step between them by checking which one is visible.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.AllContactsFragment;
import com.cyvivan.calling.fragments.OnFragmentInteractionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Class Displays the Set Caller Id Activity
 * Here Actual Access Numbers will be displayed
 * on which the user can set the Caller Id
 */

public class SetCallerIdActivity extends AppCompatActivity implements API_Constant, OnFragmentInteractionListener {

    /**
     * The inline list is shown for the all-contacts option; numbersRecyclerView is replaced each
     * time showBottomSheetDialog builds a new dialog.
     */
    private RecyclerView mAccessNumbersRecyclerView,numbersRecyclerView;
    /**
     * One list backs both the inline adapter and the bottom-sheet adapter, so a reload in
     * selectCallerIdForAllContacts changes what either of them shows.
     */
    private ArrayList<String> mAccessNumbersList = new ArrayList<>();
    /**
     * Created by showBottomSheetDialog, and dismissed and set to null once the user confirms a
     * successful change.
     */
    private Dialog mBottomSheetDialog;
    /**
     * Stays null until the access numbers first load, which is why onBackPressed checks it before
     * refreshing.
     */
    private AccessNumberAdapter mAccessNumberAdapter;
    private AllContactsFragment mAllContactsFragment;
    private FrameLayout mFrameLayout;
    private LinearLayout mCallerIdOptionsLayout;
    /**
     * Static, so the value outlives any one instance of this screen. Only the individual-contact
     * option sets it true. onBackPressed always clears it, and home clears it only when leaving
     * the access-number list.
     */
    public static boolean dialpedhsow = false;
    Bundle bundle;
    /**
     * Holds the default caller ID from the last lookup, or null after a failed one. Each bound row
     * is compared against it to decide which row is checked.
     */
    private String mContactName, mContactNumber,mCallerId=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and higher the translucent-status flag is cleared so the primary colour set
        // here actually paints the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        setContentView(R.layout.set_caller_id);

        mCallerIdOptionsLayout = (LinearLayout) findViewById(R.id.caller_id_options_layout);
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mAccessNumbersRecyclerView = (RecyclerView) findViewById(R.id.access_numbers_recyclerview);
        // These arguments are attached before the fragment is added, so it sees them when it first
        // builds itself.
        bundle = new Bundle();
        bundle.putString("message", "setCallerId");
        bundle.putBoolean("hideRates", true);
        bundle.putBoolean("hideDialPadBtn",true);

        mAllContactsFragment = new AllContactsFragment();

        mAllContactsFragment.setArguments(bundle);
        // The contacts fragment goes into frame_layout once, here; the option handlers below only
        // change visibility and re-attach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, mAllContactsFragment)
                .addToBackStack("").commit();

        Toolbar toolBar = findViewById(R.id.toolbar);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView mToolbarTitle = toolBar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setVisibility(View.VISIBLE);
        mToolbarTitle.setText(getString(R.string.set_up_caller_id));
        mAccessNumbersRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The all-contacts option shows the inline list and looks up the "*" default with mtype 2.
        // That reloads the list, so the check mark matches the server's current value.
        findViewById(R.id.all_contacts_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallerIdOptionsLayout.setVisibility(View.GONE);
                    mFrameLayout.setVisibility(View.GONE);
                    mAccessNumbersRecyclerView.setVisibility(View.VISIBLE);
                    getCallerId("*",2);

                }
            });

        // The flag is set before the detach and attach. Detaching destroys the fragment's view and
        // attaching builds it again, so the rebuilt view is created after the flag changed. The
        // two commits are queued in that order.
        findViewById(R.id.individual_contact_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialpedhsow = true;
                mAccessNumbersRecyclerView.setVisibility(View.GONE);
                mCallerIdOptionsLayout.setVisibility(View.GONE);
                mFrameLayout.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().detach(mAllContactsFragment).commit();
                getSupportFragmentManager().beginTransaction().attach(mAllContactsFragment).commit();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home first clears any search. The reset is posted 100 ms later on this thread's Handler,
        // not run at once.
        if(id == android.R.id.home) {
            if(mAllContactsFragment.mSearchView!=null){
                mAllContactsFragment.clearSearchView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAllContactsFragment.resetSearchView();
                    }
                },100);

            }
            // Three states, checked in order. From the contacts fragment home returns to the
            // options. From the access list, where both options and frame are gone, it also
            // returns to the options. From the options it finishes the activity.
            if(mFrameLayout.getVisibility() == View.VISIBLE){
                mFrameLayout.setVisibility(View.GONE);
                mCallerIdOptionsLayout.setVisibility(View.VISIBLE);
            }else if(mCallerIdOptionsLayout.getVisibility() == View.GONE) {
                mCallerIdOptionsLayout.setVisibility(View.VISIBLE);
                mFrameLayout.setVisibility(View.GONE);
                dialpedhsow=false;
                mAccessNumbersRecyclerView.setVisibility(View.GONE);
            }else if(mCallerIdOptionsLayout.getVisibility() == View.VISIBLE)
                finish();

        }
        // Returns the superclass result even after handling home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The caller ID lookup starts only after a token arrives and is stored. Because it uses
        // mtype 2, it also reloads the access numbers, so the shared list is refilled on every
        // resume even while hidden.
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String accessToken) {
                AppPreferences.instance().setAccessToken(accessToken);
                getCallerId("*",2);
            }
        });
    }

    @Override
    public void onFragmentInteraction(String clickedContact) {
        // The clicked contact arrives as "name:number". The part after the last colon becomes
        // the number, and the part before it becomes the name.
        int separator = clickedContact.lastIndexOf(':');
        // For "Home:12345", separator is 4, so the name is "Home" and the number is "12345".
        // Without a colon, separator is -1: Math.max makes the name empty, and the number is the
        // whole string.
        mContactName = clickedContact.substring(0, Math.max(separator, 0));
        mContactNumber = clickedContact.substring(separator + 1);
        // mtype 1 opens the bottom sheet once this contact's current caller ID is known.
        getCallerId(mContactNumber,1);

    }

    /**
     * Builds the list of numbers that can be chosen as caller ID and installs a fresh inline
     * adapter over it.
     */
    private void selectCallerIdForAllContacts() {
        API_Request.instance().myAccountlocalnumber("2", new API_Response() {
            @Override
            public void HandleResponse(int i, JSONObject jsonObject) {

            }

            @Override
            public void HandleResponseArray(int i, JSONArray jsonArray) {
                Logger.debug(SetCallerIdActivity.class.getName(), "All Contacts caller id Response " + jsonArray);
                // A null or empty response leaves both the list and the adapter as they were.
                if (jsonArray != null && jsonArray.length() != 0) {
                    try {
                            // After this, the user's own mobile number is always the first entry,
                            // ahead of the access numbers.
                            if (jsonArray.length() > 0 && mAccessNumbersList.size() > 0) mAccessNumbersList.clear();

                            mAccessNumbersList.add(AppPreferences.instance().getMobileNumber());
                            for (int numbers = 0; numbers < jsonArray.length(); numbers++) {
                                // An entry is kept only when its errcode is not -1 and is_expired
                                // is 0. A missing key throws JSONException, which ends the loop
                                // before the adapter is replaced.
                                if(jsonArray.getJSONObject(numbers).getInt("errcode")!=-1 &&
                                   jsonArray.getJSONObject(numbers).getInt("is_expired") == 0) {
                                    mAccessNumbersList.add(jsonArray.getJSONObject(numbers)
                                            .getString("access_number"));
                                }
                            }
                            // A new adapter starts with no checked position; binding re-marks the
                            // row that equals mCallerId.
                            mAccessNumberAdapter = new AccessNumberAdapter(mAccessNumbersList, SetCallerIdActivity.this, 2);
                            mAccessNumbersRecyclerView.setAdapter(mAccessNumberAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int i,VolleyError error) {
                Logger.debug( "caller id error      ", error+"");
            }
        });
    }

    /**
     * number "*" asks for the all-contacts default. mtype picks what follows: 1 opens the bottom
     * sheet and 2 reloads the access list. Any other value only updates mCallerId.
     */
    private void getCallerId(String number, int mtype) {

        API_Request.instance().getDefaultCli(number, new API_Response() {
            @Override
            public void HandleResponse(int i, JSONObject jsonObject) {

            }

            @Override
            public void HandleResponseArray(int i, JSONArray jsonArray) {
                Logger.debug(SetCallerIdActivity.class.getName(), mtype+" "+jsonArray);
                    // Only the first element is read, and an empty array triggers no follow-up at
                    // all.
                    if(jsonArray.length()>0) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Only errcode 0 sets mCallerId. Otherwise it is cleared, so no value
                            // from an earlier lookup decides which row shows as checked.
                            if(jsonObject.getInt("errcode") == 0) {
                                System.out.println("default cli" + jsonObject.getString("default_cli"));
                                mCallerId = jsonObject.getString("default_cli");
                            } else {
                                mCallerId = null;
                            }

                            if(mtype==1)
                             showBottomSheetDialog();
                            else if(mtype==2)
                                selectCallerIdForAllContacts();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

            }

            @Override
            public void ErrorResponse(int i, VolleyError error) {
               // On a network error neither the dialog nor the reload happens.
               Logger.displayVolleyError(error,SetCallerIdActivity.this);
            }
        });
    }


    /**
     * Reuses the call-log detail layout as a bottom sheet. Its two call lists are hidden, leaving
     * only the title and the number list.
     */
    private void showBottomSheetDialog() {
        final View view = getLayoutInflater().inflate(R.layout.activity_call_log_inner_detail, null);
        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        numbersRecyclerView = view.findViewById(R.id.recyclerView);
        numbersRecyclerView.setVisibility(View.VISIBLE);
        TextView mDialogTitle = view.findViewById(R.id.title);
        mDialogTitle.setVisibility(View.VISIBLE);
        view.findViewById(R.id.recent_calls_list_empty).setVisibility(View.GONE);
        view.findViewById(R.id.recent_calls_list).setVisibility(View.GONE);
        mDialogTitle.setText("Select Caller Id");
        mBottomSheetDialog.setContentView(view);

        numbersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Type 1 shows whatever the shared list last loaded. Its check mark comes from the
        // mCallerId just fetched for the tapped contact.
        AccessNumberAdapter accessNumberAdapter = new AccessNumberAdapter(mAccessNumbersList,
                SetCallerIdActivity.this, 1);
        numbersRecyclerView.setAdapter(accessNumberAdapter);
        mBottomSheetDialog.setCancelable(true);
        // Full width, wrapped height and bottom gravity make the dialog sit at the screen's bottom
        // edge.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        mBottomSheetDialog.show();
        // Any dismissal, whether a cancel or the confirmed success below, re-enables item clicks
        // in the contacts list.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAllContactsFragment.enableListViewItemClick();
            }
        });
    }

    /**
     * Setting type 2 drives the inline all-contacts list and sends "*" for the contact. Type 1
     * drives the bottom sheet and sends the contact picked in the fragment.
     */
    class AccessNumberAdapter extends RecyclerView.Adapter<AccessNumberAdapter.AdapterViewHolder> {

        private ArrayList<String> mItemsList;
        private Context mContext;
        /**
         * Remembers the checked row so that tapping it again sends no second request. It starts as
         * NO_POSITION, so the first tap on any row is accepted.
         */
        private int mSettingType, mCheckedItemPosition = RecyclerView.NO_POSITION;


        AccessNumberAdapter(ArrayList<String> itemsList, Context context, int settingType) {
            mItemsList = itemsList;
            mContext = context;
            mSettingType = settingType;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.access_no_item,null);
            return new AdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
             // Stored numbers have no plus sign; "15551234" is shown as "+15551234".
             holder.mItemName.setText(String.format("+%s", mItemsList.get(position)));
             holder.itemView.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The click reads the position captured at bind time. A tap on the
                     // already-checked row does nothing.
                     if (mSettingType == 2) {

                         if (mCheckedItemPosition != position) {
                             // Only rows currently attached as children are cleared here.
                             for (int i = 0; i < mAccessNumbersRecyclerView.getChildCount(); i++) {
                                 AdapterViewHolder viewHolder = (AdapterViewHolder) mAccessNumbersRecyclerView
                                         .getChildViewHolder(mAccessNumbersRecyclerView.getChildAt(i));
                                 // rows scrolled off screen are reset when bound again
                                 if (viewHolder != null) viewHolder.mItemClickImg.setImageDrawable(null);
                             }
                             holder.mItemClickImg.setImageResource(R.drawable.checked);
                             // "*" for both contact name and number asks the server to apply this
                             // caller ID to all contacts.
                             setCallerId(mItemsList.get(position),"*","*");
                             mCheckedItemPosition = position;
                         }
                     } else if (mSettingType == 1) {

                         if (mCheckedItemPosition != position) {
                             for (int i = 0; i < numbersRecyclerView.getChildCount(); i++) {
                                 AdapterViewHolder viewHolder = (AdapterViewHolder) numbersRecyclerView
                                         .getChildViewHolder(numbersRecyclerView.getChildAt(i));
                                 if (viewHolder != null) viewHolder.mItemClickImg.setImageDrawable(null);
                             }
                             holder.mItemClickImg.setImageResource(R.drawable.checked);
                             // Sends the name and number parsed in onFragmentInteraction.
                             setCallerId(mItemsList.get(position),mContactName,mContactNumber);
                             mCheckedItemPosition = position;
                         }
                     }
                 }
             });

            // Runs on every bind, so a recycled holder never keeps a stale check icon. When no row
            // matches, mCheckedItemPosition keeps its previous value.
            if(mItemsList.get(position).equals(mCallerId)){
                mCheckedItemPosition = position;
                holder.mItemClickImg.setImageResource(R.drawable.checked);
            } else {
                holder.mItemClickImg.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return mItemsList.size();
        }

        //This Class is used for Recycler View Handling
        class AdapterViewHolder extends RecyclerView.ViewHolder {
            TextView mItemName;
            ImageView mItemClickImg,mCountryFlag;

            AdapterViewHolder(View itemView) {
                super(itemView);
                mItemName = itemView.findViewById(R.id.itemname);
                mItemClickImg = (ImageView) itemView.findViewById(R.id.item_click_iv);
                mCountryFlag = itemView.findViewById(R.id.country_flag);
            }
        }
    }

    /**
     * The progress dialog opened here is closed in both the response path and the error path.
     */
    private void setCallerId(String number, String contactName, String contactNumber) {

        Logger.showProgressDialog(SetCallerIdActivity.this);
        API_Request.instance().setDefaultCli(number,contactName,contactNumber, new API_Response() {
            @Override
            public void HandleResponse(int i, JSONObject jsonObject) {

            }

            @Override
            public void HandleResponseArray(int i, JSONArray jsonArray) {
                Logger.closeProgressDialog(SetCallerIdActivity.this);

                // An empty response only closes the progress dialog, with no alert shown.
                if(jsonArray.length()>0) {
                    try {
                       JSONObject json =jsonArray.getJSONObject(0);
                        // Only an all-contacts change updates mCallerId locally, so later binds
                        // check the new row. A per-contact change leaves mCallerId untouched.
                        if ("*".equals(contactNumber) && json.optInt("errcode") == 0) mCallerId = number;
                        // The server's errmsg is shown whether the change succeeded or failed.
                        Logger.showAlertDialog(SetCallerIdActivity.this, "Set Caller Id", json
                                .getString("errmsg"), new Logger.OnOptionClickListener() {
                            @Override
                            public void onPositiveSelected() {
                                // Confirming returns to the options layout and closes the bottom
                                // sheet, which in turn fires its dismiss listener.
                                mCallerIdOptionsLayout.setVisibility(View.VISIBLE);
                                mFrameLayout.setVisibility(View.GONE);
                                mAccessNumbersRecyclerView.setVisibility(View.GONE);
                                if(mBottomSheetDialog!=null){
                                    mBottomSheetDialog.dismiss();
                                    mBottomSheetDialog = null;
                                }

                            }

                            @Override
                            public void onNegativeSelected() {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void ErrorResponse(int i, VolleyError error) {
               Logger.closeProgressDialog(SetCallerIdActivity.this);
               Logger.displayVolleyError(error,SetCallerIdActivity.this);
            }
        });
    }

    /**
     * The superclass is never called here, so back never pops the fragment's back-stack entry.
     * Leaving the screen happens only through finish().
     */
    @Override
    public void onBackPressed() {
        dialpedhsow = false;
        if(mAllContactsFragment.mSearchView!=null){
            mAllContactsFragment.clearSearchView();
            // Unlike home, the search is reset immediately, without a delay.
            mAllContactsFragment.resetSearchView();
        }
        Logger.closeKeyBoard(this, this.getCurrentFocus());
        // Uses the same three-state order as home, and also rebinds the inline list so its check
        // mark follows mCallerId.
        if(mFrameLayout.getVisibility() == View.VISIBLE){
            mFrameLayout.setVisibility(View.GONE);
            mCallerIdOptionsLayout.setVisibility(View.VISIBLE);
            // the adapter exists only once access numbers were loaded
            if (mAccessNumberAdapter != null) mAccessNumberAdapter.notifyDataSetChanged();
        }else if(mCallerIdOptionsLayout.getVisibility() == View.GONE) {
            mCallerIdOptionsLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.GONE);
            dialpedhsow = false;
            mAccessNumbersRecyclerView.setVisibility(View.GONE);
            if (mAccessNumberAdapter != null) mAccessNumberAdapter.notifyDataSetChanged();
        }else if(mCallerIdOptionsLayout.getVisibility() == View.VISIBLE)
            finish();

    }

}
