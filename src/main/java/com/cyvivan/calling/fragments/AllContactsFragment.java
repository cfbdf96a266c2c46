/*
 * Shows the device's contacts that have a phone number in a list with letter headers and fast
 * scroll, under a header card with the signed-in user's name, numbers and picture. Text typed into
 * the SearchView is posted as an EventBusHandler on the default EventBus. onEvent in this same
 * registered fragment stores it as mSearchTerm and restarts loader 1, and onCreateLoader builds
 * the contacts query from that term. The loaded cursor is swapped into the inner
 * AllContactsAdapter, which also feeds an AlphabetIndexer and looks up a rate and country flag for
 * each row. Tapping a row opens a contact screen or a share-balance screen, or hands the numbers
 * back to the host, depending on the "message" argument. Loading waits for READ_CONTACTS, which is
 * requested on API 23 and later.
 */
package com.cyvivan.calling.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.ContactActivity;
import com.cyvivan.calling.MainActivity;
import com.cyvivan.calling.ProfileActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.ShareBalanceActivity;
import com.cyvivan.calling.common.api.EventBusHandler;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.VTQuery;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.calling_support.compatibility.ApiFivePlus;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBase;
import com.cyvivan.calling.utils.DialPadActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own list item-click listener and loader callbacks. Only loader id 1 is ever created
 * or handled.
 */
public class AllContactsFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, API_Constant {

    /**
     * Bundle key for the list's checked position. onSaveInstanceState writes it together with the
     * query.
     */
    private static final String STATE_PREVIOUSLY_SELECTED_KEY = "com.cyvivan.calling.fragment.SELECTED_ITEM";
    /**
     * Codes for SetEmptyView's state argument.
     */
    private final int EMPTY_NOCONTACT = 2;
    private final int EMPTY_SEARCH_RESULT = 3;
    private final int EMPTY_LOADING_INIT = 4;
    private final int EMPTY_LOADING_FINISHED = 5;
    Contact contactDisplay;
    /**
     * Columns for the per-row phone lookup in bindView. Of these, bindView reads only NUMBER, by
     * column name.
     */
    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
    ArrayList<Integer> arrayList = new ArrayList<>();
    public LinearLayout mSearchHintLayout;
    public SearchView mSearchView;
    private TextView mEmptyListImageView;
    private StickyListHeadersListView mListView;
    private FloatingActionButton mDialPad;
    private TextView mLoggedInName, mLoggedInNumber;
    private ImageView mLoggedInContactImage;
    private RelativeLayout mLoggedInDetailsLayout;
    private String TAG = AllContactsFragment.class.getSimpleName();
    /**
     * Null means no search. onEvent turns empty text into null, so a non-null term is never empty.
     * It is read by onCreateLoader, by the adapter's highlighting and by onSaveInstanceState.
     */
    private String mSearchTerm;
    private DataBase dataBase;
    /**
     * The fragment registers here in onCreate and unregisters in onDestroy, so search events from
     * onQueryTextChange reach onEvent only between those two calls.
     */
    private EventBus mEventbus = EventBus.getDefault();
    private View mView;
    /**
     * Assigned in onAttach only when the host is MainActivity and cleared in onDetach. onItemClick
     * falls back to casting the activity when it is null.
     */
    private OnFragmentInteractionListener mOnFragmentInteractionListener;
    /**
     * Created in onCreate, before any view exists, so onActivityCreated can attach it. Nulled in
     * onDestroy.
     */
    private AllContactsAdapter mAdapter;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts permission
     * result.
     */
    private final int REQUEST_READ_CONTACTS = 0;
    /**
     * onActivityCreated starts the loader only while this is 0.
     */
    private int mPreviouslySelectedSearchItem = 0;
    private String offerId;
    /**
     * Picks the onItemClick branch: "ShareBalance", "setCallerId", or anything else for the
     * contact screen. It defaults to "", and a null from getString is tolerated by the null checks
     * in onItemClick.
     */
    private String myValue = "";
    /**
     * Set from the "hideRates" argument. When true, bindView skips the rate and flag lookup, and
     * onResume hides the logged-in header.
     */
    private boolean mHideContactDetails = false;
    /**
     * Like mHideContactDetails, this hides the logged-in header, and the layout listener then
     * never shows the dial-pad button.
     */
    private boolean mHideDialPadBtn = false;
    private ArrayList<String> contactsIds = new ArrayList<>();
    /**
     * Added in onResume and removed in onPause. mLayoutRootView keeps the view whose observer it
     * was added to, so removal targets that same observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private View mLayoutRootView;

    /**
     * Exposes the EventBus this fragment is registered on.
     */
    public EventBus getmEventbus() {
        return mEventbus;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Logger.debug("state::", "onCreate");
        // Registering here means search events can reach onEvent as soon as the fragment is
        // created. onEvent only touches the loader, not any views.
        mEventbus.register(this);
        mAdapter = new AllContactsAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_all_contacts, container, false);
        // Pans the window instead of resizing it when the keyboard opens, and starts with the
        // keyboard hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Logger.debug("state::", "onCreateView");

