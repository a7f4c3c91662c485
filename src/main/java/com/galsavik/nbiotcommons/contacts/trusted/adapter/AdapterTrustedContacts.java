/*
 * Binds a list of TrustedContactModel items to RecyclerView rows. Each row shows the name, the
 * number and a circular photo loaded with Glide from the contact URI, or a default image. For
 * "self" contacts it also shows a status label taken from the acceptance value. A click on any row
 * goes to the listener given to setClickListener, which is read at click time and must be set
 * before a row is tapped. updateDataSet swaps in a new list and redraws every row.
 */
package com.galsavik.nbiotcommons.contacts.trusted.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedConstants;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener;

import java.util.ArrayList;

public class AdapterTrustedContacts extends RecyclerView.Adapter<AdapterTrustedContacts.ItemViewHolder> {

    private ArrayList<TrustedContactModel> mTrustedContactList;
    private Context mContext;
    private RecyclerViewOnClickListener mListener;


    public AdapterTrustedContacts(Context context, ArrayList<TrustedContactModel> list) {
        this.mContext = context;
        this.mTrustedContactList = list;
    }

    public void setClickListener(RecyclerViewOnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and notifyDataSetChanged rebinds every
     * visible row because no finer change information is given.
     */
    public void updateDataSet(ArrayList<TrustedContactModel> list) {
        mTrustedContactList = list;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trusted_contact_template_, parent, false);
        // The click handler is attached once per inflated view rather than on each bind, since
        // views are reused across positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v);
            }
        });
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // Any exception while binding, such as a null type or acceptance, is printed, and the row
        // keeps whatever was set before the failing step.
        try {
            // Types are matched case-insensitively, so "SELF" also counts as "self".
            if (mTrustedContactList.get(position).getType().equalsIgnoreCase(TrustedConstants.TRUSTED_SELF)) {
                // Recycled views may have been hidden by an "other" row
                holder.details.setVisibility(View.VISIBLE);
                // An acceptance value other than sent, accepted or rejected leaves the label text
                // unchanged.
                if (mTrustedContactList.get(position).getAcceptance().equalsIgnoreCase(TrustedConstants.KEY_SENT)) {
                    holder.details.setText("Sent");
                } else if (mTrustedContactList.get(position).getAcceptance().equalsIgnoreCase(TrustedConstants.KEY_ACCEPTED)) {
                    holder.details.setText("");

                } else if (mTrustedContactList.get(position).getAcceptance().equalsIgnoreCase(TrustedConstants.KEY_REJECTED)) {
                    holder.details.setText("Rejected");
                }
                // The accent colour is applied for every acceptance value of a "self" row.
                holder.details.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            } else if (mTrustedContactList.get(position).getType().equalsIgnoreCase(TrustedConstants.TRUSTED_OTHERS)) {
                // GONE removes the label from the layout entirely, so "other" rows take no space
                // for it.
                holder.details.setVisibility(View.GONE);
            }

            holder.name.setText(mTrustedContactList.get(position).getContactName());
            holder.number.setText(mTrustedContactList.get(position).getContactNumber());

            // Without a URI the default image is shown at once; with one, a failed Glide load also
            // falls back to it through error().
            if (mTrustedContactList.get(position).getContactUri() != null) {
                Glide.with(mContext)
                        .load(Uri.parse(mTrustedContactList.get(position).getContactUri()))
                        .asBitmap()
                        .centerCrop()
                        .error(R.mipmap.profile_defalut)
                        .into(new BitmapImageViewTarget(holder.pic) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.pic.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                holder.pic.setImageResource(R.mipmap.profile_defalut);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mTrustedContactList.size();
    }

    /**
     * Looks up the row's views once when the view is created so each bind reuses them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name, number, details;
        ImageView pic;
        RelativeLayout parent;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            parent = itemView.findViewById(R.id.r_layout);
            number = itemView.findViewById(R.id.contact_number);
            details = itemView.findViewById(R.id.details_txt);
            pic = itemView.findViewById(R.id.contact_pic);
        }
    }
}
