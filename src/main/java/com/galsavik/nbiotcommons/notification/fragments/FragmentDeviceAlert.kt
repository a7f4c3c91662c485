/*
 * Shows a full-screen device alarm for one notification: the host activity builds the fragment
 * with newInstance, then onViewCreated fills the views from the argument bundle and from cursors
 * the host returns. Every database lookup and button action goes through the host, which must
 * implement FragmentDeviceAlertInterface. onAttach must run before onViewCreated, and
 * onViewCreated before refreshData, because refreshData needs the host reference, thingKey and the
 * disarm button set by those steps. A device is first looked up as installed; if that yields no
 * row, it is looked up as shared. Each time the fragment resumes, it asks the host to unlock the
 * screen and play the alarm.
 */
package com.galsavik.nbiotcommons.notification.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.CommonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FragmentDeviceAlert : Fragment() {
    /**
     * Host activity, cast in onAttach; every use is forced with !!, so it must be set before any
     * button is pressed or any lookup runs.
     */
    private var mCallable: FragmentDeviceAlertInterface? = null
    /**
     * Stays 0 until initialiseView reads it; click handlers read it when clicked, so they get the
     * value set from the arguments.
     */
    private var notificationId = 0
    /**
     * Taken from the arguments in initialiseView and reused by refreshData and the disarm click
     * handler.
     */
    private var thingKey: String = ""

    /**
     * lateinit and assigned only in initialiseView, so calling refreshData before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var DisArmBtn: Button


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A plain cast, so a host activity that does not implement FragmentDeviceAlertInterface
        // fails here with ClassCastException.
        mCallable = activity as FragmentDeviceAlertInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_device_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseView(view)
    }

    /**
     * Reads the arguments, fills the texts, chooses the icon and count badge, then asks the host
     * for device details and wires the buttons; arguments!! means a fragment created without a
     * bundle crashes here.
     */
    fun initialiseView(view: View) {
        val textBody = view.findViewById<TextView>(R.id.txt_body)
        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        val txtDisplayCount = view.findViewById<TextView>(R.id.txtCount)
        val txtDisplayName = view.findViewById<TextView>(R.id.txtName)
        val txtDisplayLocation = view.findViewById<TextView>(R.id.txtLocation)
        val txtAddress = view.findViewById<TextView>(R.id.txtAddress)
        val txtDateTime = view.findViewById<TextView>(R.id.txtDateTime)
        // Defaults to 1 when no count was stored; for example, a count of 3 shows "3" in the
        // badge.
        val count = arguments!!.getInt("count", 1)
        txtDisplayCount.text = "" + count

        val getLocationBtn = view.findViewById<Button>(R.id.get_location)
        val callPoliceBtn = view.findViewById<Button>(R.id.call_police)
        DisArmBtn = view.findViewById<Button>(R.id.disArm)
        val saveBtn = view.findViewById<Button>(R.id.save)


        //change according to theme
        getLocationBtn.setTextColor(CommonUtils.colorAccent)
        callPoliceBtn.setTextColor(CommonUtils.colorAccent)
        saveBtn.setTextColor(CommonUtils.colorAccent)
        DisArmBtn.setTextColor(CommonUtils.colorAccent)


        getLocationBtn.setOnClickListener {
            // Both buttons cancel this alert's notification first; the location button then only
            // shows a toast.
            mCallable!!.cancelNotification(notificationId)
            Toast.makeText(
                CommonUtils.context,
                "Coming soon",
                Toast.LENGTH_SHORT
            ).show()
        }
        callPoliceBtn.setOnClickListener {
            mCallable!!.cancelNotification(notificationId)
            mCallable!!.onClickCallPolice()
        }
        val imageView = view.findViewById<ImageView>(R.id.img)
        thingKey = arguments!!.getString("thingKey")!!
        val data = arguments!!.getString("data")
        val deviceTag = arguments!!.getString("deviceType")
        // Compared in upper case, so "doorsensor" picks the door icon with a red badge; a missing
        // deviceType gives a red badge and keeps the layout's image; any other value picks the
        // shutter icon with a blue badge.
        when (deviceTag?.uppercase(Locale.getDefault())) {
            null -> {
                txtDisplayCount.setBackgroundResource(R.drawable.circle_solid_red)
            }
            "DOORSENSOR" -> {
                imageView.setImageResource(R.mipmap.door_window_sensor)
                txtDisplayCount.setBackgroundResource(R.drawable.circle_solid_red)

            }
            else -> {
                imageView.setImageResource(R.mipmap.shutter)
                txtDisplayCount.setBackgroundResource(R.drawable.circle_solid_blue)
            }
        }

        try {
            // The time suffix comes from timeFormat, for example "14:05 hrs".
            textBody.text = data + "\n at: " + timeFormat()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        txtDateTime.text = CommonUtils.getCurrentDateTime()
        // The body text shows the timestamp argument as formatted by CommonUtils.getDate.
        textBody.text =
            "Break-in detected at " + CommonUtils.getDate(arguments!!.getString("timestamp"))

        notificationId = arguments!!.getInt("notificationId")

        // Only the first row is read; moveToFirst returns false on an empty cursor, which sends
        // control to the shared-device lookup.
        val cursor = mCallable!!.onDeviceInstallationDetails(thingKey)
        if (cursor != null && cursor.moveToFirst() && cursor.count > 0) {
            txtDisplayLocation.text =
                cursor.getString(cursor.getColumnIndex("loc_name"))
            txtAddress.text =
                cursor.getString(cursor.getColumnIndex("loc_address"))
            txtDisplayName.text =
                cursor.getString(cursor.getColumnIndex("dis_name"))

            // The type stored for the installed device decides the icon here, replacing the one
            // chosen from the deviceType argument.
            val deviceTag =
                cursor.getString(cursor.getColumnIndex("type"))
            when {
                "DOORSENSOR".equals(deviceTag, true) -> {
                    imageView.setImageResource(R.mipmap.door_window_sensor)
                }
                else -> {
                    imageView.setImageResource(R.mipmap.shutter)
                }
            }

            val alertNotification =
                cursor.getString(cursor.getColumnIndex("alert_notification"))
            // The match ignores case, so "TRUE" shows the disarm button; any other value,
            // including null, hides it.
            if ("true".equals(alertNotification, true)) {
                DisArmBtn.visibility = View.VISIBLE
                DisArmBtn.setOnClickListener {
                    mCallable!!.onClickDisarmAlert(thingKey)
                }
            } else {
                DisArmBtn.visibility = View.GONE
            }
        } else {
            // not an installed device: look it up among the shared devices
            mCallable!!.onSharedDeviceDetails(thingKey)?.let { cursor ->
                if (cursor.moveToFirst() && cursor.count > 0) {
                    // A shared device never offers disarm.
                    DisArmBtn.visibility = View.GONE
                    val deviceTag =
                        cursor.getString(cursor.getColumnIndex("type"))
                    when {
                        "DOORSENSOR".equals(deviceTag, true) -> {
                            imageView.setImageResource(R.mipmap.door_window_sensor)
                        }
                        else -> {
                            imageView.setImageResource(R.mipmap.shutter)
                        }
                    }

                    // The rmn value is turned into a contact name, so the location line reads
                    // "Shared by: " followed by that name.
                    var Cont_number =
                        cursor.getString(cursor.getColumnIndex("rmn"))
                    Cont_number = CommonUtils.databaseInterface!!.onRequestGetContactName(Cont_number)
                    val SharedBy = "Shared by: $Cont_number"
                    txtDisplayLocation.text = SharedBy
                    txtDisplayName.text =
                        cursor.getString(cursor.getColumnIndex("dis_name"))

                }
                cursor.close()
            }
        }
        cursor?.close()
        val eventCursor = mCallable!!.onDeviceEventDetails(thingKey, notificationId)
        if (eventCursor != null && eventCursor.moveToFirst()) {
            eventCursor.count
        }
        eventCursor?.close()

        // Hands the fragment and its count to the host for removal; the activity check skips this
        // once the fragment is detached.
        saveBtn.setOnClickListener {
            if (activity != null) {
                AppLoger.appLogs(
                    FragmentDeviceAlert::class.java.name,
                    "Turn off alarm clicked for id : " + notificationId
                )
                mCallable!!.onClickRemove(
                    this@FragmentDeviceAlert,
                    arguments!!.getInt("count", 1)
                )
            }
        }
    }



    /**
     * Each host call has its own try block, so a failure to unlock the screen still lets the alarm
     * play.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (activity != null) {
                mCallable!!.onUnlockScreen()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            if (activity != null) {
                mCallable!!.onPlayNotifyAlarm()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        AppLoger.appLogs(
            FragmentDeviceAlert::class.java.name,
            "Alarm Popped up for message Id : " + notificationId
        )
    }



    /**
     * Formats the current time in 24-hour form with the default locale and adds " hrs", so 2:05 PM
     * gives "14:05 hrs".
     */
    fun timeFormat(): String {
        val date = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat("HH:mm")
        return sdf.format(date) + " hrs"
    }

    /**
     * Only logs the notification id, for tracing the alert's lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLoger.appLogs(
            FragmentDeviceAlert::class.java.name,
            "onDestroy() called notify Id : $notificationId"
        )

    }

    /**
     * Only logs the notification id, as onDestroy does.
     */
    override fun onDetach() {
        super.onDetach()
        AppLoger.appLogs(
            FragmentDeviceAlert::class.java.name,
            "onDetach() called notify Id : $notificationId"
        )

    }
    /**
     * Queries the installed-device details again and updates only the disarm button's visibility
     * and click handler; a null or empty cursor leaves the button unchanged.
     */
    fun refreshData(){
        mCallable!!.onDeviceInstallationDetails(thingKey)?.let { cursor ->
            if (cursor.moveToFirst() && cursor.count > 0) {
                val alertNotification =
                    cursor.getString(cursor.getColumnIndex("alert_notification"))
                if ("true".equals(alertNotification, true)) {
                    DisArmBtn.visibility = View.VISIBLE
                    DisArmBtn.setOnClickListener {
                        mCallable!!.onClickDisarmAlert(thingKey)
                    }
                } else {
                    DisArmBtn.visibility = View.GONE
                }
            }
            cursor.close()
        }
    }


    companion object {
        /**
         * Stores the keys that initialiseView reads; count and notificationId are always stored,
         * while null thingKey or timestamp values are stored as null.
         */
        @JvmStatic
        fun newInstance(
            thingKey: String?,
            timestamp: String?,
            count: Int,
            notificationId: Int
        ): FragmentDeviceAlert {
            val frag = FragmentDeviceAlert()
            val bundle = Bundle()
            bundle.putString("thingKey", thingKey)
            bundle.putString("timestamp", timestamp)
            bundle.putInt("notificationId", notificationId)
            bundle.putInt("count", count)
            frag.arguments = bundle
            return frag
        }
    }
}
