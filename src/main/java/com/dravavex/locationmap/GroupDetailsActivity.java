/*
 * Opens the group passed as a GroupModel under "GroupInfo" and titles the bar with its name. It
 * fills two containers with a map fragment and a list fragment, each given only the group id under
 * "GroupId". The up arrow finishes the activity.
 */
package com.dravavex.locationmap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dravavex.locationmap.fragments.GroupDetailsListFragment;
import com.dravavex.locationmap.fragments.GroupDetailsMapFragment;
import com.dravavex.locationmap.model.GroupModel;

/**
 * Shows the group passed under "GroupInfo": its members on the map and, below it, as a list with
 * their distances.
 */
public class GroupDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Callers must supply this extra, because the group is used without a null check.
        GroupModel group = (GroupModel) getIntent().getSerializableExtra("GroupInfo");
        getSupportActionBar().setTitle(group.getGroupName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both fragments are added only on a fresh start; after recreation the fragment manager
        // restores them along with their arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_container, withGroupId(new GroupDetailsMapFragment(), group.getGroupId()))
                    .add(R.id.list_container, withGroupId(new GroupDetailsListFragment(), group.getGroupId()))
                    .commit();
        }
    }

    /**
     * Each fragment gets its own Bundle, so the two fragments never share an arguments object.
     */
    private static Fragment withGroupId(Fragment fragment, String groupId) {
        Bundle args = new Bundle();
        args.putString("GroupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
