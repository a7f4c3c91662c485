/*
 * Reports a contact whose checkbox changed, together with its new checked state.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;

public interface SelectMultiContactsClickListener {
    void onItemClick(TrustedContactModel contactModel, boolean isChecked);
}
