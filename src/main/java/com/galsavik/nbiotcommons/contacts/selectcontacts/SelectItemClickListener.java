/*
 * Reports the contact a user has just selected in a single-choice list.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

import com.galsavik.nbiotcommons.contacts.ContactModel;

public interface SelectItemClickListener {
    void onItemSelected(ContactModel contactModel);
}
