/*
 * Reads phone contacts from the Android contacts provider and normalises each number to ten
 * digits. It drops international numbers unless they carry the +91 or 0091 prefix. Both readers
 * run the same provider query and apply the same per-row number cleanup. loadingContacts collects
 * the results into a list in memory. loadNativeContacts writes them out through
 * CommonUtils.databaseInterface in three steps: reset, insert each row, then delete the rows that
 * were not refreshed. Both depend on CommonUtils.context being set before they are called.
 */
package com.galsavik.nbiotcommons.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;

public class LoadNativeContacts {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static LoadNativeContacts loadContacts;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LoadNativeContacts getInstance() {
        if (loadContacts == null) {
            loadContacts = new LoadNativeContacts();
        }

        return loadContacts;
    }

    private ArrayList<TrustedContactModel> loadingContacts() {

        // Starts empty and receives one model for each row that is kept; it is returned even if
        // the query fails part way through.
        ArrayList<TrustedContactModel> tContacts = new ArrayList<>();
        tContacts.clear();

        try {
            // Selects rows from the Data table whose mimetype equals one of the four selection
            // arguments, limited to contacts whose has_phone_number is non-zero.
            Cursor cursor = CommonUtils.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    "(mimetype=? OR mimetype=? OR mimetype=? OR mimetype=?) AND contact_id IN (SELECT _id FROM contacts WHERE has_phone_number!=0)",
                    new String[]{"display_name", "data2", "vnd.android.cursor.item/phone_v2", "raw_contact_id"}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        // A null number makes the replace calls below throw; the inner catch then
                        // skips only this row.
                        String numberString = cursor.getString(cursor.getColumnIndex("data1"));
                        numberString = numberString.replace("-", "").replace(" ", "").trim();
                        numberString = numberString.replace("-", "").replace(" ", "").trim();

                        String number = numberString;

                        String image_thumb = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));

                        // Only Indian international numbers are kept, reduced to their last 10 digits
                        if (number.startsWith("00") || number.startsWith("+")) {
                            // Example: "+910123456789" has 13 characters, so substring(3) keeps
                            // "0123456789"; a number without a leading + or 00 passes through
                            // unchanged here.
                            if (number.startsWith("0091") || number.startsWith("+91")) {
                                if (number.length() > 10) {
                                    number = number.substring(number.length() - 10);
                                }
                            } else {
                                // Inside a do-while, continue jumps to the loop condition, so
                                // moveToNext still runs and the loop moves to the next row.
                                continue;
                            }
                        }

                        //Adding name, number, image_thumb in list
                        TrustedContactModel model = new TrustedContactModel(name, number, image_thumb, "", 0);

                        // Duplicates are judged by TrustedContactModel's own equality, so which
                        // entries count as repeats follows that class.
                        if (!tContacts.contains(model)) {
                            tContacts.add(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());

                if (cursor != null) {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLoger.appLogs("Jio", "------------------------Contacts loaded----");

        return tContacts;
    }

    public void loadNativeContacts() {
        try {
            Cursor cursor = CommonUtils.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    "(mimetype=? OR mimetype=? OR mimetype=? OR mimetype=?) AND contact_id IN (SELECT _id FROM contacts WHERE has_phone_number!=0)",
                    new String[]{"display_name", "data2", "vnd.android.cursor.item/phone_v2", "raw_contact_id"}, null);

            // The reset and the delete run only when the query returns at least one row, so an
            // empty or failed query leaves the stored contacts as they were.
            if (cursor != null && cursor.moveToFirst()) {
                // Must run before the inserts, because the later delete removes every stored
                // contact that was not marked during this pass.
                CommonUtils.databaseInterface.onRequestResetNativeContactsState();

                // A single ContentValues is reused for every row and cleared at the start of each
                // iteration, so no values carry over from the previous contact.
                ContentValues cv = new ContentValues();

                do {
                    cv.clear();

                    try {
                        String numberString = cursor.getString(cursor.getColumnIndex("data1"));
                        numberString = numberString.replace("-", "").replace(" ", "").trim();
                        numberString = numberString.replace("-", "").replace(" ", "").trim();

                        String number = numberString;

                        String image_thumb = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));

                        // Only Indian international numbers are kept, reduced to their last 10 digits
                        if (number.startsWith("00") || number.startsWith("+")) {
                            if (number.startsWith("0091") || number.startsWith("+91")) {
                                if (number.length() > 10) {
                                    number = number.substring(number.length() - 10);
                                }
                            } else {
                                continue;
                            }
                        }

                        // Unlike loadingContacts, this drops any number shorter than ten digits
                        // and keeps only the last ten of a longer one. For example, the 11-digit
                        // "00123456789" becomes "0123456789".
                        if (number.length() < 10) {
                            continue;
                        }

                        if (number.length() > 10) {
                            number = number.substring(number.length() - 10);
                        }

                        //Adding name, number, image_thumb in content values
                        cv.put("c_name", name);
                        cv.put("c_number", number);
                        cv.put("thumbnail", image_thumb);
                        //Marking the contact as updated so it is not removed as non updated
                        cv.put("data1", "1");

                        CommonUtils.databaseInterface.onRequestInsertNativeContact(cv);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());

                if (cursor != null) {
                    cursor.close();
                }

                // Runs after the whole cursor has been read, so only contacts that were not
                // written in this pass are removed.
                CommonUtils.databaseInterface.onRequestDeleteNonUpdatedContacts();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
