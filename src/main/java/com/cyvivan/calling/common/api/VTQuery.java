package com.cyvivan.calling.common.api;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.cyvivan.calling.common.api.utils.Utils;

/**
 * Column sets and filters for contact loaders. Each index constant must match its position in the
 * matching PROJECTION array.
 */
public class VTQuery {
    /**
     * Queries the Data table for contacts that have a row of this app's custom profile MIME type.
     */
    public interface ChilliContactsQuery {
        // The Data table URI.
        Uri CONTENT_URI = Data.CONTENT_URI;
        Uri FILTER_URI = Data.CONTENT_URI;

        @SuppressLint("InlinedApi")
        String SELECTION = buildSelection();

        @SuppressLint("InlinedApi")
        private static String buildSelection() {
            final StringBuilder selection = new StringBuilder();
            final String primary = Utils.hasHoneycomb() ? CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
                    : CommonDataKinds.Phone.DISPLAY_NAME;
            // Build null check and non empty string into the selection.
            selection.append(primary).append("<>'' AND ");
            // Only contacts in a visible group.
            selection.append(CommonDataKinds.Phone.IN_VISIBLE_GROUP).append("='1' and ");
            selection.append(CommonDataKinds.Phone.HAS_PHONE_NUMBER).append(" = '1' and ");
            // This clause keeps only rows of the app's own MIME type, so contacts without such a
            // row are left out.
            selection.append(
                    ContactsContract.Contacts.Data.MIMETYPE).append(" = 'vnd.android.cursor.item/com.cyvivan.calling.profile'");
            return selection.toString();
        }

        /**
         * Uses plain column names with no Honeycomb switch. The trailing "))" and "((" form valid
         * SQL only if the provider wraps the selection in two levels of parentheses; the rows are
         * then grouped by _id.
         */
        String SELECTION_GB = "display_name<>'' and in_visible_group='1' and has_phone_number = '1' and mimetype = 'vnd.android.cursor.item/com.cyvivan.calling.profile')) group by ((_id";

        // The sort order
        @SuppressLint("InlinedApi")
        String SORT_ORDER = Utils.hasHoneycomb() ? Data.SORT_KEY_PRIMARY : CommonDataKinds.Phone.DISPLAY_NAME;

        @SuppressLint("InlinedApi")
        String[] PROJECTION = buildProjection();

        @SuppressLint("InlinedApi")
        private static String[] buildProjection() {
            // The indexes ID to CONTACT_ID below point into this order, so reordering means
            // updating them. Before Honeycomb, position 3 holds _ID, so PHOTO_THUMBNAIL_DATA
            // contains an id, not a URI.
            return new String[]{
                    // Phone id
                    Data._ID, // 0
                    Data.LOOKUP_KEY, //1
                    // On pre-Honeycomb, we query the contact's name directly and need it as
                    // the primary field.
                    Utils.hasHoneycomb() ? Data.DISPLAY_NAME_PRIMARY
                            : CommonDataKinds.Phone.DISPLAY_NAME,
                    // On Honeycomb, we use the only thumbnail type available in the
                    // documentation. This is because we're only using a ContactsContract.Data
                    // query. See:
                    // http://developer.android.com/reference/android/provider/ContactsContract.Contacts.PhotoThumbnailUri.html.
                    Utils.hasHoneycomb() ? Data.PHOTO_THUMBNAIL_URI
                            : Data._ID, // 3
                    SORT_ORDER, // 4
                    Data.CONTACT_ID
            };
        }

        // The query token for the loader
        int QUERY_ID = 1;

        // The result column index for the contact ID.
        int ID = 0;

        // The result column index for the lookup key column.
        int LOOKUP_KEY = 1;

        // The result column index for the name.
        int DISPLAY_NAME = 2;

        // The result column index for the photo thumbnail data.
        int PHOTO_THUMBNAIL_DATA = 3;

        // The result column index for the sort key.
        int SORT_KEY = 4;

        // The result column index for the contact ID column.
        int CONTACT_ID = 5;
    }

    /**
     * Contacts-table query for contacts with at least one phone number.
     */
    public interface ContactsQuery {

        // An identifier for the loader
        final static int QUERY_ID = 1;

        // A content URI for the Contacts table
        final static Uri CONTENT_URI = Contacts.CONTENT_URI;
        /**
         * A search string is appended to this URI as a path segment.
         */
        final static Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;
        // The selection clause for the CursorLoader query. The search criteria defined
        // here restrict results to contacts that have at least one phone number
        @SuppressLint("InlinedApi")
        final static String SELECTION = Contacts.HAS_PHONE_NUMBER + " = '1'";

        @SuppressLint("InlinedApi")
        final static String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
                : Contacts.DISPLAY_NAME;

        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = buildProjection();
        static String[] buildProjection() {
            // The constants below name positions 0, 2, 3 and 5. Changing the order of those
            // entries means updating them.
            return new String[]{
                    // Phone id
                    Contacts._ID, // 0
                    Contacts.LOOKUP_KEY, // 1
                    // On pre-Honeycomb, we query the contact's name directly and need it as
                    // the primary field.
                    Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY
                            : Contacts.DISPLAY_NAME,
                    // On Honeycomb, we use the only thumbnail type available in the
                    // documentation. This is because we're only using a ContactsContract.Data
                    // query. See:
                    // http://developer.android.com/reference/android/provider/ContactsContract.Contacts.PhotoThumbnailUri.html.
                    Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI
                            : Contacts._ID,
                    Contacts.HAS_PHONE_NUMBER,
                    SORT_ORDER,
            };
        }

        // The result column index for the contact ID.
        final static int ID = 0;

        // The result column index for the name.
        final static int DISPLAY_NAME = 2;

        // The result column index for the photo thumbnail data.
        final static int PHOTO_THUMBNAIL_DATA = 3;

        // The result column index for the sort key.
        final static int SORT_KEY = 5;

    }


}
