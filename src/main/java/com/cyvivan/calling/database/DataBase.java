/*
 * Provides a single SQLiteOpenHelper for the app's local database, handed out by getInstance. A
 * fresh install gets all seven tables from onCreate. An install at version 4 or below is patched
 * by onUpgrade with the newer Messages columns and the RATES and caller_id_status tables. The
 * other methods work on those two tables: rates are bulk-replaced and then looked up by country
 * code, and mobile numbers are recorded and checked. Each method opens the database and closes it
 * in finally, prints any exception, and returns a default value.
 */
package com.cyvivan.calling.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.ArrayMap;
import android.util.Log;

import com.cyvivan.calling.data.CountryRates;

import java.util.ArrayList;

public class DataBase extends SQLiteOpenHelper {

    /**
     * This is the shared instance. getInstance creates it lazily, and killInstance drops the
     * reference so the next getInstance call builds a new helper.
     */
    private static DataBase dataBase;

    /**
     * The fresh-install schema already contains _messagetitle, _receiptid and _redstatusSend, the
     * columns that onUpgrade adds to older databases.
     */
    public final String DATABASE_CREATE_MESSAGE = "create table Messages (_id integer primary key autoincrement, _from_id  text, _to_id  text, _from  text, _to  text, _created_at  DATETIME DEFAULT CURRENT_TIMESTAMP, _message  text, _localpath  text, _imagelocalpath  text, _audiopath  text, _mappath  text, _tag  text, _status  integer, _deliveristatus  integer, _redstatus  integer, _mode  integer, _flag_id  integer, _hidestatus  integer, _messagetitle  text, _receiptid  text, _redstatusSend  integer);";
    public final String DATABASE_CREATE_SYNC = "create table Sync (_id integer, _lastupdate  text);";
    public final String DATABASE_CREATE_FAV_CONTACT = "create table FavContacts (_id integer, _number  text);";
    public final String DATABASE_CREATE_HIDE_MESSAGE = "create table HideMessage (_id integer primary key autoincrement, _to  text, _to_id  text, _hidestatus  integer, _message  text, _created_at  DATETIME DEFAULT CURRENT_TIMESTAMP, _contactid  text);";
    public final String DATABASE_CREATE_SIP_CONTACT = "create table SIPContacts (_id integer primary key autoincrement, _contact_id  integer, _number  text, _valid_number  text, _number_sip_id  text);";
    /**
     * The column order here matters. getRatesByCountryCode reads a full row by index 0 to 5,
     * expecting country_code, country_name, phone_code, fixed_rate, mobile_rate, sms_rate.
     */
    public final String DATABASE_RATES = " CREATE TABLE RATES ( country_code TEXT , country_name TEXT , phone_code TEXT , fixed_rate TEXT , mobile_rate TEXT , sms_rate TEXT ) ";
    public final String DATABASE_SET_CALLER_ID_STATUS = " CREATE TABLE caller_id_status ( mobile_number TEXT ) ";

    private final String DATABASE_NAME = "delighttable.db";
    private final int version = 5;

    private final String DATABASE_ALTER_TEAM_1
            = "ALTER TABLE Messages ADD COLUMN _redstatusSend  integer;";

    private final String DATABASE_ALTER_TEAM_2
            = "ALTER TABLE Messages ADD COLUMN _receiptid  text;";

    private final String DATABASE_ALTER_TEAM_3
            = "ALTER TABLE Messages ADD COLUMN _messagetitle  text;";

    private final String DATABASE_ALTER_TEAM_4
            = "ALTER TABLE HideMessage ADD COLUMN _subjectid  text;";

    /**
     * This is double-checked creation under a lock on DataBaseHelper's class object. The context
     * passed by the first caller builds the instance; contexts from later calls are ignored.
     */
    public static DataBase getInstance(Context context) {
        if (dataBase == null) {
            synchronized (DataBaseHelper.class) {
                if (dataBase == null) {
                    dataBase = new DataBase(context);
                }
            }
        }
        return dataBase;
    }

    public static void killInstance(){
        dataBase = null;
    }

