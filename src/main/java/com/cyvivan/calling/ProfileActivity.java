/*
 * Shows the signed-in user's profile, lets the user edit the name, e-mail and picture, and sends
 * the changes to the server. On open it fills the screen from AppPreferences, then fetches the
 * profile through API_Request and stores the returned name, e-mail, image name and latest landline
 * number back into AppPreferences. The camera, gallery and remove-photo flows leave their outcome
 * in mBitmapToSave, mIsCapturedImage and mIsDeleteImage. Tapping Done reads those fields through
 * makeApiCall and saveProfile to build the upload. Each onResume also requests a fresh access
 * token and stores it in AppPreferences.
 */
package com.cyvivan.calling;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.DialFragment;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the profile screen; the nested adapter and AccessNumber rows render the two
 * number lists it fetches from the server.
 */
@SuppressWarnings("ALL")
public class ProfileActivity extends AppCompatActivity implements API_Constant {
    public final String APP_TAG = "pictures";
    /**
     * Used as a switch case label in makeApiCall, so it must stay a constant: final, initialised
     * with a literal and never reassigned.
     */
    private final String SAVE_USER_PROFILE_DATA = "save_profile";
    private final String RETRIEVE_USER_PROFILE_DATA = "retrieve_profile";
    private static final String TAG = ProfileActivity.class.getName();
    /**
     * Filled only by modifyOrientation and read by the no-argument convertBitmapToString; while it
     * is null or empty, that method returns an empty string.
     */
    String realPath;

    private EditText mNameEt;
    private EditText mEmailEt;
    private RecyclerView mDelightNumberRecyclerView;
    private RecyclerView mLandlineNumbersRecyclerView;
    private AccessNumberAdapter mAccessNumberAdapter;
    /**
     * Both lists are reused across fetches and are cleared only when the server sends a non-empty
     * array for them, so an empty array leaves the earlier rows in place.
     */
    private ArrayList<AccessNumber> mDelightNumbersList = new ArrayList<>();
    private ArrayList<AccessNumber> mLandlineNumbersList = new ArrayList<>();
    private ImageView mEditProfileIv;
    private ImageView mProfileIv;
    /**
     * True once a camera or gallery image has been decoded into mBitmapToSave; makeApiCall then
     * encodes that bitmap instead of reading the file at realPath.
     */
    private boolean mIsCapturedImage;
    /**
     * Holds the picked or captured image after it is scaled so its longer edge is 780 pixels;
     * gallery picks arrive here already circle-cropped.
     */
    private Bitmap mBitmapToSave;
    /**
     * Set by the remove-photo result and cleared by any new capture or pick; saveProfile sends it
     * to the server and stores its negation as the image-availability flag.
     */
    private boolean mIsDeleteImage;
    private TextView doneTv;
    private ImageView editIv;
    private String userChoosenTask;
    public static String mProfileImageName;

