/*
 * Builds a bottom-sheet menu of location rows: all locations, home, office, shop, warehouse and
 * others. It highlights the row that matches the given selection. A tapped row is reported to a
 * LocationBottomMenuListener before the sheet closes. All view setup happens in the constructor,
 * setListener must be called before the user can tap, and show displays the sheet. Highlight
 * colours depend on whether CommonUtils.appName equals HOME_SECURE.
 */
package com.galsavik.nbiotcommons.myLocation

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.myLocation.interfaces.LocationBottomMenuListener
import com.galsavik.nbiotcommons.utils.CommonConstants
import com.galsavik.nbiotcommons.utils.CommonUtils

/**
 * selected is compared case-insensitively against the localized location strings, and
 * hideAllLocations removes the all-locations row.
 */
class LocationBottomMenuManager (context: Activity, selected: String, hideAllLocations: Boolean) {

    /**
     * Created once in init, so each manager owns one sheet and every show call reuses it.
     */
    private val mBottomSheetDialog: BottomSheetDialog
    /**
     * Every click handler reads this with !!, so a tap before setListener throws
     * NullPointerException.
     */
    internal var mListener: LocationBottomMenuListener? = null

    init {

        // Inflated without a parent, and setContentView then makes the dialog its container.
        val sheetView = context.layoutInflater.inflate(R.layout.locations_menu_sheet_common, null)
        mBottomSheetDialog = BottomSheetDialog(context)
        mBottomSheetDialog.setContentView(sheetView)

        val allLoc = sheetView.findViewById<LinearLayout>(R.id.all_loc_lay)
        // GONE rather than INVISIBLE, so the hidden row takes no space in the sheet.
        if (hideAllLocations){
            allLoc.visibility = View.GONE
        }else{
            allLoc.visibility = View.VISIBLE
        }

        val homeLoc = sheetView.findViewById<LinearLayout>(R.id.home_loc_lay)
        val officeLoc = sheetView.findViewById<LinearLayout>(R.id.office_loc_lay)
        val shopLoc = sheetView.findViewById<LinearLayout>(R.id.shop_loc_lay)
        val warehouseLoc = sheetView.findViewById<LinearLayout>(R.id.warehouse_loc_lay)
        val othersLoc = sheetView.findViewById<LinearLayout>(R.id.other_loc_lay)

        // Each branch casts child 1 of the row to TextView (the label) and child 2 to ImageView
        // (the tick), so the layout must keep that child order. Only the first matching string is
        // highlighted. A selection that matches none leaves every row plain.
        if (selected.equals(context.resources.getString(R.string.all_locations), ignoreCase = true)){
            // HOME_SECURE gets a red background and a red tick; any other app name gets blue.
            if(CommonUtils.appName == CommonConstants.HOME_SECURE){
                allLoc.setBackgroundColor(context.resources.getColor(R.color.colorRedTrans))
                (allLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_red)
            }else{
                (allLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_blue)
                allLoc.setBackgroundColor(context.resources.getColor(R.color.colorBlueTrans))
            }

            (allLoc.getChildAt(1) as TextView)
                .setTextColor(CommonUtils.colorAccent)

            // Only the selected row's tick is made visible by this code.
            allLoc.getChildAt(2).visibility = View.VISIBLE
        }else if(selected.equals(context.resources.getString(R.string.home), ignoreCase = true)){
            if(CommonUtils.appName == CommonConstants.HOME_SECURE){
                homeLoc.setBackgroundColor(context.resources.getColor(R.color.colorRedTrans))
                (homeLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_red)
            }else{
                (homeLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_blue)
                homeLoc.setBackgroundColor(context.resources.getColor(R.color.colorBlueTrans))
            }

            (homeLoc.getChildAt(1) as TextView)
                .setTextColor(CommonUtils.colorAccent)

            homeLoc.getChildAt(2).visibility = View.VISIBLE
        }else if (selected.equals(context.resources.getString(R.string.office), ignoreCase = true)){

            if(CommonUtils.appName == CommonConstants.HOME_SECURE){
                officeLoc.setBackgroundColor(context.resources.getColor(R.color.colorRedTrans))
                (officeLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_red)
            }else{
                officeLoc.setBackgroundColor(context.resources.getColor(R.color.colorBlueTrans))
                (officeLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_blue)
            }

            (officeLoc.getChildAt(1) as TextView)
                .setTextColor(CommonUtils.colorAccent)

            officeLoc.getChildAt(2).visibility = View.VISIBLE
        }else  if (selected.equals(context.resources.getString(R.string.shop), ignoreCase = true)){
            (shopLoc.getChildAt(1) as TextView)
                .setTextColor(CommonUtils.colorAccent)

            // Here the text and tick are set before the colours, unlike the other branches, but
            // the result is the same.
            shopLoc.getChildAt(2).visibility = View.VISIBLE
            if(CommonUtils.appName == CommonConstants.HOME_SECURE){
                shopLoc.setBackgroundColor(context.resources.getColor(R.color.colorRedTrans))
                (shopLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_red)
            }else{
                (shopLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_blue)
                shopLoc.setBackgroundColor(context.resources.getColor(R.color.colorBlueTrans))
            }

        }else  if (selected.equals(context.resources.getString(R.string.warehouse), ignoreCase = true)){
            if(CommonUtils.appName == CommonConstants.HOME_SECURE){
                warehouseLoc.setBackgroundColor(context.resources.getColor(R.color.colorRedTrans))
                (warehouseLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_red)
            }else{
                warehouseLoc.setBackgroundColor(context.resources.getColor(R.color.colorBlueTrans))
                (warehouseLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_blue)
            }

            (warehouseLoc.getChildAt(1) as TextView)
                .setTextColor(CommonUtils.colorAccent)

            warehouseLoc.getChildAt(2).visibility = View.VISIBLE
        }else if(selected.equals(context.resources.getString(R.string.others), ignoreCase = true)){
            if(CommonUtils.appName == CommonConstants.HOME_SECURE){
                othersLoc.setBackgroundColor(context.resources.getColor(R.color.colorRedTrans))
                (othersLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_red)
            }else{
                othersLoc.setBackgroundColor(context.resources.getColor(R.color.colorBlueTrans))
                (othersLoc.getChildAt(2) as ImageView).setImageResource(R.drawable.done_tick_blue)
            }

            (othersLoc.getChildAt(1) as TextView)
                .setTextColor(CommonUtils.colorAccent)

            othersLoc.getChildAt(2).visibility = View.VISIBLE

        }

        // Each row reports its localized string rather than an id. For example, tapping home
        // passes getString(R.string.home), the same kind of value callers pass as selected. The
        // listener runs before the sheet is dismissed.
        allLoc.setOnClickListener {
            mListener!!.onSelected(context.resources.getString(R.string.all_locations))
            mBottomSheetDialog.dismiss()
        }

        homeLoc.setOnClickListener {
            mListener!!.onSelected(context.resources.getString(R.string.home))
            mBottomSheetDialog.dismiss()
        }

        officeLoc.setOnClickListener {
            mListener!!.onSelected(context.resources.getString(R.string.office))
            mBottomSheetDialog.dismiss()
        }

        shopLoc.setOnClickListener {
            mListener!!.onSelected(context.resources.getString(R.string.shop))
            mBottomSheetDialog.dismiss()
        }

        warehouseLoc.setOnClickListener {
            mListener!!.onSelected(context.resources.getString(R.string.warehouse))
            mBottomSheetDialog.dismiss()
        }

        othersLoc.setOnClickListener {
            mListener!!.onSelected(context.resources.getString(R.string.others))
            mBottomSheetDialog.dismiss()
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes later taps throw.
     */
    fun setListener(listener: LocationBottomMenuListener?) {
        mListener = listener
    }

    /**
     * Any exception from show is printed and swallowed, so the caller is not interrupted.
     */
    fun show() {
        try {
            mBottomSheetDialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

}
