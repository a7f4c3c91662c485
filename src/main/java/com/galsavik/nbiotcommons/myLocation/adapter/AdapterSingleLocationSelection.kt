/*
 * Shows locations as rows with a radio button and keeps one selected id. A row tap records the
 * tapped location's id, passes the row view to the optional click listener, then reports the id to
 * SelectedLocationListener. Rebinding, through changeItemSelection or updateDataSet, checks the
 * radio of each row whose id equals the stored one.
 */
package com.galsavik.nbiotcommons.myLocation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.myLocation.LocationPojo
import com.galsavik.nbiotcommons.myLocation.SelectedLocationListener
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener

import java.util.ArrayList

/**
 * Single choice list of locations.
 */
class AdapterSingleLocationSelection(
    private var mList: ArrayList<LocationPojo>,
    private val mSelectedLocationListener: SelectedLocationListener
) : RecyclerView.Adapter<AdapterSingleLocationSelection.ViewHolder>() {

    private var mListener: RecyclerViewOnClickListener? = null
    /**
     * Selection is kept by id, not by position, so it still applies to a reordered or replaced
     * list that holds the same id.
     */
    private var mSelectedId: String? = null

    fun setClickListener(listener: RecyclerViewOnClickListener?) {
        mListener = listener
    }

    /**
     * Takes the new list reference without copying it and keeps the selected id.
     */
    fun updateDataSet(list: ArrayList<LocationPojo>) {
        mList = list
        notifyDataSetChanged()
    }

    /** shows the last tapped location as the selected one */
    fun changeItemSelection() {
        // The tap handler does not redraw rows itself, so a rebind here is what moves the checked
        // radio.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.location_single_selection_row_common, parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener { clicked ->
            val position = holder.adapterPosition
            // Position is read at tap time rather than at creation, because holders are reused.
            // NO_POSITION, for example during a pending layout change, ignores the tap.
            if (position != RecyclerView.NO_POSITION) {
                mSelectedId = mList[position].id
                mListener?.onClick(clicked)
                mSelectedLocationListener.onSelectedLocation(mSelectedId)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = mList[position]
        holder.itemView.findViewById<TextView>(R.id.mLocationName).text = location.name
        holder.itemView.findViewById<TextView>(R.id.mLocationAddress).text = location.address
        // A location with a null id is never checked, even while mSelectedId is also null.
        holder.itemView.findViewById<RadioButton>(R.id.mLocationRadio).isChecked =
            location.id != null && location.id == mSelectedId
    }

    override fun getItemCount(): Int = mList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
