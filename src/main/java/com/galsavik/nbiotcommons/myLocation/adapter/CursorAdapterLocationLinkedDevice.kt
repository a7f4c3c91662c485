/*
 * Shows the devices linked to a location as list items, one per cursor row. Creating a holder
 * inflates the item layout, and binding reads the row's display name and type columns into text
 * views, then uses the type to choose the device icon. The holder stores no view references, so
 * every bind looks up its views by id again.
 */
package com.galsavik.nbiotcommons.myLocation.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.utils.CursorRecyclerViewAdapter

import java.util.Locale

/**
 * Cursor adapter to show linked devices against each location.
 */
open class CursorAdapterLocationLinkedDevice : CursorRecyclerViewAdapter<CursorAdapterLocationLinkedDevice.ViewHolder> {

    /**
     * Constructor to initialise parent context and cursor object.
     *
     * @param context Context of app.
     * @param cursor  Cursor containing devices
     */
    constructor(context: Context?, cursor: Cursor?) : super(context, cursor)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.location_linked_devices_template_common, parent, false))


    override fun onBindViewHolder(mViewHolder: ViewHolder?, mCursor: Cursor) {
        try {
            // getColumnIndex gives -1 for a missing column, so getString then throws and the catch
            // below handles it. A null holder also ends up there, through the !! operator.
            mViewHolder!!.itemView.findViewById<TextView>(R.id.DisplayName).text = mCursor.getString(mCursor.getColumnIndex("dis_name"))
            mViewHolder.itemView.findViewById<TextView>(R.id.DeviceType).text = mCursor.getString(mCursor.getColumnIndex("type"))
            // The type is upper-cased first, so "Buzzer" and "buzzer" both match "BUZZER". A null
            // type skips uppercase() and falls into else, which clears the icon so a recycled view
            // does not keep the previous row's image.
            when (mCursor.getString(mCursor.getColumnIndex("type"))?.uppercase(Locale.getDefault())) {
                "BUZZER" -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageResource(R.mipmap.buzzer)
                "DOORSENSOR" -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageResource(R.mipmap.door_window_sensor)
                "SHOPSHUTTER" -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageResource(R.mipmap.shutter)
                else -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageDrawable(null)
            }
        } catch (e: Exception) {
            // Any failure is only printed, so the row can stay partly bound with the text and icon
            // of an earlier row.
            e.printStackTrace()
        }
    }

    /**
     * Only wraps the inflated item view and keeps no fields.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
