/*
 * Shows a country list sorted by name, with sticky letter headers, fast-scroll sections and a
 * search filter. The constructor and restore(List) sort the list in place and derive section start
 * positions and letters from it. getHeaderId groups rows by the uppercased first letter, and puts
 * all other first characters in one "#" group. The filter always searches masterCountryList_Copy,
 * which holds the full sorted list, and publishes its matches into masterCountryList, which every
 * getter and view reads.
 */
package com.cyvivan.calling.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.utils.GlideApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class RateListAdapter extends BaseAdapter implements Filterable, SectionIndexer, StickyListHeadersAdapter {

	private final Context mContext;
	/**
	 * The displayed list; it is replaced by filter results or by clear().
	 */
	private List<FlagModel> masterCountryList;
	/**
	 * After sorting this is the same list object as masterCountryList, not a copy. It stays the
	 * filter's source, so a narrowed display can widen again.
	 */
	private List<FlagModel> masterCountryList_Copy;
	private LayoutInflater mInflater;
	private ItemFilter mFilter = new ItemFilter();
	private String TAG = RateListAdapter.class.getSimpleName();
	/**
	 * Start position of each section and, in mSectionLetters, its first character; both are empty
	 * until computed, and getPositionForSection returns 0 in that case.
	 */
	private int[] mSectionIndices = new int[0];
	private Character[] mSectionLetters = new Character[0];

	public RateListAdapter(FragmentActivity context, List<FlagModel> contactList) {

		this.mContext = context;
		mInflater = (LayoutInflater) LayoutInflater.from(mContext);

		this.masterCountryList = contactList;

		try {
			// Sorts the caller's list in place. An empty list or empty name throws inside
			// getSectionIndices; the exception is printed and the section arrays stay empty.
			Collections.sort(this.masterCountryList, StringAscComparator);

			masterCountryList_Copy = masterCountryList;

			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the sorted list and records each index where the first character changes; for example,
	 * Albania, Algeria, Belgium gives [0, 2]. Characters are compared exactly while the sort
	 * ignores case, so a lowercase initial next to uppercase ones of the same letter starts its
	 * own section.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = masterCountryList.get(0).getCountryName().charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < masterCountryList.size(); i++) {
			if (masterCountryList.get(i).getCountryName().charAt(0) != lastFirstChar) {
				lastFirstChar = masterCountryList.get(i).getCountryName().charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	/**
	 * Reads the first character at each section start, so [0, 2] above yields ['A', 'B']; it must
	 * run after mSectionIndices is set.
	 */
	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			letters[i] = masterCountryList.get(mSectionIndices[i]).getCountryName().charAt(0);
		}
		return letters;
	}

	@Override
	public int getCount() {
		return masterCountryList.size();
	}

	@Override
	public Object getItem(int pos) {
		return masterCountryList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	static class ViewHolder {
		ImageView countryFlag;
		TextView mCountryNameTv, mCountryCodeTv;
		ImageView countryimage;
	}

	/** Method to get the view. **/
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		// Text colours are applied only at inflation because every row uses the same colours;
		// code, name and flag are rebound for every position.
		if (view == null) {
			holder = new ViewHolder();

			view = mInflater.inflate(R.layout.country_list_row, parent, false);

			holder.mCountryNameTv = (TextView) view.findViewById(R.id.rl_row_countryname);
			holder.mCountryCodeTv = (TextView) view.findViewById(R.id.rl_row_countrycode);
			holder.countryimage = (ImageView) view.findViewById(R.id.rl_row_countryimage);

			holder.mCountryCodeTv.setTextColor(Color.parseColor("#575756"));
			holder.mCountryNameTv.setTextColor(Color.parseColor("#575756"));
			holder.countryFlag = ((ImageView) view.findViewById(R.id.country_flag));
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

			holder.mCountryCodeTv.setText(masterCountryList.get(position).getCountryCode());
			holder.mCountryNameTv.setText(masterCountryList.get(position).getCountryName());
			// Glide loads the flag asynchronously, circle-cropped and disk-cached, and a new
			// request into the same ImageView replaces any pending one from the row's previous
			// position.
			GlideApp.with(mContext)
					.load(masterCountryList.get(position).getCountryFlag())
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
					.apply(RequestOptions.circleCropTransform())
					.into(holder.countryimage);
			holder.mCountryCodeTv.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * Uppercased first letter, or "1" for a non-letter, from the last getHeaderId call that
	 * reached the general path.
	 */
	private String previousHeaderId;

	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		TextView mTextView;
		View view = null;

		// A new header view is inflated on every call, ignoring convertView, and the first
		// position gets its own layout.
		if (position != 0) {
			view = mInflater.inflate(R.layout.fragment_contactlist_header, parent, false);
		} else {
			view = mInflater.inflate(R.layout.fragment_ratelist_main_header, parent, false);
		}

		view.setBackgroundColor(Color.parseColor("#f7f7f7"));
		mTextView = (TextView) view.findViewById(R.id.text1);

		String name = masterCountryList.get(position).getCountryName().toUpperCase();
		String c1 = name.substring(0, 1);
		// The pattern accepts only ASCII letters, so a name starting with an accented or other
		// character shows "#".
		Boolean startwithAlphabet = c1.matches(".*[A-Za-z].*");

		if (startwithAlphabet) {
			mTextView.setText(masterCountryList.get(position).getCountryName().toUpperCase().subSequence(0, 1));
		} else {
			mTextView.setText("#");
		}

		mTextView.setTextColor(Color.parseColor("#858585"));
		return view;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public long getHeaderId(int position) {
		long headerId;
		String c2;
		// Letter names map to the character code of their uppercased first letter, e.g. Belgium
		// gives 'B', which is 66. Every other name shares id 1, which no letter code (65 and up)
		// can equal. Position 0 always takes the general path below, which also refreshes
		// previousHeaderId.
		if (position != 0) {
			String c1 = masterCountryList.get(position).getCountryName().toUpperCase().substring(0, 1);
			Boolean startwithAlphabet = c1.matches(".*[A-Za-z].*");
			if (!startwithAlphabet) {
				headerId = Long.parseLong("1");
				return headerId;
			} else {
				c2 = masterCountryList.get(position).getCountryName().toUpperCase().substring(0, 1);
				// A match with the previous letter returns the same code the general path would
				// give, without updating previousHeaderId.
				if (c2.equalsIgnoreCase(previousHeaderId)) {
					c2 = previousHeaderId.charAt(0) + "";
					headerId = c2.charAt(0);
					return headerId;
				}

			}
		}
		c2 = masterCountryList.get(position).getCountryName().toUpperCase().substring(0, 1);
		Boolean startwithAlphabet = c2.matches(".*[A-Za-z].*");
		if (startwithAlphabet) {
			c2 = masterCountryList.get(position).getCountryName().toUpperCase().substring(0, 1);
		} else {
			c2 = "1";
		}
		previousHeaderId = c2;
		if (c2.equalsIgnoreCase("1")) {
			headerId = Long.parseLong("1");
		} else {
			headerId = previousHeaderId.charAt(0);
		}

		return headerId;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Clamps out-of-range indexes: past the end gives the last section's start, and a negative
		// index gives the first section's start.
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}

		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section just before the first start greater than position; with starts [0,
		// 2, 5], position 3 returns 1 and position 6 falls through to 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Case-insensitive ascending order by country name, shared by the constructor and
	 * restore(List).
	 */
	public static Comparator<FlagModel> StringAscComparator = new Comparator<FlagModel>() {

		@Override
		public int compare(FlagModel mn1, FlagModel mn2) {
			return mn1.getCountryName().compareToIgnoreCase(mn2.getCountryName());
		}
	};

	public void clear() {
		// Assigns a new empty list, so masterCountryList_Copy, the filter's source, keeps every
		// entry.
		masterCountryList = new ArrayList<FlagModel>();
		mSectionIndices = new int[0];
		mSectionLetters = new Character[0];
		notifyDataSetChanged();
	}

	/**
	 * Recomputes sections from the list now displayed, without re-sorting. If that list is empty,
	 * the exception is printed, the old sections stay and no refresh is sent.
	 */
	public void restore() {
		try {
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adopts the caller's list and sorts it in place, making it both the displayed list and the
	 * filter source.
	 */
	public void restore(List<FlagModel> contactList) {
		try {
			this.masterCountryList = contactList;
			Collections.sort(this.masterCountryList, StringAscComparator);

			masterCountryList_Copy = masterCountryList;
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Filter runs this method on a worker thread and publishResults on the UI thread, so
			// the list the views read is only swapped there. Matching is a case-insensitive
			// substring test on the name, so an empty query keeps every country.
			String filterString = constraint.toString().toLowerCase();
			Logger.Print(TAG, "OnQueryChangeListener in adapter " + filterString);
			FilterResults results = new FilterResults();
			final List<FlagModel> list = masterCountryList_Copy;

			int count = list.size();
			final List<FlagModel> nlist = new ArrayList<FlagModel>(count);

			FlagModel filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);
				if (filterableString.getCountryName().toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Section arrays are not recomputed here, so they still describe the list from the
			// last sort or restore.
			masterCountryList = (List<FlagModel>) results.values;

			notifyDataSetChanged();
		}
	}

	/**
	 * Same lookup as getItem, but typed as FlagModel.
	 */
	public FlagModel getCountryForPosition(int position) {
		return masterCountryList.get(position);
	}
}
