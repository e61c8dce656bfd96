package com.dravavex.locationmap.utils.admob;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder that just holds a view built in code.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    /**
     * Adds nothing to ViewHolder; the adapter casts itemView back to V.
     */
    public ViewWrapper(V itemView) {
        super(itemView);
    }
}
