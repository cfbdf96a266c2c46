/*
 * Feeds a list of countries to a sticky-header list: each row shows a country's name with its code
 * and a flag image, loaded through Glide and cropped to a circle. Rows reuse their views through a
 * ViewHolder stored in the view tag. Every row reports the same header id, -1, and every header is
 * an inflated layout that gets no text, so headers show nothing per country.
 */
package com.cyvivan.calling.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.utils.GlideApp;

import java.util.List;

public class CountryAdapter extends BaseAdapter
    implements StickyListHeadersAdapter {

  private Context mContext;
  private List<FlagModel> mCountryPojoList = null;
  private LayoutInflater l_Inflater;

  private Character[] mSectionLetters;
  private int[] mSectionIndices;

  public CountryAdapter(Activity context, List<FlagModel> objects) {
    if (mCountryPojoList != null) {
      mCountryPojoList.clear();
    }
    mContext = context;
    l_Inflater = LayoutInflater.from(mContext);
    this.mCountryPojoList = objects;
  }

  @Override
  public int getCount() {
    return mCountryPojoList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, boxed, rather than the FlagModel at that position.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // On first use the row is inflated and its child views are cached in the tag; recycled rows
    // fetch them back from the tag instead of searching again.
    if (convertView == null) {
      convertView = l_Inflater.inflate(R.layout.country_list_row, parent, false);
      holder = new ViewHolder();
      holder.mCountryImage = convertView.findViewById(R.id.rl_row_countryimage);
      holder.mCountryName = convertView.findViewById(R.id.rl_row_countryname);
      holder.flag = convertView.findViewById(R.id.country_flag);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.mCountryName.setText(mCountryPojoList.get(position).getCountryName_Code());
    // The separate flag view is always hidden; the image goes into mCountryImage instead.
    holder.flag.setVisibility(View.GONE);
    // DiskCacheStrategy.NONE makes Glide skip its disk cache for each flag, so images are not kept
    // on disk between loads.
    GlideApp.with(mContext).load(mCountryPojoList.get(position).getCountryFlag())
        .diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.circleCropTransform())
        .into(holder.mCountryImage);
    return convertView;
  }

  private static class ViewHolder {
    private TextView mCountryName;
    private ImageView mCountryImage;
    private ImageView flag;
  }

  public void clear() {
    // Only the section arrays are reset; the country list stays as is, so getCount does not
    // change.
    mSectionIndices = new int[0];
    mSectionLetters = new Character[0];
    notifyDataSetChanged();
  }

  @Override
  public long getHeaderId(int position) {
    return -1;
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent) {
    HeaderViewHolder holder;
    // Casting mContext to Activity relies on the constructor having received an Activity.
    LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
    if (convertView == null) {
      holder = new HeaderViewHolder();
      convertView = inflater.inflate(R.layout.messagelistheaderemty, parent, false);
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder) convertView.getTag();
    }
    return convertView;
  }

  private class HeaderViewHolder {
  }
}
