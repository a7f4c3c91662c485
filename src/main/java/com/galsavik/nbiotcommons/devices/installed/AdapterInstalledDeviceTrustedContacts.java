/*
 * Shows one flat list of trusted contacts in which some entries act as section headers and the
 * rest as contact rows with a link or unlink action. getItemViewType reads each model's row type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the same
 * list position. Tapping a row's details icon hands the contact id and its current linked state to
 * the listener given at construction; the adapter itself changes no data.
 */
package com.galsavik.nbiotcommons.devices.installed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;

public class AdapterInstalledDeviceTrustedContacts extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    /**
     * Kept by reference from the caller; every bind and count reads it directly, so it must not be
     * null.
     */
    private ArrayList<TrustedContactModel> mTrustedContactList;
    /**
     * Receives each details-icon tap; the click handler calls it without a null check.
     */
    private InstalledDeviceTrustedContactLinkModifyListener mListener;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView Name, Number, DetailsWord;
        ImageView Pic, Details;

        public ItemViewHolder(View view) {
            super(view);
            Name = view.findViewById(R.id.contact_name);
            Number = view.findViewById(R.id.contact_number);
            Pic = view.findViewById(R.id.contact_pic);
            Details = view.findViewById(R.id.details);
            DetailsWord = view.findViewById(R.id.details_word);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView HeaderTxt;

        public HeaderViewHolder(View view) {
            super(view);
            HeaderTxt = view.findViewById(R.id.header_txt);
        }
    }

    public AdapterInstalledDeviceTrustedContacts(ArrayList<TrustedContactModel> trustedContacts, InstalledDeviceTrustedContactLinkModifyListener listener) {
        mTrustedContactList = trustedContacts;
        mListener = listener;
    }

    /**
     * Swaps in a new list and redraws every row, because no per-item change is reported.
     */
    public void updateData(ArrayList<TrustedContactModel> trustedContacts) {
        mTrustedContactList = trustedContacts;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Any viewType other than the two constants from getItemViewType ends in the
        // RuntimeException below.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trusted_contact_linked_template_, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_devices_heade_template, parent, false);
            return new HeaderViewHolder(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Header rows use only the header name of their model.
            headerHolder.HeaderTxt.setText(mTrustedContactList.get(position).getHeaderName());
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;


            itemHolder.Name.setText(mTrustedContactList.get(position).getContactName());
            itemHolder.Number.setText(mTrustedContactList.get(position).getContactNumber());
            // The linked flag picks the action shown: linked contacts get the delete icon and
            // remove caption, unlinked ones the add icon and add caption.
            if (mTrustedContactList.get(position).isLinked()) {
                itemHolder.Details.setImageResource(R.drawable.ic_delete);
                itemHolder.DetailsWord.setText(R.string.remove_trusted_contact);
            } else {
                itemHolder.Details.setImageResource(R.drawable.ic_add_circle_outline);
                itemHolder.DetailsWord.setText(R.string.add_trusted_contact);
            }

            itemHolder.Details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the linked state along so the listener can choose between removing
                    // and adding the link; a linked contact yields onClick(id, true).
                    mListener.onClick(mTrustedContactList.get(position).getContactId(), mTrustedContactList.get(position).isLinked());
                }
            });

            // With a photo URI, the image is loaded as a bitmap, center-cropped, and replaced by
            // the default profile image if loading fails.
            if (mTrustedContactList.get(position).getContactUri() != null)
                Glide.with(CommonUtils.context).load(Uri.parse(mTrustedContactList.get(position).getContactUri()))
                        .asBitmap().centerCrop().error(R.mipmap.profile_defalut).into(new BitmapImageViewTarget(itemHolder.Pic) {
                    @Override
                    protected void setResource(Bitmap resource) {


                        // Wraps the loaded bitmap in a circular drawable so the photo shows as a
                        // round avatar instead of the square crop.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(CommonUtils.context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ((ItemViewHolder) holder).Pic.setImageDrawable(circularBitmapDrawable);
                    }
                });
            else {
                // Cancels any load still pending for this recycled ImageView before setting the
                // default, so an earlier contact's photo cannot arrive later and overwrite it.
                Glide.clear(itemHolder.Pic);
                itemHolder.Pic.setImageResource(R.mipmap.profile_defalut);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row type of 0 marks a header; any other value, for example 1, is treated as a contact
        // row.
        if (mTrustedContactList.get(position).getRowItemType() == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mTrustedContactList.size();
    }
}
