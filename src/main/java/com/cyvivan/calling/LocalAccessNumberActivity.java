/*
 * Screen that records an outgoing call to a number and asks the server to save that number, then
 * offers to place the call. onCreate reads the number from the launching intent and shows the
 * matching contact name and the number. It writes a recent-call row, then gets an access token and
 * sends the number with SaveAcessNumber. When the array response has errcode 0, the two bound
 * layouts swap and a dialog offers the stored access number; otherwise the server message is
 * shown. The Call button shows the progress dialog `pd`, which onPause dismisses.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.RecentCallLogs.RecentModel;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.calling_support.Log;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.model.DenominationModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.common.api.views.TextView_Lota_Regular;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAccessNumberActivity extends AppCompatActivity implements API_Constant {


    String TAG = LocalAccessNumberActivity.class.getSimpleName();

    public static final String OUTGOING_CALL = "Outgoing Call";

    private ArrayList<DenominationModel> amountArrayFinal = new ArrayList<>();
    public static String ACCESSTOKEN;
    public static String ACCESSTOKENCALLING;
     private RecentCallDatabase mCallDatabase;
    /**
     * Row id returned by AddCallLog for the row written in onCreate; stays -1 until then.
     */
    private int mLastRowId = -1;


    /**
     * Destination number from the "to_number" extra; stays empty when the extra is absent.
     */
    private String tonumber = "";
    private String contactName = "";
    private TextView_Lota_Regular textviewContactName;
    private TextView_Lota_Regular textviewContactNumber;
    /**
     * Created only when the user presses the positive button of a calling dialog; onPause
     * dismisses it.
     */
    ProgressDialog pd;
    /**
     * Visible while the save request is pending; hidden once the server answers with errcode 0.
     */
    @BindView(R.id.contact_layout_localnumber)
    LinearLayout mLinearlayout;
    /**
     * Hidden at start and shown only after a successful save.
     */
    @BindView(R.id.contact_layout_localnumber1)
    LinearLayout mLinearlayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localnumber_access);
        // Must follow setContentView so both bound layouts exist before the visibility calls below
        // use them.
        ButterKnife.bind(this);
        Log.d(TAG, "  contact Id LocalAccessNumberActivity get id ");
        mCallDatabase = new RecentCallDatabase(LocalAccessNumberActivity.this);
        mLinearlayout.setVisibility(View.VISIBLE);
        mLinearlayout1.setVisibility(View.GONE);

        // Each extra is read only when present, so a missing extra keeps the empty default instead
        // of null.
        if (getIntent().getStringExtra("to_number") != null) {
            tonumber = getIntent().getStringExtra("to_number");
        }
        if (getIntent().getStringExtra("contactName") != null) {
            contactName = getIntent().getStringExtra("contactName");
        }
        textviewContactName = findViewById(R.id.access_number_name);
        textviewContactNumber = findViewById(R.id.access_number_no);

        String number = tonumber;
        // The displayed name comes from the contact lookup for the number; when no contact is
        // found the name view is left blank.
        String contactId = ContactsManager.GetIdFromNewNumber(getContentResolver(), number);
        Contact contact = Utils.getContactDetails(contactId, number, this);
        if (contact != null)
            textviewContactName.setText(contact.getName());
        else
            textviewContactName.setText("");
        textviewContactNumber.setText(tonumber);
        // Passing true makes CallLogs store the string "false" in its flag and an empty string in
        // place of the to_user argument.
        CallLogs(tonumber, "", OUTGOING_CALL, true, "");
        saveLocalAccessNUmber(tonumber);

    }

    private void CallLogs(String from_user, String to_user, String direction, boolean missedCall, String Name) {
        RecentModel model = null;
        // The flag is the inverse of the argument: true gives "false", false gives "true".
        String missed = missedCall ? "false" : "true";
        // A "+" is prepended to the number, so "15551234" is stored as "+15551234"; the time comes
        // from the database helper and the network text from NetworkDetailsProvider.
        model = new RecentModel("id", "", "+" + from_user, Name, missed , missedCall ? "" : to_user, direction, "audio", mCallDatabase.GetCurrentDateTime(), "00:00", 0, NetworkDetailsProvider.instance().getNetworkTypeVerbose());

        mLastRowId = (mCallDatabase.AddCallLog(model));
        Logger.Print(TAG + " - - mLast Row Id", mLastRowId + "" + " mFromNumber " + from_user + " mToNumber " + to_user);


    }

    /**
     * The token callback runs first, and the save request is sent from inside it. Only
     * HandleResponseArray acts on the reply; the object and error callbacks are empty, so those
     * paths leave the screen unchanged.
     */
    private void saveLocalAccessNUmber(final String destNumber) {


        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String accessToken) {


                API_Request.instance().SaveAcessNumber(destNumber, new API_Response() {
                    @Override
                    public void HandleResponse(int requestCode, JSONObject jsonResponse) {
                    }

                    @Override
                    public void HandleResponseArray(int requestCode, JSONArray jsonResponse) {
                        try {

                            // Only the first array element is read. An empty array throws
                            // JSONException, which is caught and printed, and no dialog appears. A
                            // non-numeric errcode throws NumberFormatException, which this catch
                            // does not cover.
                            JSONObject jsonObject = jsonResponse.getJSONObject(0);
                            int errorCode = Integer.parseInt(jsonObject.getString("errcode"));
                            if (errorCode == 0) {

                                mLinearlayout.setVisibility(View.GONE);
                                mLinearlayout1.setVisibility(View.VISIBLE);
                                // Success: the dialog shows the access number from AppPreferences,
                                // with a Call button that dials and a cancel button.
                                alertBox(AppPreferences.instance().getAccessNumber(), "Call", true, true);

                            } else {
                                // Error: the server's errmsg is shown with an Ok button only;
                                // callnumber is false, so Ok just closes the screen after the
                                // delay.
                                alertBox(jsonObject.getString("errmsg"), "Ok", false, false);
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void ErrorResponse(int requestCode, VolleyError error) {

                    }
                });


            }
        });


    }


    @Override
    public void onResume() {

        super.onResume();

    }


    @Override
    public void onBackPressed() {

        finishMyActivity();
    }


    public void finishMyActivity() {

        this.finish();
    }

    /**
     * The dialog cannot be dismissed by touching outside it or pressing back. isCancel adds a
     * cancel button that finishes at once, and callnumber makes the positive button start the
     * call.
     */
    public void alertBox(String msg, String buttonName, boolean isCancel, boolean callnumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callnumber) {
                    pd = new ProgressDialog(LocalAccessNumberActivity.this);
                    pd.setMessage("Connecting... ");
                    pd.show();
                    // The call is requested only when MainActivity has a live instance; otherwise
                    // only the progress dialog appears.
                    if (MainActivity.getInstance() != null)
                        MainActivity.getInstance().LocalCall_WithoutInternet("", true);
                }
                dialog.cancel();

                // The screen finishes 3000 ms after the positive button in both modes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        finish();

                    }
                }, 3000);
            }
        });

        if (isCancel) {
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();

                }
            });
        }
        AlertDialog alert = builder.create();
        // The reply arrives asynchronously, so showing the dialog is skipped if the activity is
        // already finishing.
        if (!isFinishing())
            alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // `pd` is reset to null only when it was still showing.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
        }
    }
}
