/*
 * Feeds a Spinner with country names from a list of CountryCode. The closed view inflates
 * spinner_row_main and the dropdown inflates spinner_row. The list is the caller's own object, so
 * clear, addItem and addItems change it directly. None of them notify, so the caller calls
 * notifyDataSetChanged afterwards.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private ArrayList<CountryCode> countryCodes;
    private Context context;
    LayoutInflater inflater;

    public SpinnerAdapter(Context context, ArrayList<CountryCode> data) {
        countryCodes = data;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        countryCodes.clear();
    }

    public void addItem(CountryCode item) {
        countryCodes.add(item);
    }

    public void addItems(List<CountryCode> items) {
        countryCodes.addAll(items);
    }

    @Override
    public int getCount() {
        return countryCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and the CountryCode is stored as its tag for
        // callers that read the view.
        convertView = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView tvCountry = (TextView) convertView.findViewById(android.R.id.text1);
        tvCountry.setText(getTitle(position));
        convertView.setTag(countryCodes.get(position));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same pattern as the dropdown row, but with the layout used for the closed spinner.
        convertView = inflater.inflate(R.layout.spinner_row_main, parent, false);
        TextView tvCountry = (TextView) convertView.findViewById(android.R.id.text1);
        tvCountry.setText(getTitle(position));
        convertView.setTag(countryCodes.get(position));
        return convertView;
    }

    private String getTitle(int position) {
        // A position outside 0 to size-1 yields an empty title instead of an exception; with 5
        // entries, position 5 gives "".
        return position >= 0 && position < countryCodes.size() ? countryCodes
                .get(position).getCountryName() : "";
    }
}
