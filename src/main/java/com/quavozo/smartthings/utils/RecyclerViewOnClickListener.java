/*
 * Callback contract for a click on a RecyclerView item's view.
 */
package com.quavozo.smartthings.utils;

import android.view.View;

public interface RecyclerViewOnClickListener {
    void onClick(View v);
}
