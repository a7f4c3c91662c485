/*
 * Shows the event history of one device, identified by the device_id and device_type extras,
 * inside a HistoryDetailsFragment. As the HistoryInterface, it loads the device's rows from
 * Database.mITDatabase into HistoryModel objects. getUserName turns a bracketed, comma-separated
 * recipient value into names from the same database.
 */
package com.quavozo.smartthings.history

import android.database.Cursor
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.galsavik.nbiotcommons.history.HistoryDetailsFragment
import com.galsavik.nbiotcommons.history.HistoryInterface
import com.galsavik.nbiotcommons.history.model.HistoryModel
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentNewLocation
import com.quavozo.smartthings.BaseActivity
import com.quavozo.smartthings.R
import com.quavozo.smartthings.database.Database

class EventHistoryActivity : BaseActivity(),HistoryInterface {

    private lateinit var toolbar: Toolbar
    /**
     * Both fields fall back to an empty string when the extra is missing.
     */
    private var mDeviceId: String = ""
    private var mDeviceType: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_history)

        val frameLayout=findViewById<FrameLayout>(R.id.toolbar_layout)
        toolbar = frameLayout.getChildAt(0) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title="History"
        mDeviceId=intent.getStringExtra("device_id") ?: ""
        mDeviceType=intent.getStringExtra("device_type") ?: ""

        // The fragment is tagged with FragmentNewLocation's class name and is not added to the
        // back stack.
        showFragment(HistoryDetailsFragment.newInstance(mDeviceId, mDeviceType),
            false,
            FragmentNewLocation::class.java.name, false, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.home_act_menu,menu)

        // The inflated items are cleared again, so the menu stays empty while true still lets it
        // be shown.
        menu.clear()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                val fm: FragmentManager = supportFragmentManager
                // Up closes the screen when nothing is stacked, otherwise it pops one fragment.
                if (fm.backStackEntryCount == 0) {
                    finish()
                } else {
                    fm.popBackStack()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * For "[a,b]", brackets are stripped and the text trimmed, then split into "a" and "b", and
     * each one's native name is joined with ",\n"; a single value is looked up alone. If an
     * exception is thrown, the stripped text is returned instead.
     */
    fun getUserName(sentTo:String):String {
        var userName=sentTo
        try {
            val names=StringBuilder()
            if(userName.length>0){
                userName=userName.replace("[","").replace("]","").trim()
                if(userName.contains(",")){
                    val list=ArrayList(userName.split(","))
                    if(list.size>0){
                        for (i in 0 until list.size) {
                            if(names.length>0){
                                names.append(",\n"+Database.mITDatabase.getNativeName(list.get(i)))
                            }else {
                                names.append(Database.mITDatabase.getNativeName(list.get(i))!!)

                            }
                        }
                    }
                } else {
                    names.append(Database.mITDatabase.getNativeName(userName)!!)
                }
            }
            if(names.length>0){
                userName=names.toString()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return userName
    }
    /**
     * Returns an empty list when the cursor is null or has no rows; on an exception the rows read
     * so far are returned, and the cursor is always closed in finally.
     */
    override fun getHistoryData(): ArrayList<HistoryModel> {
        val msgList=ArrayList<HistoryModel>()
        var cursor: Cursor? = null
        try {
            cursor=Database.mITDatabase.getEventHistory(mDeviceId)
            if (cursor != null && cursor.moveToFirst()){
                do {
                    val deviceId=cursor.getString(cursor.getColumnIndex("device_id"))
                    val date=cursor.getString(cursor.getColumnIndex("e_date"))
                    val alertType=cursor.getString(cursor.getColumnIndex("alert_type"))
                    val sentTo=cursor.getString(cursor.getColumnIndex("sent_to"))
                    val delivered=cursor.getString(cursor.getColumnIndex("delivered"))
                    val failed=cursor.getString(cursor.getColumnIndex("failed"))
                    // Columns data1 and data2 are read as the logged-off and alert-off values, in
                    // that constructor order.
                    val loggedOff=cursor.getString(cursor.getColumnIndex("data1"))
                    val alertOff=cursor.getString(cursor.getColumnIndex("data2"))

                    msgList.add(HistoryModel(deviceId, date, alertType,sentTo, delivered,
                        failed,loggedOff, alertOff))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return msgList
    }
}
