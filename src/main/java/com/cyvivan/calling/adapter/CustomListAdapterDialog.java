/*
 * Shows a list of offers in a RecyclerView, one label per offer: the currency symbol from app
 * preferences followed by the offer name. Each bound label gets a click listener that redraws the
 * whole list.
 */
package com.cyvivan.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.model.OffersModelList;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;

public class CustomListAdapterDialog extends RecyclerView.Adapter<CustomListAdapterDialog.DataObjectHolder>
    implements View.OnClickListener {
  private ArrayList<OffersModelList> mAmountArray;
  private boolean[] selectedItem;

  @Override
  public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fragment_offerslayout_dialog, parent, false);

    return new DataObjectHolder(itemView);
  }

  private Context mContext;

  public CustomListAdapterDialog(Context context, ArrayList<OffersModelList> mTitle) {
    this.mContext = context;
    this.mAmountArray = mTitle;
    // Sized once from the list given here, so it does not follow later changes to that list.
    selectedItem = new boolean[mAmountArray.size()];
  }

  @Override
  public void onClick(View view) {
    // Marks the clicked view with the tag "change" and rebinds every row.
    view.setTag("change");
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(DataObjectHolder holder, int position) {
    // For example, a symbol "$" and offer name "10" display as "$10", because %s%s joins the two
    // with nothing between.
    holder.mLabel.setText(
        String.format("%s%s", AppPreferences.instance().getCurrencySymbol(), mAmountArray.get(position).getOfferName()));
    // A new listener replaces the old one on each bind, so a recycled row keeps only one.
    holder.mLabel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        notifyDataSetChanged();
      }
    });
  }

  @Override
  public int getItemCount() {
    return mAmountArray.size();
  }

  static class DataObjectHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.heading_offer)
    TextView mLabel;

    DataObjectHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
