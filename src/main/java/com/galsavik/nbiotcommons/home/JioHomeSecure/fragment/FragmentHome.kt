/*
 * Shows the home dashboard: a list built from the host activity's home-screen data, plus an
 * app-wide pop-up alert switch whose state is kept in shared preferences. On start it redraws the
 * list from local data, asks the server for all devices, and listens for two local broadcasts that
 * trigger a redraw until it stops. Row callbacks either pass taps to the host activity or send
 * server requests with a progress dialog: a per-device alert flag, or accepting or rejecting a
 * contact request. mServerCommunicationListener handles the replies by updating the local
 * notification and contact tables and redrawing the list. mProgressDialog is shared: each request
 * replaces it, and that listener dismisses it.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure.fragment

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager
import com.galsavik.nbiotcommons.devices.DevicesManager
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.home.HomeCommonInterface
import com.galsavik.nbiotcommons.home.JioHomeSecure.HomeScreenItemClickListener
import com.galsavik.nbiotcommons.home.JioHomeSecure.HomeSecureInterface
import com.galsavik.nbiotcommons.home.JioHomeSecure.adapter.AdapterHomeScreen
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.toggle.interfaces.OnToggledListener
import com.galsavik.nbiotcommons.toggle.model.ToggleableView
import com.galsavik.nbiotcommons.toggle.widget.LabeledSwitch
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils

import org.json.JSONArray
import org.json.JSONObject

class FragmentHome : Fragment() {
    private var mAdapter: AdapterHomeScreen? = null
    private var mHomeCommonInterface: HomeCommonInterface? = null
    var mProgressDialog: ProgressDialog? = null
    internal var mHomeSecureInterface: HomeSecureInterface? = null
    /**
     * mDeviceAlertChecked and mDeviceIds hold the flag and device ids of the most recent
     * per-device alert request. Because they are internal, other code in the module can read them.
     */
    internal var mDeviceAlertChecked: Boolean = false
    internal var mDeviceIds: JSONArray? = null

    /**
     * Both onSwitch overloads wrap the single deviceId in a one-element JSON array, so "d1"
     * becomes ["d1"]. That lets one request builder serve any number of devices.
     */
    private val mHomeScreenItemClickListener = object : HomeScreenItemClickListener {
        override fun onSwitch(buttonView: CompoundButton, isChecked: Boolean, deviceId: String) {
            updateDeviceAlertNotifyState(isChecked, JSONArray().put(deviceId))
        }

        override fun onSwitch(toggleableView: ToggleableView?, isOn: Boolean, deviceId: String) {
            updateDeviceAlertNotifyState(isOn, JSONArray().put(deviceId))
        }

        // Plain view clicks are ignored.
        override fun onClick(view: View) {}

        // Device and advertisement taps go straight to the host activity. The !! throws if
        // onAttach has not yet set mHomeSecureInterface.
        override fun onDeviceClick(deviceId: String) {
            mHomeSecureInterface!!.onDeviceClick(deviceId)
        }

        override fun onAdvertiseClick(advertiseId: Int) {
            mHomeSecureInterface!!.onAdvertiseSelect(advertiseId)
        }

        // Sends the operation word "accepted" twice: once inside the request body and once as an
        // operation argument. mServerCommunicationListener later compares response.operation with
        // these same words to choose its branch.
        override fun onAcceptTrustedContact(notificationId: String, number: String) {
            mProgressDialog = ProgressDialog(
                activity!!,
                resources.getString(R.string.progress_message)
            )
            ServerCommunicationManager(CommonUtils.context)
                .acknowledgeTrustedContactAcceptance(
                    TrustedContactManager()
                        .prepareTrustedContactAcceptanceRequest(
                            number,
                            "accepted"
                        ),
                    notificationId, "accepted", mServerCommunicationListener
                )
        }

        // Mirrors onAcceptTrustedContact with the word "rejected", so the reply takes the
        // listener's rejection branch.
        override fun onRejectTrustedContact(notificationId: String, number: String) {
            mProgressDialog = ProgressDialog(
                activity!!,
                resources.getString(R.string.progress_message)
            )
            ServerCommunicationManager(CommonUtils.context)
                .acknowledgeTrustedContactAcceptance(
                    TrustedContactManager()
                        .prepareTrustedContactAcceptanceRequest(
                            number,
                            "rejected"
                        ),
                    notificationId, "rejected", mServerCommunicationListener
                )
        }
    }
    /**
     * Every action the receiver is registered for, the two actions added in onStart, simply
     * redraws the list.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showHomeScreen()
        }
    }

    private val mServerCommunicationListener = object : ServerCommunicationListener {
        override fun onResponse(response: ASResponse?) {
            // The dialog is dismissed before the response code is checked, so it closes even when
            // the reply is not a success.
            if (mProgressDialog != null) {
                mProgressDialog!!.dismiss()
            }

            // Only codes 200 and 202 are acted on; any other code is ignored once the dialog is
            // gone. A null response throws here.
            when (response!!.responseCode) {
                202, 200 -> {
                    try {
                        // The operation names are compared case-insensitively.
                        if (response.operation.equals("accepted", true)) {
                            // In these replies deviceId carries the notification id, which is
                            // parsed to an Int to cancel the system notification. A non-numeric id
                            // throws NumberFormatException; the catch below absorbs it and skips
                            // the database updates.
                            val notificationId: String? = response.deviceId
                            mHomeSecureInterface!!.onCancelNotification(notificationId!!.toInt())
                            val cursor =
                                CommonUtils.databaseInterface.onRequestGetUserNotification(
                                    notificationId
                                )
                            if (null != cursor && cursor.moveToFirst() && cursor.count > 0) {
                                // notification_content holds JSON, and getContactNumber extracts
                                // the requester's number from it. That number is then looked up
                                // among the phone's native contacts.
                                val cursorContact = CommonUtils.databaseInterface
                                    .onRequestGetNativeContact(
                                        getContactNumber(
                                            cursor.getString(
                                                cursor.getColumnIndex("notification_content")
                                            )
                                        )
                                    )
                                if (null != cursorContact && cursorContact.moveToFirst()
                                    && cursorContact.count > 0
                                ) {
                                    // When a native contact matches, its stored number and name
                                    // are copied into the row added to the others table.
                                    val contactValues = ContentValues()
                                    contactValues.put(
                                        "contact_id",
                                        cursorContact.getString(
                                            cursorContact.getColumnIndex(
                                                "c_number"
                                            )
                                        )
                                    )
                                    contactValues.put(
                                        "c_number",
                                        cursorContact.getString(
                                            cursorContact.getColumnIndex(
                                                "c_number"
                                            )
                                        )
                                    )
                                    contactValues.put(
                                        "c_name",
                                        cursorContact.getString(
                                            cursorContact.getColumnIndex(
                                                "c_name"
                                            )
                                        )
                                    )
                                    // Inserts the contact before deleting the notification, then
                                    // redraws. The broadcast lets screens that show the contact
                                    // table reload it.
                                    CommonUtils.databaseInterface
                                        .onRequestAddTrustedContactToOthers(contactValues)
                                    CommonUtils.databaseInterface
                                        .onRequestDeleteUserNotification(notificationId)
                                    showHomeScreen()
                                    val intent = Intent()
                                    intent.action =
                                        "KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"
                                    LocalBroadcastManager.getInstance(CommonUtils.context)
                                        .sendBroadcast(
                                            intent
                                        )
                                } else {
                                    // When no native contact matches, the bare number fills the
                                    // id, number and name columns.
                                    val contactValues = ContentValues()
                                    val number = getContactNumber(
                                        cursor.getString(
                                            cursor.getColumnIndex("notification_content")
                                        )
                                    )
                                    contactValues.put("contact_id", number)
                                    contactValues.put("c_number", number)
                                    contactValues.put("c_name", number)
                                    CommonUtils.databaseInterface
                                        .onRequestAddTrustedContactToOthers(contactValues)
                                    CommonUtils.databaseInterface
                                        .onRequestDeleteUserNotification(notificationId)
                                    showHomeScreen()
                                    val intent = Intent()
                                    intent.action =
                                        "KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"
                                    LocalBroadcastManager.getInstance(CommonUtils.context)
                                        .sendBroadcast(
                                            intent
                                        )
                                }
                                cursorContact?.close()
                            }
                            cursor?.close()
                        } else if (response.operation.equals("rejected", true)) {
                            val notificationId: String? = response.deviceId
                            mHomeSecureInterface!!.onCancelNotification(notificationId!!.toInt())
                            CommonUtils.databaseInterface
                                    .onRequestDeleteUserNotification(notificationId)
                            showHomeScreen()
                        } else {
                            // Any other operation's message is passed to DevicesManager to be
                            // parsed as the device list.
                            DevicesManager().parseAllDevices(response.responseMessage)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Handles replies to per-device alert requests and receives this fragment as a reference. Its
     * response runnable shows a toast and redraws this list.
     */
    private val updateAlertNotifyListener: ServerCommunicationListener =
        FragmentHomeUpdateAlertNotifyListenerClosure(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException during attach.
        mHomeSecureInterface = activity as HomeSecureInterface
        mHomeCommonInterface = activity as HomeCommonInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
    }

    /**
     * This method is used to initialise the views of devices dashboard screen
     */
    private fun initialiseViews(mView: View) {
        try {
            // Uses requireView() rather than the mView parameter. This works because
            // initialiseViews runs from onViewCreated, when the inflated layout is already set.
            requireView().findViewById<RecyclerView>(R.id.home_recycler_view).layoutManager =
                LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.home_recycler_view).context)
            requireView().findViewById<RecyclerView>(R.id.home_recycler_view).setHasFixedSize(true)
            // The switch starts from the saved preference, which defaults to on if it was never
            // saved.
            requireView().findViewById<LabeledSwitch>(R.id.alert_switch).isOn =
                AppSharedPreference.getInstance(CommonUtils.context).fetchBooleanPreference(
                    "APP_POP_UP_NOTIFICATION", true
                )
            requireView().findViewById<LabeledSwitch>(R.id.alert_switch).labelOn =
                "ON"
            requireView().findViewById<LabeledSwitch>(R.id.alert_switch).labelOff =
                "OFF"
            requireView().findViewById<LabeledSwitch>(R.id.alert_switch).setOnToggledListener(
                object : OnToggledListener {
                    // Both branches save the new state under the same key, so the choice persists
                    // and is read back the next time the view is created.
                    override fun onSwitched(toggleableView: ToggleableView, isOn: Boolean) {
                        if (isOn) {
                            requireView().findViewById<LabeledSwitch>(R.id.alert_switch).labelOn =
                                "ON"
                            AppSharedPreference.getInstance(CommonUtils.context).saveBooleanPreference(
                                "APP_POP_UP_NOTIFICATION", isOn
                            )
                        } else {
                            requireView().findViewById<LabeledSwitch>(R.id.alert_switch).labelOff =
                                "OFF"
                            AppSharedPreference.getInstance(CommonUtils.context).saveBooleanPreference(
                                "APP_POP_UP_NOTIFICATION", isOn
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateDeviceAlertNotifyState(alertFlag: Boolean, deviceIdsArr: JSONArray) {
        mDeviceAlertChecked = alertFlag
        mDeviceIds = deviceIdsArr
        // The dialog opened here is replaced in the shared field, so a later request overwrites
        // the reference.
        mProgressDialog = ProgressDialog(activity!!, resources.getString(R.string.progress_message))
        ServerCommunicationManager(activity!!)
                .updateDeviceAlertNotifyState(
                    updateAlertNotifyListener,
                    prepareUpdateDeviceAlertNotifyRequest("" + alertFlag, deviceIdsArr)!!
                )
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Clearing the menu removes items added earlier by other components before the title is
        // set.
        menu.clear()
        mHomeCommonInterface!!.setUpActionBar(title = getString(R.string.app_name))
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        /* Take appropriate action for each action item click */
        if (item.itemId == android.R.id.home) {
            // Home/up pops the back stack, and the call still falls through to super.
            activity!!.supportFragmentManager.popBackStack()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Posts its work to the UI thread, so broadcast and server callbacks can call it from any
     * thread. A new adapter is created on the first call, or whenever the RecyclerView has no
     * adapter, as after the view is recreated. Otherwise only the dataset is refreshed. activity!!
     * throws when the fragment is detached, and the catch absorbs it.
     */
    fun showHomeScreen() {
        try {
            activity!!.runOnUiThread(Runnable {
                if (null == mAdapter || null == requireView().findViewById<RecyclerView>(R.id.home_recycler_view).adapter) {
                    mAdapter = AdapterHomeScreen(
                        mHomeSecureInterface!!.getHomeScreenDataList()
                    )
                    mAdapter!!.setClickListener(mHomeScreenItemClickListener)
                    requireView().findViewById<RecyclerView>(R.id.home_recycler_view).adapter =
                        mAdapter
                } else {
                    mAdapter!!.updateDataset(
                        mHomeSecureInterface!!.getHomeScreenDataList()
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds {"deviceIds", "mobile", "auth_token", "alert_flag"}, with mobile and auth_token read
     * from preferences. alert_flag is a string, so onSwitch(true, "d1") yields deviceIds ["d1"]
     * and alert_flag "true". Returns null when any step throws.
     */
    private fun prepareUpdateDeviceAlertNotifyRequest(alertFlag: String, deviceIdsArr: JSONArray): String? {
        var updateAlertNotifyData: String? = null
        try {
            val requestJson = JSONObject()
            requestJson.put("deviceIds", deviceIdsArr)
            requestJson.put(
                "mobile",
                AppSharedPreference.getInstance(CommonUtils.context)
                    .fetchStringPreference(
                        "mobile",
                        ""
                    )
            )
            requestJson.put(
                "auth_token",
                AppSharedPreference.getInstance(CommonUtils.context)
                    .fetchStringPreference(
                        "auth_token",
                        ""
                    )
            )

            requestJson.put("alert_flag", alertFlag)

            updateAlertNotifyData = requestJson.toString()
        } catch (exp: Exception) {
            AppLoger.appErrorLogs(
                FragmentHome::class.java.name,
                "Exception : $exp"
            )
        }

        return updateAlertNotifyData
    }

    override fun onStart() {
        super.onStart()
        // Order matters: the list is first drawn from local data, then a device refresh is
        // requested, then the receiver is registered. Broadcasts sent while the fragment is
        // stopped are not received.
        showHomeScreen()
        ServerCommunicationManager(activity!!).getAllDevices("true", mServerCommunicationListener)
        val filter = IntentFilter()
        filter.addAction("KEY_ACTION_DEVICE_TABLE_UPDATE")
        filter.addAction("KEY_ACTION_UPDATE_DATA_DISARAM")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadcastReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
    }

    /**
     * The "acceptance" field holds a string that itself contains JSON, so it is parsed twice. For
     * example, {"acceptance":"{\"rmn\":\"123\"}"} gives "123". Returns an empty string on any
     * parse error.
     */
    private fun getContactNumber(json: String): String {
        try {
            return org.json.JSONObject(org.json.JSONObject(json).getString("acceptance"))
                .getString("rmn")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    fun reFreshData() {

    }


    companion object {
        /**
         * Returns a new instance, or null if construction throws.
         */
        fun getInstance(): FragmentHome? {
            return try {
                FragmentHome()
            } catch (e: Exception) {
                null
            }

        }
    }
}
