/*
 * Holds the database name and version, the table and column names, and the SQL used by the helper
 * and RecentCallDatabase. Both classes implement this interface so they can use the constants
 * unqualified.
 */
package com.cyvivan.calling.RecentCallLogs;

public interface RecentConstants {
    String DATABASE_NAME = "RecentCall";
    /**
     * Raising this value triggers onUpgrade, whose only branch handles versions below 3.
     */
    int DATABASE_VERSION = 3;
    String RECENT_TABLE = "RecentCallsList";
    String RECENT_TABLE_DETAIL = "RecentCallsDetailsList";
    String KEY_ID = "uid";
    String KEY__ID = "_id";
    String KEY_NAME = "name";
    String KEY_CONTACT_NUMBER = "number";
    String KEY_CONTACT_ID = "contact_id";
    String KEY_CONTACT_ISCHILLI = "contact_ischilli";
    String KEY_SIP_ID = "sipId";
    String KEY_NETWORK_TYPE = "call_network_type";
    String KEY_CALLTYPE = "callType";
    String KEY_CALLMODE = "callMode";
    String KEY_DATE_TIME = "dateTime";
    String KEY_DURATION = "duration";
    String KEY_COUNT = "count";

    /**
     * With SELECT * and GROUP BY, SQLite takes the non-grouped columns from one row of each group.
     * AddCallLog keeps a single summary row per number, so each group holds one row.
     */
    String SELECT_ALL_USERS = "SELECT  * FROM RecentCallsList group by number order by dateTime DESC ";

    String SELECT_ALL_USERS_DETAIL = "SELECT  * FROM RecentCallsDetailsList order by dateTime DESC ";
    String SELECT_ONLINE_USERS = "SELECT count(*) as Count FROM RecentCallsList where IsLogin='1' and unique_id NOT IN ('%$')";


    /**
     * Readers index columns by position, so this order is part of the contract: count is column 10
     * and call_network_type is 11. The default fills _id with the insert time.
     */
    String CREATE_TABLE_RECENT_CALLS = "create table RecentCallsList("
            + "uid integer primary key autoincrement,name text,number text,contact_id text,"
            + "contact_ischilli text"
            + ",sipId text,callType text,"
            + "callMode text not null,dateTime text,duration text"
            + ",count text,call_network_type text"
            + ",_id DATETIME DEFAULT CURRENT_TIMESTAMP "+" );";

    String CREATE_TABLE_RECENT_DETAIL_CALLS = "create table RecentCallsDetailsList("
            + "uid integer primary key autoincrement,name text,number text,contact_id text,"
            + "contact_ischilli text"
            + ",sipId text,callType text,"
            + "callMode text not null,dateTime text,duration text,"
            + "call_network_type text"
            +" ,_id DATETIME DEFAULT CURRENT_TIMESTAMP "+" );";

    String ALTER_RECENT_TABLE_DETAILS = "ALTER TABLE RecentCallsDetailsList ADD call_network_type text ";
    String ALTER_RECENT_TABLE= "ALTER TABLE RecentCallsList ADD call_network_type text ";
    /**
     * SQLite's ALTER TABLE ADD COLUMN rejects a CURRENT_TIMESTAMP default, so upgraded tables add
     * _id without one and existing rows get null there.
     */
    String ALTER_RECENT_TABLE_DETAILS1 = "ALTER TABLE RecentCallsDetailsList ADD _id DATETIME ";
    String ALTER_RECENT_TABLE1 = "ALTER TABLE RecentCallsList ADD _id DATETIME  ";



}
