/*
 * Supplies ContactModel suggestions, matched by name, to an auto-complete text field. It keeps
 * three lists. items is the list the base ArrayAdapter displays and changes through clear and add.
 * itemsAll is a copy, taken at construction or in updateValues, that filtering always searches.
 * suggestions holds the latest match result. Filtering runs performFiltering and then
 * publishResults, which rewrites the shown list with the matches; convertResultToString makes the
 * chosen contact's name the text placed in the field.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;

import java.util.ArrayList;

public class ContactsAutoCompleteAdapter extends ArrayAdapter<ContactModel> {

    private final String MY_DEBUG_TAG = "ContactModelAdapter";
    private ArrayList<ContactModel> items;
    private ArrayList<ContactModel> itemsAll;
    private ArrayList<ContactModel> suggestions;
    private int viewResourceId;

    public ContactsAutoCompleteAdapter(Context context, int viewResourceId, ArrayList<ContactModel> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // The copy is needed because the base adapter clears and refills items while filtering;
        // without it, the full contact list would be lost after the first filter.
        this.itemsAll = (ArrayList<ContactModel>) items.clone();
        this.suggestions = new ArrayList<ContactModel>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout params from the row layout's root are not
            // applied.
            v = vi.inflate(viewResourceId, null);
        }

        ContactModel contactModel = items.get(position);

        if (contactModel != null) {
            TextView contactNameLabel = (TextView) v.findViewById(R.id.textView1);
            TextView contactNumberLabel = (TextView) v.findViewById(R.id.textView2);
            CheckBox cbSelect = (CheckBox) v.findViewById(R.id.selected);
            // The row layout has a selection checkbox, which is hidden because suggestions are
            // picked by tapping the row.
            cbSelect.setVisibility(View.GONE);
            contactNameLabel.setText(contactModel.getName());
            contactNumberLabel.setText(contactModel.getMobileNumber());
        }
        // The tag lets code that holds only the row view get back the ContactModel it shows.
        v.setTag(contactModel);
        return v;
    }

    /**
     * This refills both the shown list and the filter source from the given list; the shown list
     * stays the one the base adapter counts and getView reads.
     */
    public void updateValues(ArrayList<ContactModel> items) {
        this.itemsAll = (ArrayList<ContactModel>) items.clone();
        this.suggestions = new ArrayList<ContactModel>();
        // clear and addAll act on the base adapter's list: they empty the shown list and refill it
        // from the fresh copy.
        clear();
        addAll(this.itemsAll);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((ContactModel) resultValue).getName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so results already handed to publishResults stay as they are.
                suggestions = new ArrayList<ContactModel>();
                for (ContactModel contact : itemsAll) {
                    // The match is a case-insensitive substring test; the constraint "an" matches
                    // both "Andrew" and "Joanna".
                    if (contact.getName().toLowerCase().contains(constraint.toString().toLowerCase()) ) {
                        suggestions.add(contact);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with a count of 0, which publishResults
                // ignores, so the shown list stays as it was.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ContactModel> filteredList = (ArrayList<ContactModel>) results.values;
            // Only a non-empty result replaces the shown list; when there are zero matches, the
            // previous rows stay in place.
            if (results != null && results.count > 0) {
                clear();
                for (ContactModel c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

}
