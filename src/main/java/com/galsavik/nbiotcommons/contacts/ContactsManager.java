package com.galsavik.nbiotcommons.contacts;

import android.database.Cursor;

import com.galsavik.nbiotcommons.utils.AppLoger;

import java.util.ArrayList;

public class ContactsManager {
    /**
     * Reads all non trusted contacts from the given cursor and closes it
     *
     * @return ArrayList of non trusted contacts, or null if there are none or reading fails
     */
    public ArrayList<ContactModel> getAllNonTrustedContacts(Cursor cursor) {
        // Starts with capacity 1 and grows as rows are added.
        ArrayList<ContactModel> contacts = new ArrayList<ContactModel>(1);

        // Callers must handle null both for an empty or missing cursor and for a read failure,
        // never an empty list.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            AppLoger.appErrorLogs(ContactsManager.class.getCanonicalName(), "getAllNonTrustedContacts() no contacts found");
            return null;
        }

        try {
            do {
                ContactModel contact = new ContactModel(cursor.getString(cursor.getColumnIndex("c_name")),
                        cursor.getString(cursor.getColumnIndex("c_number")),
                        cursor.getString(cursor.getColumnIndex("thumbnail")), false);
                contacts.add(contact);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on the exception path too, so the cursor is closed even when null is returned.
            cursor.close();
        }

        return contacts;
    }
}
