/*
 * Serves rows of the Messages, FavContacts, SIPContacts, HideMessage and Sync tables through
 * content URIs that share one authority. A static UriMatcher turns the request URI into an int
 * code, and query, insert, delete and update each switch on that code to pick the table, opening
 * the database through the DataBase helper that onCreate creates. Writes call notifyChange and
 * query attaches its cursor to the request URI, so cursor observers can learn of changes. Each
 * operation accepts its own set of codes, and a code it lacks ends in an exception rather than an
 * empty result.
 */
package com.cyvivan.calling.database;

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

public class DelightContentProvider extends ContentProvider {
    /**
     * Every URL string and matcher pattern below is built from this authority, so it has to equal
     * the authority the provider is declared under, or resolver calls never reach this class.
     */
    public static final String PROVIDER_NAME = "com.cyvivan.calling.database.DelightContentProvider";

    public static final String MESSAGELISTURL = "content://" + PROVIDER_NAME + "/messagelist";
    public static final String MESSAGEURL = "content://" + PROVIDER_NAME + "/message";
    public static final String GROUP_MESSAGEURL = "content://" + PROVIDER_NAME + "/groupmessage";
    public static final String FAV_CONTACT_URL = "content://" + PROVIDER_NAME + "/favcontacts";
    public static final String MESSAGEHIDEURL = "content://" + PROVIDER_NAME + "/messagehide";
    public static final String SIP_CONTACT_URL = "content://" + PROVIDER_NAME + "/sipcontacts";
    public static final String OFFLINE_MESSAGGES_URL = "content://" + PROVIDER_NAME +"/offlinemessages";
    public static final String SYNC_URL = "content://" + PROVIDER_NAME + "/syncupdate";

    public static final Uri CONTENT_OFFLINE_MSG_URI = Uri.parse(OFFLINE_MESSAGGES_URL);
    public static final Uri CONTENT_FAVURI= Uri.parse(FAV_CONTACT_URL);
    public static final Uri CONTENT_MESSAGELISTURI= Uri.parse(MESSAGELISTURL);
    public static final Uri CONTENT_MESSAGEURI= Uri.parse(MESSAGEURL );
    public static final Uri CONTENT_MESSAGEHIDEURI= Uri.parse(MESSAGEHIDEURL);
    public static final Uri CONTENT_GROUP_MESSAGEURI= Uri.parse(GROUP_MESSAGEURL);
    public static final Uri CONTENT_SIPURI= Uri.parse(SIP_CONTACT_URL);
    public static final Uri SYNC_URI= Uri.parse(SYNC_URL);

    /**
     * Match codes returned by uriMatcher; they only need to be distinct from each other and from
     * UriMatcher.NO_MATCH, which is -1.
     */
    public static final int SIP = 5;
    public static final int FAV = 3;
    public static final int MESSAGEHIDE = 4;
    public static final int MESSAGELIST = 1;
    public static final int MESSAGE = 2;
    public static final int SYNC = 6;
    public static final int GROUPMESSAGE = 7;
    public static final int OFFLINE_MSG = 8;

    /**
     * The root is built with NO_MATCH, so a URI that fits no pattern yields -1 and lands in the
     * throwing branch of every method.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate and used by all four data methods to open the database.
     */
    DataBase mDatabase;

    static {
        // Patterns are fixed single segments with no # or * wildcard, so a URI with extra
        // segments, such as message/42 returned by insert, matches nothing.
        uriMatcher.addURI(PROVIDER_NAME, "messagelist", MESSAGELIST);
        uriMatcher.addURI(PROVIDER_NAME, "message", MESSAGE);
        uriMatcher.addURI(PROVIDER_NAME, "favcontacts", FAV);
        uriMatcher.addURI(PROVIDER_NAME, "messagehide", MESSAGEHIDE);
        uriMatcher.addURI(PROVIDER_NAME, "sipcontacts", SIP);
        uriMatcher.addURI(PROVIDER_NAME, "syncupdate", SYNC);
        uriMatcher.addURI(PROVIDER_NAME, "offlinemsg", OFFLINE_MSG);
        uriMatcher.addURI(PROVIDER_NAME, "groupmessage", GROUPMESSAGE);

    }

