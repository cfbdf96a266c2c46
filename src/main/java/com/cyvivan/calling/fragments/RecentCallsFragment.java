/*
 * Shows the recent call log stored in RecentCallDatabase and lets the user delete, inspect or
 * redial entries. RefreshList reloads the whole list from the database and rebuilds the adapter;
 * it runs when the view is created, on every resume and after a deletion. A long press opens a
 * confirmation dialog that deletes either the tapped number's log or the whole log. A tap either
 * opens call details, posts a contact-clicked event on the event bus, or places a call through
 * MainActivity after checking the user's network preferences. Contact photos are decoded off the
 * list by an ImageLoader sized to the theme's preferred list item height.
 */
package com.cyvivan.calling.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyvivan.calling.AppController;
import com.cyvivan.calling.CallLogDetailsActivity;
import com.cyvivan.calling.MainActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.RecentCallLogs.RecentModel;
import com.cyvivan.calling.adapter.RecentCallsAdapter;
import com.cyvivan.calling.common.api.EventBusHandler;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.calling_support.Log;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.ImageLoader;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.utils.DialPadActivity;

import de.greenrobot.event.EventBus;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecentCallsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RecentCallsAdapter mRecentCallsAdapter;
    private ListView mRecentCallsList;
    private TextView mEmptyListTextview;
    private List<RecentModel> mRecentModel;
    private ImageLoader mImageLoader;
    private RecentCallDatabase mRecentCallDatabase;
    private String TAG = RecentCallsFragment.class.getSimpleName();
    private Context mContext;
    private boolean isOnline = false;
    private View mRootView;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null while the fragment exists.
     */
    public static RecentCallsFragment mInstance;
    /**
     * Chosen by the checkbox in the delete dialog and read when OK is pressed.
     */
    private boolean deleteAllRecents = false;
    private View checkBoxView;

    /**
     * Wraps the given name in an EventBusHandler contact-click event and posts it on the given
     * bus.
     */
    public static void showContactScreen(String displayName, EventBus mEventbus) {
        EventBusHandler obj = new EventBusHandler();
        obj.OnContactClicked(displayName);
        mEventbus.post(obj);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mInstance = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_recentcalls, container, false);
        // Application context, used for the adapter and contact lookups so they do not depend on
        // the activity.
        mContext = AppController.getInstance();

        mRootView.findViewById(R.id.fragment_dial_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), DialPadActivity.class));

            }
        });


        mRecentCallsList = (ListView) mRootView.findViewById(R.id.recent_calls_list);
        mEmptyListTextview = (TextView) mRootView.findViewById(R.id.empty_image);
        mRecentModel = new ArrayList<>();
        mRecentCallDatabase = new RecentCallDatabase(getActivity());
        // Thumbnails are requested at the list row height; processBitmap expects the data to be a
        // String, which loadContactPhotoThumbnail reads as a photo URI or contact id.
        mImageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };

        RefreshList();

        mRecentCallsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Returning true consumes the long press so it does not also count as a normal item
            // click.
            public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long id) {
                removeLog(position);
                return true;
            }
        });

        return mRootView;
    }

    protected void removeLog(final int position) {
        View rootView = mRootView;
        View dialogLayout = View.inflate(getContext(), R.layout.alert_dialog_checkbox, null);
        checkBoxView = dialogLayout;
        // Reset so each new dialog starts from single-entry delete, matching its freshly inflated
        // unchecked box.
        deleteAllRecents = false;
        CheckBox checkBox = dialogLayout.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    deleteAllRecents = true;
                }else{
                    deleteAllRecents = false;
                }

            }
        });

        checkBox.setText("Delete All.");


        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through OK or Cancel.
        mAlertDialogBuilder.setCancelable(false);
        mAlertDialogBuilder.setTitle("Delete");
        mAlertDialogBuilder.setView(checkBoxView);
        mAlertDialogBuilder.setMessage("Do you want delete this item?");
        mAlertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Uses the row position captured at long-press time, so the list must not have
                // been reloaded in between; the number is read before the deletion below.
                String pNumber = mRecentModel.get(position).getcontact_number();
                //function to delete the row in database for clear the call log of the perticular contact
                if(deleteAllRecents){
                    mRecentCallDatabase.DeleteAllLog();
                }else{
                    mRecentCallDatabase.DeleteSingleLog(pNumber);
                }

                Log.d(TAG + " - - Delete Row Id", " ID RES  pNumber"
                        + pNumber + mRecentModel.get(position).getcontact_number() + "RES ");

                // Reloads from the database so the deleted rows disappear and the empty view is
                // updated.
                RefreshList();
            }
        });
        mAlertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog mAlertDialog = mAlertDialogBuilder.create();
        mAlertDialog.show();


    }

    public void RefreshList() {

        // Replaces mRecentModel with a fresh list; a new adapter is then made because the old one
        // still refers to the previous list.
        getCallDetails();
        mRecentCallsAdapter = new RecentCallsAdapter(mContext, mRecentModel, mImageLoader);
        mRecentCallsList.setAdapter(mRecentCallsAdapter);
        mRecentCallsAdapter.notifyDataSetChanged();


    }

    @Override
    public void onResume() {
        super.onResume();
        // onItemClick removes this listener at the start of each tap to block repeated taps, and
        // it is restored only here, so taps work again only after the fragment resumes.
        mRecentCallsList.setOnItemClickListener(this);
        RefreshList();
    }

    /**
     * Turns the theme's listPreferredItemHeight into pixels using the display metrics; for
     * example, 64dp on a display with density 2.0 gives 128.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();
        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }


    private void getCallDetails() {
        try {
            // If the query throws, the exception is printed, the previous list stays in place and
            // the empty view is not updated.
            mRecentModel = mRecentCallDatabase.GetAllCallLogs();
            emptyList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    This Method is for show and hide the textview if the List array Empty in case of
     */
    public void emptyList() {
        if (mRecentModel.isEmpty()) {
            mRecentCallsList.setVisibility(View.GONE);
            mEmptyListTextview.setVisibility(View.VISIBLE);
        } else {
            mRecentCallsList.setVisibility(View.VISIBLE);
            mEmptyListTextview.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    /**
     * Returns the decoded thumbnail, the "user" placeholder if any step throws, or null if the
     * fragment is no longer attached.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {

        AssetFileDescriptor afd = null;
        Bitmap bm = null;

        try {
            // Load thumbnail photo
            Uri thumbUri;
            // Newer platforms store a ready photo URI; older ones store a contact id, which is
            // turned into the contact's photo directory URI.
            if (Utils.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            if (getActivity() == null) {
                return null;
            }
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Decodes at a reduced sample size so the bitmap fits an imageSize by imageSize
                // square instead of loading the full photo.
                bm = ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // If the load fails, use the placeholder thumbnail instead.
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.user);
        } finally {
            // Close the asset file descriptor
            if (afd != null) {
                try {
                    // Runs on success and failure alike so the descriptor is released; an error
                    // while closing is ignored.
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
        return bm;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Blocks further taps until onResume sets the listener again, so a quick double tap does
        // not start two screens or two calls.
        mRecentCallsList.setOnItemClickListener(null);
        Logger.debug("", "  contact Id recents get id " + parent.getId() + " id " + id);

        Logger.debug("  contact Id recents getname   ", mRecentModel.get(position).getcontact_number() + " contact id " + mRecentModel.get(position).getcontact_id());

        // Searches the list view for the first time label; the result is used only for the debug
        // log below.
        TextView callbackTime = (TextView) parent.findViewById(R.id.text_time);
        Logger.debug("  contact Id recents view.getId()   ", " " + callbackTime.getText());

        RecentModel rmodel = (RecentModel) mRecentCallsAdapter.getItem(position);

        Logger.debug(" contact Id recents getname mrecentcall adapter  ", "" + rmodel.getcontact_number() + " " + rmodel.getcalltype() + " " + rmodel.getcontact_id());

        String date = "";
        String pName = "";
        String _duration = "";
        String callType = "";
        String id_call = "";
        if (mRecentModel != null) {
            date = mRecentModel.get(position).getdate_time();
            pName = mRecentModel.get(position).getcontact_number();
            _duration = mRecentModel.get(position).getduration();
            callType = mRecentModel.get(position).getcalltype();
            id_call = mRecentModel.get(position).getcontact_id();
        }
        // Resolves the contact by id and number so the details screen can show a name; without a
        // match the number is shown instead.
        Contact contact = Utils.getContactDetails(mRecentModel.get(position)._contact_id, mRecentModel.get(position).getcontact_number(), mContext);
        String recentName = pName;
        if (contact != null) {
            recentName = contact.getName();
        }

        long viewId = view.getId();
        // Taps on the details link or the call log area open the details screen; any other tap on
        // the row goes on to contact or call handling.
        if ((viewId == R.id.textview_call_details) || (viewId == R.id.callLog)) {
            Intent callDetails = new Intent(getActivity(), CallLogDetailsActivity.class);
            callDetails.putExtra("contactname", recentName);
            callDetails.putExtra("calltype", callType);
            callDetails.putExtra("contactnumber", pName);
            callDetails.putExtra("lastcallduration", _duration);
            callDetails.putExtra("lastcalltime", date);
            callDetails.putExtra("contactId", id_call);
            startActivity(callDetails);
        } else {
            final TextView mContactNumber = (TextView) view.findViewById(R.id.text_contact_number);
            try {
                // A row that has a contact id posts a contact-clicked event with that id instead
                // of dialling.
                if (mRecentModel != null && mRecentModel.get(position).getcontact_id() != null &&
                        mRecentModel.get(position).getcontact_id().length() > 0) {
                    EventBusHandler obj = new EventBusHandler();
                    obj.OnContactClicked(mRecentModel.get(position).getcontact_id());
                    mEventbus.post(obj);
                } else {
                    WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Stops the call with a settings message when the app is set to mobile data
                    // only but Wi-Fi is on, or to Wi-Fi only but Wi-Fi is off; when both switches
                    // are on or both are off the call goes ahead.
                    if (AppPreferences.instance().getSwitchComapctMobileNetwork() && !AppPreferences.instance().getSwitchComapctWifi() && wm.isWifiEnabled()) {
                        this.getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Utils.InvalidDialog("Please change your App Network settings.", getActivity());
                            }
                        });
                        return;
                    } else if (AppPreferences.instance().getSwitchComapctWifi() && !AppPreferences.instance().getSwitchComapctMobileNetwork() && !wm.isWifiEnabled()) {
                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.InvalidDialog("Please change your App Network settings.", getActivity());
                            }
                        });
                        return;
                    }
                    // The call is placed only if MainActivity currently has an instance, passing
                    // the row's number, contact id and this fragment's context.
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().callAction(mRecentModel.get(position).getcontact_number(), false, true, mRecentModel.get(position).getcontact_id(), mRecentModel.get(position).getcontact_number(), getContext(), mRecentModel.get(position).getcontact_number());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
