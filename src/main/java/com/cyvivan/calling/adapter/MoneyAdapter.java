/*
 * Shows a list of top-up amounts, each prefixed with the stored currency symbol, and on a tap asks
 * the server for saved cards before acting on the chosen amount. A tap sets mIsClickedOnce and
 * calls fetchSavedCards. The response then passes the amount, product code and product id to the
 * registered AmountListener. For the credit payment type with an errcode of -1 in the first
 * result, it opens PaymentMethodActivity instead and finishes the host activity. selectedItem
 * holds one selection flag per amount.
 */
package com.cyvivan.calling.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.cyvivan.calling.PaymentMethodActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.DenominationModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyAdapter extends RecyclerView.Adapter<MoneyAdapter.DataObjectHolder> implements View.OnClickListener {
    private AmountListener mAmountListener;
    private ArrayList<DenominationModel> mAmountArray;
    private Context mContext;
    private String mPaymentType;
    /**
     * Sized once from the list in the constructor, so it does not grow if the list later gains
     * items.
     */
    private boolean[] selectedItem;
    private boolean mIsClickedOnce;

    /**
     * amountArray must be non-null because its size is read here; context must be an Activity,
     * since the credit branch casts it to finish it.
     */
    public MoneyAdapter(Context context, ArrayList<DenominationModel> amountArray, String paymentType) {
        mContext = context;
        mAmountArray = amountArray;
        selectedItem = new boolean[mAmountArray.size()];
        mPaymentType = paymentType;
        mIsClickedOnce = false;
    }

    public void setOnDataChangeListener(AmountListener amountListener) {
        mAmountListener = amountListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_money_activity, parent, false);
        DataObjectHolder viewHolder = new DataObjectHolder(view);
        return viewHolder;
    }

    /**
     * Tags the clicked view with 'change' and rebinds every row.
     */
    @Override
    public void onClick(View v) {
        v.setTag("change");

        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // The currency symbol and amount are joined directly, e.g. '$' and 10 show '$10'.
        holder.mLabel.setText(AppPreferences.instance().getCurrencySymbol() + mAmountArray.get(position).getAmount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag blocks repeat taps from sending more requests. It is cleared again when
                // the request fails or yields nothing, so the user can tap again.
                if (mIsClickedOnce)
                    return;
                mIsClickedOnce = true;
                fetchSavedCards(position, v);


            }
        });
    }

    /**
     * Leaves one true entry: with length 3 and position 1 the array becomes false, true, false. A
     * position outside the range clears every entry.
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
     * ButterKnife.bind fills these fields through MoneyAdapter$DataObjectHolder_ViewBinding, using
     * the ids in the annotations.
     */
    static class DataObjectHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_money_activity_text)
        TextView mLabel;

        @BindView(R.id.imageview)
        ImageView mImageview;

        DataObjectHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void fetchSavedCards(int position, View v) {
        // The id is read now because the callback runs later and needs only the number, not the
        // view.
        final int id = v.getId();
        API_Request.instance().getSavedCards(new API_Response() {
            @Override
            public void HandleResponse(int moduleID, JSONObject jsonData) {
                // A single-object response ends the request without acting on the amount; only the
                // flag is cleared.
                mIsClickedOnce = false;
            }

            @Override
            public void HandleResponseArray(int moduleID, JSONArray jsonData) {
                Log.d("SavedCards.......", jsonData + "");
                if (jsonData != null) {
                    try {
                        // Selection is recorded only when the tapped view has the image view's id.
                        if (id == (R.id.imageview))
                            setAllPosition(position);
                        // Payment types other than the credit string go straight to the listener
                        // without inspecting the card data.
                        if (!mPaymentType.equals(mContext.getString(R.string.credit))) {
                            if (mAmountListener != null)
                                mAmountListener.onClickItem(Integer.valueOf(mAmountArray.get(position).getAmount()), mAmountArray.get(position).getProdid(), Integer.valueOf(mAmountArray.get(position).getProductId()));

                        } else {
                            // getJSONObject(0) throws JSONException on an empty array, and the
                            // catch below then clears the flag. An errcode other than -1 hands the
                            // amount to the listener; -1 sends the user to PaymentMethodActivity
                            // with the amount, product code and product id.
                            if (jsonData.getJSONObject(0).getInt("errcode") != -1) {
                                if (mAmountListener != null)
                                    mAmountListener.onClickItem(Integer.valueOf(mAmountArray.get(position).getAmount()), mAmountArray.get(position).getProdid(), Integer.valueOf(mAmountArray.get(position).getProductId()));

                            } else {
                                Intent intent = new Intent(mContext, PaymentMethodActivity.class);
                                intent.putExtra("extra_param_1", Integer.valueOf(mAmountArray.get(position).getAmount()));
                                intent.putExtra("currency", mAmountArray.get(position).getProdid());
                                intent.putExtra("product_id", Integer.valueOf(mAmountArray.get(position).getProductId()));
                                // The host activity is finished right after the payment screen
                                // starts, so going back from that screen skips this list.
                                mContext.startActivity(intent);
                                ((Activity) mContext).finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mIsClickedOnce = false;
                    }
                } else {
                    mIsClickedOnce = false;
                }

            }

            @Override
            public void ErrorResponse(int moduleID, VolleyError volleyError) {
                // A network error only logs and clears the flag, so the amount can be tapped
                // again.
                Logger.Print("Saved Cards", "" + volleyError);
                mIsClickedOnce = false;
            }
        });
    }

    /**
     * Receives the amount as an int, the getProdid value as the currency, and the product id as an
     * int.
     */
    public interface AmountListener {
        void onClickItem(int amount, String currency, int productId);
    }
}
