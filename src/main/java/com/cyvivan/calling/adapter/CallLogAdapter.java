/*
 * Shows a call log in a RecyclerView as one flat list that mixes section header rows and entry
 * rows, and exposes section labels through SectionIndexer. getItemViewType reads each element's
 * flags to pick one of three types, onCreateViewHolder turns that type into a header or entry
 * holder, and onBindViewHolder fills the holder from the same element. The list, section labels
 * and label-to-position map come from the caller and are held by reference, so refreshData writes
 * into the caller's list.
 */
package com.cyvivan.calling.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvivan.calling.R;
import com.cyvivan.calling.data.ElementListCallLog;

import java.util.HashMap;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer
{
  private List<ElementListCallLog> mList;
  private String[]                 mSections;
  private HashMap<String, Integer> mMapIndex;

  @Override
  public Object[] getSections()
  {
    return mSections;
  }

  /**
   * @param sectionIndex the index of the section
   * @return the adapter position where that section starts
   */
  @Override
  public int getPositionForSection(int sectionIndex)
  {
    // Looks up the label at sectionIndex and returns its start position from the map; an index
    // outside mSections throws, and a label with no map entry gives null, which throws
    // NullPointerException on unboxing.
    return mMapIndex.get(mSections[sectionIndex]);
  }

  @Override
  public int getSectionForPosition(int position)
  {
    // Every position reports section 0.
    return 0;
  }

  public CallLogAdapter(List<ElementListCallLog> mList, String[] mSections, HashMap<String, Integer> indexPosition)
  {
    this.mList = mList;
    this.mSections = mSections;
    this.mMapIndex = indexPosition;
  }

  public void setOnItemClickListener(final ContactAdapter.MyClickListener listener)
  {
  }

  @Override
  public int getItemViewType(int position)
  {
    // The section flag is checked first: type 2 is a header, 0 an entry flagged as followed by a
    // new section, 1 any other entry.
    if (mList.get(position).isSection())
    {
      return 2;
    }
    if (mList.get(position).ismNextSection())
    {
      return 0;
    }
    return 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    RecyclerView.ViewHolder holder;
    // Both layouts are inflated on every call, and only the one matching viewType is kept.
    View itemViewWatchlist = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_call_log, parent, false);
    View itemViewHeader = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_call_log_header, parent, false);

    switch (viewType)
    {
      case 0:
      case 1:
        holder = new DataObjectHolder(itemViewWatchlist);
        break;
      case 2:
        holder = new SectionHolder(itemViewHeader);
        break;
      default:
        holder = new SectionHolder(itemViewHeader);
        break;

    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    switch (holder.getItemViewType())
    {
      // Type 0 also hides mView; the initial is the name's first character, so an empty name
      // throws StringIndexOutOfBoundsException.
      case 0:
        ((DataObjectHolder) holder).mName.setText(mList.get(position).getName());
        ((DataObjectHolder) holder).mInitial.setText(mList.get(position).getName().substring(0, 1));
        ((DataObjectHolder) holder).mView.setVisibility(View.GONE);
        break;
      // Type 1 sets only the texts and leaves mView as inflated; RecyclerView pools holders per
      // view type, so a type-0 holder with mView hidden is not reused here.
      case 1:
        ((DataObjectHolder) holder).mName.setText(mList.get(position).getName());
        ((DataObjectHolder) holder).mInitial.setText(mList.get(position).getName().substring(0, 1));
        break;
      case 2:
        ((SectionHolder) holder).mTextViewSection.setText(mList.get(position).getName());
        break;
    }

  }

  @Override
  public int getItemCount()
  {
    return mList.size();
  }

  public void refreshData(List<ElementListCallLog> mListUpdate)
  {
    // Clearing first means that passing the adapter's own list object would empty it before the
    // copy, leaving no rows.
    mList.clear();
    mList.addAll(mListUpdate);
    notifyDataSetChanged();
  }

  static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
  {
    @BindView(R.id.item_call_log_name)
    TextView mName;
    @BindView(R.id.item_call_log_initial_text_view)
    TextView mInitial;
    @BindView(R.id.item_call_log_view)
    View     mView;

    DataObjectHolder(View itemView)
    {
      super(itemView);
      ButterKnife.bind(this, itemView);
      mName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
    }

  }

  static class SectionHolder extends RecyclerView.ViewHolder
  {
    @BindView(R.id.item_call_log_header_text)
    TextView mTextViewSection;

    SectionHolder(View itemView)
    {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

  }

}
