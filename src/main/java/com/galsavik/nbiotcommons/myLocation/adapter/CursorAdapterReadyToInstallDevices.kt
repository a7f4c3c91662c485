/*
 * Reuses the linked-device cursor rows and adds a tap callback to each row view it creates.
 */
package com.galsavik.nbiotcommons.myLocation.adapter

import android.content.Context
import android.database.Cursor
import android.view.ViewGroup

import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

/**
 * Cursor adapter to show the devices that are ready to install: the linked-device rows, clickable.
 */
class CursorAdapterReadyToInstallDevices(context: Context?, cursor: Cursor?) : CursorAdapterLocationLinkedDevice(context, cursor) {

    private var mListener: RecyclerViewOnClickListener? = null

    fun setClickListener(listener: RecyclerViewOnClickListener?) {
        mListener = listener
    }

    /**
     * The listener is read at tap time, so setting it after rows exist still works; with none set,
     * taps do nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        super.onCreateViewHolder(parent, viewType).apply { itemView.setOnClickListener { clicked -> mListener?.onClick(clicked) } }
}