    public DataBase(Context context) {
        // The version number decides upgrades. A database stored at version 4 or below goes
        // through onUpgrade when it is opened.
        super(context, "delighttable.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every table is created in one pass, so a new install never runs the ALTER statements.
        db.execSQL(DATABASE_CREATE_MESSAGE);
        db.execSQL(DATABASE_CREATE_FAV_CONTACT);
        db.execSQL(DATABASE_CREATE_HIDE_MESSAGE);
        db.execSQL(DATABASE_CREATE_SYNC);
        db.execSQL(DATABASE_CREATE_SIP_CONTACT);
        db.execSQL(DATABASE_RATES);
        db.execSQL(DATABASE_SET_CALLER_ID_STATUS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("database", "on upgrade called in datatbase ");
        // Upgrades from any older version add the Messages columns (in a fresh create's order),
        // RATES and caller_id_status.
        // Errors are printed and swallowed, so an existing table or column does not abort the upgrade.
        if(oldVersion<=4)
        {
            execIgnoringError(db, DATABASE_ALTER_TEAM_3);
            execIgnoringError(db, DATABASE_ALTER_TEAM_2);
            execIgnoringError(db, DATABASE_ALTER_TEAM_1);
            try {
                db.execSQL(DATABASE_RATES);
                db.execSQL(DATABASE_SET_CALLER_ID_STATUS);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one statement and prints any exception. This lets each ALTER fail on its own, for
     * example when the column already exists, without stopping the ones after it.
     */
    private void execIgnoringError(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the whole RATES table with the list and returns the row id of the last insert, not
     * a count. For example, three items into the emptied table get rowids 1, 2 and 3, so the
     * result is 3. An empty list returns 0. If an exception occurs mid-way, the result is 0, but
     * the delete and any rows inserted before the failure stay.
     */
    public int insertCountriesRateValues(ArrayList<CountryRates> allRatesList) {

        SQLiteDatabase db = null;
        ContentValues cvProductType = new ContentValues();

        long insertedRow = 0;

        try {

            db = this.getWritableDatabase();
            // The delete runs before any insert, so rates from a previous load never mix with the
            // new ones.
            db.execSQL("delete from " + "RATES");


            for (CountryRates rates : allRatesList) {

                cvProductType.put("country_code", rates.getmCountryCode());
                cvProductType.put("country_name", rates.getmCountryName());
                cvProductType.put("phone_code", rates.getmPhoneCode());
                cvProductType.put("mobile_rate", rates.getmMobileRate());
                cvProductType.put("fixed_rate", rates.getmFixedRate());
                cvProductType.put("sms_rate", rates.getmSmsRate());

                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails. If the
                // last row fails, the method returns -1.
                insertedRow = db.insert("RATES", null, cvProductType);

                cvProductType.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // a failed run reports no inserted row
            insertedRow = 0;
        } finally {
            if (db != null)
                db.close();
        }

        return (int) insertedRow;
    }

    /**
     * Returns the first RATES row whose country_code matches, as a map from column name to value.
     * When nothing matches or the query throws, the map is empty. A null projection returns every
     * column in table order, which is why the fixed indexes line up with DATABASE_RATES.
     */
    public ArrayMap<String,String> getRatesByCountryCode(String countryCode) {

        ArrayMap<String,String> ratesListMap = new ArrayMap<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();

            String whereStmt = "country_code =  ? ";
            cursor = db.query("RATES", null, whereStmt,
                    new String[]{  countryCode },
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    ratesListMap.put("country_code",cursor.getString(0));
                    ratesListMap.put("country_name",cursor.getString(1));
                    ratesListMap.put("phone_code",cursor.getString(2));
                    ratesListMap.put("fixed_rate",cursor.getString(3));
                    ratesListMap.put("mobile_rate",cursor.getString(4));
                    ratesListMap.put("sms_rate",cursor.getString(5));

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();
        }

        return ratesListMap;
    }

    /**
     * Starts from a CountryRates of empty strings, so no match or an error still returns a
     * non-null object. Only the three rates are filled; code, name and phone code stay empty.
     */
    public CountryRates getCountryRates(String countryCode) {

        CountryRates countryRates = new CountryRates("","","","","","");
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();

            String whereStmt = "country_code = ? ";
            cursor = db.query("RATES", new String[]{"mobile_rate", "fixed_rate", "sms_rate"}, whereStmt,
                    new String[]{  countryCode },
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                   // The cursor indexes follow the projection above (mobile, fixed, sms), which
                   // matches the constructor's rate order.
                   countryRates = new CountryRates("","","",cursor.getString(0),cursor.getString(1),cursor.getString(2));

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();
        }

        return countryRates;
    }


    /**
     * Counts every RATES row. The return inside try is evaluated before finally closes the cursor
     * and database; an exception gives 0.
     */
    public int getRatesRecordsCount() {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();

            String selectquery = "select count(*) from RATES";

            cursor = db.rawQuery(selectquery, null);

            // count(*) yields a single row holding the record count
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();

            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Returns true when at least one caller_id_status row holds this number, and false for no
     * match or on error.
     */
    public boolean isCallerIdDisplayedForNumber(String mobileNumber) {

        boolean callerIdDisplayed = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getWritableDatabase();

            String whereStmt = "mobile_number  = ? ";
            cursor = db.query("caller_id_status", new String[]{"mobile_number"}, whereStmt,
                    new String[]{  mobileNumber },
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    callerIdDisplayed = true;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlike the other methods, this one checks isOpen before closing.
            if (db != null && db.isOpen())
                db.close();
            if (cursor != null)
                cursor.close();
        }

        return callerIdDisplayed;
    }

    /**
     * Inserts the number every time it is called; the table has no unique constraint, so repeat
     * calls add duplicate rows. The check method is not affected, because it only needs one match.
     * Returns the new row id, -1 if the insert fails, or 0 if an exception is thrown.
     */
    public int saveNumberIfCallerIdsDisplayed(String mobileNumber) {

        SQLiteDatabase db = null;
        ContentValues cvCallerIds = new ContentValues();

        long insertedRow = 0;

        try {

            db = this.getWritableDatabase();

            cvCallerIds.put("mobile_number", mobileNumber);

            insertedRow = db.insert("caller_id_status", null, cvCallerIds);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }

        return (int) insertedRow;
    }

}
