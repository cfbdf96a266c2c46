/*
 * Normalises and checks phone numbers as plain strings. The country list, taken from FlagsUtils or
 * passed in as a List<FlagModel>, holds codes with a leading "+". getCountryCode and
 * getCountryName look entries up by the digits after that "+", so the numValidation variants use
 * them as membership tests on the first two digits. A number starting with "00" is treated as
 * international and rewritten with "+", while a single leading "0" is replaced by a default code
 * taken from AppPreferences or a prefixCode argument. One overload also stores prefixCode in
 * AppPreferences.
 */
package com.cyvivan.calling.common.api;

import android.content.Context;
import android.util.Log;

import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.List;

public class NumberValidationLogic {


    /**
     * Returns the number without "+". For example, "00441234" becomes "+441234" and then "441234",
     * and a number starting with "+" just loses its sign. A number with one leading "0" gets the
     * stored country code in place of the "0". A number with no prefix gets the stored code
     * prepended, and then the first character of the joined string is dropped.
     */
    public static String ValidateNumber_by_CT_New(String phNumberWithoutCode) {

        if (phNumberWithoutCode.startsWith("00")) {
            phNumberWithoutCode = "+" + phNumberWithoutCode.substring(2);
        } else if (phNumberWithoutCode.startsWith("0")) {
            phNumberWithoutCode = (AppPreferences.instance().getCountryCode()) + phNumberWithoutCode.substring(1);
        }
        if (phNumberWithoutCode.startsWith("+")) {
            phNumberWithoutCode = phNumberWithoutCode.substring(1);
            return phNumberWithoutCode;
        } else {
            phNumberWithoutCode = (AppPreferences.instance().getCountryCode()) + phNumberWithoutCode;
            phNumberWithoutCode = phNumberWithoutCode.substring(1);
        }
        return phNumberWithoutCode;
    }

