/*
 * Binds a list of RatesDisplayModel entries into two-text rows: a display name and a value.
 * getView inflates a row only when no recycled view is passed. It caches the row's two TextViews,
 * with their original colours and typefaces, in a ViewHolder stored as the view's tag. One entry,
 * picked by an exact match on its display name, is drawn bold in a fixed colour. Every other entry
 * gets the cached originals back, so a recycled row never keeps that highlight.
 */
package com.cyvivan.calling.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.model.RatesDisplayModel;

import java.util.ArrayList;

public class MoneyAdapterOLD extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound; reassigned on every getView call, so it only refers to the
	 * right row during that call.
	 */
	private ViewHolder mHolder;
	private ArrayList<RatesDisplayModel> mAmountArray;
	private Context mContext;
	
	private static class ViewHolder {
		private TextView mNameDisplay, mValueDisplay;
		/**
		 * Read from the freshly inflated layout so that rows can later be put back to their layout
		 * defaults after the highlight.
		 */
		private ColorStateList mNameColors, mValueColors;
		private Typeface mNameTypeface, mValueTypeface;
	}

	public MoneyAdapterOLD(Context context, ArrayList<RatesDisplayModel> pojo) {
		mAmountArray = pojo;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mAmountArray.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the model stored at that position.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		// Text, colours and style are set for every position, including on a recycled view.
		if (view == null) {
			mHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.ratedisplay_compare, parent, false);
			mHolder = new ViewHolder();

			mHolder.mNameDisplay = (TextView) view.findViewById(R.id.rate_display_compare1);
			mHolder.mValueDisplay = (TextView) view.findViewById(R.id.rate_display_compare2);
			mHolder.mNameColors = mHolder.mNameDisplay.getTextColors();
			mHolder.mValueColors = mHolder.mValueDisplay.getTextColors();
			mHolder.mNameTypeface = mHolder.mNameDisplay.getTypeface();
			mHolder.mValueTypeface = mHolder.mValueDisplay.getTypeface();
			view.setTag(mHolder);
		} else
			mHolder = (ViewHolder) view.getTag();
		// The comparison is exact and case-sensitive, and the display name must be non-null or
		// this call throws.
		if (mAmountArray.get(pos).getRateDisplay().equals("DelightCalling")) {
				mHolder.mNameDisplay.setTextColor(Color.parseColor("#388e3c"));
				mHolder.mValueDisplay.setTextColor(Color.parseColor("#388e3c"));
				mHolder.mNameDisplay.setTypeface(null, Typeface.BOLD);
				mHolder.mNameDisplay.setText(mAmountArray.get(pos).getRateDisplay());
				mHolder.mValueDisplay.setTypeface(null, Typeface.BOLD);
				mHolder.mValueDisplay.setText(mAmountArray.get(pos).getValue());
			} else {
				// Restoring the cached colours and typefaces is what undoes a highlight left on a
				// recycled row.
				mHolder.mNameDisplay.setTextColor(mHolder.mNameColors);
				mHolder.mValueDisplay.setTextColor(mHolder.mValueColors);
				mHolder.mNameDisplay.setTypeface(mHolder.mNameTypeface);
				mHolder.mValueDisplay.setTypeface(mHolder.mValueTypeface);
				mHolder.mNameDisplay.setText(mAmountArray.get(pos).getRateDisplay());
				mHolder.mValueDisplay.setText(mAmountArray.get(pos).getValue());
			}
		return view;
	}
}