    /**
     * Loads the stored profile URL from AppPreferences into the view with Glide, cropped to a
     * circle, and shows the default user drawable while loading or if the load fails.
     */
    public static void loadImageFromStorage(String path, ImageView mProfileIv, Context context) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user);
        requestOptions.error(R.drawable.user);

        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .asBitmap()
                .load(AppPreferences.instance().getProfileUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(mProfileIv);
    }

    /**
     * Returns a new bitmap turned clockwise by the given degrees; for 90 or 270 the width and
     * height swap, and filtering smooths the result.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Mirrors a bitmap by scaling the chosen axis by -1; passing true for both turns the image by
     * 180 degrees.
     */
    public static Bitmap flip(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1.0f : 1.0f, !vertical ? 1.0f : -1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Builds the read-only profile view, wires the edit, done and picture buttons, and starts the
     * first profile fetch. Fields stay disabled until the edit icon is tapped.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar colour can only be set from Lollipop onward, and it only takes effect once
        // translucency is cleared and system-bar backgrounds are enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }
        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // edit texts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.profile);
        // Initializing Toolbar and setting it as the actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.profile));
        titleTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_green);
        TextView mContactNoTv = findViewById(R.id.contact_no);
        mNameEt = (EditText) findViewById(R.id.profile_name_et);
        mEmailEt = (EditText) findViewById(R.id.profile_email_et);
        mProfileIv = findViewById(R.id.activity_contact_contact_image_empty);
        mEditProfileIv = findViewById(R.id.edit_profile_iv);
        doneTv = (TextView) findViewById(R.id.done);
        editIv = (ImageView) findViewById(R.id.edit);

        mDelightNumberRecyclerView = findViewById(R.id.delight_numbers_recyclerview);
        mLandlineNumbersRecyclerView = findViewById(R.id.landline_numbers_recyclerview);
        mDelightNumberRecyclerView.setNestedScrollingEnabled(false);
        mLandlineNumbersRecyclerView.setNestedScrollingEnabled(false);
        mLandlineNumbersRecyclerView.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
        mDelightNumberRecyclerView.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));

        // Numbers are stored without a plus sign, so one is added for display; an empty stored
        // number leaves the layout's default text.
        if (AppPreferences.instance().getMobileNumber().length() != 0) {
            mContactNoTv.setText(String.format("+%s", AppPreferences.instance().getMobileNumber()));
        }

        ImageView mFlagIv = (ImageView) findViewById(R.id.profile_country_flag);
        // The flag resource is chosen from the stored mobile number by the dial fragment's lookup.
        mFlagIv.setImageResource(DialFragment.GetCountryFlag_International_(AppPreferences.instance().getMobileNumber()));

        mEmailEt.setText(AppPreferences.instance().getEmail());
        mNameEt.setText(AppPreferences.instance().getName());

        // View mode: both fields start disabled and Done is hidden until the edit icon switches to
        // edit mode.
        mEmailEt.setEnabled(false);
        mNameEt.setEnabled(false);
        doneTv.setVisibility(View.GONE);

        // Sets the placeholder first so the view is never blank while Glide loads the stored URL.
        mProfileIv.setImageResource(R.drawable.user);
        loadImageFromStorage(AppPreferences.instance().getProfileImagePath(), mProfileIv,
                ProfileActivity.this);

        // Switches to edit mode: the edit icon hides, and Done plus the picture button appear.
        editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editIv.setVisibility(View.GONE);
                doneTv.setVisibility(View.VISIBLE);
                mEditProfileIv.setVisibility(View.VISIBLE);
                mEmailEt.setEnabled(true);
                mEmailEt.setCursorVisible(true);
                mNameEt.setEnabled(true);
                mNameEt.setCursorVisible(true);

                // Puts the cursor after the last character so typing appends to the existing name.
                if (mNameEt.length() != 0) {
                    mNameEt.setSelection(mNameEt.length());
                }
            }
        });

        // E-mail is optional. An empty field is sent as is, but non-empty text must pass
        // isEmailValid. On failure the field error is shown and edit mode stays open. On success
        // the screen returns to view mode before the upload starts.
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.closeKeyBoard(ProfileActivity.this, getCurrentFocus());
                if (NetworkDetailsProvider.instance().isConnectingToInternet()) {
                    try {
                        if (mEmailEt.length() != 0) {
                            if (!isEmailValid(mEmailEt.getText().toString().trim())) {
                                mEmailEt.setError("Enter Valid E-mail");
                            } else {
                                editIv.setVisibility(View.VISIBLE);
                                doneTv.setVisibility(View.GONE);
                                mEditProfileIv.setVisibility(View.GONE);
                                makeApiCall(SAVE_USER_PROFILE_DATA);
                            }
                        } else {
                            editIv.setVisibility(View.VISIBLE);
                            doneTv.setVisibility(View.GONE);
                            mEditProfileIv.setVisibility(View.GONE);
                            makeApiCall(SAVE_USER_PROFILE_DATA);
                        }
                    } catch (Exception e) {
                        // Any exception in validation or upload setup closes the activity instead
                        // of leaving it half in edit mode.
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    Logger.NoInternet(ProfileActivity.this);
                }
            }
        });

        // All three permissions must already be granted to open the chooser; otherwise they are
        // requested with code 101, and onRequestPermissionsResult continues the flow.
        mEditProfileIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // checkPermission is true only when camera, read and write storage are all
                    // granted.
                    if (checkPermission()) {
                        selectImage();
                    } else {
                        ActivityCompat.requestPermissions(ProfileActivity.this, new String[]
                                {
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 101);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        // getting contact details

        if (NetworkDetailsProvider.instance().isConnectingToInternet()) {
            // Uses the shared Logger progress dialog, which is separate from the in-layout
            // progress bar used by showDialog and closeDialog.
            Logger.showProgressDialog(ProfileActivity.this);
            API_Request.instance()
                    .getProfileDetails(new API_Response() {

                        @Override
                        public void HandleResponseArray(int response_type_id, JSONArray response) {
                            Logger.closeProgressDialog(ProfileActivity.this);
                            // A null or empty array only closes the dialog. Otherwise only the
                            // first object is read, and any missing key throws JSONException,
                            // which stops the rest of the update.
                            if (response != null && response.length() != 0) {
                                try {
                                    JSONObject object = response.getJSONObject(0);
                                    String email = object.getString("email_id");
                                    String name = object.getString("first_name");
                                    JSONArray delight_numbers_array = object.getJSONArray("Delight_numbers");
                                    // Clearing only for a non-empty array means a repeat fetch
                                    // that returns no numbers keeps the old rows.
                                    if (delight_numbers_array.length() > 0) {
                                        mDelightNumbersList.clear();
                                    }
                                    for (int i = 0; i < delight_numbers_array.length(); i++) {
                                        AccessNumber delightNumber = new AccessNumber(delight_numbers_array.getJSONObject(i).getString("Delight_number"), delight_numbers_array.getJSONObject(i).getString("valid_upto"));
                                        mDelightNumbersList.add(delightNumber);
                                    }
                                    // Type 2 makes the adapter show the mobile icon; the landline
                                    // adapter below uses type 1. The field keeps only the most
                                    // recently built adapter.
                                    mAccessNumberAdapter = new AccessNumberAdapter(mDelightNumbersList, ProfileActivity.this, 2);
                                    mDelightNumberRecyclerView.setAdapter(mAccessNumberAdapter);

                                    JSONArray local_landline_numbers_array = object.getJSONArray("Local_landline_numbers");
                                    if (local_landline_numbers_array.length() > 0) {
                                        mLandlineNumbersList.clear();
                                    }
                                    for (int j = 0; j < local_landline_numbers_array.length(); j++) {
                                        AccessNumber accessNumber = new AccessNumber(local_landline_numbers_array.getJSONObject(j).getString("landline_number"), local_landline_numbers_array.getJSONObject(j).getString("valid_upto"));
                                        mLandlineNumbersList.add(accessNumber);
                                    }
                                    // The last array element is treated as the current landline.
                                    // For example, with two entries, index 1's number is stored
                                    // with a plus prefix, along with its valid_upto.
                                    if (local_landline_numbers_array.length() > 0) {
                                        AppPreferences.instance().saveLandlineNumber("+" + local_landline_numbers_array.getJSONObject(local_landline_numbers_array.length() - 1).getString("landline_number"));
                                        AppPreferences.instance().saveLandlineNumberExpiryDate(local_landline_numbers_array.getJSONObject(local_landline_numbers_array.length() - 1).getString("valid_upto"));
                                    }
                                    Logger.debug("Landline number=======:", AppPreferences.instance().getLandlineNumber());
                                    // The landline list reuses the same field, replacing the
                                    // delight-number adapter reference; each recycler view still
                                    // keeps its own adapter.
                                    mAccessNumberAdapter = new AccessNumberAdapter(mLandlineNumbersList, ProfileActivity.this, 1);
                                    mLandlineNumbersRecyclerView.setAdapter(mAccessNumberAdapter);
                                    String imgName = object.getString("image_name");

                                    // The server's values overwrite the locally stored name,
                                    // e-mail and image name, and the picture is then reloaded from
                                    // the new stored URL.
                                    AppPreferences.instance().saveEmail(email);
                                    AppPreferences.instance().saveName(name);
                                    AppPreferences.instance().saveProfileUrl(imgName);

                                    loadImageFromStorage(AppPreferences.instance().getProfileImagePath(), mProfileIv,
                                            ProfileActivity.this);

                                    // Each section and its header are hidden together when its
                                    // list ends up empty.
                                    if (mLandlineNumbersList.size() > 0) {
                                        mLandlineNumbersRecyclerView.setVisibility(View.VISIBLE);
                                        findViewById(R.id.local_landline_numbers).setVisibility(View.VISIBLE);
                                    } else {
                                        mLandlineNumbersRecyclerView.setVisibility(View.GONE);
                                        findViewById(R.id.local_landline_numbers).setVisibility(View.GONE);
                                    }

                                    if (mDelightNumbersList.size() > 0) {
                                        mDelightNumberRecyclerView.setVisibility(View.VISIBLE);
                                        findViewById(R.id.delight_numbers_header).setVisibility(View.VISIBLE);
                                    } else {
                                        mDelightNumberRecyclerView.setVisibility(View.GONE);
                                        findViewById(R.id.delight_numbers_header).setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void HandleResponse(int response_type_id, JSONObject response) {
                        }

                        @Override
                        public void ErrorResponse(int response_type_id, VolleyError error) {
                            Logger.debug(TAG, "Profile Error " + error);
                            Logger.closeProgressDialog(ProfileActivity.this);
                            Logger.displayVolleyError(error, ProfileActivity.this);
                        }
                    });

        } else {
            Logger.NoInternet(ProfileActivity.this);
        }
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it encodes the name with the
     * platform default charset and decodes the bytes again as UTF-8.
     */
    private String getEncodedName(String name) {
        String encodedeName = "";
        if (!TextUtils.isEmpty(name))
            try {
                encodedeName = new String(name.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return encodedeName;
    }

    /**
     * Handles only request code 101. Results arrive in the order requested: index 0 is camera and
     * index 1 is read storage. The write-storage result at index 2 is not read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 101) {
            boolean cameraAccessAccepted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean storageAccept = grantResults.length > 1
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // A granted camera opens the camera directly, without the chooser dialog. The gallery
            // opens only when the camera was refused but read storage was granted. If both are
            // refused, nothing happens.
            if (cameraAccessAccepted) {
                cameraIntent();
            } else if (storageAccept) {
                galleryIntent();
            }
        }
    }

    /**
     * Returns true only if all three permissions are already granted; a single refusal sends the
     * caller to the permission request.
     */
    public boolean checkPermission() {
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);

        int read = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int write = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        return camera == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen is left, including while in edit mode.
        Logger.closeKeyBoard(ProfileActivity.this, getCurrentFocus());
    }

    /**
     * Only the toolbar back arrow finishes the screen, but every item is reported as handled by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }
        return true;
    }

    /**
     * Called only after the server reports errcode 0, so preferences never hold an unsaved name or
     * e-mail. It also locks the fields again.
     */
    private void saveData() {
        AppPreferences.instance().saveName(mNameEt.getText().toString().trim());
        AppPreferences.instance().saveEmail(mEmailEt.getText().toString().trim());
        mEmailEt.setEnabled(false);
        mNameEt.setEnabled(false);
    }

    /**
     * Shows the in-layout progress bar, then branches on the action constant; only the save action
     * issues a request.
     */
    private void makeApiCall(String action) {
        showDialog();
        switch (action) {
            case SAVE_USER_PROFILE_DATA:
                String profileImageString = null;
                // A decoded bitmap from the camera or gallery is re-encoded as PNG; otherwise the
                // raw bytes of the file at realPath are used, or an empty string if realPath is
                // unset.
                if (mIsCapturedImage)
                    profileImageString = convertBitmapToString(mBitmapToSave);
                else
                    profileImageString = convertBitmapToString();
                // The first flag is true only when an image string exists and both the trimmed
                // name and e-mail are empty. mBitmapToSave is passed even when no image was
                // captured.
                saveProfile(profileImageString != null && mNameEt.getText().toString().trim().length() == 0
                        && mEmailEt.getText().toString().trim().length() == 0, profileImageString, mBitmapToSave, this);
                break;
            case RETRIEVE_USER_PROFILE_DATA:

                break;
        }
    }

    /**
     * Uploads the name, the fixed last name, the e-mail, the image string and both delete flags.
     * On errcode 0 it stores the saved values. If the server returns no image URL, it re-fetches
     * the whole profile to pick up the stored image name.
     */
    private void saveProfile(final boolean isDeleteImage, final String profileImageString, final Bitmap bitmapToSave, final Context context) {
        showDialog();
        mEmailEt.setError(null);
        mNameEt.setError(null);
        // Only the name passes through getEncodedName; the e-mail is sent trimmed but otherwise
        // unchanged.
        String name = getEncodedName(mNameEt.getText().toString().trim());
        String lastName = "lastName";
        String email = mEmailEt.getText().toString().trim();
        API_Request.instance()
                .uploadProfileDetails(name, lastName, email, isDeleteImage, profileImageString, mIsDeleteImage, new API_Response() {

                    @Override
                    public void HandleResponseArray(int response_type_id, JSONArray response) {
                        // Closes the in-layout progress bar before parsing, so a JSONException
                        // still leaves the bar hidden.
                        Logger.debug(TAG, " Profile upload api response " + response);
                        closeDialog();
                        if (response != null && response.length() > 0) {
                            try {
                                // Only the first object is examined. errcode 0 means success; any
                                // other value shows errmsg and reopens edit mode so the user can
                                // retry.
                                if (response.getJSONObject(0).getInt("errcode") == 0) {
                                    saveData();
                                    Logger.debug("ImageUrl....", "..." + response.getJSONObject(0).getString("ImageURL"));
                                    // org.json's getString turns a JSON null into the text "null",
                                    // so this comparison is what detects a missing ImageURL.
                                    if (response.getJSONObject(0).getString("ImageURL") == null || response.getJSONObject(0).getString("ImageURL").trim().equals("null")) {

                                        // Repeats the profile fetch done in onCreate to refresh
                                        // the lists, preferences and image name, but it does not
                                        // reload the picture into the view.
                                        Logger.showProgressDialog(ProfileActivity.this);
                                        API_Request.instance()
                                                .getProfileDetails(new API_Response() {

                                                    @Override
                                                    public void HandleResponseArray(int response_type_id, JSONArray response) {
                                                        Logger.closeProgressDialog(ProfileActivity.this);
                                                        if (response != null && response.length() != 0) {
                                                            try {
                                                                JSONObject object = response.getJSONObject(0);
                                                                String email = object.getString("email_id");
                                                                String name = object.getString("first_name");

                                                                JSONArray delight_numbers_array = object.getJSONArray("Delight_numbers");
                                                                if (delight_numbers_array.length() > 0) {
                                                                    mDelightNumbersList.clear();
                                                                }
                                                                for (int i = 0; i < delight_numbers_array.length(); i++) {
                                                                    AccessNumber delightNumber = new AccessNumber(delight_numbers_array.getJSONObject(i).getString("Delight_number"), delight_numbers_array.getJSONObject(i).getString("valid_upto"));
                                                                    mDelightNumbersList.add(delightNumber);
                                                                }
                                                                // Same list rebuild as in onCreate: rows are cleared
                                                                // only for non-empty arrays, and type 2 marks mobile
                                                                // numbers.
                                                                mAccessNumberAdapter = new AccessNumberAdapter(mDelightNumbersList, ProfileActivity.this, 2);
                                                                mDelightNumberRecyclerView.setAdapter(mAccessNumberAdapter);

                                                                JSONArray local_landline_numbers_array = object.getJSONArray("Local_landline_numbers");
                                                                if (local_landline_numbers_array.length() > 0) {
                                                                    mLandlineNumbersList.clear();
                                                                }
                                                                for (int j = 0; j < local_landline_numbers_array.length(); j++) {
                                                                    AccessNumber accessNumber = new AccessNumber(local_landline_numbers_array.getJSONObject(j).getString("landline_number"), local_landline_numbers_array.getJSONObject(j).getString("valid_upto"));
                                                                    mLandlineNumbersList.add(accessNumber);
                                                                }
                                                                // The last landline entry again becomes the stored
                                                                // current landline number and expiry date.
                                                                if (local_landline_numbers_array.length() > 0) {
                                                                    AppPreferences.instance().saveLandlineNumber("+" + local_landline_numbers_array.getJSONObject(local_landline_numbers_array.length() - 1).getString("landline_number"));
                                                                    AppPreferences.instance().saveLandlineNumberExpiryDate(local_landline_numbers_array.getJSONObject(local_landline_numbers_array.length() - 1).getString("valid_upto"));
                                                                }
                                                                Logger.debug("Landline number=======:", AppPreferences.instance().getLandlineNumber());
                                                                mAccessNumberAdapter = new AccessNumberAdapter(mLandlineNumbersList, ProfileActivity.this, 1);
                                                                mLandlineNumbersRecyclerView.setAdapter(mAccessNumberAdapter);
                                                                String imgName = object.getString("image_name");

                                                                AppPreferences.instance().saveEmail(email);
                                                                AppPreferences.instance().saveName(name);
                                                                AppPreferences.instance().saveProfileUrl(imgName);
                                                                if (mLandlineNumbersList.size() > 0) {
                                                                    mLandlineNumbersRecyclerView.setVisibility(View.VISIBLE);
                                                                    findViewById(R.id.local_landline_numbers).setVisibility(View.VISIBLE);
                                                                } else {
                                                                    mLandlineNumbersRecyclerView.setVisibility(View.GONE);
                                                                    findViewById(R.id.local_landline_numbers).setVisibility(View.GONE);

                                                                }

                                                                if (mDelightNumbersList.size() > 0) {
                                                                    mDelightNumberRecyclerView.setVisibility(View.VISIBLE);
                                                                    findViewById(R.id.delight_numbers_header).setVisibility(View.VISIBLE);
                                                                } else {
                                                                    mDelightNumberRecyclerView.setVisibility(View.GONE);
                                                                    findViewById(R.id.delight_numbers_header).setVisibility(View.GONE);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void HandleResponse(int response_type_id, JSONObject response) {
                                                    }

                                                    @Override
                                                    public void ErrorResponse(int response_type_id, VolleyError error) {
                                                        Logger.debug(TAG, "Profile Error " + error);
                                                        Logger.closeProgressDialog(ProfileActivity.this);
                                                        Logger.displayVolleyError(error, ProfileActivity.this);
                                                    }
                                                });
                                    } else {
                                        // When the server returns a URL, it is stored directly,
                                        // with no extra fetch.
                                        AppPreferences.instance().saveProfileUrl(response.getJSONObject(0).getString("ImageURL"));

                                    }

                                    // Runs on every errcode-0 response, before the nested fetch
                                    // finishes; a removed photo stores false and any other save
                                    // stores true.
                                    AppPreferences.instance().saveProfileImgAvailabilityStatus(!mIsDeleteImage);
                                } else {
                                    // Restores edit mode: the edit icon is hidden, and Done plus
                                    // the picture button return so the user can correct and
                                    // resend.
                                    Toast.makeText(ProfileActivity.this, response.getJSONObject(0).getString("errmsg"), Toast.LENGTH_LONG).show();
                                    editIv.setVisibility(View.GONE);
                                    doneTv.setVisibility(View.VISIBLE);
                                    mEditProfileIv.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                // error
                                e.printStackTrace();
                                // A malformed success body shows the generic alert from Logger,
                                // with no message of its own.
                                Logger.showAlert(ProfileActivity.this, null);
                            }
                        }
                    }

                    @Override
                    public void HandleResponse(int response_type_id, JSONObject response) {
                    }

                    @Override
                    public void ErrorResponse(int response_type_id, VolleyError error) {
                        // Network or server failure hides the bar and shows Volley's error; the
                        // screen stays in view mode.
                        closeDialog();
                        Logger.displayVolleyError(error, ProfileActivity.this);
                    }
                });
    }

    /**
     * Offers take, choose, remove or cancel. Each branch matches the label text, so renaming a
     * label means changing its equals check too.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Remove Photo",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();
                } else if (items[item].equals("Remove Photo")) {
                    // Request code 2: the delete screen reports back through the "remove_image"
                    // extra, which onActivityResult checks.
                    startActivityForResult(new Intent(ProfileActivity.this, DeleteProfileImageActivity.class), 2);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens any app that can return an image through ACTION_GET_CONTENT, with request code 1; the
     * chosen Uri comes back in onActivityResult.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    /**
     * Asks the camera to write a full-size picture to PROFILE_IMAGE.jpg in the cache directory
     * (request code 0); onCaptureImageResult reads the same file name back.
     */
    private void cameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before Nougat a plain file Uri can be handed to the camera. From Nougat on, FileProvider
        // must wrap the file, and its authority must equal the package name plus ".provider" as
        // set up in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri("PROFILE_IMAGE.jpg"));
        } else {
            File file = new File(getPhotoFileUri("PROFILE_IMAGE.jpg").getPath());
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Lets the camera app use the Uri it receives; the FileProvider Uri also needs write
        // access for the camera to store the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 0);
    }

    /**
     * Reads back the camera output and scales it to a 780-pixel longer edge. It marks the image as
     * captured and not deleted, so the next save encodes this bitmap.
     */
    private void onCaptureImageResult() {
        // Before Nougat the file is decoded directly and the on-screen picture is not changed
        // here. From Nougat on, Glide shows a circle-cropped preview, and the full bitmap is read
        // through the content resolver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            mBitmapToSave = BitmapFactory.decodeFile(getPhotoFileUri("PROFILE_IMAGE.jpg").getPath());
        else {
            File file = new File(getPhotoFileUri("PROFILE_IMAGE.jpg").getPath());
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            Glide.with(this)
                    .asBitmap()
                    .load(contentUri)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mProfileIv);
            try {
                mBitmapToSave = MediaStore.Images.Media.getBitmap(getContentResolver(), contentUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null bitmap, for example when the camera wrote nothing, throws here; the caller's
        // catch only prints it, and the flags stay as they were.
        mBitmapToSave = getResizedBitmap(mBitmapToSave, 780);
        // PNG is lossless, so the quality value 90 is ignored; the bytes written into this stream
        // are not used afterwards.
        mBitmapToSave.compress(Bitmap.CompressFormat.PNG, 90, bytes);
        mIsCapturedImage = true;
        mIsDeleteImage = false;
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled camera, gallery or delete screen leaves the
     * current picture and flags unchanged. Codes are 0 for camera, 1 for gallery and 2 for
     * removal.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1)
                onSelectFromGalleryResult(data);
            else if (requestCode == 2 && data != null && data.getBooleanExtra("remove_image", false)) {
                // Saved with Delete_image when Done is tapped.
                mIsDeleteImage = true;
                // Clearing the captured flag makes the next save fall back to the file-based
                // encoder, which returns an empty string while realPath is unset.
                mIsCapturedImage = false;
                mProfileIv.setImageResource(R.drawable.user);
            } else if (requestCode == 0)
                try {
                    // The capture handler can throw on a missing or unreadable file; catching here
                    // keeps the activity open.
                    onCaptureImageResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Despite the name, this returns a File, not a Uri: the given name inside the app's cache
     * directory. The camera writer and the reader both rely on it building the same path.
     */
    public File getPhotoFileUri(String fileName) {
        return new File(getCacheDir().getAbsolutePath(), fileName);
    }

    /**
     * Decoding runs asynchronously: Glide circle-crops the chosen image and hands the bitmap to
     * target, which updates the view and state once it is ready.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                Uri contentUri = data.getData();
                Glide.with(this)
                        .asBitmap()
                        .load(contentUri)
                        .apply(RequestOptions.circleCropTransform())
                        .into(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept as a field so the same Glide target receives each gallery result. It shows the cropped
     * bitmap, marks the image as captured and not deleted, and stores a copy scaled to a 780-pixel
     * longer edge.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            mProfileIv.setImageBitmap(bitmap);
            mIsCapturedImage = true;
            mIsDeleteImage = false;
            mBitmapToSave = bitmap;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            mBitmapToSave = getResizedBitmap(mBitmapToSave, 780);
            // PNG keeps the transparent corners left by the circle crop; the quality argument has
            // no effect for PNG.
            mBitmapToSave.compress(Bitmap.CompressFormat.PNG, 90, bytes);
        }
    };


    /**
     * Resolves the Uri in the intent to a file path, stores it in realPath, decodes that file and
     * applies its EXIF orientation. Rotations of 90, 180 and 270 and both flips are applied; any
     * other tag returns the decoded bitmap unchanged. If no path is found, the passed bitmap is
     * returned.
     */
    public Bitmap modifyOrientation(Intent data, Bitmap bitmap) throws IOException {

        realPath = RealPathUtil.getRealPathFromURI_API19(ProfileActivity.this, data.getData());
        if (realPath != null) {
            bitmap = BitmapFactory.decodeFile(realPath);

            ExifInterface ei = new ExifInterface(realPath);
            // A file with no orientation tag reads as normal, which matches no case, so it is
            // returned as decoded.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotate(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotate(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotate(bitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    bitmap = flip(bitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    bitmap = flip(bitmap, false, true);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Scales so the longer edge equals newHeight while keeping the aspect ratio; smaller images
     * are enlarged too. For example, 1560x1040 has ratio 1.5, giving 780x520; 1000x2000 has ratio
     * 0.5, giving 390x780; a square gives 780x780.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        int finalHeight, finalWidth;
        // Float division so ratios such as 4/3 keep their fraction. The int casts below then
        // truncate, so 780 / 1.3333 becomes 585.
        float ratio = (float) width / height;
        // Only strictly landscape images take this branch; a square image falls through and has
        // its height set first.
        if (ratio > 1) {
            finalWidth = (int) (newHeight);
            finalHeight = (int) (finalWidth / ratio);
        } else {
            finalHeight = (int) (newHeight);
            finalWidth = (int) (finalHeight * ratio);
        }

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, finalWidth, finalHeight, false);
        return resizedBitmap;
    }

    /**
     * Helpers that turn a content Uri into a file path by reading the MediaStore DATA column, one
     * method per way of querying.
     */
    public static class RealPathUtil {
        /**
         * Expects a document Uri whose id has the form "type:id", for example "image:42". The part
         * after the colon is looked up as an _ID in the external images table, and an empty string
         * is returned when no row matches. Any exception falls back to querying the Uri itself for
         * DATA.
         */
        @SuppressLint("NewApi")
        public static String getRealPathFromURI_API19(final Context context, final Uri uri) {

            String filePath = "";
            try {
                // Throws for a Uri that is not a document Uri, and the split throws when there is
                // no colon; both cases land in the fallback query.
                String wholeID = DocumentsContract.getDocumentId(uri);

                // Split at colon, use second item in the array
                String id = wholeID.split(":")[1];

                String[] column = {MediaStore.Images.Media.DATA};

                // where id is equal to
                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);

                // A null cursor throws here before the null check below, which also sends the call
                // to the fallback.
                int columnIndex = cursor.getColumnIndex(column[0]);

                // Only the first matching row is read; the id column is unique, so at most one row
                // is expected.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return filePath;
            } catch (Exception e) {
                // The fallback reads DATA from the original Uri and closes its cursor in finally,
                // even when the column is missing and getColumnIndexOrThrow throws.
                e.printStackTrace();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, proj, null,
                        null, null);
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    return cursor.getString(column_index);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }


        /**
         * Queries the Uri through a CursorLoader; loadInBackground runs synchronously on the
         * calling thread. Returns null when no cursor comes back.
         */
        public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
            String[] proj = {MediaStore.Images.Media.DATA};
            String result = null;

            CursorLoader cursorLoader = new CursorLoader(context, contentUri,
                    proj, null, null, null);
            // The cursor is closed right after the first row is read, so the loader is not left
            // holding it.
            Cursor cursor = cursorLoader.loadInBackground();

            if (cursor != null) {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
                cursor.close();
            }
            return result;
        }

        /**
         * Queries the Uri directly on the content resolver and returns the first row's DATA value,
         * closing the cursor even if the column lookup throws.
         */
        @SuppressLint("NewApi")
        public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            try {
                int column_index
                        = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }


    /**
     * Encodes a bitmap as PNG, then as Base64 with DEFAULT flags, which inserts line breaks into
     * the output text.
     */
    private String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);

        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Sends the file at realPath byte for byte, in whatever format it was stored, Base64-encoded.
     * Returns an empty string when realPath is null or empty.
     */
    private String convertBitmapToString() {
        if (TextUtils.isEmpty(realPath))
            return "";
        File imageFile = new File(realPath);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Reads in 8 KB chunks until read returns -1, so files of any size are gathered fully into
        // memory before encoding.
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = fis.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] imageBytes = output.toByteArray();
        String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return imageString;
    }

    /**
     * Refreshes the access token each time the screen resumes. A successful reply with errcode 0
     * stores tokenlist.AccessTokenID; a request error falls back to GetAccessToken.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (NetworkDetailsProvider.instance().isConnectingToInternet()) {
            API_Request.instance().getAccessTokenID(new API_Response() {
                @Override
                public void HandleResponse(int response_type_id, JSONObject response) {
                    if (response != null) {
                        try {
                            // Only response type 1 is parsed. errcode arrives as text, so it is
                            // parsed to an int; a non-numeric value throws and is only logged.
                            if (response_type_id == 1) {
                                int mErrorCode = Integer.parseInt(response.getString("errcode"));
                                if (mErrorCode == 0) {
                                    JSONObject tokenListObj = response.getJSONObject("tokenlist");
                                    String accessTokenID = tokenListObj.getString("AccessTokenID");
                                    AppPreferences.instance()
                                            .setAccessToken(accessTokenID);
                                }
                            }
                        } catch (Exception e) {
                            Logger.Print(TAG, e.getMessage());
                        }
                    }
                }

                @Override
                public void HandleResponseArray(int response_type_id, JSONArray response) {
                }

                @Override
                public void ErrorResponse(int response_type_id, VolleyError error) {
                    Log.d("profile error", "" + error);
                    // On any Volley error the token is requested another way, and whatever that
                    // callback returns is stored.
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            AppPreferences.instance().setAccessToken(token);
                        }
                    });

                }
            });
        }
    }

    /**
     * Shows the in-layout progress bar only when online; offline it shows the no-internet notice
     * instead. It uses its own NetworkDetailsProvider instance rather than the shared instance().
     */
    public void showDialog() {
        try {
            NetworkDetailsProvider networkDetailsProvider = new NetworkDetailsProvider();
            if (networkDetailsProvider.isConnectingToInternet()) {
                findViewById(R.id.profile_progressbar).setVisibility(View.VISIBLE);
            } else {
                Logger.NoInternet(ProfileActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the in-layout progress bar; a missing view is caught and only printed.
     */
    public void closeDialog() {
        try {
            findViewById(R.id.profile_progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one number per row with its validity text. The type chosen at construction picks the
     * icon: 2 for mobile and 1 for landline, while any other value keeps the layout's icon. It
     * shares the activity's list rather than a copy, so later changes appear on the next rebind.
     */
    class AccessNumberAdapter extends RecyclerView.Adapter<AccessNumberAdapter.AccessNumberViewHolder> {

        private ArrayList<AccessNumber> mAccessNumberList;
        private Context mContext;
        private int mAccessNumberType;


        AccessNumberAdapter(ArrayList<AccessNumber> accessNumberList, Context context, int accessNumberType) {
            mAccessNumberList = accessNumberList;
            mContext = context;
            mAccessNumberType = accessNumberType;
        }

        @NonNull
        @Override
        public AccessNumberViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            View mView = LayoutInflater.from(mContext).inflate(R.layout.profile_access_no_item, null);
            return new AccessNumberViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(@NonNull AccessNumberViewHolder accessNumberViewHolder, int i) {

            // The icon is set on every bind, so recycled rows always show the icon for this
            // adapter's type.
            if (mAccessNumberType == 2) {
                accessNumberViewHolder.mAccessNumberIv.setImageResource(R.drawable.mobile_number_tab_inactive);
            } else if (mAccessNumberType == 1) {
                accessNumberViewHolder.mAccessNumberIv.setImageResource(R.drawable.number_tab_inactive);
            }
            // Numbers are stored without a plus sign and gain one here; the validity string is
            // shown exactly as the server sent it.
            accessNumberViewHolder.mValidUpto.setText(mAccessNumberList.get(i).getmValidUpTo());
            accessNumberViewHolder.mNumberTv.setText("+" + mAccessNumberList.get(i).getmNumber());
        }

        @Override
        public int getItemCount() {
            return mAccessNumberList.size();
        }

        class AccessNumberViewHolder extends RecyclerView.ViewHolder {
            TextView mNumberTv;
            TextView mValidUpto;
            ImageView mAccessNumberIv;

            public AccessNumberViewHolder(@NonNull View itemView) {
                super(itemView);
                mNumberTv = itemView.findViewById(R.id.access_number);
                mValidUpto = itemView.findViewById(R.id.access_number_validity);
                mAccessNumberIv = itemView.findViewById(R.id.access_no_type_iv);
            }
        }
    }

    /**
     * Immutable pair of a number and its validity text, both kept as the server sent them.
     */
    class AccessNumber {

        private String mNumber;
        private String mValidUpTo;


        /**
         * Private, but the activity can still call it because the class is nested inside it.
         */
        private AccessNumber(String number, String validUpTo) {
            mNumber = number;
            mValidUpTo = validUpTo;

        }

        public String getmNumber() {
            return mNumber;
        }

        public String getmValidUpTo() {
            return mValidUpTo;
        }
    }

    public boolean isEmailValid(String email) {
        // The pattern is compiled again on every call; it runs only on Done, with the trimmed
        // e-mail text.
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
