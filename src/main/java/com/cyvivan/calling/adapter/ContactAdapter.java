/*
 * Lists contacts in a RecyclerView where each element is either a section header or a contact row,
 * and exposes the section labels through SectionIndexer. Element flags decide the view type, the
 * view type decides which holder is created, and binding writes the element's name into that
 * holder. The element list, section labels and label-to-position map come from the caller and are
 * kept by reference, and refreshData replaces the list contents in place.
 */
package com.cyvivan.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvivan.calling.R;
import com.cyvivan.calling.data.ElementList;

import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer
{
  /**
   * View type codes returned by getItemViewType and matched in onCreateViewHolder and
   * onBindViewHolder.
   */
  public static final  int            SECTION = 2;
  public static final  int            ITEM    = 1;
  /**
   * Held per instance, so the listener belongs to this adapter only and is released with it.
   */
  private              MyClickListener mClickListener;
  String[]                 mSections;
  HashMap<String, Integer> mMapIndex;
  private Context          mContext;
  private List<ElementList> mList;
  /**
   * Position of the most recently bound header row, -1 until one is bound; it follows bind order,
   * which depends on scrolling rather than list order.
   */
  private int               mLastPositionSection;

  public ContactAdapter(Context context, List<ElementList> mList, String[] mSections, HashMap<String, Integer> indexPosition)
  {
    this.mContext = context;
    this.mLastPositionSection = -1;
    this.mList = mList;
    this.mSections = mSections;
    this.mMapIndex = indexPosition;
  }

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
    // Maps a section index to its label and then to its start position; for example, sections
    // {"A","B"} with map {A=0, B=5} give 5 for index 1. An unmapped label unboxes null and throws
    // NullPointerException.
    return mMapIndex.get(mSections[sectionIndex]);
  }

  @Override
  public int getSectionForPosition(int position)
  {
    // Every position reports section 0.
    return 0;
  }

  public void setOnItemClickListener(final MyClickListener listener)
  {
    mClickListener = listener;
  }

  @Override
  public int getItemViewType(int position)
  {
    if (mList.get(position).isSection())
    {
      return SECTION;
    }
    return ITEM;

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    RecyclerView.ViewHolder holder;

    // Both row and header layouts are inflated on each call, and the unused one is discarded.
    View itemViewWatchList = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_contact, parent, false);
    View itemViewHeader = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_contact_header, parent, false);

    switch (viewType)
    {
      case ITEM:
        holder = new DataObjectHolder(itemViewWatchList);
        break;
      case SECTION:
        holder = new SectionHolder(itemViewHeader);
        break;
      // Any unexpected type falls back to a header holder.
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
      // The initial is the first character of the name, so an empty name throws
      // StringIndexOutOfBoundsException.
      case ITEM:
        ((DataObjectHolder) holder).mName.setText(mList.get(position).getName());
        ((DataObjectHolder) holder).mInitial.setText(mList.get(position).getName().substring(0, 1));
        break;
      case SECTION:
        ((SectionHolder) holder).mTextViewSection.setText(mList.get(position).getName());
        mLastPositionSection = position;
        break;
    }
  }

  @Override
  public int getItemCount()
  {
    return mList.size();
  }

  public void refreshData(List<ElementList> mListUpdate)
  {
    // The caller's list is changed here; passing that same list object clears it before addAll and
    // leaves the adapter empty.
    mList.clear();
    mList.addAll(mListUpdate);
    notifyDataSetChanged();
  }

  /**
   * Type of the listener stored by setOnItemClickListener; it declares no methods.
   */
  interface MyClickListener
  {
  }

  static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
  {
    @BindView(R.id.item_list_view_contact_name)
    TextView mName;
    @BindView(R.id.item_list_view_contact_initial_text_view)
    TextView mInitial;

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
    @BindView(R.id.item_list_view_header_contact_title)
    TextView mTextViewSection;

    SectionHolder(View itemView)
    {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

  }
}
