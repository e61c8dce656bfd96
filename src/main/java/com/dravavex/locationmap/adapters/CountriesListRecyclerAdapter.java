/*
 * Shows country entries (name and phone code) in a RecyclerView and narrows them by a
 * case-insensitive substring match on the country name. The adapter keeps a private copy of the
 * full list plus a second list holding only the rows on screen. ModelFilter builds a subset from
 * the full copy, and publishResults swaps it into the displayed list and redraws. A tap on a row
 * hands the CountryCode stored as that row's view tag to the registered OnItemClickListener.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class CountriesListRecyclerAdapter extends RecyclerView.Adapter<CountriesListRecyclerAdapter.ViewHolder> implements Filterable {

    private LayoutInflater mInflater;
    /**
     * Full list copied in the constructor; the filter reads it and nothing in this class changes
     * it afterwards.
     */
    private ArrayList<CountryCode> mItems;
    /**
     * Rows on screen. getItemCount and onBindViewHolder read it, and after construction only
     * publishResults changes its contents.
     */
    private List<CountryCode> filteredModelItemsArray;
    private ModelFilter filter;
    private View.OnClickListener mItemViewOnClickListener;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Object data);
    }

    public CountriesListRecyclerAdapter(Context context, ArrayList<CountryCode> items) {
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
        // Copying into a new list means later adds or removes on the caller's list do not alter
        // what this adapter holds or filters.
        mItems.addAll(items);
        filteredModelItemsArray = new ArrayList<>();
        filteredModelItemsArray.addAll(mItems);
        mContext = context;
        // Creates the ModelFilter now; getFilter otherwise builds it lazily on first use.
        getFilter();
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ModelFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return filteredModelItemsArray.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.row_country, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CountryCode item = filteredModelItemsArray.get(position);
        // handleOnClick passes this tag to the listener. It is set on every bind because row views
        // are recycled, and a stale tag would report the previous row's country.
        holder.itemView.setTag(item);
        holder.tvTitle.setText(item.getCountryName());
        holder.tvCountryCode.setText(item.getPhoneCode());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void handleOnClick(View view) {
        // Taps before setOnItemClickListener is called, or with a view of null, are dropped.
        if (view == null || onItemClickListener == null)
            return;
        onItemClickListener.onItemClick(view.getTag());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle,tvCountryCode;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnClick(v);
                }
            });
            tvTitle = (TextView) itemView.findViewById(R.id.tv_country_name);
            tvCountryCode = (TextView) itemView.findViewById(R.id.tv_country_code);
        }
    }

    private class ModelFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint restores the full list. Otherwise both sides are
            // lowercased, so the constraint "AN" becomes "an" and keeps any name whose lowercase
            // form contains "an", such as "France".
            if (constraint != null && constraint.toString().length() > 0) {
                String filteredString = constraint.toString().toLowerCase();
                ArrayList<CountryCode> filterList = new ArrayList<>();
                int count = mItems.size();
                for (int i = 0; i < count; i++) {
                    final CountryCode model = mItems.get(i);
                    if (model.getCountryName().toLowerCase().contains(filteredString)) {
                        filterList.add(model);
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                // values is the full list object itself here. publishResults copies its elements
                // rather than keeping the reference, so the displayed list and the full list stay
                // separate objects.
                filterResults.values = mItems;
                filterResults.count = mItems.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling keeps the same list object, which getItemCount and
            // onBindViewHolder read.
            filteredModelItemsArray.clear();
            filteredModelItemsArray.addAll((ArrayList<CountryCode>) results.values);
            notifyDataSetChanged();
        }
    }
}
