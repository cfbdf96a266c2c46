package com.cyvivan.calling.common.api;

import android.content.Context;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.model.FlagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Country list and flag lookups built from the R.array.country resource.
 */
public class FlagsUtils {
    private static final String TAG = FlagsUtils.class.getSimpleName();

    /**
     * Each R.array.country entry reads "ISO:Name:(+code):language", for example
     * "GB:United Kingdom:(+44):en". The parentheses around the dialling code are dropped, so
     * getCountryCode() gives "+44" and getCountryCodeDigit() gives "GB". Entries with fewer than
     * three fields are skipped; a missing language is left null. The list keeps the resource order
     * and is built new on every call, so a caller may change it freely.
     */
    public static List<FlagModel> getAllCountryList(Context context) {
        List<FlagModel> flagList = new ArrayList<>();
        String[] countryStringArray = context.getResources().getStringArray(R.array.country);
        for (String entry : countryStringArray) {
            String[] valueArray = entry.split(":");
            if (valueArray.length < 3 || valueArray[2].length() < 2) {
                Logger.debug(TAG, "country entry skipped: " + entry);
                continue;
            }
            String code = valueArray[2].substring(1, valueArray[2].length() - 1);
            String language = valueArray.length > 3 ? valueArray[3] : null;
            flagList.add(new FlagModel(
                    valueArray[1],
                    null,
                    code,
                    GetCountryFlag_(context, valueArray[0]),
                    valueArray[0],
                    language));
        }
        return flagList;
    }

    /**
     * The flag drawable is named after the lower-cased ISO code, so "GB" gives R.drawable.gb.
     * A name that is a Java keyword can't be an R field, so "IN" falls back to R.drawable.in_.
     * Returns 0 when there is no such drawable; setImageResource(0) then shows nothing.
     */
    public static int GetCountryFlag_(Context context, String isoCode) {
        if (isoCode == null || isoCode.trim().length() == 0) {
            return 0;
        }
        String name = isoCode.trim().toLowerCase();
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId != 0 ? resId
                : context.getResources().getIdentifier(name + "_", "drawable", context.getPackageName());
    }

    /**
     * Position in getAllCountryList of the first country whose dialling code equals countryCode
     * exactly (for example "+44"), or -1 when none does.
     */
    public static int getArrayIndex(Context context, String countryCode) {
        List<FlagModel> countryList = getAllCountryList(context);
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCountryCode().equals(countryCode)) {
                return i;
            }
        }
        return -1;
    }
}
