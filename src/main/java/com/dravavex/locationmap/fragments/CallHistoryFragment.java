/*
 * Lists the calls DBHelper holds for one contact, taken from the ContactModel under the
 * "ContactInfo" argument, in a vertical RecyclerView backed by CallHistoryAdapter. The history is
 * read once each time the view is created, so calls recorded while the tab is shown appear only
 * after the view is rebuilt.
 */
package com.dravavex.locationmap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravavex.locationmap.R;
import com.dravavex.locationmap.adapters.CallHistoryAdapter;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.CallHistory;
import com.dravavex.locationmap.model.ContactModel;

import java.util.ArrayList;

/**
 * History tab: the calls recorded with the contact passed under "ContactInfo", newest first.
 */
public class CallHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        // This argument is required, because the contact is used without a null check.
        ContactModel model = (ContactModel) getArguments().getSerializable("ContactInfo");

        // getCallHistory answers null when the contact has no calls.
        ArrayList<CallHistory> history = DBHelper.getInstance().getCallHistory(model.getContactId());
        // Replacing null with an empty list means the adapter always receives a list.
        if (history == null) {
            history = new ArrayList<>();
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scrollable);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CallHistoryAdapter(getActivity(), history));
        return view;
    }
}
