/*
 * Shows one device's event history in a list. When the view is created, a background thread gets
 * the cached list from the host activity through HistoryInterface. Back on the UI thread it binds
 * that list and, if a network is available, asks the server for fresh history. The server's reply
 * reaches a listener that parses it with HistoryManager, refills the host's shared list and
 * rebinds the adapter; any other response code only shows a toast. The device id and type travel
 * in the fragment arguments that newInstance sets.
 */
package com.galsavik.nbiotcommons.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.extentions.toast
import com.galsavik.nbiotcommons.history.model.HistoryModel
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection
import com.galsavik.nbiotcommons.utils.CommonUtils
import org.json.JSONObject
import java.util.ArrayList

class HistoryDetailsFragment : Fragment() {

    lateinit var historyInterface: HistoryInterface
    lateinit var adapter: HistoryAdapter
    lateinit var list: ArrayList<HistoryModel>
    /**
     * These views are looked up again on every access through requireView(), which throws once the
     * fragment has no view. For this reason the asynchronous callbacks check view before touching
     * them.
     */
    private val history: RecyclerView get() = requireView().findViewById(R.id.history)
    private val progress: View get() = requireView().findViewById(R.id.progress)
    private val no_content_txt: View get() = requireView().findViewById(R.id.no_content_txt)

    companion object {
        // The "device_id" and "type" keys are read later with arguments!!. A fragment created
        // without this factory has null arguments, so those reads throw.
        fun newInstance(mDeviceId: String, mDeviceType: String): HistoryDetailsFragment {
            val fragment = HistoryDetailsFragment()
            val bundle = Bundle()
            bundle.putString("device_id", mDeviceId)
            bundle.putString("type", mDeviceType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement HistoryInterface; otherwise this cast throws
        // ClassCastException during attach.
        historyInterface = activity as HistoryInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_history_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field list is assigned on this worker thread and then read inside the runOnUiThread
        // block that follows.
        val handlerThread = Thread(Runnable {
            list = historyInterface.getHistoryData()
            activity?.runOnUiThread {
                // The view may have been destroyed while the thread ran, and the view getters
                // would then throw. Returning here skips the binding and the network request.
                if (this.view == null) return@runOnUiThread
                history.layoutManager = LinearLayoutManager(activity!!)
                adapter = HistoryAdapter(activity!!, list)
                history.adapter = adapter
                changeVisibility(list.size)
                // Connectivity is checked against CommonUtils.context rather than the activity.
                // The server request is sent only after the cached list has been bound.
                if (CheckNetworkConnection.isNetworkConnectivityAvailabe(CommonUtils.context)) {
                    ServerCommunicationManager(activity!!).getEventHistory(mServerCommunicationListener, prepareEventHistoryRequest())
                } else toast(activity!!, resources.getString(R.string.check_internet))
            }
        })

        handlerThread.start()
    }

    /**
     * Only zero versus non-zero matters: for example, 0 shows the no-content text and 3 shows the
     * list. The progress view is hidden in both cases.
     */
    private fun changeVisibility(contentFound: Int) {
        progress.visibility = View.GONE
        try {
            if (contentFound != 0) {
                history.visibility = View.VISIBLE
                no_content_txt.visibility = View.GONE
            } else {
                history.visibility = View.GONE
                no_content_txt.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null if building the JSON throws. Missing preferences are sent as empty strings.
     * Both arguments!! reads throw when the fragment has no arguments.
     */
    private fun prepareEventHistoryRequest(): String? {
        var strRequestBody: String? = null
        try {
            val roomRequestBody = JSONObject()
            roomRequestBody.put("mobile", AppSharedPreference.getInstance(activity!!).fetchStringPreference("mobile", ""))
            roomRequestBody.put("auth_token", AppSharedPreference.getInstance(activity!!).fetchStringPreference("auth_token", ""))
            roomRequestBody.put("device_id", arguments!!.getString("device_id"))
            roomRequestBody.put("type", arguments!!.getString("type"))
            strRequestBody = roomRequestBody.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strRequestBody
    }

    private val mServerCommunicationListener = object : ServerCommunicationListener {
        override fun onResponse(response: ASResponse?) {
            // A null response throws here, on whatever thread delivers the callback.
            when (response!!.responseCode) {

                202, 200 -> {
                    // Parsing runs on the callback thread before anything is posted to the UI
                    // thread. It also replaces this device's stored history in the local database.
                    list = HistoryManager().parseHistoryResponse(response.responseMessage, arguments!!.getString("device_id"))
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        try {
                            progress.visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The host's shared list is cleared only when the reply holds at least one
                        // event. An empty reply leaves its earlier contents in place while the
                        // screen shows the no-content text.
                        if (list.size != 0)
                            historyInterface.getHistoryData().clear()
                        historyInterface.getHistoryData().addAll(list)
                        changeVisibility(list.size)
                        // The new adapter wraps the freshly parsed list, not the host's list.
                        adapter = HistoryAdapter(activity!!, list)
                        history.adapter = adapter
                    }
                }
                else -> activity?.run {
                    runOnUiThread {
                        if (view == null) return@runOnUiThread
                        try {
                            progress.visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        toast(context!!, response.responseMessage!!)
                    }
                }
            }
        }
    }
}
