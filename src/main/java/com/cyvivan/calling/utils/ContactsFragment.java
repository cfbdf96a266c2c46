/*
 * Shows the device's contacts that have a phone number in a list with sticky letter headers,
 * optionally narrowed by a search term. The fragment starts loader 1 in onCreateView.
 * onCreateLoader builds a CursorLoader whose URI and selection depend on mSearchTerm, and
 * onLoadFinished hands the cursor to ContactsAdapter, whose swapCursor also repoints the
 * AlphabetIndexer. For each row the adapter highlights the term in the name and loads the photo
 * with Glide. It also queries the contact's phone number, then uses that number to look up a rate
 * in DataBase and a flag. Header ids and header text both come from the name's upper-cased first
 * letter, with non-letters grouped together.
 */
package com.cyvivan.calling.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.VTQuery.ContactsQuery;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBase;
import com.cyvivan.calling.fragments.DialFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the loader callbacks itself, so the LoaderManager reports the contacts cursor
 * straight back to this fragment, which passes it on to the adapter.
 */
public class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ContactsFragment.class
            .getCanonicalName();
    private ContactsAdapter adapter;
    private StickyListHeadersListView mListView;
    /**
     * Null selects the unfiltered list. A non-null value makes onCreateLoader use the filter URI,
     * and the adapter uses it to highlight matches.
     */
    private String mSearchTerm;
    /**
     * Holds the last cursor delivered by the loader, so an adapter built in a later onCreateView
     * starts with that data rather than an empty list.
     */
    private Cursor mCursor = null;
    /**
     * Assigned in ContactsAdapter's constructor rather than here, and read while binding rows to
     * fetch each contact's calling rate.
     */
    private DataBase dataBase;

    public ContactsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_contacts,
                container, false);

        mListView = (StickyListHeadersListView) root
                .findViewById(R.id.fragment_all_contacts_sticky_list);


        // Id 1 is the only id onCreateLoader handles. If a loader with this id already exists, the
        // LoaderManager reuses it instead of calling onCreateLoader again.
        this.getLoaderManager().initLoader(1, null,
                this);

        // Empty from/to arrays turn off SimpleCursorAdapter's column-to-view mapping, because rows
        // are filled by hand in getView and bindView. The first time, mCursor is null, and data
        // arrives later through onLoadFinished.
        adapter = new ContactsAdapter(this.getActivity(),
                R.layout.list_item_fragment_all_contacts_m, mCursor,
                new String[]{}, new int[]{}, inflater);


        mListView.setAdapter(adapter);


        return root;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Cursor cursorAllContacts;
        String queryAllContacts;
        Uri CONTENT_URI;
        String select;
        switch (id) {
            case 1:

                Uri baseUri;



                // Without a search term, the plain contacts URI and the phone-number filter are
                // enough.
                if (mSearchTerm == null) {

                    baseUri = ContactsQuery.CONTENT_URI;
                    select =
                            "has_phone_number = '1'";

                } else {
                    Logger.debug(TAG, " search term " + mSearchTerm);
                    // Search term typed

                    if (!checkString(mSearchTerm)) {
                        // Appends the URL-encoded term to the filter URI, so the provider itself
                        // narrows the rows to contacts matching the term.
                        baseUri = Uri.withAppendedPath(
                                ContactsQuery.FILTER_URI,
                                Uri.encode(mSearchTerm));
                        select =
                                "has_phone_number = '1'";
                    }else {
                        // In this branch the filter URI is also queried right away on the calling
                        // thread, to collect ids that the loader's selection then restricts to.
                        baseUri = Uri.withAppendedPath(
                                ContactsQuery.FILTER_URI,
                                Uri.encode(mSearchTerm));
                        CONTENT_URI = Uri.withAppendedPath(
                                ContactsQuery.FILTER_URI,
                                Uri.encode(mSearchTerm));
                        // This synchronous query runs before the loader exists, so its cost falls
                        // on whoever triggers onCreateLoader.
                        cursorAllContacts =
                                getActivity().getContentResolver().query(CONTENT_URI, ContactsQuery.PROJECTION,
                                        "has_phone_number = '1'", null,
                                        ContactsQuery.SORT_ORDER);

                        List<String> items = new ArrayList<String>();

                        if (cursorAllContacts != null) {
                            // Collects the first projection column of each row, which the
                            // selection below compares against Contacts._ID.
                            while (cursorAllContacts.moveToNext())
                                items.add(cursorAllContacts.getString(0));
                        }

                        // Joins the ids into an SQL list body. For example, ids 12, 57 and 90 give
                        // "12,57,90", which becomes "IN (12,57,90)".
                        queryAllContacts = TextUtils.join(",", items);
                        // Both branches build the same selection string, so the result does not
                        // depend on the platform level.
                        if (Utils.hasHoneycomb()) {
                            // sqlEscapeString wraps each pattern in single quotes and doubles any
                            // quote inside it, so a term such as O'Neil stays one literal. The two
                            // LIKE patterns accept a name that starts with the term or that has
                            // the term right after a space. With the term "Jo", "John" matches the
                            // first pattern and "Mary Jones" matches the second.
                            select =
                                    "has_phone_number = '1'"
                                            + " AND "
                                            + ContactsContract.Contacts._ID
                                            + " IN " + "(" + queryAllContacts + ")"
                                            + " AND " + "(("
                                            + ContactsContract.Contacts.DISPLAY_NAME
                                            + " LIKE "
                                            + DatabaseUtils
                                            .sqlEscapeString(mSearchTerm
                                                    + "%")
                                            + ") OR ("
                                            + ContactsContract.Contacts.DISPLAY_NAME
                                            + " LIKE "
                                            + DatabaseUtils
                                            .sqlEscapeString("% "
                                                    + mSearchTerm
                                                    + "%")
                                            + "))";
                        } else {
                            select =
                                    "has_phone_number = '1'"
                                            + " AND "
                                            + ContactsContract.Contacts._ID
                                            + " IN " + "(" + queryAllContacts + ")"
                                            + " AND " + "(("
                                            + ContactsContract.Contacts.DISPLAY_NAME
                                            + " LIKE "
                                            + DatabaseUtils
                                            .sqlEscapeString(mSearchTerm
                                                    + "%")
                                            + ") OR ("
                                            + ContactsContract.Contacts.DISPLAY_NAME
                                            + " LIKE "
                                            + DatabaseUtils
                                            .sqlEscapeString("% "
                                                    + mSearchTerm
                                                    + "%")
                                            + "))";
                        }
                    }




                }

                // The loader queries baseUri with the selection chosen above. It sorts with
                // ContactsQuery.SORT_ORDER, which must agree with column 4 used by the
                // AlphabetIndexer.
                return new CursorLoader(getActivity(), baseUri,
                        ContactsQuery.PROJECTION, select, null,
                        ContactsQuery.SORT_ORDER);

        }
        // Any id other than 1 returns null here, even though the method is annotated @NonNull.
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Keeps the cursor so that a view recreated later can start its adapter with it.
        mCursor = cursor;
        // Goes through the adapter's swapCursor override, so the AlphabetIndexer follows the new
        // data. swapCursor returns the old cursor rather than closing it, and the loader manages
        // closing its own cursors.
        this.adapter.swapCursor(cursor);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

