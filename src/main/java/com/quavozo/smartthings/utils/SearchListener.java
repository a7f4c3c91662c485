/*
 * Callback contract for search text changes and search text submission.
 */
package com.quavozo.smartthings.utils;

public interface SearchListener {

    void onQueryText(String newText);
    void onQuerySubmitText(String newText);
}
