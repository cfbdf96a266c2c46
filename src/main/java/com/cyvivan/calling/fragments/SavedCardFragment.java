/*
 * Renders one saved payment card from a JSON string passed in the arguments under
 * "cardDetailsObj". onCreateView parses that string and splits both the card digits and the expiry
 * field into two display parts. It then fills in the holder name and picks a card brand image
 * through getCardImage. JSON errors are printed and leave the views partly filled.
 */
package com.cyvivan.calling.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvivan.calling.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SavedCardFragment extends Fragment {
    private JSONObject mCardDetailsObj;

    public SavedCardFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable
                             ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.saved_card_item,container,false);
        // The arguments must hold "cardDetailsObj"; nothing else is read from them.
        Bundle args=getArguments();
        try {
            mCardDetailsObj = new JSONObject(args.getString("cardDetailsObj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView no1= (TextView) rootView.findViewById(R.id.card_no_part1);
        TextView no2= (TextView) rootView.findViewById(R.id.card_no_part2);
        TextView expiry= (TextView) rootView.findViewById(R.id.card_expiry_date);
        TextView cardHolder= (TextView) rootView.findViewById(R.id.card_holder_name);
        ImageView cardType= (ImageView) rootView.findViewById(R.id.card_type);
        try {
            String cardNo=mCardDetailsObj.getString("Last6digitsCC");
            // The digits are split after the second character. For example, "123456" gives "12",
            // which is appended to the first view's existing layout text, and "3456" in the second
            // view.
            String cardNo1=cardNo.substring(0,2);
            String cardNo2=cardNo.substring(2);
            no1.setText(String.format("%s%s", no1.getText().toString().trim(), cardNo1));
            no2.setText(cardNo2);
            String exp=mCardDetailsObj.getString("expirydate");
            // The first four characters are labelled month and the rest year, and the rest is
            // shown first, so "202512" becomes "12/2025".
            String month=exp.substring(0,4);
            String year=exp.substring(4);
            expiry.setText(year+"/"+month);
            cardHolder.setText(mCardDetailsObj.getString("card_holder_name"));
            cardType.setImageResource(getCardImage(mCardDetailsObj.getString("card_type")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);

        return rootView;
    }

    /**
     * Get card image.
     * @param cardType card type name
     * @return drawable resource for the card type
     */
    private int getCardImage(String cardType) {
        // Matching is exact and case-sensitive. Visa, MC, Diners, Discover and JCB have their own
        // drawables, and every other name, including AMEX, Laser and Switch, falls back to the
        // shared "others" image.
        switch (cardType) {
            case "Visa":
                return R.drawable.visa;
            case "MC":
                return R.drawable.master;
            case "AMEX":
                return R.drawable.others;
            case "Laser":
                return R.drawable.others;
            case "Diners":
                return R.drawable.diners_club;
            case "Switch":
                return R.drawable.others;
            case "Discover":
                return R.drawable.discover;
            case "JCB":
                return R.drawable.jcb;
            default:
                return R.drawable.others;
        }
    }
}
