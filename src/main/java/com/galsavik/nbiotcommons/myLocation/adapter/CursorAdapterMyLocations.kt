/*
 * Lists the user's saved locations from a cursor. Each item shows the address, name and type text,
 * an icon beside the type, and a picture loaded through Glide. Taps on any item go to a listener
 * given through setClickListener. That listener is read only when a tap happens, so it may be set
 * after the items are created, but it must be non-null by then.
 */
package com.galsavik.nbiotcommons.myLocation.adapter

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.CursorRecyclerViewAdapter
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

/**
 * Cursor Adapter to show my all locations created by app user.
 */
class CursorAdapterMyLocations : CursorRecyclerViewAdapter<CursorAdapterMyLocations.ViewHolder> {

    /**
     * Stays null until setClickListener is called, and may be replaced at any time.
     */
    private var mListener: RecyclerViewOnClickListener? = null

    /**
     * Constructor to initialise parent context and cursor object.
     *
     * @param context Context of app.
     * @param cursor  Cursor to pass and parse locations.
     */
    constructor(context: Context?, cursor: Cursor?) : super(context, cursor)

    fun setClickListener(listener: RecyclerViewOnClickListener?) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.location_template_common, parent, false)
        // The lambda reads mListener at tap time. If no listener has been set, the !! throws a
        // NullPointerException inside the click handler, outside any try block.
        view.setOnClickListener { clicked -> mListener!!.onClick(clicked) }
        return ViewHolder(view)
    }


    /**
     * A null holder or cursor throws at the first !! and is handled by the catch below, so nothing
     * in the row is updated.
     */
    override fun onBindViewHolder(mViewHolder: ViewHolder?, mCursor: Cursor?) {
        try {
            mViewHolder!!.itemView.findViewById<TextView>(R.id.mLocationAddress).text =
                mCursor!!.getString(mCursor.getColumnIndex("loc_address"))
            mViewHolder.itemView.findViewById<TextView>(R.id.mLocationName).text =
                mCursor.getString(mCursor.getColumnIndex("loc_name"))
            val locType = mCursor.getString(mCursor.getColumnIndex("loc_type"))
            mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType).text = locType
            // The match is exact and case-sensitive. Both "WareHouse" and "Warehouse" get the
            // warehouse icon. Any other value, such as "office" or "Factory", sets no drawable, so
            // a recycled view keeps the icon of the last row it showed.
            when (locType) {
                "Office" -> mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_office, 0, 0, 0)
                "WareHouse" -> mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warehouse, 0, 0, 0)
                "Home" -> mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home, 0, 0, 0)
                "Shop" -> mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shop_small, 0, 0, 0)
                "Warehouse" -> mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warehouse, 0, 0, 0)
                "Other" -> mViewHolder.itemView.findViewById<TextView>(R.id.mLocationType)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_others, 0, 0, 0)
            }

            // Loads the path in loc_pic as a centre-cropped bitmap, using CommonUtils.context
            // rather than the item view's context. If the load fails, Glide shows location_default
            // instead.
            Glide.with(CommonUtils.context)
                .load(mCursor.getString(mCursor.getColumnIndex("loc_pic"))).asBitmap()
                .centerCrop()
                .error(R.mipmap.location_default)
                .into(object : BitmapImageViewTarget(mViewHolder.itemView.findViewById<ImageView>(R.id.mLocationPic)) {
                    // Looks up the same image view that the target wraps and places the loaded
                    // bitmap in it.
                    override fun setResource(resource: Bitmap) {
                        mViewHolder.itemView.findViewById<ImageView>(R.id.mLocationPic)
                            .setImageBitmap(resource)
                    }
                })
        } catch (e: Exception) {
            // A failure is only printed, so any fields set before the exception stay as they are,
            // and the rest keep older values.
            e.printStackTrace()
        }
    }

    /**
     * Holds only the item view. The click listener is attached once in onCreateViewHolder, not on
     * each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
