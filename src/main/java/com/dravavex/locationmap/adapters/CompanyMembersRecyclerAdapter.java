/*
 * Shows CompanyMembersModel entries as contact-style rows with name, phone, last sync time,
 * location and a round letter avatar. Row clicks go through one shared View.OnClickListener
 * created in the constructor. That listener forwards the clicked row view to the
 * OnItemClickListener, if one is set. The receiver finds the member through the view's tag, which
 * is set at bind time. Only one view type is used, so every holder can show any position.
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
import com.dravavex.locationmap.model.CompanyMembersModel;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;

public class CompanyMembersRecyclerAdapter extends RecyclerView.Adapter<CompanyMembersRecyclerAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    private TextDrawable.IBuilder mDrawableBuilder;
    private ArrayList<CompanyMembersModel> mItems;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private OnItemClickListener mEventListener;
    private View.OnClickListener mItemViewOnClickListener;

    public CompanyMembersRecyclerAdapter(Context context, ArrayList<CompanyMembersModel> items) {
        this.mInflater = LayoutInflater.from(context);
        mItems = items;
        mDrawableBuilder = TextDrawable.builder().round();

        // Built once and shared by every row, so binding does not create a listener per row.
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
    }

    private void onItemViewClick(View view) {
        // Taps made before setOnItemClickListener is called are dropped.
        if (mEventListener != null) {
            mEventListener.onItemClick(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the catch turns that into a count of zero, so no rows
        // are shown.
        try {
            return mItems.size();
        }
        catch (Exception e) {
            return 0;
        }
    }


    @Override
    public CompanyMembersRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The row_contacts layout is also used for contact rows in ContactsRecyclerAdapter; the
        // ids that ViewHolder looks up must exist in it.
        return new ViewHolder(mInflater.inflate(R.layout.row_contacts, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(CompanyMembersRecyclerAdapter.ViewHolder mViewHolder, final int position) {
        CompanyMembersModel item = mItems.get(position);
        mViewHolder.contactName.setText(item.getMemberName());
        mViewHolder.contactMobile.setText(item.getPhone());
        mViewHolder.tvLastUpdated.setText(Utils._convertDateTimeToLocal(item.getLastSyncDate()));
        mViewHolder.tvLocationDetails.setText(item.getLocationDetails());
        try {
            // The avatar letter is the first character of the name and the colour is keyed on the
            // whole name, so the same name always gets the same colour. An empty or null name
            // throws and the avatar is cleared, so no image from an earlier bind stays.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(mItems.get(position).getMemberName().charAt(0)), mColorGenerator.getColor(mItems.get(position).getMemberName()));
            mViewHolder.contactImage.setImageDrawable(drawable);
        }
        catch (Exception e)
        {
            mViewHolder.contactImage.setImageDrawable(null);
        }

        // Every row gets the same listener; the tag set on the next line is what tells the
        // receiver which member was clicked.
        mViewHolder.itemView.setOnClickListener(mItemViewOnClickListener);
        mViewHolder.itemView.setTag(mItems.get(position));
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView contactName;
        TextView contactMobile;
        TextView tvLastUpdated;
        TextView tvLocationDetails;
        ImageView contactImage;

        public ViewHolder(View itemView) {
            super(itemView);
            contactName = (TextView) itemView.findViewById(R.id.textView1);
            contactMobile = (TextView) itemView.findViewById(R.id.textView2);
            tvLastUpdated = (TextView) itemView.findViewById(R.id.tvLastSync);
            tvLocationDetails = (TextView) itemView.findViewById(R.id.tvLocation);
            contactImage = (ImageView) itemView.findViewById(R.id.imageView1);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public void setOnItemClickListener(OnItemClickListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * A constant type lets RecyclerView reuse any holder for any position; onCreateViewHolder
     * ignores the type argument.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

}
