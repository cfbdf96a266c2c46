/*
 * Shows the device's contacts that have a phone number in a list with letter headers, filters it
 * from a search box, and on tap opens a chat with the chosen number or hands the numbers to
 * AllContactsActivity. Each change to the search text is posted as an EventBusHandler event on the
 * default EventBus. onEvent receives it, stores mSearchTerm and restarts loader 1. onCreateLoader
 * builds a CursorLoader from mSearchTerm, and onLoadFinished swaps the result into
 * AllContactsAdapter, which highlights the match and works out header letters. The loader starts
 * only once READ_CONTACTS is granted, and the fragment stays registered on the bus from onCreate
 * until onDestroy.
 */
package com.cyvivan.calling.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.cyvivan.calling.AllContactsActivity;
import com.cyvivan.calling.App2AppChatActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.EventBusHandler;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.VTQuery;
import com.cyvivan.calling.common.api.calling_support.ContactsManager;
import com.cyvivan.calling.common.api.listener.OnItemSelectionListener;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.utils.DialPadActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MessageContactsFragment extends Fragment implements
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        API_Constant, StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        OnFragmentInteractionListener {

    private final static String TAG = MessageContactsFragment.class.getSimpleName();

    /**
     * Static, so every instance shares one value; onItemClick checks it for "intnl_topup" or
     * "Bundles" to choose between returning numbers to AllContactsActivity and opening a chat.
     */
    public static String from;
    /**
     * Kept as a field rather than a local so the number-selection dialog callback can still read
     * the contact after onItemClick has returned.
     */
    Contact contactDisplay;
    /**
     * Codes passed to SetEmptyView; onLoadFinished always passes EMPTY_LOADING_FINISHED first and
     * then one of the two "empty" codes.
     */
    private final int EMPTY_NOCONTACT = 2;
    private final int EMPTY_SEARCH_RESULT = 3;
    private final int EMPTY_LOADING_INIT = 4;
    private final int EMPTY_LOADING_FINISHED = 5;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_READ_CONTACTS = 0;
    private StickyListHeadersListView mListView;
    private AllContactsAdapter mAdapter;
    /**
     * Null means no filter; onEvent turns empty text into null, so this is either null or a
     * non-empty string, and onCreateLoader, indexOfSearchQuery and onSaveInstanceState all rely on
     * that.
     */
    private String mSearchTerm;
    private TextView mEmptyListImageView;
    /**
     * The fragment both posts search events to this default bus and receives them in onEvent, so
     * any other subscriber for EventBusHandler sees the same events.
     */
    private EventBus mEventbus = EventBus.getDefault();
    private FloatingActionButton mDialPad;
    private SearchView mSearchView;
    private LinearLayout mSearchHintLayout;

    public EventBus getmEventbus() {
        return mEventbus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy; the adapter starts with no
        // cursor until the first load finishes.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mEventbus.register(this);

        mAdapter = new AllContactsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_contacts,
                container, false);

        // Keeps the keyboard closed when the screen first opens, even though a search field is on
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mSearchView = (SearchView) rootView.findViewById(R.id.searchView);
        mSearchHintLayout = (LinearLayout) rootView.findViewById(R.id.contact_search_hint_layout);
        mDialPad = (FloatingActionButton) rootView.findViewById(R.id.fragment_dial_pad);
        // The dial-pad button is hidden, so its click listener below has an effect only if
        // something shows it again.
        mDialPad.hide();
        mListView = (StickyListHeadersListView) rootView
                .findViewById(R.id.fragment_all_contacts_sticky_list);
        mSearchView.findViewById(R.id.search_plate).setBackgroundColor(Color.WHITE);
        rootView.findViewById(R.id.logged_in_contact).setVisibility(View.GONE);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
            }
        });
        // Tapping the hint swaps it for the real search field and expands it, so the field is only
        // visible while searching.
        mSearchHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchHintLayout.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.setIconified(false);
            }
        });
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(getContext().getResources().
                getColor(R.color.color_warm_grey));
        // Closing reverses the swap and hides the keyboard; returning false lets SearchView also
        // run its own close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchHintLayout.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
                View view = getActivity().getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only drops focus, because filtering already happens on every text
                // change.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke is posted as an event instead of restarting the loader here;
                // onEvent ignores repeats of the current term.
                String newFilter = s;
                EventBusHandler event = new EventBusHandler();
                event.setContactSearchString(newFilter);
                mEventbus.post(event);
                return true;
            }
        });
        mListView.setFocusable(true);
        // Headers scroll with the rows instead of pinning to the top.
        mListView.setAreHeadersSticky(false);
        mEmptyListImageView = (TextView) rootView.findViewById(R.id.empty_image);
        mDialPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DialPadActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the keyboard again on every return to the screen, since a focused search field
        // could reopen it.
        Logger.closeKeyBoard(getActivity(), getView());
        mSearchView.clearFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onDestroyView sets mAdapter to null, and onCreate does not run again when only the view
        // is rebuilt, so the adapter is recreated here in that case.
        if (mAdapter == null) {
            mAdapter = new AllContactsAdapter(getActivity());
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Starts loading only if READ_CONTACTS is already granted; otherwise loading resumes from
        // onRequestPermissionsResult.
        populateAutoComplete();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only while a search term is set.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            outState.putString("QUERY", mSearchTerm);
            outState.putInt("com.cyvivan.calling.fragment.SELECTED_ITEM", mListView.getCheckedItemPosition());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 1 is used by this fragment.
        if (id == 1) {
            Uri laod_uri = null;
            String selection = null;
            // No search term: every contact that has a phone number, from the plain contacts URI.
            if (mSearchTerm == null) {
                laod_uri = VTQuery.ContactsQuery.CONTENT_URI;
                selection = "has_phone_number = '1'";
            } else {
                // checkString is true only for an all-ASCII-letter term, so "Jo1" or "Jo B" takes
                // this branch and uses the provider's filter URI as is, while "Jo" goes to the
                // stricter branch below.
                if (!checkString(mSearchTerm)) {
                    laod_uri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
                    selection = "has_phone_number = '1'";
                } else {
                    // For letter-only terms the filter URI result is narrowed further, keeping
                    // only names that start with the term or have a word starting with it.
                    laod_uri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
                    Uri filterContactUri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
                    // This query runs at once, not through the loader, to collect the ids of the
                    // filtered rows; column 0 of each row is read as the contact id.
                    Cursor cursor = getActivity().getContentResolver().query(
                            filterContactUri, VTQuery.ContactsQuery.PROJECTION, "has_phone_number = '1'", null,
                            VTQuery.ContactsQuery.SORT_ORDER);
                    List<String> contact_id_list = new ArrayList<String>();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            contact_id_list.add(cursor.getString(0));
                        }
                        cursor.close();
                    }
                    // Joins the ids for the IN clause, e.g. rows 3 and 7 give "3,7".
                    String contactis_str = TextUtils.join(",", contact_id_list);
                    String query = "";
                    // Chooses which name column constant to put in the LIKE clauses, depending on
                    // Utils.hasHoneycomb.
                    if (Utils.hasHoneycomb()) {
                        query = ContactsContract.Data.DISPLAY_NAME_PRIMARY + " LIKE '" + mSearchTerm
                                + "%') OR (" + ContactsContract.Data.DISPLAY_NAME_PRIMARY + " LIKE '% " + mSearchTerm;
                    } else {

                        query = ContactsContract.Contacts.DISPLAY_NAME + " LIKE '" + mSearchTerm
                                + "%') OR (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE '% " + mSearchTerm;
                    }
                    // For term "an" and ids "3,7" the parentheses close up to "has_phone_number =
                    // '1' AND _id IN (3,7) AND ((name LIKE 'an%') OR (name LIKE '% an%'))", so
                    // "Anna" and "Mary Ann" match but "Joanna" does not.
                    selection = "has_phone_number = '1'" + " AND _id IN (" + contactis_str + ") AND ((" + query + "%'))";
                }
            }
            // Every branch uses the same projection and sort order, so the fixed column indices
            // the adapter reads stay valid.
            return new CursorLoader(getActivity(), laod_uri,
                    VTQuery.ContactsQuery.PROJECTION,
                    selection, null,
                    VTQuery.ContactsQuery.SORT_ORDER);
        } else {
            // Any other id is logged and no loader is created.
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
            return null;
        }


    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first call attaches the empty view once; the two calls below fall into cases that do
        // nothing.
        SetEmptyView(EMPTY_LOADING_FINISHED);
        // swapCursor, unlike changeCursor, does not close the old cursor, which stays owned by the
        // loader.
        if (loader.getId() == 1)
            mAdapter.swapCursor(data);
        if (mSearchTerm == null) {
            SetEmptyView(EMPTY_NOCONTACT);
        } else {
            SetEmptyView(EMPTY_SEARCH_RESULT);
        }
        // Scrolls back to the top after every new result, so a narrower search never leaves the
        // list scrolled past its end.
        mListView.setSelection(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release; the null
        // checks cover a reset after onDestroyView cleared these fields.
        if (loader.getId() == 1) {
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
        }
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases view-bound references; onActivityCreated creates a new adapter if the view is
        // built again.
        mAdapter = null;
        mDialPad = null;
        mEmptyListImageView = null;
        mListView = null;
    }

    /**
     * Returns true for an all-ASCII-letter name such as "Anna" or for an empty one, and false for
     * "0712", "Anna B" or "Émile".
     */
    private boolean checkString(String name) {
        if (Pattern.matches("[a-zA-Z]+", name))
            return true;
        else if (name.length() <= 0)
            return true;
        else
            return false;
    }


    @Override
    public void onFragmentInteraction(String data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        new Bundle();
        // The clicked position is used directly as the cursor row, and column 0 of that row is
        // passed as the contact id.
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);

        contactDisplay = ContactsManager.getContact(
                cursor.getString(0),
                getActivity().getContentResolver());
        // Refreshes the contact from the content resolver before its numbers are read.
        contactDisplay.refresh(getActivity().getContentResolver());

        // In top-up or bundle mode the full number list goes back to the hosting activity, which
        // must be an AllContactsActivity for the cast to work; a contact with no numbers sends
        // null.
        if (from != null && (from.equals("intnl_topup") || from.equals("Bundles"))) {
            if (contactDisplay.getNumbersOrAddresses() != null) {
                ((AllContactsActivity) getActivity()).getContacts((ArrayList<String>) contactDisplay.getNumbersOrAddresses());
            } else {
                ((AllContactsActivity) getActivity()).getContacts(null);
            }
        } else {
            // In every other mode, a single-choice list of the numbers with special characters
            // removed is built.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.select_dialog_singlechoice);
            if (contactDisplay.getNumbersOrAddresses() != null && contactDisplay.getNumbersOrAddresses().size() > 0) {
                for (String value : contactDisplay.getNumbersOrAddresses()) {
                    adapter.add(Logger.removeSpecialChars(value));
                }
                // With more than one number the user picks one in a dialog; with exactly one the
                // chat opens at once; with none nothing happens.
                if (contactDisplay.getNumbersOrAddresses().size() > 1) {
                    Logger.displayMultipleItemsDialog("Select a number to send message", getActivity(), adapter, new OnItemSelectionListener() {
                        @Override
                        public void onSelectedValue(String value) {
                            Intent intent = new Intent(getActivity(),
                                    App2AppChatActivity.class);
                            intent.putExtra("ContactName", contactDisplay.getName());
                            intent.putExtra("from", "contacts");
                            intent.putExtra("ContactNo", Logger.removeSpecialChars(value));
                            startActivity(intent);
                            // Finishing the host activity means Back from the chat does not return
                            // to this picker.
                            getActivity().finish();
                        }

                        @Override
                        public void getSelectedPosition(int position) {

                        }
                    });
                } else {
                    // Same chat launch as the dialog path, using the only number.
                    Intent intent = new Intent(getActivity(),
                            App2AppChatActivity.class);
                    intent.putExtra("ContactName", contactDisplay.getName());
                    intent.putExtra("from", "contacts");
                    intent.putExtra("ContactNo", Logger.removeSpecialChars(contactDisplay.getNumbersOrAddresses().get(0)));
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventbus.unregister(this);
    }

    /**
     * Receives search events from the default EventBus, including this fragment's own. For
     * example, typing "a" restarts the loader; clearing it gives null and restarts it again; a
     * second empty event is then ignored because both terms are null.
     */
    public void onEvent(EventBusHandler event) {
        if (event.isContactSearch()) {
            String newFilter = TextUtils.isEmpty(event.getContactSearchString()) ?
                    null : event.getContactSearchString();
            if (mSearchTerm == null && newFilter == null) {
                return;
            }
            if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
                return;
            }
            mSearchTerm = newFilter;
            // restartLoader discards the running load and calls onCreateLoader again with the new
            // mSearchTerm.
            getLoaderManager().restartLoader(1, null, MessageContactsFragment.this);
        }
    }

    /**
     * @param flag - The empty view state. Only {@code EMPTY_LOADING_FINISHED} attaches the empty view
     *             to the list; the other states change nothing.
     */
    private void SetEmptyView(int flag) {
        switch (flag) {
            case EMPTY_NOCONTACT:
                break;
            case EMPTY_SEARCH_RESULT:
                break;
            case EMPTY_LOADING_INIT:
                break;
            case EMPTY_LOADING_FINISHED:
                if (mListView.getEmptyView() == null) {
                    mListView.setEmptyView(mEmptyListImageView);
                }
            default:
                break;
        }
    }


    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offsetPosition) {

    }


    /**
     * Binds contact rows from the loader cursor, highlights the search match, and gives the sticky
     * list a header id and view per row plus alphabet sections for fast scrolling.
     */
    private class AllContactsAdapter extends CursorAdapter implements
            SectionIndexer, StickyListHeadersAdapter {
        private LayoutInflater mInflater; // Stores the layout inflater
        private AlphabetIndexer mAlphabetIndexer;
        private TextAppearanceSpan highlightTextSpan;

        public AllContactsAdapter(Context context) {
            // Flags of 0 turn off automatic requery; the cursor arrives later through swapCursor.
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            // Instantiates a new alphabet character cursor
            String alphabet = context.getString(R.string.alphabet);
            // The indexer reads column 4 of the cursor for its section letters, while the row and
            // header text come from column 2.
            mAlphabetIndexer = new AlphabetIndexer(
                    null /* A null cursor for now; it'll be changed in swapCursor() */,
                    4,
                    alphabet);
            highlightTextSpan = new TextAppearanceSpan(getActivity(), R.style.searchTextHiglight);
        }

        /**
         * Returns the first case-insensitive position of the term in the name, or -1 when there is
         * no term or no match; for example "Joanna" with "an" gives 2.
         */
        private int indexOfSearchQuery(String displayName) {
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return displayName.toLowerCase(Locale.getDefault()).indexOf(
                        mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // The holder stored as the tag lets bindView reuse the child views without looking
            // them up again.
            View rootView = mInflater.inflate(R.layout.list_item_fragment_all_contacts_m, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.mName = (TextView) rootView.findViewById(R.id.list_item_fragment_all_contacts_name);
            holder.mIcon = (ImageView) rootView.findViewById(R.id.list_item_fragment_all_contacts_profile);
            holder.textViewLetters = (TextView) rootView.findViewById(R.id.textLetters);
            rootView.setTag(holder);
            return rootView;
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Column 3 is read as the photo URI and column 2 as the display name.
            String photoUri = cursor.getString(3);
            cursor.getString(0);
            String cName = cursor.getString(2);
            int startIndex = indexOfSearchQuery(cName);
            // With no match the name is shown plain, and its first character fills the letter
            // badge.
            if (startIndex == -1) {
                holder.mName.setText(cName);
                String contact_name = String.valueOf(cName);
                String first_letter = contact_name.substring(0, 1);
                holder.textViewLetters.setText(first_letter);
            } else {
                // The span covers the match, e.g. "Joanna" with "an" is highlighted from 2 to 4;
                // the badge still shows the name's first character.
                SpannableString highlightedName = new SpannableString(cName);
                highlightedName.setSpan(highlightTextSpan, startIndex,
                        startIndex + mSearchTerm.length(), 0);
                holder.mName.setText(highlightedName);
                Logger.debug(TAG, "highlightedName   " + highlightedName);
                String contact_name = String.valueOf(highlightedName);
                String first_letter = contact_name.substring(0, 1);
                holder.textViewLetters.setText(first_letter);
            }
            // A load is always started, either for the photo or for the default drawable, so a
            // recycled row never keeps the previous contact's image.
            if (photoUri != null)
                Glide.with(context)
                        .asBitmap()
                        .load(photoUri)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.mIcon);
            else
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.user)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.mIcon);

        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // The indexer is moved to the new cursor before the adapter, so sections and rows
            // always come from the same data.
            mAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }


        @Override
        public int getCount() {
            // Without a cursor the list has no rows.
            if (getCursor() == null) {
                return 0;
            }
            return super.getCount();
        }


        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Without a cursor every section maps to position 0.
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }


        @Override
        public int getSectionForPosition(int position) {
            // Without a cursor every position maps to section 0.
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }

        /**
         * Method to get the header view.
         *
         * @param position The item position within the adapter's data set of the item whose view
         *                 we want.
         * @param convertView The old view to reuse, if possible.
         * @param parent The parent that this view will eventually be attached to
         *
         * @return a header View
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            Cursor mcursor = null;
            do {
                // getItem returns the adapter cursor moved to this position.
                mcursor = (Cursor) getItem(position);
            } while (mcursor == null);
            final HeaderViewHolder holder;
            final View nView;
            // The header layout is inflated only when there is no view to recycle.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                nView = mInflater.inflate(R.layout.list_header, parent, false);
                holder.text = (TextView) nView.findViewById(R.id.list_item_activity_call_management_name);
                nView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
                nView = convertView;

            }
            String code = mcursor.getString(2);


            // The header shows the uppercased first character when it is an ASCII letter and "#"
            // otherwise, so "anna" gives "A" while "123" and "Émile" give "#".
            CharSequence s = code.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*") ? code.toUpperCase().subSequence(0, 1) : "#";
            holder.text.setText(s);


            return nView;
        }


        /**
         * Method to return a unique identifier for the header the given position in the list
         *
         * @param position The position
         * @return The header identifier.
         */
        @Override
        public long getHeaderId(int position) {
            // For a name starting with an ASCII letter the id is the code of its uppercase letter,
            // so "anna" gives 65; for any other name it is 1. Working through each branch,
            // previousHeaderId always ends up equal to the current row's letter when one is
            // returned, so the id depends only on that row, and rows sharing a letter share a
            // header.
            try {
                Cursor mcursor = null;
                do {
                    mcursor = (Cursor) getItem(position);
                } while (mcursor == null);
                String name = mcursor.getString(2);
                // Row 0 resets the stored letter so a new scan starts cleanly.
                if (position == 0) {
                    if (name.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
                        previousHeaderId = name.toUpperCase().substring(0, 1);
                    } else {
                        previousHeaderId = "1";
                    }
                    if (previousHeaderId.equalsIgnoreCase("1")) {
                        return Long.parseLong("1");
                    } else {
                        return previousHeaderId.charAt(0);
                    }
                } else if (!name.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {

                    return Long.parseLong("1");
                } else if (!name.toUpperCase().substring(0, 1).equalsIgnoreCase(previousHeaderId)) {
                    previousHeaderId = name.toUpperCase().substring(0, 1);

                    if (previousHeaderId.equalsIgnoreCase("1")) {
                        return Long.parseLong("1");
                    } else {
                        return previousHeaderId.charAt(0);
                    }
                } else {
                    return previousHeaderId.charAt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Long.parseLong("1");
            }

        }

        /**
         * Uppercase first letter of the last row that returned a letter id, or "1" after a
         * non-letter first row.
         */
        private String previousHeaderId;

        class HeaderViewHolder {
            TextView text;

        }

        private class ViewHolder {
            TextView mName;
            ImageView mIcon;
            TextView textViewLetters;
        }
    }

    private void populateAutoComplete() {
        // Nothing loads until permission is granted; the permission result calls this method
        // again.
        if (!mayRequestContacts()) {
            return;
        }
        // initLoader reuses an existing loader with id 1 rather than starting a new one, so a
        // second call does not reload.
        getLoaderManager().initLoader(1, null, this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean mayRequestContacts() {
        // Below Android M the permission is granted at install time, so loading can start at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        try {
            if (getActivity() != null) {
                // With no rationale needed the system dialog is requested at once; otherwise a
                // non-cancelable explanation is shown first, and its only button requests the
                // permission.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle(getActivity().getResources().getString(R.string.permission_rationale_call))
                            .setMessage(getActivity().getResources().getString(R.string.permission_rationale_contact));
                    dialog.setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                            REQUEST_READ_CONTACTS);
                                }
                            });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // Returns false whenever a request was made or attempted, so the caller waits for
        // onRequestPermissionsResult.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Loading starts only when the single requested permission is granted; a denial leaves
            // the list empty.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }

    }


    /**
     * Rebinds the visible rows from the current cursor without reloading it.
     */
    public void refreshApi() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the display name for a phone number through the PhoneLookup filter URI and returns
     * the first match's name, or "?" when nothing matches; the cursor is closed in every case.
     */
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        Cursor contactLookup = getActivity().getContentResolver().query(uri, new String[]{BaseColumns._ID,
                PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }
}
