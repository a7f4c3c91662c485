/*
 * Turns a list of HistoryModel entries into RecyclerView rows, one row per entry, each inflated
 * from the home_secure_event_history_row_template layout. Every row shows the fixed text
 * "Door/Window open" and the entry's timestamp. It then shows five optional fields: sent to,
 * delivered to, failed to, alert off and logged off. Each field and its label appear only when the
 * value is non-null, non-empty and not "NA" in any letter case; otherwise both are set to GONE.
 * The adapter keeps the caller's list by reference, and updateDataSet swaps in a new list and
 * redraws.
 */
package com.galsavik.nbiotcommons.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.history.model.HistoryModel;

import java.util.ArrayList;

public class AdapterHomeSecureEventHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so it
     * must be non-null before the adapter is laid out.
     */
    private ArrayList<HistoryModel> mHistoryList;

    public AdapterHomeSecureEventHistory(ArrayList<HistoryModel> historyList) {
        this.mHistoryList = historyList;
    }

    //Update the dataset
    public void updateDataSet(ArrayList<HistoryModel> mHistoryList){
        this.mHistoryList = mHistoryList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself, while passing
        // the parent still lets the row's layout params apply.
        View mView = inflater.inflate(R.layout.home_secure_event_history_row_template, viewGroup, false);
        return new ItemViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder builds an ItemViewHolder for every viewType.
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

        itemViewHolder.Message.setText("Door/Window open");
        itemViewHolder.Timestamp.setText(mHistoryList.get(position).getTimestamp());

        String sentTo = mHistoryList.get(position).getSentTo();
        // Both branches set visibility explicitly because holders are recycled. A row that showed
        // a value must hide it again when rebound to an entry without one. For example, null, "",
        // "na" or "NA" hide the label and value, and any other text shows both.
        if (sentTo !=null && !sentTo.equalsIgnoreCase("NA") && sentTo.length()>0){
            itemViewHolder.SentTo.setText(sentTo);
            itemViewHolder.sentToLabel.setVisibility(View.VISIBLE);
            itemViewHolder.SentTo.setVisibility(View.VISIBLE);
        }else{
            itemViewHolder.SentTo.setVisibility(View.GONE);
            itemViewHolder.sentToLabel.setVisibility(View.GONE);
        }

        // Same show/hide rule as sent-to, applied to the delivered-to value and its label.
        String deliveredTo = mHistoryList.get(position).getDeliveredTo();
        if (deliveredTo!=null && !deliveredTo.equalsIgnoreCase("NA") && deliveredTo.length()>0){
            itemViewHolder.DeliveredTo.setVisibility(View.VISIBLE);
            itemViewHolder.DeliveredTpLabel.setVisibility(View.VISIBLE);
            itemViewHolder.DeliveredTo.setText(deliveredTo);
        }else{
            itemViewHolder.DeliveredTo.setVisibility(View.GONE);
            itemViewHolder.DeliveredTpLabel.setVisibility(View.GONE);
        }

        String failedTo = mHistoryList.get(position).getFailedTo();
        if (failedTo!=null && !failedTo.equalsIgnoreCase("NA") && failedTo.length()>0){
            itemViewHolder.FailedTo.setVisibility(View.VISIBLE);
            itemViewHolder.FailedTpLabel.setVisibility(View.VISIBLE);
            itemViewHolder.FailedTo.setText(failedTo);
        }else{
            itemViewHolder.FailedTo.setVisibility(View.GONE);
            itemViewHolder.FailedTpLabel.setVisibility(View.GONE);
        }

        String alertOff = mHistoryList.get(position).getAlertOff();
        if (alertOff!=null && !alertOff.equalsIgnoreCase("NA") && alertOff.length()>0){
            itemViewHolder.alertOff.setVisibility(View.VISIBLE);
            itemViewHolder.alertOffLabel.setVisibility(View.VISIBLE);
            itemViewHolder.alertOff.setText(alertOff);
        }else{
            itemViewHolder.alertOff.setVisibility(View.GONE);
            itemViewHolder.alertOffLabel.setVisibility(View.GONE);
        }

        // Same rule again for logged-off. Together the five checks decide which optional lines a
        // row shows.
        String loggedOff = mHistoryList.get(position).getLoggedOff();
        if (loggedOff!=null && !loggedOff.equalsIgnoreCase("NA") && loggedOff.length()>0){
            itemViewHolder.loggedOff.setVisibility(View.VISIBLE);
            itemViewHolder.loggedOffLabel.setVisibility(View.VISIBLE);
            itemViewHolder.loggedOff.setText(loggedOff);
        }else{
            itemViewHolder.loggedOff.setVisibility(View.GONE);
            itemViewHolder.loggedOffLabel.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    /**
     * Looks up every TextView once per inflated row, so onBindViewHolder only sets text and
     * visibility.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView Message, Timestamp, SentTo, sentToLabel, DeliveredTo, FailedTo, FailedTpLabel, DeliveredTpLabel;
        TextView loggedOffLabel, alertOffLabel, loggedOff, alertOff;

        public ItemViewHolder(View itemView){
            super(itemView);
            Message = itemView.findViewById(R.id.message_txt);
            Timestamp = itemView.findViewById(R.id.timestamp_txt);
            SentTo = itemView.findViewById(R.id.sent_to_txt);
            sentToLabel = itemView.findViewById(R.id.label_sent_to_txt);
            DeliveredTo = itemView.findViewById(R.id.delivered_to_txt);
            FailedTo = itemView.findViewById(R.id.failed_to_txt);
            FailedTpLabel = itemView.findViewById(R.id.label_failed_to_txt);
            DeliveredTpLabel = itemView.findViewById(R.id.label_delivered_to_txt);
            loggedOffLabel = itemView.findViewById(R.id.label_logged_off);
            alertOffLabel = itemView.findViewById(R.id.label_alert_off);
            loggedOff = itemView.findViewById(R.id.logged_off_text);
            alertOff = itemView.findViewById(R.id.alert_off_txt);
        }
    }
}
