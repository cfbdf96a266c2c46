/*
 * Keeps recent-call entries in the RecentCallsList table through a RecentCallDbHelpher. AddCallLog
 * updates the existing row for a number and raises its count, rather than inserting a second row.
 * Each public data method opens the shared mSQLiteDatabase handle with OpenCon, runs one insert,
 * update, delete or query, and closes the handle with CloseCon before returning. Exceptions are
 * logged and turned into a sentinel result: -1, 100, false or the list built so far. Rows are read
 * by column position, so the call count must stay at column index 10.
 */
package com.cyvivan.calling.app2appDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.RecentCallLogs.RecentCallDbHelpher;
import com.cyvivan.calling.RecentCallLogs.RecentConstants;
import com.cyvivan.calling.RecentCallLogs.RecentModel;
import com.cyvivan.calling.common.api.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentCallDatabase1 implements RecentConstants {


    /**
     * The tag comes from RecentCallDatabase's simple name, so log output from this class appears
     * under that tag.
     */
    private String TAG = RecentCallDatabase.class.getSimpleName();
    private Context mContext = null;
    private RecentCallDbHelpher mDBHelper = null;
    /**
     * OpenCon sets this handle and CloseCon closes it. It is null until the first OpenCon, and
     * every method reopens it, so each method assumes no other call on the same instance uses the
     * handle between its own OpenCon and CloseCon.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public RecentCallDatabase1(Context context) {
        this.mContext = context;
        mDBHelper = new RecentCallDbHelpher(this.mContext);
    }

    // Open Database Connection
    public RecentCallDatabase1 OpenCon() {
        // Returning this allows chaining, e.g. new RecentCallDatabase1(context).OpenCon().
        mSQLiteDatabase = mDBHelper.getWritableDatabase();
        return this;
    }

    // Close Database Connection
    public void CloseCon() {
        // Throws NullPointerException if OpenCon has never run, because the field starts as null.
        mSQLiteDatabase.close();
    }

    public String GetCurrentDateTime() {
        // Uses slashes ("yyyy/MM/dd HH:mm:ss"), unlike the dash pattern in DatabaseConstant, so
        // this output does not parse with StringToDate.
        return String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
    }

    // Add Call Log to SQLite Database; an existing number gets its call count raised
    public int AddCallLog(RecentModel crd) {

        // -1 means failure. On success it becomes the new row id from insert, or the number of
        // rows changed by update.
        int mLastRowId = -1;
        Cursor mCursor = null;

        try {
            OpenCon();

            // Recent Call Log Details
            ContentValues mValues = new ContentValues();
            mValues.put("name", crd.getname());

            String mContactNumber = crd.getcontact_number();

            // "00" is removed before "+", so "00123", "+123" and "00+123" all become "123".
            // "+00123" only loses the "+" and stays "00123". A null number throws here and ends in
            // the catch.
            if (mContactNumber.startsWith("00")) {
                mContactNumber = mContactNumber.substring(2, mContactNumber.length());
            }
            if (mContactNumber.startsWith("+")) {
                mContactNumber = mContactNumber.substring(1, mContactNumber.length());
            }

            mValues.put("number", mContactNumber);
            mValues.put("contact_id", crd.getcontact_id());
            mValues.put("contact_ischilli", crd.getisChilli());
            // trim() throws on a null sip id, which also lands in the catch and returns -1.
            mValues.put("sipId", crd.getsipid().trim());
            mValues.put("callType", crd.getcalltype());
            mValues.put("callMode", crd.getcallmode());
            mValues.put("dateTime", crd.getdate_time());
            mValues.put("duration", crd.getduration());


            Log.d(TAG, " Added row in data base sipid" + crd.getsipid().trim());

            // Looks up the normalized number so that a repeat call updates the existing row
            // instead of inserting a duplicate.
            String mSelectQry = "SELECT * FROM RecentCallsList WHERE number = ? ";
            mCursor = mSQLiteDatabase.rawQuery(mSelectQry, new String[]{mContactNumber});

            if (mCursor != null && mCursor.getCount() > 0) {
                Log.d(TAG, " Added row in data base cursor not null");
                mCursor.moveToFirst();
                // Column 10 holds the call count as text, and only the first matching row is read.
                // A null or non-numeric value makes parseInt throw, and the method returns -1.
                String String_Cnt = mCursor.getString(10);
                int cont = Integer.parseInt(String_Cnt);

                Log.d(TAG, " Added row in data base cursor not nul added countl " + cont);
                // Example: a stored count of "3" becomes 4. The update then writes 4 together with
                // the new name, ids, type, mode, date and duration over the old values.
                cont = cont + 1;
                mValues.put("count", cont);

                Log.d(TAG, " Added row in data base cursor not nul added countl " + mCursor.getString(10));

                // update returns how many rows changed, not a row id, so this branch normally
                // yields 1. Every row with this number receives the same values.
                mLastRowId = mSQLiteDatabase.update("RecentCallsList", mValues, "number = ?", new String[]{mContactNumber});
                Log.d(TAG, " Added row in data base cursor not null after insert " + mLastRowId);
                mCursor.close();
            } else {
                Log.d(TAG, " Added row in data base cursor null");
                // The first call for a number starts the count at "1". insert returns the new row
                // id, or -1 when SQLite rejects the row.
                mValues.put("count", "1");
                Log.d(TAG, " Added row in data base cursor null values added ");
                mLastRowId = (int) mSQLiteDatabase.insert("RecentCallsList", null, mValues);
                Log.d(TAG, " Added row in data base cursor null mLastRowId " + mLastRowId);
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            // Close Data Base Connection
            CloseCon();
            return mLastRowId;

        } catch (Exception e) {
            // Any failure, whether null input, a bad count or an SQL error, ends here and is
            // reported as -1 after the cursor and the connection are closed.
            Logger.Print(TAG + "Added row in data base - - Add Call Log DB Err", e.toString());
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
            return -1;
        }

    }

    // Update Contact ID
    public int UpdateContactID(String mContactId, String mContactNumber) {
        int mLastRowId = -1;

        try {
            OpenCon();

            // Recent Call Log Details
            ContentValues mValues = new ContentValues();
            mValues.put("contact_id", mContactId);

            // Applies the same normalization as AddCallLog so the number matches its stored form;
            // e.g. "+123" updates the rows stored as "123".
            if (mContactNumber.startsWith("00")) {
                mContactNumber = mContactNumber.substring(2, mContactNumber.length());
            }
            if (mContactNumber.startsWith("+")) {
                mContactNumber = mContactNumber.substring(1, mContactNumber.length());
            }

            // The result is the number of rows whose number matched. 0 means no log exists for
            // this number, and -1 comes only from the catch.
            mLastRowId = mSQLiteDatabase.update("RecentCallsList", mValues, "number = ?", new String[]{mContactNumber});

            Logger.Print(TAG + " - - mLast Row Id", String.valueOf(mLastRowId));

            // Close Data Base Connection
            CloseCon();

            return mLastRowId;

        } catch (Exception e) {
            Logger.Print(TAG + " - - Add Call Log DB Err", e.toString());
            CloseCon();
            return -1;
        }
    }

    public List<RecentModel> GetAllCallLogs() {
        List<RecentModel> mCallLogsListModel = new ArrayList<RecentModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM RecentCallsList group by number order by dateTime DESC ";
        Cursor mCursor = null;
        try {
            OpenCon();

            mCursor = mSQLiteDatabase.rawQuery(selectQuery, null);

            Log.d(TAG, " Added row in data base get all call logs");
            // Looping through all rows and adding to list
            if (mCursor.moveToFirst()) {
                do {
                    // Builds each model from columns 0 to 11 by position. Column 10 is parsed as
                    // the int count, so a null or non-numeric count throws, and the catch returns
                    // only the rows read before that.
                    mCallLogsListModel.add(new RecentModel(mCursor.getString(0),
                            mCursor.getString(1),
                            mCursor.getString(2),
                            mCursor.getString(3),
                            mCursor.getString(4),
                            mCursor.getString(5),
                            mCursor.getString(6),
                            mCursor.getString(7),
                            mCursor.getString(8),
                            mCursor.getString(9),
                            Integer.parseInt(mCursor.getString(10)),
                            mCursor.getString(11)));
                } while (mCursor.moveToNext());
            }

            Log.d(TAG, " Added row in data base get all call logs " + mCallLogsListModel.size());
            // Close Cursor
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }

            // Close Data Base Connection
            CloseCon();

        } catch (Exception e) {
            Logger.Print(TAG + " - - Get All The Log DB Err", e.toString());
            // Close Cursor
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            CloseCon();
        }
        return mCallLogsListModel;
    }

    // Update call duration of a log row
    public int UpdateCallTime(int mContactId, String mCallTime) {

        // This method signals failure with 100, not -1, and the catch returns the same value.
        int mLastRowId = 100;
        Log.d(TAG, " Added row in data base get UpdateCallTime " + mContactId);
        try {
            OpenCon();

            // Recent Call Log Details
            ContentValues mValues = new ContentValues();
            mValues.put("duration", mCallTime);

            Log.d(TAG, " Added row in data base get UpdateCallTime ");


            // mContactId is compared with the uid column. The result is the number of rows
            // changed, which is 0 when no row has that uid.
            mLastRowId = mSQLiteDatabase.update("RecentCallsList", mValues, "uid = ?", new String[]{String.valueOf(mContactId)});

            Log.d(TAG, " Added row in data base get UpdateCallTime " + mLastRowId);

            // Close Data Base Connection
            CloseCon();

            return mLastRowId;

        } catch (Exception e) {
            Logger.Print(TAG + " - - Update Call Time DB Err", e.toString());
            CloseCon();
            return 100;
        }
    }

    // Update call type of a log row
    public int UpdateCallType(int mContactId, String mCallType) {

        // Same contract as UpdateCallTime: on success, the number of rows matched by uid; on any
        // exception, 100.
        int mLastRowId = 100;

        try {
            OpenCon();

            // Recent Call Log Details
            ContentValues mValues = new ContentValues();
            mValues.put("callType", mCallType);

            mLastRowId = mSQLiteDatabase.update("RecentCallsList", mValues, "uid = ?", new String[]{String.valueOf(mContactId)});

            // Close Data Base Connection
            CloseCon();

            return mLastRowId;

        } catch (Exception e) {
            Logger.Print(TAG + " - - Update Call Type DB Err", e.toString());
            CloseCon();
            return 100;
        }
    }

    // Delete Single Log
    public boolean DeleteSingleLog(String mContactNumber) {

        try {
            OpenCon();

            // Unlike AddCallLog, this method does not normalize the number, so it must be passed
            // in stored form, e.g. "123" rather than "+123". The result is true only when at least
            // one row was removed.
            boolean delete = mSQLiteDatabase.delete("RecentCallsList", "number = ?", new String[]{mContactNumber}) > 0;

            // Close Data Base Connection
            CloseCon();

            return delete;

        } catch (Exception e) {
            Logger.Print(TAG + " - - Delete Call Type DB Err", e.toString());
            CloseCon();
            return false;
        }
    }

    // Delete All Logs
    public void DeleteAllLog() {
        try {

            OpenCon();

            // A null where clause removes every row. Failures are only logged, so the caller gets
            // no signal.
            mSQLiteDatabase.delete("RecentCallsList", null, null);

            // Close Data Base Connection
            CloseCon();

        } catch (Exception e) {
            Logger.Print(TAG + " - - Delete Call Type DB Err", e.toString());
            CloseCon();
        }
    }

}
