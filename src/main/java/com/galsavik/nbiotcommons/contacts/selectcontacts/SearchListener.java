/*
 * Callbacks a host's search view sends: text changes, submits, and the view being shown or closed.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

public interface SearchListener {
    void onQueryTextChange(String newText);

    void onQueryTextSubmit(String query);

    void onSearchViewShown();

    void onSearchViewClosed();
}
