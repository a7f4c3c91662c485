/*
 * Binds the product catalogue list using the install-guide row template, restyled in the holder.
 * The instruction text is capped at two lines, and the step label becomes a 16sp title in the
 * primary colour. Row i shows Images[i], Steps[i] and Instructions[i], and the row count follows
 * Images. A click on any row is forwarded to the listener given through setClickListener.
 */
package com.quavozo.smartthings.productCatalogue.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.utils.RecyclerViewOnClickListener;

public class AdapterProductCatalouge extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int[] Images;
    private String[] Steps;
    private String[] Instructions;
    /**
     * Assigned only by setClickListener. It is read when a row is clicked, not when the row is
     * created, so it must be set before the first row is tapped.
     */
    private RecyclerViewOnClickListener mListener;
    public AdapterProductCatalouge(int[] Images,String[] Steps,String[]Instructions) {
        this.Images=Images;
        this.Steps=Steps;
        this.Instructions=Instructions;
    }

    public void setClickListener(RecyclerViewOnClickListener listener){
        this.mListener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_install_guide_template, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row's root view is passed on, so the listener can recover the
                // position with getChildLayoutPosition.
                mListener.onClick(v);
            }
        });
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder=(ItemViewHolder) holder;
        itemViewHolder.StepCount.setText(Steps[position]);
        itemViewHolder.Instruction.setText(Instructions[position]);
        itemViewHolder.Picture.setImageResource(Images[position]);
    }

    @Override
    public int getItemCount() {
        return Images.length;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView Instruction;
        TextView StepCount;
        ImageView Picture;
        public ItemViewHolder(View itemView) {
            super(itemView);
            Instruction=itemView.findViewById(R.id.step_description_txt);
            Instruction.setMaxLines(2);
            StepCount= itemView.findViewById(R.id.step_no_txt);
            StepCount.setTextSize(16);
            // The colour is resolved through the application-wide context held by
            // ApplicationBootstrap.
            StepCount.setTextColor(ApplicationBootstrap.getContext().getResources().getColor(R.color.colorPrimary));
            Picture=itemView.findViewById(R.id.product_image);
        }
    }

}
