/*
 * Shows amount buttons for auto top-up items and reports a tapped amount straight to an
 * AmountListener, with no network step. A tap marks the position in selectedItem when the tapped
 * view has the amount button's id. It then calls the listener with the amount, product code and
 * product id, and redraws all rows.
 */
package com.cyvivan.calling.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.model.DenominationModel;

import java.util.ArrayList;

class MoneyAdapter1 extends RecyclerView.Adapter<MoneyAdapter1.DataObjectHolder> implements View.OnClickListener {
    private AmountListener mAmountListener;
    /**
     * Starts as an empty list, and getItemCount reads its size.
     */
    private ArrayList<DenominationModel> mAmountArray = new ArrayList<>();

    public void setAmountListener(AmountListener amountListener) {
        mAmountListener = amountListener;
    }

    private boolean[] selectedItem;

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_top_up_item, parent, false);
        DataObjectHolder viewHolder = new DataObjectHolder(view);
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        v.setTag("change");

        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // String.valueOf turns the amount into button text whatever its type.
        holder.mAmountBtn.setText(String.valueOf(mAmountArray.get(position).getAmount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener sits on itemView, so the selection step runs only when the row's
                // root view carries the amount button's id.
                if (v.getId() == R.id.amount_btn)
                    setAllPosition(position);
                if (mAmountListener != null) {
                    mAmountListener.onClickItem(Integer.valueOf(mAmountArray.get(position).getAmount()), mAmountArray.get(position).getProdid(), Integer.valueOf(mAmountArray.get(position).getProductId()));
                }
                // Rebinds every row after the callback so each button shows the current state.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets only the entry at position to true and clears all others.
     */
    private void setAllPosition(int position) {
        for (int i = 0; i < selectedItem.length; i++) {
            if (position == i)
                selectedItem[i] = true;
            else
                selectedItem[i] = false;
        }
    }

    @Override
    public int getItemCount() {
        return mAmountArray.size();
    }

    /**
     * Receives the amount as an int, the getProdid value as the currency, and the product id as an
     * int.
     */
    public interface AmountListener {
        void onClickItem(int amount, String currency, int productId);
    }

    static class DataObjectHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.amount_btn)
        Button mAmountBtn;

        DataObjectHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
