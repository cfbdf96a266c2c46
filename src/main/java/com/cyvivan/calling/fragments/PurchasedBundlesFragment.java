/*
 * Shows one purchased bundle: its name, remaining minutes and a white-tinted progress bar for the
 * remaining share of the assigned balance. Data comes through the two-argument constructor; with
 * the no-argument one both fields stay null and the array check skips all filling. For each array
 * index the values are read from the promo object, the percentage is computed on a background
 * thread and the texts and bar are set in a runnable posted to the UI thread. A JSONException is
 * printed and leaves the rest unfilled.
 */
package com.cyvivan.calling.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvivan.calling.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedBundlesFragment extends Fragment {

    private JSONObject mPromoTitle;
    private JSONArray mJsonArrayTitles;

    public PurchasedBundlesFragment(){}

    @SuppressLint("ValidFragment")
    public PurchasedBundlesFragment(JSONObject promoTitle, JSONArray jsonArrayTitles) {
        mPromoTitle = promoTitle;
        mJsonArrayTitles = jsonArrayTitles;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflaterView = inflater.inflate(R.layout.bundles_display, container, false);
        TextView bundleName = (TextView) inflaterView.findViewById(R.id.bundle_name);
        TextView percentageText111 = (TextView) inflaterView.findViewById(R.id.bundle_desc);
        ProgressBar progressBar = (ProgressBar) inflaterView.findViewById(R.id.progressBar1);
        // SRC_IN keeps the drawable's shape and paints it white.
        progressBar.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);
        try {
            JSONArray array = mJsonArrayTitles;
            // A null or empty array leaves the texts as laid out; only the tint is applied.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    array.getJSONObject(i);
                    bundleName.setText(mPromoTitle.getString("bundle_name"));
                    final String assignedBalance = mPromoTitle.getString("remaining_balance");

                    // Parsed and truncated to whole numbers; "120.75" becomes 120.0, and a zero
                    // assigned balance keeps the percentage at 0.
                    final float initialbalance = (int) Double.parseDouble(mPromoTitle.getString("assiged_balance"));
                    final float availablebalance = (int) Double.parseDouble(mPromoTitle.getString("remaining_balance"));
                    Thread thread = new Thread(new Runnable() {
                        float percentage;
                        @Override
                        public void run() {
                            percentage = 0;
                            if (initialbalance != 0) {
                                // Remaining 30 of 120 gives 25.0, drawn as progress 25.
                                percentage = availablebalance / initialbalance;
                                percentage = percentage * 100;
                            }
                            // If the fragment has been detached by the time the thread runs,
                            // nothing is posted and the views are left alone.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // "12.6" shows "12 min", while anything below 1 truncates
                                        // to 0 and shows "NO".
                                        int assignedBalanceValue = (int) Double.parseDouble(assignedBalance);
                                        if (String.valueOf(assignedBalanceValue).equals("0")) {
                                            percentageText111.setText("NO");
                                        } else {
                                            percentageText111.setText(String.valueOf(assignedBalanceValue) + " min");
                                        }
                                        progressBar.setProgress((int) percentage);
                                    }
                                });
                            }
                        }
                    });

                    thread.start();

                    // Runs on the UI thread during onCreateView, so the posted runnable can only
                    // run afterwards and, when the activity is present, replaces this text with
                    // the minutes value.
                    percentageText111.setText("YOUR " + mPromoTitle.getString("bundle_name") + " WILL");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps this instance, and so its constructor-supplied fields, across configuration
        // changes.
        setRetainInstance(true);

        return inflaterView;
    }
}