    @Override
    public boolean onCreate() {
        Log.d("delight content ", "delight calling content provider");
        // The platform runs onCreate before it routes any query or write to the provider, so the
        // other methods can use mDatabase without a null check.
        mDatabase = new DataBase(getContext());
        return false;
    }

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Stays null for every code except MESSAGELIST, so only that URI is grouped.
        String groupby=null;
        switch (uriMatcher.match(uri)) {
            case SYNC:
                qb.setTables("Sync");
                break;
            case MESSAGELIST:
                qb.setTables("Messages");
                // Grouping Messages by _to returns one row per distinct _to value: rows with _to
                // values A, A and B give two rows, A and B.
                groupby="_to";
                break;
            case MESSAGE:
                qb.setTables("Messages");
                break;
            case FAV:
                qb.setTables("FavContacts");
                break;
            case SIP:
                qb.setTables("SIPContacts");
                break;
            case MESSAGEHIDE:
                qb.setTables("HideMessage");
                break;
            // NO_MATCH, OFFLINE_MSG and GROUPMESSAGE reach this branch; query throws
            // IllegalArgumentException here, while the write methods throw
            // UnsupportedOperationException.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Strict mode has the builder apply its extra checks to the caller's selection before
        // running it.
        qb.setStrict(true);
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupby, null, sortOrder);
        // Tying the cursor to the request URI lets a notifyChange on that URI reach whoever
        // observes the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    @Nullable
    public Uri insert( Uri uri, ContentValues values) {
        long rowID;
        Uri _uri;
        // The writable database is opened before the code is matched, so even an unsupported URI
        // opens it before throwing.
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // a failed insert ends at the exception below
        switch (uriMatcher.match(uri)) {
            // Five codes are handled here, each with the same steps; MESSAGELIST, GROUPMESSAGE and
            // OFFLINE_MSG have no case.
            case MESSAGE:
                rowID = db.insert("Messages", null, values);
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(uri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case FAV:
                rowID = db.insert("FavContacts", null, values);
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(uri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case MESSAGEHIDE:
                rowID = db.insert("HideMessage", null, values);
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(uri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case SIP:
                rowID = db.insert("SIPContacts", null, values);
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(uri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case SYNC:
                rowID = db.insert("Sync", null, values);
                if (rowID > 0) {
                    _uri = ContentUris.withAppendedId(uri, rowID);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
        }

        // Codes with no case, and an insert that returns no rowid, both end here.
        throw new UnsupportedOperationException("URI: " + uri + " not supported.");
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection and arguments become the WHERE clause unchanged, so a null
        // selection deletes every row of the matched table.
        switch (uriMatcher.match(uri)){
            case SYNC:
                int count_sync=mDatabase.getWritableDatabase().delete("Sync",selection, selectionArgs);
                // The request URI is notified whatever the count, even 0, unlike update, which
                // notifies only when rows changed.
                getContext().getContentResolver().notifyChange(uri, null);
                return count_sync;
            case MESSAGE:
                int count_message=mDatabase.getWritableDatabase().delete("Messages",selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count_message;
            case FAV:
                int count_fav=mDatabase.getWritableDatabase().delete("FavContacts",selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count_fav;
            case SIP:
                int count_sip=mDatabase.getWritableDatabase().delete("SIPContacts",selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count_sip;
            case MESSAGEHIDE:
                int count_msghide=mDatabase.getWritableDatabase().delete("HideMessage",selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count_msghide;
        }
        // Reached for MESSAGELIST, GROUPMESSAGE, OFFLINE_MSG and NO_MATCH, which have no delete
        // case.
        throw new UnsupportedOperationException("URI: " + uri + " not supported.");
    }

    @Override
    public int update( Uri uri,  ContentValues values, String selection, String[] selectionArgs) {
        // Four codes are handled; FAV has no case, so updating the favcontacts URI throws like any
        // unknown URI.
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        int rowsUpdated = 0;
        // an update touching no rows returns 0
        switch (uriMatcher.match(uri)) {
            case MESSAGE:
                rowsUpdated = db.update("Messages", values, selection, selectionArgs);
                // notifyChange fires only for a positive count, so a no-op update leaves observers
                // and cursors alone.
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return rowsUpdated;
                }
                return rowsUpdated;
            case MESSAGEHIDE:
                rowsUpdated = db.update("HideMessage", values, selection, selectionArgs);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return rowsUpdated;
                }
                return rowsUpdated;
            case SIP:
                rowsUpdated = db.update("SIPContacts", values, selection, selectionArgs);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return rowsUpdated;
                }
                return rowsUpdated;
            case SYNC:
                rowsUpdated = db.update("Sync", values, selection, selectionArgs);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return rowsUpdated;
                }
                return rowsUpdated;

            // Codes without a case above land here and throw.
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        // Null for every URI, so the resolver reports no MIME type for any of these tables.
        return null;
    }
}
