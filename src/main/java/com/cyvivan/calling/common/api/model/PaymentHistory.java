/*
 * Mutable record of one top-up payment: mode, date and amount as strings, plus an integer error
 * code and message, each with a plain getter and setter.
 */
package com.cyvivan.calling.common.api.model;

public class PaymentHistory {
    public String getmTopUpMode() {
        return mTopUpMode;
    }

    public void setmTopUpMode(String mTopUpMode) {
        this.mTopUpMode = mTopUpMode;
    }

    private String mTopUpMode;
    private String mTopUpDate;
    private String mTopUpAmount;

    public String getmTopUpDate() {
        return mTopUpDate;
    }

    public void setmTopUpDate(String mTopUpDate) {
        this.mTopUpDate = mTopUpDate;
    }

    public String getmTopUpAmount() {
        return mTopUpAmount;
    }

    public void setmTopUpAmount(String mTopUpAmount) {
        this.mTopUpAmount = mTopUpAmount;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public String getmErrorMsg() {
        return mErrorMsg;
    }

    public void setmErrorMsg(String mErrorMsg) {
        this.mErrorMsg = mErrorMsg;
    }

    /**
     * Defaults to 0 until set; the date and amount stay raw strings, so no parsing or validation
     * happens here.
     */
    private int mErrorCode;

    private String mErrorMsg;
}
