/*
 * Fills one promotion page from a JSON promo object: name, a "remaining/assigned" balance, expiry
 * date and a progress bar for the remaining share. Data comes only through the constructor;
 * onCreateView loops over the title array's length, takes every shown value from the promo object,
 * logs the array element, and finds per-index views by resource name such as "layout_minutes"+i.
 * The percentage is computed on a new thread and posted back to the UI thread. A JSONException is
 * logged and leaves later views unfilled; other exceptions are not caught here.
 */
package com.cyvivan.calling.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check on fragment constructors, since this fragment takes its data through
 * constructor parameters instead of arguments.
 */
@SuppressLint("ValidFragment")
public class PromoActivityFragment extends Fragment {

    private JSONArray mJsonArrayTitles;
    private JSONObject mPromoTitle;

    public PromoActivityFragment(JSONObject promoTitle, JSONArray jsonArrayTitles) {
        mPromoTitle = promoTitle;
        mJsonArrayTitles = jsonArrayTitles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters declared on the layout's root are not
        // applied.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.adapter_pager_promo, null);

        TextView promoActivityPromoName = (TextView) v.findViewById(R.id.activity_call_dialpad);

        TextView promoActivityPromoType = (TextView) v.findViewById(R.id.activity_call_expires_text);

        try {
            JSONArray array = mJsonArrayTitles;

            // An empty array leaves every view as the layout defines it.
            if(array.length() > 0) {
                for (int i =0; i < array.length() ; i++) {

                    JSONObject myduplicate = array.getJSONObject(i);
                    Logger.debug("mPromoTitle 2","mPromoTitle.getString "+myduplicate.getString("bundle_name"));
                    promoActivityPromoName.setText(mPromoTitle.getString("bundle_name"));
                    final String assignedBalance =mPromoTitle.getString("remaining_balance");
                    // getIdentifier returns 0 when the layout has no view with that name, so the
                    // lookups can yield null, which the checks below handle.
                    LinearLayout mLinearLayout=(LinearLayout)v.findViewById(getResources().getIdentifier("layout_minutes"+i, "id", this.getActivity().getPackageName()));

                    if(mLinearLayout!=null) {
                        mLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // The string is parsed, truncated to a whole number and held as a float;
                    // "120.75" becomes 120.0, and zero or less hides this index's section.
                    final float initialbalance=(int) Double.parseDouble(mPromoTitle.getString("assiged_balance"));

                    if(initialbalance<=0 && mLinearLayout!=null)  {
                        mLinearLayout.setVisibility(View.GONE);

                    } else {
                        getResources().getIdentifier("progressBar"+i, "id", this.getActivity().getPackageName());

                        int bundle_available = getResources().getIdentifier("bundle_available"+i, "id", this.getActivity().getPackageName());
                        int bundle_available_id = bundle_available;
                        int bundle_type = getResources().getIdentifier("bundle_type"+i, "id", this.getActivity().getPackageName());
                        int bundle_type_id = bundle_type;
                        TextView bundleAvailable = (TextView)v.findViewById(bundle_available_id);
                        // A value that is not numeric throws NumberFormatException, which the
                        // JSONException catch does not handle.
                        final float availablebalance=(int) Double.parseDouble(mPromoTitle.getString("remaining_balance"));

                        Logger.debug("promoactivity ","promoactivity on error"+initialbalance + " " + availablebalance + " " );

                        if(bundleAvailable!=null) {
                            // With remaining "45.9" and assigned "120.75" this shows "45/120".
                            bundleAvailable.setText((int)availablebalance+"/"+(int)initialbalance);
                        }

                        TextView bundleType = (TextView)v.findViewById(bundle_type_id);
                        final TextView  percentageText = (TextView)v.findViewById(R.id.percentageText1);
                        final TextView percentageText11=(TextView)v.findViewById(R.id.percentageText11);
                        final ProgressBar progressBar=(ProgressBar)v.findViewById(R.id.progressBar1);

                        // The division is guarded, so an assigned balance of 0 leaves the
                        // percentage at 0; 45 of 120 gives 37.5, drawn as progress 37.
                        Runnable runnable=new Runnable() {
                            float percentage;
                            @Override
                            public void run() {
                                percentage=0;
                                if(initialbalance!=0) {
                                    percentage=availablebalance/initialbalance;
                                    percentage=percentage*100;
                                    Logger.debug("promoactivity ","promoactivity on error percentage"+percentage);
                                }
                                // The thread can finish after the fragment is detached, and then
                                // there is no activity to post to.
                                if(getActivity() == null) {
                                    return;
                                }
                                getActivity(). runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // assignedBalance holds the "remaining_balance" string;
                                        // "0.4" truncates to 0 and shows "NO" with the extra
                                        // label, while "45.9" shows "45".
                                        int assignedBalancevalue=(int) Double.parseDouble(assignedBalance);
                                        Logger.debug("  assignedBalancevalue","  assignedBalancevalue "+assignedBalancevalue);
                                        if(String.valueOf(assignedBalancevalue).equals("0")) {
                                            percentageText.setText("NO");
                                            percentageText11.setVisibility(View.VISIBLE);
                                        } else {
                                            percentageText.setText(String.valueOf(assignedBalancevalue));
                                        }

                                        progressBar.setProgress((int)percentage);
                                    }
                                });
                            }
                        };

                        Thread thread=new Thread(runnable);
                        thread.start();

                        Logger.debug("  assignedBalancevalue","  assignedBalancevalue percentageText " +percentageText);

                        promoActivityPromoType.setText("YOUR "+mPromoTitle.getString("bundle_name")+" WILL");


                        if(bundleType!=null) {
                            // Takes the first ten characters of "bundle_end_date"; a shorter
                            // string throws StringIndexOutOfBoundsException, which is not caught
                            // here.
                            bundleType.setText("EXPIRE ON :"+mPromoTitle.getString("bundle_end_date").substring(0,10));
                        }


                    }

                }


            }

        } catch (JSONException e) {
            Logger.debug("promoactivity ","promoactivity on error"+e.toString());
        }
        // Keeps this instance across configuration changes, which is what lets the
        // constructor-supplied fields survive them.
        setRetainInstance(true);
        return v;
    }



    @Override
    public void onSaveInstanceState(Bundle heldValues){
        super.onSaveInstanceState(heldValues);
    }

}
