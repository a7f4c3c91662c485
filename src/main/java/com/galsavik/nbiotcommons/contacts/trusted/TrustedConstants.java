/*
 * String keys and values for trusted-contact code: action and data keys, the "self" and "other"
 * contact types the adapter matches against, and the sent, accepted and rejected acceptance
 * states.
 */
package com.galsavik.nbiotcommons.contacts.trusted;

public interface TrustedConstants {
    String KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE = "KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE";
    String KEY_ACTION_SHARED_DEVICE_DATA_UPDATE = "KEY_ACTION_SHARED_DEVICE_DATA_UPDATE";
    String KEY_NUMBER = "NUMBER";
    String KEY_CONTACTS = "CONTACTS";
    String KEY_CONTACT_TYPE = "KEY_CONTACT_TYPE";

    String TRUSTED_SELF = "self";
    String TRUSTED_OTHERS = "other";

    String KEY_REJECTED = "rejected";
    String KEY_ACCEPTED = "accepted";
    String KEY_SENT = "sent";
}
