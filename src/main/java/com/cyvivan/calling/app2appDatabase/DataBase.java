/*
 * Creates and versions the local SQLite file that holds chat messages, favourite contacts, a
 * hidden-chat list, sync state and SIP contact mappings. Android's open-helper machinery calls
 * onCreate once when no file exists, which builds all five tables from the string constants, and
 * calls onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.cyvivan.calling.app2appDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvivan.calling.common.api.Logger;

public class DataBase extends SQLiteOpenHelper {
    /**
     * Raising this value makes the framework call onUpgrade on existing installs; fresh installs
     * go straight to onCreate with the full current schema.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "vectonetable.db";

    /**
     * Column order fixes the indexes of a full-row cursor on this table: 0 _id, 4 _to, 5
     * _created_at, 6 _message, 7 _localpath, 8 _imagelocalpath, 9 _audiopath, 10 _mappath.
     */
    public static final String DATABASE_CREATE_MESSAGE = "create table Messages (_id integer primary key autoincrement, _from_id  text, _to_id  text, _from  text, _to  text, _created_at  DATETIME DEFAULT CURRENT_TIMESTAMP, _message  text, _localpath  text, _imagelocalpath  text, _audiopath  text, _mappath  text, _tag  text, _status  integer, _deliveristatus  integer, _redstatus  integer, _mode  integer, _flag_id  integer, _hidestatus  integer, _messagetitle  text, _receiptid  text, _redstatusSend  integer);";

    /**
     * Neither this table nor Sync declares a primary key, so nothing stops the same _id being
     * stored twice.
     */
    public static final String DATABASE_CREATE_FAV_CONTACT = "create table FavContacts (_id integer, _number  text);";

    public static final String DATABASE_CREATE_HIDE_MESSAGE = "create table HideMessage (_id integer primary key autoincrement, _to  text, _to_id  text, _hidestatus  integer, _message  text, _created_at  DATETIME DEFAULT CURRENT_TIMESTAMP, _contactid  text);";

    public static final String DATABASE_CREATE_SYNC = "create table Sync (_id integer, _lastupdate  text);";

    public static final String DATABASE_CREATE_SIP_CONTACT = "create table SIPContacts (_id integer primary key autoincrement, _contact_id  integer, _number  text, _valid_number  text, _number_sip_id  text);";


    public DataBase(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("data base ", "data base created ");
        db.execSQL(DATABASE_CREATE_MESSAGE);
        db.execSQL(DATABASE_CREATE_FAV_CONTACT);
        db.execSQL(DATABASE_CREATE_HIDE_MESSAGE);
        db.execSQL(DATABASE_CREATE_SYNC);
        db.execSQL(DATABASE_CREATE_SIP_CONTACT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("database", "on upgrade called in datatbase ");
        // Any install below version 4 gets the three Messages columns that onCreate already
        // includes; if one ALTER throws, the remaining ones are skipped and the exception is
        // dropped, so the upgrade still completes.
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE Messages ADD COLUMN _redstatusSend  integer;");
                db.execSQL("ALTER TABLE Messages ADD COLUMN _receiptid  text;");
                db.execSQL("ALTER TABLE Messages ADD COLUMN _messagetitle  text;");
            } catch (Exception e) {

            }

        }
    }
}
