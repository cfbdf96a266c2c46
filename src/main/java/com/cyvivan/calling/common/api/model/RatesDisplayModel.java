/*
 * Pairs a rate label with its value text, both set by the constructor and replaceable later.
 */
package com.cyvivan.calling.common.api.model;

public class RatesDisplayModel {
    public String getRateDisplay() {
        return rateDisplay;
    }

    public void setRateDisplay(String rateDisplay) {
        this.rateDisplay = rateDisplay;
    }

    /**
     * Reads valueDisplay; this accessor pair is named getValue/setValue rather than after the
     * field.
     */
    public String getValue() {
        return valueDisplay;
    }

    public void setValue(String valueDisplay) {
        this.valueDisplay = valueDisplay;
    }

    String rateDisplay;
    String valueDisplay;
    public RatesDisplayModel(String rateDisplay,String valueDisplay){
      this.rateDisplay=rateDisplay;
      this.valueDisplay=valueDisplay;
    }

}
