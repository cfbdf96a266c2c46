package com.cyvivan.calling.utils;

import java.util.Calendar;

/**
 * Checks a card expiry date.
 */
public class DateValidator {

    /**
     * The month must be 1 to 12, and the month must not have ended: a card expiring in the
     * current month is still valid. A two-digit year is read as 20xx. Text that is not a number
     * is invalid.
     */
    public static boolean isValid(String month, String year) {
        int expMonth;
        int expYear;
        try {
            expMonth = Integer.parseInt(month.trim());
            expYear = Integer.parseInt(year.trim());
        } catch (Exception e) {
            return false;
        }
        if (expMonth < 1 || expMonth > 12) {
            return false;
        }
        if (expYear < 100) {
            expYear += 2000;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        if (expYear != currentYear) {
            return expYear > currentYear;
        }
        return expMonth >= currentMonth;
    }
}
