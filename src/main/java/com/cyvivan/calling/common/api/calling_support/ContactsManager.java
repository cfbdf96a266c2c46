/*
 * Looks up device contacts through the Android contacts provider, and checks for or adds a custom
 * data row that tags a contact with a number. Number lookups query VTQuery's filter URI, limited
 * to contacts that have a phone number, and take the first row. getContact reads the Data table by
 * contact ID and passes the first row to Compatibility to build a Contact. CheckAndAddTag chains
 * these steps: it resolves and refreshes the contact, scans its data rows for a matching tag, and
 * only when none matches asks Compatibility to create one on the contact's first raw contact.
 */
package com.cyvivan.calling.common.api.calling_support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.VTQuery;
import com.cyvivan.calling.common.api.calling_support.compatibility.Compatibility;
import com.cyvivan.calling.common.api.model.Contact;

import java.util.ArrayList;

public class ContactsManager {
	public static String GetDPNameFromNumber(ContentResolver resolver, String number) {
		// Returns the third projection column of the first match, or null when the cursor is null
		// or there are no rows.
		Cursor cursor =resolver.query(Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(number)), 
				VTQuery.ContactsQuery.PROJECTION, "has_phone_number = '1'", null,
				VTQuery.ContactsQuery.SORT_ORDER);
		
		if (cursor != null){
			String nameString = null;
			if(cursor.moveToFirst())
				nameString = cursor.getString(2);
			cursor.close();
			return nameString;
		}
		return null;
	}
	/**
	 * Any exception during the query or while building the contact is swallowed, so callers see
	 * null for failure, no match and an empty result alike.
	 */
	public static Contact getContact(String pID, ContentResolver contentResolver) {
		try{
			String[] cols = new String[] {
					ContactsContract.Data.CONTACT_ID,
					ContactsContract.Data.DISPLAY_NAME
			};

			String where = ContactsContract.Data.CONTACT_ID + " = ?";
			String[] selectionArgs = {pID};

			Cursor pCur = contentResolver.query(ContactsContract.Data.CONTENT_URI,cols,where,selectionArgs,null);

			if (pCur!=null){
				if (pCur.moveToFirst()){
					// Only the first Data row is used, even though a contact usually has several.
					Contact contact = Compatibility.getContact(contentResolver, pCur, pCur.getPosition());
					pCur.close();
					if (contact != null) {
						return contact;
					}
				}else
					pCur.close();
			}
		}catch(Exception ex){

		}		
		return null;
	}
	public static void CheckAndAddTag(Context pContext, String pID, String pLinphoneTag,
			ContentResolver pContentResolver) {
		// An unknown ID or a failed lookup ends the method silently without adding a tag.
		Contact contact = getContact(pID, pContentResolver);
		if (contact == null)
			return;
		contact.refresh(pContext.getContentResolver());
		boolean founded = isContactHasLinphoneTag(pContext, contact,pContentResolver, pLinphoneTag);
		if(!founded){
			contact.refresh(pContentResolver);
			// The tag is attached to the first raw contact found for the aggregate contact ID.
			Compatibility.createLinphoneContactTag(pContext, pContentResolver, contact,
					findRawContactID(pContentResolver,String.valueOf(contact.getID())),
					pLinphoneTag);
		}
	}
	public static  String findRawContactID(ContentResolver contentResolver,String id) 
    { 
       Cursor rawContactsCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, 
             ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}, null); 

       if(rawContactsCursor != null)
       {
           // The finally block closes the cursor on both the found and the empty path.
           try 
           { 
              if(rawContactsCursor.moveToFirst()) 
              { 
                 return rawContactsCursor.getString(rawContactsCursor.getColumnIndex(ContactsContract.RawContacts._ID)); 
              } 
              else 
              { 
                 return null; 
              } 
           } 
           finally 
           { 
              rawContactsCursor.close(); 
           } 
       } 
		return null;  
    }
	/**
	 * Same query as GetDPNameFromNumber, but returns the first projection column.
	 */
	public static String GetIdFromNewNumber(ContentResolver resolver, String number) {
		Cursor cursor =resolver.query(Uri.withAppendedPath(VTQuery.ContactsQuery.FILTER_URI, Uri.encode(number)), 
				VTQuery.ContactsQuery.PROJECTION, "has_phone_number = '1'", null,
				VTQuery.ContactsQuery.SORT_ORDER);
		if (cursor != null){
			String idString = null;
			if(cursor.moveToFirst())
				idString = cursor.getString(0);
			cursor.close();
			return idString;
		}
		return null;
	}
	static boolean isContactHasLinphoneTag(Context pContext, Contact contact, ContentResolver pContentResolver, String pLinphoneTag) {
		String where = ContactsContract.Data.CONTACT_ID + " = ?";
		String[] selectionArgs = { contact.getID() };
		String[] cols = new String[] {
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};

		Cursor c = pContentResolver.query(ContactsContract.Data.CONTENT_URI,cols,where,selectionArgs,null);
		if (c != null){
			boolean founded = false;
			// Every row is scanned with no early exit, so the result is true if any row of the
			// sync mimetype matches.
			while (c.moveToNext()) {
				String mimeType = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
				if (!mimeType.equals(pContext.getString(R.string.sync_mimetype)))
					continue;

				String anotherNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				anotherNumber = anotherNumber.replaceAll("[^0-9]", ""); // Clean
				String tag = pLinphoneTag.replaceAll("[^0-9]", "");

				// Manage the case we want a match with +33...06... compared to 06...
				if(tag.length() > 10)
					tag = tag.substring(tag.length() - 10);

				if (anotherNumber.endsWith(tag))
					founded = true;
			}
			c.close();
			return founded;
		}
		return false;
	}
	public static ArrayList<String> isContactHasLinphoneTag_Number(Context pContext, Contact contact, ContentResolver pContentResolver) {
		String where = ContactsContract.Data.CONTACT_ID + " = ?";
		String[] selectionArgs = { contact.getID() };
		String[] cols = new String[] {
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};

		Cursor c = pContentResolver.query(ContactsContract.Data.CONTENT_URI,cols,where,selectionArgs,null);
		
		ArrayList<String> nmbrs = new ArrayList<String>();
		c.close();
		return nmbrs;
	}
	public static Intent prepareEditContactIntent(String pID){
		// -1 marks "no valid ID", so a null or non-numeric pID, or a literal "-1", yields a null
		// intent.
		int id = -1;
		try{
			if(pID!=null)
				id = Integer.parseInt(pID);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(id != -1)
			return Compatibility.prepareEditContactIntent(id);
		return null;
	}
	public static void DeleteContact(String pId, Context pContext){
		Compatibility.DeleteContact(pId, pContext);
	}
}
