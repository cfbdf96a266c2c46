/*
 * A small stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts), which
 * Robolectric does not have. It is not Android's contacts provider, which is not rebuilt: it holds only the tables
 * and columns this app queries and inserts into, in an in-memory SQLite database seeded from the data file
 * stubs/contacts/contacts.json (system property contacts.data). The start and the tests register it
 * (StartHelper.startHosts). Queries run over its rows:
 *   contacts                   the contacts (has_phone_number, sort_key = the name)
 *   contacts/filter/TEXT       contacts with a name word starting with TEXT, or, when TEXT is a phone number, a
 *                              number starting with it or the same number
 *   raw_contacts               one raw contact per contact
 *   data, data/phones, data/emails   data rows (names, phones, e-mails, the app's own profile rows) with their
 *                              contact's columns; data takes inserts
 *   phone_lookup/NUMBER        one row per phone row with the same number, compared as the dialer does: the same
 *                              digits, or the same last digits (at least 7) once a leading 0 is dropped
 * A change notifies observers of content://com.android.contacts.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_FILTER = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;
    private static final int EMAILS = 6;
    private static final int PHONE_LOOKUP = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
                + " sort_key TEXT COLLATE NOCASE, photo_uri TEXT, photo_thumb_uri TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT)");
        // CAST gives the computed columns integer affinity, so selections like has_phone_number = '1' match.
        db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup, c.display_name AS display_name,"
                + " c.sort_key AS sort_key, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                + " CAST(1 AS INTEGER) AS in_visible_group, CAST(EXISTS (SELECT 1 FROM raw_contacts r JOIN data d"
                + " ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                + "') AS INTEGER) AS has_phone_number FROM contacts c");
        db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                + " d.data3 AS data3, c.lookup AS lookup, c.display_name AS display_name, c.sort_key AS sort_key,"
                + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                + " c.in_visible_group AS in_visible_group, c.has_phone_number AS has_phone_number"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, lookup, display_name,"
                + " photo_uri, photo_thumb_uri, in_visible_group, has_phone_number, data1 AS number, data2 AS type,"
                + " data3 AS label, _id AS data_id FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        seed(new File(System.getProperty("contacts.data", "stubs/contacts/contacts.json")));
        return true;
    }

    private void seed(File file) {
        try {
            JSONArray people = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("contacts");
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                String name = p.getString("name");
                ContentValues c = new ContentValues();
                c.put("display_name", name);
                c.put("sort_key", name);
                long contactId = db.insertOrThrow("contacts", null, c);
                c.clear();
                c.put("lookup", "standin-" + contactId);
                db.update("contacts", c, "_id = ?", new String[]{String.valueOf(contactId)});
                c.clear();
                c.put("contact_id", contactId);
                long raw = db.insertOrThrow("raw_contacts", null, c);
                addData(raw, StructuredName.CONTENT_ITEM_TYPE, name, null);
                JSONArray phones = p.optJSONArray("phones");
                for (int j = 0; phones != null && j < phones.length(); j++) {
                    JSONObject ph = phones.getJSONObject(j);
                    addData(raw, Phone.CONTENT_ITEM_TYPE, ph.getString("number"), String.valueOf(ph.optInt("type", Phone.TYPE_MOBILE)));
                }
                JSONArray emails = p.optJSONArray("emails");
                for (int j = 0; emails != null && j < emails.length(); j++) {
                    addData(raw, Email.CONTENT_ITEM_TYPE, emails.getString(j), String.valueOf(Email.TYPE_HOME));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("contacts stand-in: cannot read " + file.getAbsolutePath(), e);
        }
    }

    private void addData(long rawContactId, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", rawContactId);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        db.insertOrThrow("data", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        List<String> args = new ArrayList<String>();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "view_contacts";
                break;
            case CONTACTS_FILTER:
                table = "view_contacts";
                String text = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
                if (text.trim().length() > 0) {
                    where = "(display_name LIKE ? OR display_name LIKE ?";
                    args.add(text.trim() + "%");
                    args.add("% " + text.trim() + "%");
                    if (text.matches("[+0-9 ().-]+") && digits(text).length() > 0) {
                        where += " OR _id IN (" + TextUtils.join(",", phoneMatches(text, true, "contact_id")) + ")";
                    }
                    where += ")";
                }
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "view_data";
                break;
            case PHONES:
                table = "view_data";
                where = "mimetype = ?";
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case EMAILS:
                table = "view_data";
                where = "mimetype = ?";
                args.add(Email.CONTENT_ITEM_TYPE);
                break;
            case PHONE_LOOKUP:
                table = "view_phone_lookup";
                where = "data_id IN (" + TextUtils.join(",", phoneMatches(uri.getLastPathSegment(), false, "_id")) + ")";
                break;
            default:
                throw new IllegalArgumentException("contacts stand-in: unknown URI " + uri);
        }
        if (!TextUtils.isEmpty(selection)) {
            where = (where == null ? "" : where + " AND ") + "(" + selection + ")";
            if (selectionArgs != null) {
                for (String a : selectionArgs) {
                    args.add(a);
                }
            }
        }
        Cursor c = db.query(table, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return c;
    }

    /** The given column of the phone rows whose number is the same as the text (or, with prefix, starts with it). */
    private List<String> phoneMatches(String text, boolean prefix, String column) {
        List<String> found = new ArrayList<String>();
        String wanted = digits(text);
        Cursor c = db.rawQuery("SELECT " + column + ", data1 FROM view_data WHERE mimetype = ?",
                new String[]{Phone.CONTENT_ITEM_TYPE});
        while (c.moveToNext()) {
            String number = digits(c.getString(1));
            if ((prefix && number.startsWith(wanted)) || sameNumber(number, wanted)) {
                found.add(c.getString(0));
            }
        }
        c.close();
        return found;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** "07700900456", "447700900456" and "00447700900456" are the same number. */
    private static boolean sameNumber(String a, String b) {
        if (a.length() == 0 || b.length() == 0) {
            return false;
        }
        String shorter = a.length() <= b.length() ? a : b;
        String longer = shorter == a ? b : a;
        shorter = shorter.replaceFirst("^0+", "");
        return shorter.equals(longer) || (shorter.length() >= 7 && longer.endsWith(shorter));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the data table takes inserts in this stub, and any other URI throws, whereas
        // Android's contacts provider also accepts inserts into raw_contacts and its other tables.
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("contacts stand-in: no inserts into " + uri);
        }
        // The new row is only joined, through its raw_contact_id, to the contact that raw contact
        // already has: unlike Android's provider, no aggregation runs and inserting a name row
        // changes no contact's display_name, sort_key or lookup.
        long id = db.insertOrThrow("data", null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's provider updates contacts, raw contacts and data rows; this stub always
        // throws.
        throw new UnsupportedOperationException("contacts stand-in: the app updates no contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Android's provider deletes contacts, raw contacts and data rows; this stub always
        // throws.
        throw new UnsupportedOperationException("contacts stand-in: the app deletes no contacts");
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, where Android's provider returns the MIME type of
        // the directory or item that the URI names.
        return null;
    }
}
