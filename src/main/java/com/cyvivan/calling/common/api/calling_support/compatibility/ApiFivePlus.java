package com.cyvivan.calling.common.api.calling_support.compatibility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ApiFivePlus {
    /**
     * MIME type of the data row that marks a contact as an app user (the same type VTQuery's
     * ChilliContactsQuery selects).
     */
    public static final String CHILLI_MIMETYPE = "vnd.android.cursor.item/com.cyvivan.calling.profile";

    /**
     * True when the contact has at least one data row of the app's profile MIME type.
     */
    public static boolean getContactChilliCheck(ContentResolver resolver, String contactId) {
        if (contactId == null) {
            return false;
        }
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{contactId, CHILLI_MIMETYPE}, null);
        if (c == null) {
            return false;
        }
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }
}
