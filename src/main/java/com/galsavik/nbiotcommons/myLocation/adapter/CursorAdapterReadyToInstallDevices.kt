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
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

import java.util.Locale

/**
 * Cursor adapter to show the devices that are ready to install.
 */
class CursorAdapterReadyToInstallDevices : CursorRecyclerViewAdapter<CursorAdapterReadyToInstallDevices.ViewHolder> {

    private var mListener: RecyclerViewOnClickListener? = null

    /**
     * Constructor to initialise parent context and cursor object.
     *
     * @param context Context of app.
     * @param cursor  Cursor containing ready to install devices
     */
    constructor(context: Context?, cursor: Cursor?) : super(context, cursor)

    fun setClickListener(listener: RecyclerViewOnClickListener?) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.location_linked_devices_template_common, parent, false)
        view.setOnClickListener { clicked -> mListener?.onClick(clicked) }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(mViewHolder: ViewHolder?, mCursor: Cursor) {
        try {
            mViewHolder!!.itemView.findViewById<TextView>(R.id.DisplayName).text = mCursor.getString(mCursor.getColumnIndex("dis_name"))
            mViewHolder.itemView.findViewById<TextView>(R.id.DeviceType).text = mCursor.getString(mCursor.getColumnIndex("type"))
            when (mCursor.getString(mCursor.getColumnIndex("type"))?.uppercase(Locale.getDefault())) {
                "BUZZER" -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageResource(R.mipmap.buzzer)
                "DOORSENSOR" -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageResource(R.mipmap.door_window_sensor)
                "SHOPSHUTTER" -> mViewHolder.itemView.findViewById<ImageView>(
                        R.id.DeviceIcon).setImageResource(R.mipmap.shutter)
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
