/*
 * Shows a list of CallHistory records in a RecyclerView, one row_call_history row per record.
 * onCreateViewHolder inflates a row and caches its four views in a ViewHolder. onBindViewHolder
 * then fills those views with the caller number, the location, the converted call time and an icon
 * for the call type. The adapter reads from the list it was given, so changes to that list show
 * only after its owner calls a notify method.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.CallHistory;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<CallHistory> mItems;



    /**
     * Keeps the caller's list itself; getItemCount and onBindViewHolder both read it directly.
     */
    public CallHistoryAdapter(Context context, ArrayList<CallHistory> items) {
        this.mInflater = LayoutInflater.from(context);
        mItems = items;
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }


    @Override
    public CallHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved against it.
        return new ViewHolder(mInflater.inflate(R.layout.row_call_history, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(CallHistoryAdapter.ViewHolder mViewHolder, int position) {
        CallHistory item = mItems.get(position);
        mViewHolder.tvMobileNumber.setText(item.getCallerMobileNo());
        mViewHolder.tvLocation.setText(item.getLocationDetails());
        mViewHolder.tvLastUpdated.setText(Utils.convertDBTimeToLocal(item.getCallAt()));

        // The match ignores case, so "in", "IN" and "In" all pick the incoming icon. Incoming and
        // outgoing calls are tinted green, and missed calls are tinted red.
        if(item.getCallType().equalsIgnoreCase("In"))
        {
            mViewHolder.ivCallType.setImageResource(R.drawable.icon_incoming_call);
            mViewHolder.ivCallType.setColorFilter(Color.GREEN);
        }
        else if(item.getCallType().equalsIgnoreCase("Out"))
        {
            mViewHolder.ivCallType.setImageResource(R.drawable.icon_outgoing_call);
            mViewHolder.ivCallType.setColorFilter(Color.GREEN);
        }
        else if(item.getCallType().equalsIgnoreCase("Missed"))
        {
            mViewHolder.ivCallType.setImageResource(R.drawable.icon_missed_call);
            mViewHolder.ivCallType.setColorFilter(Color.RED);
        }

        // The tag lets code that holds only the row view get back the CallHistory record it shows.
        mViewHolder.itemView.setTag(mItems.get(position));

    }




    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMobileNumber;
        TextView tvLocation;
        TextView tvLastUpdated;
        ImageView ivCallType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMobileNumber = (TextView) itemView.findViewById(R.id.tv_history_contact_no);
            tvLocation = (TextView) itemView.findViewById(R.id.location);
            tvLastUpdated = (TextView) itemView.findViewById(R.id.time_ago);
            ivCallType = (ImageView) itemView.findViewById(R.id.call_status);


        }
    }

}
