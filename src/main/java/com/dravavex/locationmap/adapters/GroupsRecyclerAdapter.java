/*
 * Lists groups, each row showing the group name, a member count label and a round letter avatar
 * built from the name. The caller's list is held by reference, not copied. One shared click
 * listener forwards the tapped row view to the registered OnItemClickListener, and the bound
 * GroupModel travels as that view's tag.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.GroupModel;

import java.util.ArrayList;

public class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<GroupModel> mItems;
    private View.OnClickListener mItemViewOnClickListener;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder;

    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    private OnItemClickListener mEventListener;

    public GroupsRecyclerAdapter(Context context, ArrayList<GroupModel> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mDrawableBuilder = TextDrawable.builder().round();
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
    }

    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemClick(v);
        }
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list; a null list passed to the constructor fails here.
        return mItems.size();
    }

    @Override
    public GroupsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupsRecyclerAdapter.ViewHolder holder, int position) {
        holder.contactName.setText(mItems.get(position).getGroupName());
        // A count of 3 gives "3 Members". The label is plural for every count, including 1.
        holder.contactMobile.setText(mItems.get(position).getMembersCount() + " Members");

        try {
            // The avatar letter is the group name's first character, and its colour is derived
            // from the whole name, so a name keeps its colour across binds.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mItems.get(position).getGroupName().charAt(0)), mColorGenerator.getColor(mItems.get(position).getGroupName()));
            holder.contactImage.setImageDrawable(drawable);
        } catch (Exception ex) {
            // An empty or missing name has no letter; no avatar from an earlier bind stays.
            holder.contactImage.setImageDrawable(null);
        }
        // Reset on every bind so a recycled view reports this row's GroupModel through getTag.
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        holder.itemView.setTag(mItems.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mEventListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView contactName, contactMobile;
        ImageView contactImage;

        public ViewHolder(View itemView) {
            super(itemView);
            // Despite the contact-style names, these fields show the group name and the member
            // count label.
            contactName = (TextView) itemView.findViewById(R.id.textView1);
            contactMobile = (TextView) itemView.findViewById(R.id.textView2);
            contactImage = (ImageView) itemView.findViewById(R.id.imageView1);
        }
    }
}
