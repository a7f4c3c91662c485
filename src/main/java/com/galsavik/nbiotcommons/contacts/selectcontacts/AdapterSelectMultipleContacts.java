/*
 * Shows trusted-contact candidates with a checkbox per row and lets several be picked, up to
 * CommonConstants.MAX_TRUSTED_CONTACT_COUNT in total. The count starts from the number already
 * chosen, rises on each check and falls on each uncheck. A check that would pass the limit is
 * undone and a toast is shown. Each accepted change sets the model's checked and newly-added flags
 * and reports the new state to the listener. Filtering rebuilds the shown list from a copy of the
 * starting contents, and binding colors the first match of the query in name and number.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterSelectMultipleContacts extends RecyclerView.Adapter<AdapterSelectMultipleContacts.SelectContactViewHolder> {
    private SelectMultiContactsClickListener mItemClickListener;
    /**
     * The caller's list, shown and refilled in place by filter.
     */
    private ArrayList<TrustedContactModel> contactsModels;
    /**
     * Copy of the starting contents, the source every filter call rebuilds from.
     */
    private ArrayList<TrustedContactModel> allContacts;
    private String searchText;
    /**
     * Number of contacts counted as chosen, seeded with alreadySelected from the constructor and
     * changed only by the click handler.
     */
    private int mSelectedCount;

    public AdapterSelectMultipleContacts(ArrayList<TrustedContactModel> contactsModels, int alreadySelected, SelectMultiContactsClickListener mItemClickListener) {
        this.contactsModels = contactsModels;
        this.allContacts = new ArrayList<>();
        this.allContacts.addAll(contactsModels);
        mSelectedCount = alreadySelected;
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public SelectContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_contact_row_with_check_box, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final SelectContactViewHolder holder, final int position) {
        holder.contactName.setText(contactsModels.get(position).getContactName());
        holder.contactNumber.setText(contactsModels.get(position).getContactNumber());
        loadContactImage(contactsModels.get(position).getContactUri(), holder.contactImage);

        // A contact already checked when its row is bound shows no checkbox, and INVISIBLE keeps
        // the space the box takes. Unchecked contacts get a visible, cleared box because rows are
        // recycled.
        if (contactsModels.get(position).isChecked()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the box has already toggled, so isChecked gives the
                // state the user just chose.
                if (holder.checkBox.isChecked()) {
                    mSelectedCount++;

                    // Example: if mSelectedCount equals the limit, one more check makes it limit
                    // plus one, so this branch unchecks the box and the decrement brings the count
                    // back to the limit; the model and listener are left untouched.
                    if (mSelectedCount > CommonConstants.MAX_TRUSTED_CONTACT_COUNT) {
                        Toast.makeText(CommonUtils.context, "Max limit is 5", Toast.LENGTH_SHORT).show();
                        // The box is unchecked with its click listener removed, and this same
                        // listener is put back afterwards so later clicks on the row still work.
                        holder.checkBox.setOnClickListener(null);
                        ((CheckBox) view).setChecked(false);
                        holder.checkBox.setOnClickListener(this);
                        mSelectedCount--;
                    } else {
                        contactsModels.get(position).setChecked(true);
                        contactsModels.get(position).setNewlyAdded(true);
                        mItemClickListener.onItemClick(contactsModels.get(position), holder.checkBox.isChecked());
                    }
                } else {
                    // Unchecking lowers the count and clears both flags before reporting false to
                    // the listener.
                    mSelectedCount--;
                    contactsModels.get(position).setChecked(false);
                    contactsModels.get(position).setNewlyAdded(false);
                    mItemClickListener.onItemClick(contactsModels.get(position), holder.checkBox.isChecked());
                }
            }
        });

        // Only the first match is colored, in the primary color; the start index comes from the
        // lowercased text and the span length from the query.
        if (!TextUtils.isEmpty(searchText) && holder.contactName.getText().toString().toLowerCase().contains(searchText.toLowerCase())) {
            Spannable word = Spannable.Factory.getInstance().newSpannable(holder.contactName.getText().toString());
            ForegroundColorSpan fcs = new ForegroundColorSpan(CommonUtils.context.getResources().getColor(R.color.primary));
            word.setSpan(fcs, holder.contactName.getText().toString().toLowerCase().indexOf(searchText.toLowerCase()), holder.contactName.getText().toString().toLowerCase().indexOf(searchText.toLowerCase()) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contactName.setText(word);
        }

        if (!TextUtils.isEmpty(searchText) && holder.contactNumber.getText().toString().toLowerCase().contains(searchText.toLowerCase())) {
            Spannable word = Spannable.Factory.getInstance().newSpannable(holder.contactNumber.getText().toString());
            ForegroundColorSpan fcs = new ForegroundColorSpan(CommonUtils.context.getResources().getColor(R.color.primary));
            word.setSpan(fcs, holder.contactNumber.getText().toString().toLowerCase().indexOf(searchText.toLowerCase()), holder.contactNumber.getText().toString().toLowerCase().indexOf(searchText.toLowerCase()) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contactNumber.setText(word);
        }
    }

    @Override
    public int getItemCount() {
        return contactsModels.size();
    }

    class SelectContactViewHolder extends RecyclerView.ViewHolder {
        TextView contactName, contactNumber;
        ImageView contactImage;
        CheckBox checkBox;

        SelectContactViewHolder(View itemView) {
            super(itemView);
            contactName = itemView.findViewById(R.id.txtContactName);
            contactNumber = itemView.findViewById(R.id.txtContactNumber);
            contactImage = itemView.findViewById(R.id.imgProfile);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * A null URI shows the default picture; otherwise Glide's center-cropped bitmap is shown as a
     * circle, with the default picture on error. CommonUtils.context supplies Glide and resources
     * because the adapter keeps no Context of its own.
     */
    private void loadContactImage(String contactImageUri, final ImageView _mImgContact) {
        if (contactImageUri != null) {
            Glide.with(CommonUtils.context)
                    .load(Uri.parse(contactImageUri))
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.profile_defalut)
                    .into(new BitmapImageViewTarget(_mImgContact) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(CommonUtils.context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            _mImgContact.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            _mImgContact.setImageResource(R.mipmap.profile_defalut);
        }
    }

    /**
     * text must not be null. Empty text brings back every contact; otherwise contacts whose name
     * or number contains the text, ignoring case in the default locale, are kept in their original
     * order, each at most once because of the else-if.
     */
    public void filter(String text) {
        this.searchText = text;
        text = text.toLowerCase(Locale.getDefault());
        contactsModels.clear();
        if (text.length() == 0) {
            contactsModels.addAll(allContacts);
        } else {
            for (TrustedContactModel contact : allContacts) {
                if (contact.getContactName().toLowerCase(Locale.getDefault()).contains(text)) {
                    contactsModels.add(contact);
                } else if (contact.getContactNumber().toLowerCase(Locale.getDefault()).contains(text)) {
                    contactsModels.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }
}
