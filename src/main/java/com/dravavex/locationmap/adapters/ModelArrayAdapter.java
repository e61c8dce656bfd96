/*
 * Backs a ListView-style list of contacts (name and mobile number) with a case-insensitive filter
 * on the contact name. It keeps two private lists: every contact, and the ones shown. The filter's
 * performFiltering runs off the main thread and builds a subset from the full list.
 * publishResults, on the main thread, replaces the shown list and notifies. updateItems swaps in a
 * fresh copy of both lists, which shows every item again.
 */
package com.dravavex.locationmap.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class ModelArrayAdapter extends BaseAdapter implements Filterable {

    private Activity context;
    private LayoutInflater inflator;
    /**
     * All contacts; the source that ModelFilter searches.
     */
    private List<ContactModel> allModelItemsArray;
    /**
     * Contacts on screen; getCount, getItem and getView read it.
     */
    private List<ContactModel> filteredModelItemsArray;
    private ModelFilter filter;

    public ModelArrayAdapter(Activity context, List<ContactModel> modelItemsArray) {
        this.context = context;
        allModelItemsArray = new ArrayList<>();
        allModelItemsArray.addAll(modelItemsArray);
        filteredModelItemsArray = new ArrayList<>();
        filteredModelItemsArray.addAll(allModelItemsArray);
        inflator = context.getLayoutInflater();
        getFilter();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new ModelFilter();
        }
        return filter;
    }

    static class ContactsViewHolder {
        protected TextView contactName, contactNumber;
        protected CheckBox cb;
        private Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    @Override
    public int getCount() {
        return filteredModelItemsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredModelItemsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A new row is inflated only when no recycled view is offered. Its holder rides in the
        // view tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            view = inflator.inflate(R.layout.row_contact_suggession, null);
            final ContactsViewHolder viewHolder = new ContactsViewHolder();
            viewHolder.contactName = (TextView) view.findViewById(R.id.textView1);
            viewHolder.contactNumber = (TextView) view.findViewById(R.id.textView2);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.selected);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        ContactModel element = filteredModelItemsArray.get(position);
        ContactsViewHolder holder = (ContactsViewHolder) view.getTag();
        // The same row layout serves MyContactsSelectionAdapter, which uses the checkbox; this
        // list hides it on every bind.
        holder.cb.setVisibility(View.GONE);
        holder.contactName.setText(element.getName());
        holder.contactNumber.setText(element.getMobileNumber());
        // The contact goes into the holder's own tag field, because the view's tag already holds
        // the holder.
        holder.setTag(element);
        return view;
    }

    /**
     * Both lists are rebuilt from the new items, so any filter text that was active is not
     * reapplied until the filter runs again.
     */
    public void updateItems(ArrayList<ContactModel> items) {
        allModelItemsArray = new ArrayList<>();
        allModelItemsArray.addAll(items);
        filteredModelItemsArray = new ArrayList<>();
        filteredModelItemsArray.addAll(allModelItemsArray);
        notifyDataSetChanged();
    }

    private class ModelFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes a null string and is handled like an empty one.
            String filterString = constraint != null ? constraint.toString().toLowerCase() : null;
            FilterResults results = new FilterResults();
            if (filterString != null && filterString.length() > 0) {
                ArrayList<ContactModel> filterList = new ArrayList<>();
                // Read once, since updateItems may replace the field on the main thread meanwhile.
                List<ContactModel> source = allModelItemsArray;
                int count = source.size();
                for (int i = 0; i < count; i++) {
                    final ContactModel model = source.get(i);
                    // Both sides are lowercased: "ann" matches a name like "Joanna".
                    if (model.getName().toLowerCase().contains(filterString)) {
                        filterList.add(model);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;

            } else {
                synchronized (this) {
                    // With no filter text, values is the full list object itself. After
                    // publishResults, the shown list and the full list are the same object until
                    // the next filter or updateItems.
                    results.values = allModelItemsArray;
                    results.count = allModelItemsArray.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because both branches yield an ArrayList: either a new filterList, or
            // allModelItemsArray, which the constructor and updateItems create as ArrayList.
            filteredModelItemsArray = (ArrayList<ContactModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
