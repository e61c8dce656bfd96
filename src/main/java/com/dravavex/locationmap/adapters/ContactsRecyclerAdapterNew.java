/*
 * Shows ContactModel entries in rows that are RecyclerViewExampleItem views wrapped in a
 * ViewWrapper holder. It starts with an empty list of its own. Callers fill the list with addAll
 * and empty it with clear; neither call notifies the RecyclerView, so a notify call must follow.
 * Row clicks pass through a shared listener to the OnItemClickListener, if one is set.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.admob.RecyclerViewExampleItem;
import com.dravavex.locationmap.utils.admob.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContactsRecyclerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<ContactModel> mItems;
    private OnItemClickListener mEventListener;
    private Context mContext;
    private View.OnClickListener mItemViewOnClickListener;

    public ContactsRecyclerAdapterNew(Context context) {
        this.mItems = new ArrayList<>();
        this.mContext = context;

        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
    }

    private void onItemViewClick(View view) {
        if (mEventListener != null) {
            mEventListener.onItemClick(view);
        }
    }

    @Override
    public int getItemCount() {
        try {
            return mItems.size();
        }
        catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {


        return 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The type argument is ignored; each holder gets a new item view built with the stored
        // context.
        return new ViewWrapper<>(new RecyclerViewExampleItem(mContext));


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                // The cast assumes the holder's itemView is the RecyclerViewExampleItem created in
                // onCreateViewHolder; that view then fills itself from the contact.
                RecyclerViewExampleItem feedItem = (RecyclerViewExampleItem) holder.itemView;
                holder.itemView.setOnClickListener(mItemViewOnClickListener);
                feedItem.bind(mItems.get(position));

    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public void setOnItemClickListener(OnItemClickListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * Appends to the current contents rather than replacing them.
     */
    public void addAll(List<ContactModel> results) {
        mItems.addAll(results);
    }

    public void clear() {
        mItems.clear();
    }


}
