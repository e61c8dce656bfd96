/*
 * Lists the contacts of one group, read from the local database by the GroupId argument. Each
 * contact is tagged with its distance from the device's last known location. mGoogleApiClient and
 * mLastLocation are inherited from BaseFragment. onViewCreated loads the list, attaches the
 * adapter and fills distances right away only if the client is already connected. onConnected
 * fills them again and refreshes the adapter, so it relies on onViewCreated having already set
 * list and contactsRecyclerAdapter.
 */
package com.dravavex.locationmap.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.adapters.GroupContactsRecyclerAdapter;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;

public class GroupDetailsListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    ArrayList<ContactModel> list;
    GroupContactsRecyclerAdapter contactsRecyclerAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // The fragment must be created with arguments holding "GroupId"; without arguments
        // getArguments() is null and this line throws.
        String groupId = getArguments().getString("GroupId");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.scrollable);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The same list object is later changed in place by onConnected, so the adapter built from
        // it sees the new distances.
        list = DBHelper.getInstance().getGroupContactsInfo(groupId);


        // The client is usually not connected yet (it connects in onStart); onConnected repeats the
        // same distance pass and refreshes the list once a location is available.
        if (mGoogleApiClient.isConnected() && LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();

                for(ContactModel contactModel:list)
                {
                    String lat = contactModel.getLatitude();
                    String lng = contactModel.getLongitude();

                    // A contact whose coordinates fail to parse gets no distance.
                    double contactLatitude = 0.0;
                    double contactLongitude = 0.0;
                    try
                    {
                        contactLatitude = Double.parseDouble(lat);
                        contactLongitude = Double.parseDouble(lng);
                        // The distance is stored as text by string concatenation; if either
                        // coordinate fails to parse, the exception leaves this contact's previous
                        // distance unchanged.
                        contactModel.setDistance(Utils.distance(latitude,longitude,contactLatitude,contactLongitude)+"");
                    }
                    catch (Exception e){}
                }
            }
        }


        // The adapter is attached even when no location is known yet, so contacts first appear
        // without fresh distances.
        contactsRecyclerAdapter = new GroupContactsRecyclerAdapter(getActivity(),list);
        mRecyclerView.setAdapter(contactsRecyclerAdapter);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // If no last location is known, the list is left as it is and not refreshed.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            for(ContactModel contactModel:list)
            {
                String lat = contactModel.getLatitude();
                String lng = contactModel.getLongitude();

                double contactLatitude = 0.0;
                double contactLongitude = 0.0;

                try
                {
                    contactLatitude = Double.parseDouble(lat);
                    contactLongitude = Double.parseDouble(lng);
                    contactModel.setDistance(Utils.distance(latitude,longitude,contactLatitude,contactLongitude)+"");
                }catch (Exception e){}
            }
            // Needed because the adapter was already attached in onViewCreated and does not see
            // the in-place distance changes on its own.
            contactsRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // This layout must contain a RecyclerView with id scrollable, which onViewCreated looks
        // up.
        return R.layout.fragment_call_history;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
