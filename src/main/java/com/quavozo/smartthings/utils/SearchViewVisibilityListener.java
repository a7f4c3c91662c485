/*
 * Callback contract notified when a search view opens and when it closes.
 */
package com.quavozo.smartthings.utils;

public interface SearchViewVisibilityListener {

    void onSearchViewOpened();
    void onSearchViewClosed();
}
