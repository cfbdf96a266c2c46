/*
 * Describes one offer as six display strings: a name, a short text and two header/text pairs. The
 * constructor fills all six at once, and each field can later be replaced through its setter
 * without checks, so null or empty values pass through unchanged.
 */
package com.cyvivan.calling.common.api.model;

public class OffersModelList {
    /**
     * Fields are package-private, so code in the same package can read or change them without the
     * accessors.
     */
    String offerName;
    String offerSmallText;
    String offerHeader1;
    String offerHeader1Text;
    String offerHeader2;
    String offerHeader2Text;

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public String getOfferSmallText() {
        return offerSmallText;
    }

    public void setOfferSmallText(String offerSmallText) {
        this.offerSmallText = offerSmallText;
    }

    public String getOfferHeader1() {
        return offerHeader1;
    }

    public void setOfferHeader1(String offerHeader1) {
        this.offerHeader1 = offerHeader1;
    }

    public String getOfferHeader1Text() {
        return offerHeader1Text;
    }

    public void setOfferHeader1Text(String offerHeader1Text) {
        this.offerHeader1Text = offerHeader1Text;
    }

    public String getOfferHeader2() {
        return offerHeader2;
    }

    public void setOfferHeader2(String offerHeader2) {
        this.offerHeader2 = offerHeader2;
    }

    public String getOfferHeader2Text() {
        return offerHeader2Text;
    }

    public void setOfferHeader2Text(String offerHeader2Text) {
        this.offerHeader2Text = offerHeader2Text;
    }

    /**
     * Takes the six values in the same order as the fields: name, small text, then header1, its
     * text, header2, its text.
     */
    public OffersModelList(String offerName, String offerSmallText, String offerHeader1, String offerHeader1Text, String offerHeader2, String offerHeader2Text) {
        this.offerName = offerName;
        this.offerSmallText = offerSmallText;
        this.offerHeader1 = offerHeader1;
        this.offerHeader1Text = offerHeader1Text;
        this.offerHeader2 = offerHeader2;
        this.offerHeader2Text = offerHeader2Text;
    }
}