        // Arguments are optional. Without them, myValue stays "", offerId stays null and both hide
        // flags stay false.
        Bundle intentExtras = getArguments();
        if (intentExtras != null) {
            offerId = intentExtras.getString("offer_id");
            myValue = intentExtras.getString("message");
            mHideContactDetails = intentExtras.getBoolean("hideRates");
            mHideDialPadBtn = intentExtras.getBoolean("hideDialPadBtn");
        }

        mLoggedInDetailsLayout = mView.findViewById(R.id.logged_in_contact);
        mSearchHintLayout = mView.findViewById(R.id.contact_search_hint_layout);
        mSearchView = mView.findViewById(R.id.searchView);
        mLoggedInName = mView.findViewById(R.id.logged_in_contact_name);
        mLoggedInNumber = mView.findViewById(R.id.logged_in_contact_no);
        mLoggedInContactImage = mView.findViewById(R.id.loggedin_contact_image);
        Logger.debug("Landline number******:", AppPreferences.instance().getLandlineNumber() + "...");
        // Mobile number with a "+" prefix, then the landline on a second line. For example, mobile
        // "123" and landline "456" show as "+123" and "456" on two lines.
        mLoggedInNumber.setText(String.format("+%s\n%s", AppPreferences.instance().getMobileNumber(), AppPreferences.instance().getLandlineNumber()));
        // Trimmed, so a name made only of spaces hides the name view just as an empty name does.
        String name = AppPreferences.instance().getName().trim();

        if (TextUtils.isEmpty(name)) {
            mLoggedInName.setVisibility(View.GONE);
        } else {
            mLoggedInName.setText(name);
        }

        mDialPad = mView.findViewById(R.id.fragment_dial_pad);
        mListView = mView.findViewById(R.id.fragment_all_contacts_sticky_list);
        mListView.setFocusable(true);
        mListView.setAreHeadersSticky(false);

        // search_close_btn is the close icon inside the appcompat SearchView. Here it is only
        // tinted grey.
        ImageView searchClose = mSearchView.findViewById(R.id.search_close_btn);

        searchClose.setColorFilter(getContext().getResources().getColor(R.color.color_warm_grey));

