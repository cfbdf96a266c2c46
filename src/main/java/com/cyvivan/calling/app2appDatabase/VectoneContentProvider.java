/*
 * Exposes the Messages, FavContacts, HideMessage, SIPContacts and Sync tables through content URIs
 * under one authority. A static UriMatcher turns each URI path into an int code. query, insert,
 * delete and update switch on that code to pick a table, then run on the DataBase helper created
 * in onCreate. Cursors from query are registered on the request URI, and the write methods call
 * notifyChange after a change so observers can reload. The supported codes differ by operation:
 * query alone serves MESSAGELIST, update leaves out FAV, and a code with no case ends in an
 * exception.
 */
package com.cyvivan.calling.app2appDatabase;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.cyvivan.calling.common.api.calling_support.Log;

public class VectoneContentProvider extends ContentProvider {

    /**
     * Every URI below is built from this authority, and the matcher is registered with the same
     * constant, so the two always agree.
     */
    public static final String PROVIDER_NAME = "com.cyvivan.calling.app2appDatabase.VectoneContentProvider";
    public static final String MESSAGEURL = "content://" + PROVIDER_NAME + "/message";
    static public final Uri CONTENT_MESSAGEURI = Uri.parse(MESSAGEURL);
    /**
     * The int codes only connect matcher paths to switch cases, so they just need to be distinct;
     * e.g. "message" maps to 2 and "messagelist" to 1.
     */
    public static final int MESSAGE = 2;
    public static final String MESSAGELISTURL = "content://" + PROVIDER_NAME + "/messagelist";
    static public final Uri CONTENT_MESSAGELISTURI = Uri.parse(MESSAGELISTURL);
    public static final int MESSAGELIST = 1;
    public static final String MESSAGEHIDEURL = "content://" + PROVIDER_NAME + "/messagehide";
    static public final Uri CONTENT_MESSAGEHIDEURI = Uri.parse(MESSAGEHIDEURL);
    public static final int MESSAGEHIDE = 4;
    public static final String GROUP_MESSAGEURL = "content://" + PROVIDER_NAME + "/groupmessage";
    static public final Uri CONTENT_GROUP_MESSAGEURI = Uri.parse(GROUP_MESSAGEURL);
    public static final int GROUPMESSAGE = 7;
    public static final String SIP_CONTACT_URL = "content://" + PROVIDER_NAME + "/sipcontacts";
    static public final Uri CONTENT_SIPURI = Uri.parse(SIP_CONTACT_URL);
    public static final int SIP = 5;
    public static final String SYNC_URL = "content://" + PROVIDER_NAME + "/syncupdate";
    static public final Uri SYNC_URI = Uri.parse(SYNC_URL);
    public static final int SYNC = 6;
    public static final String FAV_CONTACT_URL = "content://" + PROVIDER_NAME + "/favcontacts";
    static public final Uri CONTENT_FAVURI = Uri.parse(FAV_CONTACT_URL);
    public static final int FAV = 3;
    public static final String OFFLINE_MESSAGGES_URL = "content://" + PROVIDER_NAME + "/offlinemessages";
    static public final Uri CONTENT_OFFLINE_MSG_URI = Uri.parse(OFFLINE_MESSAGGES_URL);
    public static final int OFFLINE_MSG = 8;
    /**
     * Matches exact paths only, since no "#" or "*" patterns are added. A URI with an appended row
     * id, like those insert returns, gives NO_MATCH (-1) and falls to each method's
     * unsupported-URI handling.
     */
    static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "messagelist", MESSAGELIST);
        uriMatcher.addURI(PROVIDER_NAME, "message", MESSAGE);
        uriMatcher.addURI(PROVIDER_NAME, "favcontacts", FAV);
        uriMatcher.addURI(PROVIDER_NAME, "messagehide", MESSAGEHIDE);
        uriMatcher.addURI(PROVIDER_NAME, "sipcontacts", SIP);
        uriMatcher.addURI(PROVIDER_NAME, "syncupdate", SYNC);
        uriMatcher.addURI(PROVIDER_NAME, "offlinemsg", OFFLINE_MSG);
        uriMatcher.addURI(PROVIDER_NAME, "groupmessage", GROUPMESSAGE);
    }

    /**
     * Created once in onCreate and shared by all operations. Each operation asks it for a handle,
     * and none of them closes that handle.
     */
    DataBase mDatabase;

    @Override
    public boolean onCreate() {
        Log.d("delight content provider ", "content provider started");
        // getContext() is usable here because the provider is already attached when onCreate runs.
        mDatabase = new DataBase(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String groupBy = null;
        switch (uriMatcher.match(uri)) {
            // Groups Messages rows by the _to column, giving one row per recipient. Columns
            // outside the grouping come from a row that SQLite picks within each group.
            case MESSAGELIST:
                sqLiteQueryBuilder.setTables(DatabaseConstant.T2_MESSAGES);
                groupBy = DatabaseConstant.T2_M_TO;
                break;
            case MESSAGE:
                sqLiteQueryBuilder.setTables(DatabaseConstant.T2_MESSAGES);
                break;
            case FAV:
                sqLiteQueryBuilder.setTables(DatabaseConstant.FAV_TABLE_NAME);
                break;
            case MESSAGEHIDE:
                sqLiteQueryBuilder.setTables(DatabaseConstant.HIDEMESSAGE_TABLE_NAME);
                break;
            case SIP:
                sqLiteQueryBuilder.setTables(DatabaseConstant.SIP_TABLE_NAME);
                break;
            case SYNC:
                sqLiteQueryBuilder.setTables(DatabaseConstant.SYNC_TABLE_NAME);
                break;
            // GROUPMESSAGE, OFFLINE_MSG and unmatched URIs have no query case and throw here.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Strict mode makes the builder check the caller's selection before running it and throw
        // on text that would break out of its WHERE clause.
        sqLiteQueryBuilder.setStrict(true);

        SQLiteDatabase sqLiteDatabase;
        sqLiteDatabase = mDatabase.getReadableDatabase();

        // groupBy is set only for MESSAGELIST and stays null otherwise. No having clause is used,
        // and s1 is passed through as the ORDER BY.
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, strings, s, strings1, groupBy, null, s1);
        // Registering the request URI means a later notifyChange on that URI from a write marks
        // this cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long rowId;
        SQLiteDatabase sqLiteDatabase;

        // The handle is opened before the switch, so even an unsupported URI opens a writable
        // database before the exception.
        sqLiteDatabase = mDatabase.getWritableDatabase();

        // A failed insert breaks out of its case and reaches the final throw
        switch (uriMatcher.match(uri)) {
            case MESSAGE:
                // SQLiteDatabase.insert returns the new row id, or -1 on failure. For example, row
                // id 42 on the message URI is returned as that URI with /42 appended, and
                // observers of the new URI are notified.
                rowId = sqLiteDatabase.insert(DatabaseConstant.T2_MESSAGES, null, contentValues);

                if (rowId > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case FAV:
                rowId = sqLiteDatabase.insert(DatabaseConstant.FAV_TABLE_NAME, null, contentValues);

                if (rowId > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case MESSAGEHIDE:
                rowId = sqLiteDatabase.insert(DatabaseConstant.HIDEMESSAGE_TABLE_NAME, null, contentValues);

                if (rowId > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case SIP:
                rowId = sqLiteDatabase.insert(DatabaseConstant.SIP_TABLE_NAME, null, contentValues);

                if (rowId > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case SYNC:
                rowId = sqLiteDatabase.insert(DatabaseConstant.SYNC_TABLE_NAME, null, contentValues);

                if (rowId > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
        }
        // Reached for codes without an insert case, such as MESSAGELIST, FAV-less paths like
        // GROUPMESSAGE, or unmatched URIs, and when an insert fails.
        throw new UnsupportedOperationException("URI: " + uri + " not supported.");
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        int rowsDeleted;
        SQLiteDatabase sqLiteDatabase;
        switch (uriMatcher.match(uri)) {
            case MESSAGE:
                // This method opens the handle inside each case, so an unknown URI throws without
                // opening one. A null selection s deletes every row of the chosen table.
                sqLiteDatabase = mDatabase.getWritableDatabase();
                rowsDeleted = sqLiteDatabase.delete(DatabaseConstant.T2_MESSAGES,
                        s, strings);
                // Observers are notified even when no row matched and rowsDeleted is 0.
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsDeleted;
            case FAV:
                sqLiteDatabase = mDatabase.getWritableDatabase();
                rowsDeleted = sqLiteDatabase.delete(DatabaseConstant.FAV_TABLE_NAME,
                        s, strings);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsDeleted;
            case MESSAGEHIDE:
                sqLiteDatabase = mDatabase.getWritableDatabase();
                rowsDeleted = sqLiteDatabase.delete(DatabaseConstant.HIDEMESSAGE_TABLE_NAME,
                        s, strings);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsDeleted;
            case SIP:
                sqLiteDatabase = mDatabase.getWritableDatabase();
                rowsDeleted = sqLiteDatabase.delete(DatabaseConstant.SIP_TABLE_NAME,
                        s, strings);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsDeleted;
            case SYNC:
                sqLiteDatabase = mDatabase.getWritableDatabase();
                rowsDeleted = sqLiteDatabase.delete(DatabaseConstant.SYNC_TABLE_NAME,
                        s, strings);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowsDeleted;
            default:
                throw new UnsupportedOperationException(
                        "URI: " + uri + " not supported.");

        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        int rowsUpdated;
        SQLiteDatabase sqLiteDatabase;

        // s and strings are passed straight through as the WHERE clause and its arguments; a null
        // s updates every row of the chosen table.
        sqLiteDatabase = mDatabase.getWritableDatabase();

        // An update touching no rows returns 0 from its own case
        switch (uriMatcher.match(uri)) {

            case MESSAGE:
                rowsUpdated = sqLiteDatabase.update(DatabaseConstant.T2_MESSAGES,
                        contentValues, s, strings);
                // Observers are notified only when at least one row changed, but both paths return
                // the count.
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);

                    return rowsUpdated;
                }
                return rowsUpdated;
            case MESSAGEHIDE:
                rowsUpdated = sqLiteDatabase.update(DatabaseConstant.HIDEMESSAGE_TABLE_NAME,
                        contentValues, s, strings);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);

                    return rowsUpdated;
                }
                return rowsUpdated;
            case SIP:
                rowsUpdated = sqLiteDatabase.update(DatabaseConstant.SIP_TABLE_NAME,
                        contentValues, s, strings);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);

                    return rowsUpdated;
                }
                return rowsUpdated;

            case SYNC:
                rowsUpdated = sqLiteDatabase.update(DatabaseConstant.SYNC_TABLE_NAME,
                        contentValues, s, strings);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);

                    return rowsUpdated;
                }
                return rowsUpdated;
        }
        // Reached for FAV, MESSAGELIST, GROUPMESSAGE, OFFLINE_MSG and unmatched URIs.
        throw new UnsupportedOperationException("URI: " + uri + " not supported.");
    }

}
