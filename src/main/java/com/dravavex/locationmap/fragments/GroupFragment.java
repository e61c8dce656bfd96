/*
 * Lists the user's groups from the local database and refreshes them from the server. The list is
 * read from DBHelper in onCreateView and again in onResume, and the screen switches between the
 * swipe-refresh list and a "no data" label. A swipe, a tap on the empty label, or an OK result for
 * request 1234 calls getGroupsData. That method posts GetGroups through BackgroundTask with this
 * fragment as handler, and onFinish parses the JSON, saves each group through DBHelper and
 * rebuilds the adapter. When offline, getGroupsData falls back to the stored groups, and a
 * SharedPreferences listener keeps the last-location and time labels current.
 */
package com.dravavex.locationmap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavex.locationmap.GroupActivity;
import com.dravavex.locationmap.GroupDetailsActivity;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.adapters.GroupsRecyclerAdapter;
import com.dravavex.locationmap.backgroundtask.BackgroundTask;
import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.GroupMembers;
import com.dravavex.locationmap.model.GroupModel;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Networking;
import com.dravavex.locationmap.utils.PARSER_TYPE;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is {@link android.support.v4.app.Fragment}, which shows list of groups, created by user.
 * fragment also contains options to select other menu items. Like Add Group.
 */

public class GroupFragment extends Fragment implements ResultHandler, GroupsRecyclerAdapter.OnItemClickListener {
    /**
     * Replaced wholesale on each load; every adapter is built from the list as it is at that
     * moment.
     */
    private ArrayList<GroupModel> groupsList;
    private RecyclerView mRecyclerView;
    private TextView tvNoData;
    /**
     * Wraps the recycler view and is hidden along with it when there are no groups.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tvMyLocation, tvLastUpdated;
    /**
     * The "MyPref" file, the same one the change listener watches.
     */
    private SharedPreferences mSharedPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);

        tvNoData = (TextView) view.findViewById(R.id.no_data);
        tvNoData.setText("No groups created yet.");
        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the empty label retries loading from the server.
                getGroupsData();
            }
        });

        tvMyLocation = (TextView) view.findViewById(R.id.my_location);
        tvLastUpdated = (TextView) view.findViewById(R.id.last_updated);
        // A TextView runs its marquee scrolling only while it is selected.
        tvMyLocation.setSelected(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSharedPref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // SharedPreferences holds its listeners weakly, so the listener is kept in a field to stay
        // alive while the fragment exists.
        mSharedPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        // Fills the labels once now; later writes reach them through the listener.
        updateLastValues(mSharedPref);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.scrollable);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        groupsList = DBHelper.getInstance().getGroups();

        // A null or empty result shows the label instead of the list.
        if (groupsList != null && groupsList.size() > 0) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);

            GroupsRecyclerAdapter recyclerAdapter = new GroupsRecyclerAdapter(getActivity(), groupsList);
            recyclerAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(recyclerAdapter);
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getGroupsData();
            }
        });

        return view;
    }

    /**
     * Updates the last location values shown whenever the shared preferences change.
     */
    SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Fires for any key in the file, not just the two shown, and simply re-reads both.
            updateLastValues(sharedPreferences);
        }
    };

    /**
     * Missing keys give empty strings; the stored time text goes through
     * Utils._convertDateTimeToLocal before it is shown.
     */
    private void updateLastValues(SharedPreferences prefs) {
        String lastLocation = prefs.getString("LastUpdatedLocation", "");
        String lastLocationUpdatedAt = prefs.getString("LastLocationUpdatedAt", "");

        tvMyLocation.setText(lastLocation);
        tvLastUpdated.setText(Utils._convertDateTimeToLocal(lastLocationUpdatedAt));
    }

    private void showSnackBarMessage(String msg) {
        // Any failure to show the message is swallowed, so callers can use this without checking
        // the view first.
        try {
            Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_groups, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Add opens GroupActivity; the superclass call below still runs for every item, add
        // included.
        if (item.getItemId() == R.id.action_add) {
            Intent group_intent = new Intent(getActivity(), GroupActivity.class);
            startActivity(group_intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinish(Object object, PARSER_TYPE parserType) {
        // Stops the spinner first, so it ends whatever the response turns out to be.
        mSwipeRefreshLayout.setRefreshing(false);

        if (object != null && object instanceof String) {
            String response = (String) object;

            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject rootJsonObject = new JSONObject(response);
                    // Expects {"ErrorInfo": {"Id", "Details"}} at the top level; a missing key
                    // throws JSONException and ends in the catch with nothing shown.
                    JSONObject errorInfoJsonObj = rootJsonObject.getJSONObject("ErrorInfo");
                    int errorCode = errorInfoJsonObj.getInt("Id");
                    String errMsg = errorInfoJsonObj.getString("Details");

                    // Id 0 means success; any other value shows Details in a Snackbar.
                    if (errorCode == 0) {
                        DBHelper dbHelper = DBHelper.getInstance();
                        // Built only from this response, replacing the in-memory list before any
                        // group is parsed.
                        groupsList = new ArrayList<>();
                        JSONArray groupsArray = rootJsonObject.getJSONArray("Groups");

                        // An empty Groups array leaves the views untouched, even though groupsList
                        // is now empty.
                        if (groupsArray != null && groupsArray.length() > 0) {
                            for (int i = 0; i < groupsArray.length(); i++) {
                                JSONObject groupObj = groupsArray.getJSONObject(i);
                                String groupId = groupObj.getString("GroupId");
                                String groupName = groupObj.getString("GroupName");

                                // Every group object must carry a GroupMembers array; if one lacks
                                // it, parsing stops there, and groups handled before it stay saved
                                // while the adapter is not rebuilt.
                                JSONArray memberArray = groupObj.getJSONArray("GroupMembers");
                                ArrayList<GroupMembers> memberList = new ArrayList<>();

                                if (memberArray != null && memberArray.length() > 0) {
                                    for (int j = 0; j < memberArray.length(); j++) {
                                        JSONObject memberObj = memberArray.getJSONObject(j);
                                        String memberId = memberObj.getString("GroupMemberId");

                                        // Only the member id is kept from each member object.
                                        GroupMembers members = new GroupMembers();
                                        members.setMemberId(memberId);

                                        memberList.add(members);
                                    }
                                }

                                GroupModel groupModel = new GroupModel();
                                groupModel.setGroupId(groupId);
                                groupModel.setGroupName(groupName);
                                groupModel.setGroupMembers(memberList);
                                // The count comes from the parsed members, so three member ids
                                // give 3.
                                groupModel.setMembersCount(memberList.size());

                                // Each group is saved as soon as it is parsed, before the rest are
                                // read.
                                dbHelper.addGroup(groupModel);
                                groupsList.add(groupModel);
                            }

                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);

                            // Builds a new adapter rather than notifying the old one, matching how
                            // onCreateView and onResume bind the list.
                            GroupsRecyclerAdapter recyclerAdapter = new GroupsRecyclerAdapter(getActivity(), groupsList);
                            recyclerAdapter.setOnItemClickListener(this);
                            mRecyclerView.setAdapter(recyclerAdapter);
                        }
                    } else {
                        showSnackBarMessage(errMsg);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showSnackBarMessage("Empty results");
            }

        } else {
            showSnackBarMessage("Invalid results");
        }
    }

    @Override
    public void onError(String s, PARSER_TYPE parserType) {

    }

    @Override
    public void onItemClick(View v) {
        // The cast assumes the row's tag is a GroupModel; a view with no tag does nothing.
        Object selectedItem = v.getTag();

        if (selectedItem != null) {
            GroupModel groupModel = (GroupModel) selectedItem;
            Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
            // The GroupModel travels as an Intent extra under "GroupInfo" for GroupDetailsActivity
            // to read.
            intent.putExtra("GroupInfo", groupModel);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // reload the groups when the request returned with an OK result
        if (requestCode == 1234) {

            if (resultCode == Activity.RESULT_OK) {
                getGroupsData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the database on every resume, so groups stored while this screen was hidden
        // appear when it returns.
        groupsList = DBHelper.getInstance().getGroups();
        if (groupsList != null && groupsList.size() > 0) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);

            GroupsRecyclerAdapter recyclerAdapter = new GroupsRecyclerAdapter(getActivity(), groupsList);
            recyclerAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(recyclerAdapter);
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    private void getGroupsData() {

        if (Networking.isNetworkAvailable(getActivity())) {
            try {
                HashMap<String, String> requestHeaders = new HashMap<String, String>();
                requestHeaders.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

                // This fragment is the handler, so the reply arrives in onFinish, tagged
                // GET_GROUPS.
                BackgroundTask backgroundTask = new BackgroundTask(this, getActivity(), PARSER_TYPE.GET_GROUPS, APIREQUEST_TYPE.HTTP_POST, requestHeaders);
                // The arguments are the URL and then the request body, which is empty here.
                backgroundTask.execute(ConstantValues.BASE_URL_EL2 + "GetGroups", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // When offline, this stops the spinner and rebinds from the database; unlike onResume,
            // it does not switch the list and label visibility.
            mSwipeRefreshLayout.setRefreshing(false);

            groupsList = DBHelper.getInstance().getGroups();
            GroupsRecyclerAdapter recyclerAdapter = new GroupsRecyclerAdapter(getActivity(), groupsList);
            recyclerAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(recyclerAdapter);

            showSnackBarMessage(ConstantValues.NETWORK_ALERT_MESSAGE);
        }
    }
}
