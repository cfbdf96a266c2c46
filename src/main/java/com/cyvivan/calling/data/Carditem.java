/*
 * An immutable holder for the details of one card: number, holder name, type and expiry, plus two
 * colour ints and an animation interpolator.
 */
package com.cyvivan.calling.data;

import android.animation.TimeInterpolator;

public class Carditem {
    public final String card_no,card_holder_name;
    public final int colorId1,colorId2;
    public final TimeInterpolator interpolator;
    public final String card_type,exp_month,exp_year;

    /**
     * The parameter order differs from the field order. The strings come first (number, holder,
     * type, expiry month, expiry year), then both colours, then the interpolator.
     */
    public Carditem(String strCardNo, String strCardHolder, String strCardType, String strExpMonth, String strExpYear,
                    int colorId1, int colorId2,
                    TimeInterpolator interpolator){
        this.card_no = strCardNo;
        this.card_holder_name = strCardHolder;
        this.card_type = strCardType;
        this.colorId1 = colorId1;
        this.colorId2 = colorId2;
        this.exp_month = strExpMonth;
        this.exp_year = strExpYear;
        this.interpolator = interpolator;
    }

}
