/*
 * Holds the table and column names, cursor column positions and SQL type fragments that the
 * database callers share, plus two helpers converting between Date and the yyyy-MM-dd HH:mm:ss
 * text stored in date columns. DataBaseHelper builds its selections from these names and reads
 * message cursors by positions that match the T2_MP_* values.
 */
package com.cyvivan.calling.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DatabaseConstant
 */

public class DatabaseConstant {

    /**
     * Column names of the Messages table follow.
     */
    public static final String T2_MESSAGES = "Messages";
    /**
     * The same _id string names the key in the Messages, HideMessage, favourites, Sync and SIP
     * tables.
     */
    public static final String T2_M_UID = "_id";
    public static final String T2_M_FROM = "_from";
    public static final String T2_M_FROMID = "_from_id";
    public static final String T2_M_TO = "_to";
    public static final String T2_M_TOID = "_to_id";
    public static final String T2_M_MESSAGE = "_message";
    public static final String T2_M_DATE = "_created_at";
    public static final String T2_M_STATUS = "_status";
    public static final String T2_M_MODE = "_mode";
    public static final String T2_M_PATH = "_localpath";
    public static final String T2_M_IMAGEPATH = "_imagelocalpath";
    public static final String T2_M_TAG = "_tag";
    public static final String T2_M_AUDIOPATH = "_audiopath";
    public static final String T2_M_MAPPATH = "_mappath";
    public static final String T2_M_REDSTATUS = "_redstatus";
    public static final String T2_M_DELIVERISTATUS = "_deliveristatus";
    public static final String T2_M_TITLE = "_messagetitle";
    public static final String T2_M_RECEIPT_ID = "_receiptid";
    public static final String T2_M_READSTATUS_SEND = "_redstatusSend";
    public static final String T2_M_FLAGID = "_flag_id";
    public static final String SUBJECT_ID = "_subjectid";

    /*
     * Hide Message Table
     */

    public static final String HIDEMESSAGE_TABLE_NAME = "HideMessage";
    /**
     * HideMessage column names; T2_M_H_TO and the others below use the same strings as the message
     * columns, so T2_M_TO selections also work on this table.
     */
    public static final String HIDEMESSAGE_HIDEMSG_ID = "_id";
    public static final String HIDEMESSAGE_STATUS = "_hidestatus";
    public static final String CONTACT_ID = "_contactid";
    public static final String T2_M_H_TO = "_to";
    public static final String T2_M_H_TO_ID = "_to_id";
    public static final String T2_M_H_MESSAGE = "_message";
    public static final String T2_M_H_DATE = "_created_at";

    /**
     * Column positions in a HideMessage row; GetChatListWithNumber reads positions 0 and 1.
     */
    public static final int T2_M_HP_UID = 0;
    public static final int T2_M_HP_TO = 1;     //number
    public static final int T2_M_HP_TO_ID = 2;  //id
    public static final int T2_M_HP_HIDESTATUS = 3;
    public static final int T2_M_HP_MESSAGE = 4;
    public static final int T2_M_HP_DATE = 5;
    public static final int T2_M_HP_CONTACTID = 6;

    /*
     * Message Table Columns
     */

    public static final int T2_MP_UID = 0;
    /**
     * Positions of Messages columns in a cursor from a null projection; no constant names index
     * 19, and the read-status-sent flag sits at 20.
     */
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

    /*
     * Favourites Table
     */
    public static final String FAV_TABLE_NAME = "FavContacts";
    /**
     * InsertFavContacts stores its fav argument in this _id column.
     */
    public static final String FAV_CONACT_ID = "_id";
    public static final String FAV_CONTACT_NUMBER = "_number";
    /*
     * Rates Table
     */
    public static final String RATES_TABLE_NAME = "RATES";
    /**
     * Column names of the rates table.
     */
    public static final String PHONE_CODE = "phone_code";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_NAME = "country_name";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String FIXED_RATE = "fixed_rate";
    public static final String MOBILE_RATE = "mobile_rate";
    public static final String SMS_RATE = "sms_rate";

    /*
     * Offline Message Table
     */

    public static final String OFFLINE_TABLE_NAME = "Offlinetable";
    /**
     * Column names of the offline table.
     */
    public static final String OFFLINE_MSG_COUNT = "offline_count";
    public static final String OFFLINE_SIP_ID = "offline_id";
    /*
     * Caller Id Status Table
     */

    public static final String CALLER_ID_STATUS_TABLE = "caller_id_status";

    /*
     * Sync Table
     */
    public static final String SYNC_ID = "_id";
    /**
     * The Sync table holds the row with id 6 written by InsertOrUpdateSyncUpdate.
     */
    public static final String SYNC_TABLE_NAME = "Sync";
    public static final String SYNC_LASTUPDATE = "_lastupdate";

    /**
     * DataBaseHelper looks up SIP contacts by _valid_number and _number_sip_id.
     */
    public static final String SIP_TABLE_NAME = "SIPContacts";
    public static final String SIP_AUTO_ID = "_id";
    public static final String SIP_CONACT_ID = "_contact_id";
    public static final String SIP_CONTACT_NUMBER = "_number";
    public static final String SIP_CONTACT_VALIDNUMBER = "_valid_number";
    public static final String SIP_CONTACT_SIP_ID = "_number_sip_id";
    /*
     * Table Constants
     */
    public static final String PRIMARYKEY = " primary key";
    /**
     * Fragments carry a leading space so they can be joined directly, e.g. _id + INTEGER +
     * PRIMARYKEY + AUTOINCREMENT gives "_id integer primary key autoincrement".
     */
    public static final String AUTOINCREMENT = " autoincrement";
    public static final String SPACE = " ";
    public static final String COMMA = ", ";
    public static final String INTEGER = " integer";
    public static final String TEXT = " text";
    public static final String DATETIME = " DATETIME";

    /**
     * SELECT_MESSAGE_COND ends in "where " so a condition can be appended.
     */
    public static final String SELECT_MESSAGE = "select * from " + T2_MESSAGES;
    public static final String SELECT_MESSAGE_COND = "select * from " + T2_MESSAGES + " where ";

    // Parses dates in yyyy-MM-dd HH:mm:ss format
    public static Date StringToDate(String s) {
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
        // between threads.
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            // Text not matching the pattern throws ParseException, which is printed, and null is
            // returned.
            return format.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDateTime(Date date) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Output drops milliseconds, so a value round-tripped through StringToDate keeps only
        // whole seconds; a null date throws here.
        return (format.format(date));
    }
}
