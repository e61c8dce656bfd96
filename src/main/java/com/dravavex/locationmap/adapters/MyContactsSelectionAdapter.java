/*
 * Shows contacts with checkboxes for picking. Each choice is stored in the ContactModel's own
 * isSelected flag, set by checkbox clicks and by setSelectedItems, and getUpdatedList returns the
 * list for reading those flags. A separate position-keyed SparseBooleanArray is changed by
 * toggleSelection and clearSelections and read by getSelectedItemCount and getSelectedItems.
 * onBindViewHolder never reads that array, so the two selection records are independent.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class MyContactsSelectionAdapter extends RecyclerView.Adapter<MyContactsSelectionAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<ContactModel> mItems;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Holds only positions marked true: toggleSelection deletes a key instead of storing false.
     */
    private SparseBooleanArray selectedItems;

    public MyContactsSelectionAdapter(Context context, List<ContactModel> items) {
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
        // The list is a new ArrayList, but its ContactModel objects are the caller's, so selection
        // flags set here are visible through the caller's references too.
        mItems.addAll(items);
        mDrawableBuilder = TextDrawable.builder().round();
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_contact_suggession, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvName.setText(mItems.get(position).getName());
        holder.tvMobile.setText(mItems.get(position).getMobileNumber());
        holder.itemView.setTag(mItems.get(position));
        holder.cbSelected.setTag(mItems.get(position));
        // Set on every bind from the model, so a recycled checkbox never shows another contact's
        // state.
        holder.cbSelected.setChecked(mItems.get(position).isSelected());
        holder.cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                ContactModel contactModel = (ContactModel) cb.getTag();
                // The tag is the contact bound to this checkbox, so the flag follows the item
                // shown in the row.
                contactModel.setIsSelected(cb.isChecked());
                mItems.get(position).setIsSelected(cb.isChecked());
            }
        });
    }

    public ArrayList<ContactModel> getUpdatedList() {
        // The cast holds because the constructor created mItems as an ArrayList.
        return (ArrayList<ContactModel>) mItems;
    }

    public void setSelectedItems(ArrayList<ContactModel> items) {
        // Matching is by mobile number only. Flags are only ever set to true, so contacts not in
        // items keep their current flag.
        for (ContactModel selected : items) {
            int index = -1;
            for (ContactModel contact : mItems) {
                if (contact.getMobileNumber().equals(selected.getMobileNumber())) {
                    // If several contacts share the number, the last one the scan matches decides
                    // the index (indexOf returns the first element equal to it).
                    index = mItems.indexOf(contact);
                }
            }
            if (index > -1) {
                mItems.get(index).setIsSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int pos) {
        // Position 2 unset: put(2, true) and the count becomes 1. Toggling 2 again deletes it and
        // the count returns to 0.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<String> getSelectedItems() {
        List<String> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // keyAt walks the stored positions in ascending order; each must still be a valid
            // index into mItems.
            items.add(mItems.get(selectedItems.keyAt(i)).getMobileNumber());
        }

        return items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvMobile;
        View mainView;
        CheckBox cbSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.textView1);
            tvMobile = (TextView) itemView.findViewById(R.id.textView2);
            mainView = itemView.findViewById(R.id.main_view);
            cbSelected = (CheckBox) itemView.findViewById(R.id.selected);
        }
    }
}
