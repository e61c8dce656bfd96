package com.dravavex.locationmap.utils.admob;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.locationmap.model.ContactModel;

/**
 * A contact row built in code: the name above the mobile number.
 */
public class RecyclerViewExampleItem extends LinearLayout {

    private TextView tvName;
    private TextView tvMobile;

    public RecyclerViewExampleItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // RecyclerView params so the row fills the list's width.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        // Views are created once per row; bind only changes their text.
        tvName = new TextView(context);
        tvMobile = new TextView(context);
        addView(tvName);
        addView(tvMobile);
    }

    /**
     * Rows are reused, so bind must set every field each time or old text stays visible.
     */
    public void bind(ContactModel contactModel) {
        tvName.setText(contactModel.getName());
        tvMobile.setText(contactModel.getMobileNumber());
    }
}
