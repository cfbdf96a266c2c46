/*
 * A plain holder for one country's row in the RATES table: its code, name, phone code, and mobile,
 * fixed and SMS rates. Every value is kept as an unparsed string.
 */
package com.cyvivan.calling.data;

public class CountryRates {

    private String mCountryCode;
    private String mCountryName;
    private String mPhoneCode;
    private String mMobileRate;
    private String mFixedRate;
    private String mSmsRate;

    /**
     * The constructor takes the mobile rate before the fixed rate. The RATES table stores
     * fixed_rate before mobile_rate, so callers must map the columns by name or position with
     * care.
     */
    public CountryRates(String mCountryCode, String mCountryName, String mPhoneCode,String mMobileRate,String mFixedRate,String mSmsRate) {
        this.mCountryCode = mCountryCode;
        this.mCountryName = mCountryName;
        this.mPhoneCode = mPhoneCode;
        this.mMobileRate = mMobileRate;
        this.mFixedRate = mFixedRate;
        this.mSmsRate = mSmsRate;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public String getmPhoneCode() {
        return mPhoneCode;
    }

    public String getmMobileRate() {
        return mMobileRate;
    }

    public String getmFixedRate() {
        return mFixedRate;
    }

    public String getmSmsRate() {
        return mSmsRate;
    }
}
