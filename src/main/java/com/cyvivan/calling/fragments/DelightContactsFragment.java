/*
 * Shows a searchable list of the device contacts that have a phone number, narrowed to the ids in
 * the stored delight contact id set, and opens one of three screens when a row is tapped. Search
 * text typed into the SearchView is posted on the default EventBus and comes back through onEvent,
 * which stores it in mSearchTerm and restarts loader 1. onCreateLoader turns mSearchTerm and the
 * id set into a CursorLoader query, and onLoadFinished swaps the resulting cursor into
 * DelightContactsAdapter. The adapter fills each row with a highlighted name, a photo and, unless
 * the "hideRates" argument is set, a rate and country flag for the contact's first number. The
 * fragment registers on the bus in onCreate and unregisters in onDestroy, which also clears the
 * view fields that late callbacks check for null.
 */
package com.cyvivan.calling.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import com.cyvivan.calling.App2AppChatActivity;
import com.cyvivan.calling.ContactActivity;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Also acts as the loader callback for loader id 1, the row click listener and the sticky-header
 * listener; the three header callbacks do nothing.
 */
public class DelightContactsFragment extends Fragment implements AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, API_Constant, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
	private final String TAG = DelightContactsFragment.class.getSimpleName();
	/**
	 * Adapter that stores all the contacts' data.
	 */
	private DelightContactsAdapter mAdapter;
	/**
	 * A TextView which will become empty view of our list view.
	 */
	private TextView mEmptyListImageView;
	/**
	 * Key under which the previously selected contact position is saved.
	 */
	private final String STATE_PREVIOUSLY_SELECTED_KEY = "com.cyvivan.calling.fragment.SELECTED_ITEM";
	/**
	 * List view containing the list of contacts.
	 */
	private StickyListHeadersListView mListView;
	/**
	 * A string that stores the current query in the contacts search view.
	 */
	private String mSearchTerm;
	/**
	 * A Contact that stores the data of the contact that is selected by the user.
	 */
	Contact contactDisplay;

	/**
	 * Codes passed to SetEmptyView; of the four, only EMPTY_LOADING_FINISHED makes that method
	 * change a view.
	 */
	private final int EMPTY_NOCONTACT = 2;

	private final int EMPTY_SEARCH_RESULT = 3;

	private final int EMPTY_LOADING_INIT = 4;

	private final int EMPTY_LOADING_FINISHED = 5;
	/**
	 * Request code sent by mayRequestContacts and matched in onRequestPermissionsResult.
	 */
	private final int REQUEST_READ_CONTACTS = 0;
	/**
	 * The default bus is process-wide, so any post of an EventBusHandler reaches onEvent while
	 * this fragment is registered, not only posts from its own SearchView.
	 */
	private EventBus mEventbus = EventBus.getDefault();
	public LinearLayout mSearchHintLayout;
	public SearchView mSearchView;
	/**
	 * Read from the "hideRates" argument in onCreateView; when true, bindView skips the phone rate
	 * and flag lookup for every row.
	 */
	private boolean mHideContactDetails = false;
	/**
	 * Kept so onDestroyView can remove the same listener instance from the activity root view.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mRootLayoutListener;
	public EventBus getmEventbus() {
		return mEventbus;
	}

	private DataBase dataBase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getmEventbus().register(this);
		// Created in onCreate, before any view exists, and only attached to the list in
		// onActivityCreated; the constructor also fills the fragment's dataBase field.
		mAdapter = new DelightContactsAdapter(getActivity());


	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_contacts, container, false);

		mSearchHintLayout = (LinearLayout) view.findViewById(R.id.contact_search_hint_layout);
        // A missing "hideRates" key gives false, so rates and flags are shown unless a caller sets
        // it.
        Bundle bundle =getArguments();
        if(bundle!=null){
            try {
                mHideContactDetails =bundle.getBoolean("hideRates");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		RelativeLayout mLoggedInLayout = (RelativeLayout) view.findViewById(R.id.logged_in_contact);
		mLoggedInLayout.setVisibility(View.GONE);

		mSearchView = (SearchView) view.findViewById(R.id.searchView);

        FloatingActionButton mDialPadFab = view.findViewById(R.id.fragment_dial_pad);

		mDialPadFab.hide();
		mListView = view.findViewById(R.id.fragment_all_contacts_sticky_list);
		mListView.setFastScrollAlwaysVisible(true);
		mListView.setFocusable(true);
		mListView.setAreHeadersSticky(false);

		mSearchView.setQueryHint("Search");
		// Tapping the hint swaps it for the SearchView and expands it with the keyboard; onClose
		// and resetSearchView reverse this swap.
		mSearchHintLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			 public void onClick(View v) {
				mSearchHintLayout.setVisibility(View.GONE);
				mSearchView.setVisibility(View.VISIBLE);
				mSearchView.setIconified(false);
			}
		});
		ImageView closeButton = this.mSearchView.findViewById(R.id.search_close_btn);

		closeButton.setColorFilter(getContext().getResources().getColor(R.color.color_warm_grey));

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				mSearchHintLayout.setVisibility(View.VISIBLE);
				mSearchView.setVisibility(View.GONE);
				View viewFocus = getActivity().getCurrentFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (viewFocus != null) {
					imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
				}
				// Returning false lets the SearchView run its own close handling after the hint is
				// shown again.
				return false;
			}
		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				getActivity().getWindow()
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mSearchView.clearFocus();
				return true;
			}

			// Every change, including clearing the text to "", is posted as an event rather than
			// reloading here; onEvent then maps an empty string to null and decides whether to
			// restart the loader.
			@Override
			public boolean onQueryTextChange(String query) {

				EventBusHandler contactSearch = new EventBusHandler();
				contactSearch.setDelightContactSearchString(query);
				getmEventbus().post(contactSearch);
				return true;
			}
		});


		// Walks the whole activity content tree so touching outside the SearchView closes the
		// keyboard.
		setupUI((ViewGroup) getActivity().findViewById(android.R.id.content));

		// Returning false lets the list still scroll and receive clicks after the keyboard is
		// closed.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.closeKeyBoard(getActivity(), v);
				return false;
			}
		});

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
            }
        });

		// Fast scroll uses the adapter's SectionIndexer methods, which read the AlphabetIndexer
		// built in the adapter constructor.
		if (Build.VERSION.SDK_INT > 8) {
			if (Build.VERSION.SDK_INT > 11) {
				mListView.setFastScrollEnabled(true);
				mListView.setFastScrollAlwaysVisible(true);
			}

		}
		mListView.setFocusable(true);
		mListView.setAreHeadersSticky(false);
		mEmptyListImageView = view.findViewById(R.id.empty_image);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(0);
		mListView.setOnItemClickListener(this);

		// May only start a permission request; in that case loader 1 starts later from
		// onRequestPermissionsResult.
		populateAutoComplete();

		// The first child of the activity content frame is watched; its visible frame is compared
		// to its root height on every layout pass.
		final View activityRootView = ((ViewGroup) getActivity().findViewById(android.R.id.content))
				.getChildAt(0);

		activityRootView.getViewTreeObserver()
				.addOnGlobalLayoutListener(mRootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// A layout pass may still arrive after the views have been cleared.
						if (mListView == null) {
							return;
						}
						Rect r = new Rect();

						activityRootView.getWindowVisibleDisplayFrame(r);

						// For example a root height of 1920 and a visible frame from 0 to 1100
						// gives 820, which is above 400, so the empty image is hidden whatever the
						// list count; at 400 or below, an empty list shows the image and hides the
						// list.
						int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
						if (heightDiff > 400) {
							mEmptyListImageView.setVisibility(View.GONE);
						} else {
							if (mListView.getCount() == 0) {
								mEmptyListImageView.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								mEmptyListImageView.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}

						}

					}
				});

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The query and checked position are only saved while a search term is set.
		if (!TextUtils.isEmpty(mSearchTerm)) {
			outState.putString("QUERY", mSearchTerm);
			outState.putInt(STATE_PREVIOUSLY_SELECTED_KEY, mListView.getCheckedItemPosition());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without removing it, the listener would keep running on the activity root after this
		// fragment's views are gone.
		if (mRootLayoutListener != null && getActivity() != null) {
			View root = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
			if (root != null) {
				root.getViewTreeObserver().removeOnGlobalLayoutListener(mRootLayoutListener);
			}
			mRootLayoutListener = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the register call in onCreate; the fields cleared after it are the ones that
		// the layout listener and posted runnable test for null.
		getmEventbus().unregister(this);
		mAdapter = null;
		mEmptyListImageView = null;
		mListView = null;
		mSearchHintLayout =null;
		mSearchView = null;
		dataBase = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * Binds rows of the loader cursor, keeps an AlphabetIndexer in step with each swapped cursor
	 * for fast scroll, and groups rows under sticky headers by the first letter of the display
	 * name.
	 */
	private class DelightContactsAdapter extends CursorAdapter implements SectionIndexer,
			StickyListHeadersAdapter {
		private LayoutInflater mInflater;
		private AlphabetIndexer mAlphabetIndexer;
		private TextAppearanceSpan highlightTextSpan;
		private String rate = "";
		private String previousHeaderId;

		public DelightContactsAdapter(Context context) {
			super(context, null, 0);
			dataBase = DataBase.getInstance(getActivity());
			mInflater = LayoutInflater.from(context);
			final String alphabet = context.getString(R.string.alphabet);
			// Column 4 of the cursor is indexed against the letters of R.string.alphabet; the
			// cursor starts as null and is supplied by swapCursor.
			mAlphabetIndexer = new AlphabetIndexer(null, 4, alphabet);
			highlightTextSpan = new TextAppearanceSpan(getActivity(),
					R.style.searchTextHiglight);
		}

		/**
		 * Case-insensitive position of mSearchTerm in the name, or -1 when there is no term or no
		 * match; for "Mary Jones" and "jo" it gives 5.
		 */
		private int indexOfSearchQuery(String search) {
			if (!TextUtils.isEmpty(mSearchTerm)) {
				return search.toLowerCase(Locale.getDefault())
						.indexOf(mSearchTerm.toLowerCase(Locale.getDefault()));
			}
			return -1;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			final View view = mInflater.inflate(R.layout.list_item_fragment_all_contacts_m, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.mName = (TextView) view.findViewById(R.id.list_item_fragment_all_contacts_name);
			holder.mRate = (TextView) view.findViewById(R.id.list_item_fragment_all_contact_rate);
			holder.mCountryIv = (ImageView) view.findViewById(R.id.contact_country_flag);
			holder.mIcon = (ImageView) view.findViewById(R.id.list_item_fragment_all_contacts_profile);
			holder.textViewLetters = (TextView)view.findViewById(R.id.textLetters);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder) view.getTag();

			// Columns are read by fixed index: 0 as the contact id, 2 as the display name and 3 as
			// a photo URI string that may be null.
			String uri = cursor.getString(3);
			String id = cursor.getString(0);
			String disName = cursor.getString(2);
			// A match decides between plain text and a span; the first character is shown in
			// textViewLetters either way.
			int i = indexOfSearchQuery(disName);
			if (i == -1) {
				holder.mName.setText(disName);
				String str = disName;
				String firstCharacter = String.valueOf(str).substring(0, 1);
				holder.textViewLetters.setText(firstCharacter);
			} else {
				SpannableString highlightedName = new SpannableString(disName);

					// With the example above the span covers characters 5 to 7, so "Jo" is
					// highlighted in "Mary Jones".
					highlightedName.setSpan(highlightTextSpan, i, i + mSearchTerm.length(), 0);

				holder.mName.setText(highlightedName);

				Log.d(TAG, "highlightedName   " + highlightedName);
				String str = String.valueOf(highlightedName);
				String firstCharacter = String.valueOf(str).substring(0, 1);
				holder.textViewLetters.setText(firstCharacter);
			}

			if (uri != null) {
				Glide.with(context).asBitmap().load(uri).apply(RequestOptions.circleCropTransform()).into(holder.mIcon);
			} else {
				Glide.with(context).asBitmap().load(R.drawable.user).apply(RequestOptions.circleCropTransform()).into(holder.mIcon);
			}

			// retrieve phone number of the contact from phone number table
			String phoneNumberStr = "";

			try {

				// One phone table query runs on the UI thread for each bound row; only the first
				// number returned is used.
				Cursor phone = getActivity().getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },
						null);
				// When the contact has no phone row, phoneNumberStr stays "" and that empty string
				// is used for the rate and flag lookups.
				if (phone != null && phone.moveToNext()) {
					phoneNumberStr = Logger.removeSpecialChars(phone
							.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				}
				if (phone != null) {
					phone.close();
				}
				if(!mHideContactDetails){
					// Rate comes from the local database by the number's international country
					// code digits; the result is kept in the adapter-wide rate field, overwritten
					// per row.
					rate = dataBase
							.getCountryRates(Utils.getInstance().GetCountryCodeDigit_International_(
									Logger.removeSpecialChars(phoneNumberStr))).getmMobileRate();
					holder.mRate.setText(rate);
					// A flag of 0 clears any flag image left on a recycled row instead of loading
					// one.
					int flag = DialFragment.GetCountryFlag_International_(phoneNumberStr);
					if (flag != 0){
						Glide.with(context).asBitmap().load(flag).apply(RequestOptions.circleCropTransform()).into(holder.mCountryIv);
					} else {
						Glide.with(context).clear(holder.mCountryIv);
					}
					holder.mCountryIv.setVisibility(View.VISIBLE);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			// Update the AlphabetIndexer with new cursor as well
			mAlphabetIndexer.setCursor(newCursor);
			return super.swapCursor(newCursor);
		}

		/**
		 * A closed cursor counts as empty, so list code and the layout listener never read rows
		 * from it.
		 */
		@Override
		public int getCount() {
			if (getCursor() == null) {
				return 0;
			}
			return getCursor().isClosed() ? 0 : super.getCount();
		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer.getSections();
		}

		/**
		 * Both section methods return 0 while no cursor is set rather than asking the indexer.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			if (getCursor() != null) {
				return mAlphabetIndexer.getPositionForSection(sectionIndex);
			}
			return 0;

		}

		@Override
		public int getSectionForPosition(int position) {
			if (getCursor() != null) {
				return mAlphabetIndexer.getSectionForPosition(position);
			}
			return 0;
		}

		private class ViewHolder {
			TextView mName;
			TextView mRate;
			ImageView mIcon;
			TextView textViewLetters ;
			ImageView mCountryIv;

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			Cursor cursor;
			do {
				cursor = (Cursor) getItem(position);
			} while (cursor == null);

			HeaderViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				view = mInflater.inflate(R.layout.list_header, parent, false);
				holder.text = (TextView) view.findViewById(R.id.list_item_activity_call_management_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (HeaderViewHolder) view.getTag();
			}
			// set header text as first char in name
			CharSequence headerChar;
			String msg = cursor.getString(2);
			// Only an ASCII letter as the first character gives a letter header; digits, symbols
			// and other scripts all share "#", matching header id 1 from getHeaderId.
			if (msg.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
				headerChar = msg.toUpperCase().subSequence(0, 1);
			} else {
				headerChar = "#";
			}
			holder.text.setText(headerChar);
			return view;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getHeaderId(int position) {
			// Ids are the char code of the upper-case first letter, e.g. "Bob" gives 'B' = 66, and
			// 1 for any non-letter start or any exception; previousHeaderId carries the last
			// letter between calls, so the result depends on call order.
			long headerId = 0;
			try {
				String firstChar = " ";
				Cursor cursor;
				do {
					cursor = (Cursor) getItem(position);

				} while (cursor == null);

				firstChar = cursor.getString(2);

				// Position 0 always goes through the full computation below, which resets
				// previousHeaderId.
				if (position != 0) {
					// A non-letter start at a later position returns 1 and leaves previousHeaderId
					// as it was.
					if (!firstChar.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
						String val = "1";
						return Long.parseLong(val);
					} else if (firstChar.toUpperCase().substring(0, 1)
							.equalsIgnoreCase(previousHeaderId)) {
						headerId = previousHeaderId.charAt(0);
						return headerId;
					}
				}

				// For "Anna" after "Bob", the letters differ, so previousHeaderId becomes "A" and
				// 65 is returned below.
				if (firstChar.toUpperCase().substring(0, 1).matches(".*[A-Za-z].*")) {
					previousHeaderId = firstChar.toUpperCase().substring(0, 1);

				} else {
					previousHeaderId = "1";
				}

				// "1" marks the non-letter group stored in previousHeaderId; its id is 1 rather
				// than the char code of '1'.
				if (previousHeaderId.equalsIgnoreCase("1")) {
					headerId = Long.parseLong("1");
					return headerId;
				}

				headerId = previousHeaderId.charAt(0);

			} catch (Exception e) {

				// Any failure while reading the row falls back to the non-letter group id.
				e.printStackTrace();
				String val = "1";
				return Long.parseLong(val);
			}
			return headerId;
		}

		class HeaderViewHolder {

			TextView text;
		}
	}


	/**
	 * {@inheritDoc}
	 * <p>
	 * Creates a new cursor.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri;
		String select = "";
		String Search = "";
		// Only contacts with at least one phone number are listed. When the stored id set is not
		// empty, the set narrows this further, e.g. {12, 40} gives
		// "has_phone_number = '1' AND _id IN (12,40)".
		String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
		// Only loader id 1 is built; any other id yields null.
		if (id == 1) {
			Log.d(TAG, "onCreate loader");
			final int count = AppPreferences.instance().getDelightContactIdSet().size();
			System.out.println("Delight ids " + AppPreferences.instance().getDelightContactIdSet());
			System.out.println("Delight count" + count);
			if (count > 0) {
				where += " AND " + ContactsContract.Contacts._ID + " IN ("
						+ TextUtils.join(",", AppPreferences.instance().getDelightContactIdSet()) + ")";
				System.out.println(
						"AppPreferences.instance().getDelightContactIdSet()11.." + where);

			}
			// With no search term, all contacts are queried and only where limits them.
			if (mSearchTerm == null) {
				baseUri = ContactsContract.Contacts.CONTENT_URI;
			} else {
				// A term that is not purely ASCII letters, such as "98" or "jo n", uses the filter
				// URI with where unchanged.
				if (!checkString(mSearchTerm)) {
					baseUri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI,
							Uri.encode(mSearchTerm));
				} else {
					baseUri = Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI,
							Uri.encode(mSearchTerm));
					// For a letters-only term a filter query runs here, synchronously, before the
					// loader is built, to collect which stored ids match.
					Cursor search = getActivity().getContentResolver().query(baseUri,
							VTQuery.ContactsQuery.PROJECTION, where, null, VTQuery.ContactsQuery.SORT_ORDER);
					List<String> ids = new ArrayList<String>();

					if (search != null) {

						// The first column of each row is compared against the stored id set;
						// matching ones are kept in ids.
						while (search.moveToNext()) {
							String number = search.getString(0);
							if (AppPreferences.instance().getDelightContactIdSet().contains(number)) {
								ids.add(number);
							}
						}
						search.close();
					}
					if (ids.size() > 0) {
						select = TextUtils.join(",", ids);
						Search = mSearchTerm;
						// The name must start with the search or contain a word starting with it,
						// so "jo" matches "John" and "Mary Jones" but not "Bjorn". If no stored id
						// matches, where keeps the phone-number and stored-id clauses.
						select = where + " AND " + ContactsContract.Contacts._ID + " IN (" + select
								+ ") AND ((" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE '" + Search
								+ "%') OR (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE '% "
								+ mSearchTerm + "%'))";
						where = select;
					}
				}

			}
			// where is either the phone-number clause alone, that clause plus the stored id list,
			// or the narrowed search clause built above.
			return new CursorLoader(getActivity(), baseUri, VTQuery.ContactsQuery.PROJECTION, where, null,
					VTQuery.ContactsQuery.SORT_ORDER );
		} else
			return null;

	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Update list and adapter with queried data.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// With no stored ids the new cursor is never swapped in, so the list keeps whatever it
			// showed before.
			if (AppPreferences.instance().getDelightContactIdSet().size() == 0) {
				if (mSearchTerm == null) {
					SetEmptyView(EMPTY_NOCONTACT);
				} else {
					SetEmptyView(EMPTY_SEARCH_RESULT);
				}
			} else {
				// An empty result while stored ids exist is shown as an empty list.
				if (AppPreferences.instance().getDelightContactIdSet().size() > 0 && data != null
						&& data.getCount() == 0) {
					Logger.debug(TAG, "sync adapter onLoader finished data loaded onresume called" + data.getCount());
					mAdapter.swapCursor(data);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(0);

				} else {
					// Only cursors from loader 1 are given to the adapter; the empty-view call and
					// scroll to the top still run for any loader.
					if (loader.getId() == 1) {

						mAdapter.swapCursor(data);
					}
					if (mSearchTerm == null) {
						SetEmptyView(EMPTY_NOCONTACT);
					} else {
						SetEmptyView(EMPTY_SEARCH_RESULT);
					}
					{
						mListView.post(new Runnable() {

							@Override
							public void run() {
								// The screen may have closed (onDestroy clears the list) before this runs.
								if (mListView != null) {
									mListView.setSelection(0);
								}
							}
						});

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == 1) {
			mAdapter.swapCursor(null);
		}
		mListView.setSelection(0);
	}

	/**
	 * True for a string made only of ASCII letters or for an empty string; onCreateLoader uses it
	 * to choose the narrowed search path.
	 */
	private boolean checkString(String str) {
		if ((Pattern.matches("[a-zA-Z]+", str) || str.length() <= 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Opens the contact, chat or share balance screen for the selected contact.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Row clicks are turned off so further taps cannot start another screen; they are turned
		// back on only in the catch below or in onResume.
		mListView.setOnItemClickListener(null);
		// Clearing the query reaches onQueryTextChange with "", so onEvent resets mSearchTerm to
		// null and reloads the unfiltered list.
		mSearchView.setQuery("", false);
		try {

			Bundle bundle = new Bundle();
			Cursor cursor = mAdapter.getCursor();
			cursor.moveToPosition(position);
			contactDisplay = ContactsManager.getContact(cursor.getString(0),
					getActivity().getContentResolver());
			contactDisplay.refresh(getActivity().getContentResolver());
			bundle.putSerializable("Contact", contactDisplay);
			bundle.putBoolean("ChatAddressOnly", false);
			// The "type" argument picks the destination: "contactsScreen" opens contact details,
			// "chatScreen" opens chat, and anything else, including no arguments, opens share
			// balance.
			Bundle detailsBundle = getArguments   ();
			if(detailsBundle!=null && detailsBundle.getString("type")!=null && detailsBundle.getString("type").equals("contactsScreen")){
				Intent i = new Intent(getActivity(), ContactActivity.class);
				i.putExtra("Extra_Param_1", bundle);
				// The "isdelight" extra is decided by a lookup on the tapped row's contact id; the
				// first stored number is sent with special characters removed.
				if (ApiFivePlus.getContactChilliCheck(getActivity().getContentResolver(),
						cursor.getString(0))) {
					i.putExtra("isdelight", true);

				} else {
					i.putExtra("isdelight", false);
				}
				i.putExtra("contactNumber", Logger.removeSpecialChars((String) contactDisplay.getNumbersOrAddresses().get(0)));
				startActivity(i);
			}else if(detailsBundle!=null && detailsBundle.getString("type")!=null && detailsBundle.getString("type").equals("chatScreen")){

					// The first number that Utils.isDelightContact accepts becomes "ContactNo"; if
					// none is accepted, the extra is left out.
					Intent app2appChat = new Intent(getActivity(), App2AppChatActivity.class);

					app2appChat.putExtra("ContactName", contactDisplay.getName());
					ArrayList<String> contactNo = (ArrayList<String>) contactDisplay.getNumbersOrAddresses();
					for (int count = 0; count < contactNo.size(); count++) {
						if (Utils.isDelightContact(contactNo.get(count), getActivity())) {
							app2appChat.putExtra("ContactNo", Logger.removeSpecialChars(contactNo.get(count)));
							break;
						}
					}

					startActivity(app2appChat);
					// The chat and share balance routes finish the host activity; the contact
					// details route leaves it open.
					getActivity().finish();

			}else{
				// Share balance receives every number of the contact, not just the first.
				Intent shareBalIntent = new Intent(getActivity(), ShareBalanceActivity.class);
				shareBalIntent.putExtra("Extra_Param_1", bundle);
				shareBalIntent.putStringArrayListExtra("contactNumber",(ArrayList<String>) contactDisplay.getNumbersOrAddresses());
				shareBalIntent.putExtra("contactName", contactDisplay.getName());
				shareBalIntent.putExtra("isfromDelight", true);
				startActivity(shareBalIntent);
				getActivity().finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			mListView.setSelection(0);
			// Restoring the listener here is what lets the user tap again after a failed lookup or
			// launch.
			mListView.setOnItemClickListener(this);
		}

	}


	/**
	 * Handles search events posted by onQueryTextChange; an empty search string is treated as
	 * null, meaning no filter.
	 */
	public void onEvent(EventBusHandler event) {
		if (event.isDelightContactSearch()) {
			@Nullable String newFilter =
					!TextUtils.isEmpty(event.getDelightContactSearchString()) ? event
							.getDelightContactSearchString() : null;

			// Skips a reload when nothing changed, for example null to null, or "jo" to "jo" in
			// the check below.
			if (mSearchTerm == null && newFilter == null) {
				return;
			}

			if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
				return;
			}
			mSearchTerm = newFilter;

			// restartLoader drops the old loader and calls onCreateLoader again so the new
			// mSearchTerm is applied.
			getLoaderManager().restartLoader(1, null, this);

		}
	}

	/**
	 * @param type of the empty view
	 */
	private void SetEmptyView(int type) {
		switch (type) {
			case EMPTY_NOCONTACT:

				break;

			case EMPTY_SEARCH_RESULT:

				break;

			case EMPTY_LOADING_INIT:
				break;

			case EMPTY_LOADING_FINISHED:
				// The empty view is attached at most once and then kept.
				if (mListView.getEmptyView() == null) {
					mListView.setEmptyView(mEmptyListImageView);
				}
				break;
		}
	}

	private void populateAutoComplete() {
		if (!mayRequestContacts()) {
			return;
		}
		// initLoader reuses loader 1 if it already exists and only calls onCreateLoader the first
		// time.
		getLoaderManager().initLoader(1, null, this);
	}

	/**
	 * @return true if the app has been granted contacts access
	 */
	private boolean mayRequestContacts() {

		// Before Android 6.0 the permission is granted at install, so loading can start at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		if ((getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED)) {

			return true;
		}

		// When the system says a rationale should be shown, the request is only sent after the
		// user taps OK on the dialog.
		if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setCancelable(false);
			alertDialog.setTitle(
					getActivity().getResources().getString(R.string.permission_rationale_call)).setMessage(
					getActivity().getResources().getString(R.string.permission_rationale_contact));

			alertDialog.setNegativeButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@TargetApi(Build.VERSION_CODES.M)
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
									REQUEST_READ_CONTACTS);
						}
					});
			alertDialog.create().show();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_READ_CONTACTS);

		}
		// False while a request is pending; onRequestPermissionsResult starts the loader if the
		// one permission is granted.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {

		// A denial does nothing, so the list stays empty until the permission is granted.
		if (requestCode == REQUEST_READ_CONTACTS) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				populateAutoComplete();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.closeKeyBoard(getActivity(), getView());
		mSearchView.clearFocus();
        // Resets the search as in onItemClick: the empty query clears mSearchTerm through onEvent,
        // and the hint replaces the SearchView.
        mSearchView.setQuery("",false);
		mSearchView.onActionViewCollapsed();
		mSearchView.setVisibility(View.GONE);
		mSearchHintLayout.setVisibility(View.VISIBLE);

		// The reload and re-enabling of row clicks happen only when the adapter already has rows.
		if (mAdapter.getCount() > 0 && mAdapter != null) {
			getLoaderManager().restartLoader(1, null, this);

			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
			mListView.setOnItemClickListener(this);

		}
		mListView.setSelection(0);

	}

	/**
	 * Redraws the current rows, which repeats the phone, rate and flag lookups in bindView,
	 * without querying contacts again.
	 */
	public void refreshApi() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Same start as populateAutoComplete but without the permission check.
	 */
	public void callCreateLoader() {

		getLoaderManager().initLoader(1, null, this);
	}
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long
            headerId,
                              boolean currentlySticky) {
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition,
                                      long headerId) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    /**
     * Simulates a tap on the SearchView close button; the Handler post runs it after the current
     * message, on the thread that called this.
     */
    public void clearSearchView() {
        if(mSearchView!=null){
            ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
            if(closeButton!=null) {
                // Requires a Looper on the calling thread, since new Handler() binds to it.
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
	 * Does the same as the SearchView close listener: shows the hint, hides the SearchView and
	 * closes the keyboard if a view has focus.
	 */
	public void resetSearchView() {
		if(mSearchHintLayout!=null&&mSearchView!=null){
			mSearchHintLayout.setVisibility(View.VISIBLE);
			mSearchView.setVisibility(View.GONE);
			View viewFocus = getActivity().getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (viewFocus != null) {
				imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
			}
		}
	}
	/**
	 * Recursive walk: each view that is not a SearchView gets a listener that closes the keyboard,
	 * and each ViewGroup passes its children to this method.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof SearchView)) {
			// Returning false leaves the touch to the view's own handling.
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					Logger.closeKeyBoard(getActivity(), view);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// The child count is read on each pass, so the children present at call time are the
			// ones visited.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}

	}


}
