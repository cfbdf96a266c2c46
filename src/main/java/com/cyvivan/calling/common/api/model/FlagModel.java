/*
 * Holds one country's name, code strings, integer flag value and either an integer key or a
 * language, set once by one of two constructors and read only through getters. Two getters derive
 * display text instead of returning a stored field as is.
 */
package com.cyvivan.calling.common.api.model;

import java.io.Serializable;

public class FlagModel
        implements Serializable {
    private static final long serialVersionUID = -2163051469891804394L;
    private String CountryCodeDigit = null;
    private String CountryName;
    private String CountryName_Code;
    private String CountryCode;
    private int CountryFlag;
    /**
     * Stays 0 when the language constructor is used, so getCountryName_with_key then always
     * returns the fallback text.
     */
    private int CountryKey;
    private String CountryLanguage;

    /**
     * Sets the key but leaves CountryLanguage null; the other constructor does the reverse and
     * leaves the key at 0.
     */
    public FlagModel(String countryName, String countryName_Code, String countryCode,
                     int countryFlag, String countryCodeDigit, int countryKey) {
        this.CountryName = countryName;
        this.CountryName_Code = countryName_Code;
        this.CountryCode = countryCode;
        this.CountryFlag = countryFlag;
        this.CountryCodeDigit = countryCodeDigit;
        this.CountryKey = countryKey;
    }

    public FlagModel(String countryName, String countryName_Code, String countryCode,
                     int countryFlag, String countryCodeDigit,String countryLanguage) {
        this.CountryName = countryName;
        this.CountryName_Code = countryName_Code;
        this.CountryCode = countryCode;
        this.CountryFlag = countryFlag;
        this.CountryCodeDigit = countryCodeDigit;
        this.CountryLanguage=countryLanguage;
    }

    public int getCountryKey() {
        return this.CountryKey;
    }

    public String getCountryName() {
        return this.CountryName;
    }

    /**
     * Only key 1 shows the real name; any other value, such as 0 or 2, maps to the fixed fallback
     * label.
     */
    public String getCountryName_with_key() {
        if (getCountryKey() == 1) {
            return getCountryName();
        }
        return "Rest of the World";
    }

    /**
     * Built from name and code on each call, so name "India" with code "91" gives "India (91)"; a
     * null part prints as "null".
     */
    public String getCountryName_Code() {
        return getCountryName() + " (" + getCountryCode() + ")";
    }

    public String getCountryCode() {
        return this.CountryCode;
    }

    public int getCountryFlag() {
        return this.CountryFlag;
    }

    public String getCountryCodeDigit() {
        return this.CountryCodeDigit;
    }
    public String getCountryLanguage() {
        return CountryLanguage;
    }
}
