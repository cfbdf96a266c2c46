/*
 * Mutable holder for an international top-up product: its id and title plus the base and
 * destination country ids, all kept as strings and exposed through plain getters and setters with
 * no checks, so any field stays null until set.
 */
package com.cyvivan.calling.common.api.model;

public class IntnlTopup {

    private String mProductId;
    private String mProductTitle;
    private String mBaseCountryId;


    private String mDestCountryId;
    public String getmProductId() {
        return mProductId;
    }

    public void setmProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getmProductTitle() {
        return mProductTitle;
    }

    public void setmProductTitle(String mProductTitle) {
        this.mProductTitle = mProductTitle;
    }

    public String getmBaseCountryId() {
        return mBaseCountryId;
    }

    public void setmBaseCountryId(String mBaseCountryId) {
        this.mBaseCountryId = mBaseCountryId;
    }

    public String getmDestCountryId() {
        return mDestCountryId;
    }

    public void setmDestCountryId(String mDestCountryId) {
        this.mDestCountryId = mDestCountryId;
    }
}
