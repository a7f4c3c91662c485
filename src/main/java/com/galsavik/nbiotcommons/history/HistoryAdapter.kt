/*
 * Binds each HistoryModel to a row holding a fixed message, its timestamp and a details block. The
 * details block is built from five recipient or status fields in a fixed order. Each field that is
 * blank after cleaning is left out, and the details view is hidden when nothing remains.
 */
package com.galsavik.nbiotcommons.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.history.model.HistoryModel
import java.util.ArrayList

/*** Rows of a device's event history: event, time, and who the alert was sent/delivered/failed to */
class HistoryAdapter(private val context: Context, private val list: ArrayList<HistoryModel>) :
    RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * Views are looked up once per holder, not on every bind.
     */
    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val message: TextView = itemView.findViewById(R.id.history_message_txt)
        val time: TextView = itemView.findViewById(R.id.history_time_txt)
        val details: TextView = itemView.findViewById(R.id.history_details_txt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // Inflates with the adapter's stored context rather than the parent's.
        return HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.history_row_common, parent, false))
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val model = list[position]
        // The message is the same string resource for every row.
        holder.message.text = context.getString(R.string.common_history_door_open)
        holder.time.text = model.timestamp
        val details = StringBuilder()
        appendLine(details, R.string.common_history_sent_to, model.sentTo)
        appendLine(details, R.string.common_history_delivered_to, model.deliveredTo)
        appendLine(details, R.string.common_history_failed_to, model.failedTo)
        appendLine(details, R.string.common_history_alert_off, model.alertOff)
        appendLine(details, R.string.common_history_logged_off, model.loggedOff)
        holder.details.text = details.toString()
        // GONE rather than INVISIBLE, so a row with no details collapses.
        holder.details.visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
    }

    // Skips the empty values HistoryManager stores as "NA", "null" or "[]"
    private fun appendLine(builder: StringBuilder, label: Int, value: String?) {
        // Brackets are stripped, so "[98, 99]" becomes "98, 99" and "[]" becomes empty.
        val text = value?.replace("[", "")?.replace("]", "")?.trim()
        // "NA" is matched ignoring case, "null" only in lower case.
        if (text.isNullOrEmpty() || text.equals("NA", true) || text == "null") return
        // Newlines go only between lines, so the block has no leading or trailing break.
        if (builder.isNotEmpty()) builder.append('\n')
        builder.append(context.getString(label)).append(": ").append(text)
    }

    override fun getItemCount(): Int = list.size
}
