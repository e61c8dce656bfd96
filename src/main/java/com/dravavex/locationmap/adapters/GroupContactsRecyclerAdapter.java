/*
 * Displays the members of a group: name, mobile number, last update time (converted by
 * Utils._convertDateTimeToLocal), distance, address and a round letter avatar. The list passed to
 * the constructor is kept by reference, so the caller's changes to it appear after a notify call.
 * Every row shares one click listener, which forwards the tapped row view to the registered
 * OnItemClickListener. The bound ContactModel is stored as that view's tag.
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
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;

public class GroupContactsRecyclerAdapter extends RecyclerView.Adapter<GroupContactsRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<ContactModel> mItems;
    private View.OnClickListener mItemViewOnClickListener;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder;

    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    private OnItemClickListener mEventListener;

    public GroupContactsRecyclerAdapter(Context context, ArrayList<ContactModel> items) {
        mInflater = LayoutInflater.from(context);
        // Not copied: the adapter reads the caller's list directly.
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
    public int getItemViewType(int position) {
        // The type comes from each model, but onCreateViewHolder ignores it and inflates the same
        // row layout for every type.
        return mItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty.
        if (mItems == null)
            return 0;
        return mItems.size();
    }

    @Override
    public GroupContactsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_group_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupContactsRecyclerAdapter.ViewHolder holder, int position) {
        holder.contactName.setText(mItems.get(position).getName());
        holder.contactMobile.setText(mItems.get(position).getMobileNumber());
        holder.tvLastUpdated.setText(Utils._convertDateTimeToLocal(mItems.get(position).getLastUpdated()));
        // Concatenating with an empty string turns the distance into its string form before it is
        // displayed.
        holder.tvDistance.setText(mItems.get(position).getDistance() + "");
        holder.tvLocationDetails.setText(mItems.get(position).getAddress());
        try {
            // The letter is the first character of the name. The colour is derived from the whole
            // name, so equal names get the same colour on every bind.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mItems.get(position).getName().charAt(0)), mColorGenerator.getColor(mItems.get(position).getName()));
            holder.contactImage.setImageDrawable(drawable);
        } catch (Exception ex) {
            // An empty or missing name has no letter; no avatar from an earlier bind stays.
            holder.contactImage.setImageDrawable(null);
        }
        // The listener and tag are reset on each bind for recycled views. The listener passes the
        // view, so the receiver reads getTag to get this ContactModel.
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        holder.itemView.setTag(mItems.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mEventListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView contactName, contactMobile, tvLastUpdated, tvLocationDetails, tvDistance;
        ImageView contactImage;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder fields map onto the ids of row_group_contacts; a missing id leaves its
            // field null and the bind fails.
            contactName = (TextView) itemView.findViewById(R.id.textView1);
            contactMobile = (TextView) itemView.findViewById(R.id.textView2);
            tvLastUpdated = (TextView) itemView.findViewById(R.id.tvLastSync);
            tvLocationDetails = (TextView) itemView.findViewById(R.id.tvLocation);
            contactImage = (ImageView) itemView.findViewById(R.id.imageView1);
            tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
        }
    }
}