        mSearchView.setQueryHint("Search");
        // The hint layout stands in for a collapsed search box. Tapping it swaps in the real
        // SearchView and expands it with setIconified(false); resetSearchView does the reverse.
        mSearchHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchHintLayout.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.setIconified(false);
            }
        });

        //Set up touch listener for non-text box views to hide keyboard.
        setupUI((ViewGroup) getActivity().findViewById(android.R.id.content));

        // Closes the keyboard when the list is touched. Returning false lets the list still scroll
        // and handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.closeKeyBoard(getActivity(), v);
                return false;
            }
        });
        // Returns the search area to the hint layout. Returning false lets the SearchView also run
        // its own close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                resetSearchView();


                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus drops the keyboard. Returning true marks the submit as handled,
                // so the SearchView runs no default submit action.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is posted as an event instead of searching directly. onEvent
                // decides whether the term really changed and the query must be rerun.
                EventBusHandler ebh = new EventBusHandler();

                ebh.setContactSearchString(newText);
                mEventbus.post(ebh);
                return true;
            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setIconified(false);
            }
        });
        // Disabled before starting the profile screen so a second tap cannot start it twice.
        // onResume makes it clickable again.
        mLoggedInDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoggedInDetailsLayout.setClickable(false);
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });

        // API 8 and lower get fast scroll. APIs above 11 also get an always-visible fast-scroll
        // thumb. APIs 9 to 11 match neither branch, so fast scroll stays off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mListView.setFastScrollEnabled(true);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mListView.setFastScrollEnabled(true);
            mListView.setFastScrollAlwaysVisible(true);
        }

        mListView.setFocusable(true);
        mListView.setAreHeadersSticky(false);
        mEmptyListImageView = mView.findViewById(R.id.empty_image);
        // Clears and collapses the search box before opening the dial pad screen. The clear is
        // posted, so it runs after this click finishes.
        mDialPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSearchView();
                resetSearchView();

                Intent intent = new Intent(getActivity(), DialPadActivity.class);

                startActivity(intent);

            }
        });

        return mView;
    }

    /**
     * Restores the item-click listener that onItemClick removes, and empties the query without
     * submitting it.
     */
    public void enableListViewItemClick() {
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
        }

        if (mListView != null) {
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * Reconnects item clicks and the profile header, collapses search back to the hint layout, and
     * reloads the user's name and picture from preferences. It then starts watching layout changes
     * to track the keyboard.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("state::", "onResume");

        mListView.setOnItemClickListener(this);
        mLoggedInDetailsLayout.setClickable(true);

        Logger.closeKeyBoard(getActivity(), getView());
        mSearchView.clearFocus();
        mSearchView.setQuery("", false);
        mSearchView.onActionViewCollapsed();
        mSearchView.setVisibility(View.GONE);
        mSearchHintLayout.setVisibility(View.VISIBLE);
        ProfileActivity.loadImageFromStorage(AppPreferences.instance().getProfileImagePath(), mLoggedInContactImage, getActivity());
        mLoggedInName.setText(AppPreferences.instance().getName());
        mLoggedInName.setVisibility(TextUtils.isEmpty(AppPreferences.instance().getName().trim()) ? View.GONE : View.VISIBLE);

        // The first child of the content root is the activity layout. The listener below measures
        // the visible window from that child.
        final ViewGroup activityRootView = (ViewGroup) getActivity().findViewById(android.R.id.content);

        final View finalActivityRootView = activityRootView.getChildAt(0);
        mLayoutRootView = finalActivityRootView;

        // Runs on every global layout to guess whether the soft keyboard is showing, then toggles
        // the dial-pad button and the empty-list text.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skipped once onDestroy has cleared the views.
                if (mSearchView == null) {
                    return;
                }
                Rect r = new Rect();
                finalActivityRootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = finalActivityRootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // keypadHeight is the root height minus the visible frame height. With a root of
                // 1920 and a frame from 0 to 1100 it is 820, which is above 400, so the keyboard
                // counts as open. With a frame from 0 to 1800 it is 120, so the keyboard counts as
                // closed.
                if (keypadHeight > 400) {
                    // keyboard is opened
                    mDialPad.hide();
                    // The empty-result text is hidden while typing and only reconsidered once the
                    // keyboard closes.
                    mEmptyListImageView.setVisibility(View.GONE);

                } else {
                    // keyboard is closed

                    if (!mHideContactDetails && !mHideDialPadBtn) {
                        mDialPad.show();
                    }

                    // Only while the search box is expanded, the list and the empty text swap
                    // according to the list's item count. A collapsed search leaves their
                    // visibility unchanged.
                    if (!mSearchView.isIconified()) {
                        if (mListView.getCount() == 0) {
                            mEmptyListImageView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mEmptyListImageView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }


                }
            }
        };
        // A new listener is added on each resume. onPause removes it, so each add is paired with
        // one removal.
        finalActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        // Either hide flag removes the logged-in header and skips showing the dial-pad button
        // here. The layout listener applies the same rule for the button.
        if (mHideContactDetails || mHideDialPadBtn) {
            mLoggedInDetailsLayout.setVisibility(View.GONE);
        } else {
            mDialPad.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The button is hidden when the fragment stops; onResume or the layout listener shows it
        // again.
        mDialPad.hide();

        Logger.debug(TAG, " State:::::onStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Logger.debug("state::", "activity created");
        // The adapter is attached here because onCreateView, which created mListView, has already
        // run.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // populateAutoComplete starts the loader only if the permission is already held. Otherwise
        // it asks for the permission, and onRequestPermissionsResult calls it again.
        if (mPreviouslySelectedSearchItem == 0) {
            // Initialize the loader, and create a loader identified by ID 1
            populateAutoComplete();
        }
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Logger.debug("state::", "attach");

        // Only a MainActivity host is taken as the interaction listener. For other hosts the field
        // stays null until onItemClick needs it.
        if (context instanceof MainActivity) {
            mOnFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "state::pause");
        mDialPad.hide();
        // The null checks cover a pause with no listener added. Nulling the field makes onResume
        // build a fresh listener.
        if (mLayoutListener != null && mLayoutRootView != null) {
            mLayoutRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // State is saved only while a search term is set. The list's checked position is saved
        // with it.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            // Saves the current search string
            outState.putString("QUERY", mSearchTerm);

            // Saves the currently selected contact
            outState.putInt(STATE_PREVIOUSLY_SELECTED_KEY, mListView.getCheckedItemPosition());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnFragmentInteractionListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // If this is the loader requested (the Contact's loader)
        if (i == 1) {

            // Three query shapes. A null term loads every contact with a phone number. A term that
            // is not purely letters uses the provider's filter URI. A purely letter term also
            // limits results to names where a word starts with the term.
            String selection = null;
            Uri contentUri = null;

            // If there's no search string set, load all contacts with a phone number
            if (mSearchTerm == null) {
                // Base contacts URI with no filtering beyond HAS_PHONE_NUMBER.
                contentUri = VTQuery.ContactsQuery.CONTENT_URI;
                selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";

            } else {
                Logger.debug(TAG, " search term " + mSearchTerm);

                // onEvent never stores an empty term, so a term reaching here is non-empty.
                // checkString is then true only for terms made entirely of ASCII letters.
                if (!checkString(mSearchTerm)) {

                    // Search terms that are not purely alphabetic only go through the filter URI.
                    contentUri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
                    selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";

                } else {
                    // Alphabetic search terms: restrict the filter results to names starting
                    // with the term or having a word starting with it.

                    String whereClauseValue = "";

                    contentUri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));

                    // A synchronous query on the calling thread collects the contact ids that the
                    // filter URI matches. The loader's query below runs on the same URI,
                    // restricted to those ids and to the name patterns.
                    final Uri contenturiNew = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI,
                            Uri.encode(mSearchTerm));

                    Cursor c = getActivity().getContentResolver().query(contenturiNew, VTQuery.ContactsQuery.PROJECTION, ContactsContract.Contacts.HAS_PHONE_NUMBER
                            + " = '1'", null, VTQuery.ContactsQuery.SORT_ORDER);

                    List<String> list = new ArrayList<String>();

                    if (c != null) {
                        while (c.moveToNext()) {
                            // Column 0 of each filter row is collected as a contact id.
                            list.add(c.getString(0));
                        }
                        c.close();
                    }

                    // Builds the IN list. For example, ids "12" and "40" give "12,40", so the
                    // clause reads "_ID IN (12,40)".
                    String arrOfIds = TextUtils.join(",", list);

                    Utils.hasHoneycomb();

                    // The name must start with the term or contain a space followed by the term.
                    // For term "an", "Anna" and "Mary Ann" fit these patterns, but "Joan" does
                    // not, because there "an" only appears inside a word.
                    whereClauseValue = mSearchTerm + "%";

                    selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1' AND "
                            + ContactsContract.Contacts._ID +
                            " IN (" + arrOfIds + ")"
                            + " AND ((" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            + " LIKE '" + whereClauseValue + "') OR (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            + " LIKE '% " + mSearchTerm + "%'))";

                } //else

            } //else - more advanced search query

            // Starts the query
            return new CursorLoader(getActivity(), contentUri, VTQuery.ContactsQuery.PROJECTION, selection, null, VTQuery.ContactsQuery.SORT_ORDER);
        }

        // An invalid id was passed in
        Log.e(TAG, "onCreateLoader - incorrect ID provided (" + i + ")");
        // Any loader id other than 1 is logged and gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // This swaps the new cursor into the adapter.
        if (loader.getId() == 1) {
            // swapCursor, unlike changeCursor, leaves the old cursor open, so the loader stays
            // responsible for closing it. The adapter's override also hands the new cursor to the
            // alphabet indexer.
            mAdapter.swapCursor(cursor);
        }

        if (mSearchTerm == null) {
            SetEmptyView(EMPTY_NOCONTACT);
        } else {
            SetEmptyView(EMPTY_SEARCH_RESULT);
        }

        mListView.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, " listview reloaded");
                // Posted, so the jump to the top runs after the list has taken in the new data.
                // Each new result therefore starts at its first row.
                mListView.setSelection(0);
            }
        });

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 1) {
            // Drops the cursor the loader is about to close. getCount then reports 0.
            mAdapter.swapCursor(null);
        }

    }

    /**
     * True when the text is only ASCII letters or is empty. For example, "anna" gives true, while
     * "anna b" (with a space), "0123" and "Émile" give false.
     */
    private boolean checkString(String name) {
        if (Pattern.matches("[a-zA-Z]+", name)) {
            return true;
        }
        if (name.length() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle();
        // Clicks are turned off until onResume or enableListViewItemClick turns them back on, so a
        // fast double tap opens only one screen.
        mListView.setOnItemClickListener(null);
        Cursor c = mAdapter.getCursor();
        c.moveToPosition(position);

        // Column 0 of the adapter's cursor at the tapped position is used as the contact id.
        String _id = c.getString(0);
        final ContentResolver cr = getActivity().getContentResolver();
        contactDisplay = ContactsManager.getContact(_id, cr);

        // The contact is loaded by id and then refreshed from the content resolver before it goes
        // into the bundle.
        contactDisplay.refresh(getActivity().getContentResolver());
        bundle.putSerializable("Contact", contactDisplay);
        bundle.putBoolean("ChatAddressOnly", false);

        // Share-balance mode passes the contact bundle and the cleaned first number, then finishes
        // the host activity.
        if (myValue != null && myValue.equals("ShareBalance")) {
            Toast.makeText(getActivity(), "      " + myValue, Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getActivity(), ShareBalanceActivity.class);
            intent.putExtra("Extra_Param_1", bundle);
            intent.putStringArrayListExtra("contactNumber", new ArrayList<String>(Arrays.asList(Logger.removeSpecialChars(contactDisplay.getNumbersOrAddresses().get(0)))));
            startActivity(intent);
            getActivity().finish();
        } else if (myValue != null && myValue.equals("setCallerId")) {

            // Covers hosts that are not MainActivity, which onAttach left unassigned. The host
            // must implement OnFragmentInteractionListener for this cast to succeed.
            if (mOnFragmentInteractionListener == null) {
                mOnFragmentInteractionListener = (OnFragmentInteractionListener) getActivity();
            }

            List<String> contactsList = contactDisplay.getNumbersOrAddresses();

            // Nothing is sent for a contact with no numbers. One number is sent as "Name:number".
            // Several numbers are sent as ":" followed by the numbers joined with commas, with no
            // name.
            if (contactsList.size() > 0) {

                if (contactsList.size() == 1) {
                    mOnFragmentInteractionListener.onFragmentInteraction(contactDisplay.getName() + ":" + getTrimmedNumber(contactsList.get(0).toString()));
                } else {

                    StringBuilder numbers = new StringBuilder();

                    // A comma goes after each number except the last. For example, "+11" and "+22"
                    // become ":+11,+22".
                    for (int i = 0; i < contactsList.size(); i++) {

                        String number = getTrimmedNumber(contactsList.get(i).toString());
                        if (i == (contactsList.size() - 1)) {
                            numbers.append(number);
                            continue;
                        }
                        numbers.append(number);
                        numbers.append(",");
                    }

                    mOnFragmentInteractionListener.onFragmentInteraction(":" + numbers.toString());
                }

            }


        } else {
            // Default mode opens the contact screen. isdelight is the ApiFivePlus check run on the
            // tapped contact's id, and contactNumber is the cleaned first number.
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            intent.putExtra("Extra_Param_1", bundle);
            if (ApiFivePlus.getContactChilliCheck(getActivity().getContentResolver(), c.getString(0))) {
                intent.putExtra("isdelight", true);

            } else {
                intent.putExtra("isdelight", false);
            }
            intent.putExtra("contactNumber", Logger.removeSpecialChars(contactDisplay.getNumbersOrAddresses().get(0)));
            startActivity(intent);
            Logger.debug(TAG, "con  " + Logger.removeSpecialChars(contactDisplay.getNumbersOrAddresses().get(0)));
        }
    }

    /**
     * Puts a number into international form after removeSpecialChars. A number already starting
     * with "+" is kept. "0044123" becomes "+44123". "07123" becomes the stored country code
     * followed by "7123". "7123" becomes the country code followed by "7123".
     */
    private String getTrimmedNumber(String number) {

        String number2 = Logger.removeSpecialChars(number);
        if (!number2.startsWith("+")) {

            if (number2.startsWith("00")) {
                number2 = "+" + number2.substring(2);
            } else if (number2.startsWith("0")) {
                number2 = AppPreferences.instance().getCountryCode() + number2.substring(1);
            } else {
                number2 = AppPreferences.instance().getCountryCode() + number2;
            }
        }

        return number2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("state::", "destroy");
        // After unregistering, no more search events arrive. The layout listener checks for a null
        // mSearchView and does nothing once the views are cleared here.
        mEventbus.unregister(this);
        dataBase = null;
        mAdapter = null;
        mSearchView = null;
        mSearchHintLayout = null;
    }

    /**
     * Called by EventBus for each posted EventBusHandler. Only contact-search events are acted on.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventBusHandler handler) {

        if (handler.isContactSearch()) {

            String str = null;

            // Empty text becomes null, so clearing the box returns onCreateLoader to the
            // all-contacts query.
            if (!TextUtils.isEmpty(handler.getContactSearchString())) {
                str = handler.getContactSearchString();
            }

            // Skips the reload when the term has not changed. Examples are null after null, or
            // "an" again after "an".
            if ((mSearchTerm == null && str == null) || (mSearchTerm != null && mSearchTerm.equals(str))) {
                return;
            }

            mSearchTerm = str;
            Logger.debug(TAG, "123456789");
            // restartLoader drops the current load and calls onCreateLoader again with the new
            // mSearchTerm.
            getLoaderManager().restartLoader(1, null, AllContactsFragment.this);

        } //if

    }

    /**
     * Only EMPTY_LOADING_FINISHED has a branch. It shows the empty text only when the list has an
     * empty view set; every other state leaves the view as it is.
     */
    private void SetEmptyView(int state) {
        switch (state) {
            case EMPTY_LOADING_FINISHED:

                if (mListView.getEmptyView() != null) {
                    mEmptyListImageView.setVisibility(View.VISIBLE);

                } else {
                    mEmptyListImageView.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Does nothing until READ_CONTACTS is available. initLoader reuses an existing loader 1 and
     * its data instead of querying again.
     */
    private void populateAutoComplete() {
        if (!mayRequestContacts()) {
            return;
        }
        Logger.debug(TAG, "12345678900000");
        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * Reruns the contacts query with the current search term.
     */
    public void restartLoader() {
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Returns true below API 23 or when the permission is already granted. Otherwise it starts the
     * request, with or without a rationale dialog, and returns false in both cases, so the caller
     * waits for onRequestPermissionsResult.
     */
    private boolean mayRequestContacts() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        try {

            final AlertDialog.Builder builder;

            // show the dialog by calling method
            if (getActivity() != null) {

                // The explanatory dialog appears only when the system says a rationale is due.
                // The permission request itself is sent when the user presses OK.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    builder = new AlertDialog.Builder(getActivity());
                    // The dialog cannot be cancelled, so its only button, which sends the
                    // permission request, is the one way to dismiss it.
                    builder.setCancelable(false);
                    builder.setTitle(getActivity().getResources().getString(R.string.permission_rationale_call)).setMessage(getActivity().getResources().getString(R.string.permission_rationale_contact));
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Requesting through the fragment routes the result to this fragment's
                            // onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                }
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is only printed, and the method
            // still returns false.
            e.printStackTrace();
        }

        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_READ_CONTACTS) {
            // Loading is retried only when the single result is a grant. On denial the list stays
            // empty and nothing here asks again.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Simulates a tap on the SearchView's close button, so the view runs its own clear handling.
     * The Handler posts to the calling thread's looper, so the tap runs after the current event.
     */
    public void clearSearchView() {
        if (mSearchView != null) {
            final ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
            if (closeButton != null) {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.performClick();
                    }
                });

            }
        }
    }

    /**
     * Walks the view tree recursively. Each view that is not a SearchView gets a touch listener
     * that closes the keyboard and returns false, so the view still handles the touch. A
     * SearchView is itself skipped, but its children are still visited. Any touch listener already
     * set on these views is replaced.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof SearchView)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Logger.closeKeyBoard(getActivity(), view);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Shows the hint layout again and hides the search box. The keyboard is closed only if some
     * view in the activity has focus.
     */
    public void resetSearchView() {

        if (mSearchHintLayout != null && mSearchView != null) {
            mSearchHintLayout.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.GONE);

            View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The adapter starts with no cursor until onLoadFinished swaps one in. Flags 0 means it
     * registers no content observer of its own; the loader delivers updates instead.
     */
    private class AllContactsAdapter extends CursorAdapter implements SectionIndexer, StickyListHeadersAdapter {

        private LayoutInflater mInflater;
        private AlphabetIndexer mAlphabetIndexer;
        private TextAppearanceSpan highlightTextSpan;
        /**
         * The header letter from the last getHeaderId call, carried over to the next call. It
         * holds "1" for names that do not start with a letter.
         */
        private String previousHeaderId;
        private String rate;

        AllContactsAdapter(Context context) {
            super(context, null, 0);
            // Sets the fragment's dataBase field, which bindView uses for rate lookups.
            dataBase = DataBase.getInstance(getActivity());

            mInflater = LayoutInflater.from(context);

            String alphabet = context.getString(R.string.alphabet);

            // The indexer starts without a cursor. It sorts on cursor column 4 using the alphabet
            // string from resources, and swapCursor supplies the cursor.
            mAlphabetIndexer = new AlphabetIndexer(null,
                    4, alphabet);

            // One span instance is reused for every highlighted name.
            highlightTextSpan = new TextAppearanceSpan(getActivity(),
                    R.style.searchTextHiglight);

        }

        /**
         * Do a case-insensitive search for searchTerm in sourceText, and return the
         * index into sourceText where it was found. Will return -1 if not found.
         *
         * @param sourceText The string in which to search
         * @return The index of searchTerm, or -1 if it was not found
         */
        private int indexOfSearchQuery(String sourceText) {
            // For example, name "Mary Ann" with term "an" gives "mary ann".indexOf("an"), which is
            // 5.
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return sourceText.toLowerCase(Locale.getDefault()).indexOf(mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // CursorAdapter's getView moves the cursor and calls newView or bindView, so this
            // override changes nothing.
            View view = super.getView(position, convertView, parent);

            return view;
        }

        /**
         * Inflates a row once and keeps its child views in a ViewHolder tag, so bindView can reuse
         * them without looking them up again.
         */
        @Override
        public View newView(final Context context, Cursor cursor, ViewGroup parent) {

            View view = mInflater.inflate(
                    R.layout.list_item_fragment_all_contacts_m, parent, false);

            final ViewHolder holder = new ViewHolder();

            holder.mName = view
                    .findViewById(R.id.list_item_fragment_all_contacts_name);
            holder.mRate = view.findViewById(R.id.list_item_fragment_all_contact_rate);
            holder.mIcon = view
                    .findViewById(R.id.list_item_fragment_all_contacts_profile);
            holder.mCountryIv = view.findViewById(R.id.contact_country_flag);
            holder.textViewLetters = view.findViewById(R.id.textLetters);

            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Cursor columns used: 3 as the photo URI, 0 as the contact id and 2 as the display
            // name.
            String p = cursor.getString(3);
            String _id = cursor.getString(0);

            String name = cursor
                    .getString(2);

            // The result is -1 when there is no search or the term does not appear in the name. In
            // that case the name is shown plain.
            int startIndex = indexOfSearchQuery(name);
            if (startIndex == -1) {
                // If the user didn't do a search, or the search string didn't match a display
                // name, show the display name without highlighting
                viewHolder.mName.setText(name);
                // The first character of the name fills the letter badge.
                String firstLetter = String.valueOf(name).substring(0, 1);
                viewHolder.textViewLetters.setText(firstLetter);

            } else {
                // If the search string matched the display name, applies a SpannableString to
                // highlight the search string with the displayed display name

                // Wraps the display name in the SpannableString
                final SpannableString highlightedName = new SpannableString(name);

                // Sets the span to start at the starting point of the match and end at "length"
                // characters beyond the starting point
                highlightedName.setSpan(highlightTextSpan, startIndex,
                        startIndex + mSearchTerm.length(), 0);

                // Binds the SpannableString to the display name View object
                viewHolder.mName.setText(highlightedName);
                Logger.debug(TAG, "highlightedName   " + highlightedName);
                // The badge letter is read from the spannable's plain text, so the highlighting
                // does not affect it.
                String firstLetter = String.valueOf(highlightedName).substring(0, 1);
                viewHolder.textViewLetters.setText(firstLetter);
            }
            // Uses the contact photo when its URI is present, otherwise the default user drawable.
            // Both are circle-cropped.
            if (p != null) {
                Glide.with(context).asBitmap().load(p).apply(RequestOptions.circleCropTransform()).into
                        (viewHolder.mIcon);
            } else {
                Glide.with(context).asBitmap().load(R.drawable.user).
                        apply(RequestOptions.circleCropTransform()).into
                        (viewHolder.mIcon);
            }
            // Rate and flag lookup. Any exception is printed and the row keeps whatever rate and
            // flag it already showed.
            try {
                if (!mHideContactDetails) {
                    // A second query for this contact's phone rows, run on every bind. Only the
                    // first row is read.
                    Cursor phones = getActivity().getContentResolver().query
                            (ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    projection,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{_id}, null);
                    String number = "";
                    // number stays "" when the contact has no phone row.
                    if (phones != null && phones.moveToNext()) {
                        number = phones.getString(phones.getColumnIndex(ContactsContract
                                .CommonDataKinds
                                .Phone.NUMBER));

                        number = Logger.removeSpecialChars(number);
                        phones.close();
                    }

                    // The number's country-code digits select a rate row in DataBase, and its
                    // mobile rate is shown.
                    String countrycode = Utils.getInstance().GetCountryCodeDigit_International_(number);
                    rate = dataBase.getCountryRates(countrycode).getmMobileRate();


                    viewHolder.mRate.setText(rate);

                    // A flag value of 0 means no flag was found. The image is then cleared, so a
                    // recycled row does not keep the previous contact's flag.
                    int Country_Flag = DialFragment.GetCountryFlag_International_(number);
                    if (Country_Flag != 0) {
                        Glide.with(context).asBitmap().load(Country_Flag).apply(RequestOptions
                                .circleCropTransform()).into(viewHolder.mCountryIv);
                    } else {
                        Glide.with(context).clear(viewHolder.mCountryIv);
                    }
                    viewHolder.mCountryIv.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The indexer gets the new cursor before the adapter does, so sections and rows come from
         * the same data.
         */
        public Cursor swapCursor(final Cursor cursor) {
            mAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        @Override
        public int getCount() {
            // If there's no cursor, return 0
            if (getCursor() == null) {
                return 0;
            }
            return super.getCount();
        }

        @Override
        public Object[] getSections() {
            // The sections are the letters of the alphabet string given to the indexer.
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int i) {
            // Returns 0 when no cursor is set, so fast scroll works before the first load.
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            // Returns 0 when no cursor is set, matching getPositionForSection.
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(i);
        }

        /**
         * The header shows the uppercase first letter of the name, or "#" when that character is
         * not an ASCII letter. For example, "anna" gives "A", while "3M" and "Émile" give "#".
         * This matches getHeaderId's "1" group.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            Cursor c = null;
            do {
                c = (Cursor) getItem(position);
            } while (c == null);


            HeaderViewHolder holder;
            // Header views are reused through a HeaderViewHolder tag, as rows are in newView.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.list_header, parent, false);
                holder.text = convertView.findViewById(R.id.list_item_activity_call_management_name);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // set header text as first char in name

            String headerText = c.getString(2);


            if (headerText.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
                headerText = headerText.toUpperCase().substring(0, 1);
            } else {
                headerText = "#";
            }

            holder.text.setText(headerText);


            return convertView;
        }


        /**
         * The header id is the character code of the name's uppercase first letter, so "Anna"
         * gives 'A', which is 65. Names without a leading ASCII letter all get 1. Rows with the
         * same id share one header.
         */
        @Override
        public long getHeaderId(int position) {
            Cursor c = null;


            try {
                do {
                    c = (Cursor) getItem(position);
                } while (c == null);

                //Return the first character of the name as ID because this is what headers are based upon
                String s = c.getString(2);


                // Past row 0, a non-letter name returns 1 at once. A name whose letter matches the
                // previous call's letter returns that letter's code, leaving previousHeaderId
                // unchanged.
                if (position != 0) {

                    if (!s.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
                        return Long.parseLong("1");
                    } else if (s.toUpperCase().substring(0, 1).equalsIgnoreCase(previousHeaderId)) {
                        return previousHeaderId.charAt(0);
                    }

                }

                // Otherwise the letter, or "1", is recorded for the next call. For example, "Adam"
                // at row 4 followed by "Anna" at row 5 both give 65.
                if (s.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
                    previousHeaderId = s.toUpperCase().substring(0, 1);
                } else {
                    previousHeaderId = "1";
                }

                if (previousHeaderId.equalsIgnoreCase("1"))
                    return Long.parseLong("1");

                char headerId = previousHeaderId.charAt(0);
                return (long) headerId;
            } catch (Exception e) {
                // Any exception is printed, and the row falls into the id-1 group.
                e.printStackTrace();
            }

            return Long.parseLong("1");
        }

        /**
         * Holds a row's child views, stored as the row's tag in newView and read back in bindView.
         */
        private class ViewHolder {

            ImageView mIcon;
            TextView mName;
            TextView mRate;
            ImageView mCountryIv;
            TextView textViewLetters;

        }

        /**
         * Holds the header's text view, stored as the header view's tag in getHeaderView.
         */
        class HeaderViewHolder {
            TextView text;

        }
    }
}
