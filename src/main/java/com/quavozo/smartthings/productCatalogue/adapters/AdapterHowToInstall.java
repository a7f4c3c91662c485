/*
 * Binds an installation guide list in which row i shows step label Steps[i], instruction
 * Instructions[i] and drawable Images[i]. Every row uses the same template, and the row count
 * follows Images.
 */
package com.quavozo.smartthings.productCatalogue.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavozo.smartthings.R;

public class AdapterHowToInstall extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] Steps;
    private String[] Instructions;
    private int[] Images;
    public AdapterHowToInstall(int[] Images,String[]
        Steps,String[] Instructions){
        this.Images=Images;
        this.Steps=Steps;
        this.Instructions=Instructions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.product_install_guide_template,parent,false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
        ItemViewHolder itemViewHolder=(ItemViewHolder) viewHolder;
        itemViewHolder.StepCount.setText(Steps[position]);
        itemViewHolder.Instruction.setText(Instructions[position]);
        itemViewHolder.Picture.setImageResource(Images[position]);
    }

    @Override
    public int getItemCount() {
        // Steps and Instructions must each hold at least Images.length entries, or binding the
        // last rows throws ArrayIndexOutOfBoundsException.
        return Images.length;
    }

    /**
     * Looks up the three child views once per inflated row, so rebinding a recycled row during
     * scrolling needs no further findViewById calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView StepCount;
        TextView Instruction;
        ImageView Picture;
        public ItemViewHolder(View itemView) {
            super(itemView);
            Instruction=itemView.findViewById(R.id.step_description_txt);
            StepCount= itemView.findViewById(R.id.step_no_txt);
            Picture=itemView.findViewById(R.id.product_image);
        }
    }

}
