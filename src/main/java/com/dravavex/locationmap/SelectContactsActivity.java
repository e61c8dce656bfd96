/*
 * Lets the user pick from the registered contacts stored in the local database and returns the
 * chosen ones to the caller. onCreate reads any earlier selection from the launching intent under
 * "SelectedContacts", loads the registered contacts from DBHelper and gives both to the selection
 * adapter, or shows the no-data text when there are none. Tapping done collects the items the
 * adapter reports as selected and returns them under the same extra key with RESULT_OK. The up
 * button returns RESULT_CANCELED with no data.
 */
package com.dravavex.locationmap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dravavex.locationmap.adapters.MyContactsSelectionAdapter;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsActivity extends AppCompatActivity {

    private TextView tvNoData;
    private RecyclerView mRecyclerView;
    private List<ContactModel> mDataList = new ArrayList<ContactModel>();
    private int maxCount = 100;
    private ArrayList<ContactModel> selectedContacts;
    private SharedPreferences mSharedPref;
    MyContactsSelectionAdapter contactsRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Contacts");

        mRecyclerView = (RecyclerView) findViewById(R.id.scrollable);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        selectedContacts = new ArrayList<ContactModel>();
        try {
            // A missing extra gives null here, which replaces the empty list made above. A
            // ClassCastException leaves that empty list in place.
            selectedContacts = (ArrayList<ContactModel>) getIntent().getSerializableExtra("SelectedContacts");
        } catch (ClassCastException exception) {
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mDataList = DBHelper.getInstance().getRegisteredContacts();
        // A null or empty list hides the list view and shows the no-data text instead, and no
        // adapter is created.
        if (mDataList != null && mDataList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            contactsRecyclerAdapter = new MyContactsSelectionAdapter(this, mDataList);
            // The earlier selection goes to the adapter before it is attached, so the adapter has
            // it when the list is first shown.
            contactsRecyclerAdapter.setSelectedItems(selectedContacts);
            mRecyclerView.setAdapter(contactsRecyclerAdapter);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {
            // With no adapter, as when there were no contacts, done does nothing. The activity
            // stays open and no result is set, but the event still counts as handled.
            if (contactsRecyclerAdapter != null) {
                ArrayList<ContactModel> updatedList = contactsRecyclerAdapter.getUpdatedList();
                ArrayList<ContactModel> selectedList = new ArrayList<ContactModel>();
                // Only items whose selected flag is true are returned. For example, 5 listed
                // contacts with 2 marked give a list of 2.
                for (ContactModel model : updatedList) {
                    if (model.isSelected()) {
                        selectedList.add(model);
                    }
                }
                // Reuses the launching intent as the result, so its other extras go back too.
                // "SelectedContacts" is overwritten with the filtered list.
                Intent resultIntent = getIntent();
                resultIntent.putExtra("SelectedContacts", selectedList);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            return true;
        } else if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
