/*
 * Reads and writes the app's messaging data through DelightContentProvider: message rows,
 * conversation-list rows keyed by the _to number (holding a latest message, date and hide status),
 * favourite contacts, one sync timestamp and number-to-SIP-id mappings. Methods build
 * ContentValues and selection strings from DatabaseConstant column names, then call the
 * ContentResolver of either AppController's application context or a passed Context. Deleting
 * messages by number or id reads the media paths of the affected rows first, queues removal of
 * those files, then deletes the rows. insertMessage leaves the new row id and number in the static
 * idTemp and numberTemp, which every caller shares. The single instance comes from
 * getInstanceUsingDoubleLocking.
 */
package com.cyvivan.calling.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.MediaConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBaseHelper {

    /**
     * String form of the row id from the latest successful insertMessage call; static, so each
     * insert overwrites it for all callers.
     */
    public static String idTemp;
    /**
     * The to number that went with idTemp, set in the same step so the two describe the same row.
     */
    public static String numberTemp;
    /**
     * volatile so a thread passing the unlocked null check in getInstanceUsingDoubleLocking sees a
     * fully built instance.
     */
    public static volatile DataBaseHelper dataBaseHelper;
    private String TAG = DataBaseHelper.class.getSimpleName();

    /*
     * Double lock For Thread Safe
     */

    public static DataBaseHelper getInstanceUsingDoubleLocking() {
        // After the first creation this check returns without taking the lock.
        if (dataBaseHelper == null) {
            synchronized (DataBaseHelper.class) {
                // Checked again under the lock so two threads that both passed the first check
                // create only one instance.
                if (dataBaseHelper == null) {
                    dataBaseHelper = new DataBaseHelper();
                }
            }
        }
        return dataBaseHelper;
    }

    /**
     * Removes the conversation-list row for the number in tos and then that number's messages; tos
     * supplies the single ? argument, and the returned count covers list rows only, not messages.
     */
    public int DeleteMessageListWithNumber(String[] tos) {
        // Media paths are read before anything is deleted, because RetriveMedia finds them through
        // message rows that the later delete removes.
        deleteFile(RetriveMedia(tos));
        int row = AppController.getInstance().getApplicationContext().getContentResolver().delete(DelightContentProvider.CONTENT_MESSAGEHIDEURI, DatabaseConstant.T2_M_TO + " = ?", tos);
        DeleteMessageWithNumber(tos);
        return row;
    }

    /**
     * Returns the number of message rows deleted for tos[0]; media rows are looked up first so
     * their files can still be queued for removal.
     */
    public int DeleteMessageWithNumber(String[] tos) {
        String number = tos[0];
        ArrayList<Message> messages = RetriveMedia(tos);
        String Newnumbers = "";
        // Newnumbers only feeds the log line below; the delete binds tos as passed.
        if (number.startsWith("+")) {
            Newnumbers = number.substring(1, number.length() - 1);
        } else {
            Newnumbers = number;
        }
        Log.e("delete message ", tos[0] + " " + Newnumbers);
        deleteFile(messages);
        return AppController.getInstance().getApplicationContext().getContentResolver().delete(DelightContentProvider.CONTENT_MESSAGEURI, DatabaseConstant.T2_M_TO + " = ?", tos);
    }

    /**
     * File removal runs on AsyncTask's shared executor, so it can finish after the caller's
     * database delete. A file that fails to delete is ignored. Only files in the app's own folder
     * are deleted, so a picked original (an audio file, say) stays.
     */
    public void deleteFile(final ArrayList<Message> message) {
        Runnable deletefile = new Runnable() {
            @Override
            public void run() {
                // Built inside run, so it is created on the background thread along with the file
                // checks.
                MediaConstant mediaConstant = new MediaConstant(AppController.getInstance());
                for (Message messages : message) {
                    File file = new File(messages.getPath());
                    if (mediaConstant.isInAlbumDir(file)) file.delete();
                }
            }
        };
        AsyncTask.execute(deletefile);
    }

    /**
     * Sets the read-status-sent flag on messages sent to tos[0]; the SENT status code is
     * concatenated into the SQL while only the number is bound, and the count of changed rows is
     * returned.
     */
    public int updateMessageReadSend(String[] tos) {
        int row = 0;
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.T2_M_READSTATUS_SEND, 1);
        row = AppController.getInstance().getApplicationContext().getContentResolver().update(DelightContentProvider.CONTENT_MESSAGEURI, cv, DatabaseConstant.T2_M_TO + " = ? AND " + DatabaseConstant.T2_M_STATUS + " = " + MessageType.MESSAGE_TYPE_SENT.toInt(), tos);
        return row;
    }


    /**
     * Stores message under the given to number; status and my override what the message holds for
     * status and sender, and audio and map paths are not written here, only by
     * updateMessageWithID.
     */
    public Message insertMessage(Message message, String to, String toId, int status, String my) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.T2_M_FROM, my);
        cv.put(DatabaseConstant.T2_M_TOID, toId);
        cv.put(DatabaseConstant.T2_M_TO, to);
        cv.put(DatabaseConstant.T2_M_MESSAGE, message.getText());
        cv.put(DatabaseConstant.T2_M_DATE, DatabaseConstant.getDateTime(message.getDate()));
        cv.put(DatabaseConstant.T2_M_STATUS, status);
        cv.put(DatabaseConstant.T2_M_MODE, message.getMode());
        cv.put(DatabaseConstant.T2_M_PATH, message.getPath());
        cv.put(DatabaseConstant.T2_M_IMAGEPATH, message.getImagePath());
        cv.put(DatabaseConstant.T2_M_TAG, message.getTag());
        cv.put(DatabaseConstant.T2_M_REDSTATUS, message.getReadStatus());
        cv.put(DatabaseConstant.T2_M_DELIVERISTATUS, message.getDelivaryStatus());
        cv.put(DatabaseConstant.T2_M_TITLE, message.getTitle());
        cv.put(DatabaseConstant.T2_M_RECEIPT_ID, message.getReceipt_id());
        cv.put(DatabaseConstant.T2_M_READSTATUS_SEND, message.getReadStatusSend());

        // The provider returns a Uri whose last segment is the new row id, e.g. a Uri ending in 42
        // yields id 42.
        Uri uri = AppController.getInstance().getApplicationContext().getContentResolver().insert(DelightContentProvider.CONTENT_MESSAGEURI, cv);
        // If the insert returns null or the segment is not an integer, the exception comes at the
        // first parse, so idTemp, numberTemp and the message id keep their old values.
        try {
            idTemp = "" + Integer.parseInt(uri.getLastPathSegment());
            numberTemp = to;
            message.setId(Integer.parseInt(uri.getLastPathSegment()));
        } catch (Exception nfe) {
            nfe.printStackTrace();
        }
        // The same object passed in, now carrying the new id when the insert succeeded.
        return message;
    }

    /**
     * Lists messages to tos[0] that have a non-empty image path, newest _id first; the numeric
     * indexes match DatabaseConstant's T2_MP_* positions (0 id, 5 date, 6 text, 7 path, 8 image, 9
     * audio, 10 map) and depend on a null projection returning every column in table order.
     */
    public ArrayList<Message> RetriveMedia(String[] tos) {
        ArrayList<Message> message = new ArrayList<Message>();
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI, null, DatabaseConstant.T2_M_TO + " = ? AND " + DatabaseConstant.T2_M_IMAGEPATH + " IS NOT NULL AND " + DatabaseConstant.T2_M_IMAGEPATH + " != ''", tos, DatabaseConstant.T2_M_UID + " DESC");
        try {
            // With no rows moveToFirst is false and getInt(0) throws, which the catch absorbs, so
            // an empty list comes back; a null cursor ends the same way.
            cursor.moveToFirst();
            do {
                // Every entry is built as SENT whatever its stored status; only the id, paths,
                // date and text are filled.
                message.add((new Message.MessageBuilder(MessageType.MESSAGE_TYPE_SENT)
                        .id(cursor.getInt(0))
                        .imagepath(cursor.getString(8))
                        .path(cursor.getString(7))
                        .audiopath(cursor.getString(9))
                        .mappath(cursor.getString(10))
                        .date(DatabaseConstant.StringToDate(cursor.getString(5)))
                        .text(cursor.getString(6))
                        .build()));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return message;
    }

    /**
     * fav goes into the _id column and name into the _number column.
     */
    public void InsertFavContacts(String fav, String name) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstant.FAV_CONACT_ID, fav);
        values.put(DatabaseConstant.FAV_CONTACT_NUMBER, name);
        AppController.getInstance().getApplicationContext().getContentResolver().insert(DelightContentProvider.CONTENT_FAVURI, values);
        Logger.Print(TAG, "ID = > " + fav + " Name = > " + name + " Insert Done");
    }

    /**
     * Returns the first column of every favourites row, or an empty list when there are none or
     * the query fails.
     */
    public List<String> GetAllFavContacts() {
        Cursor cu = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_FAVURI, null, null, null, null);
        List<String> contactlist = new ArrayList<>();
        try {
            if (cu.moveToFirst()) {
                do {
                    contactlist.add(cu.getString(0));
                } while (cu.moveToNext());
            }
            if (cu != null) cu.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactlist;
    }

    /**
     * Sets the hide status on every conversation-list row whose _to equals From_to.
     */
    public void UpdateMessageHideStatusList(String From_to, int hidestatus) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.HIDEMESSAGE_STATUS, hidestatus);
        AppController.getInstance().getApplicationContext().getContentResolver().update(DelightContentProvider.CONTENT_MESSAGEHIDEURI, cv, DatabaseConstant.T2_M_H_TO + " = ?", new String[]{From_to});
    }

    /**
     * Rewrites content, paths, tag and the read and delivery flags of the row whose _id is ids[0];
     * number, status, sender and receipt id stay as stored.
     */
    public int updateMessageWithID(final Context context, final Message message, String[] ids) {
        int row = 0;
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.T2_M_MESSAGE, message.getText());
        cv.put(DatabaseConstant.T2_M_DATE, DatabaseConstant.getDateTime(message.getDate()));
        cv.put(DatabaseConstant.T2_M_MODE, message.getMode());
        cv.put(DatabaseConstant.T2_M_PATH, message.getPath());
        cv.put(DatabaseConstant.T2_M_TAG, message.getTag());
        cv.put(DatabaseConstant.T2_M_AUDIOPATH, message.getAudioPath());
        cv.put(DatabaseConstant.T2_M_MAPPATH, message.getMapPath());
        cv.put(DatabaseConstant.T2_M_REDSTATUS, message.getReadStatus());
        cv.put(DatabaseConstant.T2_M_DELIVERISTATUS, message.getDelivaryStatus());
        row = context.getContentResolver().update(DelightContentProvider.CONTENT_MESSAGEURI, cv, DatabaseConstant.T2_M_UID + " = ?", ids);
        return row;
    }

    /**
     * Marks every received message from tos[0] as read and returns how many rows changed.
     */
    public int updateMessageReadStatusWithNumber(String[] tos) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.T2_M_REDSTATUS, 1);
        int a = AppController.getInstance().getApplicationContext().getContentResolver().update(DelightContentProvider.CONTENT_MESSAGEURI, cv, DatabaseConstant.T2_M_TO + " = ? AND " + DatabaseConstant.T2_M_STATUS + " = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt(), tos);
        return a;
    }

    /**
     * Returns up to six unread received messages, newest first; the limit rides on the sort-order
     * string because this query call takes no separate limit, and only the number (column 4) and
     * text (column 6) are copied.
     */
    public ArrayList<Message> retriveRecivedMessage() {
        ArrayList<Message> messages = new ArrayList<>();
        String[] from = new String[]{DatabaseConstant.T2_M_UID, DatabaseConstant.T2_M_TO, DatabaseConstant.T2_M_MESSAGE, DatabaseConstant.T2_M_DATE};
        Cursor c = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI,
                null, DatabaseConstant.T2_M_REDSTATUS + " = 0 AND " + DatabaseConstant.T2_M_STATUS + " = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt(), null, DatabaseConstant.T2_M_UID + " DESC LIMIT 6");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    messages.add((new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED)
                            .toNumber(c.getString(4))
                            .text(c.getString(6))
                            .build()));
                } while (c.moveToNext());
            }
            c.close();
        }
        return messages;
    }

    /**
     * Counts rows that CONTENT_MESSAGELISTURI yields for the unread-received filter, whereas
     * getMessageUnReadTotlaCount runs the same filter against CONTENT_MESSAGEURI; a null cursor
     * counts as 0.
     */
    public int getMessageUnReadCountUser() {
        int unreadcount = 0;
        String[] from = new String[]{DatabaseConstant.HIDEMESSAGE_HIDEMSG_ID, DatabaseConstant.T2_M_TO, DatabaseConstant.T2_M_STATUS};
        Cursor c = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGELISTURI,
                from, DatabaseConstant.T2_M_REDSTATUS + " = 0 AND " + DatabaseConstant.T2_M_STATUS + " = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt(), null, DatabaseConstant.T2_M_UID + " DESC");
        if (c != null) {
            unreadcount = c.getCount();
            c.close();
        }
        return unreadcount;
    }

    /**
     * Counts the unread received messages of one conversation, the number bound to _to.
     */
    public int getMessageUnReadCountWithNumber(String number) {
        int unreadcount = 0;
        // The received status is bound as text through String.valueOf alongside the number, and
        // getCount gives the total; a null cursor leaves 0.
        Cursor c = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI,
                null, DatabaseConstant.T2_M_TO + " = ? AND " + DatabaseConstant.T2_M_REDSTATUS + " = 0 AND " + DatabaseConstant.T2_M_STATUS + " = ?",
                new String[]{number, String.valueOf(MessageType.MESSAGE_TYPE_RECEIVED.toInt())}, null);
        if (c != null) {
            unreadcount = c.getCount();
            c.close();
        }
        return unreadcount;
    }

    /**
     * Unread received messages across all numbers; only the cursor's row count is used.
     */
    public int getMessageUnReadTotlaCount() {
        int unreadcount = 0;
        String[] from = new String[]{DatabaseConstant.T2_M_UID, DatabaseConstant.T2_M_TO, DatabaseConstant.T2_M_STATUS};
        Cursor c = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI,
                from, DatabaseConstant.T2_M_REDSTATUS + " = 0 AND " + DatabaseConstant.T2_M_STATUS + " = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt(), null, DatabaseConstant.T2_M_UID + " DESC");
        if (c != null) {
            unreadcount = c.getCount();
            c.close();
        }
        return unreadcount;
    }


    /**
     * Matches _to by substring, so 12345 also matches a stored +9112345; the result is flat,
     * alternating column 0 as text and column 1, as [id1, number1, id2, number2]; empty on no
     * match, null if reading fails.
     */
    public List<String> GetChatListWithNumber(String numbers, String id) {
        Cursor cu = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEHIDEURI, null, "_to LIKE ? ", new String[]{"%" + numbers + "%"}, null);
        List<String> contactlist = new ArrayList<>();
        try {
            if (cu != null && cu.moveToFirst()) {
                do {
                    contactlist.add(String.valueOf(cu.getInt(0)));
                    contactlist.add(cu.getString(1));
                } while (cu.moveToNext());
            }
            if (cu != null) cu.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return contactlist;
    }

    /**
     * Creates a conversation-list row; date must be non-null here, since getDateTime formats it
     * directly, unlike UpdateMessageList.
     */
    public void insertMessageList(String to, String toId, int hidestatus, String message, Date date, String assigned_id) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.T2_M_H_TO, to);
        cv.put(DatabaseConstant.T2_M_H_TO_ID, toId);
        cv.put(DatabaseConstant.T2_M_H_MESSAGE, message);
        cv.put(DatabaseConstant.T2_M_H_DATE, DatabaseConstant.getDateTime(date));
        cv.put(DatabaseConstant.HIDEMESSAGE_STATUS, hidestatus);
        cv.put(DatabaseConstant.CONTACT_ID, assigned_id);
        AppController.getInstance().getApplicationContext().getContentResolver().insert(DelightContentProvider.CONTENT_MESSAGEHIDEURI, cv);
    }

    /**
     * Updates the latest message and date of the list row for tonumber; a null date is stored as
     * an empty string, nothing is inserted when no row matches, and failures are only printed.
     */
    public void UpdateMessageList(String tonumber, String message, Date date) {
        ContentValues cv = new ContentValues();
        try {
            cv.put(DatabaseConstant.T2_M_H_MESSAGE, message);
            if (date != null) {
                cv.put(DatabaseConstant.T2_M_H_DATE, DatabaseConstant.getDateTime(date));
            } else {
                cv.put(DatabaseConstant.T2_M_H_DATE, "");
            }
            AppController.getInstance().getApplicationContext().getContentResolver().update(DelightContentProvider.CONTENT_MESSAGEHIDEURI, cv, DatabaseConstant.T2_M_H_TO + " = ?", new String[]{tonumber});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts conversation-list rows whose hide status is 1, bound as the string argument; a null
     * cursor gives 0.
     */
    public int GetHideChatListCount(Context context) {
        Cursor cu = context.getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEHIDEURI, null, DatabaseConstant.HIDEMESSAGE_STATUS + " = ?", new String[]{"1"}, null);
        List<String> contactlist = new ArrayList<>();
        int count = 0;
        if (cu != null) {
            count = cu.getCount();
            cu.close();
        }
        return count;
    }

    /**
     * Keeps a single sync row with the fixed id 6: an existing row is updated, otherwise one is
     * inserted, and secondEpoch is stored as given.
     */
    public void InsertOrUpdateSyncUpdate(Context context, String secondEpoch) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstant.SYNC_ID, "6");
        values.put(DatabaseConstant.SYNC_LASTUPDATE, secondEpoch);

        Cursor cursor = context.getContentResolver().query(DelightContentProvider.SYNC_URI, null, DatabaseConstant.SYNC_ID + " = ? ", new String[]{"6"}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                context.getContentResolver().update(DelightContentProvider.SYNC_URI, values, DatabaseConstant.SYNC_ID + " = ?", new String[]{"6"});
            } else {
                context.getContentResolver().insert(DelightContentProvider.SYNC_URI, values);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns column 1 of the sync row with id 6, or null when that row is missing or reading it
     * fails.
     */
    public String getLastSyncUpdate(Context context) {
        Cursor cursor = context.getContentResolver().query(DelightContentProvider.SYNC_URI, null, DatabaseConstant.SYNC_ID + " = ? ", new String[]{"6"}, null);
        String updatedDate = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    cursor.moveToFirst();
                    updatedDate = cursor.getString(1);
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updatedDate;
    }

    /**
     * Substring match on the stored valid number using the trimmed input, returning column 4 of
     * the first matching row or null; a null mobile_number throws before the try.
     */
    public String getIdByNumber(Context context, String mobile_number) {
        Cursor cursor = context.getContentResolver().query(DelightContentProvider.CONTENT_SIPURI, null, DatabaseConstant.SIP_CONTACT_VALIDNUMBER + " LIKE ?", new String[]{"%" + mobile_number.trim() + "%"}, null);
        String updatedDate = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    cursor.moveToFirst();
                    updatedDate = cursor.getString(4);
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedDate;
    }

    /**
     * Looks for a row matching both the trimmed SIP id and number; if found it rewrites those
     * values, otherwise it inserts a new row; the finally block closes the cursor on every path.
     */
    public void InsertOrUpdateChilliContacts(Context context, String mobile_number, String sipId) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstant.SIP_CONTACT_SIP_ID, sipId);
        values.put(DatabaseConstant.SIP_CONTACT_VALIDNUMBER, mobile_number);

        Cursor cursor = context.getContentResolver().query(DelightContentProvider.CONTENT_SIPURI, null, DatabaseConstant.SIP_CONTACT_SIP_ID + " = ?  AND " + DatabaseConstant.SIP_CONTACT_VALIDNUMBER + " = ? ",
                new String[]{sipId.trim(), mobile_number.trim()}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                Logger.debug("chilli contact", "database update chiili" + mobile_number);
                context.getContentResolver().update(DelightContentProvider.CONTENT_SIPURI, values, DatabaseConstant.SIP_CONTACT_SIP_ID + " = ? AND " + DatabaseConstant.SIP_CONTACT_VALIDNUMBER + " = ? ", new String[]{sipId.trim(), mobile_number.trim()});
            } else {
                context.getContentResolver().insert(DelightContentProvider.CONTENT_SIPURI, values);
                Log.d("chilli contact", "database update chiili insert" + mobile_number);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("chilli contact", "database update chiili inserterror " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Same column reading as RetriveMedia, but selects by _id = ids[0]; an empty or failed query
     * yields an empty list.
     */
    public ArrayList<Message> RetriveMediaWithId(String[] ids) {
        ArrayList<Message> message = new ArrayList<Message>();
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI, null, DatabaseConstant.T2_M_UID + " = ? AND " + DatabaseConstant.T2_M_IMAGEPATH + " IS NOT NULL AND " + DatabaseConstant.T2_M_IMAGEPATH + " != ''", ids, DatabaseConstant.T2_M_UID + " DESC");
        try {
            cursor.moveToFirst();
            do {
                message.add((new Message.MessageBuilder(MessageType.MESSAGE_TYPE_SENT)
                        .id(cursor.getInt(0))
                        .path(cursor.getString(7))
                        .imagepath(cursor.getString(8))
                        .audiopath(cursor.getString(9))
                        .mappath(cursor.getString(10))
                        .date(DatabaseConstant.StringToDate(cursor.getString(5)))
                        .text(cursor.getString(6))
                        .build()));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return message;
    }

    /**
     * Deletes the message with _id ids[0] after queueing its media files, then the
     * conversation-list row whose _id holds that same value.
     */
    public void DeleteMessageWithRowId(String[] ids) {
        ArrayList<Message> messages = RetriveMediaWithId(ids);
        if (messages != null) deleteFile(messages);
        AppController.getInstance().getApplicationContext().getContentResolver().delete(DelightContentProvider.CONTENT_MESSAGEURI, DatabaseConstant.T2_M_UID + " = ? ", ids);
        AppController.getInstance().getApplicationContext().getContentResolver().delete(DelightContentProvider.CONTENT_MESSAGEHIDEURI, DatabaseConstant.HIDEMESSAGE_HIDEMSG_ID + " = ? ", ids);
    }

    /**
     * Marks messages with receipt id receiptIDList[0] as delivered, then returns the _id (column
     * 0) of the first row with that receipt, or 0 when none matches; the update count is only
     * logged, e.g. a receipt on the row with _id 17 returns 17.
     */
    public int updateMessageDelivered(String[] receiptIDList) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseConstant.T2_M_DELIVERISTATUS, 1);
        int a = AppController.getInstance().getApplicationContext().getContentResolver().update(DelightContentProvider.CONTENT_MESSAGEURI, cv, DatabaseConstant.T2_M_RECEIPT_ID + " = ?", receiptIDList);

        Cursor cursor = null;
        cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI, null, DatabaseConstant.T2_M_RECEIPT_ID + " =  ? ", receiptIDList, null);
        int row = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) row = cursor.getInt(0);
            cursor.close();
        }
        Logger.debug(TAG, "on receipt received int of updated column " + a + "row " + row);
        return row;
    }
}