private boolean checkString(String string){

        return true;
}
    /**
     * Binds contact rows and supplies both fast-scroll sections, through the AlphabetIndexer, and
     * sticky header ids and views for StickyListHeadersListView.
     */
    private class ContactsAdapter extends SimpleCursorAdapter implements
            SectionIndexer, StickyListHeadersAdapter {

        /**
         * Created with a null cursor and given real data only through swapCursor.
         */
        private AlphabetIndexer mAlphabetIndexer;
        private LayoutInflater mInflater;
        private Cursor cursor;
        private TextAppearanceSpan highlightTextSpan;
        /**
         * Uppercase first letter last reported by getHeaderId, or "1" for a non-letter. It is
         * shared across calls, so its value depends on the order in which the list asks for
         * positions.
         */
        private String previousHeaderId;
        /**
         * Overwritten for every bound row, so it only ever holds the rate of the most recently
         * bound row.
         */
        private String rate;
        public ContactsAdapter(Context context, int layout, Cursor c,
                               String[] from, int[] to, LayoutInflater inflater) {
            super(context, layout, c, from, to);
            mInflater = inflater;

            // Sets the fragment's dataBase field, which getView and bindView read to look up
            // rates.
            dataBase =  DataBase.getInstance(getActivity());

            String alphabet = context.getString(R.string.alphabet);

            cursor = c;
            // Indexes cursor column 4 against the letters in R.string.alphabet. That column must
            // be sorted the same way for the binary searches in getPositionForSection and
            // getSectionForPosition to give correct answers.
            mAlphabetIndexer = new AlphabetIndexer(null, 4, alphabet);

            // This one span instance is reused on every highlighted name.
            highlightTextSpan = new TextAppearanceSpan(getActivity(),
                    R.style.searchTextHiglight);

        }

        /**
         * Lowercases both strings with the default locale, so the match ignores case, and returns
         * the first match offset or -1. For example, "Mary Jones" with the term "jo" gives 5. An
         * empty or null term always gives -1, and the name must not be null.
         */
        private int indexOfSearchQuery(String displayName) {
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return displayName.toLowerCase(Locale.getDefault()).indexOf(
                        mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        /**
         * Overrides CursorAdapter's getView completely, so it inflates and fills rows itself and
         * reuses convertView through the ViewHolder tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            if (convertView == null) {
                view = mInflater.inflate(
                        R.layout.list_item_fragment_all_contacts_m, parent,
                        false);
                holder = new ViewHolder();
                holder.mName = (TextView) view
                        .findViewById(R.id.list_item_fragment_all_contacts_name);
                holder.mRate = (TextView) view
                        .findViewById(R.id.list_item_fragment_all_contact_rate);

                holder.mIcon = (ImageView) view
                        .findViewById(R.id.list_item_fragment_all_contacts_profile);

                holder.mCountryIv = (ImageView) view
                        .findViewById(R.id.contact_country_flag);

                holder.textViewLetters = (TextView) view.findViewById(R.id.textLetters);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // getItem moves the adapter's cursor to this position and returns it, which is why the
            // column reads below refer to this row.
            cursor = (Cursor) getItem(position);


            // Column 3 is read as a photo URI, 0 as the contact id and 2 as the display name,
            // following the order of ContactsQuery.PROJECTION.
            String url = cursor.getString(3);
            String contact_id = cursor.getString(0);
            String displayName = cursor.getString(2);
            int startIndex = indexOfSearchQuery(displayName);

            String phoneNumber = "";


            if (startIndex == -1) {
                holder.mName.setText(displayName);

                // The display name must be non-empty here, because substring(0, 1) takes its first
                // character for the letter view.
                holder.textViewLetters.setText(String.valueOf(displayName).substring(0, 1));

            } else {
                // the name contains the search term
                SpannableString highlightedName = new SpannableString(
                        displayName);

                // Marks the matched part of the name. For example, "Mary Jones" with the term "jo"
                // spans offsets 5 to 7, which covers "Jo".
                highlightedName.setSpan(highlightTextSpan, startIndex,
                        startIndex + mSearchTerm.length(), 0);
                holder.mName.setText(highlightedName);
                Logger.debug(TAG,"highlightedName   "+ highlightedName);
                holder.textViewLetters.setText(String.valueOf(highlightedName).substring(0, 1));
            }

            // Clearing the recycled ImageView cancels any Glide load still pending from an earlier
            // row, so a previous contact's photo cannot arrive after the default image is set.
            if (url != null) {
                Glide.with(getActivity()).load(url).into(holder.mIcon);
            } else {
                Glide.with(getActivity()).clear(holder.mIcon);
                holder.mIcon.setImageResource(R.drawable.user);
            }

            try {

                // Looks up the contact's numbers in the Phone table and uses only the first row.
                // If the contact has no phone row, phoneNumber stays "".
                Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                if (cursor != null && cursor.moveToNext()) {
                    String mobileNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mobileNo = Logger.removeSpecialChars(mobileNo);
                    phoneNumber = mobileNo;
                    cursor.close();
                }

                // The cleaned number is turned into country code digits, which pick the rate row
                // from DataBase.
                String countryCodeDigit = Utils.getInstance().GetCountryCodeDigit_International_(phoneNumber);


                rate = dataBase.getCountryRates(countryCodeDigit).getmMobileRate();
                holder.mRate.setText(rate);


                // A result of 0 means no flag resource was found for the number. In that case the
                // view is cleared and made INVISIBLE, so it keeps its layout space.
                int flag = DialFragment.GetCountryFlag_International_(phoneNumber);
                if (flag != 0) {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(flag)
                            .thumbnail(0.1f)

                            .into(holder.mCountryIv);
                    holder.mCountryIv.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(getActivity()).clear(holder.mCountryIv);
                    holder.mCountryIv.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Inflates the same row layout as getView and attaches a ViewHolder, so that bindView can
         * read the holder from the tag.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view;
            ViewHolder holder;

            view = mInflater.inflate(R.layout.list_item_fragment_all_contacts_m,
                    parent, false);
            holder = new ViewHolder();
            holder.mName = (TextView) view
                    .findViewById(R.id.list_item_fragment_all_contacts_name);
            holder.mRate = (TextView) view
                    .findViewById(R.id.list_item_fragment_all_contact_rate);
            holder.mIcon = (ImageView) view
                    .findViewById(R.id.list_item_fragment_all_contacts_profile);
            holder.mCountryIv = (ImageView) view
                    .findViewById(R.id.contact_country_flag);

            holder.textViewLetters = (TextView) view.findViewById(R.id.textLetters);
            view.setTag(holder);

            return view;
        }

        /**
         * Fills a row from a cursor that is already positioned. It does the same name, highlight,
         * phone, rate and flag work as getView, but loads the photo through GlideApp with fallback
         * images.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String url = cursor.getString(3);
            String contact_id = cursor.getString(0);
            String displayName = cursor.getString(2);
            int startIndex = indexOfSearchQuery(displayName);

            String phoneNumber = "";


            if (startIndex == -1) {
                holder.mName.setText(displayName);
                holder.textViewLetters.setText(String.valueOf(displayName).substring(0, 1));

            } else {
                // the name contains the search term
                 SpannableString highlightedName = new SpannableString(
                        displayName);

                highlightedName.setSpan(highlightTextSpan, startIndex,
                        startIndex + mSearchTerm.length(), 0);
                holder.mName.setText(highlightedName);
                Logger.debug(TAG,"highlightedName   "+ highlightedName);
                holder.textViewLetters.setText(String.valueOf(highlightedName).substring(0, 1));
            }


            // fallback shows the user drawable when url is null, placeholder shows it while
            // loading, and error shows it on failure. RESOURCE caches the decoded image on disk.
            GlideApp
                    .with(context)
                    .asBitmap()
                    .load(url)

                    .error(R.drawable.user)
                    .fallback(R.drawable.user)
                    .placeholder(R.drawable.user)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.mIcon);

            try {

                Cursor phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                if (phoneCursor != null && phoneCursor.moveToNext()) {
                    String mobileNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mobileNo = Logger.removeSpecialChars(mobileNo);
                    phoneNumber = mobileNo;
                    phoneCursor.close();
                }

                String countryCodeDigit = Utils.getInstance().GetCountryCodeDigit_International_(phoneNumber);


                rate = dataBase.getCountryRates(countryCodeDigit).getmMobileRate();
                holder.mRate.setText(rate);


                int flag = DialFragment.GetCountryFlag_International_(phoneNumber);
                if (flag != 0) {
                    Glide.with(context)
                            .asBitmap()
                            .load(flag)
                            .thumbnail(0.1f)

                            .into(holder.mCountryIv);

                } else {
                    Glide.with(context).clear(holder.mCountryIv);
                }
                // Here the flag view is made VISIBLE after either branch, whereas getView hides it
                // when there is no flag.
                holder.mCountryIv.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // When the cursor is changed, point the AlphabetIndexer
            // at the new cursor. The adapter's fast scroll
            // implementation uses the AlphabetIndexer to keep track of the
            // section headers while scrolling.
            mAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        /**
         * Reports 0 while no cursor has been delivered yet.
         */
        @Override
        public int getCount() {
            if (this.getCursor() == null) {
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
            // If the cursor is dead return 0
            if (this.getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // If the cursor is dead return 0
            if (this.getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }

        /**
         * Builds or reuses a header view and sets its text to the upper-cased first letter of the
         * row's name, or "#" for any other first character.
         */
        @Override
        public View getHeaderView(int position, View convertView,
                                  ViewGroup parent) {
            Cursor cursor;
            HeaderViewHolder holder;
            do {
                cursor = (Cursor) getItem(position);
            } while (cursor == null);


            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.list_header, parent,
                        false);
                holder.text = (TextView) convertView
                        .findViewById(R.id.list_item_activity_call_management_name);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            CharSequence headerId;

            String displayName = cursor.getString(2); // only names
            // True only when the upper-cased first character is an ASCII letter A–Z. "anna" gives
            // "A", while "+44" or "Émile" fall under "#".
            Boolean isSpecialCharacter = displayName.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*");
            if(isSpecialCharacter)
            {
                headerId = displayName.toUpperCase().subSequence(0, 1);
            }else {
                headerId = "#";
            }
            holder.text.setText(headerId);

            return convertView;
        }

        /**
         * Returns the character code of the upper-cased initial as the header id, so "Anna" and
         * "Alex" share 65. Every name starting with a non-letter gets 1, which cannot collide with
         * the codes 65–90. Adjacent rows with equal ids share one sticky header.
         */
        @Override
        public long getHeaderId(int position) {

            try {
                Cursor cursor;
                do {
                    cursor = (Cursor) getItem(position);
                } while (cursor == null);

                String headerId;

                String displayName = cursor.getString(2); // only names



                // For positions after the first, previousHeaderId is compared with and updated to
                // this row's letter. Both branches return the same character code.
                if (position != 0) {

                    Boolean isSpecialCharacter = displayName.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*");

                    if(isSpecialCharacter)
                    {
                        if(displayName.toUpperCase().substring(0, 1).equalsIgnoreCase(previousHeaderId))
                            return previousHeaderId.charAt(0);
                        else {
                            previousHeaderId = displayName.toUpperCase().substring(0, 1);
                            headerId = displayName.toUpperCase().substring(0, 1);
                            return headerId.charAt(0);
                        }                }else {
                        // Non-letter initials all map to 1, matching the "#" text in
                        // getHeaderView, and previousHeaderId is left unchanged.
                        headerId = "1";
                        return Long.parseLong(headerId);
                    }
                }




                // Position 0 always resets previousHeaderId from the first row, so later
                // comparisons start from the top of the list.
                Boolean isSpecialCharacter = displayName.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*");
                if(isSpecialCharacter)
                {
                    previousHeaderId = displayName.toUpperCase().substring(0, 1);
                }else {
                    previousHeaderId = "1";
                }


                if(!previousHeaderId.equalsIgnoreCase("1")) {
                    headerId = previousHeaderId; // calculate the id based on the cursor data
                    return headerId.charAt(0);
                }else
                    return Long.parseLong(previousHeaderId);

            } catch (Exception e) {
                e.printStackTrace();
                // If an error occurs, the row is grouped with the non-letter rows under id 1.
                return Long.parseLong("1");
            }
        }

        /**
         * Cached header TextView, stored as the header view's tag.
         */
        class HeaderViewHolder {
            TextView text;
        }

        /**
         * Cached child views of one row, stored as the row view's tag so that reuse skips
         * findViewById.
         */
        private class ViewHolder {
            TextView mName;
            TextView mRate;
            ImageView mIcon;
            ImageView mCountryIv;
            TextView textViewLetters;
        }

    }


}
