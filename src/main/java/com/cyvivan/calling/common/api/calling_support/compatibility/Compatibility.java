package com.cyvivan.calling.common.api.calling_support.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;

import com.cyvivan.calling.common.api.model.Contact;

/**
 * Contact and notification helpers used by the calling code.
 */
public class Compatibility {
    private static final String STATUS_CHANNEL = "channel_status";

    /**
     * Builds the contact from the row at position (CONTACT_ID and DISPLAY_NAME), then loads its
     * numbers and photos through the resolver. The cursor is not kept.
     */
    public static Contact getContact(ContentResolver resolver, Cursor cursor, int position) {
        if (!cursor.moveToPosition(position)) {
            return null;
        }
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        Contact contact = new Contact(id, name);
        contact.refresh(resolver);
        return contact;
    }

    /**
     * Adds a data row of the app's profile MIME type holding the tag (a number) to the raw
     * contact, which marks the contact as an app user.
     */
    public static void createLinphoneContactTag(Context context, ContentResolver resolver, Contact contact,
                                                String rawContactId, String tag) {
        if (rawContactId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ApiFivePlus.CHILLI_MIMETYPE);
        values.put(ContactsContract.Data.DATA1, tag);
        values.put(ContactsContract.Data.DATA2, contact.getName());
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Deletes every raw contact of the contact.
     */
    public static void DeleteContact(String id, Context context) {
        context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id});
    }

    public static Intent prepareEditContactIntent(int id) {
        return new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
    }

    /**
     * level is the level of the small icon; largeIcon may be null.
     */
    public static Notification createNotification(Context context, String title, String message, int icon, int level,
                                                  Bitmap largeIcon, PendingIntent intent, boolean isOngoing,
                                                  int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(STATUS_CHANNEL, title,
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, STATUS_CHANNEL)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon, level)
                .setContentIntent(intent)
                .setOngoing(isOngoing)
                .setPriority(priority);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder.build();
    }
}
