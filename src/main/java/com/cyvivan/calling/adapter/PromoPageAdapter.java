/*
 * Supplies one PurchasedBundlesFragment per pager page from a JSON array. setJsonArray must be
 * called first, because it sets both the array and the page count that getItem and getCount read.
 */
package com.cyvivan.calling.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvivan.calling.fragments.PurchasedBundlesFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoPageAdapter extends FragmentStatePagerAdapter {

	private JSONArray CONTENT_TITLE;
	private int mCount;

	public PromoPageAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void setJsonArray(JSONArray jsonArray) {
		CONTENT_TITLE = jsonArray;
		mCount = CONTENT_TITLE.length();
	}

	@Override
	public Fragment getItem(int position) {

		JSONArray array = null;
		JSONObject jsonObject = null;
		try {
			// If reading the object fails, both fragment arguments stay null, because array is
			// assigned only after the read succeeds.
			jsonObject = CONTENT_TITLE.getJSONObject(position);
			array = CONTENT_TITLE;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PurchasedBundlesFragment purchasedBundlesFragment = new PurchasedBundlesFragment(jsonObject, array);
		return purchasedBundlesFragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored, which keeps the previous count and skips the
		// refresh.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}
