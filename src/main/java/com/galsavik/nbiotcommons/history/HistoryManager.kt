/*
 * Turns a server event-history JSON reply into HistoryModel items and mirrors them into local
 * storage. parseHistoryResponse deserializes the reply with Gson into HistoryPoJo and clears the
 * device's stored history through CommonUtils.databaseInterface. For each entry whose event "E"
 * value is "O", it then writes one row and adds one model. prepareEventHistoryRequest builds the
 * same request body the fragment builds, reading credentials through CommonUtils.context.
 */
package com.galsavik.nbiotcommons.history

import android.content.ContentValues
import com.google.gson.Gson
import com.galsavik.nbiotcommons.history.model.HistoryModel
import com.galsavik.nbiotcommons.history.model.HistoryPoJo
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils
import java.util.ArrayList
import java.util.Arrays
import org.json.JSONObject

class HistoryManager {
    /**
     * Returns null if building the JSON throws. A missing mobile or auth_token preference becomes
     * an empty string.
     */
    private fun prepareEventHistoryRequest(deviceId: String, deviceType: String): String? {
        var strRequestBody: String? = null
        try {
            val roomRequestBody = JSONObject()
            roomRequestBody.put(
                "mobile",
                AppSharedPreference.getInstance(CommonUtils.context).fetchStringPreference(
                    "mobile", ""
                )
            )
            roomRequestBody.put(
                "auth_token",
                AppSharedPreference.getInstance(CommonUtils.context).fetchStringPreference(
                    "auth_token", ""
                )
            )
            roomRequestBody.put("device_id", deviceId)
            roomRequestBody.put("type", deviceType)
            strRequestBody = roomRequestBody.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strRequestBody
    }

    fun parseHistoryResponse(json: String?, deviceId: String?): ArrayList<HistoryModel> {
        val historyModels = ArrayList<HistoryModel>()
        try {
            // Gson returns null for null or empty input. The early return then yields an empty
            // list before any stored history is cleared.
            val historyPoJo = Gson().fromJson<HistoryPoJo>(json, HistoryPoJo::class.java)
                ?: return historyModels
            // A single ContentValues is reused for every row. It is cleared at the top of each
            // pass so no key carries over from the previous event.
            val values = ContentValues()
            // Stored rows are removed before any entry is parsed. An exception later in the loop
            // therefore leaves only the rows inserted before it.
            CommonUtils.databaseInterface.onRequestClearEventHistory(deviceId)
            for (i in historyPoJo.history.indices) {
                values.clear()
                val event = historyPoJo.history[i].event
                // Each event is itself a JSON string. Malformed text, or a missing "E", "B", "S"
                // or "T" key, throws and ends the whole loop through the catch below.
                val jsonObject = JSONObject(event)
                // Only events of type "O" are stored and listed
                if (jsonObject.getString("E").equals("O", true)) {
                    val time = historyPoJo.history[i].time
                    // Arrays.toString renders an array as "[a, b]", an empty one as "[]" and null
                    // as "null".
                    val failedMessage = Arrays.toString(historyPoJo.history[i].failed)
                    val sentTo = Arrays.toString(historyPoJo.history[i].sent)
                    val delivered = Arrays.toString(historyPoJo.history[i].delivered)
                    val loggedOff = Arrays.toString(historyPoJo.history[i].loggedoff)
                    val alertOff = Arrays.toString(historyPoJo.history[i].alertoff)
                    val eventType = jsonObject.getString("E")
                    val batteryStatus = jsonObject.getString("B")
                    val signalStrength = jsonObject.getString("S")
                    val timeStamp = jsonObject.getString("T")
                    values.put("device_id", deviceId)
                    values.put("e_date", time)
                    values.put("failed", failedMessage)
                    values.put("sent_to", sentTo)
                    values.put("delivered", delivered)
                    // The logged-off and alert-off lists are stored in the columns data1 and
                    // data2.
                    values.put("data1", loggedOff)
                    values.put("data2", alertOff)
                    values.put("alert_type", eventType)
                    values.put("b_status", batteryStatus)
                    values.put("signal", signalStrength)
                    values.put("time_stamp", timeStamp)
                    CommonUtils.databaseInterface.onRequestAddEventHistory(values)
                    // A null deviceId throws here only after the row has already been inserted.
                    // The loop then ends through the catch.
                    historyModels.add(
                        HistoryModel(deviceId!!, time, eventType, sentTo, delivered, failedMessage, loggedOff, alertOff)
                    )
                }
            }

        } catch (e: Exception) {
            // The exception is only printed. The caller receives the models collected before the
            // failure, possibly none.
            e.printStackTrace()
        }
        return historyModels
    }
}
