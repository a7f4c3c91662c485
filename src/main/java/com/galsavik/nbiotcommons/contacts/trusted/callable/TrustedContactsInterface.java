/*
 * Callbacks a host supplies to the trusted-contact fragments: building the fetch request body,
 * parsing the server reply, supplying the self and others lists, and handling add, title and
 * item-tap actions.
 */
package com.galsavik.nbiotcommons.contacts.trusted.callable;

import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;

import java.util.ArrayList;

public interface TrustedContactsInterface {

    String onPrepareFetchTrustedContactsRequest();

    void onParseTrustedContacts(String response);

    void onAddTrustedContact();

    void onChangeTitle(String title);

    void onClickTrustedContact(String actionType, String number);

    ArrayList<TrustedContactModel> onRequestSelfTrustedContacts();

    ArrayList<TrustedContactModel> onRequestOthersTrustedContacts();
}
