/*
 * Wraps content-resolver calls for chat messages, a per-number hidden-chat list, favourite
 * contacts, a single-row sync timestamp and SIP number-to-id mappings behind one lazily created
 * shared instance. Most methods reach the resolver through the application context, and a few take
 * a caller-supplied Context. Reads walk cursors by fixed column index, so they rely on full-row
 * queries returning columns in the order the table schemas declare. Deleting a conversation first
 * collects its image paths, then removes files in the background and rows in the foreground.
 * insertMessage also leaves the new row id and recipient in two static fields that any caller can
 * read.
 */
package com.cyvivan.calling.app2appDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.MediaConstant;
import com.cyvivan.calling.database.DelightContentProvider;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBaseHelper {
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance,
     * which double-checked locking needs.
     */
    public static volatile DataBaseHelper dataBaseHelper;
    /**
     * Set by insertMessage to the new row id and the recipient it was given; they hold only the
     * most recent insert and are shared by every caller.
     */
    public static String idTemp, numberTemp;
    private String TAG = DataBaseHelper.class.getSimpleName();

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static DataBaseHelper getInstanceUsingDoubleLocking() {
        if (dataBaseHelper == null) {
            synchronized (DataBaseHelper.class) {
                if (dataBaseHelper == null) {
                    dataBaseHelper = new DataBaseHelper();
                }
            }
        }
        return dataBaseHelper;
    }

    // message
    public int DeleteMessageListWithNumber(String[] where) {
        ArrayList<Message> messageList = RetriveMedia(where);
        deleteFile(messageList);
        int id = AppController.getInstance().getApplicationContext().getContentResolver().delete(DelightContentProvider.CONTENT_MESSAGEHIDEURI, "_to = ?", where);
        DeleteMessageWithNumber(where);
        return id;
    }

    /**
     * where must hold at least one element; where[0] is the number matched exactly against _to.
     */
    public int DeleteMessageWithNumber(String[] where) {
        String s = where[0];
        ArrayList<Message> messageList = RetriveMedia(where);
        // The substring drops the first and the last character, so "+4412" becomes "441"; s only
        // feeds the log line, and the delete below still uses the untouched where.
        if (s.startsWith("+")) {
            String s1 = s.substring(1, s.length() - 1);
            s = s1;
        }

        Log.e("delete message ", where[0] + " " + s);
        deleteFile(messageList);
        return AppController.getInstance().getApplicationContext().getContentResolver().delete(VectoneContentProvider.CONTENT_MESSAGEURI, "_to = ?", where);

    }

    /**
     * Returns at once; the deletions run later on AsyncTask's shared executor, so a caller cannot
     * assume the files are gone. Paths come from RetriveMedia, which only returns rows with a
     * non-null, non-empty image path, so new File never receives null here.
     */
    public void deleteFile(final ArrayList<Message> messageList) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MediaConstant mediaConstant = new MediaConstant(AppController.getInstance().getApplicationContext());
                for (Message m : messageList) {
                    File file = new File(m.getImagePath());
                    file.delete();
                    mediaConstant.galleryAddPic(m.getImagePath());
                }
            }
        });
    }

    public int updateMessageReadSend(String[] where) {
        ContentValues values = new ContentValues();
        values.put("_redstatusSend", 1);
        // The sent-status constant is concatenated into the selection, so only where supplies a
        // bound argument.
        int id = AppController.getInstance().getApplicationContext().getContentResolver().update(VectoneContentProvider.CONTENT_MESSAGEURI, values, "_to = ? AND _status = " + MessageType.MESSAGE_TYPE_SENT.toInt(), where);
        return id;
    }

    /**
     * Both _to_id and _to receive firstName, and s is written as _from; isConConatact is stored as
     * _status, the direction value that other queries compare with MESSAGE_TYPE_SENT or
     * MESSAGE_TYPE_RECEIVED.
     */
    public Message insertMessage(Message message, String firstName, String number, int isConConatact, String s) {

        ContentValues values = new ContentValues();
        values.put("_from", s);
        values.put("_to_id", firstName);
        values.put("_to", firstName);
        values.put("_message", message.getText());
        values.put("_created_at", DatabaseConstant.getDateTime(message.getDate()));
        values.put("_status", isConConatact);
        values.put("_mode", message.getMode());
        values.put("_localpath", message.getPath());
        values.put("_imagelocalpath", message.getImagePath());
        values.put("_tag", message.getTag());
        values.put("_redstatus", message.getReadStatus());
        values.put("_deliveristatus", message.getDelivaryStatus());
        values.put("_messagetitle", message.getTitle());
        values.put("_receiptid", message.getReceipt_id());
        values.put("_redstatusSend", message.getReadStatusSend());


        Uri newUri = AppController.getInstance().getApplicationContext().getContentResolver().insert(VectoneContentProvider.CONTENT_MESSAGEURI, values);
        // The provider's returned Uri ends in the new row id, e.g. ".../42" gives 42; a null Uri
        // or a non-numeric last segment throws here, before the static fields change.
        String rowId = newUri.getLastPathSegment();
        int id = Integer.parseInt(rowId);
        idTemp = "" + id;
        numberTemp = firstName;
        // The caller's object comes back unchanged; the new id is only reachable through idTemp.
        return message;
    }

    /**
     * Returns every row for a number that has an image path, newest first, each built as a sent
     * message whatever its stored status. With no rows, moveToFirst returns false, the first read
     * in the loop throws, and the catch leaves the list empty; a null cursor ends the same way.
     */
    public ArrayList<Message> RetriveMedia(String[] args) {
        ArrayList<Message> messages = new ArrayList<Message>();
        String select = "_to = ? AND _imagelocalpath IS NOT NULL AND _imagelocalpath != ''";
        Cursor c = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGEURI, null, select, args, "_id DESC");
        try {
            c.moveToFirst();
            do {

                // The query passes no projection, so these indexes follow the Messages column
                // order: 8 image path, 7 local path, 9 audio, 10 map, 5 date, 6 text.
                Message message = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_SENT).id(c.getInt(0)).imagepath(c.getString(8)).path(c.getString(7)).audiopath(c.getString(9)).mappath(c.getString(10)).date(DatabaseConstant.StringToDate(c.getString(5))).text(c.getString(6)).build();
                messages.add(message);
            }
            while (c.moveToNext());
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return messages;
    }

    /**
     * Works the same way as RetriveMedia but selects by row id, so it returns at most one message
     * and only if that row has an image path.
     */
    public ArrayList<Message> RetriveMediaWithId(String[] Id) {
        ArrayList<Message> messages = new ArrayList<Message>();
        String select = "_id = ? AND _imagelocalpath IS NOT NULL AND _imagelocalpath != ''";
        Cursor c = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGEURI, null, select, Id, "_id DESC");

        try {
            c.moveToFirst();
            do {
                Message message = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_SENT).id(c.getInt(0)).path(c.getString(7)).imagepath(c.getString(8)).audiopath(c.getString(9)).mappath(c.getString(10)).date(DatabaseConstant.StringToDate(c.getString(5))).text(c.getString(6)).build();
                messages.add(message);
            }
            while (c.moveToNext());
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return messages;
    }

    /**
     * Writes the flag on the hidden-list rows for the number, not on the message rows.
     */
    public void UpdateMessageHideStatusList(String number, int hideStatus) {
        ContentValues values = new ContentValues();
        values.put("_hidestatus", hideStatus);
        AppController.getInstance().getApplicationContext().getContentResolver().update(VectoneContentProvider.CONTENT_MESSAGEHIDEURI, values, "_to = ?", new String[]{number});
    }

    /**
     * The caller supplies _id, and no existence check is made, so calling this again for the same
     * contact inserts another row.
     */
    public void InsertFavContacts(String id, String number) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_number", number);
        AppController.getInstance().getApplicationContext().getContentResolver().insert(VectoneContentProvider.CONTENT_FAVURI, values);
        Logger.Print(TAG, "ID = > " + id + " Name = > " + number + " Insert Done");
    }

    /**
     * Uses the caller's context, and it leaves the image path, title, receipt id and read-on-send
     * flag untouched, so a full Message does not overwrite those columns.
     */
    public int updateMessageWithID(Context context, Message message, String[] messageId) {
        ContentValues values = new ContentValues();
        values.put("_message", message.getText());
        values.put("_created_at", DatabaseConstant.getDateTime(message.getDate()));
        values.put("_mode", message.getMode());
        values.put("_localpath", message.getPath());
        values.put("_tag", message.getTag());
        values.put("_audiopath", message.getAudioPath());
        values.put("_mappath", message.getMapPath());
        values.put("_redstatus", message.getReadStatus());
        values.put("_deliveristatus", message.getDelivaryStatus());
        int count = context.getContentResolver().update(
                VectoneContentProvider.CONTENT_MESSAGEURI, values, "_id = ?",
                messageId
        );
        return count;
    }

    public int updateMessageReadStatusWithNumber(String[] where) {
        ContentValues values = new ContentValues();
        values.put("_redstatus", 1);
        // Only received messages from that number are marked read; sent ones keep their status.
        int id = AppController.getInstance().getApplicationContext().getContentResolver().update(VectoneContentProvider.CONTENT_MESSAGEURI, values, "_to = ? AND _status = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt(), where);
        return id;
    }

    /**
     * The declared projection is never passed to the query, so full rows come back, which is why
     * indexes 4 and 6 read _to and _message. The "LIMIT 6" is appended to the sort order, so at
     * most the six newest unread received messages are returned.
     */
    public ArrayList<Message> retriveRecivedMessage() {
        String[] projection = {"_id", "_to", "_message", "_created_at"};
        String select = "_redstatus = 0 AND _status = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt();
        ArrayList<Message> messages = new ArrayList<Message>();
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGEURI, null, select, null, "_id DESC LIMIT 6");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Message message = new Message.MessageBuilder(MessageType.MESSAGE_TYPE_RECEIVED).toNumber(cursor.getString(4)).text(cursor.getString(6))
                            .build();
                    messages.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return messages;
    }

    /**
     * Collects column 0, the _id stored by InsertFavContacts, not the number. A null cursor throws
     * inside the try and yields an empty list.
     */
    public List<String> GetAllFavContacts() {
        List<String> contacts = new ArrayList<String>();
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_FAVURI, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    contacts.add(id);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Same filter and projection as getMessageUnReadTotlaCount; only the provider URI differs, so
     * any difference between the two counts comes from what that URI serves.
     */
    public int getMessageUnReadCountUser() {
        String[] projection = {"_id", "_to", "_status"};
        String select = "_redstatus = 0 AND _status = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt();
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGELISTURI, projection, select, null, "_id DESC");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public int getMessageUnReadTotlaCount() {
        String[] projection = {"_id", "_to", "_status"};
        String select = "_redstatus = 0 AND _status = " + MessageType.MESSAGE_TYPE_RECEIVED.toInt();
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGEURI, projection, select, null, "_id DESC");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }


    /**
     * _to is matched as a substring, so "7700" also matches "+447700123". The list alternates row
     * id and column 1 for each match, giving twice as many entries as rows. No match gives an
     * empty list, and an exception gives null.
     */
    public List<String> GetChatListWithNumber(String number, String name) {
        Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGEHIDEURI, null, "_to LIKE ? ", new String[]{"%" + number + "%"}, null);
        List<String> chatList = new ArrayList<String>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getInt(0));
                    String name1 = cursor.getString(1);
                    chatList.add(id);
                    chatList.add(name1);

                } while (cursor.moveToNext());

            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return chatList;
    }


    /**
     * isConConatact is stored as _hidestatus, the flag that GetHideChatListCount counts when it is
     * 1.
     */
    public void insertMessageList(String number, String number_id, int isConConatact, String message, Date currentDate, String contactId) {
        ContentValues values = new ContentValues();
        values.put("_to", number);
        values.put("_to_id", number_id);
        values.put("_message", message);
        values.put("_created_at", DatabaseConstant.getDateTime(currentDate));
        values.put("_hidestatus", isConConatact);
        values.put("_contactid", contactId);
        AppController.getInstance().getApplicationContext().getContentResolver().insert(VectoneContentProvider.CONTENT_MESSAGEHIDEURI, values);
    }

    /**
     * Refreshes the preview text and time on the hidden-list row for the number; if no row
     * matches, nothing is written.
     */
    public void UpdateMessageList(String number, String message, Date currentDate) {
        ContentValues values = new ContentValues();
        values.put("_message", message);
        values.put("_created_at", DatabaseConstant.getDateTime(currentDate));
        AppController.getInstance().getApplicationContext().getContentResolver().update(VectoneContentProvider.CONTENT_MESSAGEHIDEURI, values, "_to = ?", new String[]{number});
    }

    /**
     * The count comes straight from the cursor size, so no rows are read.
     */
    public int GetHideChatListCount(Context context) {
        Cursor cursor = context.getContentResolver().query(VectoneContentProvider.CONTENT_MESSAGEHIDEURI, null, "_hidestatus = ?", new String[]{"1"}, null);
        List<String> chatList = new ArrayList<String>();
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // the sync state is kept in a single row with id 6
    public void InsertOrUpdateSyncUpdate(Context context, String lastUpdate) {
        ContentValues values = new ContentValues();
        values.put("_id", "6");
        values.put("_lastupdate", lastUpdate);
        // The row is looked up first so that repeated saves update row 6 instead of adding more
        // rows. A null cursor falls through to insert.
        Cursor cursor = null;
        cursor = context.getContentResolver().query(VectoneContentProvider.SYNC_URI, null, "_id = ? ", new String[]{"6"}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                context.getContentResolver().update(VectoneContentProvider.SYNC_URI, values, "_id = ?", new String[]{"6"});
            } else {
                context.getContentResolver().insert(VectoneContentProvider.SYNC_URI, values);
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns column 1, the _lastupdate value of the Sync schema, or null when row 6 has never
     * been written or the read fails.
     */
    public String getLastSyncUpdate(Context context) {
        String lastUpdate = null;
        Cursor cursor = null;
        cursor = context.getContentResolver().query(VectoneContentProvider.SYNC_URI, null, "_id = ? ", new String[]{"6"}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                try {

                    if (cursor.moveToFirst()) {
                        lastUpdate = cursor.getString(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdate;
    }

    public String getIdByNumber(Context context, String number) {
        Cursor cursor;
        String id = null;
        // A null number throws before the try is reached. The trimmed number is matched as a
        // substring against _valid_number, and only the first row the provider returns is used, so
        // a short input can match several contacts.
        cursor = context.getContentResolver().query(VectoneContentProvider.CONTENT_SIPURI, null, "_valid_number LIKE ?", new String[]{"%" + number.trim() + "%"}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToFirst()) {
                        // Index 4 is _number_sip_id in the SIPContacts column order.
                        id = cursor.getString(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * The lookup matches trimmed id and number exactly, but the values written are untrimmed, so
     * input with surrounding spaces is stored with those spaces and will not match a later lookup.
     * An insert sets only these two columns and leaves _contact_id and _number empty.
     */
    public void InsertOrUpdateChilliContacts(Context context, String number, String id) {
        ContentValues values = new ContentValues();
        values.put("_number_sip_id", id);
        values.put("_valid_number", number);
        Cursor cursor = null;
        cursor = context.getContentResolver().query(VectoneContentProvider.CONTENT_SIPURI, null, "_number_sip_id = ?  AND _valid_number = ? ", new String[]{id.trim(), number.trim()}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                Log.d("chilli contact", "database update chiili" + number);
                context.getContentResolver().update(VectoneContentProvider.CONTENT_SIPURI, values, "_number_sip_id = ? AND _valid_number = ? ", new String[]{id.trim(), number.trim()});
            } else {
                context.getContentResolver().insert(VectoneContentProvider.CONTENT_SIPURI, values);
                Log.d("chilli contact", "database update chiili insert" + number);
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("chilli contact", "database update chiili inserterror " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }
}
