/*
 * Shows contacts in a list with one radio button per row and keeps at most one contact selected at
 * a time. The adapter displays the list the caller passes in. A copy of that list's starting
 * contents is the source for filter, which rebuilds the shown list and stores the query so binding
 * can color its first match in the name and number. Selecting a row clears the flag on every
 * contact, sets it on the chosen one and reports it to the listener. Rows whose contact has no
 * picture get a default image.
 */
package com.galsavik.nbiotcommons.contacts.selectcontacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.contacts.ContactModel;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterSelectContact extends RecyclerView.Adapter<AdapterSelectContact.SelectContactViewHolder> {
    private SelectItemClickListener mSelectItemClickListener;
    /**
     * The list the caller passed in, shown as is; filter clears and refills this same object, so
     * the caller's list changes with it.
     */
    private ArrayList<ContactModel> contactsModels;
    /**
     * Copy of the starting contents holding the same model objects, so selection flags set through
     * either list are seen in both.
     */
    private ArrayList<ContactModel> allContacts;
    /**
     * Last query given to filter, kept as typed for highlighting; null or empty means nothing is
     * colored.
     */
    private String searchText;
    private Context mContext;

    AdapterSelectContact(Context context, ArrayList<ContactModel> contactsModels, SelectItemClickListener selectItemClickListener) {
        this.contactsModels = contactsModels;
        // Copied before any filtering so that clearing contactsModels later does not lose
        // contacts.
        this.allContacts = new ArrayList<>();
        this.allContacts.addAll(contactsModels);
        mContext = context;
        mSelectItemClickListener = selectItemClickListener;
    }

    @Override
    public SelectContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_contact_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final SelectContactViewHolder holder, final int position) {
        holder.contactName.setText(contactsModels.get(position).getName());
        holder.contactNumber.setText(contactsModels.get(position).getNumber());
        loadContactImage(contactsModels.get(position).getThumbnail(), holder.contactImage);

        // The radio state always comes from the model, because a recycled row still shows the
        // state of whatever it displayed last.
        if (contactsModels.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the already selected row deselects it without calling the listener;
                // clicking any other row goes through the else branch.
                if (contactsModels.get(position).isSelected()) {
                    ((RadioButton) view).setChecked(false);
                    contactsModels.get(position).setSelected(false);
                    notifyDataSetChanged();
                } else {
                    // Clears the flag on every contact, including ones hidden by the current
                    // filter, so only one stays selected; notifyDataSetChanged then rebinds the
                    // other rows unchecked.
                    resetAllContactSelectionTo(false);
                    ((RadioButton) view).setChecked(true);
                    contactsModels.get(position).setSelected(true);
                    mSelectItemClickListener.onItemSelected(contactsModels.get(position));
                    notifyDataSetChanged();
                }
            }
        });

        // Colors only the first match. Example: name "Alice Smith" with query "sm" lowercases to
        // "alice smith", indexOf gives 6, so the span covers 6 to 8, the letters "Sm".
        if (!TextUtils.isEmpty(searchText) && holder.contactName.getText().toString().toLowerCase().contains(searchText.toLowerCase())) {
            Spannable word = Spannable.Factory.getInstance().newSpannable(holder.contactName.getText().toString());
            ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.md_red));
            word.setSpan(fcs, holder.contactName.getText().toString().toLowerCase().indexOf(searchText.toLowerCase()), holder.contactName.getText().toString().toLowerCase().indexOf(searchText.toLowerCase()) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contactName.setText(word);
        }

        // Same first-match coloring for the number, checked independently of the name, so one
        // query can color both.
        if (!TextUtils.isEmpty(searchText) && holder.contactNumber.getText().toString().toLowerCase().contains(searchText.toLowerCase())) {
            Spannable word = Spannable.Factory.getInstance().newSpannable(holder.contactNumber.getText().toString());
            ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.md_red));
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
        RadioButton checkBox;

        SelectContactViewHolder(View itemView) {
            super(itemView);
            contactName = itemView.findViewById(R.id.txtContactName);
            contactNumber = itemView.findViewById(R.id.txtContactNumber);
            contactImage = itemView.findViewById(R.id.imgProfile);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }


    /**
     * A null URI shows the default picture at once; otherwise Glide decodes a center-cropped
     * bitmap, falls back to the default picture on error, and setResource wraps the result in a
     * circular drawable before showing it.
     */
    private void loadContactImage(String contactImageUri, final ImageView _mImgContact) {
        if (contactImageUri != null) {
            Glide.with(mContext)
                    .load(Uri.parse(contactImageUri))
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.profile_defalut)
                    .into(new BitmapImageViewTarget(_mImgContact) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            _mImgContact.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            _mImgContact.setImageResource(R.mipmap.profile_defalut);
        }
    }

    /**
     * text must not be null, since it is lowercased directly. Empty text restores every contact;
     * otherwise a contact is kept when its name or number contains the text, ignoring case in the
     * default locale, in its original order.
     */
    public void filter(String text) {
        this.searchText = text;
        text = text.toLowerCase(Locale.getDefault());
        contactsModels.clear();
        if (text.length() == 0) {
            contactsModels.addAll(allContacts);
        } else {
            for (ContactModel contact : allContacts) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    contactsModels.add(contact);
                } else if (contact.getNumber().toLowerCase(Locale.getDefault()).contains(text)) {
                    contactsModels.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Exceptions from the loop are printed and swallowed, so a failure leaves the flags partly
     * reset instead of ending the click handler.
     */
    private void resetAllContactSelectionTo(boolean isSelected) {
        try {
            if (allContacts != null && allContacts.size() > 0) {
                for (int i = 0; i < allContacts.size(); i++) {
                    allContacts.get(i).setSelected(isSelected);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
