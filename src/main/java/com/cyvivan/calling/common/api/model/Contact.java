package com.cyvivan.calling.common.api.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvivan.calling.common.api.calling_support.compatibility.ApiFivePlus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book. Callers pass it in a Bundle as Serializable, so the
 * photo URIs are kept as text.
 */
public class Contact implements Serializable {
    private String id;
    private String name;
    private String photoUri;
    private String thumbnailUri;
    private ArrayList<String> numbersOrAddresses = new ArrayList<String>();
    private boolean chilli;

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    /**
     * Never null: an unnamed contact gives "".
     */
    public String getName() {
        return name != null ? name : "";
    }

    /**
     * Always an ArrayList, filled by refresh.
     */
    public List<String> getNumbersOrAddresses() {
        return numbersOrAddresses;
    }

    public Uri getPhotoUri() {
        return photoUri != null ? Uri.parse(photoUri) : null;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri != null ? Uri.parse(thumbnailUri) : null;
    }

    /**
     * True when the contact carries the app's own profile row, i.e. is an app user.
     */
    public boolean isChilli() {
        return chilli;
    }

    /**
     * Reloads name, photo URIs, phone numbers and the app-user flag from the contacts provider.
     */
    public void refresh(ContentResolver resolver) {
        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                ContactsContract.Contacts._ID + " = ?", new String[]{id}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                if (c.getString(0) != null) {
                    name = c.getString(0);
                }
                photoUri = c.getString(1);
                thumbnailUri = c.getString(2);
            }
            c.close();
        }

        ArrayList<String> numbers = new ArrayList<String>();
        c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
        if (c != null) {
            while (c.moveToNext()) {
                String number = c.getString(0);
                if (number != null && !numbers.contains(number)) {
                    numbers.add(number);
                }
            }
            c.close();
        }
        numbersOrAddresses = numbers;

        chilli = ApiFivePlus.getContactChilliCheck(resolver, id);
    }
}
