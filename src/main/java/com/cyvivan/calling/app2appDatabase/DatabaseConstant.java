/*
 * Holds the table names, column names, SQL type fragments and position numbers used by the
 * app-to-app database code, along with two helpers that convert between Date and one fixed text
 * form. VectoneContentProvider reads the table-name constants to decide which table a URI refers
 * to. Each type fragment begins with a space, so it can be appended directly after a column name
 * when building table definitions. Both date helpers use the pattern "yyyy-MM-dd HH:mm:ss" in the
 * default locale, so a string made by getDateTime parses back with StringToDate.
 */
package com.cyvivan.calling.app2appDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseConstant {

    /**
     * SPACE and COMMA are separators for joining SQL pieces; COMMA already carries its trailing
     * space, so "a" + COMMA + "b" gives "a, b".
     */
    public static final String SPACE = " ";
    public static final String COMMA = ", ";
    /**
     * The leading space in each fragment lets it follow a column name directly; for example
     * T2_M_UID + INTEGER + PRIMARYKEY + AUTOINCREMENT gives "_id integer primary key
     * autoincrement".
     */
    public static final String INTEGER = " integer";
    public static final String AUTOINCREMENT = " autoincrement";
    public static final String PRIMARYKEY = " primary key";
    public static final String TEXT = " text";
    public static final String DATETIME = " DATETIME";

    /**
     * T2_MESSAGES is a compile-time constant, so this qualified forward reference is resolved
     * during compilation and the string is "select * from Messages", not "select * from null".
     */
    public static final String SELECT_MESSAGE = "select * from " + DatabaseConstant.T2_MESSAGES;
    /**
     * Ends in " where ", so a caller appends only the condition, e.g. SELECT_MESSAGE_COND +
     * T2_M_TO + " = ?".
     */
    public static final String SELECT_MESSAGE_COND = "select * from " + DatabaseConstant.T2_MESSAGES + " where ";
    public static final String SYNC_TABLE_NAME = "Sync";
    /**
     * Several tables use the same "_id" column name (Sync, SIPContacts, FavContacts, HideMessage
     * and Messages); each constant names the column only within its own table.
     */
    public static final String SYNC_ID = "_id";
    public static final String SYNC_LASTUPDATE = "_lastupdate";
    public static final String SIP_TABLE_NAME = "SIPContacts";
    public static final String SIP_AUTO_ID = "_id";
    public static final String SIP_CONTACT_NUMBER = "_number";
    public static final String SIP_CONTACT_SIP_ID = "_number_sip_id";
    public static final String SIP_CONACT_ID = "_contact_id";
    public static final String SIP_CONTACT_VALIDNUMBER = "_valid_number";
    public static final String FAV_TABLE_NAME = "FavContacts";
    public static final String FAV_CONACT_ID = "_id";
    public static final String FAV_CONTACT_NUMBER = "_number";
    public static final String HIDEMESSAGE_TABLE_NAME = "HideMessage";
    public static final String HIDEMESSAGE_HIDEMSG_ID = "_id";
    public static final String HIDEMESSAGE_STATUS = "_hidestatus";
    public static final String CONTACT_ID = "_contactid";
    public static final String SUBJECT_ID = "_subjectid";

    public static final String OFFLINE_TABLE_NAME = "Offlinetable";
    public static final String OFFLINE_SIP_ID = "offline_id";
    public static final String OFFLINE_MSG_COUNT = "offline_count";

    public static final String T2_MESSAGES = "Messages";
    public static final String T2_M_UID = "_id";
    public static final String T2_M_FROM = "_from";
    public static final String T2_M_TO = "_to";
    public static final String T2_M_FROMID = "_from_id";
    public static final String T2_M_TOID = "_to_id";
    public static final String T2_M_DATE = "_created_at";
    public static final String T2_M_MESSAGE = "_message";
    /**
     * The T2_M_H_ names have the same values as T2_M_TO, T2_M_TOID, T2_M_DATE and T2_M_MESSAGE, so
     * both sets name the same Messages columns.
     */
    public static final String T2_M_H_TO = "_to";
    public static final String T2_M_H_TO_ID = "_to_id";
    public static final String T2_M_H_DATE = "_created_at";
    public static final String T2_M_H_MESSAGE = "_message";
    public static final String T2_M_PATH = "_localpath";
    public static final String T2_M_IMAGEPATH = "_imagelocalpath";
    public static final String T2_M_AUDIOPATH = "_audiopath";
    public static final String T2_M_MAPPATH = "_mappath";
    public static final String T2_M_TAG = "_tag";
    public static final String T2_M_RECEIPT_ID = "_receiptid";
    public static final String T2_M_STATUS = "_status";
    public static final String T2_M_DELIVERISTATUS = "_deliveristatus";
    public static final String T2_M_REDSTATUS = "_redstatus";
    public static final String T2_M_READSTATUS_SEND = "_redstatusSend";
    public static final String T2_M_MODE = "_mode";
    public static final String T2_M_FLAGID = "_flag_id";
    public static final String T2_M_TITLE = "_messagetitle";
    /**
     * Fixed position numbers for Messages fields: 0 through 18 run without gaps, then
     * T2_MP_REDSTATUS_SEND is 20, so no constant in this set takes 19.
     */
    public static final int T2_MP_UID = 0;
    public static final int T2_MP_FROMID = 1;
    public static final int T2_MP_TOID = 2;
    public static final int T2_MP_FROM = 3;
    public static final int T2_MP_TO = 4;
    public static final int T2_MP_DATE = 5;
    public static final int T2_MP_MESSAGE = 6;
    public static final int T2_MP_PATH = 7;
    public static final int T2_MP_IMAGEPATH = 8;
    public static final int T2_MP_AUDIOPATH = 9;
    public static final int T2_MP_MAPPATH = 10;
    public static final int T2_MP_TAG = 11;
    public static final int T2_MP_STATUS = 12;
    public static final int T2_MP_DELIVERISTATUS = 13;
    public static final int T2_MP_REDSTATUS = 14;
    public static final int T2_MP_MODE = 15;
    public static final int T2_MP_FLAGID = 16;
    public static final int T2_MP_HIDEMSGSTATUS = 17;
    public static final int T2_MP_TITLE = 18;
    public static final int T2_MP_REDSTATUS_SEND = 20;

    /**
     * A separate position set numbered 0 to 6; its numbers overlap the T2_MP_ set, so a position
     * only has meaning within the set it belongs to.
     */
    public static final int T2_M_HP_UID = 0;
    public static final int T2_M_HP_TO = 1;
    public static final int T2_M_HP_TO_ID = 2;
    public static final int T2_M_HP_HIDESTATUS = 3;
    public static final int T2_M_HP_MESSAGE = 4;
    public static final int T2_M_HP_DATE = 5;
    public static final int T2_M_HP_CONTACTID = 6;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text into a Date in the default time zone. On a ParseException
     * it prints the stack trace and returns null, so callers must check for null. A null argument
     * makes parse throw NullPointerException, which is not caught here.
     */
    public static Date StringToDate(String dob) {

        Date dateToReturn = null;
        // A new formatter is built on every call because SimpleDateFormat holds mutable state and
        // is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            // parse reads from the start of the string and can leave trailing text unread, so a
            // value with extra characters after the seconds still parses.
            dateToReturn = (Date) dateFormat.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Uses the same pattern as StringToDate, so the result reads back there. Anything below whole
     * seconds is dropped, because the pattern has no field for it.
     */
    public static String getDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }
}
