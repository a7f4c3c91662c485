package com.galsavik.nbiotcommons.history.model

/*** Gson model of the gethistory response: {"history":[{event, time, failed, sent, delivered, loggedoff, alertoff}]} */
class HistoryPoJo {
    /**
     * Stays an empty list when the response has no history key.
     */
    var history: List<HistoryItem> = ArrayList()

    class HistoryItem {
        // JSON text of the event: {"E": type, "B": battery, "S": signal, "T": timestamp}
        var event: String = ""
        var time: String = ""
        // Null when the key is missing from the response.
        var failed: Array<String>? = null
        var sent: Array<String>? = null
        var delivered: Array<String>? = null
        var loggedoff: Array<String>? = null
        var alertoff: Array<String>? = null
    }
}
