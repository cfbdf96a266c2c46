/*
 * Creates and upgrades the database behind RecentCallDatabase, using the name, version and SQL
 * held in RecentConstants.
 */
package com.cyvivan.calling.RecentCallLogs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvivan.calling.common.api.Logger;

public class RecentCallDbHelpher extends SQLiteOpenHelper implements RecentConstants {

    public RecentCallDbHelpher(Context context)
    {
        super(context, RecentConstants.DATABASE_NAME, null, RecentConstants.DATABASE_VERSION);
    }

    /**
     * Runs on first open and creates both tables with the column order that the readers index by
     * position.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RecentConstants.CREATE_TABLE_RECENT_CALLS);
        db.execSQL(RecentConstants.CREATE_TABLE_RECENT_DETAIL_CALLS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("database","on upgrade called in datatbase ");
        // Databases older than version 3 get call_network_type and _id appended to both tables. A
        // failing statement skips those after it, and the exception is only printed, so the
        // upgrade still completes.
        if (oldVersion < 3) {
            try {
                db.execSQL(RecentConstants.ALTER_RECENT_TABLE_DETAILS);
                db.execSQL(RecentConstants.ALTER_RECENT_TABLE);
                db.execSQL(RecentConstants.ALTER_RECENT_TABLE_DETAILS1);
                db.execSQL(RecentConstants.ALTER_RECENT_TABLE1);
                onCreate(db);
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }
}