    /**
     * Returns true only for a "+" or "00" number that starts with some listed country code and has
     * at least seven characters after the sign. Which list entry matches does not change the
     * result, since only the length is checked afterwards. A number that matches no code returns
     * false after the loop.
     */
    public static boolean validateNumber_International(String phone, Context mContext) {
        if (phone.startsWith("00")) {
            phone = "+" + phone.substring(2);
        }
        if (phone.startsWith("+")) {
            List<FlagModel> countryList = FlagsUtils.getAllCountryList(mContext);
            for (int i = 0; i < countryList.size(); i++) {
                if (phone.startsWith(countryList.get(i).getCountryCode())) {
                    phone = phone.substring(1);
                    // Keeps only digits and commas, so "+44 20 79" becomes "442079", which is six
                    // characters and fails the check below.
                    phone = phone.replaceAll("[^0-9,]", "");
                    if (phone.length() >= 7) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    //@todo Check whether this function is required to use or not
    public static boolean validateNumber_International_(String phone, Context mContext) {
        // Same flow as validateNumber_International, but the length after dropping "+" counts
        // spaces and any other characters, and it must be from 8 to 18.
        Log.v("--", "" + phone);
        if (phone.startsWith("00")) {
            phone = "+" + phone.substring(2);
        }
        if (phone.startsWith("+")) {
            List<FlagModel> countryList = FlagsUtils.getAllCountryList(mContext);
            for (int i = 0; i < countryList.size(); i++) {
                if (phone.startsWith(countryList.get(i).getCountryCode())) {
                    phone = phone.substring(1);

                    if (phone.length() >= 8 && phone.length() <= 18) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    //@todo need to check whether this method is required or not
    public static String numValidation(String prefixCode, String phoneNumber) {

        // Returns "+" plus digits, using prefixCode as the default code. The prefix comparisons
        // below can only match a two-character prefixCode, since firstTwoNumber holds at most two
        // characters.
        String validNumber = "";

        if (phoneNumber.startsWith("+")) {

            phoneNumber = phoneNumber.substring(1);
        }
        Log.i("numValidation", "countryCode :" + prefixCode);
        // prefixCode is saved in AppPreferences on every call, before any branch is chosen.
        AppPreferences.instance().setCountryCodeInt(prefixCode);
        Log.i("numValidation", "number :" + phoneNumber);

        String firstTwoNumber = phoneNumber.substring(0, Math.min(phoneNumber.length(), 2));
        Log.i("numValidation", "firstTwoNumber :" + firstTwoNumber);

        String withOutFirstNumber = phoneNumber.substring(1);
        Log.i("numValidation", "withOutFirstNumber :" + withOutFirstNumber);

        String withOutFirstTwoNumber = phoneNumber.substring(2);
        Log.i("numValidation", "withOutFirstTwonumber :" + withOutFirstTwoNumber);

        // Needs at least three characters after any "+" is removed. Shorter input throws
        // StringIndexOutOfBoundsException here, because this overload has no try.
        String thirdNumber = Character.toString(phoneNumber.charAt(2));
        Log.i("numValidation", "thirdNumber :" + thirdNumber);

        String firstNumber = Character.toString(phoneNumber.charAt(0));
        Log.i("numValidation", "firstNumber :" + firstNumber);


        if (firstTwoNumber.equalsIgnoreCase(prefixCode)) {

            if (thirdNumber.equalsIgnoreCase("0")) {


                // Drops a zero right after the code: prefixCode "44" with "440207" gives "+44207".
                validNumber = "+" + removeCharAt(phoneNumber, 2);

            } else {

                validNumber = "+" + phoneNumber;
            }
        } else {

            if (firstNumber.equalsIgnoreCase("0")) {

                if (firstTwoNumber.equalsIgnoreCase("00")) {

                    String firstNumberCode = withOutFirstTwoNumber.substring(0, Math.min(withOutFirstTwoNumber.length(), 2));
                    // Reads index 2 without a length check, so "00" followed by fewer than three
                    // characters throws.
                    String thirdNum = Character.toString(withOutFirstTwoNumber.charAt(2));

                    if (firstNumberCode.equalsIgnoreCase(prefixCode)) {

                        if (thirdNum.equalsIgnoreCase("0")) {

                            validNumber = "+" + removeCharAt(withOutFirstTwoNumber, 2);

                        } else {

                            validNumber = "+" + withOutFirstTwoNumber;
                        }
                    } else {

                        validNumber = "+" + withOutFirstTwoNumber;
                    }
                } else {

                    // Local number: "0207" with prefixCode "44" becomes "+44207".
                    validNumber = "+" + prefixCode + withOutFirstNumber;
                }
            } else {

                validNumber = "+" + prefixCode + phoneNumber;
            }
        }

        return validNumber;
    }

    //@todo need to check whether this method is required or not
    public static String numValidation(List<FlagModel> flagList, String phoneNumber, String prefixCode) {

        // Works like numValidation(prefixCode, phoneNumber), but the known codes come from
        // flagList and nothing is written to preferences.
        String validNumber = "";

        String firstTwoNumber = phoneNumber.substring(0, Math.min(phoneNumber.length(), 2));
        Log.i("numValidation", "firstTwoNumber :" + firstTwoNumber);

        String withOutFirstNumber = phoneNumber.substring(1);
        Log.i("numValidation", "withOutFirstNumber :" + withOutFirstNumber);

        String withOutFirstTwoNumber = phoneNumber.substring(2);
        Log.i("numValidation", "withOutFirstTwonumber :" + withOutFirstTwoNumber);

        // Input shorter than three characters throws here, outside the try below.
        String thirdNumber = Character.toString(phoneNumber.charAt(2));
        Log.i("numValidation", "thirdNumber :" + thirdNumber);

        String firstNumber = Character.toString(phoneNumber.charAt(0));
        Log.i("numValidation", "firstNumber :" + firstNumber);


        // getCountryCode returns firstTwoNumber itself when "+" plus those two characters is
        // listed, and null otherwise, so this is a membership test. On a match the result is "+"
        // plus the number unchanged, and a zero after the code is not dropped.
        if (firstTwoNumber.equalsIgnoreCase(getCountryCode(flagList, firstTwoNumber))) {

            validNumber = "+" + phoneNumber;

        } else {

            if (firstNumber.equalsIgnoreCase("0")) {

                // Any exception in this block is printed and validNumber stays "", which is what
                // the caller receives.
                try {

                    if (firstTwoNumber.equalsIgnoreCase("00")) {

                        String firstNumberCode = withOutFirstTwoNumber.substring(0, Math.min(withOutFirstTwoNumber.length(), 2));
                        // Empty when the rest is too short, so a short number after "00" keeps its
                        // digits instead of throwing.
                        String thirdNum = withOutFirstTwoNumber.length() > 2 ? Character.toString(withOutFirstTwoNumber.charAt(2)) : "";

                        if (firstNumberCode.equalsIgnoreCase(getCountryCode(flagList, firstNumberCode))) {

                            if (thirdNum.equalsIgnoreCase("0")) {

                                validNumber = "+" + removeCharAt(withOutFirstTwoNumber, 2);

                            } else {

                                validNumber = "+" + withOutFirstTwoNumber;
                            }
                        } else {

                            validNumber = "+" + withOutFirstTwoNumber;
                        }
                    } else {

                        // No "+" is added here. The result is prefixCode exactly as passed,
                        // followed by the digits after the "0".
                        validNumber = prefixCode + withOutFirstNumber;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                validNumber = prefixCode + phoneNumber;
            }
        }

        return validNumber;
    }

    /**
     * Same branches as the previous overload, but a number whose country code is found also gets
     * "," and that country's name appended, as in "+44207,name". The unmatched "00" branch and the
     * local branches append no name, so splitting the result on "," can yield a single field.
     */
    public static String numValidation(List<FlagModel> flagList, String phoneNumber, Boolean b, String prefixCode) {

        String validNumber = "";

        String firstTwoNumber = phoneNumber.substring(0, Math.min(phoneNumber.length(), 2));
        Log.i("numValidation", "firstTwoNumber :" + firstTwoNumber);

        String withOutFirstNumber = phoneNumber.substring(1);
        Log.i("numValidation", "withOutFirstNumber :" + withOutFirstNumber);

        String withOutFirstTwoNumber = phoneNumber.substring(2);
        Log.i("numValidation", "withOutFirstTwonumber :" + withOutFirstTwoNumber);

        String thirdNumber = Character.toString(phoneNumber.charAt(2));
        Log.i("numValidation", "thirdNumber :" + thirdNumber);

        String firstNumber = Character.toString(phoneNumber.charAt(0));
        Log.i("numValidation", "firstNumber :" + firstNumber);


        if (firstTwoNumber.equalsIgnoreCase(getCountryCode(flagList, firstTwoNumber))) {

            validNumber = "+" + phoneNumber;
            validNumber = validNumber + "," + getCountryName(flagList, firstTwoNumber);

        } else {

            if (firstNumber.equalsIgnoreCase("0")) {

                try {

                    if (firstTwoNumber.equalsIgnoreCase("00")) {

                        String firstNumberCode = withOutFirstTwoNumber.substring(0, Math.min(withOutFirstTwoNumber.length(), 2));
                        String thirdNum = withOutFirstTwoNumber.length() > 2 ? Character.toString(withOutFirstTwoNumber.charAt(2)) : "";

                        if (firstNumberCode.equalsIgnoreCase(getCountryCode(flagList, firstNumberCode))) {

                            if (thirdNum.equalsIgnoreCase("0")) {

                                validNumber = "+" + removeCharAt(withOutFirstTwoNumber, 2) + "," + getCountryName(flagList, firstNumberCode);

                            } else {

                                validNumber = "+" + withOutFirstTwoNumber + "," + getCountryName(flagList, firstNumberCode);
                            }
                        } else {

                            validNumber = "+" + withOutFirstTwoNumber;
                        }
                    } else {

                        validNumber = prefixCode + withOutFirstNumber;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                validNumber = prefixCode + phoneNumber;
            }
        }

        return validNumber;
    }

    /**
     * pos must lie inside the string. removeCharAt("440207", 2) returns "44207", and a pos at or
     * past the end throws.
     */
    public static String removeCharAt(String s, int pos) {
        return s.substring(0, pos) + s.substring(pos + 1);
    }

    /**
     * Searches the list in order for the first entry whose code equals "+" plus the argument. It
     * returns that code minus its first character, which equals the argument, or null when nothing
     * matches. Callers compare the result with equalsIgnoreCase, which gives false against null.
     */
    public static String getCountryCode(List<FlagModel> flagList, String empickList1) {

        int index = -1;
        for (int i = 0; i < flagList.size(); i++) {
            if (flagList.get(i).getCountryCode().toString().equals("+" + empickList1)) {
                index = i;
                break;
            }
        }
        if (index != -1) {

            return flagList.get(index).getCountryCode().substring(1);

        } else {
            return null;
        }
    }

    /**
     * Uses the same search as getCountryCode but returns the matched entry's name, or null.
     */
    public static String getCountryName(List<FlagModel> flagList, String empickList1) {

        int index = -1;
        for (int i = 0; i < flagList.size(); i++) {
            if (flagList.get(i).getCountryCode().toString().equals("+" + empickList1)) {
                index = i;
                break;
            }
        }
        if (index != -1) {

            return flagList.get(index).getCountryName();

        } else {
            return null;
        }
    }

    /* Normalises a number without applying a default country code: numbers starting with a known
     * country code or "00" get a "+" prefix, a single leading "0" is dropped, others are returned unchanged. */
    public static String numValidation_wo_dft_country(List<FlagModel> flagList, String phoneNumber) {

        String validNumber = "";

        String firstTwoNumber = phoneNumber.substring(0, Math.min(phoneNumber.length(), 2));
        Log.i("numValidation", "firstTwoNumber :" + firstTwoNumber);

        String withOutFirstNumber = phoneNumber.substring(1);
        Log.i("numValidation", "withOutFirstNumber :" + withOutFirstNumber);

        String withOutFirstTwoNumber = phoneNumber.substring(2);
        Log.i("numValidation", "withOutFirstTwonumber :" + withOutFirstTwoNumber);

        // Input shorter than three characters throws here, before the try.
        String thirdNumber = Character.toString(phoneNumber.charAt(2));
        Log.i("numValidation", "thirdNumber :" + thirdNumber);

        String firstNumber = Character.toString(phoneNumber.charAt(0));
        Log.i("numValidation", "firstNumber :" + firstNumber);


        if (firstTwoNumber.equalsIgnoreCase(getCountryCode(flagList, firstTwoNumber))) {

            // With "+44" listed, "440207" loses its third character and becomes "+44207".
            if (thirdNumber.equalsIgnoreCase("0")) {

                validNumber = "+" + removeCharAt(phoneNumber, 2);

            } else {

                validNumber = "+" + phoneNumber;
            }
        } else {

            if (firstNumber.equalsIgnoreCase("0")) {

                try {

                    if (firstTwoNumber.equalsIgnoreCase("00")) {

                        String firstNumberCode = withOutFirstTwoNumber.substring(0, Math.min(withOutFirstTwoNumber.length(), 2));
                        String thirdNum = withOutFirstTwoNumber.length() > 2 ? Character.toString(withOutFirstTwoNumber.charAt(2)) : "";

                        if (firstNumberCode.equalsIgnoreCase(getCountryCode(flagList, firstNumberCode))) {

                            if (thirdNum.equalsIgnoreCase("0")) {

                                validNumber = "+" + removeCharAt(withOutFirstTwoNumber, 2);

                            } else {

                                validNumber = "+" + withOutFirstTwoNumber;
                            }
                        } else {

                            validNumber = "+" + withOutFirstTwoNumber;
                        }
                    } else {

                        // A local number keeps no prefix: "0207" becomes "207".
                        validNumber = withOutFirstNumber;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                validNumber = phoneNumber;
            }
        }
        return validNumber;
    }
}
