/*
 * Lists chosen contacts by name, each with a delete button. Pressing the button passes that row's
 * ContactModel to the OnDeleteClickListener. The list is held by reference, and the adapter does
 * not remove the item itself, so the caller changes the list and notifies the adapter.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;

import java.util.ArrayList;

public class SelectedContactsAdapter extends RecyclerView.Adapter<SelectedContactsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<ContactModel> mItems;
    private View.OnClickListener mItemViewOnClickListener;

    public interface OnDeleteClickListener {
        /**
         * Receives the ContactModel from the delete button's tag, typed as Object.
         */
        void OnContactDeleted(Object contactModel);
    }

    private OnDeleteClickListener mEventListener;

    public SelectedContactsAdapter(Context context, ArrayList<ContactModel> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
    }

    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            // The tag is the ContactModel set in onBindViewHolder; presses before a listener is
            // registered are ignored.
            mEventListener.OnContactDeleted(v.getTag());
        }
    }

    public void setOnItemClickListener(OnDeleteClickListener listener) {
        mEventListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public SelectedContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_contact_item_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedContactsAdapter.ViewHolder holder, int position) {
        holder.tvContactName.setText(mItems.get(position).getName());
        // Reset on every bind so a recycled button deletes the contact now shown in its row.
        holder.ibDelete.setTag(mItems.get(position));
        holder.ibDelete.setOnClickListener(mItemViewOnClickListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContactName;
        ImageButton ibDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            // The name uses the platform id android.R.id.text1 inside row_contact_item_selected.
            tvContactName = (TextView) itemView.findViewById(android.R.id.text1);
            ibDelete = (ImageButton) itemView.findViewById(R.id.delete);
        }
    }
}
