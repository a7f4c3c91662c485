/*
 * What the contact-picking screen needs from its host: the contacts to list, a place to register
 * search callbacks, closing search, and adding trusted contacts or building their requests.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

import com.galsavik.nbiotcommons.contacts.ContactModel;

import java.util.ArrayList;

public interface SelectContactInterface {
    ArrayList<ContactModel> onRequestNonTrustedContact();

    void onSetSearchListener(SearchListener searchListener);

    void onCloseSearchView();

    void onAddTrustedContact(ContactModel contactModel);

    String onPrepareAddTrustedContactRequest(String contactName, String contactNumber, String isAutoDownloadAllowed);
}
