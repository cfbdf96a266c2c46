/*
 * Records and reads recent calls in two SQLite tables through RecentCallDbHelpher: a detail table
 * with one row per call, and a summary table with one row per number that carries a call count.
 * Each database method opens the shared connection with OpenCon, does its work, and closes it with
 * CloseCon before returning, also on its error path. The one exception is GetCallDetails when it
 * hands back a live cursor. AddCallLog writes to both tables. The readers map cursor columns by
 * position into RecentModel objects. The delete methods clear both tables, either for one number
 * or entirely.
 */
package com.cyvivan.calling.RecentCallLogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvivan.calling.common.api.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentCallDatabase implements RecentConstants {
    private String TAG =
            RecentCallDatabase.class.getSimpleName();
    private Context mContext = null;
    private RecentCallDbHelpher mDBHelper = null;
    /**
     * Connection shared by all methods. OpenCon assigns it and CloseCon closes it, so calling
     * CloseCon before any OpenCon throws a NullPointerException.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public RecentCallDatabase(Context ctx) {
        this.mContext = ctx;
        mDBHelper = new RecentCallDbHelpher(this.mContext);
    }

    public RecentCallDatabase OpenCon() {
        mSQLiteDatabase = mDBHelper.getWritableDatabase();
        return this;
    }

    public void CloseCon() {
        mSQLiteDatabase.close();
    }

    /**
     * Stores one call. It first inserts a detail row, then either updates the existing summary row
     * for the same number, raising its count, or inserts a new summary row with count 1. Returns
     * the number of summary rows updated in the first case, the new summary row id in the second,
     * or -1 when any exception is caught, for instance when a null number, sip id or network type
     * reaches startsWith or trim.
     */
    public int AddCallLog(RecentModel mRecentModel) {
        int mLastRowId;
        Cursor cursor = null;
        try {
            OpenCon();
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(RecentConstants.KEY_NAME, mRecentModel.getname());
            String number = mRecentModel.getcontact_number();
            // For example "00123" is stored as "123". The stripped value is used in both tables
            // and in the summary lookup, so later lookups by number must use the stripped form.
            if (number.startsWith("00")) {
                number = number.substring(2, number.length());
            }

            mContentValues.put(RecentConstants.KEY_CONTACT_NUMBER, number);
            mContentValues.put(RecentConstants.KEY_CONTACT_ID, mRecentModel.getcontact_id());

            mContentValues.put(RecentConstants.KEY_CONTACT_ISCHILLI, mRecentModel.getisChilli());

            mContentValues.put(RecentConstants.KEY_SIP_ID,mRecentModel.getsipid().trim());
            mContentValues.put(RecentConstants.KEY_NETWORK_TYPE,mRecentModel.getCallNetworkType().trim());
            mContentValues.put(RecentConstants.KEY_CALLTYPE, mRecentModel.getcalltype());
            mContentValues.put(RecentConstants.KEY_CALLMODE, mRecentModel.getcallmode());
            mContentValues.put(RecentConstants.KEY_DATE_TIME, mRecentModel.getdate_time());
            mContentValues.put(RecentConstants.KEY_DURATION, mRecentModel.getduration());
Log.d(TAG," Added row in data base sipid" + mRecentModel.getsipid().trim());
            // The detail row is written before the summary step and outside any transaction, so it
            // remains even if the summary step then fails.
            mLastRowId = (int) mSQLiteDatabase.insert(RecentConstants.RECENT_TABLE_DETAIL, null, mContentValues);
            Log.d(TAG, " Added row in data base sipid new call table details" + mLastRowId);

            String selectQuery = "SELECT * FROM " + RecentConstants.RECENT_TABLE + " WHERE " + RecentConstants.KEY_CONTACT_NUMBER + " = ? ";
            cursor = mSQLiteDatabase.rawQuery(selectQuery, new String[]{number});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                Log.d(TAG, " Added row in data base cursor not null");
                cursor.moveToFirst();
                // column 10 is the call count
                int countl = Integer.parseInt(cursor.getString(10));
                Log.d(TAG, " Added row in data base cursor not nul added countl " + countl);
                // The same values are reused for the update, so besides the count every summary
                // column is overwritten with this call's data. For example, a stored count of "2"
                // becomes 3. A non-numeric count makes parseInt throw, and the method returns -1.
                mContentValues.put(RecentConstants.KEY_COUNT, countl + 1);
                Log.d(TAG, " Added row in data base cursor not nul added countl " + cursor.getString(10));
                mLastRowId = mSQLiteDatabase.update(RecentConstants.RECENT_TABLE, mContentValues, RecentConstants.KEY_CONTACT_NUMBER + " = ?", new String[]{number});
                Log.d(TAG, " Added row in data base cursor not null after insert " + mLastRowId);
                cursor.close();
            } else {
                Log.d(TAG, " Added row in data base cursor null");
                // Count is stored as text, matching the column type; GetAllCallLogs parses it back
                // with Integer.parseInt.
                mContentValues.put(RecentConstants.KEY_COUNT, "1");
                Log.d(TAG, " Added row in data base cursor null values added ");

                mLastRowId = (int) mSQLiteDatabase.insert(RecentConstants.RECENT_TABLE, null, mContentValues);

                Log.d(TAG, " Added row in data base cursor null mLastRowId " + mLastRowId);
                if (cursor != null) {
                    cursor.close();
                }
            }
            CloseCon();
            return mLastRowId;
        } catch (Exception mException) {
            Log.d(TAG, "Added row in data base - - Add Call Log DB Err" + mException.toString());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            CloseCon();
            return -1;
        }
    }

    /**
     * Changes the contact id only in the summary table; detail rows keep their old id. A leading
     * "00" is removed from the number, and rows stored with or without a leading "+" both match.
     * Returns the number of updated rows, or -1 on error.
     */
    public int UpdateContactID(String contact_id, String number) {
        int mLastRowId;
        try {
            OpenCon();
            ContentValues args = new ContentValues();
            args.put(RecentConstants.KEY_CONTACT_ID, contact_id);
            if (number.startsWith("00")) {
                number = number.substring(2, number.length());
            }
            // Keeps the form with "+" for the second match. For example, "+123" matches rows
            // stored as "123" or "+123"; with no "+", both arguments are equal.
            String storedNumber = number;
            if (number.startsWith("+")) {
                number = number.substring(1, number.length());
            }
            mLastRowId = mSQLiteDatabase.update(RecentConstants.RECENT_TABLE, args, RecentConstants.KEY_CONTACT_NUMBER + " = ? OR " + RecentConstants.KEY_CONTACT_NUMBER + " = ?", new String[]{number, storedNumber});
            Log.d(TAG, String.valueOf(mLastRowId));
            CloseCon();
            return mLastRowId;
        } catch (Exception mException) {
            Log.d(TAG, mException.toString());
            CloseCon();
            return -1;
        }
    }

    /**
     * Returns one model per number from the summary table, newest dateTime first, with the count
     * taken from column 10. Any exception, such as a non-numeric count, stops reading, and the
     * list built so far is returned; the result is never null.
     */
    public List<RecentModel> GetAllCallLogs() {
        List<RecentModel> mUserModel = new ArrayList<>();
        Cursor mCursor = null;
        try {
            OpenCon();
            mCursor = mSQLiteDatabase.rawQuery(RecentConstants.SELECT_ALL_USERS, null);
            // Logs each column's position and name; the positional reads below depend on this
            // order.
            for(int i=0;i<mCursor.getColumnCount();i++){
                Logger.debug(i+"..",mCursor.getColumnName(i));
            }
            Log.d(TAG, " Added row in data base get all call logs");
            if (mCursor.moveToFirst()) {
                do {
                    mUserModel.add(new RecentModel(mCursor.getString(0),   // ID
                            mCursor.getString(1),   // NAME
                            mCursor.getString(2),   // CONTACT_NUMBER
                            mCursor.getString(3),   // CONTACT_ID
                            mCursor.getString(4),   // CONTACT_ISCHILLI
                            mCursor.getString(5),   // SIP_ID
                            mCursor.getString(6),   // CALLTYPE
                            mCursor.getString(7),   // CALLMODE
                            mCursor.getString(8),   // DATE_TIME
                            mCursor.getString(9),   // DURATION
                            Integer.parseInt(mCursor.getString(10)),    // COUNT
                            mCursor.getString(11)));    // NETWORK_TYPE
                } while (mCursor.moveToNext());
            }
            Log.d(TAG, " Added row in data base get all call logs " + mUserModel.size());
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return mUserModel;
        } catch (Exception mException) {
            Log.d(TAG, " - - Get All The Log DB Err" + mException.toString());
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return mUserModel;
        }
    }

    /**
     * Returns every detail row whose number equals the argument exactly, newest first; no "00"
     * stripping is done here. Detail rows have no count column, so the count is set to 0 and the
     * network type comes from column 10. On an exception, the rows read so far are returned.
     */
    public List<RecentModel> GetAllCallDetailLogs(String number) {
        List<RecentModel> mUserModel = new ArrayList<>();
        Cursor mCursor = null;
        try {
            OpenCon();
            // dateTime is text, so DESC compares strings. Values in GetCurrentDateTime's
            // zero-padded, year-first format therefore sort chronologically.
            String selectQuery = "SELECT * FROM " + RecentConstants.RECENT_TABLE_DETAIL + " WHERE " + RecentConstants.KEY_CONTACT_NUMBER + " = ?  order by dateTime DESC ";
            mCursor = mSQLiteDatabase.rawQuery(selectQuery,new String[]{number});
            Log.d(TAG, " Added row in data base get all call logs " + number);
            if (mCursor.moveToFirst()) {

                do {
                    mUserModel.add(new RecentModel(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), mCursor.getString(8), mCursor.getString(9), 0,mCursor.getString(10)));
                } while (mCursor.moveToNext());
            }
            Log.d(TAG, " Added row in data base get all call logs " + mUserModel.size());
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return mUserModel;
        } catch (Exception mException) {
            Log.d(TAG, " - - Get All The Log DB Err" + mException.toString());
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return mUserModel;
        }
    }

    /**
     * Same query as GetAllCallDetailLogs, but returns the raw cursor already on its first row, and
     * the caller must close it. Returns null, after closing the cursor and connection, when there
     * are no rows or an exception is caught.
     */
    public Cursor GetCallDetails(String number) {
        Cursor mCursor = null;
        try {
            OpenCon();
            String selectQuery = "SELECT * FROM " + RecentConstants.RECENT_TABLE_DETAIL + " WHERE " + RecentConstants.KEY_CONTACT_NUMBER + " = ?  order by dateTime DESC ";
            mCursor = mSQLiteDatabase.rawQuery(selectQuery,new String[]{number});

            // the database stays open while the returned cursor is in use
            if (mCursor.moveToFirst()) {
                return mCursor;
            }
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return null;
        } catch (Exception mException) {
            Log.d(TAG, " - - Get All The Log DB Err" + mException.toString());
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return null;
        }
    }

    /**
     * Sets duration on the summary row whose uid matches; detail rows are not touched. Returns the
     * number of rows updated (0 for an unknown uid), or 100 when an exception is caught.
     */
    public int UpdateCallTime(int uid, String duration) {
        int mLastRowId;
        Log.d(TAG, " Added row in data base get UpdateCallTime " + uid);

        try {
            OpenCon();
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(RecentConstants.KEY_DURATION, duration);

            Log.d(TAG, " Added row in data base get UpdateCallTime ");
            mLastRowId = mSQLiteDatabase.update(RecentConstants.RECENT_TABLE, mContentValues, RecentConstants.KEY_ID + " = ?", new String[]{String.valueOf(uid)});
            Log.d(TAG, " Added row in data base get UpdateCallTime " + mLastRowId);
            CloseCon();
            return mLastRowId;
        } catch (Exception mException) {
            Log.d(TAG, " - - Update Call Time DB Err" + mException.toString());
            CloseCon();
            return 100;
        }
    }

    /**
     * Same pattern as UpdateCallTime, but for callType on the summary row.
     */
    public int UpdateCallType(int uid, String call_type) {
        int mLastRowId;
        try {
            OpenCon();
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(RecentConstants.KEY_CALLTYPE, call_type);

            mLastRowId = mSQLiteDatabase.update(RecentConstants.RECENT_TABLE, mContentValues, RecentConstants.KEY_ID + " = ?", new String[]{String.valueOf(uid)});
            CloseCon();
            return mLastRowId;
        } catch (Exception mException) {
            Log.d(TAG, " - - Update Call Type DB Err" + mException.toString());
            CloseCon();
            return 100;
        }
    }

    /**
     * The parameter uid is matched against the number column. Deletes that number's summary row
     * and all its detail rows. The result is true only when a summary row was deleted, whatever
     * happened to the detail rows, and false on an exception.
     */
    public boolean DeleteSingleLog(String uid) {
        try {
            OpenCon();
            boolean result = mSQLiteDatabase.delete(RecentConstants.RECENT_TABLE, RecentConstants.KEY_CONTACT_NUMBER + " = ? ", new String[]{uid}) > 0;
            mSQLiteDatabase.delete(RecentConstants.RECENT_TABLE_DETAIL,RecentConstants.KEY_CONTACT_NUMBER + " = ? ",new String[]{uid});
            CloseCon();
            return result;
        } catch (Exception mException) {
            Log.d(TAG, " - - Delete Call Type DB Err " + mException.toString());
            CloseCon();
            return false;
        }
    }

    /**
     * A null where clause deletes every row, so both tables are emptied. Exceptions are only
     * logged.
     */
    public void DeleteAllLog() {
        try {
            OpenCon();
            mSQLiteDatabase.delete(RECENT_TABLE, null, null);
            mSQLiteDatabase.delete(RECENT_TABLE_DETAIL, null, null);
            CloseCon();
        } catch (Exception mException) {
            Log.d(TAG, " - - Delete Call Type DB Err" + mException.toString());
            CloseCon();
        }
    }

    /**
     * Formats the current local time as zero-padded year/month/day and 24-hour time. A new
     * SimpleDateFormat is created on each call, so no instance is shared across threads.
     */
    public String GetCurrentDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return String.valueOf(dateFormat.format(date));
    }

}
